/*
 * Tests three XML helpers, each on files written to a per-test temporary folder. XmlReader reads
 * element texts and attributes by dotted path. XmlValidator judges files against a DTD and an XML
 * Schema. Oracle turns query rows into XML and loads XML back into a table of an in-memory H2
 * database.
 */
package org.renmenia.xml;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class XmlTest {
  @TempDir
  Path dir;

  /**
   * Files.writeString encodes in UTF-8 and returns the path, which is handed on as a string.
   */
  String file(String name, String text) throws Exception {
    return Files.writeString(dir.resolve(name), text).toString();
  }

  @Test
  void readerFollowsDottedPaths() throws Exception {
    XmlReader reader = new XmlReader();
    reader.setXmlFile(file("r.xml", "<root><list><item id=\"1\">x</item><item>y</item></list><item>z</item><empty/></root>"));
    // init is called after the file is set and before any read.
    reader.init();
    // The path starts at the root, so "list.item" matches only the two items inside list and not
    // the top-level item "z".
    assertArrayEquals(new String[] {"x", "y"}, reader.readElement("list.item"));
    // An item without the attribute yields "" in its place, so this array lines up with
    // readElement's.
    assertArrayEquals(new String[] {"1", ""}, reader.readAttribute("list.item", "id"));
    assertArrayEquals(new String[] {""}, reader.readElement("empty"));
    // An empty element yields one empty string, while a path that matches nothing yields null.
    assertNull(reader.readElement("none.item"));
  }

  @Test
  void validatorJudgesByDtdAndSchema() throws Exception {
    String dtd = file("n.dtd", "<!ELEMENT note (to)><!ELEMENT to (#PCDATA)>");
    String good = file("good.xml", "<!DOCTYPE note SYSTEM \"" + dtd + "\"><note><to>a</to></note>");
    String bad = file("bad.xml", "<!DOCTYPE note SYSTEM \"" + dtd + "\"><note><from>a</from></note>");
    XmlValidator validator = new XmlValidator();
    assertTrue(validator.validWithDTD(good, dtd));
    assertFalse(validator.validWithDTD(bad, dtd));
    // The one-argument form relies on the DOCTYPE inside the file. The bad file fails because
    // <from> is not declared.
    assertTrue(validator.validWithDTD(good));
    assertFalse(validator.validWithDTD(bad));
    // A file that is not well-formed gives false rather than an exception.
    assertFalse(validator.validWithDTD(file("broken.xml", "<note><to>a</note>")));
    // The schema types <to> as xs:int, so "1" passes and "one" fails.
    String xsd = file("n.xsd", "<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\"><xs:element name=\"note\">"
        + "<xs:complexType><xs:sequence><xs:element name=\"to\" type=\"xs:int\"/></xs:sequence></xs:complexType></xs:element></xs:schema>");
    assertTrue(validator.validWithSchema(file("s1.xml", "<note><to>1</to></note>"), xsd));
    assertFalse(validator.validWithSchema(file("s2.xml", "<note><to>one</to></note>"), xsd));
  }

  @Test
  void rowsGoToXmlAndBack() throws Exception {
    Connection conn = DriverManager.getConnection("jdbc:h2:mem:xml");
    // Row 1 has a null note and row 2's title contains '&', to test how nulls and escaping are
    // handled. The table copy has the same columns and receives the load.
    conn.createStatement().execute("create table news (id int, title varchar(20), note varchar(20));"
        + "create table copy (id int, title varchar(20), note varchar(20));"
        + "insert into news values (1, '新闻', null), (2, 'b&c', 'n')");
    Oracle oracle = new Oracle();
    oracle.setConn(conn);
    String xml = oracle.Db2Xml("select * from news order by id");
    // The declaration names GBK with spaces around each '='.
    assertTrue(xml.startsWith("<?xml version = '1.0' encoding = 'GBK'?>"), xml);
    // Rows are numbered from 1, column names are upper case, and row 1's null NOTE produces no
    // element at all.
    assertTrue(xml.contains("<ROW num=\"1\">\n      <ID>1</ID>\n      <TITLE>新闻</TITLE>\n   </ROW>"), xml);
    assertTrue(xml.contains("<ROW num=\"2\">\n      <ID>2</ID>\n      <TITLE>b&amp;c</TITLE>\n      <NOTE>n</NOTE>"), xml);
    String xmlFile = dir.resolve("news.xml").toString();
    assertTrue(oracle.Db2XmlFile("select * from news order by id", xmlFile));
    assertTrue(oracle.XmlFile2Db("copy", xmlFile));
    // A table that doesn't exist makes the load return false instead of throwing.
    assertFalse(oracle.XmlFile2Db("missing", xmlFile));
    ResultSet rs = conn.createStatement().executeQuery("select title, note from copy order by id");
    assertTrue(rs.next());
    assertEquals("新闻", rs.getString(1));
    // The NOTE element that was left out loads back as SQL NULL.
    assertNull(rs.getString(2));
    assertTrue(rs.next());
    assertEquals("b&c", rs.getString(1));
    assertFalse(oracle.Xml2Db("missing", xml));
    conn.close();
  }
}
