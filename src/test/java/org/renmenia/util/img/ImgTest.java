/*
 * Checks the image helpers on small solid-colour pictures in a temporary folder: pixel arrays,
 * format conversion, captcha pictures, scaling with Java and through ImageMagick, logo and text
 * watermarks, and reading width, height, size and type. Colours are compared loosely through near,
 * since JPEG shifts pixel values, and count tallies matching pixels to check how much of a picture
 * a mark covers. Some tests call /usr/bin/convert and /usr/bin/identify directly, so ImageMagick
 * must be installed there.
 */
package org.renmenia.util.img;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Hashtable;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.renmenia.util.img.gif.AnimatedGifEncoder;

class ImgTest {
  @TempDir
  Path dir;

  BufferedImage image(int w, int h, Color color) {
    BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
    Graphics g = image.getGraphics();
    g.setColor(color);
    g.fillRect(0, 0, w, h);
    return image;
  }

  /**
   * The format comes from the extension, so "f/a.jpg" is written as jpg inside the f folder.
   */
  String picture(String name, int w, int h, Color color) throws Exception {
    File file = dir.resolve(name).toFile();
    ImageIO.write(image(w, h, color), name.substring(name.lastIndexOf('.') + 1), file);
    return file.getPath();
  }

  String path(String name) {
    return dir.resolve(name).toString();
  }

  BufferedImage read(String file) throws Exception {
    return ImageIO.read(new File(file));
  }

  void assertSize(int w, int h, BufferedImage image) {
    assertEquals(w + "x" + h, image.getWidth() + "x" + image.getHeight());
  }

  /**
   * Sums the three channel differences; for example red against (200,30,30) gives 55+30+30=115,
   * below 120, so it counts as near.
   */
  static boolean near(Color expected, int rgb) {
    Color c = new Color(rgb);
    return Math.abs(c.getRed() - expected.getRed()) + Math.abs(c.getGreen() - expected.getGreen())
        + Math.abs(c.getBlue() - expected.getBlue()) < 120;
  }

  void assertColor(Color expected, String file, int x, int y) throws Exception {
    assertTrue(near(expected, read(file).getRGB(x, y)), file + " at " + x + "," + y);
  }

  int count(Color color, String file) throws Exception {
    BufferedImage image = read(file);
    int n = 0;
    for (int x = 0; x < image.getWidth(); x++) {
      for (int y = 0; y < image.getHeight(); y++) {
        n += near(color, image.getRGB(x, y)) ? 1 : 0;
      }
    }
    return n;
  }

  /**
   * Uses the first GIF reader; passing true lets it scan the whole file to count every frame.
   */
  int frames(String file) throws Exception {
    ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
    reader.setInput(ImageIO.createImageInputStream(new File(file)));
    return reader.getNumImages(true);
  }

  @Test
  void image2ArrayReadsAndWritesPixels() throws Exception {
    Image2Array ia = new Image2Array();
    // A 4x3 picture gives 12 pixels, all blue, so index 5 is blue wherever it falls.
    int[] pixels = ia.getImageArr(picture("a.png", 4, 3, Color.BLUE));
    assertEquals(12, pixels.length);
    assertEquals(Color.BLUE.getRGB(), pixels[5]);
    ia.createsImage(pixels, path("b.jpg"), 4, 3);
    assertSize(4, 3, read(path("b.jpg")));
    assertColor(Color.BLUE, path("b.jpg"), 1, 1);
    // A missing file is expected to give null rather than throw.
    assertNull(ia.getImageArr(path("none.png")));
  }

  @Test
  void convertsToJpgAndGif() throws Exception {
    ImgConvert convert = new ImgConvert();
    // The target "c" has no extension, so ".jpg" is expected to be appended; 80 is the quality.
    convert.toJPG(picture("c.bmp", 20, 10, Color.GREEN), path("c"), 80);
    assertEquals("JPEG", ImageIO.getImageReaders(ImageIO.createImageInputStream(new File(path("c.jpg")))).next().getFormatName());
    assertColor(Color.GREEN, path("c.jpg"), 5, 5);
    BufferedImage jpg = ImageIO.read(convert.toJPG(new FileInputStream(picture("d.png", 20, 10, Color.GREEN)), "image/png"));
    assertSize(20, 10, jpg);
    // ".gif" is added when missing, while "f.gif" is kept as given.
    convert.toGIF(path("d.png"), path("e"));
    assertEquals("GIF8", new String(Files.readAllBytes(dir.resolve("e.gif")), 0, 4));
    assertColor(Color.GREEN, path("e.gif"), 5, 5);
    convert.toGIF(path("d.png"), path("f.gif"));
    assertEquals("GIF8", new String(Files.readAllBytes(dir.resolve("f.gif")), 0, 4));
    byte[] jpgBytes = Files.readAllBytes(Path.of(picture("g.jpg", 20, 10, Color.GREEN)));
    // An empty target writes a GIF beside the source with the same base name, leaving the source
    // jpg byte for byte unchanged.
    convert.toGIF(path("g.jpg"), "");
    assertArrayEquals(jpgBytes, Files.readAllBytes(dir.resolve("g.jpg")));
    assertEquals("GIF8", new String(Files.readAllBytes(dir.resolve("g.gif")), 0, 4));
  }

