/*
 * Evaluates an arithmetic expression string with TExpression, builds report bytes with Excel,
 * saves them to a temporary .xls file and reads one cell back, then writes an ImgRand image set to
 * NUMBER_TYPE to a temporary .jpg; each result is printed.
 */
import java.io.File;
import java.io.FileOutputStream;

import org.renmenia.util.Excel;
import org.renmenia.util.TExpression;
import org.renmenia.util.img.ImgRand;

/**
 * 示例：计算表达式、生成Excel报表并读回一个单元格、生成验证码图片
 */
public class Example {
  public static void main(String[] args) throws Exception {
    String expr = "150*(200-600/40)*12+14*3-55+76+23/3+5+5";
    System.out.println(expr + " = " + TExpression.Do(expr, false));

    Excel excel = new Excel();
    byte[] xls = excel.writeExcelReport(new String[][] {{"销售报表", "center"}},
        new String[] {"产品", "数量"}, new String[][] {{"苹果", "12"}, {"梨", "7"}},
        new String[][] {{"合计 19", "2"}}, new int[] {20, 10});
    // The bytes are written and the stream closed before readExcelCell, which gets only the file
    // path.
    File report = File.createTempFile("report", ".xls");
    FileOutputStream out = new FileOutputStream(report);
    out.write(xls);
    out.close();
    System.out.println("Excel " + report + " cell (0,2) = " + excel.readExcelCell(report.getPath(), 0, 2));

    ImgRand imgRand = new ImgRand();
    imgRand.setRandNumType(ImgRand.NUMBER_TYPE);
    File captcha = File.createTempFile("captcha", ".jpg");
    out = new FileOutputStream(captcha);
    imgRand.writeTo(out);
    out.close();
    System.out.println("captcha " + captcha + " (" + captcha.length() + " bytes) shows " + imgRand.getRandNum());
  }
}
