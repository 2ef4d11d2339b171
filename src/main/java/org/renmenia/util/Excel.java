/*
 * Builds and reads old-style .xls workbooks with two libraries. JXL handles the formatted report
 * writer, the cell and range readers and the paged table writer, and Apache POI dumps every sheet
 * as plain text. writeExcelReport wraps writeExcelReportStream, which lays out title rows, a grey
 * header row, bordered data rows and an optional merged footer row in memory. Tables given to
 * readExcel and writeExcel are column-major, indexed [column][row], and writeExcel splits a long
 * table over several numbered files by passing each slice to its private overload. The class has
 * no fields, so calls share no state.
 */
package org.renmenia.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import jxl.Workbook;
import jxl.format.Alignment;
import jxl.format.Border;
import jxl.format.BorderLineStyle;
import jxl.format.Colour;
import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.DataFormatter;

/**
 * <p>Title: Excel Operate</p>
 * <p>Description: 对Excel读写操作</p>
 */
public class Excel {

  /**
   * 传入报表表头，数据，宽度等信息生成一个EXCEL报表，其中
   * @param ReportTitle 报表的标题部分[[title0,align],[title1,align]](此项为二维数组,第1列表示标题内容,第2列表示文字对齐方式left center right)
   * @param columnHeader 各个字段的标题集字符数组
   * @param dataInArr 要写入的数据二维数组
   * @param columnFooter 每列底部要显示的字符串[[footer1,colspan],[footer2,colspan],[footer3,colspan]]
   * @param param_width 各列的宽度 [30,40,50,60] 其中的内容需要根据自己库的页面大小属性来确认相应的比例,如页面宽度10,库纸张纵向A4,横向A3,
   * 则在纵向得到的excel宽度为各个宽度之和为80,如要得到与页面相同的宽度,则各宽度之积需要为A4纵向得宽80,写80时得A4横向尺寸,
   * 具体内容要试过之后才会得到相关概念
   * @return 成功:返回excel文件的字节数组
   * @throws Exception 
   */
  public byte[] writeExcelReport(String[][] ReportTitle,String[] columnHeader,String[][] dataInArr,String[][] columnFooter,int[] param_width) throws Exception {
    // The buffer is already complete here, because the stream method writes and closes the
    // workbook before returning it.
    return writeExcelReportStream(ReportTitle, columnHeader, dataInArr, columnFooter, param_width).toByteArray();
  }

