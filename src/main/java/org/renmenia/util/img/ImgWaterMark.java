/*
 * Stamps a logo image onto a picture with JMagick, placing it at one of four corners or a random
 * spot chosen by the location field. Callers set logoImg and location, then call mask, which
 * returns false when no logo is set or any step throws.
 */
package org.renmenia.util.img;

import java.awt.Dimension;

import magick.ImageInfo;
import magick.MagickImage;

import org.renmenia.util.ParamUtil;

/**
 * 生成图片的水印
 */
public class ImgWaterMark {
	/**
	 * 定数：左上角
	 */
	public final static int TOP_LEFT = 0;

	/**
	 * 定数：右上角
	 */
	public final static int TOP_RIGHT = 1;

	/**
	 * 定数：左下角
	 */
	public final static int BOTTOM_LEFT = 2;

	/**
	 * 定数：右下角
	 */
	public final static int BOTTOM_RIGTH = 3;

	/**
	 * 定数：随机
	 */
	public final static int LOCATION_RANDOM = 4;

	/**
	 * 水印位置
	 */
	private int location = 0;

	/**
	 * 水印图片文件
	 */
	private String logoImg = null;

	public void setLocation(int location) {
		this.location = location;
	}

	public void setLogoImg(String logoImg) {
		this.logoImg = logoImg;
	}

	public int getLocation() {
		return this.location;
	}

	public String getLogoImg() {
		return this.logoImg;
	}

	/**
	 * 生成图片的水印信息
	 * 
	 * @param srcImg
	 *            源文件
	 * @return true:成功
	 */
	public boolean mask(String srcImg) {
		if (this.getLogoImg() == null) {
			return false;
		}

		// Unknown values, like the default 0 (TOP_LEFT), fall to the default branch and leave the
		// logo at (0, 0).
		int locatin = this.getLocation();
		int width = 0;
		int height = 0;
		int x = 0;
		int y = 0;

		MagickImage image = null;
		MagickImage mask = null;

		try {
			ImageInfo info = new ImageInfo();

			// The "[0]" suffix makes ImageMagick load only the first frame, so only that frame is
			// composited.
			image = new MagickImage(new ImageInfo(srcImg + "[0]"));
			// 原始图片
			Dimension imageDim = image.getDimension();
			width = imageDim.width;
			height = imageDim.height;

			mask = new MagickImage(new ImageInfo(this.getLogoImg()));
			// 遮蔽图片
			imageDim = mask.getDimension();
			int w = imageDim.width;
			int h = imageDim.height;
			imageDim = null;

			switch (locatin) {
			case TOP_RIGHT: { // 右上
				// Corner offsets subtract the logo size: an 800x600 image with a 100x40 logo gives
				// (700, 0) here and (700, 560) for bottom-right. A logo larger than the image
				// gives negative offsets.
				x = width - w;
				y = 0;
			}
				break;
			case BOTTOM_LEFT: { // 左下
				x = 0;
				y = height - h;
			}
				break;
			case BOTTOM_RIGTH: { // 右下
				x = width - w;
				y = height - h;
			}
				break;
			case LOCATION_RANDOM: { // 随机
				x = ParamUtil.getRandNum(0, width - w);
				y = ParamUtil.getRandNum(0, height - h);
			}
				break;
			default: {
				// 左上（默认）
			}
				break;
			}

			// 设置遮蔽图片（合成方式编号3）
			image.compositeImage(3, mask, x, y);
			// 写入目标数据流
			image.writeImage(info);
			info = null;
		} catch (Exception e) {
			return false;
		} finally {
			// Native image memory is freed on success and failure alike; the null checks cover a
			// failure before either image was created.
			if (image != null) {
				image.destroyImages();
			}
			image = null;
			if (mask != null) {
				mask.destroyImages();
			}
			mask = null;
		}
		return true;
	}

	public static void main(String[] args) {
		ImgWaterMark imgWaterMark = new ImgWaterMark();
		imgWaterMark.setLogoImg("d:\\logo.gif");
		imgWaterMark.setLocation(ImgWaterMark.BOTTOM_RIGTH);
		imgWaterMark.mask("d:\\1.jpg");
	}

}
