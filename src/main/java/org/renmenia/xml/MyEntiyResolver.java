/*
 * Makes a SAX parser read every external entity it requests, the DTD included, from one fixed
 * local file, whatever public or system id the document names; XmlValidator uses it to validate
 * against a DTD chosen by the caller.
 */
package org.renmenia.xml;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class MyEntiyResolver implements EntityResolver
{
    private String dtdFileName;
    
    public MyEntiyResolver( String dtdFile )
    {
        dtdFileName = dtdFile;
    }
    
    public InputSource resolveEntity( String publicId, String systemId ) throws SAXException, IOException
    {
        InputStream stream = new FileInputStream( dtdFileName );
        InputSource is = new InputSource( stream );
        is.setPublicId( publicId );
        is.setSystemId( systemId );
        return is;
    }
    
}
