/*
 * Checks an XML file one of three ways and reports the result as a boolean, printing any
 * exception. The first checks against a DTD file chosen by the caller, the second against the DTD
 * the document itself declares, and the third against a schema file. Any exception while parsing
 * yields false.
 */
package org.renmenia.xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.jdom.input.SAXBuilder;

public class XmlValidator
{
    public boolean validWithDTD( String xmlFileName, String dtdFileName )
    {
        boolean isValid = false;
        File file = new File( xmlFileName );
        // A missing file returns false without parsing.
        if ( file.exists() )
        {
            SAXBuilder builder = new SAXBuilder();
            builder.setValidation( true );
            // The resolver substitutes the given DTD file for the document's own DTD reference, so
            // validation uses the caller's DTD.
            builder.setEntityResolver( new MyEntiyResolver( dtdFileName ) );
            try
            {
                builder.build( file );
                isValid = true;
            }
            catch ( Exception e )
            {
                e.printStackTrace();
            }
        }
        return isValid;
    }

    public boolean validWithDTD( String xmlFileName )
    {
        boolean isValid = false;
        try
        {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setValidating( true );
            factory.setFeature( "http://xml.org/sax/features/external-general-entities", false );
            factory.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
            DocumentBuilder dombuilder = factory.newDocumentBuilder();
            InputStream is = new FileInputStream( xmlFileName );
            XmlHandler xmlHandler = new XmlHandler();
            // XmlHandler records errors instead of throwing, so validity is decided afterwards by
            // whether it saw any error.
            dombuilder.setErrorHandler( xmlHandler );
            dombuilder.parse( is );
            if ( xmlHandler.errorMessage == null )
            {
                isValid = true;
            }
        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }
        return isValid;
    }

    public boolean validWithSchema( String xmlFileName, String xmlSchemaFileName )
    {
        boolean isValid = false;
        try
        {
            SAXBuilder builder = new SAXBuilder();
            builder.setValidation( true );
            builder.setFeature( "http://apache.org/xml/features/validation/schema", true );
            builder.setFeature( "http://xml.org/sax/features/external-general-entities", false );
            builder.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
            // The schema is bound as a no-namespace schema, so it applies to documents whose
            // elements are in no namespace; JDOM throws on a validation error, which the catch
            // turns into false.
            builder.setProperty( "http://apache.org/xml/properties/schema/external-noNamespaceSchemaLocation", xmlSchemaFileName );
            builder.build( new FileInputStream( xmlFileName ) );
            isValid = true;
        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }
        return isValid;
    }

}
