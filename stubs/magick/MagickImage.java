/*
 * Replacement for JMagick's MagickImage (Debian's libjmagick6 aborts the JVM here), over javax.imageio:
 * a picture held as its frames, read from and written to files in the format of the file's extension.
 */
package magick;

import java.awt.AlphaComposite;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;

public class MagickImage
{
    private BufferedImage[] frames;
    private String format;
    private String fileName;

    /**
     * Reads every frame of the file, or the one frame the ImageInfo names.
     */
    public MagickImage( ImageInfo info ) throws IOException
    {
        ImageInputStream in = ImageIO.createImageInputStream( new File( info.fileName ) );
        Iterator readers = in == null ? null : ImageIO.getImageReaders( in );
        if ( readers == null || !readers.hasNext() )
        {
            throw new IOException( "cannot read picture " + info.fileName );
        }
        ImageReader reader = ( ImageReader )readers.next();
        reader.setInput( in );
        int first = Math.max( info.frame, 0 );
        frames = new BufferedImage[info.frame >= 0 ? 1 : reader.getNumImages( true )];
        for ( int i = 0; i < frames.length; i++ )
        {
            frames[i] = reader.read( first + i );
        }
        format = reader.getFormatName().toUpperCase();
        fileName = info.fileName;
        reader.dispose();
        in.close();
    }

    /**
     * Joins the frames of the given images into one image.
     */
    public MagickImage( MagickImage[] images )
    {
        int count = 0;
        for ( int i = 0; i < images.length; i++ )
        {
            count += images[i].frames.length;
        }
        frames = new BufferedImage[count];
        count = 0;
        for ( int i = 0; i < images.length; i++ )
        {
            System.arraycopy( images[i].frames, 0, frames, count, images[i].frames.length );
            count += images[i].frames.length;
        }
        format = images[0].format;
        fileName = images[0].fileName;
    }

    private MagickImage( BufferedImage[] frames, MagickImage from )
    {
        this.frames = frames;
        this.format = from.format;
        this.fileName = from.fileName;
    }

    public Dimension getDimension()
    {
        return new Dimension( frames[0].getWidth(), frames[0].getHeight() );
    }

    /**
     * "JPEG", "GIF", "PNG" or "BMP".
     */
    public String getImageFormat()
    {
        return format;
    }

    public int getNumFrames()
    {
        return frames.length;
    }

    public MagickImage[] breakFrames()
    {
        MagickImage[] images = new MagickImage[frames.length];
        for ( int i = 0; i < frames.length; i++ )
        {
            images[i] = new MagickImage( new BufferedImage[] { frames[i] }, this );
        }
        return images;
    }

    public MagickImage scaleImage( int width, int height )
    {
        BufferedImage[] scaled = new BufferedImage[frames.length];
        for ( int i = 0; i < frames.length; i++ )
        {
            scaled[i] = new BufferedImage( width, height, BufferedImage.TYPE_INT_ARGB );
            Graphics2D g = scaled[i].createGraphics();
            g.setRenderingHint( RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR );
            g.drawImage( frames[i], 0, 0, width, height, null );
            g.dispose();
        }
        return new MagickImage( scaled, this );
    }

    public void setFileName( String fileName )
    {
        this.fileName = fileName;
    }

    /**
     * Writes to the image's file name in that name's format: every frame for GIF, the first one otherwise.
     */
    public boolean writeImage( ImageInfo info ) throws IOException
    {
        String ext = fileName.substring( fileName.lastIndexOf( "." ) + 1 ).toLowerCase();
        ImageWriter writer = ( ImageWriter )ImageIO.getImageWritersBySuffix( ext ).next();
        boolean sequence = frames.length > 1 && writer.canWriteSequence();
        new File( fileName ).delete();
        ImageOutputStream out = ImageIO.createImageOutputStream( new File( fileName ) );
        writer.setOutput( out );
        if ( sequence )
        {
            writer.prepareWriteSequence( null );
            for ( int i = 0; i < frames.length; i++ )
            {
                writer.writeToSequence( new IIOImage( frames[i], null, null ), null );
            }
            writer.endWriteSequence();
        }
        else
        {
            ImageWriteParam param = writer.getDefaultWriteParam();
            BufferedImage image = frames[0];
            if ( !ext.equals( "gif" ) && !ext.equals( "png" ) )
            {
                // JPEG and BMP hold no transparency
                image = new BufferedImage( image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB );
                image.createGraphics().drawImage( frames[0], 0, 0, null );
            }
            if ( info.quality > 0 && ( ext.equals( "jpg" ) || ext.equals( "jpeg" ) ) )
            {
                param.setCompressionMode( ImageWriteParam.MODE_EXPLICIT );
                param.setCompressionQuality( info.quality / 100f );
            }
            writer.write( null, new IIOImage( image, null, null ), param );
        }
        out.close();
        writer.dispose();
        return true;
    }

    /**
     * Lays the first frame of the given image over every frame of this one at x,y
     * (operator 3, Atop: where this image is transparent it stays so).
     */
    public boolean compositeImage( int operator, MagickImage image, int x, int y )
    {
        // The operator argument is never read and every call composites with Atop, whereas JMagick
        // hands the given operator to ImageMagick, so other operators give different results
        // there.
        for ( int i = 0; i < frames.length; i++ )
        {
            BufferedImage frame = new BufferedImage( frames[i].getWidth(), frames[i].getHeight(), BufferedImage.TYPE_INT_ARGB );
            Graphics2D g = frame.createGraphics();
            g.drawImage( frames[i], 0, 0, null );
            g.setComposite( AlphaComposite.SrcAtop );
            g.drawImage( image.frames[0], x, y, null );
            g.dispose();
            frames[i] = frame;
        }
        return true;
    }

    public void destroyImages()
    {
        frames = new BufferedImage[0];
    }
}
