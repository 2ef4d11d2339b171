/*
 * Records the message of the latest error or fatal error in errorMessage and prints it with a
 * label, without throwing; XmlValidator treats a non-null errorMessage as invalid. Warnings keep
 * DefaultHandler's behavior of doing nothing.
 */
package org.renmenia.xml;

import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class XmlHandler extends DefaultHandler
{
    String errorMessage = null;
    
    public void error( SAXParseException e ) throws SAXException
    {
        errorMessage = e.getMessage();
        System.out.println( "一般错误：" + errorMessage );
    }
    
    public void fatalError( SAXParseException e ) throws SAXException
    {
        errorMessage = e.getMessage();
        System.out.println( "致命错误：" + errorMessage );
    }
}
