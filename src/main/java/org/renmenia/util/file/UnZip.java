/*
 * Extracts a zip archive into a folder and lists the extracted files. unZip() picks the output
 * folder (outPutFolder if set, otherwise the archive path minus its extension) and records it in
 * zipPath. It then writes each entry beneath that folder. getFilesName() reads zipPath, so it
 * returns an empty Vector until unZip has run. Errors are printed and reported as a false return
 * rather than thrown.
 */
package org.renmenia.util.file;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;

/*
 * 本类封装了解压缩的功能
 * 其中使用apache提供的jar包
 */
public class UnZip
{
  /**
   * Set by unZip to the folder actually used, and read by getFilesName.
   */
  private String zipPath = null;//解压后的文件夹路径
  private String outPutFolder = null;//输出文件夹
  public UnZip()
  {
  }

  /**
   * 设置解压后的文件夹路径
   */
  private void setZipPath(String zipPath) {
    this.zipPath = zipPath;
  }

  /**
   * 设置文件夹输出路径
   */
  public void setOutPutFolder(String outPutFolder) {
    this.outPutFolder = outPutFolder;
  }

  /**
   * 获得解压后的文件夹路径
   */
  private String getZipPath() {
    return this.zipPath;
  }

  /**
   * 获得文件夹输出路径
   */
  public String getOutPutFolder() {
    return this.outPutFolder;
  }

  /**
   * 获得解压后文件夹下所有文件
   */
  public Vector getFilesName()
  {
    if(getZipPath()==null)
      return new Vector();
    return ParamFile.getAllFilesName(getZipPath());
  }

  /**
   * directory:要创建的文件路径
   * subDirectory:要创建文件路径下的文件夹
   */
  private void createDirectory(String directory, String subDirectory)
  {
    String[] dir;
    File fl = new File(directory);
    try
    {
      // With an empty subDirectory, only directory itself is created. Otherwise each
      // slash-separated segment is created in turn, e.g. "a/b" creates directory/a and then
      // directory/a/b. Failures are printed, not thrown.
      if (subDirectory == "" && fl.exists() != true)
        fl.mkdir();
      else if (subDirectory != "")
      {
        dir = subDirectory.replace('\\', '/').split("/");
        for (int i = 0; i < dir.length; i++)
        {
          File subFile = new File(new StringBuffer(directory).append(File.separator).append(dir[i]).toString());
          if (subFile.exists() == false)
            subFile.mkdir();
          // directory is extended after each segment so the next segment nests inside the previous
          // one.
          directory = new StringBuffer(directory).append(File.separator).append(dir[i]).toString();
        }
      }
    }
    catch (Exception ex)
    {
      System.out.println(ex.getMessage());
    }
  }

  /**
   * 解压指定的zip文件，未设置输出文件夹时解压到同名文件夹
   * 成功返回true
   */
  public boolean unZip(String zipfile)
  {
    boolean ret=false;
    ZipFile zipFile=null;
    File infile = null;
    try {
      infile = new File(zipfile);
      // Opening the file with java.util.zip first checks that it is a readable zip. A bad file
      // throws here, and unZip returns false before any folder is made.
      java.util.zip.ZipFile zip = new java.util.zip.ZipFile(infile);
      zip.close();
      infile = null;
      String outputDirectory=getOutPutFolder();
      if(outputDirectory==null || outputDirectory.length()==0)
        outputDirectory=zipfile.substring(0,zipfile.lastIndexOf("."));
      this.setZipPath(outputDirectory);
      zipFile = new ZipFile(zipfile);//创建指定zip文件对象
      Enumeration e = zipFile.getEntries();
      ZipEntry zipEntry = null;
      File f = null;
      this.createDirectory(outputDirectory, "");
      // This canonical folder path, with a trailing separator, is the prefix every entry must
      // resolve under.
      String outputPath = new File(outputDirectory).getCanonicalPath() + File.separator;
      while (e.hasMoreElements()) {
        // An entry such as "../x" that canonicalises outside outputPath raises an IOException.
        // Extraction stops, entries already written stay on disk, and false is returned.
        zipEntry = (ZipEntry) e.nextElement();
        //文件只能解压到输出文件夹之内
        if (!(new File(outputDirectory, zipEntry.getName().replace('\\', '/')).getCanonicalPath() + File.separator).startsWith(outputPath))
          throw new IOException(new StringBuffer("压缩包中的文件超出输出文件夹:").append(zipEntry.getName()).toString());
        if (zipEntry.isDirectory()) {
          String name = zipEntry.getName();
          // Directory entry names end in "/", which is stripped before mkdir.
          name=name.substring(0 , name.length() - 1);
          f = new File(outputDirectory+ File.separator + name);
          f.mkdir();
        }
        else {
          String fileName = zipEntry.getName();
          fileName = fileName.replace('\\', '/');
          if (fileName.indexOf("/") != -1){
            // Parent folders of a nested entry are created first so that FileOutputStream can open
            // the file.
            this.createDirectory(outputDirectory, fileName.substring(0, fileName.lastIndexOf("/")));
            fileName = fileName.substring(fileName.lastIndexOf("/") + 1, fileName.length());
          }
          f = new File(outputDirectory + File.separator + zipEntry.getName());
          f.createNewFile();
          InputStream in = zipFile.getInputStream(zipEntry);
          FileOutputStream out = new FileOutputStream(f);
          // Copies through a 1 KB buffer; both streams are closed even if the copy fails.
          try {
            byte[] by = new byte[1024];
            for(int c; (c = in.read(by)) != -1; )
              out.write(by, 0, c);
          } finally {
            out.close();
            in.close();
          }
        }
      }
      // Reached only after every entry has been written.
      ret=true;
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
    finally{
      infile=null;
      // The archive is closed on every path; a failure to close is only printed.
      if(zipFile!=null){
        try{
          zipFile.close();
        }catch(IOException ex1){
          ex1.printStackTrace();
        }
      }
    }
    return ret;
  }
  public static void main(String[] argv)
  {
    // Demonstrates the call order: set the output folder, extract, then list the files.
    UnZip unZip = new UnZip();
    unZip.setOutPutFolder("d:/cutpic");
    unZip.unZip("d:/pics.zip");
    Vector vec = unZip.getFilesName();
    System.out.println("得到的压缩包文件名:");
    for (int i = 0; i < vec.size(); i++)
      System.out.println(new StringBuffer(String.valueOf(i+1)).append(":").append(vec.get(i).toString()).toString());
  }
}
