/*
 * Checks the Excel helper end to end by writing workbooks and reading them back through jxl, with
 * POI used to build an input file. The report test writes titles, header, data and footer and
 * checks where each lands, both as bytes and as a stream saved to a file. Another test uses the
 * process's open descriptors to check that a file which fails to parse is not left open. The
 * remaining tests read numbers and formulas as displayed text, and page a column-major array into
 * several files.
 */
package org.renmenia.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import jxl.Workbook;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ExcelTest {
  Excel excel = new Excel();

  @Test
  void reportPlacesTitlesHeaderDataAndFooter(@TempDir Path dir) throws Exception {
    String[][] titles = {{"报表", "center"}, {"第二行", "left"}};
    String[] header = {"A", "B", "C"};
    String[][] data = {{"a1", "b1", "c1"}, {"a2", "b2", "c2"}};
    String[][] footer = {{"合计", "2"}, {"9", "1"}};
    Workbook book = Workbook.getWorkbook(new ByteArrayInputStream(excel.writeExcelReport(titles, header, data, footer, null)));
    // Each triple is column, row and expected text: two title rows take rows 0 and 1, the header
    // row 2, the data rows 3 and 4, and the footer row 5, where "9" is expected in column 2.
    String[][] expected = {{"0", "0", "报表"}, {"0", "1", "第二行"}, {"0", "2", "A"}, {"2", "2", "C"},
        {"0", "3", "a1"}, {"1", "4", "b2"}, {"0", "5", "合计"}, {"2", "5", "9"}};
    for (String[] e : expected) {
      assertEquals(e[2], excel.readExcelCell(book, Integer.parseInt(e[0]), Integer.parseInt(e[1])));
    }
    // no data: one row of "－"; the stream version written to a file reads back by name
    File file = dir.resolve("empty.xls").toFile();
    FileOutputStream out = new FileOutputStream(file);
    // Stream variant with no data and no footer and three column widths of 10; after reading the
    // file back, row 3 must hold the "－" placeholder row.
    excel.writeExcelReportStream(titles, header, null, null, new int[] {10, 10, 10}).writeTo(out);
    out.close();
    assertEquals("－", excel.readExcelCell(file.getPath(), 2, 3));
    // Only required not to throw for a file this helper wrote.
    excel.getExcelProperties(file.getPath());
    book = Workbook.getWorkbook(new ByteArrayInputStream(excel.writeExcelReport(titles, header, null, null, null)));
    assertEquals("－", excel.readExcelCell(book, 2, 3));
  }

  @Test
  void unreadableWorkbookIsClosed(@TempDir Path dir) throws Exception {
    Path bad = Files.writeString(dir.resolve("bad.xls"), "no workbook");
    assertThrows(Exception.class, () -> excel.readExcelCell(bad.toString(), 0, 0));
    assertFalse(isOpen(bad));
    assertThrows(Exception.class, () -> excel.readExcel(bad.toString(), 0, 0, 0, 0, 0));
    assertFalse(isOpen(bad));
  }

  /**
   * Reads the links under /proc/self/fd, so it works only on Linux; a descriptor that closes
   * between listing and reading raises NoSuchFileException and is skipped.
   */
  static boolean isOpen(Path file) throws Exception {
    for (File fd : new File("/proc/self/fd").listFiles()) {
      try {
        if (Files.readSymbolicLink(fd.toPath()).equals(file.toRealPath())) return true;
      } catch (java.nio.file.NoSuchFileException closed) {
      }
    }
    return false;
  }

  @Test
  void readsNumbersAndFormulasAsShown(@TempDir Path dir) throws Exception {
    HSSFWorkbook book = new HSSFWorkbook();
    HSSFRow row = book.createSheet("数").createRow(0);
    row.createCell(0).setCellValue("a");
    row.createCell(1).setCellValue(2);
    row.createCell(2).setCellFormula("B1*2");
    book.getCreationHelper().createFormulaEvaluator().evaluateAll();
    File file = dir.resolve("n.xls").toFile();
    FileOutputStream out = new FileOutputStream(file);
    book.write(out);
    out.close();
    // Each cell is followed by a space and each row by a newline, then an end marker naming the
    // sheet; the formula cell reads as 4 because evaluateAll stored its value before saving.
    assertEquals("a 2 4 \n=====[数]数据结束=====\n", excel.readXls(file.getPath()));
  }

  @Test
  void arrayPagesIntoFilesAndReadsBackWindows(@TempDir Path dir) throws Exception {
    String name = dir.resolve("data.xls").toString();
    Excel2Array e2a = new Excel2Array();
    e2a.setExcelFileName(name);
    e2a.setDataArr(new String[][] {{"a", "b", "c"}, {"x", "y", "z"}}); // [column][row]
    e2a.setMaxPerPage(2);
    e2a.createExcel();
    // With two rows per page, the three rows split into data.xls holding a and b, and a second
    // file named with " (1)" holding c.
    assertArrayEquals(new String[][] {{"a", "b"}, {"x", "y"}}, e2a.toArray());
    e2a.setExcelFileName(dir.resolve("data (1).xls").toString());
    assertArrayEquals(new String[][] {{"c"}, {"z"}}, e2a.toArray());
    e2a.setExcelFileName(name);
    // Column 1 from row 1 leaves only y; narrowing width and height to 1 gives the same window.
    e2a.setX_start(1);
    e2a.setY_start(1);
    assertArrayEquals(new String[][] {{"y"}}, e2a.toArray());
    e2a.setWidth(1);
    e2a.setHeight(1);
    assertArrayEquals(new String[][] {{"y"}}, e2a.toArray());
    // readXls prints by row, so the column-major array reads back as "a x" then "b y".
    assertEquals("a x \nb y \n=====[数据列表]数据结束=====\n", excel.readXls(name));
  }
}
