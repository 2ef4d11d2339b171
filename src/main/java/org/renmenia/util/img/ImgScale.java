/*
 * Scales images so their longer side fits a limit, by three routes: an external ImageMagick
 * convert process, the JMagick library in-process (frame-aware, keeping the caller's destination
 * name), and Java2D decoding re-encoded as JPEG. The Java2D route is layered: the two microimage
 * overloads derive an output path and write the bytes from microimage2Stream, which opens the file
 * and hands the stream to imageStream2Stream, where the size arithmetic and encoding happen. Each
 * public method catches its own exceptions and reports failure as false or null rather than
 * throwing.
 */
package org.renmenia.util.img;

import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGImageEncoder;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

import javax.imageio.ImageIO;

import magick.ImageInfo;
import magick.MagickImage;

import org.renmenia.util.file.ParamFile;

/**
 * 图片缩放
 */
public class ImgScale {
	/**
	 * 利用imageMagick（系统已经安装）对图片进行缩放，有最大边控制
	 * 
	 * @param convertExe
	 * @param srcImg
	 * @param destImg
	 * @param imgSize
	 * @return
	 */
	public boolean microimageWithImageMagick(String convertExe, String srcImg,
			String destImg, int imgSize) {
		// Builds the argument list "convertExe src -resize NxN -quality 80 dest"; with imgSize 140
		// the geometry is "140x140", which convert treats as a bounding box, so the aspect ratio
		// is kept.
		String[] command = new String[] { convertExe, srcImg, "-resize",
				new StringBuffer().append(imgSize).append("x").append(imgSize)
						.toString(), "-quality", "80", destImg };
		boolean isSuccess = false;
		Process p = null;
		try {
			// Passing an array runs convert without a shell, so paths with spaces stay single
			// arguments.
			p = Runtime.getRuntime().exec(command);
			int i = 0;
			while (true) {
				// waitFor blocks until the process exits, and exit code 0 is the only success; a
				// nonzero code keeps the loop going with 1 ms sleeps until i passes 1000, and the
				// method then returns false.
				if (p.waitFor() == 0) {
					isSuccess = true;
					break;
				}
				if (i > 1000) {
					break;
				}
				i++;
				Thread.sleep(1L);
			}
			p.destroy();
			p = null;
		} catch (Exception e1) {
		}
		// Any exception from exec or waitFor, such as a missing executable, leaves isSuccess
		// false.
		return isSuccess;
	}

