/*
 * Exercises the web helpers against an in-process HTTP server bound to a free local port. HttpGet
 * is checked for downloads, posts, page checks and proxy use; HtmlEditer for copying remote images
 * into the web folder; FilesUpload for multipart forms; and FilesInNews after loading it from a
 * jar and from a class folder. The server picks its reply by request path and stores the last
 * request in received, so assertions on received rely on one request at a time. Servlet mocks are
 * rooted at a web folder inside the temporary dir, and files written on background threads are
 * polled for.
 */
package org.renmenia.util;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.renmenia.util.file.FilesUpload;
import org.springframework.core.io.FileSystemResourceLoader;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockPageContext;
import org.springframework.mock.web.MockServletContext;

import com.sun.net.httpserver.HttpServer;

class WebTest {
  /**
   * Started once in startServer and shared by every test.
   */
  static HttpServer server;
  static String base;
  /**
   * JPEG bytes of a 60x40 white picture, served for any path containing ".jpg" and for ".zip"
   * paths.
   */
  static byte[] pic;
  /**
   * Request URI and body of the latest request, overwritten by each one.
   */
  static String received;

  @TempDir
  Path dir;

  @BeforeAll
  static void startServer() throws Exception {
    ByteArrayOutputStream jpg = new ByteArrayOutputStream();
    BufferedImage image = new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB);
    image.getGraphics().fillRect(0, 0, 60, 40);
    ImageIO.write(image, "jpg", jpg);
    pic = jpg.toByteArray();
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    // Replies with GBK HTML by default; later matches override earlier ones, so "/post" or "/text"
    // get plain text even though neither contains ".jpg".
    server.createContext("/", ex -> {
      received = ex.getRequestURI() + " " + new String(ex.getRequestBody().readAllBytes());
      String path = ex.getRequestURI().getPath();
      Object[] answer = {"text/html; charset=GBK", "<p>你好</p>".getBytes("GBK")};
      if (path.contains(".jpg")) answer = new Object[] {"image/jpeg", pic};
      // A ".zip" path returns the same JPEG bytes under a zip content type.
      if (path.endsWith(".zip")) answer = new Object[] {"application/x-zip-compressed", pic};
      if (path.equals("/text")) answer = new Object[] {"text/plain", "plain".getBytes()};
      // The reply is the URL-encoded GBK form of 收到, so sendPost is expected to decode it back.
      if (path.equals("/post")) answer = new Object[] {"text/plain", URLEncoder.encode("收到", "GBK").getBytes()};
      ex.getResponseHeaders().add("Content-Type", (String) answer[0]);
      byte[] body = (byte[]) answer[1];
      // A length of 0 makes HttpServer use chunked transfer, so "/chunked" replies carry no
      // Content-Length; any "/missing" path gets 404 while still sending a body.
      ex.sendResponseHeaders(path.startsWith("/missing") ? 404 : 200, path.startsWith("/chunked") ? 0 : body.length);
      ex.getResponseBody().write(body);
      ex.close();
    });
    server.start();
    base = "http://127.0.0.1:" + server.getAddress().getPort();
  }

  @AfterAll
  static void stopServer() {
    server.stop(0);
  }

  @Test
  void downloadsOnlyAllowedFiles() throws Exception {
    HttpGet get = new HttpGet();
    // Only jpg may be saved, so file.zip is skipped and missing.jpg fails with 404; only pic.jpg
    // may appear in the downloaded map.
    get.setAllowDownFileExts(new Vector(List.of("jpg")));
    String saved = dir.resolve("new/pic.jpg").toString();
    get.addItem(base + "/pic.jpg", saved);
    get.addItem(base + "/file.zip", dir.resolve("file.zip").toString());
    get.addItem(base + "/missing.jpg", dir.resolve("missing.jpg").toString());
    get.run();
    assertEquals(Map.of(base + "/pic.jpg", saved), get.getDownloadedUrl());
    assertArrayEquals(pic, Files.readAllBytes(Path.of(saved)));
    // The folder for the saved path is created, and nothing else is written into dir.
    assertEquals(List.of("new"), List.of(dir.toFile().list()));
    HttpGet tooBig = new HttpGet();
    // Limits one byte either side of the real size make both downloads fail, leaving no file and
    // an empty map.
    tooBig.setMaxPerFileSize(pic.length - 1);
    HttpGet tooSmall = new HttpGet();
    tooSmall.setMinPerFileSize(pic.length + 1);
    for (HttpGet limited : new HttpGet[] {tooBig, tooSmall}) {
      limited.saveToFile(base + "/pic.jpg", dir.resolve("limited.jpg").toString());
      assertTrue(limited.getDownloadedUrl().isEmpty());
      assertFalse(Files.exists(dir.resolve("limited.jpg")));
    }
  }

  @Test
  void readsPostsAndChecksPages() throws Exception {
    HttpGet get = new HttpGet();
    assertEquals("<p>你好</p>", get.getNetString(base + "/page"));
    // A text/plain reply is expected to give null rather than its text.
    assertNull(get.getNetString(base + "/text"));
    assertEquals("收到", get.sendPost(base + "/post", "a=1"));
    assertEquals("/post a=1", received);
    // Opening and closing a server socket yields a port with no listener, used as an address that
    // refuses connections.
    ServerSocket closed = new ServerSocket(0);
    closed.close();
    String nothing = "http://127.0.0.1:" + closed.getLocalPort() + "/";
    assertEquals(200, get.getResponseCode(base + "/page"));
    assertEquals(404, get.getResponseCode(base + "/missing"));
    // A refused connection must give 600 rather than throw, while isHtml on the same address must
    // throw.
    assertEquals(600, get.getResponseCode(nothing));
    assertTrue(get.isServlet(base + "/page"));
    assertFalse(get.isServlet(nothing));
    assertTrue(get.isHtml(base + "/page"));
    // A chunked reply with no length must still count as HTML.
    assertTrue(get.isHtml(base + "/chunked"));
    assertFalse(get.isHtml(base + "/pic.jpg"));
    assertThrows(Exception.class, () -> get.isHtml(nothing));
  }

  @Test
  void goesThroughTheProxy() throws Exception {
    HttpGet get = new HttpGet();
    // The test server doubles as the proxy; since it receives the absolute address as the request
    // URI, received shows the request went through it.
    get.setProxyServer("127.0.0.1", String.valueOf(server.getAddress().getPort()));
    try {
      assertEquals("<p>你好</p>", get.getNetString("http://renmenia.test/page"));
      assertEquals("http://renmenia.test/page ", received);
    } finally {
      // The proxy settings are JVM-wide system properties, so they are cleared even on failure to
      // keep later tests connecting directly.
      System.clearProperty("proxySet");
      System.clearProperty("proxyHost");
      System.clearProperty("proxyPort");
    }
  }

  /**
   * Creates web/admin, sets a same-site referer for the servlet path, and wraps the request in a
   * page context.
   */
  MockPageContext page(MockHttpServletRequest request, String servletPath) throws Exception {
    Files.createDirectories(dir.resolve("web/admin"));
    request.setServletPath(servletPath);
    request.addHeader("referer", "http://site.example" + servletPath);
    return new MockPageContext(request.getServletContext(), request);
  }

  /**
   * Servlet context rooted at dir/web on the file system, so real paths resolve inside the
   * temporary folder.
   */
  MockHttpServletRequest request() {
    return new MockHttpServletRequest(new MockServletContext("file:" + dir.resolve("web"), new FileSystemResourceLoader()));
  }

  @Test
  void localisesRemoteImages() throws Exception {
    MockPageContext page = page(request(), "/admin/edit.jsp");
    BufferedImage logo = new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB);
    ImageIO.write(logo, "png", dir.resolve("web/admin/logo.png").toFile());
    HtmlEditer editer = new HtmlEditer();
    // The remote image must be replaced by a local /admin/upload name of six digits, a dash and
    // five digits; the same-site address is cut to a path relative to the page's folder.
    editer.setContent("<img src=\"" + base + "/pic.jpg\"><img src='http://site.example/admin/own.gif'>");
    // The logo is written under web/admin yet given as "/logo.png", so it is expected to be looked
    // up relative to the page's folder.
    editer.setWaterMarkImg("/logo.png");
    editer.excute(page);
    Matcher m = Pattern.compile("<img src=\"/admin/upload/([0-9]{6}-[0-9]{5}\\.jpg)\"><img src='admin/own.gif'>").matcher(editer.getContent());
    assertTrue(m.matches(), editer.getContent());
    File arrived = dir.resolve("web/admin/upload/" + m.group(1)).toFile();
    // The copy and watermark complete in the background, so this polls for up to ten seconds until
    // the file exists and is marked.
    for (int i = 0; i < 100 && !(arrived.exists() && marked(arrived)); i++) {
      Thread.sleep(100);
    }
    assertTrue(marked(arrived));

    editer = new HtmlEditer();
    // With onlyImg set, the text is dropped and both tags, which point at one address, are
    // expected to merge into a single single-quoted tag.
    editer.setOnlyImg(true);
    editer.setContent("text <img src=\"" + base + "/pic.jpg\"> more <IMG border=0 src=" + base + "/pic.jpg>");
    editer.excute(page);
    assertTrue(editer.getContent().matches("<img src='/admin/upload/[0-9]{6}-[0-9]{5}\\.jpg'>"), editer.getContent());
    // substring(10, length - 2) strips the 10 characters of "<img src='" and the closing "'>",
    // leaving the web path.
    assertArrayEquals(pic, downloaded(editer.getContent().substring(10, editer.getContent().length() - 2)));

    // no referer: the https address of the page itself; a script suffix and regex characters in the addresses
    MockHttpServletRequest direct = request();
    direct.setServletPath("/admin/edit.jsp");
    direct.setRequestURI("/admin/edit.jsp");
    // Without a referer, the page address must come from the request itself, here https on port
    // 443.
    direct.setScheme("https");
    direct.setServerPort(443);
    editer = new HtmlEditer();
    // One address ends in a script name and the other holds +, ( and ), which regex matching would
    // treat as operators; both must still become local jpg names.
    editer.setContent("<img src=\"" + base + "/pic.jpg/show.jsp\"><img src=\"" + base + "/pic+(1).jpg\">");
    editer.excute(new MockPageContext(direct.getServletContext(), direct));
    assertTrue(editer.getContent().matches("(<img src=\"/admin/upload/[0-9]{6}-[0-9]{5}\\.jpg\">){2}"), editer.getContent());
    for (String local : editer.getFilesUrl()) {
      assertArrayEquals(pic, downloaded("/admin/upload/" + local));
    }
  }

  /**
   * Waits up to ten seconds for the file to reach the full picture size, since it is written in
   * the background.
   */
  byte[] downloaded(String webPath) throws Exception {
    File file = dir.resolve("web" + webPath).toFile();
    for (int i = 0; i < 100 && file.length() < pic.length; i++) {
      Thread.sleep(100);
    }
    return Files.readAllBytes(file.toPath());
  }

  /**
   * The served picture is white and the logo is a black 10x10 square, so a mark shows as a dark
   * blue channel at (55,35) near the bottom-right corner and a bright one at (5,5); an unreadable
   * or partly written file counts as unmarked.
   */
  static boolean marked(File file) {
    try {
      BufferedImage image = ImageIO.read(file);
      return (image.getRGB(55, 35) & 0xff) < 60 && (image.getRGB(5, 5) & 0xff) > 200;
    } catch (Exception e) {
      return false;
    }
  }

  @Test
  void findsImageAddressesInOrder() {
    HtmlEditer editer = new HtmlEditer();
    // Addresses must come back in page order whatever the tag case, quoting or position of src.
    assertEquals(List.of("a.jpg", "b.jpg", "c.jpg"), editer.getAllImgUrl("<img src='a.jpg'><IMG src=\"b.jpg\"><img alt=x src=c.jpg>"));
    // Duplicates are removed while keeping first-seen order: b, a, b, c gives b, a, c.
    assertArrayEquals(new String[] {"b", "a", "c"}, editer.incorporateArrWithOrder(new Vector(List.of("b", "a", "b", "c"))));
  }

  /**
   * Each row is name, filename and content; a null filename makes a plain field, and null content
   * sends the picture bytes, all between "--XX" boundaries.
   */
  MockHttpServletRequest multipart(String[][] parts) throws Exception {
    ByteArrayOutputStream body = new ByteArrayOutputStream();
    for (String[] part : parts) {
      body.write(("--XX\r\nContent-Disposition: form-data; name=\"" + part[0] + "\""
          + (part[1] == null ? "" : "; filename=\"" + part[1] + "\"\r\nContent-Type: application/octet-stream") + "\r\n\r\n").getBytes());
      body.write(part[2] == null ? pic : part[2].getBytes("UTF-8"));
      body.write("\r\n".getBytes());
    }
    body.write("--XX--\r\n".getBytes());
    MockHttpServletRequest request = request();
    request.setMethod("POST");
    request.setContentType("multipart/form-data; boundary=XX");
    request.setContent(body.toByteArray());
    return request;
  }

  @Test
  void uploadsOnlyAllowedFiles() throws Exception {
    // notes.txt has an extension outside "jpg;gif" and f3 has an empty filename, so only photo.jpg
    // is expected to be saved.
    MockHttpServletRequest request = multipart(new String[][] {{"title", null, "标题一"}, {"f1", "photo.jpg", null},
        {"f2", "notes.txt", "text"}, {"f3", "", ""}});
    request.setCharacterEncoding("UTF-8");
    // title is preset to an empty array; the form value 标题一 is expected to replace it.
    Hashtable para = new Hashtable(Map.of("title", new String[0]));
    // "../upload" is taken relative to the page folder /admin, so files land in web/upload; the
    // expected name is 19 digits then "_0", the length ParamUtil.getDateTimefile gives: 17 for the
    // time to the millisecond plus two random digits.
    new FilesUpload().upload(page(request, "/admin/up.jsp"), "jpg;gif", 1024 * 1024, "../upload", para);
    List files = (List) request.getAttribute(FilesUpload.UPLOADFILES);
    assertEquals(1, files.size());
    assertTrue(files.get(0).toString().matches("/admin/../upload/[0-9]{19}_0\\.jpg"), files.toString());
    assertEquals(List.of(new File(files.get(0).toString()).getName()), List.of(dir.resolve("web/upload").toFile().list()));
    assertArrayEquals(pic, Files.readAllBytes(dir.resolve("web" + files.get(0))));
    assertEquals(List.of("photo.jpg"), request.getAttribute(FilesUpload.UPLOADFILESNAME));
    assertArrayEquals(new String[] {"标题一"}, (String[]) para.get("title"));
    MockHttpServletRequest below = multipart(new String[][] {{"f1", "photo.jpg", null}});
    // Without "../", the upload folder falls below /admin.
    new FilesUpload().upload(page(below, "/admin/up.jsp"), "jpg", 1024 * 1024, "upload", null);
    assertArrayEquals(pic, Files.readAllBytes(dir.resolve("web" + ((List) below.getAttribute(FilesUpload.UPLOADFILES)).get(0))));
    MockHttpServletRequest big = multipart(new String[][] {{"f1", "photo.jpg", null}});
    // A 10-byte limit rejects the picture, and the expected message states the limit as 0M.
    Exception e = assertThrows(Exception.class, () -> new FilesUpload().upload(page(big, "/admin/up.jsp"), "jpg", 10, "../upload", null));
    assertEquals("上传文件不能超过0M！", e.getMessage());
  }

  @Test
  void newsAttachmentsAreFoundBelowTheWebRoot() throws Exception {
    // Packs target/classes into a jar under app/WEB-INF/lib and links app/WEB-INF/classes to that
    // folder, then loads FilesInNews from each through a loader whose parent is the platform
    // loader, so the class comes from that location and not the test class path. The files it
    // deletes live under app/admin/upload, which only resolves if the web root is found from where
    // the class was loaded.
    Path jar = Files.createDirectories(dir.resolve("app/WEB-INF/lib")).resolve("renmenia.jar");
    JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar));
    Path classes = Path.of("target/classes");
    for (Path file : Files.walk(classes).filter(Files::isRegularFile).toList()) {
      out.putNextEntry(new JarEntry(classes.relativize(file).toString()));
      out.write(Files.readAllBytes(file));
    }
    out.close();
    // Needs a file system that supports symbolic links.
    Path linked = Files.createSymbolicLink(dir.resolve("app/WEB-INF/classes"), classes.toAbsolutePath());
    for (Path from : new Path[] {jar, linked}) {
      Class news = new URLClassLoader(new URL[] {from.toUri().toURL()}, ClassLoader.getPlatformClassLoader()).loadClass(FilesInNews.class.getName());
      Path upload = Files.createDirectories(dir.resolve("app/admin/upload"));
      for (String name : new String[] {"a.jpg", "b.gif", "c.jpg"}) {
        Files.write(upload.resolve(name), pic);
      }
      Object del = news.getConstructor().newInstance();
      news.getMethod("setContent", String.class).invoke(del, "<img src=\"/admin/upload/a.jpg\" alt=\"a\"> <a href='/admin/upload/b.gif'>b</a>");
      // del is expected to remove files named by both img src and a href, leaving only c.jpg.
      news.getMethod("del").invoke(del);
      assertEquals(List.of("c.jpg"), List.of(upload.toFile().list()));
      Object filter = news.getConstructor().newInstance();
      news.getMethod("setContent", String.class).invoke(filter, "<img src=\"/admin/upload/c.jpg\" alt=\"c\"><br><br><img src=\"/admin/upload/a.jpg\" alt=\"a\">");
      // a.jpg was deleted above, so filterErrImg must drop its tag along with the br tags before
      // it.
      news.getMethod("filterErrImg").invoke(filter);
      assertEquals("<img src=\"/admin/upload/c.jpg\" alt=\"c\">", news.getMethod("getContent").invoke(filter));
    }
  }
}
