/*
 * Reads the first 26 bytes of a file and, only when they start with "BM", fills a Hashtable with
 * width, height, file length and the type "BMP"; any other file or a read error leaves it empty.
 */
package org.renmenia.util.img;

import java.io.File;
import java.io.FileInputStream;
import java.util.Hashtable;

/**
 * BMP图片基本信息类：从BMP文件头读取宽度和高度
 */
public class BmpIMGUtil {

	/**
	 * 获取BMP图片属性
	 * 
	 * @param imgFileName
	 *            图片名称
	 * @return 图片基本信息，不是BMP文件时为空
	 */
	public Hashtable getInformations(String imgFileName) {
		Hashtable infos = new Hashtable();
		try {
			FileInputStream in = new FileInputStream(imgFileName);
			// A file shorter than 26 bytes yields a shorter array, which the length test rejects.
			byte[] head = in.readNBytes(26);
			in.close();
			// 文件头以"BM"开始，宽度在第18字节，高度在第22字节(低位在前)
			if (head.length == 26 && head[0] == 'B' && head[1] == 'M') {
				infos.put(ParamImg.IMG_WIDTH, new Integer(Math.abs(readInt(head, 18))));
				// In BMP a negative height marks a top-down image, hence the absolute value.
				infos.put(ParamImg.IMG_HEIGHT, new Integer(Math.abs(readInt(head, 22))));
				infos.put(ParamImg.FILE_BYTES, new Long(new File(imgFileName).length()));
				infos.put(ParamImg.IMG_MIME, "BMP");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return infos;
	}

	/**
	 * 读取低位在前的4字节整数
	 */
	private int readInt(byte[] buf, int offset) {
		// Bytes 0x20 0x03 0x00 0x00 give 0x320, that is 800.
		return (buf[offset] & 0xff) | (buf[offset + 1] & 0xff) << 8
				| (buf[offset + 2] & 0xff) << 16 | (buf[offset + 3] & 0xff) << 24;
	}
}
