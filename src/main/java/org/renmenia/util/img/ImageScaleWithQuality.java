/*
 * Shrinks a picture file so its longer side is at most imgSize pixels, keeping the aspect ratio
 * and never enlarging, draws it bicubically onto an RGB canvas and saves it in the format named by
 * the target's extension. The decoded source stays in srcImage until close() flushes and drops it.
 */
package org.renmenia.util.img;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/**
 * 高质量图片缩放：平滑缩放，按比例控制最大边，不放大
 */
public class ImageScaleWithQuality {
	/**
	 * 源图片
	 */
	private BufferedImage srcImage = null;

	/**
	 * 把图片平滑缩放到最大边为imgSize，按目标文件扩展名的格式保存
	 * 
	 * @param srcImg
	 *            源文件
	 * @param destImg
	 *            目标文件
	 * @param imgSize
	 *            最大边
	 * @return 成功返回true，源文件无法读取返回false
	 */
	public boolean microImage(String srcImg, String destImg, int imgSize) {
		try {
			srcImage = ImageIO.read(new File(srcImg));
			if (srcImage == null) {
				return false;
			}
			int width = srcImage.getWidth();
			int height = srcImage.getHeight();
			// An 800x600 source with imgSize 200 gives rate 0.25 and 200x150; imgSize 1000 gives
			// 1.25, cut to 1, so the size stays 800x600.
			double rate = (double) imgSize / Math.max(width, height);
			if (rate > 1) {
				rate = 1;
			}
			// At least 1 pixel: 1000x2 scaled to 100 would round the height to 0, which
			// BufferedImage rejects.
			int newW = Math.max(1, (int) Math.round(width * rate));
			int newH = Math.max(1, (int) Math.round(height * rate));
			BufferedImage tag = new BufferedImage(newW, newH,
					BufferedImage.TYPE_INT_RGB);
			Graphics2D g = tag.createGraphics();
			g.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
					RenderingHints.VALUE_INTERPOLATION_BICUBIC);
			g.setRenderingHint(RenderingHints.KEY_RENDERING,
					RenderingHints.VALUE_RENDER_QUALITY);
			g.drawImage(srcImage, 0, 0, newW, newH, null);
			g.dispose();
			String format = destImg.substring(destImg.lastIndexOf(".") + 1);
			return ImageIO.write(tag, format, new File(destImg));
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 释放图片
	 */
	public void close() {
		if (srcImage != null) {
			srcImage.flush();
		}
		srcImage = null;
	}
}
