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
        System.out.println( "\u4e00\u822c\u9519\u8bef\uff1a" + errorMessage );
    }
    
    public void fatalError( SAXParseException e ) throws SAXException
    {
        errorMessage = e.getMessage();
        System.out.println( "\u81f4\u547d\u9519\u8bef\uff1a" + errorMessage );
    }
}
