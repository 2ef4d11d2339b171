/*
 * Finds upload files referenced in an HTML body. It then either deletes them from the web
 * application's directory or strips image tags whose files no longer exist. analyze fills
 * uploadFiles from the body set through setContent, so content must be set before del or
 * filterErrImg is called. Both public operations find the web root from where this class file
 * sits, up to its /WEB-INF/ directory. uploadFiles is never cleared, so each call adds the current
 * matches to those found before.
 */
package org.renmenia.util;

import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.renmenia.util.file.ParamFile;

/**
 * <p>Title: 文件类</p>
 * <p>Description: 文件比较类,实例化此类以后,调用del方法可删除正文内容中引用的上传文件</p>
 */
public class FilesInNews {
  private String fileBasePath = "/admin/upload/"; //文件的基准路径，可改变，用setFileBasePath方法
  private String fileExts = "((gif)|(jpg)|(jpeg)|(bmp)|(swf)|(rm)|(mp3)|" +
                "(wav)|(mid)|(midi)|(ra)|(avi)|(mpg)|(mpeg)|(asf)" +
                "|(asx)|(wma)|(mov)|(wmv)|(rar)|(zip)|(exe)|(doc)|(xls)|(chm)|(hlp)|(htm)|(html)|(ppt))"; //可识别的文件扩展名
  /**
   * Paths gathered by analyze, each beginning with fileBasePath.
   */
  private Vector uploadFiles = new Vector();
  
  private String content; //正文内容
  
  public String getContent() {
	return content;
  }
	
  public void setContent(String content) {
	this.content = content;
  }

  public void setFileBasePath(String fileBasePath) {
    this.fileBasePath = fileBasePath;
  }

  /**
   * 外部文件调用此方法，可删除正文内容中引用的上传文件
   */
  public void del() {
    analyze();
    String webPath = this.getClass().getResource("FilesInNews.class").getPath();
    // The web root is the class file's path from its first slash up to "/WEB-INF/". A class under
    // /srv/app/WEB-INF/classes makes /srv/app the root, so /admin/upload/a.jpg resolves to
    // /srv/app/admin/upload/a.jpg.
    webPath = new java.io.File(java.net.URI.create("file:" + webPath.substring(webPath.indexOf("/"), webPath.indexOf("/WEB-INF/")))).getPath();
    for (int i = 0; i < uploadFiles.size(); i++) {
      try {
        // A failed delete is printed, and the loop goes on to the next file.
        ParamFile.del(webPath + uploadFiles.get(i));
      } catch (Exception e) {
        System.out.println("文件:" + uploadFiles.get(i) + " 删除失败!");
      }
    }
  }
  
  /**
   * 处理过滤不存在或被删除的<img src=文件>
   */
  public void filterErrImg(){
	  analyze();
	  String webPath = this.getClass().getResource("FilesInNews.class").getPath();
	  webPath = new java.io.File(java.net.URI.create("file:" + webPath.substring(webPath.indexOf("/"), webPath.indexOf("/WEB-INF/")))).getPath();
	  boolean isExisted = false;
	  String nr = getContent();
	  for (int i = 0; i < uploadFiles.size(); i++) {
		isExisted = ParamFile.isExistedFile(webPath + uploadFiles.get(i));
		if(!isExisted){ //文件不存在,处理过滤不存在的文件
			nr = getFilterHTML(nr, uploadFiles.get(i).toString());
		}
	  }
	  setContent(nr);//设置过滤后的内容
	  nr = null;
  }
  
  /**
   * 过滤不存在的文件
   * @param nr 正文内容
   * @param filterStr 过滤字符串
   * @return 过滤掉"<img src=filterStr ... >"后产生的新的字符串
   */
  private String getFilterHTML(String nr,String filterStr){
	   // Hyphens in both the file path and the body become "myline" before matching and are turned
	   // back afterwards, so both sides are compared in the same form.
	   filterStr = filterStr.replaceAll("-", "myline");//负号替换
	   // Matches an <img src="..."> tag with exactly this source, up to its first closing bracket,
	   // only when it is followed by <br><br> or the end of the body. The <br><br> is removed
	   // along with the tag, and case is ignored.
	   String regex = "<img src=\"" + filterStr + "\".+?>((<br><br>)|$)";//非贪婪模式,找到<img src=filename src>(使用非贪婪模式,.匹配任意字符除换行和回车)
	   Pattern p = Pattern.compile(regex,Pattern.CASE_INSENSITIVE);
	   Matcher m = p.matcher(nr.replaceAll("-", "myline"));//负号替换
	   StringBuffer sb = new StringBuffer();
	   while(m.find()){
		   m.appendReplacement(sb, "");/*用空串替换<img src=文件>字符串*/
	   }
	   m.appendTail(sb);//接尾
	   m = null;p = null;
	   String ret = sb.toString();
   	   int len = ret.length();
	   // Removal can leave a trailing <br><br>, which is trimmed, so "a<br><br>" becomes "a".
	   if(len >= 8 && ret.substring(len-8).equalsIgnoreCase("<br><br>")){ //特殊处理,去掉末尾<br><br>符号
		   ret = ret.substring(0,len-8);
	   }
	   sb = null;
	   return ret.replaceAll("myline","-");//还原负号
  }
  
  /**
   * 基本方法一,用正则表达式法分析正文,找到正文中引用的基准路径下的所有文件
   */
  private void analyze() {
    // Group 3 is the quoted path that starts with fileBasePath and ends in one of fileExts. For
    // example, src="/admin/upload/pic.jpg" yields /admin/upload/pic.jpg, and any prefix such as a
    // host name before the base path falls into group 2.
    String regex = "(\"|')([^(\"|')]*)(" + fileBasePath + "[^(\"|'|.)]*."
        + fileExts + ")(\"|')";
    /*
     * 正文分析开始
     */
    Pattern pweb = Pattern.compile(regex,Pattern.CASE_INSENSITIVE);
    Matcher mweb = pweb.matcher(getContent());
    while (mweb.find()) {
       uploadFiles.add(mweb.group(3));
    }
    mweb = null;
    pweb = null;
  }

}
