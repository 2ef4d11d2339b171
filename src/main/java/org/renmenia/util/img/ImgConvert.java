/*
 * Converts images between formats with the Jimi library. There are two JPEG paths: file to file
 * with a quality setting, and stream to stream held in memory. toGIF reuses the file toJPG to
 * write a temporary JPEG and reads it back with ImageIO. It then renames the temporary file to the
 * GIF path and has AnimatedGifEncoder write a single frame there.
 */
package org.renmenia.util.img;

import com.sun.jimi.core.Jimi;
import com.sun.jimi.core.JimiException;
import com.sun.jimi.core.JimiWriter;
import com.sun.jimi.core.options.JPGOptions;

import java.awt.image.BufferedImage;
import java.awt.image.ImageProducer;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

import javax.imageio.ImageIO;

import org.renmenia.util.img.gif.AnimatedGifEncoder;

public class ImgConvert{

  public  ImgConvert(){}


/**
   * 根据提供的文件路径，将其它格式的图片转化为JPG格式的文件，如字库中的gif格式
   * @param source 源文件路径
   * @param dest 目标文件路径，为空时使用源文件路径
   * @param quality 图片质量(0-100)，超出范围时为75
   */

   public  void toJPG(String source, String dest,int quality){
       // An empty dest reuses the source path, and ".jpg" is appended unless the name already ends
       // in "jpg", so "a.bmp" becomes "a.bmp.jpg".
       if (dest == null || dest.trim().equals("")) {
           dest = source;
       }
       if (!dest.toLowerCase().trim().endsWith("jpg")) {
           dest+=".jpg";
       }
       if(quality<0 || quality>100 ){
           quality = 75;
       }

       try {
           JPGOptions options=new JPGOptions();
           options.setQuality(quality);

           ImageProducer image=Jimi.getImageProducer(source);
           JimiWriter writer=Jimi.createJimiWriter(dest);
           writer.setSource(image);
           writer.setOptions(options);
           // Jimi errors are printed only, so a failed conversion leaves no file and raises
           // nothing.
           writer.putImage(dest);
       } catch (JimiException je) {
           je.printStackTrace();
       }
       return;
   }


/**
   *将其它格式的图片转化为JPG格式的文件，如字库中的gif格式
   * @param inputStream 读取的文件流
   * @param mimeType 文件类型
   * @return InputStream JPG数据流，失败返回null
   */

   public  InputStream toJPG(InputStream inputStream, String mimeType){
       ByteArrayInputStream is=null;
       try {

          ByteArrayOutputStream os = new ByteArrayOutputStream();
          // The whole JPEG is buffered in memory. On any failure the method returns null.
          ImageProducer image=Jimi.getImageProducer(inputStream,mimeType);
          Jimi.putImage( "image/jpg", image, os);
          image=null;
          is=new ByteArrayInputStream(os.toByteArray());
          os=null;
       }catch (Exception je) {
           je.printStackTrace();
      }
      return is;
  }
  /**
   * 将其它格式的图片转化为GIF格式的文件
   *
   * @param source
   * @param dest
   * @throws com.sun.jimi.core.JimiException
   */
  public void toGIF(String source, String dest) throws JimiException {
      if (dest == null || dest.trim().equals("")) {
          dest = source;
      }
      if (!dest.toLowerCase().trim().endsWith("gif")) {
          // For example, "a.jpg" becomes "a.gif" and "a.png" becomes "a.png.gif".
          dest = (dest.toLowerCase().trim().endsWith("jpg") ? dest.substring(0, dest.lastIndexOf(".")) : dest) + ".gif";
      }
      //临时的jpg文件为gif文件名加.jpg，不会覆盖源文件
      dest+=".jpg";
      // The temporary JPEG is the GIF path plus ".jpg", e.g. "a.gif.jpg", so the source file is
      // never overwritten.
      this.toJPG(source, dest, 75);

      //BufferedImage
      BufferedImage file_in = null;
      File file = new File(dest);
      try {
          file_in = ImageIO.read(file);
      }
      catch (Exception e) {
          e.printStackTrace();
      }
      // toJPG reports no failure itself, so a null read here is the only way a failed conversion
      // surfaces.
      if (file_in == null) {
          throw new JimiException("图片[" + source + "]不能转换为JPG");
      }
      int end = dest.lastIndexOf(".");

      file.deleteOnExit();
      // The pixels are already in memory, so the temporary JPEG is no longer needed as data; it is
      // moved to the GIF path, which the encoder writes next.
      file.renameTo(new File(dest.substring(0, end)));

      AnimatedGifEncoder e = new AnimatedGifEncoder();
      // The single frame is added between start, which targets the GIF path, and finish.
      e.start(dest.substring(0, end));
      e.addFrame(file_in);
      e.finish();
  }

 public static void main(java.lang.String[] args){
     ImgConvert obj=new ImgConvert();
     obj.toJPG("d://desk.bmp", "d://1.jpg", 60);

 }


}
