/*
 * Replacement for Sun's Jimi (on no registry): reads and writes pictures through javax.imageio.
 */
package com.sun.jimi.core;

import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.ImageProducer;
import java.awt.image.PixelGrabber;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

public class Jimi
{
    public static ImageProducer getImageProducer( String file ) throws JimiException
    {
        try
        {
            return producer( ImageIO.read( new File( file ) ) );
        }
        catch ( Exception e )
        {
            throw new JimiException( "cannot read " + file + ": " + e.getMessage() );
        }
    }

    /**
     * The format is found from the stream itself.
     */
    public static ImageProducer getImageProducer( InputStream in, String mimeType ) throws JimiException
    {
        try
        {
            return producer( ImageIO.read( in ) );
        }
        catch ( Exception e )
        {
            throw new JimiException( "cannot read " + mimeType + ": " + e.getMessage() );
        }
    }

    /**
     * A writer for the format that the file's extension names.
     */
    public static JimiWriter createJimiWriter( String file ) throws JimiException
    {
        return new JimiWriter( file.substring( file.lastIndexOf( "." ) + 1 ) );
    }

    public static void putImage( String mimeType, ImageProducer producer, OutputStream out ) throws JimiException
    {
        write( producer, mimeType.substring( mimeType.indexOf( "/" ) + 1 ), -1, out );
    }

    private static ImageProducer producer( BufferedImage image ) throws JimiException
    {
        if ( image == null )
        {
            throw new JimiException( "unknown picture format" );
        }
        return image.getSource();
    }

    /**
     * Writes the picture in the format, with quality 0-100 where quality is not -1.
     */
    static void write( ImageProducer producer, String format, int quality, Object output ) throws JimiException
    {
        try
        {
            PixelGrabber grabber = new PixelGrabber( Toolkit.getDefaultToolkit().createImage( producer ), 0, 0, -1, -1, true );
            grabber.grabPixels();
            int w = grabber.getWidth();
            int h = grabber.getHeight();
            BufferedImage image = new BufferedImage( w, h, BufferedImage.TYPE_INT_RGB );
            image.setRGB( 0, 0, w, h, ( int[] )grabber.getPixels(), 0, w );
            ImageWriter writer = ( ImageWriter )ImageIO.getImageWritersByFormatName( format ).next();
            ImageWriteParam param = writer.getDefaultWriteParam();
            if ( quality != -1 && param.canWriteCompressed() )
            {
                param.setCompressionMode( ImageWriteParam.MODE_EXPLICIT );
                param.setCompressionQuality( quality / 100f );
            }
            ImageOutputStream ios = ImageIO.createImageOutputStream( output );
            writer.setOutput( ios );
            writer.write( null, new IIOImage( image, null, null ), param );
            ios.close();
            writer.dispose();
        }
        catch ( Exception e )
        {
            throw new JimiException( "cannot write " + format + ": " + e );
        }
    }
}
