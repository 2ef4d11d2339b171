/*
 * Moves data between an Oracle database and XML through Oracle's XML SQL utility, using the JDBC
 * connection given to setConn, which every method needs. Db2Xml turns a query result into an XML
 * string, and Xml2Db inserts the rows of an XML document into a named table. The two file methods
 * wrap them with ParamFile writes and reads. The file methods and Xml2Db report failure as false,
 * while Db2Xml lets exceptions through to its caller.
 */
package org.renmenia.xml;

import java.sql.Connection;

import oracle.xml.sql.dml.OracleXMLSave;
import oracle.xml.sql.query.OracleXMLQuery;

import org.renmenia.util.file.ParamFile;

public class Oracle 
{
	private Connection conn;
	
	public void setConn( Connection conn )
	{
		this.conn = conn;
	}
	
	public Connection getConn()
	{
		return conn;
	}
	public String Db2Xml( String sql )
	{
		String ret = null;
		OracleXMLQuery qry = new OracleXMLQuery( conn, sql );
		// Sets the encoding named in the generated XML.
		qry.setEncoding( "GBK" );
		ret = qry.getXMLString();
		qry.close();
		return ret;		
	}
	public boolean Xml2Db( String dbtable, String xmlStr )
	{
		boolean ret = false;
		try
		{
			OracleXMLSave sav = new OracleXMLSave( conn, dbtable );
			try
			{
				sav.insertXML( xmlStr );
			}
			finally
			{
				// Closing in finally releases the save object even when the insert throws; the
				// exception still reaches the outer catch and gives false.
				sav.close();
			}
			ret = true;
		}
		catch ( Exception e )
		{
			e.printStackTrace();
			ret = false;
		}		
		return ret;
	}
	public boolean Db2XmlFile( String sql, String xmlfile )
	{
		boolean ret = false;
		try
		{
			ParamFile.writefile( xmlfile, Db2Xml( sql ) );
			ret = true;
		}
		catch ( Exception e )
		{
			e.printStackTrace();
			ret = false;
		}	
		return ret;
	}
	
	public boolean XmlFile2Db( String dbtable, String xmlfile )
	{
		boolean ret = false;
		try
		{
			ret = Xml2Db( dbtable, ParamFile.readfile( xmlfile ) );
		}
		catch ( Exception e )
		{
			e.printStackTrace();
			ret = false;
		}	
		return ret;
	}
	
	
	/**
	 * Runs an import, an export of the same table and a second import, printing a success or
	 * failure message for each.
	 */
	public static void main( String[] args )
	{
		Oracle obj = new Oracle();
		if ( obj.XmlFile2Db( "t_supplier_extra", "d:\\1.xml" ) )
		{
			System.out.println( "\u6570\u636e\u5e93\u5bfc\u5165xml\u6210\u529f\uff01" );
		}
		else
		{
			System.out.println( "\u6570\u636e\u5e93\u5bfc\u5165xml\u5931\u8d25\uff01" );
		}
		
		if ( obj.Db2XmlFile( "select * from t_supplier_extra", "d:\\1.xml" ) )
		{
			System.out.println( "\u6570\u636e\u5e93\u5bfc\u51faxml\u6210\u529f\uff01" );
		}
		else
		{
			System.out.println( "\u6570\u636e\u5e93\u5bfc\u51faxml\u5931\u8d25\uff01" );
		}		
		if ( obj.XmlFile2Db( "news", "c:\\test.xml" ) )
		{
			System.out.println( "xml\u5bfc\u5165\u6570\u636e\u5e93\u6210\u529f\uff01" );
		}
		else
		{
			System.out.println( "xml\u5bfc\u5165\u6570\u636e\u5e93\u5931\u8d25\uff01" );
		}
	}

}