	/**
	 * 利用jmagick（系统已经安装）对图片进行缩放，有最大边控制
	 * 
	 * @param srcImg
	 * @param destImg
	 * @param imgSize
	 * @return
	 */
	public boolean microimageWithImageMagick(String srcImg, String destImg,
			int imgSize) {
		boolean isSuccess = false;
		ImageInfo imageSrc = null;
		ImageInfo imageInfo = null;
		MagickImage image = null;
		MagickImage[] mimages = null;
		MagickImage scaled = null;
		Dimension imgDM = null;
		boolean isRename = false;
		// 目的图片文件名称
		String destImgInAct = null;
		try {
			// Decodes the whole source, all frames included, so both its dimensions and its frame
			// count are known.
			imageSrc = new ImageInfo(srcImg);
			image = new MagickImage(imageSrc);
			imgDM = image.getDimension();
			double width = imgDM.getWidth();
			double height = imgDM.getHeight();
			// Only strictly smaller on both sides skips scaling: a 100x80 source with imgSize 140
			// is copied, or left alone when the destination names the same path ignoring case; a
			// side equal to imgSize falls through, so 140x100 is rescaled to 140x100.
			if (width < imgSize && height < imgSize) {
				// 长宽都小于目标大一，则没有缩放必要直接对源文件进行Copy
				imgDM = null;
				image.destroyImages();
				image = null;
				if (!srcImg.equalsIgnoreCase(destImg)) {
					ParamFile.copy(srcImg, destImg);
				}
				return true;
			}
			// 分隔目标文件名称
			String destImgBaseName = destImg
					.substring(0, destImg.lastIndexOf("."));
			String destImgExtName = destImg.substring(destImg.lastIndexOf(".")
					+ 1);

			// ////////处理MIME类型和名称的Mismatched问题//////////////
			String imageMime = image.getImageFormat().toLowerCase();
			if (imageMime.equals("jpeg")) {
				imageMime = "jpg";
			}
			if (destImgExtName.equalsIgnoreCase(imageMime)) {
				destImgInAct = destImg;
			} else {
				destImgInAct = new StringBuffer(destImgBaseName).append(".")
						.append(imageMime).toString();
				isRename = true;
			}

			// ////////计算缩放后的图片大小//////////////
			// 图片初始化时候的宽和搞和给的目标大小中的较大的一边进行计算
			double nw = 0;
			double nh = 0;
			// The longer side becomes imgSize and the other keeps the ratio: 800x600 with imgSize
			// 140 gives 140 by 140*600/800 = 105. Square images take the else branch with the same
			// result.
			if (width > height) {
				nw = imgSize;
				nh = nw * height / width;
			} else {
				nh = imgSize;
				nw = nh * width / height;
			}
			// The casts truncate, so 104.9 becomes 104.
			int imageW = (int) nw;
			int imageH = (int) nh;
			imgDM = null;

			// ////////开始文件缩放//////////////
			int numFrames = image.getNumFrames();
			// Multi-frame images are split, each frame scaled to the same size, then rebuilt into
			// one MagickImage so all frames land in a single file. Quality 80 is set only on the
			// single-frame path.
			if (numFrames > 1) {
				/**
				 * 按帧分开后进行修改并重组（关键方法！）
				 */
				mimages = image.breakFrames();
				for (int i = 0; i < mimages.length; i++) {
					mimages[i] = mimages[i].scaleImage(imageW, imageH);
				}
				imageInfo = new ImageInfo();
				scaled = new MagickImage(mimages);
				scaled.setFileName(destImgInAct);
				scaled.writeImage(imageInfo);
			} else {
				/**
				 * 直接进行缩放
				 */
				imageInfo = new ImageInfo();
				imageInfo.setQuality(80);
				scaled = image.scaleImage(imageW, imageH);
				scaled.setFileName(destImgInAct);
				scaled.writeImage(imageInfo);
				scaled.destroyImages();
			}
			// 按原文件名称重命名
			if (isRename) {
				ParamFile.renameFile(destImgInAct, destImg);
			}
			isSuccess = true;
		} catch (Exception ex) {
			ex.printStackTrace();
			// The catch returns false, but finally still runs first and releases the native
			// images.
			return isSuccess;
		} finally {
			imgDM = null;
			// On the copy path image is already null and scaled was never set, so these calls
			// throw and the inner catch silences them; destroyImages frees the native memory
			// JMagick holds for each image.
			try {
				image.destroyImages();
				scaled.destroyImages();
				if (mimages != null && mimages.length > 0) {
					for (int i = 0; i < mimages.length; i++) {
						mimages[i].destroyImages();
					}
				}
			} catch (Exception e2) {
			}
			image = null;
			mimages = null;
			imageInfo = null;
			imageSrc = null;
			scaled = null;
		}
		// Reached only after the try completed, so true here matches isSuccess.
		return true;
	}

	/**
	 * 缩放高质量图片
	 * 
	 * @param srcImg
	 * @param destImg
	 * @param imgSize
	 * @return
	 */
	public boolean microHighQualityImage(String srcImg, String destImg,
			int imgSize) {
		boolean isSuccess = false;
		// Delegates to ImageScaleWithQuality and closes it once microImage returns.
		ImageScaleWithQuality iswq = new ImageScaleWithQuality();
		isSuccess = iswq.microImage(srcImg, destImg, imgSize);
		iswq.close();
		iswq = null;
		return isSuccess;
	}

