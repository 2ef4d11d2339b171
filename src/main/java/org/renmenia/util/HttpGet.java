/*
 * Downloads queued URLs to local files and offers one-off HTTP helpers that fetch HTML, post a
 * body and probe status codes. addItem fills two parallel vectors of URLs and target paths. run,
 * on whatever thread invokes it, calls downLoadByList, which passes each pair to saveToFile in
 * order. saveToFile rebuilds a MIME filter from allowDownFileExts on each call, refuses non-2xx
 * responses, disallowed types and sizes outside the limits, and records every saved file in
 * downloadedUrl. An IOException on one item is caught so the rest of the queue still runs.
 */
package org.renmenia.util;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import org.renmenia.util.file.ParamFile;

/**
  * Http Get文件或者导出String字符串；
  * 默认为单线程，如果需要多线程调用：
  * //初始化
  *  HttpGet a_HttpGet=new HttpGet();
  *  a_HttpGet.setDebug(true);
  *  //参数：地址,下载到本地的文件名称
  *  a_HttpGet.addItem(url,fileName);
  *
  *  a_HttpGet.start();
  *  //(下载成功后返回下载的文件名称)
  *  HashMap realDownload=a_HttpGet.getDownloadedUrl();
  *
  */
 public class HttpGet extends Thread {
   //1M的字节数
   public static int MBYTES=1024*1024;
   private boolean debug = false;
   /**
    * Read buffer size in bytes, used by saveToFile and getNetString.
    */
   private int BUFFER_SIZE = 8096;

   /**
    * URLs to fetch; entry i of vFileList is the local path for entry i here, so both vectors must
    * grow together, as addItem ensures.
    */
   private Vector vDownLoad;
   private Vector vFileList;

   /**
    * Semicolon-delimited content types such as ";image/gif;image/jpeg;", built by
    * createFilterForFileExt; while it is null no type check is made.
    */
   private String allowDownMimeTypes=null;
   private Vector allowDownFileExts=null;


   //单位字节网络上下载下来文件的最大文件尺寸,默认-1不控制
   private int maxPerFileSize=-1;

   //单位字节网络上下载下来文件的最小文件尺寸,默认不控制
   private int minPerFileSize=-1;

   //所有下载过的文件以地址为关键字，本地保存地址为值的单向哈希序列；
   private HashMap downloadedUrl=new HashMap();


  /**
   * 获取允许下载的文件后缀
   * @return Vector
   */
  public Vector getAllowDownFileExts(){
   return allowDownFileExts;
   }
   /**
    * 获取能够下载的最大文件尺寸
    * @return int
    */
   public int getMaxPerFileSize(){
   return maxPerFileSize;
   }
   /**
    * 获取最小的文件尺寸
    * @return int
    */
   public int getMinPerFileSize(){
   return minPerFileSize;
  }
  /**
   * 以地址为关键字，本地保存地址为值的单向哈希序列；
   * 下载成功后本地保存位置
   * @return HashMap
 */
 public HashMap getDownloadedUrl(){
  return downloadedUrl;
 }


  /**
   * 设置是不是调试模式，如果是则在控制台打印操作过程
   * @param debug boolean
   */
  public void setDebug(boolean debug) {
    this.debug = debug;
  }
  /**
   * 设置允许下载的文件后缀
   * @param allowDownFileExts Vector
   */
  public void setAllowDownFileExts(Vector allowDownFileExts){
   this.allowDownFileExts=allowDownFileExts;
  }
  /**
   * 设置单个文件要求的最大尺寸
   * @param maxPerFileSize int
   */
  public void setMaxPerFileSize(int maxPerFileSize){
   this.maxPerFileSize=maxPerFileSize;
  }
  /**
   * 设置单个文件要求的最小尺寸
   * @param minPerFileSize int
   */
  public void setMinPerFileSize(int minPerFileSize){
   this.minPerFileSize=minPerFileSize;
  }

 /**
   * 构造方法
   */
  public HttpGet() {
    super();
    vDownLoad = new Vector();
    vFileList = new Vector();
  }
  /**
   * 重置列表
   */
  public void resetList() {
    // Clears both vectors together to keep them aligned; downloadedUrl and the size limits are
    // left untouched.
    vDownLoad.clear();
    vFileList.clear();
  }

 /**
  * 增加条目
  *
  * 下载单个url地址的文件到本地的文件位置；
  * @param url String
  * @param filename String
  */
 public void addItem(String url, String filename) {
    this.vDownLoad.add(url);
    this.vFileList.add(filename);
  }
 /**
   * 按顺序下载列表条目
   *
  */
  public void downLoadByList(){
    String url = null;
    String filename = null;
    // Index i selects a URL and its target path; a failed item is reported only in debug mode and
    // the loop moves on.
    for (int i = 0; i < vDownLoad.size(); i++) {
      url = (String) vDownLoad.get(i);
      filename = (String) vFileList.get(i);
      try {
        saveToFile(url, filename);
      }
      catch (IOException err) {
        if (debug) {
		 System.err.println(new StringBuffer("资源[").append(url).append("]下载失败!保存路径为[").append(filename).append("]").toString());
        }
      }
    }
    if (debug) {
      System.out.println("下载完成!!!");
    }
  }
  //根据后缀名创建允许的mime类型的过虑集合
  private void createFilterForFileExt(){
   // Without an extension list, allowDownMimeTypes keeps its previous value, which is null unless
   // it was built earlier.
   if(getAllowDownFileExts()!=null){
    Hashtable fileExt2MimeType=new Hashtable();
	fileExt2MimeType.put("swf","application/x-shockwave-flash");
	fileExt2MimeType.put("gif","image/gif");
	fileExt2MimeType.put("jpg","image/jpeg");
	fileExt2MimeType.put("jpeg","image/jpeg");
	fileExt2MimeType.put("bmp","image/bmp");
	fileExt2MimeType.put("png","image/png");
	fileExt2MimeType.put("psd","application/octet-stream");
	fileExt2MimeType.put("doc","application/msword");
	fileExt2MimeType.put("xls","application/vnd.ms-excel");
	fileExt2MimeType.put("ppt","application/vnd.ms-powerpoint");
	fileExt2MimeType.put("exe","application/octet-stream");
	fileExt2MimeType.put("mp3","audio/mpeg");
	fileExt2MimeType.put("pdf","application/pdf");
	fileExt2MimeType.put("zip","application/x-zip-compressed");
	fileExt2MimeType.put("rar","application/octet-stream");

	StringBuffer sb=new StringBuffer();
	Vector vec=getAllowDownFileExts();
	Object tmpObj=null;
	// Extensions with no known type are skipped: ["gif","JPG","png"] yields
	// ";image/gif;image/jpeg;image/png;". An empty list yields "" and a list with no known
	// extension yields ";", and neither contains a real content type, so every download is then
	// refused.
	for(int i=0;i<vec.size();i++){
	 tmpObj=fileExt2MimeType.get(((String)vec.get(i)).toLowerCase());
	 if(tmpObj!=null){
	  sb.append(";").append(tmpObj.toString());
	 }
	}
	tmpObj=null;
	if(vec.size()>0){
	  sb.append(";");
	 }
	vec=null;
	allowDownMimeTypes=sb.toString();

	sb=null;
    fileExt2MimeType=null;
   }
  }
 /**
   * 将一个指定链接的内容保存为本地文件,文件类型大小在配置范围内;
   * 原理：使用HttpURLConnection链接
   * @param destUrl String 要获取的链接
   * @param fileName String 要保存的文件
   * @throws IOException 下载错误、本地保存失败等
   */
  public void saveToFile(String destUrl, String fileName) throws IOException {
	// Rebuilt per file, so the filter reflects allowDownFileExts at the moment each download
	// starts.
	createFilterForFileExt();
   FileOutputStream fos = null;
    BufferedInputStream bis = null;
    HttpURLConnection httpUrl = null;
    URL url = null;
    byte[] buf = new byte[BUFFER_SIZE];
    int size = 0;

	int  content_length=0;

	//最后处理的内容类型
	String mimeType=null;

    try {
    // 建立链接
    url = new URL(destUrl);
    httpUrl = (HttpURLConnection) url.openConnection();
   httpUrl.setRequestMethod("GET");
   httpUrl.setRequestProperty("Host",url.getHost());
   // Sends the file's own URL as Referer, with a browser-like User-Agent.
   httpUrl.setRequestProperty("Referer",destUrl);
   httpUrl.setRequestProperty("User-Agent","Mozilla/4.0");
	
    httpUrl.connect();
   //http resposen code剔除不正常的错误
	int httpResponseCode=httpUrl.getResponseCode();
   // Only 2xx codes proceed; any other code returns without an exception and without an entry in
   // downloadedUrl.
   if(httpResponseCode>199&&httpResponseCode<300){
	//内容类型
	 mimeType=httpUrl.getContentType();
	//内容长度
	content_length=httpUrl.getContentLength();
	//不允许下载的文件类型不下载
	if(allowDownMimeTypes!=null&&(mimeType==null||allowDownMimeTypes.indexOf(mimeType)<=-1)){
	  // Reached when a filter exists and the content type is missing or not a substring of it;
	  // "image/jpeg" passes ";image/gif;image/jpeg;".
	  if (debug) {
	   System.out.println(new StringBuffer("目标地址\"").append(destUrl).append("\"的mime类型\"").append(mimeType).append("\"不允许下载").toString());
	  }
	}else if(content_length!=-1&&this.getMinPerFileSize()!=-1&&content_length<this.getMinPerFileSize()){
	  if (debug) {
	   System.out.println(new StringBuffer("目标文件\"").append(destUrl).append("\"小于允许下载的最小尺寸:").append(this.getMinPerFileSize()).append("字节,不予下载").toString());
	  }
	}else if(content_length!=-1&&this.getMaxPerFileSize()!=-1&&content_length>this.getMaxPerFileSize()){
	  if (debug) {
	   System.out.println(new StringBuffer("目标地址文件\"").append(destUrl).append("\"大于允许下载的最大尺寸:").append(this.getMaxPerFileSize()).append("字节,不予下载").toString());
	  }
	}else{
	
	  // 读取内容
	  bis = new BufferedInputStream(httpUrl.getInputStream());
	  // 保存文件到磁盘,创建磁盘文件夹
	  ParamFile.CreateFolder(fileName);
	  fos = new FileOutputStream(fileName);
	  if (debug) {
	   System.out.println(new StringBuffer("正在获取链接[").append(destUrl).append("]的内容;将其保存为文件[").append(fileName).append("]").toString());
	  }
	  // Copies the body in BUFFER_SIZE chunks until the end of the stream.
	  while ( (size = bis.read(buf)) != -1) {
		fos.write(buf, 0, size);
	  }

	  // The finally block closes the streams again, so they are also released when a read or write
	  // throws.
	  fos.close();
	  bis.close();
	  //下载成功后返回http资源地址为关键字保存本地地址返回
	  downloadedUrl.put(destUrl,fileName);
	 }
   }else{
     if (debug) {
	   System.out.println(new StringBuffer("目标地址\"").append(destUrl).append("\"不存在，或者服务器返回错误,错误代码：").append(httpResponseCode).toString());
     }
   }
    } finally {
      if(url!=null)url=null;
      if(fos!=null)fos.close();
      if(bis!=null)bis.close();
      // Disconnects on every path, refusals included.
      if(httpUrl!=null)httpUrl.disconnect();
    }
  }

  /**
    * 根据链接返回网上的String内容
    * @param destUrl String
    * @throws IOException
    * @return String
    */
   public String getNetString(String destUrl) throws IOException {
     HttpURLConnection httpUrl = null;
     URL url = null;

     String retStr=null;
     //是否html
	String htmlMimeType="text/html";
	
	//最后处理的内容类型
	String mimeType=null;
	
     try {
     // 建立链接
     url = new URL(destUrl);
     httpUrl = (HttpURLConnection) url.openConnection();
	   httpUrl.setRequestMethod("GET");
     httpUrl.connect();

	//http resposen code剔除不正常的错误
	int httpResponseCode=httpUrl.getResponseCode();
	if(httpResponseCode>199&&httpResponseCode<300){
	  mimeType=httpUrl.getContentType();
	   // Only bodies whose content type contains "text/html" are read; any other type or a non-2xx
	   // code returns null.
	   if(mimeType!=null&&mimeType.indexOf(htmlMimeType)>-1){
		//文件描述类
		BufferedInputStream bis = null;
		ByteArrayOutputStream bos=new ByteArrayOutputStream();
		byte[] buf = new byte[BUFFER_SIZE];

		int size = 0;
		// 读取内容
		bis = new BufferedInputStream(httpUrl.getInputStream());
		if (debug) {
		  System.out.println(new StringBuffer("正在获取链接[").append(destUrl).append("]的内容......").toString());
		}
		while ( (size = bis.read(buf)) != -1) {
		  bos.write(buf, 0, size);
		}
		// Decodes the bytes as GBK whatever charset the content type names.
		retStr=bos.toString("GBK");
		bos.close();
		bis.close();
		return retStr;
	   }
	}
     } finally {
       if(url!=null)url=null;
       if(httpUrl!=null)httpUrl.disconnect();
     }
   return retStr;
   }

	/**
	 * Post WEB页面
	 * @param url String 指定URL
	 * @param param String Post方式的内容
	 * @return String
	 */
	public String sendPost(String url, String param) {
		   String result= "";//用于接受服务器返回结果
		   try {
		    URL httpurl=new URL(url);
		    //打开网络链接,返回connection类
		    HttpURLConnection httpConn=(HttpURLConnection) httpurl.openConnection();
		    httpConn.setRequestMethod("POST");//连接方式:POST
		    httpConn.setRequestProperty("Host", httpurl.getHost());
		    httpConn.setDoOutput(true);//要输出数据
		    httpConn.setDoInput(true);//要读取数据
		    httpConn.connect();
		    //传递数据用的PrintWriter对象
		    PrintWriter out = new PrintWriter(httpConn.getOutputStream());
		    out.print(param);
		    out.flush();
		    out.close();
		    BufferedReader in = new BufferedReader(new InputStreamReader(httpConn.getInputStream()));
		    String line;
		    while ((line = in.readLine()) != null) {
		     // Lines are joined with no separator, so the response's line breaks are lost.
		     result = result + line;
		    }
		    in.close();
		    httpConn.disconnect();
		   } catch (Exception e) {
		    // Any failure is printed, and whatever text was read before it is still returned.
		    System.out.println("没有结果！" + e);
		   }
		   //URLDecoder解码网页内容
		   try {
		    // URL-decodes the joined body as GBK, which also turns '+' into a space.
		    result = URLDecoder.decode(result, "GBK");
		   } catch (UnsupportedEncodingException e) {
		   }
		 return result;
		}

	/**
	* 设置代理服务器及端口
	*/
   public void setProxyServer(String proxy,String proxyPort){
	 // Writes JVM-wide system properties, so the setting is shared by every thread and instance in
	 // the process.
	 System.getProperties().put("proxySet", "true");
	 System.getProperties().put("proxyHost", proxy);
	 System.getProperties().put("proxyPort", proxyPort);
   }

   /**
	 * 取得WEB访问的响应代码
	 * 200-开头的表示请求成功（包括以下参数）
	 * 202 表示请求被受理
	 * 206 断点数据传输
	 * 300-开头表示客户端须执行其他操作（包括以下参数）
	 * 301 永久转移
	 * 302 临时转移
	 * 400-开头表示客户端发送的请求出错
	 * 401 身份验证出错
	 * 403 权限不够
	 * 404 找不到该页面
	 * 500-开头表示服务器错误（包括下参数）
	 * 503 服务器维护或者网络拥堵
	 * @param destUrl String WEB地址
	 * @return int 如果为600，则为建立连接错误
	 */

   public int getResponseCode(String destUrl)  {
		// Stays 600 when the URL cannot be parsed or no response code can be obtained.
		int responseCode=600;//强制设置为整个服务器没有响应
		HttpURLConnection httpUrl=null;
		URL url=null;
		try {
		  url = new URL(destUrl);
	      httpUrl=(HttpURLConnection) url.openConnection();
	      responseCode=httpUrl.getResponseCode();
	      httpUrl.disconnect();
		}catch(Exception ex){
		}
		return responseCode;
	}

	/**
	 * 指定WEB地址，是否正常运行
	 * @param destUrl String WEB路径
	 * @return boolean true:正常运行；false：有错误
	 */
	public boolean isServlet(String destUrl){
	 boolean isTrue=false;
	 int responseCode=getResponseCode(destUrl);
	 // 600 counts as not running, while 3xx redirects count as running.
	 if(responseCode<400){isTrue=true;};
	 return isTrue;
	}

	/**
	 * 判断指定WEB地址是否HTML格式文件
	 * @param destUrl String HTTP地址
	 * @return boolean true时表示是，false表示不是
	 * @throws Exception URL地址不存在时抛出异常
	 */
	public boolean isHtml(String destUrl) throws Exception{
	  boolean isTrue=false;
	  String headerField="err";
	  URL url=new URL(destUrl);
	  HttpURLConnection httpUrl =(HttpURLConnection)url.openConnection();
	  // getContentType connects implicitly; a null result is turned into the exception below.
	  headerField=httpUrl.getContentType();
	  if(headerField==null) {
		throw(new Exception("URL地址不存在"));
	  }
	  // A prefix test after lowercasing, so "TEXT/HTML; charset=utf-8" counts as HTML.
	  if(headerField.toLowerCase().startsWith("text/html")){isTrue=true;}
	  return isTrue;
	}

  /**
   * Processes the queue on the thread that invokes it; a direct call, as in main, runs it
   * synchronously.
   */
  public void run(){
	 downLoadByList();
  }

  //main方法
  public static void main(String[] argv) throws Exception {
    HttpGet oInstance=new HttpGet();
   
    // The queue is empty here, so nothing is downloaded before the page fetch.
    oInstance.run();
    
    String test=oInstance.getNetString("http://www.demo-site.example");
    System.out.println(test);
  }
}
