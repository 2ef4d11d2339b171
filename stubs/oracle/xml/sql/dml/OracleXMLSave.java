/*
 * Replacement for Oracle's XML SQL Utility OracleXMLSave (on no registry), over plain JDBC:
 * one INSERT into the table per ROW element of a ROWSET, its child elements naming the columns.
 */
package oracle.xml.sql.dml;

import java.io.StringReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class OracleXMLSave
{
    private Connection conn;
    private String table;

    public OracleXMLSave( Connection conn, String table )
    {
        this.conn = conn;
        this.table = table;
    }

    /**
     * @return the number of rows inserted
     */
    public int insertXML( String xml )
    {
        int count = 0;
        try
        {
            NodeList rows = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse( new InputSource( new StringReader( xml ) ) ).getElementsByTagName( "ROW" );
            for ( ; count < rows.getLength(); count++ )
            {
                StringBuffer columns = new StringBuffer();
                StringBuffer marks = new StringBuffer();
                Vector values = new Vector();
                for ( Node col = rows.item( count ).getFirstChild(); col != null; col = col.getNextSibling() )
                {
                    if ( col.getNodeType() == Node.ELEMENT_NODE )
                    {
                        columns.append( columns.length() > 0 ? "," : "" ).append( col.getNodeName() );
                        marks.append( marks.length() > 0 ? ",?" : "?" );
                        values.add( col.getTextContent() );
                    }
                }
                PreparedStatement stmt = conn.prepareStatement( "INSERT INTO " + table + " (" + columns + ") VALUES (" + marks + ")" );
                for ( int i = 0; i < values.size(); i++ )
                {
                    stmt.setString( i + 1, ( String )values.get( i ) );
                }
                stmt.executeUpdate();
                stmt.close();
            }
        }
        catch ( Exception e )
        {
            // Every failure, parsing or SQL, surfaces here as IllegalStateException, whereas XSU
            // reports errors as its own OracleXMLSQLException.
            throw new IllegalStateException( e.getMessage(), e );
        }
        return count;
    }

    public void close()
    {
    }
}
