/*
 * Draws a watermark, either an image or a text string, onto image files and writes each result
 * back over its source as JPEG. The alpha, textFont, textColor, left and top fields configure
 * every call on an instance, so set them before calling; left and top at their default of -1 mean
 * bottom-right placement. The array and folder variants fan out to the single-file work, and the
 * folder variants first list a directory and keep only files with gif, jpg, jpeg or bmp
 * extensions. Errors are printed and swallowed, so no method reports failure to its caller.
 */
package org.renmenia.util.img;

import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGImageEncoder;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Vector;

import javax.imageio.ImageIO;

import org.renmenia.util.file.ParamFile;

/**
 * 图片处理工具：图片加水印
 */
public class ImgUtil {
	/**
	 * 透明度
	 */
	private float alpha = 1;

	/**
	 * 字体
	 */
	private Font textFont = new Font("宋体", Font.PLAIN, 20);

	/**
	 * 颜色
	 */
	private Color textColor = Color.RED;

	/**
	 * 文字和图片放置位置
	 */
	private int left = -1;

	/**
	 * 文字和图片放置位置
	 */
	private int top = -1;

	/**
	 * @return Returns the alpha.
	 */
	public float getAlpha() {
		return alpha;
	}

	/**
	 * Used as the AlphaComposite extra alpha, which must lie between 0 and 1 or getInstance throws
	 * IllegalArgumentException inside the watermark methods, where it is caught and printed.
	 */
	public void setAlpha(float alpha) {
		this.alpha = alpha;
	}

	/**
	 * @return Returns the textFont.
	 */
	public Font getTextFont() {
		return textFont;
	}

	/**
	 * @param textFont
	 *            The textFont to set.
	 */
	public void setTextFont(Font textFont) {
		this.textFont = textFont;
	}

	/**
	 * @return Returns the textColor.
	 */
	public Color getTextColor() {
		return textColor;
	}

	/**
	 * 放置文字和图片的位置
	 * 
	 * @return Returns the left.
	 */
	public int getLeft() {
		return left;
	}

	/**
	 * 放置文字和图片的位置
	 * 
	 * @return Returns the top.
	 */
	public int getTop() {
		return top;
	}

	/**
	 * @param textColor
	 *            The textColor to set.
	 */
	public void setTextColor(Color textColor) {
		this.textColor = textColor;
	}

	/**
	 * 放置文字和图片的位置
	 * 
	 * @param left
	 *            The left to set.
	 */
	public void setLeft(int left) {
		// Custom placement takes effect as soon as left or top is non-negative; only with both
		// negative does the mark go bottom-right.
		this.left = left;
	}

	/**
	 * 放置文字和图片的位置
	 * 
	 * @param top
	 *            The top to set.
	 */
	public void setTop(int top) {
		this.top = top;
	}

