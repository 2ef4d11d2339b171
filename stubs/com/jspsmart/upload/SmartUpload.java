/*
 * Replacement for jspSmartUpload's SmartUpload (jspSmartUpload is on no registry).
 * Parses the multipart request through commons-fileupload.
 */
package com.jspsmart.upload;

import java.nio.charset.Charset;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.PageContext;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadBase;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

public class SmartUpload
{
    private PageContext pageContext;
    private long maxFileSize = -1;
    private Request request = new Request();
    private Files files = new Files();

    public void initialize( PageContext pageContext )
    {
        this.pageContext = pageContext;
    }

    public void setMaxFileSize( long maxFileSize )
    {
        this.maxFileSize = maxFileSize;
    }

    /**
     * Reads the form's text fields and files; throws a SecurityException when a file is over the size.
     */
    public void upload() throws Exception
    {
        ServletFileUpload upload = new ServletFileUpload( new DiskFileItemFactory() );
        upload.setFileSizeMax( maxFileSize );
        String charset = pageContext.getRequest().getCharacterEncoding();
        Iterator it;
        try
        {
            it = upload.parseRequest( ( HttpServletRequest )pageContext.getRequest() ).iterator();
        }
        catch ( FileUploadBase.FileSizeLimitExceededException e )
        {
            throw new SecurityException( e.getMessage() );
        }
        while ( it.hasNext() )
        {
            FileItem item = ( FileItem )it.next();
            if ( item.isFormField() )
            {
                request.add( item.getFieldName(), item.getString( charset == null ? Charset.defaultCharset().name() : charset ) );
            }
            else
            {
                files.add( new File( item, pageContext.getServletContext() ) );
            }
        }
    }

    public Request getRequest()
    {
        return request;
    }

    public Files getFiles()
    {
        return files;
    }

    public void close()
    {
        for ( int i = 0; i < files.getCount(); i++ )
        {
            files.getFile( i ).delete();
        }
    }
}
