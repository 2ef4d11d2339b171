/*
 * Replacement for com.sun.image.codec.jpeg (gone from the JDK since 7): JPEG encoders over javax.imageio.
 */
package com.sun.image.codec.jpeg;

import java.io.OutputStream;

public class JPEGCodec
{
    public static JPEGImageEncoder createJPEGEncoder( OutputStream out )
    {
        return new JPEGImageEncoder( out );
    }
}