  /**
   * 传入报表表头，数据，宽度等信息生成一个EXCEL报表，其中
   * @param ReportTitle 报表的标题部分[[title0,align],[title1,align]](此项为二维数组,第1列表示标题内容,第2列表示文字对齐方式left center right)
   * @param columnHeader 各个字段的标题集字符数组
   * @param dataInArr 要写入的数据二维数组
   * @param columnFooter 每列底部要显示的字符串[[footer1,colspan],[footer2,colspan],[footer3,colspan]]
   * @param param_width 各列的宽度 [30,40,50,60] 其中的内容需要根据自己库的页面大小属性来确认相应的比例,如页面宽度10,库纸张纵向A4,横向A3,
   * 则在纵向得到的excel宽度为各个宽度之和为80,如要得到与页面相同的宽度,则各宽度之积需要为A4纵向得宽80,写80时得A4横向尺寸,
   * 具体内容要试过之后才会得到相关概念
   * @throws Exception 
   * @return 成功:返回excel文件的流对象
   */
  public ByteArrayOutputStream writeExcelReportStream(String[][] ReportTitle,String[] columnHeader,String[][] dataInArr,String[][] columnFooter,int[] param_width) throws Exception {
    ByteArrayOutputStream bufferOb = new ByteArrayOutputStream();
    int j=0;    //用于循环给Label赋值的变量
    int i=0;    //用于循环给Label赋值的变量
    // With no data, one placeholder row of dashes is written so the header, widths and footer
    // still have a data row to line up with; its width comes from param_width when given, else
    // from columnHeader.
    if (dataInArr==null || dataInArr.length==0) {
      dataInArr = new String[1][param_width==null ? columnHeader.length : param_width.length];
      for (i=0; i<dataInArr[0].length; i++) {
        dataInArr[0][i] = "－";
      }
    }
    int list_start = 3; //列表标题开始的行
    int default_column_width = 20;  //没有传递列宽的情况下默认值
    int dataInArr_row = dataInArr.length;
    // The column count is taken from the first data row; columnHeader and param_width are indexed
    // up to it, so both must hold at least that many entries.
    int dataInArr_col = dataInArr[0].length;
    if (param_width==null) { //如果没有设置param_width,使用默认的值
      param_width = new int[dataInArr_col]; //宽度数组
      for (i=0; i<dataInArr_col; i++) {
        param_width[i] = default_column_width;
      }
    }
    // The workbook writes into the in-memory buffer only when write() is called at the end, so
    // bufferOb holds nothing usable before then.
    WritableWorkbook wwb = Workbook.createWorkbook(bufferOb);
    WritableSheet ws = wwb.createSheet("报表显示(打印)", 0); //创建sheet
    Label lable = null;
    WritableFont wfc = new WritableFont(WritableFont.ARIAL);
    WritableCellFormat wcfFC = new WritableCellFormat(wfc);
    wcfFC.setBackground(Colour.WHITE);
    wcfFC.setBorder(Border.ALL, BorderLineStyle.THIN, Colour.BLACK);
    WritableCellFormat cellheader = new WritableCellFormat(wfc);
    cellheader.setBackground(Colour.GRAY_25);
    cellheader.setBorder(Border.ALL, BorderLineStyle.THIN, Colour.BLACK);
    //设置宽度,同一页面，宽度单位是相同的
    for (i=0; i<dataInArr_col; i++) {
      ws.setColumnView(i, param_width[i]);
    }
    //--------写报表标题部分------------
    int ReportTitleLen = ReportTitle.length;
    // The header row sits directly below the titles. With two title rows the header is row 2, data
    // starts on row 3, and the footer of a 10-row table lands on row 13 (10 + 2 + 1).
    list_start = ReportTitleLen;
    for (i=0; i<ReportTitleLen; i++) {
      // Each title is one merged cell spanning every data column.
      ws.mergeCells(0,i,dataInArr_col-1,i);
      WritableFont BoldBigWTF = new WritableFont( WritableFont.ARIAL,18,WritableFont.BOLD);
      WritableFont BoldNormalWTF = new WritableFont( WritableFont.ARIAL,10,WritableFont.BOLD);
      WritableCellFormat Reportheader = null;
      // The first title uses 18-point bold and later titles 10-point bold; an alignment word other
      // than left, center or right (case ignored) keeps the format's default alignment.
      if (i==0) {
        Reportheader = new WritableCellFormat(BoldBigWTF);//大字体
      } else {
        Reportheader = new WritableCellFormat(BoldNormalWTF);
      }
      Reportheader.setBorder(Border.NONE,BorderLineStyle.NONE); //标题栏不显示框格
      if (ReportTitle[i][1].equalsIgnoreCase("left")) {
        Reportheader.setAlignment(Alignment.LEFT); //左对齐
      } else if (ReportTitle[i][1].equalsIgnoreCase("center")) {
        Reportheader.setAlignment(Alignment.CENTRE); //居中对齐
      } else if (ReportTitle[i][1].equalsIgnoreCase("right")) {
        Reportheader.setAlignment(Alignment.RIGHT); //右对齐
      }
      lable = new Label(0,i,ReportTitle[i][0],Reportheader);
      ws.addCell(lable);
      lable = null;
    }
    //写字段标题部分
    for (i=0; i<dataInArr_col; i++) {
      lable = new Label(i,list_start,columnHeader[i],cellheader);
      ws.addCell(lable);
      lable = null;
    }
    //写列表中的数据部分
    for (i=0; i<dataInArr_row; i++) {
      for (j=0; j<dataInArr_col; j++) {
        lable = new Label(j,i+list_start+1,dataInArr[i][j],wcfFC);
        ws.addCell(lable);
        lable = null;
      }
    }
    //写底边的总计部分
    if (columnFooter!=null) {
      int columnFooterWidth = columnFooter.length;
      int tmpInt = 0;
      int summergeNum = 0;
      for (i=0; i<columnFooterWidth; i++) {
        // Footer cells are laid left to right, and summergeNum is the running total of colspans.
        // Each cell starts at summergeNum - tmpInt and, when wider than one column, merges through
        // summergeNum - 1. For [["Total","2"],["9","1"]] the first cell merges columns 0–1 and the
        // second sits alone in column 2. A colspan that is not an integer makes parseInt throw.
        tmpInt = Integer.parseInt(columnFooter[i][1]);
        summergeNum += tmpInt;
        if (tmpInt>1) { //需要进行单元格合并
          ws.mergeCells(summergeNum-tmpInt,dataInArr_row+list_start+1,summergeNum-1,dataInArr_row+list_start+1);
        }
        lable = new Label(summergeNum-tmpInt,dataInArr_row+list_start+1,columnFooter[i][0],wcfFC);
        ws.addCell(lable);
        lable = null;
      }
    }
    // write() must come before close(); the sheet content reaches bufferOb only through write().
    wwb.write();
    wwb.close();
    ReportTitle = null;
    columnHeader = null;
    dataInArr = null;
    columnFooter = null;
    param_width = null;

    return bufferOb;
  }

