/*
 * Replacement for Oracle's XML SQL Utility OracleXMLQuery (on no registry), over plain JDBC:
 * the rows of a query as <ROWSET><ROW num="n"><COLUMN>value</COLUMN>...</ROW></ROWSET>, NULLs left out.
 */
package oracle.xml.sql.query;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

public class OracleXMLQuery
{
    private Connection conn;
    private String sql;
    private String encoding = "UTF-8";

    public OracleXMLQuery( Connection conn, String sql )
    {
        this.conn = conn;
        this.sql = sql;
    }

    public void setEncoding( String encoding )
    {
        this.encoding = encoding;
    }

    public String getXMLString()
    {
        StringBuffer xml = new StringBuffer( "<?xml version = '1.0' encoding = '" ).append( encoding ).append( "'?>\n<ROWSET>\n" );
        try
        {
            Statement stmt = conn.createStatement();
            ResultSet rs = stmt.executeQuery( sql );
            ResultSetMetaData meta = rs.getMetaData();
            for ( int num = 1; rs.next(); num++ )
            {
                xml.append( "   <ROW num=\"" ).append( num ).append( "\">\n" );
                for ( int i = 1; i <= meta.getColumnCount(); i++ )
                {
                    String value = rs.getString( i );
                    if ( value != null )
                    {
                        String name = meta.getColumnLabel( i );
                        value = value.replaceAll( "&", "&amp;" ).replaceAll( "<", "&lt;" ).replaceAll( ">", "&gt;" );
                        xml.append( "      <" ).append( name ).append( ">" ).append( value ).append( "</" ).append( name ).append( ">\n" );
                    }
                }
                xml.append( "   </ROW>\n" );
            }
            rs.close();
            stmt.close();
        }
        catch ( SQLException e )
        {
            // SQL failures surface as IllegalStateException here, whereas XSU reports them as its
            // own OracleXMLSQLException.
            throw new IllegalStateException( e.getMessage(), e );
        }
        return xml.append( "</ROWSET>\n" ).toString();
    }

    public void close()
    {
    }
}
