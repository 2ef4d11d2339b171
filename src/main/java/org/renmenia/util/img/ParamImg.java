/*
 * Collects an image's width, height, file size in bytes and format name into a Hashtable keyed by
 * the IMG_WIDTH, IMG_HEIGHT, FILE_BYTES and IMG_MIME constants. Three sources are offered: Swing's
 * ImageIcon with a fallback to BmpIMGUtil, parsing the text printed by an external identify
 * command, and the JMagick library. Failures are printed and yield an empty or partly filled table
 * rather than an exception, so callers should check for each key.
 */
package org.renmenia.util.img;

import java.awt.Dimension;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.Hashtable;

import javax.swing.ImageIcon;

import magick.ImageInfo;
import magick.MagickImage;

/**
 * 图片基本信息类
 */
public class ParamImg {

	/**
	 * 图片宽度
	 */
	public final static String IMG_WIDTH = "imgWidth";

	/**
	 * 图片高度
	 */
	public final static String IMG_HEIGHT = "imgHeight";

	/**
	 * 文件大小
	 */
	public final static String FILE_BYTES = "fileBytes";

	/**
	 * 图片类型
	 */
	public final static String IMG_MIME = "imgMime";

	/**
	 * 获取图片属性（Jpeg专用）
	 * 
	 * @param imgFileName
	 *            图片名称
	 * @return 图片基本信息
	 */
	public Hashtable getInformations(String imgFileName) {

		File _file = null;
		Hashtable infos = new Hashtable();
		ImageIcon icon = null;
		try {
			_file = new File(imgFileName);

			// ImageIcon reports a width of -1 when it cannot load the image, which sends BMP and
			// other formats it cannot decode to BmpIMGUtil.
			icon = new ImageIcon(imgFileName);
			int width = icon.getIconWidth();
			/**
			 * 如果能够获取到图片的宽度的话
			 */
			if (width > 0) {
				int height = icon.getIconHeight();
				long bytes = _file.length();

				infos.put(IMG_WIDTH, new Integer(width));
				infos.put(IMG_HEIGHT, new Integer(height));
				infos.put(FILE_BYTES, new Long(bytes));
				// The type is always recorded as "JPEG" on this path, even for GIF or PNG files
				// that ImageIcon can load.
				infos.put(IMG_MIME, "JPEG");

				icon = null;
				_file = null;
			} else {
				infos = new BmpIMGUtil().getInformations(imgFileName);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			icon = null;
			_file = null;
		}
		return infos;
	}

	/**
	 * 获取图片属性（利用imageMagic）
	 * @param identifyExe
	 *            命令名称（带路径）
	 * @param imgFileName
	 *            图片名称
	 * @return 图片基本信息
	 */
	public Hashtable getInfoWithImageMagick(String identifyExe,
			String imgFileName) {
		Hashtable infos = new Hashtable();
		String[] command = new String[] { identifyExe, imgFileName };
		Process p = null;
		try {
			p = Runtime.getRuntime().exec(command);

			int i = 0;
			// waitFor blocks until identify exits; a nonzero exit code repeats the wait up to
			// about 100 times with 1 ms sleeps, and the output is read anyway.
			while (p.waitFor() != 0) {
				if (i > 100) {
					break;
				}
				i++;
				Thread.sleep(1L);
			}
			byte[] buf = new byte[1024];
			ByteArrayOutputStream bos = new ByteArrayOutputStream();

			InputStream is = p.getInputStream();

			int size = 0;
			while ((size = is.read(buf)) != -1) {
				bos.write(buf, 0, size);
			}
			buf = null;
			// Output is collected only after the process has exited and is decoded as GBK.
			String retStr = bos.toString("GBK");

			is.close();
			bos.close();

			p.destroy();
			p = null;

			if (retStr == null || retStr.length() <= 0) {
				System.out.println(new StringBuffer("图片[").append(imgFileName)
						.append("]信息获取失败").toString());
			} else {
				String[] lineArr = retStr.split("\n");

				if (lineArr == null || lineArr.length <= 0) {
					System.out.println(new StringBuffer("图片[").append(
							imgFileName).append("]信息获取失败").toString());
				} else {
					// The first line starts with the file name as given, so that prefix is cut off
					// and the rest split on single spaces; index 1 is read as the format and index
					// 2 as the WxH size.
					lineArr[0] = lineArr[0].substring(imgFileName.length());

					String[] columnArr = lineArr[0].split(" ");
					// Fewer than eight columns does not fit the expected layout, so only a message
					// is printed and the table stays empty.
					if (columnArr.length < 8) {
						System.out.println(new StringBuffer("图片[").append(
								imgFileName).append("]信息获取失败").toString());
					} else {

						// "800x600" splits into width 800 and height 600; a non-numeric part
						// throws and the method returns whatever keys were already stored.
						String[] imgSize = columnArr[2].split("x");
						infos.put(ParamImg.IMG_WIDTH, new Integer(imgSize[0]));
						infos.put(ParamImg.IMG_HEIGHT, new Integer(imgSize[1]));

						float bytes = 0;
						String bytesStr = null;
						// For GIF the size column sits one place later, at index 7, than for other
						// formats at index 6.
						if (columnArr[1].equals("GIF")) {
							bytesStr = columnArr[7];
						} else {
							bytesStr = columnArr[6];
						}
						// kb and mb are tested before the bare b because both also end in "b":
						// "12.5kb" gives 12.5 * 1024 = 12800 bytes. A value with none of these
						// suffixes leaves bytes at 0.
						if (bytesStr.toLowerCase().endsWith("kb")) {
							bytes = Float.parseFloat(bytesStr.substring(0,
									bytesStr.length() - 2)) * 1024;
						} else if (bytesStr.toLowerCase().endsWith("mb")) {
							bytes = Float.parseFloat(bytesStr.substring(0,
									bytesStr.length() - 2)) * 1024 * 1024;
						} else if (bytesStr.toLowerCase().endsWith("b")) {
							bytes = Float.parseFloat(bytesStr.substring(0,
									bytesStr.length() - 1));
						}
						// The "#0" pattern drops the fraction with half-even rounding, so "1.3kb"
						// (1331.2) is stored as 1331.
						DecimalFormat df = new DecimalFormat("#0");
						bytesStr = df.format(bytes);
						df = null;

						infos.put(ParamImg.FILE_BYTES, new Long(bytesStr));
						infos.put(ParamImg.IMG_MIME, columnArr[1]);
						bytesStr = null;
						imgSize = null;
					}
					columnArr = null;
				}
				lineArr = null;
			}
			retStr = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return infos;
	}

	/**
	 * 获取图片属性（利用jmagick）
	 * @param imgFileName
	 *            图片名称
	 * @return 图片基本信息
	 */
	public Hashtable getInfoWithImageMagick(String imgFileName) {
		Hashtable infos = new Hashtable();

		File _file = null;
		ImageInfo imageinfo = null;
		MagickImage image = null;
		Dimension imgDM = null;

		try {
			_file = new File(imgFileName);
			// File.length returns 0 for a missing file, so FILE_BYTES is stored even when decoding
			// then fails.
			long bytes = _file.length();
			infos.put(ParamImg.FILE_BYTES, new Long(bytes));
			_file = null;
			/**
			 * 1、利用ImageMagic来获取该图片的信息
			 */
			imageinfo = new ImageInfo(imgFileName);
			image = new MagickImage(imageinfo);
			imgDM = image.getDimension();
			double width = imgDM.getWidth();
			double height = imgDM.getHeight();

			infos.put(ParamImg.IMG_WIDTH, new Integer((int) width));
			infos.put(ParamImg.IMG_HEIGHT, new Integer((int) height));
			// The format is stored as JMagick reports it, e.g. "JPEG", without lowercasing.
			infos.put(ParamImg.IMG_MIME, image.getImageFormat());
			// Native memory is released only here, after all keys are stored.
			image.destroyImages();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			_file = null;
			imgDM = null;
			image = null;
			imageinfo = null;
		}
		return infos;
	}

	/**
	 * @param agrs
	 */
	public static void main(String[] agrs) {
		// Demo printing the JMagick-based information for one file.
		Hashtable imgInfo = null;
		imgInfo = new ParamImg().getInfoWithImageMagick("D:\\820352_n.jpg");
		System.out.println(imgInfo);
	}

}
