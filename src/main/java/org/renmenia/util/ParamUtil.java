package org.renmenia.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

/**
 * <p>Title: 通用参数工具</p>
 * <p>Description: 生成文件名、随机字母和随机数字</p>
 */
public class ParamUtil {
  private static Random random = new Random();

  /**
   * 根据日期时间(精确到毫秒)及两位随机数生成文件名,如2007082811445098810
   * @return 文件名(不含扩展名)
   */
  public static String getDateTimefile() {
    SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmssSSS");
    return new StringBuffer(formatter.format(new Date())).append(RandNum(2)).toString();
  }

  /**
   * 产生n个随机字母
   * @param n 长度
   * @return 随机字母串
   */
  public static String RandChar(int n) {
    String letters = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < n; i++) {
      sb.append(letters.charAt(random.nextInt(letters.length())));
    }
    return sb.toString();
  }

  /**
   * 产生n个随机数字
   * @param n 长度
   * @return 随机数字串
   */
  public static String RandNum(int n) {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < n; i++) {
      sb.append(random.nextInt(10));
    }
    return sb.toString();
  }

  /**
   * 产生min到max之间(含两端)的随机整数
   * @param min 最小值
   * @param max 最大值
   * @return 随机整数
   */
  public static int getRandNum(int min, int max) {
    return min + random.nextInt(max - min + 1);
  }
}