  /**
   * 基于单元格定位读取一个Excel,依赖于JXL
   * @param fileName Excel文件的全路径名
   * @param x 数据位置X轴数据,从0开始,即第1格为0
   * @param y 数据位置Y轴数据,从0开始,即第1格为0
   * @return 指定格子的内容
   * @throws Exception
   */
  public String readExcelCell(String fileName, int x, int y) throws
      Exception {
    File f = new File(fileName);
    InputStream os = new FileInputStream(f);
    jxl.Workbook book = null;
    try {
      // The stream is closed in finally right after parsing. getWorkbook has already read the
      // whole file, so the workbook stays usable for getCell afterwards.
      book = jxl.Workbook.getWorkbook(os);
    } finally {
      os.close();
    }
    jxl.Sheet sheet = book.getSheet(0);
    // x is the column and y the row, both 0-based, and only the first sheet is read.
    jxl.Cell cell1 = sheet.getCell(x, y);
    String result = cell1.getContents();
    book.close();
    return result;
  }

  /**
   * 读取Excel中的各项设置信息
   * @param fileName 文件名
   * @throws Exception
   */
  public void getExcelProperties(String fileName) throws Exception {
    File file = new File(fileName);
    jxl.Workbook book = jxl.Workbook.getWorkbook(file);
    jxl.Sheet sheet = book.getSheet(0);
    jxl.SheetSettings settings = sheet.getSettings();
    int pageWidth = 0; //页面宽度
    int colWidth = 0;
    // Sums column widths from the left, stopping after the last column or at the first column
    // whose width is 0.
    for (int i = 0; i < sheet.getColumns() && (colWidth = sheet.getColumnWidth(i)) != 0; i++){
      pageWidth += colWidth;
    }
    settings.getPaperSize();
  }

  /**
   * 基于单元格定位读取一个Excel,依赖于JXL
   * @param book 一个Workbook对象
   * @param x 数据位置X轴数据
   * @param y 数据位置Y轴数据
   * @return 指定格子的内容
   * @throws Exception
   */
  public String readExcelCell(jxl.Workbook book, int x, int y) throws
      Exception {
    // The caller owns book and must close it; this overload reads the first sheet and leaves the
    // workbook open.
    jxl.Sheet sheet = book.getSheet(0);
    jxl.Cell cell1 = sheet.getCell(x, y);
    String result = cell1.getContents();
    return result;
  }

  /**
   * 读取Exceel到二维数组,依赖于JXL
   * @param fileName 文件名
   * @param sheetNo sheet编号(0开始)
   * @param x_start 起始x位置
   * @param y_start 起始y位置
   * @param width 读取数据宽度
   * @param height 读取数据高度
   * @throws Exception
   * @return 一个String[][]对象
   */
  public String[][] readExcel(String fileName,int sheetNo,int x_start,int y_start,int width,int height) throws Exception{
    // Negative sheet numbers and start coordinates are clamped to 0.
    if (sheetNo<0) {
      sheetNo=0;
    }
    if (x_start<0) {
      x_start=0;
    }
    if (y_start<0) {
      y_start=0;
    }
    File f = new File(fileName);
    InputStream os = new FileInputStream(f);
    jxl.Workbook book = null;
    try {
      book = jxl.Workbook.getWorkbook(os);
    } finally {
      os.close();
    }
    jxl.Sheet sheet = book.getSheet(sheetNo);
    int tmpInt = sheet.getColumns();
    // A width of 0, or one reaching past the last used column, is cut to the columns left after
    // x_start; 8 columns with x_start 3 gives width 5. Height is trimmed the same way against the
    // row count.
    if (width==0||width>tmpInt-x_start) {
      width = tmpInt-x_start;
    }
    tmpInt = sheet.getRows();
    if (height==0||height>tmpInt-y_start) {
      height = tmpInt-y_start;
    }
    // The result is column-major: reArr[c][r] holds the cell at column x_start + c, row y_start +
    // r.
    String[][] reArr = new String[width][height];
    int x = 0;
    int y = 0;
    for (x=x_start; x<x_start+width; x++) {
      for (y=y_start; y<y_start+height; y++) {
        reArr[x-x_start][y-y_start] = sheet.getCell(x,y).getContents();
      }
    }
    book.close();
    return reArr;
  }

