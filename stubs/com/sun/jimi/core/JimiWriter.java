/*
 * Replacement for Sun's Jimi (on no registry): writes a picture to a file through javax.imageio.
 */
package com.sun.jimi.core;

import java.awt.image.ImageProducer;
import java.io.File;

import com.sun.jimi.core.options.JPGOptions;

public class JimiWriter
{
    private String format;
    private ImageProducer source;
    private int quality = -1;

    JimiWriter( String format )
    {
        this.format = format;
    }

    public void setSource( ImageProducer source )
    {
        this.source = source;
    }

    public void setOptions( JPGOptions options )
    {
        this.quality = options.getQuality();
    }

    public void putImage( String file ) throws JimiException
    {
        new File( file ).delete();
        Jimi.write( source, format, quality, new File( file ) );
    }
}
