/*
 * Replacement for jspSmartUpload's File (jspSmartUpload is on no registry): one uploaded file, over a commons-fileupload FileItem.
 */
package com.jspsmart.upload;

import javax.servlet.ServletContext;

import org.apache.commons.fileupload.FileItem;

public class File
{
    private FileItem item;
    private ServletContext servletContext;

    File( FileItem item, ServletContext servletContext )
    {
        this.item = item;
        this.servletContext = servletContext;
    }

    /**
     * The file's name on the client, without its folder.
     */
    public String getFileName()
    {
        String name = item.getName() == null ? "" : item.getName().replace( '\\', '/' );
        return name.substring( name.lastIndexOf( "/" ) + 1 );
    }

    /**
     * The extension without the dot, "" when it has none.
     */
    public String getFileExt()
    {
        String name = getFileName();
        return name.indexOf( "." ) < 0 ? "" : name.substring( name.lastIndexOf( "." ) + 1 );
    }

    /**
     * True when no file was chosen in the field.
     */
    public boolean isMissing()
    {
        return getFileName().length() == 0;
    }

    /**
     * Saves the file; option 1 names a path below the web application's root.
     */
    public void saveAs( String destFile, int option ) throws Exception
    {
        if ( option == 1 )
        {
            destFile = servletContext.getRealPath( destFile );
        }
        item.write( new java.io.File( destFile ) );
    }

    void delete()
    {
        item.delete();
    }
}
