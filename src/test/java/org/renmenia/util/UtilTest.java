/*
 * Covers the expression evaluator, the shared StandObject store, ordering by hash code, and zip
 * extraction. The expression cases check precedence, nested brackets, left-to-right subtraction
 * and the ^, ~ and % operators, and bad input must throw with a message naming its cause. The zip
 * test extracts beside the archive, then into a chosen folder.
 */
package org.renmenia.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.renmenia.util.file.UnZip;

class UtilTest {
  @Test
  void expressionsFollowPrecedenceBracketsAndOperators() throws Exception {
    assertEquals("333080.6666666667", TExpression.Do("150*(200-600/40)*12+14*3-55+76+23/3+5+5", false));
    // 10-2-3 giving 5.0 checks that subtraction groups from the left; "9~2" must give 3.0 and
    // "50%" must give 0.5.
    String[][] cases = {{"2+3*4", "14.0"}, {"(2+3)*4", "20.0"}, {"2*(3+(4-1))", "12.0"}, {"10-2-3", "5.0"},
        {"2^3", "8.0"}, {"9~2", "3.0"}, {"50%", "0.5"}, {"-2*3", "-6.0"}, {"2*(1-3)", "-4.0"}};
    for (String[] c : cases) {
      assertEquals(c[1], TExpression.Do(c[0], false), c[0]);
    }
  }

  @Test
  void badExpressionsThrowTheirCause() {
    // The expected messages name an unmatched bracket, a zero divisor and an operand that is not a
    // number.
    String[][] cases = {{"(1+2", "括号没有匹配"}, {"1/0", "除数为零"}, {"2*-3", "运算数不是数字"}};
    for (String[] c : cases) {
      Exception e = assertThrows(Exception.class, () -> TExpression.Do(c[0], false));
      assertTrue(e.getMessage().contains(c[1]), e.getMessage());
    }
  }

  @Test
  void standObjectKeepsOneSharedStore() {
    // StandObject is static and shared, so resetting first and last keeps other tests from seeing
    // these entries.
    StandObject.reset();
    StandObject.put("a", "1");
    StandObject.put("b", "2");
    assertEquals(2, StandObject.getSize());
    assertEquals("1", StandObject.get("a"));
    StandObject.remove("a");
    assertNull(StandObject.get("a"));
    StandObject.reset();
    assertEquals(0, StandObject.getSize());
  }

  @Test
  void comparatorOrdersByHashCode() {
    String[] words = {"b", "aa", "a"};
    // "a" and "b" hash to 97 and 98 and "aa" to 3104, so the order follows hash codes, not text.
    Arrays.sort(words, new ObjectComparator());
    assertArrayEquals(new String[] {"a", "b", "aa"}, words);
  }

  @Test
  void unZipExtractsFoldersAndFiles(@TempDir Path dir) throws Exception {
    File zip = dir.resolve("pics.zip").toFile();
    ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
    String[] entries = {"top.txt", "dir/", "dir/sub/in.txt"};
    for (String entry : entries) {
      out.putNextEntry(new ZipEntry(entry));
      out.write(entry.endsWith("/") ? new byte[0] : entry.getBytes());
    }
    out.close();
    UnZip unZip = new UnZip();
    // With no output folder set, the archive is expected to unpack into a folder named after it,
    // pics, beside it; getFilesName lists only the two file entries, not "dir/".
    assertTrue(unZip.unZip(zip.getPath()));
    assertEquals("dir/sub/in.txt", Files.readString(dir.resolve("pics/dir/sub/in.txt")));
    assertEquals(2, unZip.getFilesName().size());
    unZip.setOutPutFolder(dir.resolve("out").toString());
    assertTrue(unZip.unZip(zip.getPath()));
    assertTrue(unZip.getFilesName().contains(dir.resolve("out/top.txt").toString()));
    // A plain text file is not an archive, so unZip returns false.
    assertFalse(unZip.unZip(dir.resolve("pics/top.txt").toString()));
    out = new ZipOutputStream(new FileOutputStream(zip));
    // An entry named "../evil.txt" would land outside the output folder; unZip must refuse it and
    // write nothing there.
    out.putNextEntry(new ZipEntry("../evil.txt"));
    out.close();
    assertFalse(unZip.unZip(zip.getPath()));
    assertFalse(Files.exists(dir.resolve("evil.txt")));
  }
}