  @Test
  void captchaHasTheSetSizeAndCharacters() throws Exception {
    ImgRand rand = new ImgRand();
    // Before any picture is made, getRandNum returns a fixed message instead of a code.
    assertEquals("还没生成图片", rand.getRandNum());
    rand.setWidth(80);
    rand.setHeight(30);
    rand.setRandNumType(ImgRand.NUMBER_TYPE);
    // getBufImg makes the picture, after which getRandNum holds the four digits drawn.
    assertSize(80, 30, rand.getBufImg());
    assertTrue(rand.getRandNum().matches("[0-9]{4}"), rand.getRandNum());
    rand.setRandNumType(ImgRand.TEXT_TYPE);
    rand.setRandLen(5);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // writeTo makes a fresh picture, now with five letters.
    rand.writeTo(out);
    assertTrue(rand.getRandNum().matches("[a-zA-Z]{5}"), rand.getRandNum());
    assertSize(80, 30, ImageIO.read(new ByteArrayInputStream(out.toByteArray())));
  }

  @Test
  void scalesWithImageMagickPrograms() throws Exception {
    ImgScale scale = new ImgScale();
    String src = picture("big.jpg", 200, 100, Color.RED);
    // 200x100 scaled to 50 gives 50x25, so 50 sets the width and the aspect ratio is kept; a
    // program path that does not exist gives false.
    assertTrue(scale.microimageWithImageMagick("/usr/bin/convert", src, path("s.jpg"), 50));
    assertSize(50, 25, read(path("s.jpg")));
    assertFalse(scale.microimageWithImageMagick(path("no-convert"), src, path("t.jpg"), 50));
  }

  @Test
  void scalesThroughMagick() throws Exception {
    ImgScale scale = new ImgScale();
    assertTrue(scale.microimageWithImageMagick(picture("big.jpg", 200, 100, Color.RED), path("s.jpg"), 50));
    assertSize(50, 25, read(path("s.jpg")));
    AnimatedGifEncoder gif = new AnimatedGifEncoder();
    gif.start(path("anim.gif"));
    gif.addFrame(image(200, 100, Color.RED));
    gif.addFrame(image(200, 100, Color.BLUE));
    gif.addFrame(image(200, 100, Color.GREEN));
    gif.finish();
    // An animated GIF must keep all three frames after scaling.
    assertTrue(scale.microimageWithImageMagick(path("anim.gif"), path("small.gif"), 50));
    assertEquals(3, frames(path("small.gif")));
    assertSize(50, 25, read(path("small.gif")));
    String little = picture("little.jpg", 20, 10, Color.RED);
    // A picture already narrower than 50 is copied unchanged; an output folder that does not exist
    // gives false.
    assertTrue(scale.microimageWithImageMagick(little, path("copy.jpg"), 50));
    assertArrayEquals(Files.readAllBytes(Path.of(little)), Files.readAllBytes(dir.resolve("copy.jpg")));
    assertFalse(scale.microimageWithImageMagick(little, path("none/copy.jpg"), 50));
    // A PNG source written to a jpg target gives a 50x25 JPEG and leaves no png.png behind.
    assertTrue(scale.microimageWithImageMagick(picture("big.png", 200, 100, Color.RED), path("png.jpg"), 50));
    assertSize(50, 25, read(path("png.jpg")));
    assertFalse(new File(path("png.png")).exists());
  }

  @Test
  void scalesWithJava() throws Exception {
    ImgScale scale = new ImgScale();
    String src = picture("big.jpg", 200, 100, Color.RED);
    assertTrue(scale.microHighQualityImage(src, path("hq.png"), 40));
    assertSize(40, 20, read(path("hq.png")));
    // The two-argument form writes big_min.jpg beside the source, and the "other.png" target
    // becomes other.jpg.
    assertTrue(scale.microimage(src, 50));
    assertSize(50, 25, read(path("big_min.jpg")));
    assertTrue(scale.microimage(src, path("other.png"), 50));
    assertSize(50, 25, read(path("other.jpg")));
    // A width of 0 keeps the original 200x100 size.
    assertSize(200, 100, ImageIO.read(new ByteArrayInputStream(scale.imageStream2Stream(new FileInputStream(src), 0).toByteArray())));
    // An unreadable picture and a missing file both give false rather than throw.
    assertFalse(scale.microimage(Files.writeString(dir.resolve("text.jpg"), "no picture").toString(), 50));
    assertFalse(scale.microimage(path("none.jpg"), path("none_out.jpg"), 50));
  }

