/*
 * Stand-in for JACOB's Dispatch and for Microsoft Word behind it: JACOB drives Word over Windows COM,
 * which no machine here has. Word.Application keeps one document as text: the page header and the body.
 * Documents.Open loads a text file as the body; Selection.TypeText writes into the header while the
 * view's SeekView is 9 and into the body at the cursor when it is 0; after Tables.Add, MoveRight puts a
 * tab between a row's cells and a line end after its last; Save writes header and body back to the file,
 * SaveAs writes them to the named file. Files are read and written in GBK.
 */
package com.jacob.com;

import java.io.File;
import java.nio.file.Files;

public class Dispatch
{
    public static final int Method = 1;

    private Dispatch app;
    private String kind;

    // the document of the application
    private String file;
    private StringBuffer header;
    private StringBuffer body;
    private int cursor;
    private int seekView;
    private int tableCols;
    private int cell;

    protected Dispatch()
    {
        app = this;
        kind = "Application";
    }

    private Dispatch( Dispatch app, String kind )
    {
        this.app = app;
        this.kind = kind;
    }

    public static Variant invoke( Dispatch dispatch, String name, int type, Object[] args, int[] errors )
    {
        Dispatch app = dispatch.app;
        String member = dispatch.kind + "." + name;
        try
        {
            if ( member.equals( "Documents.Open" ) )
            {
                app.file = ( String )value( args[0] );
                app.body = new StringBuffer( new String( Files.readAllBytes( new File( app.file ).toPath() ), "GBK" ) );
                app.header = new StringBuffer();
                app.cursor = 0;
                return new Variant( new Dispatch( app, "Document" ) );
            }
            if ( member.equals( "Selection.TypeText" ) )
            {
                String text = ( String )value( args[0] );
                if ( app.seekView == 9 )
                {
                    app.header.append( text );
                }
                else
                {
                    app.body.insert( app.cursor, text );
                    app.cursor += text.length();
                }
            }
            else if ( member.equals( "Tables.Add" ) )
            {
                app.tableCols = ( ( Integer )value( args[2] ) ).intValue();
                app.cell = 0;
            }
            else if ( member.equals( "Selection.MoveRight" ) )
            {
                app.cell++;
                app.body.insert( app.cursor++, app.cell % app.tableCols == 0 ? "\n" : "\t" );
            }
            else if ( member.equals( "Document.Save" ) || member.equals( "Document.SaveAs" ) )
            {
                String to = args.length > 0 ? ( String )value( args[0] ) : app.file;
                String text = app.header.length() > 0 ? app.header + "\n" + app.body : app.body.toString();
                Files.write( new File( to ).toPath(), text.getBytes( "GBK" ) );
            }
            else if ( !member.equals( "Document.Close" ) && !name.equals( "Quit" ) )
            {
                // Documents, ActiveWindow, ActivePane, View, Selection, Range, Tables
                return new Variant( new Dispatch( app, name ) );
            }
            return new Variant( null );
        }
        catch ( java.io.IOException e )
        {
            // a missing file fails to open, as in Word
            throw new IllegalStateException( "Word: cannot open or save " + e.getMessage() );
        }
    }

    public static Variant call( Dispatch dispatch, String name )
    {
        return invoke( dispatch, name, Method, new Object[0], new int[1] );
    }

    public static Variant call( Dispatch dispatch, String name, Object arg )
    {
        return invoke( dispatch, name, Method, new Object[] { arg }, new int[1] );
    }

    public static void put( Dispatch dispatch, String name, Object value )
    {
        if ( name.equals( "SeekView" ) )
        {
            dispatch.app.seekView = ( ( Integer )value( value ) ).intValue();
        }
    }

    private static Object value( Object arg )
    {
        return arg instanceof Variant ? ( ( Variant )arg ).value : arg;
    }
}
