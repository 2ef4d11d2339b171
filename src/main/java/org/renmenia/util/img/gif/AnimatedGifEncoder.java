/*
 * Writes a multi-frame GIF through the javax.imageio GIF writer: start opens the file and begins a
 * sequence, each addFrame appends one image, and finish ends the sequence, closes the stream and
 * disposes the writer, so calls must follow that order on one instance. Every step prints its
 * exception and returns false.
 */
package org.renmenia.util.img.gif;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

/**
 * GIF文件生成：每调用一次addFrame增加一帧
 */
public class AnimatedGifEncoder {
	private ImageWriter writer = null;

	private ImageOutputStream out = null;

	/**
	 * 开始写入GIF文件
	 * 
	 * @param file
	 *            文件名
	 * @return 成功返回true
	 */
	public boolean start(String file) {
		try {
			// A file-backed ImageOutputStream does not truncate, so an old longer file would keep
			// trailing bytes.
			new File(file).delete();
			out = ImageIO.createImageOutputStream(new File(file));
			writer = (ImageWriter) ImageIO.getImageWritersByFormatName("gif").next();
			writer.setOutput(out);
			writer.prepareWriteSequence(null);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 增加一帧
	 * 
	 * @param image
	 *            图片
	 * @return 成功返回true
	 */
	public boolean addFrame(BufferedImage image) {
		try {
			writer.writeToSequence(new IIOImage(image, null, null), null);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 结束写入
	 * 
	 * @return 成功返回true
	 */
	public boolean finish() {
		try {
			writer.endWriteSequence();
			out.close();
			writer.dispose();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
