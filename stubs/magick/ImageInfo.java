/*
 * Replacement for JMagick's ImageInfo (Debian's libjmagick6 aborts the JVM here): the file to read,
 * a frame picked by a trailing "[n]", and the JPEG quality to write with.
 */
package magick;

public class ImageInfo
{
    String fileName;
    int frame = -1;
    int quality = 0;

    public ImageInfo()
    {
    }

    public ImageInfo( String file )
    {
        fileName = file;
        if ( file.endsWith( "]" ) && file.lastIndexOf( "[" ) > 0 )
        {
            fileName = file.substring( 0, file.lastIndexOf( "[" ) );
            frame = Integer.parseInt( file.substring( file.lastIndexOf( "[" ) + 1, file.length() - 1 ) );
        }
    }

    public void setQuality( int quality )
    {
        this.quality = quality;
    }
}
