/*
 * Converts between images and packed int pixel arrays. getImageArr reads the pixels row by row
 * into an array of width*height values, with pixel (x,y) at index y*w+x. createsImage does the
 * reverse: it builds an image from such an array and writes it as a JPEG.
 */
package org.renmenia.util.img;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * <p>Description: 将图片转换成为指定像素数的整型数组或者由图像像素数组创建图片文件</p>
 */
public class Image2Array
{
  public Image2Array()
  {
  }

  /**
   * 获取图像的像素数组
   * @param image Image 图像
   * @return 像素数组，失败返回null
   */
  public int[] getImageArr(Image image){
    // The size is read without an observer, so the image must already know its dimensions, as a
    // BufferedImage from ImageIO does.
    int w=image.getWidth(null);
    int h=image.getHeight(null);
    int[] pixels = new int[w * h];
    PixelGrabber pixelGrabber
           = new PixelGrabber(image, 0, 0, w, h,pixels, 0, w);
    try
    {
      // Blocks until the grab finishes. If it is interrupted, the trace is printed and the status
      // check below decides the result.
      pixelGrabber.grabPixels();
    }
    catch (InterruptedException ex)
    {
      ex.printStackTrace();
    }
    //查看提取操作是否终止或者发生错误
    if ((pixelGrabber.getStatus() & ImageObserver.ABORT) != 0)
    {
      System.err.println("图像提取终止或者错误");
      // Null when the ABORT bit is set in the grab status.
      return null;
    }
    return pixels;
  }
  /**
   * 获取图像
   * 图片理论上为Image类的子类
   */
  public int[] getImageArr(String imgName){
    Image image=null;
    try{
      File srcFile=new  File(imgName);
      image=ImageIO.read(srcFile);
    }catch(Exception ex){
      ex.printStackTrace();
    }
    // Null when the file cannot be read or ImageIO has no reader for its format.
    if(image==null)
      return null;
    return getImageArr(image);
  }
  /**
  *功能：创建新的图片
  *imgPixels:图片像素数组
  *destImg:创建图片的绝对路径＋图片名称
  *wideth:新建图片的宽度
  *height:新建图片的高度
  */
  public void createsImage(int[] imgPixels,String destImg,int wideth,int height){
    // imgPixels must hold at least wideth*height values, laid out in rows of wideth.
    Image img =Toolkit.getDefaultToolkit().createImage(
             new MemoryImageSource(wideth,height,imgPixels, 0, wideth));
   //图像合并成新图
   BufferedImage image =new  BufferedImage(wideth,height,BufferedImage.TYPE_INT_RGB);
   Graphics2D g= image.createGraphics() ;
   // Drawing into a TYPE_INT_RGB image drops any alpha in the pixel values.
   g.drawImage(img,0,0,wideth,height,null);

  // 创建图片
  try{
   // Write errors are printed, not thrown, so the caller gets no signal.
   ImageIO.write(image,"JPEG",new File(destImg)) ;
 }catch(IOException ex){
  ex.printStackTrace();
  }
  }

}
