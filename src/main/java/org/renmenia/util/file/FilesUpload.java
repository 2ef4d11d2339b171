/*
 * Receives a multipart upload through SmartUpload, copies the requested form fields into the
 * caller's table, saves each accepted file under a generated name in a folder relative to the
 * current page, and reports the results as two request attributes. upload() normalises the folder
 * and creates it on disk before it parses the request. It then reads the parameters, filters the
 * files by extension and saves them, in that order. The SmartUpload instance is closed whether or
 * not an error occurs.
 */
package org.renmenia.util.file;

import com.jspsmart.upload.File;
import com.jspsmart.upload.Files;
import com.jspsmart.upload.Request;
import com.jspsmart.upload.SmartUpload;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.PageContext;

import org.renmenia.util.ParamUtil;

/**
 * <p>Title: 通用文件上传</p>
 * <p>Description: 上传符合要求的文件</p>
 */
public class FilesUpload
{
  //上传完成后通过request属性传递结果
  //每一个vector元素为一个String串，为保存路径加文件名称
  /**
   * request属性名:保存后的文件路径列表
   */
  public static String UPLOADFILES="uploadFiles";
  /**
   * request属性名:上传文件的原始名称列表
   */
  public static String UPLOADFILESNAME="uploadFilesName";
  public FilesUpload()
  {
  }

  /**文件上传函数
   * @param pageContext PageContext类，直接传递
   * @param fileExts 需要上传的文件扩展名(支持多种，";"分隔，如:"jsp;java;doc;xls;")
   * @param maxFileSize 允许上传文件的最大值
   * @param fileSaveFolder 文件保存路径(相对于当前页面所在的Web目录)
   * @param paraHash 需要读取的文件表单参数,key:表单name，value，存储表单值的数组
   * @throws Exception 上传过程中发生异常
   */
  public void upload(PageContext pageContext, String fileExts, long maxFileSize,
                        String fileSaveFolder, Hashtable paraHash)
                        throws Exception
  {
    HttpServletRequest request=(HttpServletRequest)pageContext.getRequest();
    if(paraHash==null)
      paraHash=new Hashtable();
    // Backslashes become slashes and one leading slash is dropped, so "\docs\a" becomes "docs/a".
    // fileSaveFolder must be non-empty, or charAt(0) throws.
    fileSaveFolder=fileSaveFolder.replaceAll("\\\\","/");
    if(fileSaveFolder.charAt(0)=='/')
      fileSaveFolder=fileSaveFolder.substring(1);
    //保存文件夹相对于当前页面所在的目录
    String fileFolder=new StringBuffer(request.getServletPath().substring(1,request.getServletPath().lastIndexOf("/")+1)).append(fileSaveFolder).toString();
    // Leading "../" segments are removed from the page-relative path, e.g. "../up/" becomes "up/",
    // so the real-path lookup starts from the web root.
    while(fileFolder.indexOf("../")==0)
      fileFolder=fileFolder.substring(3);
    String webFolder=request.getRealPath(new StringBuffer("/").append(fileFolder).toString());
    ParamFile.CreateFolder(new StringBuffer(String.valueOf(webFolder)).append("/1").toString());
    SmartUpload m_smartUpload = new SmartUpload();
    try
    {
      m_smartUpload.initialize(pageContext);
      m_smartUpload.setMaxFileSize(maxFileSize);
      long maxFileSizeM=maxFileSize/1024;
      try
      {
        // SmartUpload signals an oversized file with a SecurityException, which is rethrown as a
        // plain Exception whose message is built from maxFileSize/1024.
        m_smartUpload.upload();
      }
      catch(SecurityException e)
      {
        throw new Exception(new StringBuffer("上传文件不能超过").append(maxFileSizeM).append("M！").toString());
      }
      //parameters
      Request rq=m_smartUpload.getRequest();
      // Only keys already in paraHash are looked up. Each key found in the form is given the full
      // String array of submitted values, and keys absent from the form keep whatever value they
      // had.
      Enumeration paraEmr=paraHash.keys();
      String paraKey=null;
      String[] paraArr=null;
      for(;paraEmr.hasMoreElements();){
        paraKey=(String)paraEmr.nextElement();
        paraArr=rq.getParameterValues(paraKey);
        if(paraArr!=null)
          paraHash.put(paraKey,paraArr);
      }
      //Files
      Files files=m_smartUpload.getFiles();
      String realname=null;
      String fileExt=null;
      String upfilename=null;
      Vector filesVec=new Vector();
      Vector filesNameVec=new Vector();
      // One prefix is shared by every file in this call, and the loop index keeps the names
      // distinct, e.g. prefix_0.jpg and prefix_1.doc.
      String randName=ParamUtil.getDateTimefile();

      //判断扩展
      if(fileExts!=null && fileExts.length()>0){
        // Wrapping the list in semicolons lets each extension be matched as ";ext;", so "jsp;doc"
        // becomes ";jsp;doc;" and "js" cannot match inside "jsp". Only the file's extension is
        // lower-cased, so list entries must be lowercase to match.
        if(fileExts.charAt(0)!=';')
          fileExts=new StringBuffer(";").append(fileExts).toString();
        if(fileExts.charAt(fileExts.length()-1)!=';')
          fileExts=new StringBuffer(fileExts).append(";").toString();
      }

      String uploadpath=request.getServletPath();
      // Inputs left empty (isMissing) are skipped. With no extension list, every non-missing file
      // is saved.
      for(int i=0;i<files.getCount();i++)
      {
        com.jspsmart.upload.File file=files.getFile(i);
        fileExt=file.getFileExt().toLowerCase();
        if(fileExts!=null && fileExts.length()>0){
          if(fileExts.indexOf(new StringBuffer(";").append(fileExt).append(";").toString())>=0 && !file.isMissing())
          {
            realname=file.getFileName();
            upfilename=new StringBuffer(randName).append("_").append(i).append(".").append(fileExt).toString();
            // uploadpath is cut back to the page's directory. After the first pass it already ends
            // in "/", so repeating the cut leaves it unchanged.
            uploadpath=uploadpath.substring(0,uploadpath.lastIndexOf("/")+1);
            upfilename=new StringBuffer(uploadpath).append(fileSaveFolder).append("/").append(upfilename).toString();
            //1:按虚拟路径保存
            file.saveAs(upfilename,1);
            // The two vectors grow in step, so index k in each refers to the same saved file.
            filesNameVec.add(realname);
            filesVec.add(upfilename);
          }
        }else{
          if(!file.isMissing())
          {
            realname=file.getFileName();
            upfilename=new StringBuffer(randName).append("_").append(i).append(".").append(fileExt).toString();
            uploadpath=uploadpath.substring(0,uploadpath.lastIndexOf("/")+1);
            upfilename=new StringBuffer(uploadpath).append(fileSaveFolder).append("/").append(upfilename).toString();
            //1:按虚拟路径保存
            file.saveAs(upfilename,1);
            filesNameVec.add(realname);
            filesVec.add(upfilename);
          }
        }
      }
      // The attributes are set only after every file has been saved; an exception earlier leaves
      // them unset.
      request.setAttribute(UPLOADFILES,filesVec);
      request.setAttribute(UPLOADFILESNAME,filesNameVec);
    }
    finally
    {
      // Runs even when parsing or saving throws, so the SmartUpload resources are always released.
      m_smartUpload.close();
      m_smartUpload=null;
    }
  }
  public static void main(){

  }
}
