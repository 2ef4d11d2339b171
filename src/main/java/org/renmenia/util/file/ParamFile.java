package org.renmenia.util.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

/**
 * <p>Title: 文件操作</p>
 * <p>Description: 创建文件夹、复制、删除、改名、列表及读写文本文件(GBK)</p>
 */
public class ParamFile {
  /**
   * 文本文件的编码
   */
  private static String ENCODING = "GBK";

  /**
   * 创建文件所在的文件夹,即路径最后一个分隔符之前的所有文件夹
   * @param path 文件的全路径
   */
  public static void CreateFolder(String path) {
    // Backslashes become "/" so Windows-style paths split at the same separator. With no
    // separator, lastIndexOf gives -1, the folder part is "", and nothing is created.
    path = path.replace('\\', '/');
    // The "+ 1" keeps the trailing "/": "a/b/c.txt" creates "a/b/". A path ending in "/" creates
    // every folder in it.
    new File(path.substring(0, path.lastIndexOf("/") + 1)).mkdirs();
  }

  /**
   * 删除文件
   * @param fileName 文件名
   * @throws Exception 删除失败
   */
  public static void del(String fileName) throws Exception {
    if (!new File(fileName).delete()) {
      throw new Exception(new StringBuffer("文件:").append(fileName).append(" 删除失败!").toString());
    }
  }

  /**
   * 删除文件,失败不报错
   * @param fileName 文件名
   */
  public static void delFile(String fileName) {
    new File(fileName).delete();
  }

  /**
   * 文件是否存在
   * @param fileName 文件名
   * @return 存在返回true
   */
  public static boolean isExistedFile(String fileName) {
    return new File(fileName).isFile();
  }

  /**
   * 复制文件
   * @param from 源文件
   * @param to 目标文件
   * @throws IOException 源文件不存在或读写失败
   */
  public static void copy(String from, String to) throws IOException {
    InputStream in = new FileInputStream(from);
    try {
      OutputStream out = new FileOutputStream(to);
      try {
        byte[] buf = new byte[8192];
        // read returns -1 at end of file. Each pass writes only the c bytes actually read, not the
        // whole 8192-byte buffer.
        for (int c; (c = in.read(buf)) != -1; ) {
          out.write(buf, 0, c);
        }
      } finally {
        // The nested finally blocks close the output before the input. If the output cannot be
        // opened, the input is still closed.
        out.close();
      }
    } finally {
      in.close();
    }
  }

  /**
   * 文件改名,目标文件已存在时替换它
   * @param from 原文件名
   * @param to 新文件名
   */
  public static void renameFile(String from, String to) {
    File toFile = new File(to);
    // The old target is deleted first so renameTo can take its name. Neither result is checked.
    toFile.delete();
    new File(from).renameTo(toFile);
  }

  /**
   * 文件夹下的文件名列表(不含路径)
   * @param folder 文件夹
   * @return 文件名数组
   */
  public static String[] fileList(String folder) {
    String[] list = new File(folder).list();
    // list() gives null for a missing folder, a plain file or an I/O error; callers get an empty
    // array instead.
    return list == null ? new String[0] : list;
  }

  /**
   * 文件夹及其子文件夹下所有文件的路径
   * @param folder 文件夹
   * @return 每一个元素为文件的全路径
   */
  public static Vector getAllFilesName(String folder) {
    Vector vec = new Vector();
    File[] files = new File(folder).listFiles();
    // A null listing (missing folder or plain file) gives an empty Vector. Subfolders are walked
    // depth-first and are never added themselves.
    for (int i = 0; files != null && i < files.length; i++) {
      if (files[i].isDirectory()) {
        vec.addAll(getAllFilesName(files[i].getPath()));
      } else {
        vec.add(files[i].getPath());
      }
    }
    return vec;
  }

  /**
   * 类所在的文件夹或jar包的绝对路径
   * @param cls 类
   * @return 绝对路径
   * @throws IOException
   */
  public static String getPathFromClass(Class cls) throws IOException {
    try {
      // toURI decodes escapes such as %20 in the location, and getCanonicalPath resolves links and
      // "..". Any failure, including a null code source, becomes an IOException carrying only the
      // original message.
      return new File(cls.getProtectionDomain().getCodeSource().getLocation().toURI()).getCanonicalPath();
    } catch (Exception e) {
      throw new IOException(e.getMessage());
    }
  }

  /**
   * 读取整个文本文件
   * @param fileName 文件名
   * @return 文件内容
   * @throws Exception
   */
  public static String readfile(String fileName) throws Exception {
    FileInputStream in = new FileInputStream(fileName);
    byte[] buf = in.readAllBytes();
    in.close();
    // The bytes are decoded as GBK, the same encoding writefile uses.
    return new String(buf, ENCODING);
  }

  /**
   * 写入整个文本文件
   * @param fileName 文件名
   * @param content 文件内容
   * @throws Exception
   */
  public static void writefile(String fileName, String content) throws Exception {
    FileOutputStream out = new FileOutputStream(fileName);
    try {
      out.write(content.getBytes(ENCODING));
    } finally {
      out.close();
    }
  }
}
