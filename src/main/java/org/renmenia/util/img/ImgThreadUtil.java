package org.renmenia.util.img;

/**
 * 用多线程为文件加水印
 */
public class ImgThreadUtil extends Thread {
	/**
	 * 将执行在其之前完成的线程
	 */
	private Thread thread = null;

	/**
	 * @param thread
	 *            完成前线程
	 */
	public void setThread(Thread thread) {
		this.thread = thread;
	}

	/**
	 * @return 待处理文件
	 * @see org.renmenia.util.img.ImgThreadUtil#setWaterFiles(java.lang.String[])
	 */
	public String[] getWaterFiles() {
		return waterFiles;
	}

	/**
	 * @param waterMarkImg
	 *            和waterFiles想对应的域名职
	 */
	public void setWaterMarkImg(String waterMarkImg) {
		this.waterMarkImg = waterMarkImg;
	}

	/**
	 * @return 完成前线程
	 * @see org.renmenia.util.img.ImgThreadUtil#setThread(java.lang.Thread)
	 */
	public Thread getThread() {
		return thread;
	}

	/**
	 * @return 水印图片
	 * @see org.renmenia.util.img.ImgThreadUtil#setWaterMarkImg(java.lang.String)
	 */
	public String getWaterMarkImg() {
		return waterMarkImg;
	}

	/**
	 * 待加水印文件
	 */
	private String[] waterFiles = null;

	/**
	 * @param waterFiles
	 *            和waterMarkImg想对应的域名职
	 */
	public void setWaterFiles(String[] waterFiles) {
		this.waterFiles = waterFiles;
	}

	/**
	 * 水印图片
	 */
	private String waterMarkImg = null;

	/**
	 * 等待前线程结束后为文件加水印
	 */
	public void run() {
		// Watermarking starts only after the thread given to setThread has ended, so it must be
		// set before start(). A null makes join throw, and an interrupt while waiting is ignored,
		// so the watermark is still applied.
		try {
			// 等待
			thread.join();
		} catch (InterruptedException ex) {
		}
		ImgUtil iu = new ImgUtil();
		iu.imgWaterMark(waterFiles, waterMarkImg);
	}
}