	/**
	 * 文件加水印（此为多个）
	 * @param ImgName
	 * @param waterImg
	 */
	public void imgWaterMark(String[] ImgName, String waterImg) {
		/**
		 * 读取水印图片
		 */
		File _filebiao = null;
		Image src_biao = null;

		try {
			_filebiao = new File(waterImg);
			// The watermark is read once and reused for every target; if it cannot be read, the
			// outer catch ends the whole batch before any file is touched.
			src_biao = ImageIO.read(_filebiao);

			int wideth_biao = src_biao.getWidth(null);
			int height_biao = src_biao.getHeight(null);

			/**
			 * 两张重叠
			 */
			for (int i = 0; i < ImgName.length; i++) {
				/**
				 * 构造Image对象
				 */
				File _file = null;
				Image src = null;

				// Each file has its own try, so one unreadable file is reported and skipped while
				// the rest continue.
				try {
					_file = new File(ImgName[i]);
					src = ImageIO.read(_file);

					int wideth = src.getWidth(null);
					int height = src.getHeight(null);

					/**
					 * 加水印
					 */
					BufferedImage image = new BufferedImage(wideth, height,
							BufferedImage.TYPE_INT_RGB);
					Graphics2D g = image.createGraphics();
					// Copies the source onto an opaque RGB canvas of the same size, so later
					// drawing blends over it and any transparency is dropped.
					g.drawImage(src, 0, 0, wideth, height, null);

					/**
					 * 背景透明度
					 */
					g.setComposite(AlphaComposite.getInstance(
							AlphaComposite.SRC_ATOP, getAlpha()));

					/*
					 * 定象间隔
					 */
					g.drawImage(src_biao, (wideth - wideth_biao), (height
							- height_biao), wideth_biao, height_biao, null);
					// The mark drawn above uses SRC_ATOP at getAlpha() opacity with its
					// bottom-right corner on the image's: a 100x40 mark on an 800x600 image lands
					// at (700, 560). This variant always uses that corner and ignores left and
					// top.
					g.dispose();

					/**
					 * FileOutputStream object
					 */
					FileOutputStream out = new FileOutputStream(ImgName[i]);

					try {
						// The file is overwritten in place with JPEG data even when it was a GIF
						// or BMP, so its extension may no longer match its content.
						JPEGImageEncoder encoder = JPEGCodec
								.createJPEGEncoder(out);
						encoder.encode(image);
					} finally {
						out.close();
					}
					out = null;

				} catch (Exception e1) {
					e1.printStackTrace();
				} finally {
					_file = null;
					src = null;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			src_biao = null;
			_filebiao = null;
		}
	}

	/**
	 * 对单个图片文件加水印
	 * @param ImgName
	 * @param waterImg
	 */
	public void imgWaterMark(String ImgName, String waterImg) {
		/**
		 * 构造Image对象
		 */
		File _file = null;
		Image src = null;
		File _filebiao = null;
		Image src_biao = null;

		try {
			_file = new File(ImgName);
			src = ImageIO.read(_file);
			int wideth = src.getWidth(null);
			int height = src.getHeight(null);

			/**
			 * 加水印
			 */
			BufferedImage image = new BufferedImage(wideth, height,
					BufferedImage.TYPE_INT_RGB);
			Graphics2D g = image.createGraphics();
			g.drawImage(src, 0, 0, wideth, height, null);

			/**
			 * 取得要加上去的图片
			 */
			_filebiao = new File(waterImg);
			// Unlike the array variant, the watermark file is read again on every call.
			src_biao = ImageIO.read(_filebiao);
			int wideth_biao = src_biao.getWidth(null);
			int height_biao = src_biao.getHeight(null);

			/**
			 * 背景透明度
			 */
			g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_ATOP,
					getAlpha()));

			// Only when both coordinates are negative does the mark go to the bottom-right corner;
			// otherwise (left, top) is its upper-left corner, so left 10 with top -1 draws at (10,
			// -1).
			if (getLeft() < 0 && getTop() < 0) {
				g.drawImage(src_biao, (wideth - wideth_biao), (height - height_biao),
						wideth_biao, height_biao, null);
			} else {
				g.drawImage(src_biao, this.getLeft(), this.getTop(),
						wideth_biao, height_biao, null);
			}
			g.dispose();

			/**
			 * FileOutputStream object
			 */
			FileOutputStream out = new FileOutputStream(ImgName);

			try {
				// As in the array variant, the source file is replaced with JPEG data.
				JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder(out);
				encoder.encode(image);
			} finally {
				out.close();
			}
			out = null;
		} catch (Exception e1) {
			e1.printStackTrace();
		} finally {
			_file = null;
			src = null;
			_filebiao = null;
			src_biao = null;
		}
	}

	/**
	 * 图片文件加文字水印
	 * @param ImgName
	 * @param text
	 */
	public void textWaterMark(String[] ImgName, String text) {
		// Each file is handled on its own, since textWaterMark catches its own errors.
		for (int i = 0; i < ImgName.length; i++) {
			textWaterMark(ImgName[i], text);
		}
	}

	/**
	 * 图片文字添加水印
	 * @param ImgName
	 * @param text
	 */
	public void textWaterMark(String ImgName, String text) {
		/**
		 * 构造Image对象
		 */
		File _file = null;
		Image src = null;

		try {
			_file = new File(ImgName);
			src = ImageIO.read(_file);

			int wideth = src.getWidth(null);
			int height = src.getHeight(null);
			BufferedImage image = new BufferedImage(wideth, height,
					BufferedImage.TYPE_INT_RGB);
			Graphics2D g = image.createGraphics();
			g.drawImage(src, 0, 0, wideth, height, null);

			/**
			 * 设置字体颜色
			 */
			g.setColor(getTextColor());

			/**
			 * 设置字体
			 */
			g.setFont(getTextFont());

			/**
			 * 背景透明度
			 */
			g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_ATOP,
					getAlpha()));

