/*
 * Replacement for Sun's Jimi (on no registry): the JPEG quality, 0-100.
 */
package com.sun.jimi.core.options;

public class JPGOptions
{
    private int quality = 75;

    public void setQuality( int quality )
    {
        this.quality = quality;
    }

    public int getQuality()
    {
        return quality;
    }
}
