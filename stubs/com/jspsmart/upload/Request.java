/*
 * Replacement for jspSmartUpload's Request (jspSmartUpload is on no registry): the text fields of a multipart form.
 */
package com.jspsmart.upload;

import java.util.Hashtable;
import java.util.Vector;

public class Request
{
    private Hashtable parameters = new Hashtable();

    void add( String name, String value )
    {
        Vector values = ( Vector )parameters.get( name );
        if ( values == null )
        {
            values = new Vector();
            parameters.put( name, values );
        }
        values.add( value );
    }

    public String[] getParameterValues( String name )
    {
        Vector values = ( Vector )parameters.get( name );
        if ( values == null )
        {
            return null;
        }
        return ( String[] )values.toArray( new String[values.size()] );
    }
}
