/*
 * Replacement for jspSmartUpload's Files (jspSmartUpload is on no registry): every file field of the form, in form order.
 */
package com.jspsmart.upload;

import java.util.Vector;

public class Files
{
    private Vector files = new Vector();

    void add( File file )
    {
        files.add( file );
    }

    public int getCount()
    {
        return files.size();
    }

    public File getFile( int index )
    {
        return ( File )files.get( index );
    }
}