  /**
   * 写入二维表格数据到Excel
   * @param fileName 文件名
   * @param sheetNo Sheet编号(0开始)
   * @param x_start 起始x位置
   * @param y_start 起始y位置
   * @param columnW 列宽
   * @param inputArr 创建Excel的二维数组
   * @param maxPerPage 最大每页记录数
   * @throws Exception
   */
  public void writeExcel(String fileName,int sheetNo,String sheetName,int x_start,int y_start,int columnW,String[][] inputArr,int maxPerPage) throws Exception{
    if (sheetNo<0) {
      sheetNo=0;
    }
    if (sheetName==null) {
      sheetName = "数据列表";
    }
    if (x_start<0) {
      x_start=0;
    }
    if (y_start<0) {
      y_start=0;
    }
    if (columnW<0) {
      columnW=10;
    }
    // A page size outside 1–10000 is replaced by 10000, and a notice is printed to the console.
    if (maxPerPage<=0||maxPerPage>10000) {
      maxPerPage = 10000;
      System.out.println("每页最大记录数超出最大数10000,改为10000输出");
    }
    int dataStart = 0;
    int dataEnd = 0;
    // inputArr is column-major like readExcel's result, so inputArr.length counts columns and
    // inputArr[0].length counts records.
    if (inputArr!=null && inputArr.length>0) { //为空的，不用输出
      int inputArrLength = inputArr[0].length; //总记录数
      int loop = 0;
      // The file count is records divided by page size, rounded up. 2500 records at 1000 per page
      // gives 3 files holding records 0–999, 1000–1999 and 2000–2499.
      if (inputArrLength%maxPerPage==0) {
        loop = inputArrLength/maxPerPage;
      } else {
        loop = inputArrLength/maxPerPage+1;
      }
      int baseYstart = y_start;
      //构造新的输出文件名
      String fileExtName = fileName.lastIndexOf(".")<0 ? "" : fileName.substring(fileName.lastIndexOf("."));//扩展名
      String filePathName = fileName.substring(0, fileName.length()-fileExtName.length());//文件名字(包含路径)
      for (int i=0; i<loop; i++) {
        dataStart = i*maxPerPage;
        y_start = baseYstart+dataStart; //底偏移
        dataEnd = dataStart+maxPerPage;
        if (dataEnd>=inputArrLength) { //超出界限
          dataEnd=inputArrLength;
        }
        //判断文件名，如果序号大于0，代表是多个文件输出
        if (i>0) {
          fileName = filePathName+" ("+i+")"+fileExtName;
        }
        //写入单个文件
        writeExcel(fileName,sheetNo,sheetName,x_start,baseYstart,columnW,inputArr,dataStart,dataEnd);
      }
    }
    inputArr = null;
  }