			// Default placement starts the text baseline 150 pixels from the right and 10 from the
			// bottom, so on 800x600 it starts at (650, 590) and text wider than 150 pixels is cut
			// at the right edge. With custom placement top is the baseline, so top 0 puts the text
			// almost wholly above the image.
			if (getLeft() < 0 && getTop() < 0) {
				g.drawString(text, wideth - 150, height - 10);
			} else {
				g.drawString(text, getLeft(), getTop());
			}
			g.dispose();

			FileOutputStream out = new FileOutputStream(ImgName);

			try {
				JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder(out);
				encoder.encode(image);
			} finally {
				out.close();
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		} finally {
			_file = null;
			src = null;
		}
	}

	/**
	 * 对文件夹内所有的图片加水印
	 * @param folderName
	 * @param waterImg
	 */
	public void imgWaterMarkForFolder(String folderName, String waterImg) {
		// Commas around each extension make the indexOf test match whole extensions only: "jpg"
		// finds ",jpg," but "pg" does not. A name without a dot yields the whole lowercased name
		// as its extension.
		String allowImgExt = ",gif,jpg,jpeg,bmp,";
		/**
		 * 获取该目录下的文件列表
		 */
		String[] allFiles = ParamFile.fileList(folderName);

		Vector imgVec = new Vector();

		String fileExt = null;
		for (int i = 0; i < allFiles.length; i++) {
			/**
			 * 获取该文件的扩展名
			 */
			fileExt = allFiles[i].substring(allFiles[i].lastIndexOf(".") + 1)
					.toLowerCase();
			if (allowImgExt.indexOf(new StringBuffer(",").append(fileExt).append(",").toString()) > -1) {
				// Paths are joined with "/", so a folderName that already ends in a separator
				// yields a doubled one.
				imgVec.add(new StringBuffer(folderName).append("/").append(
						allFiles[i]).toString());
			}
		}

		/**
		 * 将文件列表转变器
		 */
		String[] imgFiles = new String[imgVec.size()];
		// toArray fills the presized array in listing order.
		imgVec.toArray(imgFiles);

		/**
		 * 添加文件水印
		 */
		this.imgWaterMark(imgFiles,waterImg);
	}

	/**
	 * 对文件夹内所有的图片添加文字水印
	 * @param folderName
	 * @param text
	 */
	public void textWaterMarkForFolder(String folderName, String text) {
		// Same filtering as imgWaterMarkForFolder, but feeding the text variant.
		String allowImgExt = ",gif,jpg,jpeg,bmp,";
		/**
		 * 获取该目录下的文件列表
		 */
		String[] allFiles = ParamFile.fileList(folderName);

		Vector imgVec = new Vector();

		String fileExt = null;
		for (int i = 0; i < allFiles.length; i++) {
			/**
			 * 获取该文件的扩展名
			 */
			fileExt = allFiles[i].substring(allFiles[i].lastIndexOf(".") + 1)
					.toLowerCase();
			if (allowImgExt.indexOf(new StringBuffer(",").append(fileExt).append(",").toString()) > -1) {
				imgVec.add(new StringBuffer(folderName).append("/").append(
						allFiles[i]).toString());
			}
		}

		/**
		 * 将文件列表转变器
		 */
		String[] imgFiles = new String[imgVec.size()];
		imgVec.toArray(imgFiles);

		/**
		 * 添加文件水印
		 */
		this.textWaterMark(imgFiles, text);
	}

	/**
	 * Demo: 30% opacity, a 15 pt font and a blue tone, then an image watermark on one file; the
	 * font and colour affect only text marks, so they play no part in this call.
	 */
	public static void main(String[] args) {
		ImgUtil obj = new ImgUtil();
		obj.setAlpha((float) 0.3);
		obj.setTextFont(new Font("楷体_GB2312", Font.PLAIN, 15));
		obj.setTextColor(new Color(0, 150, 225));

		obj.imgWaterMark(
				"C:\\Tomcat5.0\\webapps\\jspinfo\\admin/upload/2007082811445098810.gif",
				"C:\\Tomcat5.0\\webapps\\jspinfo\\admin/logo/logo.jpg");
	}

}
