/*
 * Holds the settings for one array-to-workbook or workbook-to-array conversion and passes them to
 * Excel. Callers set the file name and any of sheet, start position, size, column width and page
 * size through setters. They then call createExcel to write dataArr or toArray to read a range.
 * The getters are private, so values go in only through the setters. Arrays are column-major,
 * [column][row], in both directions.
 */
package org.renmenia.util;

/**
 * <p>Title: Excel</p>
 * <p>Description: 提供Excel Array的相互转换操作 </p>
 */

public class Excel2Array {
  private String[][] dataArr;
  private String excelFileName;
  private int sheetNo = 0;
  private String sheetName = "数据列表";
  private int x_start = 0;
  private int y_start = 0;
  /**
   * A width or height of 0 makes toArray read to the last used column or row.
   */
  private int width = 0;
  private int height = 0;
  private int columnW = 10; //默认列宽
  /**
   * Passed to writeExcel as the records per output file; values outside 1–10000 become 10000
   * there.
   */
  private int maxPerPage = 1000; //最大每页数
  //初始化操作
  public Excel2Array() {
  }
  //获取输入二维数组
  private String[][] getDataArr() {
    return this.dataArr;
  }
  //设置二维数组
  public void setDataArr(String[][] dataArr) {
    this.dataArr = dataArr;
  }

  private int getColumnW() {
    return this.columnW;
  }
  public void setColumnW(int columnW) {
    this.columnW = columnW;
  }

  //获取Excel文件名
  private String getExcelFileName() {
    return this.excelFileName;
  }
  //设置Excel文件名
  public void setExcelFileName(String excelFileName) {
    this.excelFileName = excelFileName;
  }

  private int getHeight() {
    return this.height;
  }

  public void setHeight(int height) {
    this.height = height;
  }

  private String getSheetName() {
    return this.sheetName;
  }

  public void setSheetName(String sheetName) {
    this.sheetName = sheetName;
  }

  private int getSheetNo() {
    return this.sheetNo;
  }

  public void setSheetNo(int sheetNo) {
    this.sheetNo = sheetNo;
  }

  private int getWidth() {
    return this.width;
  }

  public void setWidth(int width) {
    this.width = width;
  }

  private int getX_start() {
    return this.x_start;
  }

  public void setX_start(int x_start) {
    this.x_start = x_start;
  }

  private int getY_start() {
    return this.y_start;
  }

  public void setY_start(int y_start) {
    this.y_start = y_start;
  }

  private int getMaxPerPage() {
    return this.maxPerPage;
  }

  public void setMaxPerPage(int maxPerPage) {
    this.maxPerPage = maxPerPage;
  }

  /**
   * 二维数组输出Excel
   * @throws Exception
   */
  public void createExcel() throws Exception{
    Excel e = new Excel();
    // A null or empty dataArr writes no file at all.
    e.writeExcel(getExcelFileName(),getSheetNo(),getSheetName(),getX_start(),getY_start(),getColumnW(),getDataArr(),getMaxPerPage());
  }

  /**
   * Excel转录到二维数组输出
   * @throws Exception
   * @return 读取到的二维数组
   */
  public String[][] toArray() throws Exception {
    Excel e = new Excel();
    return e.readExcel(getExcelFileName(),getSheetNo(),getX_start(),getY_start(),getWidth(),getHeight());
  }
}
