/*
 * Checks the Word helper two ways: it reads a sample .doc through readWord_poi, and it builds a
 * document with createWord and reads it back with readWord. The built document uses a GBK template
 * file, a page header and a 2×2 table passed in the data map.
 */
package org.renmenia.util.print;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WordUtilsTest {
  /**
   * JUnit 5 makes a new test instance for each test method, so each test gets its own WordUtils.
   */
  WordUtils word = new WordUtils();

  @Test
  void readsDocWithPoi() {
    // The text is trimmed, so whitespace or line ends around the extracted text don't affect the
    // match.
    assertEquals("Renmenia Word sample", word.readWord_poi("src/test/resources/sample.doc").trim());
  }

  @Test
  void createsFromTemplateAndReadsBack(@TempDir Path dir) throws Exception {
    // The template's body text is written in GBK, and the path that Files.write returns becomes
    // the template setting.
    String template = Files.write(dir.resolve("module.doc"), "正文".getBytes("GBK")).toString();
    List rows = new ArrayList();
    for (int r = 0; r < 2; r++) {
      List cols = new ArrayList();
      for (int c = 0; c < 2; c++) {
        ColDto col = new ColDto();
        // The cell text is "格" followed by row then column: 格00, 格01, 格10, 格11.
        col.setText("格" + r + c);
        cols.add(col);
      }
      RowDto row = new RowDto();
      row.setCols(cols);
      rows.add(row);
    }
    TableDto table = new TableDto();
    table.setRows(rows);
    HashMap dataMap = new HashMap();
    dataMap.put("table", table);
    WordDto dto = new WordDto();
    dto.setDocModuleFile(template);
    dto.setDocHeader("页眉");
    dto.setDataMap(dataMap);
    word.setWordDto(dto);
    // No output file is set yet, so createWord is expected to report failure with false.
    assertFalse(word.createWord());
    String docFile = dir.resolve("out.doc").toString();
    dto.setDocFile(docFile);
    assertTrue(word.createWord());
    // The expected text is the header line, then each row with a tab between its cells and a line
    // end after the last, then the template body.
    assertEquals("页眉\n格00\t格01\n格10\t格11\n正文", word.readWord(docFile));
  }
}