  @Test
  void marksPicturesWithLogoAndText() throws Exception {
    String logo = picture("logo.png", 10, 10, Color.RED);
    ImgUtil util = new ImgUtil();
    String a = picture("a.jpg", 100, 80, Color.WHITE);
    // The logo goes in the bottom-right corner by default: red at (95,75) of a 100x80 picture
    // while the top-left stays white.
    util.imgWaterMark(a, logo);
    assertColor(Color.RED, a, 95, 75);
    assertColor(Color.WHITE, a, 5, 5);
    String[] many = {picture("b.jpg", 100, 80, Color.WHITE), picture("c.jpg", 60, 60, Color.WHITE)};
    util.imgWaterMark(many, logo);
    assertColor(Color.RED, many[0], 95, 75);
    assertColor(Color.RED, many[1], 55, 55);
    util.textWaterMark(picture("t.jpg", 200, 80, Color.WHITE), "水印");
    // More than 20 near-red pixels show the text was drawn in red.
    assertTrue(count(Color.RED, path("t.jpg")) > 20);
    // Left and top of 0 move the logo to the top-left corner.
    util.setLeft(0);
    util.setTop(0);
    util.imgWaterMark(a, logo);
    assertColor(Color.RED, a, 5, 5);
  }

  @Test
  void marksTheImagesOfAFolder() throws Exception {
    Files.createDirectory(dir.resolve("f"));
    String jpg = picture("f/a.jpg", 200, 80, Color.WHITE);
    String png = picture("f/b.png", 200, 80, Color.WHITE);
    byte[] pngBytes = Files.readAllBytes(Path.of(png));
    ImgUtil util = new ImgUtil();
    util.imgWaterMarkForFolder(path("f"), picture("logo.png", 10, 10, Color.BLUE));
    assertColor(Color.BLUE, jpg, 195, 75);
    util.textWaterMarkForFolder(path("f"), "水印");
    assertTrue(count(Color.RED, jpg) > 20);
    // The PNG's bytes are unchanged after both folder passes, while the jpg carries both marks.
    assertArrayEquals(pngBytes, Files.readAllBytes(Path.of(png)));
  }

  /**
   * The picture only appears after 300 ms, so the mark at (95,75) shows that run waited for the
   * download thread before marking.
   */
  @Test
  void threadMarksAfterTheDownloadEnds() throws Exception {
    String late = path("late.jpg");
    Thread download = new Thread(() -> {
      try {
        Thread.sleep(300);
        picture("late.jpg", 100, 80, Color.WHITE);
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
    });
    download.start();
    ImgThreadUtil util = new ImgThreadUtil();
    util.setThread(download);
    util.setWaterFiles(new String[] {late});
    util.setWaterMarkImg(picture("logo.png", 10, 10, Color.RED));
    util.run();
    assertColor(Color.RED, late, 95, 75);
  }

  @Test
  void masksEachCornerThroughMagick() throws Exception {
    ImgWaterMark mark = new ImgWaterMark();
    // With no logo set, mask returns false.
    assertFalse(mark.mask(picture("m.jpg", 100, 80, Color.WHITE)));
    mark.setLogoImg(picture("logo.png", 10, 10, Color.RED));
    int[][] corners = {{ImgWaterMark.TOP_LEFT, 5, 5}, {ImgWaterMark.TOP_RIGHT, 95, 5},
        {ImgWaterMark.BOTTOM_LEFT, 5, 75}, {ImgWaterMark.BOTTOM_RIGTH, 95, 75}};
    for (int[] corner : corners) {
      String src = picture("m" + corner[0] + ".jpg", 100, 80, Color.WHITE);
      mark.setLocation(corner[0]);
      assertTrue(mark.mask(src));
      assertColor(Color.RED, src, corner[1], corner[2]);
      // A 10x10 logo covers 100 pixels; JPEG blur allows 25 either way, while the PNG below must
      // count exactly 100 wherever the random location puts it.
      assertEquals(100, count(Color.RED, src), 25);
    }
    mark.setLocation(ImgWaterMark.LOCATION_RANDOM);
    String png = picture("m.png", 100, 80, Color.WHITE);
    assertTrue(mark.mask(png));
    assertEquals(100, count(Color.RED, png));
  }

  @Test
  void readsPictureFacts() throws Exception {
    ParamImg param = new ParamImg();
    String jpg = picture("p.jpg", 120, 80, Color.RED);
    Hashtable expected = new Hashtable();
    expected.put(ParamImg.IMG_WIDTH, 120);
    expected.put(ParamImg.IMG_HEIGHT, 80);
    expected.put(ParamImg.FILE_BYTES, new File(jpg).length());
    expected.put(ParamImg.IMG_MIME, "JPEG");
    // The table holds width, height, file length and the type name; both ImageMagick forms, with
    // and without an explicit identify path, must give an equal table.
    assertEquals(expected, param.getInformations(jpg));
    assertEquals(expected, param.getInfoWithImageMagick(jpg));
    assertEquals(expected, param.getInfoWithImageMagick("/usr/bin/identify", jpg));
    String bmp = picture("p.bmp", 30, 20, Color.BLUE);
    expected.put(ParamImg.IMG_WIDTH, 30);
    expected.put(ParamImg.IMG_HEIGHT, 20);
    expected.put(ParamImg.FILE_BYTES, new File(bmp).length());
    expected.put(ParamImg.IMG_MIME, "BMP");
    assertEquals(expected, param.getInformations(bmp));
  }
}
