/*
 * Draws a verification image: a white background, a gray border and gray noise dots, then randLen
 * random letters or digits in cycling colours. Settings are plain fields changed by setters before
 * getBufImg is called. Each getBufImg call creates a new code and stores it in randNum, which
 * getRandNum returns only after the first call. writeTo draws a fresh image, so getRandNum read
 * after writeTo matches the image that was written.
 */
package org.renmenia.util.img;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Random;

import javax.imageio.ImageIO;

import org.renmenia.util.ParamUtil;

/**
 * <p>Title: 通用字符串和验证码产生程序</p>
 * <p>Description: 验证码产生程序，该类不是线程安全的，因为两个线程同时设置属性的值会产生相关性错误</p>
 */
public class ImgRand
{
  /**
   * 随机数据类型:字母文本
   */
  public static final int TEXT_TYPE=0;
  /**
   * 随机数据类型:数字
   */
  public static final int NUMBER_TYPE=1;
  /**
   * 验证码产生图片宽度
   */
  private int  width=60;
  /**
   * 验证码产生图片高度
   */
  private int  height=20;
  /**
   * 验证码长度
   */
  private int randLen=4;
  /**
   * 字符串或数字，根据类型来决定
   */
  private String randNum="xxxxxx";
  /**
   * 随机数字类型
   */
  private int randNumType=TEXT_TYPE;
  /**
   * 文字颜色
   */
  private Color[] textColor={new Color(0x993300),new Color(0x006600),new  Color(0x33FF),new Color(0xFF0033),new Color(0x33CC00),new Color(0x663300)};
  /**
   * 字库
   */
  private Font textFont=new Font("宋体" , Font.BOLD , 18 );
  /**
   * 文本距离左边界的位置
   */
  private int left=2;
  /**
   * 文本距离下边界的位置
   */
  private int bottom=5;
  /**
   * 判断是否被标示，即是否已经运行成功
   */
  private boolean isExcute=false;
  /**
   * 由于每次调用写流的方法都会产生不同的图片，因而需要用一个变量来存储字符串
   * 才方便调用
   * @return String   返回随机数
   */
  public  String  getRandNum(){
    // Before any image has been drawn this returns a placeholder message rather than a code.
    if(isExcute)
      return randNum;
    return "还没生成图片";
  }
  /**
   * 返回产生验证码随机文字的字库
   * @return Font   字库
   */
  public  Font  getTextFont(){
    return this.textFont;
  }
  /**
   * 设置随机数长度
   * @param randLen int 随机数长度
   */
  public void setRandLen(int randLen){
    this.randLen=randLen;
  }
  /**
   * 验证码产生图片高度
   * @param height int 验证码产生图片高度
   */
  public  void setHeight(int height){
    this.height=height;
  }
  /**
   * 验证码产生图片宽度
   * @param width int 验证码产生图片宽度
   */
  public void setWidth(int width){
    this.width=width;
  }
  /**
   * 设置字库
   * @param textFont Font 字库
   */
  public  void setTextFont(Font textFont){
    this.textFont=textFont;
  }
  /**
   * 设置随机数类型
   * @param randNumType int 产生随机数类型，字符串或者数字
   */
  public void setRandNumType(int randNumType){
    this.randNumType=randNumType;
  }
  /**
   * 设置文本距离下边界的位置
   * @param bottom int 文本距离下边界的位置
   */
  public void setBottom(int bottom){
    this.bottom=bottom;
  }
  /**
   * 设置文本距离左边界的位置
   * @param left int 文本距离左边界的位置
   */
  public void setLeft(int left){
    this.left=left;
  }

  /**
   * 设置文字颜色池
   * @param textColor 文字颜色池
   */
  public void setTextColor(Color[] textColor){
    this.textColor=textColor;
  }

  /**
   * 生成随机图像
   * @return BufferedImage 图像
   */
  public BufferedImage  getBufImg(){
    BufferedImage image=new BufferedImage(width,height,BufferedImage.TYPE_INT_RGB );
    //拿到Graphic操作对象
    Graphics g=image.getGraphics();
    //设置填充色
    g.setColor(new Color(0xFFFFFF));
    //填充图像尺寸大小长方形
    g.fillRect(0, 0, width, height);
    //画一个长方形边框
    g.setColor(new Color(0x999999));
    g.drawRect(0, 0, width - 1, height - 1);
    //画一些干扰点
    g.setColor(new  Color(0x666666));
    // There is one noise dot per eight pixels, e.g. 150 dots for 60x20. nextInt(width-1) gives 0
    // to width-2, raised to at least 1, so the dots stay inside the border; width and height must
    // be at least 2.
    int randPointNum=width*height/8;
    Random random=new Random();
    int x,y;
    for( int i=0;i<randPointNum;i++ ){
        x=random.nextInt(width-1);
        y=random.nextInt(height-1);
        if(x<1)
          x=1;
        if(y<1)
          y=1;
        g.drawOval(x, y, 0, 0);
    }
    //输出字符串 or 数字串，首先产生随机数
    String rand=null;
    if(randNumType==TEXT_TYPE)
      rand=ParamUtil.RandChar(randLen);
    else
      rand=ParamUtil.RandNum(randLen);
    String numberStr=rand;
    g.setFont(getTextFont());
    // Each character gets width/randLen pixels, e.g. 60/4=15 puts x at 2, 17, 32 and 47, with the
    // baseline at 20-5=15. randLen must be positive, and the generated string must have at least
    // randLen characters.
    int unitWidth=width/randLen;
    int j=0;
    int colorLen=textColor.length;
    for(int  i=0;i<randLen;i++ ){
      String Str=numberStr.substring(i,i+1);
      // j restarts whenever i is a multiple of the palette length, so the colours cycle: with 6
      // colours, the 7th character uses the first colour. textColor must be non-empty.
      if(i%colorLen==0)
        j=0;
      g.setColor(textColor[j]);
      j++;
      g.drawString(Str,i*unitWidth+left ,height-bottom );
    }
    //结束图像的绘制过程，完成图像
    g.dispose();
    // The flag and the code are updated only after drawing completes, so a failing call keeps the
    // previous code.
    isExcute=true;
    randNum=numberStr;
    return  image;
  }
  /**
   * 把图片写入输出流
   * @param out 输出流
   */
  public void writeTo(OutputStream out){
    try{
        // Each call generates a new code, so read getRandNum after writeTo, not before.
        ImageIO.write(getBufImg(),"JPEG",out);
      }catch(IOException ex){
        ex.printStackTrace();
    }
  }
  public static void main(String[] argv) throws Exception{
    // Demonstrates configuring a 4-digit numeric code and saving the image to a file.
    ImgRand imgRand=new ImgRand();
    imgRand.setWidth(60);
    imgRand.setHeight(20);
    imgRand.setRandLen(4);
    imgRand.setRandNumType(NUMBER_TYPE);
    BufferedImage buf=imgRand.getBufImg();
    try{
      ImageIO.write( buf,"JPEG",new  File("d:\\imageLogin.jpg" ));
    }catch(IOException ex){
      ex.printStackTrace();
    }
    imgRand=null;
  }
}