	/**
	 * 对图片文件进行缩小并命名为_min
	 * 
	 * @param srcImg
	 *            源文件
	 * @param image_size
	 *            期望控制图片的最大边大小
	 * @return 成功返回true
	 */
	public boolean microimage(String srcImg, float image_size) {
		boolean ret = false;
		try {

			// The suffix goes before the last dot, so "pics/a.jpg" becomes "pics/a_min.jpg"; a
			// path without a dot throws here and the method returns false.
			String min_pic = srcImg.substring(0, srcImg.lastIndexOf("."))
					+ "_min" + srcImg.substring(srcImg.lastIndexOf("."));
			// The output file is created before scaling; if microimage2Stream returns null,
			// writeTo throws and the method returns false.
			FileOutputStream newimage = new FileOutputStream(min_pic);

			try {
				microimage2Stream(srcImg, image_size).writeTo(newimage);
			} finally {
				// Closing in finally releases the file handle whether or not the write succeeded.
				newimage.close();
			}

			newimage = null;

			ret = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * 把图片缩小到目标大小，并保存到新文件
	 * 
	 * @param srcImg
	 *            源文件
	 * @param microImg
	 *            目标文件（由于缩小类型由jpg一种所以给定输出的文件名扩展名存在后会替换成和srcImg相同的扩展名）
	 * @param image_size
	 *            要控制的图片最大边的数值
	 * @return 成功返回true
	 */
	public boolean microimage(String srcImg, String microImg, float image_size) {
		boolean ret = false;
		try {
			/**
			 * 获取源文件的扩展名
			 */
			String fileExt = srcImg.substring(srcImg.lastIndexOf("."));
			/**
			 * 目的文件的扩展名
			 */
			String destImgExt = microImg.substring(microImg.lastIndexOf("."));
			/**
			 * 目的文件的文件名根源
			 */
			String destImgBase = microImg.substring(0, microImg.lastIndexOf("."));

			// 强制目的文件扩展名和原始字数相同
			if (!destImgExt.equalsIgnoreCase(fileExt)) {
				destImgExt = fileExt;
			}
			microImg = new StringBuffer(destImgBase).append(destImgExt)
					.toString();

			FileOutputStream newimage = new FileOutputStream(microImg);
			try {
				microimage2Stream(srcImg, image_size).writeTo(newimage);
			} finally {
				newimage.close();
			}
			ret = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * 把图压缩为一个新流，缩小为多大尺寸源于image_size的值
	 * 
	 * @todo: 该方法只是在对文件后缀为"jpg"时根据jpeg的格式来对图片进行缩放，按长度缩放
	 * @param srcImg
	 *            原文件的路径＋名称
	 * @param image_size
	 *            最大边的数量
	 * @return 返回图压缩后的目标流，源文件不能读取时返回null
	 */
	public ByteArrayOutputStream microimage2Stream(String srcImg, float image_size) {
		// Becomes null when the file cannot be opened or decoding fails, so callers must check
		// before using it.
		ByteArrayOutputStream returnStream = new ByteArrayOutputStream();
		try {
			File file = new File(srcImg);
			InputStream is = new FileInputStream(file);
			returnStream = imageStream2Stream(is, image_size);
			is.close();
			is = null;
			file = null;
		} catch (Exception e) {
			e.printStackTrace();
			returnStream = null;
		}
		return returnStream;
	}

	/**
	 * 把图压缩为一个新流，缩小为多大尺寸源于image_size的值
	 * 
	 * @todo: 该方法只是在对文件后缀为"jpg"时根据jpeg的格式来对图片进行缩放，按长度缩放
	 * @param inputStream
	 *            原文件以流的方式传入
	 * @param image_size
	 *            最大边的数量
	 * @return 返回图压缩后的目标流，图片不能读取时返回null
	 */
	public ByteArrayOutputStream imageStream2Stream(InputStream inputStream,
			float image_size) {
		ByteArrayOutputStream returnStream = new ByteArrayOutputStream();
		try {
			// ImageIO.read returns null when no installed reader accepts the data; the next line
			// then throws and the method returns null.
			Image src = ImageIO.read(inputStream);
			// 源文件的长度和宽度
			int old_w = src.getWidth(null);
			int old_h = src.getHeight(null);
			int new_w = 0;
			int new_h = 0;
			float microrate = 0; // 缩小率
			// A zero or negative image_size keeps the original size.
			if (image_size <= 0) {
				// 如果没有定目的文件大小的话则不缩小
				microrate = 1;
			} else {
				// 以多大为准进行缩小（也就是说多大的值和 image_size进行比
				if (old_w > old_h) {
					// 按宽度缩放率
					microrate = old_w / image_size;
				} else {
					// 按高度缩放率
					microrate = old_h / image_size;
				}
				// Clamping at 1 means images already within the limit are never enlarged.
				if (microrate < 1) {
					microrate = 1;
				}
			}
			// 原长度／缩小率（四捨五入）
			new_w = Math.round(old_w / microrate);
			new_h = Math.round(old_h / microrate);

			// TYPE_INT_RGB has no alpha channel, so transparency is not kept in the output.
			BufferedImage tag = new BufferedImage(new_w, new_h,
					BufferedImage.TYPE_INT_RGB);
			// Passing the target width and height makes drawImage do the scaling while it copies.
			tag.getGraphics().drawImage(src, 0, 0, new_w, new_h, null);

			// The com.sun JPEG encoder writes into returnStream with its default settings, so
			// every result is JPEG whatever the source format.
			JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder(returnStream);
			encoder.encode(tag);
			tag.flush();
			src.flush();
			src = null;
		} catch (Exception e) {
			e.printStackTrace();
			returnStream = null;
		}
		return returnStream;
	}

	/**
	 * Demo run of the JMagick route with fixed paths and a 140 pixel limit.
	 */
	public static void main(String[] args) throws Exception {
		new ImgScale().microimageWithImageMagick("D:\\1.jpg", "D:\\1_s.jpg", 140);
	}

}
