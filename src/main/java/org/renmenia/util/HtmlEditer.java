/*
 * Rewrites HTML so that images hosted on other servers point to freshly named files under the
 * site's upload folder. It then downloads those files on a background thread and can watermark
 * them on another. excute drives the whole process: initialize derives the site root and
 * filesystem paths from the request, getAllImgUrl and filterLocalImg collect foreign image
 * sources, a de-duplication step fixes their order, and getReplacedHtml picks local names and
 * rewrites the content. remoteFilesUrl and filesUrl are index-aligned arrays shared by these steps
 * and by the download queue.
 */
package org.renmenia.util;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.PageContext;

import org.renmenia.util.file.ParamFile;
import org.renmenia.util.img.ImgThreadUtil;

/**
  * 自动将内容中的其他服务器图片地址切换为本地地址;
  * 文件在新开启的线程中下载。
  *
  *
  * 使用方法之一：
  * a_HtmlEditer = new HtmlEditer();
  * a_HtmlEditer.setFilePath("/upload/");
  * a_HtmlEditer.setContent(content);
  * a_HtmlEditer.setFileExts("png|gif|jpg|jpeg|bmp|swf");
  * a_HtmlEditer.setWaterMarkImg(waterMarkImgPath);
  * a_HtmlEditer.excute(pageContext);
  * content=a_HtmlEditer.getContent();
  * 注意，必须用方法excute之后在调用真实内容读取方法，否则返回的是setContent()中设置的值。
  *
  */
 public class HtmlEditer{
  private String websiteurl;
  private String filePath="/upload/";
  /**
   * Filesystem folder that downloads are written to: the real path of the servlet's directory
   * followed by the configured filePath.
   */
  private String realFilePath;

  private String content;

  private String fileExts="gif|jpg|jpeg|bmp";
  /**
   * Distinct remote image URLs; entry i is saved under filesUrl entry i, so both arrays must keep
   * the same length and order.
   */
  private String[] remoteFilesUrl=null;
  private String[] filesUrl=null;

  //水印图片
  private String waterMarkImg=null;
  //是否是图片内容，此类内容比较特殊，内容被替换为下载到本地的图片;
  private boolean onlyImg=false;
  //单位m网络上下载下来文件的最大文件尺寸,默认5M,大于5M不下载,
  private int maxPerFileSize=5;
  //单位字节网络上下载下来文件的最小文件尺寸,默认不控制
  private int minPerFileSize=-1;


  public HtmlEditer(){
  }
  public String[] getRemoteFilesUrl(){
   return remoteFilesUrl;
  }
  public String getRealFilePath(){
   return realFilePath;
  }
  public String getFilePath(){
  	return filePath;
  }
  public String getContent(){
  	return content;
  }
  public String getFileExts(){
   return fileExts;
  }
  public void setFilePath(String filePath){
  	this.filePath=filePath;
  }
  public void setContent(String content){
  	this.content=content;
  }
  public void setFileExts(String fileExts){
   this.fileExts=fileExts;
  }
  public void setWaterMarkImg(String waterMarkImg){
   this.waterMarkImg=waterMarkImg;
  }
  public void setOnlyImg(boolean onlyImg){
   this.onlyImg=onlyImg;
  }
  public void setMaxPerFileSize(int maxPerFileSize){
   this.maxPerFileSize=maxPerFileSize;
  }
  public void setMinPerFileSize(int minPerFileSize){
  	this.minPerFileSize=minPerFileSize;
  }
  public String[] getFilesUrl(){
   return filesUrl;
  }
  public int getMaxPerFileSize(){
   return maxPerFileSize;
  }
  public int getMinPerFileSize(){
   return minPerFileSize;
  }
  /**
   * Runs first in excute. It fixes websiteurl, realFilePath, the URL form of filePath and the
   * absolute watermark path, so the setters must be called before excute.
   */
  private void initialize(PageContext pageContext){
    HttpServletRequest request=(HttpServletRequest)pageContext.getRequest();
	 String webDir=request.getServletPath();
	 // Keeps the servlet path up to its last slash, so the real path resolved is the page's folder
	 // rather than the page file.
	 webDir=webDir.substring(0,webDir.lastIndexOf("/")+1);
	 webDir=pageContext.getServletContext().getRealPath(webDir);

    String url=request.getHeader("referer");
    if(url==null)url=request.getRequestURL().toString();
    String jspUrl=url;
    url=url.substring(url.indexOf("//")+2);
    url=new StringBuffer(jspUrl.substring(0,jspUrl.indexOf("//")+2)).append(url.substring(0,url.indexOf("/")+1)).toString();
    realFilePath=new StringBuffer(String.valueOf(webDir)).append(filePath).toString();
    ParamFile.CreateFolder(new StringBuffer(realFilePath).append("tmp").toString());

   this.websiteurl=url;
   jspUrl=jspUrl.substring(0,jspUrl.lastIndexOf("/"));
   jspUrl=jspUrl.substring(url.length()-1);
   filePath=new StringBuffer(jspUrl).append(filePath).toString();

   //水印图片处理
   if(this.waterMarkImg!=null&&waterMarkImg.length()>0){
     this.waterMarkImg=new StringBuffer(String.valueOf(webDir)).append(this.waterMarkImg).toString();
   }
 }

 //去重复
 private String[] incorporateArr(Vector inVec){
  // The output follows HashSet iteration order, not input order, and duplicates are matched
  // case-sensitively.
  HashSet totalSet=new HashSet(inVec);
  Object[] tmpArr=totalSet.toArray();

  String[] outArr=new String[tmpArr.length];
  for(int i=0;i<tmpArr.length;i++){
   outArr[i]=tmpArr[i].toString();
  }
  tmpArr=null;
  totalSet=null;
  return outArr;
 }

 //根据原来的顺序去重复；
 public String[] incorporateArrWithOrder(Vector inVec){
  HashSet totalSet=new HashSet(inVec);
  Object[] tmpArr=totalSet.toArray();

  String[] outArr=new String[tmpArr.length];
  String tmp="";
  int objArrLen=tmpArr.length;
  int k=0;
  String totalStr="#";
  // Walks the input in order and emits each value the first time it is seen; totalStr records the
  // emitted values as "#a#b#". For ["a","b","a"] the result is ["a","b"], and k ends the loop once
  // every distinct value is placed.
  for(int i=0;i<inVec.size()&&k<objArrLen;i++){
   tmp=inVec.get(i).toString();
   for(int j=0;j<objArrLen;j++){
    if(tmpArr[j].toString().equalsIgnoreCase(tmp)&&(totalStr.indexOf(new StringBuffer("#").append(tmp).append("#").toString())<0)){
     outArr[k]=tmp;
     totalStr=new StringBuffer(totalStr).append(tmp).append("#").toString();
	  k++;
    }
   }
  }
  tmp=null;
  tmpArr=null;
  totalSet=null;
  return outArr;
 }
  //根据时间及随机数生成文件名
  private String getTimeFile(){
		SimpleDateFormat formatter=new SimpleDateFormat("HHmmss");
		Date toDay=new Date();
		String fileName=formatter.format(toDay);
		// Names look like "143005-48210": the time of day plus five random digits, so URLs handled
		// in the same second differ only in the random part.
		fileName=new StringBuffer(fileName).append("-").append(randNum(5)).toString();
		return fileName;
	}

	private String randNum(int bit){
		DecimalFormat mfFormat=new DecimalFormat("#0");
		// The random value is rounded to a whole number and padded on the right with zeros, so 482
		// becomes "48200".
		String ret=mfFormat.format(Math.random()*Math.pow(10,bit));
		ret=rightFillChar(ret,bit,'0');
		return ret;
  	}

  	//地址的后缀名是否在允许的文件类型中
  	private boolean isAllowedExt(String url){
		// The extension is whatever follows the last dot, matched against pipe-delimited fileExts;
		// "a.JPG" gives "|jpg|", which is found in "|gif|jpg|jpeg|bmp|".
		String ext=url.substring(url.lastIndexOf(".")+1).toLowerCase();
		return new StringBuffer("|").append(getFileExts().toLowerCase()).append("|").indexOf(new StringBuffer("|").append(ext).append("|").toString())>-1;
  	}

  	private String rightFillChar(String input,int digit,char chr){
		if(input==null)input="";
		int len=digit-input.length();
		for(int i=0;i<len;i++){
	  	 input=new StringBuffer(input).append(chr).toString();
		}
		return input;
  	}
 //用本地的地址自动替换内容中的远程地址
 //根据设置的是否只是图片内容进行不同操作
 private String getReplacedHtml(String htmlCode,String[] targetArr){
   // A null list is treated as empty: the content comes back unchanged and filesUrl becomes an
   // empty array.
   if(targetArr==null)targetArr=new String[0];

  String [] localfiles=new String[targetArr.length];
  String newHtmlCode="";
  if(onlyImg){
   int tmpInt=0;
   for (int i=0;i<targetArr.length;i++){
     // Counts from the last dot to the end, dot included. ".jpeg" gives 5 and keeps its extension,
     // a URL ending ".php?id=12345" gives 13 and gets ".jpg", and a URL with no dot gives its
     // length plus one.
     tmpInt=targetArr[i].length()-targetArr[i].lastIndexOf(".");
    if(tmpInt<6&&isAllowedExt(targetArr[i])){
     //后缀名较短并且是允许的类型时保留原来的文件后缀
      localfiles[i]=new StringBuffer(getTimeFile()).append(targetArr[i].substring(targetArr[i].lastIndexOf("."))).toString();
   	}else{
     //由于文件后缀名过长表明是个动态交互文件，直接切换为.jpg结尾的图片名称来解决（有可能）。
      localfiles[i]=new StringBuffer(getTimeFile()).append(".jpg").toString();
   }

   // In image-only mode the original content is discarded and rebuilt as one img tag per file,
   // each preceded by two line breaks.
   newHtmlCode=new StringBuffer(newHtmlCode).append("<br><br><img src='").append(this.filePath).append(localfiles[i]).append("'>").toString();
  }
  // Drops the first eight characters, the leading "<br><br>"; with no targets the original content
  // is kept.
  if(newHtmlCode.length()>8&&newHtmlCode.indexOf("<br><br>")>-1){
   htmlCode=newHtmlCode.substring(8);
  }
  newHtmlCode=null;
  }else{
   int tmpInt=0;
   for (int i=0;i<targetArr.length;i++){
     tmpInt=targetArr[i].length()-targetArr[i].lastIndexOf(".");
  	if(tmpInt<6&&isAllowedExt(targetArr[i])){
  	  localfiles[i]=new StringBuffer(getTimeFile()).append(targetArr[i].substring(targetArr[i].lastIndexOf("."))).toString();
  	}else{
  	  localfiles[i]=new StringBuffer(getTimeFile()).append(".jpg").toString();
  	}
	 // Replaces every literal occurrence of the remote URL, so repeated uses of one image share a
	 // single download.
	 htmlCode=htmlCode.replace(targetArr[i],new StringBuffer(this.filePath).append(localfiles[i]).toString());
   }
  }
  this.filesUrl=localfiles;
  return htmlCode;
 }


//获取字符串中所有的匹配的内容
 public Vector getAllImgUrl(String content){
  //匹配img标签中src属性的地址，第6组为地址
  String regex="(<img((\\s+\\S*?\\s*?)*?|(\\s+))src\\s*=\\s*(\"|'){0,1})([\\S&&[^\"'>]]+)";

  Pattern p=Pattern.compile(regex,Pattern.CASE_INSENSITIVE);
  Matcher m= p.matcher(content);
  Vector imgVec=new Vector();
  while(m.find()){
	// Group 6 is the src value up to the first quote, whitespace or '>', so double-quoted,
	// single-quoted and unquoted attributes all match.
	imgVec.add(m.group(6));
  }
  m=null;p=null;
  return imgVec;}
  //过滤掉本地服务器的图片
  private Vector filterLocalImg(Vector imgVec){
   String tmp=null;
	Vector vec=new Vector();
   for(int i=0;i<imgVec.size();i++){
    tmp=imgVec.get(i).toString();
	if(tmp.indexOf(websiteurl)<0&&tmp.indexOf("http://")>-1){
     vec.add(imgVec.get(i).toString());
    }
   }
   tmp=null;
   return vec;
  }
 //正式开始执行获取远地数据
 public void excute(PageContext pageContext){
  initialize(pageContext);
  String targetInfoContent=this.getContent();
  // With an empty fileExts nothing is collected, rewritten or downloaded, and the content stays as
  // it was set.
  if(getFileExts().length()>0){
   Vector filesUrlVec=getAllImgUrl(targetInfoContent);
   filesUrlVec=filterLocalImg(filesUrlVec);
   if(onlyImg){
	// Image-only mode keeps the order in which images appear, because the rebuilt content lists
	// them in that order.
	remoteFilesUrl=incorporateArrWithOrder(filesUrlVec);
   }else{
    remoteFilesUrl=incorporateArr(filesUrlVec);
   }
   filesUrlVec=null;

   // Turns absolute links to this site into root-relative ones; the root URL acts as a regular
   // expression here, not a literal string.
   targetInfoContent=targetInfoContent.replaceAll(this.websiteurl,"");

   setContent(getReplacedHtml(targetInfoContent,getRemoteFilesUrl()));

   HttpGet obj=new HttpGet();
   //设置过滤类型
   if(getFileExts()!=null){
    String[] fileExtArr=getFileExts().split("\\|");
	Vector allFileExts=new Vector();
	for(int i=0;i<fileExtArr.length;i++){allFileExts.add(fileExtArr[i]);}
	obj.setAllowDownFileExts(allFileExts);
	allFileExts=null;
   }

   //设置文件最大尺寸
   obj.setMaxPerFileSize(HttpGet.MBYTES*getMaxPerFileSize());
   obj.setMinPerFileSize(getMinPerFileSize());
   if(getFileExts()!=null&&getFileExts().length()>0){
	 String[] fileExtsArr=getFileExts().split("\\|");
	 Vector extVec=new Vector();
	 for(int i=0;i<fileExtsArr.length;i++){extVec.add(fileExtsArr[i]);}
	 obj.setAllowDownFileExts(extVec);
   }

   try{
    // Pairs each remote URL with realFilePath plus its generated name; both arrays were filled in
    // one loop in getReplacedHtml.
    for(int i=0;i<filesUrl.length;i++){
	 obj.addItem(remoteFilesUrl[i],new StringBuffer(realFilePath).append(filesUrl[i]).toString());
    }
   }catch(Exception err){
    err.printStackTrace();
   }
   // HttpGet is itself a Thread, so it serves as the Runnable here. Its run processes the whole
   // queue while excute returns without waiting.
   Thread thread=new Thread(obj);
   thread.start();
   obj=null;

   //开启图片加水印进程
   if(this.waterMarkImg!=null&&waterMarkImg.length()>0){
    // Only these four extensions are watermarked, even when fileExts allows others such as png.
    String allowImgExt=",gif,jpg,jpeg,bmp,";
	String fileExt=null;
    Vector imgVec=new Vector();
    for(int i=0;i<filesUrl.length;i++){
     fileExt=filesUrl[i].substring(filesUrl[i].lastIndexOf(".")+1).toLowerCase();
	 if(allowImgExt.indexOf(new StringBuffer(",").append(fileExt).append(",").toString())>-1){
     imgVec.add(new StringBuffer(realFilePath).append(filesUrl[i]).toString());
    }
   }
   String[] waterFiles=new String[imgVec.size()];
   imgVec.toArray(waterFiles);
   imgVec=null;

   ImgThreadUtil imgThreadUtil=new ImgThreadUtil();
   // The watermark task receives the download thread along with the local file paths and the
   // absolute watermark path.
   imgThreadUtil.setThread(thread);
   imgThreadUtil.setWaterFiles(waterFiles);
   imgThreadUtil.setWaterMarkImg(waterMarkImg);
   Thread watherThread=new Thread(imgThreadUtil);
   watherThread.start();
  }
 }
 }
 }