  /**
   * 写入二维表格数据到Excel(具体输出操作)
   * @param fileName 文件名
   * @param sheetNo Sheet编号(0开始)
   * @param sheetName sheet名称
   * @param x_start 起始x位置(目标文件)
   * @param y_base 起始y位置(目标文件)
   * @param columnW 列宽
   * @param inputArr 输入的二维数组
   * @param dataStart 输出开始记录,从0开始为第1条
   * @param dataEnd 输出结束记录,确保没有记录超限
   * @throws Exception
   */
  private void writeExcel(String fileName,int sheetNo,String sheetName,int x_start,int y_base,int columnW,String[][] inputArr,int dataStart,int dataEnd) throws Exception{
    File os = new File(fileName);
    // Any existing file is deleted first, and a failed delete raises an exception, so each run
    // replaces earlier output instead of adding sheets to it.
    if (os.exists()) { //已经存在就删除
      if (!os.delete()) { //删除失败
        throw new Exception("文件已经存在,并且不能删除");
      }
    }
    WritableWorkbook book = null;
    WritableSheet ws = null;
    // A false result from createNewFile is reported as an exception, and no workbook is written.
    if (os.createNewFile()) { //文件创建操作
      book = Workbook.createWorkbook(os);
      ws = book.createSheet(sheetName,sheetNo);
      if (inputArr!=null && inputArr.length>0) { //为空的，不用输出
        int inputArrWidth = inputArr.length;
        int x = 0;
        int y = 0;
        for (x=0; x<inputArrWidth; x++) {
          // Array column x goes to sheet column x + x_start with width columnW, and record y goes
          // to row y - dataStart + y_base, so each slice restarts at y_base.
          ws.setColumnView(x+x_start,columnW); //设置列宽
          for (y=dataStart; y<dataEnd; y++) {
            // The labels carry no format, so cells get the default style.
            Label lb = new Label(x+x_start,y-dataStart+y_base,inputArr[x][y]);
            ws.addCell(lb);
          }
        }
      }
      book.write();
      book.close();
    } else {
      throw new Exception("文件创建失败");
    }
    inputArr = null;
  }
  
  /**
   * 用POI读取xls文件中各sheet的文本内容
   * @param filename 文件名
   * @return 各单元格内容,以空格分隔单元格,以换行分隔行
   */
  public String readXls(String filename) {
	  FileInputStream is = null;
	  StringBuffer content = new StringBuffer();
	  try {
		    is = new FileInputStream(filename);
		    HSSFWorkbook workbook = new HSSFWorkbook(is);
		    boolean sheetHasData = false;  //判断sheet是否有数据
		    // The formatter renders numbers, dates and formulas as their displayed text. With
		    // cached values on, formula cells give their last calculated result rather than being
		    // evaluated.
		    DataFormatter formatter = new DataFormatter();  //数字和公式单元格按显示的文本读取
		    formatter.setUseCachedValuesForFormulaCells(true);
		    String sheetNameStr = null;
		    for (int numSheets = 0; numSheets < workbook.getNumberOfSheets(); numSheets++) { //遍历每个sheet
		     if (null != workbook.getSheetAt(numSheets)) { //判断是否存在sheet对象
		     sheetNameStr = workbook.getSheetName(numSheets);
		     HSSFSheet aSheet = workbook.getSheetAt(numSheets); // 获得一个sheet
		     // getRow returns null for rows with no cells; such rows are skipped and add no
		     // newline, so blank rows collapse.
		     for (int rowNumOfSheet = 0; rowNumOfSheet <= aSheet.getLastRowNum(); rowNumOfSheet++) {
		      if (null != aSheet.getRow(rowNumOfSheet)) {
		       HSSFRow aRow = aSheet.getRow(rowNumOfSheet); //获得一个行
		       // getLastCellNum is one past the last cell index, so the inclusive bound reaches
		       // one extra index whose null cell is skipped.
		       for (short cellNumOfRow = 0; cellNumOfRow <= aRow.getLastCellNum(); cellNumOfRow++) {
		        if (null != aRow.getCell(cellNumOfRow)) {
		         HSSFCell aCell = aRow.getCell(cellNumOfRow);  //获得列值
		         String str = formatter.formatCellValue(aCell);
		         // Every cell, even one with empty text, is followed by one space, and each
		         // present row ends with a newline.
		         content.append(str).append(" ");
		         sheetHasData = true;
		         aCell = null;
		        }
		       }
		       content.append("\n");
		       aRow = null;
		      }
		     }
		     // The end marker naming the sheet is added only when at least one cell was read from
		     // that sheet; the flag is then reset for the next sheet.
		     if (sheetHasData) {
		    	 content.append("=====[").append(sheetNameStr).append("]数据结束=====\n");
		    	 sheetHasData = false;
		     }
		     aSheet = null;
		    }
		    }
		    workbook = null;
		  } catch (Exception e) {
		   e.printStackTrace();
		  } finally {
		   if (is != null) {
		    try {
		     is.close();
		    } catch (IOException e) {}
		   }
		  }
		 return content.toString();
	}
  
  /**
   * Command-line entry that prints the text of a fixed local file to standard output.
   */
  public static void main(String[] agrs) throws Exception{
	  Excel e = new Excel();
	  String str = e.readXls("d:\\1.xls");
	  System.out.println(str);
  }
}
