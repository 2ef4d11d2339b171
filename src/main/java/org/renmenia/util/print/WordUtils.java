/*
 * Drives Microsoft Word over COM through JACOB to fill documents and read their text, and also
 * reads binary .doc files directly with POI. createWord needs a WordDto set through setWordDto
 * first. It copies the optional template, opens the target hidden, types the header, adds one
 * table per TableDto in the data map, then saves and quits Word. readWord has Word save a document
 * as a temporary text file, reads that file back and deletes it. Both Word methods bracket their
 * COM work with ComThread.InitSTA and ComThread.Release on the calling thread.
 */
package org.renmenia.util.print;

import com.jacob.activeX.ActiveXComponent;
import com.jacob.com.ComThread;
import com.jacob.com.Dispatch;
import com.jacob.com.Variant;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.poi.hwpf.extractor.WordExtractor;
import org.renmenia.util.ParamUtil;
import org.renmenia.util.file.ParamFile;

public class WordUtils
{
    /**
     * MS Word constants
     */
    private final int wdSeekCurrentPageHeader=9;//page header
    private final int wdSeekMainDocument=0;//main document
    private final int wdWord9TableBehavior=1;//table behavior
    private final int AutoFitBehavior=0;//table auto-fit
    
    /**
     * Reads the text of a Word document in .doc format (Word 2003 or earlier) using POI.
     * 
     * @param wordFile
     * @return the document text, or null on failure
     */
    public String readWord_poi( String wordFile )
    {
        String text = null;
        FileInputStream in = null;
        try
        {
            in = new FileInputStream( wordFile );
            // WordExtractor parses the binary Word format, so a file in the newer XML format
            // throws here and the method returns null.
            WordExtractor extractor = new WordExtractor( in );
            text = extractor.getText();
            extractor.close();
        }
        catch ( Exception ex )
        {
            ex.printStackTrace();
        }
        finally
        {
            try
            {
                // Closing errors are swallowed so that text already extracted is still returned.
                if ( in != null ) in.close();
            }
            catch ( IOException e )
            {
            }
        }
        return text;
    }

    private final int 				wdCharacter 		= 1;
    private WordDto 				wordDto 			= null;
    
    public WordDto getWordDto()
    {
        return wordDto;
    }
    
    public void setWordDto( WordDto wordDto )
    {
        this.wordDto = wordDto;
    }
    
    public boolean createWord()
    {
    	// wordDto must have been set before this call; a null docFile returns false before Word is
    	// started.
    	String wordFile = wordDto.getDocFile();
    	if( wordFile == null ) return false;
    	String wordModule = wordDto.getDocModuleFile();
    	if( wordModule != null )
    	{
    		try
    		{
    			// The template is copied to the target path, so the document Word opens below
    			// starts from the template; a failed copy returns false without starting Word.
    			ParamFile.copy( wordModule, wordFile );
    		}
    		catch ( IOException e )
    		{
    			e.printStackTrace();
    			return false;
    		}
    	}
    	HashMap dataMap = wordDto.getDataMap();
        // Must precede creating the ActiveXComponent so the COM object lives in a single-threaded
        // apartment; the finally block releases it on every path.
        ComThread.InitSTA();  
        //Microsoft Word application
        ActiveXComponent app = new ActiveXComponent( "Word.Application" );  
        boolean isSuccess = false;
        try 
        {
            app.setProperty( "Visible", new Variant( false ) ); 
            Dispatch docs = app.getProperty( "Documents" ).toDispatch();
            // Open gets the file name, ConfirmConversions false and ReadOnly false, so the filled
            // document can be saved in place.
            Dispatch doc = Dispatch.invoke(  docs, "Open", Dispatch.Method, new Object[] { wordFile, new Variant( false ), new Variant( false ) }, new int[1] ).toDispatch();
            Dispatch aw =  app.getProperty( "ActiveWindow" ).toDispatch();
            Dispatch ap =  Dispatch.call( aw, "ActivePane" ).toDispatch();
            Dispatch apview =  Dispatch.call( ap, "View" ).toDispatch();
            Dispatch selection = app.getProperty( "Selection" ).toDispatch();
            // Every table below is added at this range, taken from the selection right after the
            // document opened.
            Dispatch range = Dispatch.call( selection, "Range" ).toDispatch();
            Dispatch tables = Dispatch.call( doc, "Tables" ).toDispatch();
            
            //write the page header
            Dispatch.put( apview, "SeekView", new Variant( wdSeekCurrentPageHeader ) );  
            Dispatch.invoke( selection, "TypeText", Dispatch.Method, new Object[]{  new Variant( wordDto.getDocHeader() ) }, new int[]{1} );  
            //back to the main document
            Dispatch.put( apview, "SeekView", new Variant( wdSeekMainDocument ) );
            // HashMap iteration order decides the order in which tables are added; a null dataMap
            // throws here and, like any failure below, makes the method quit Word and return
            // false.
            Iterator it = dataMap.keySet().iterator();
            Object key = null, keyVal = null;
            TableDto tableDto = null;
            RowDto rowDto = null;
            ColDto colDto = null;
            List rows = null;
            while ( it.hasNext() )
            {
            	key = it.next();
				keyVal = dataMap.get(key);
                if ( keyVal instanceof TableDto )
                {
                	tableDto = ( TableDto )keyVal;
                    // The first row's cell count sets the table width: two rows of three cells
                    // give a 2 by 3 table and six type-and-move steps. An empty row list, or a
                    // later row with fewer cells, throws and ends in false.
                    int tblRowsNum = tableDto.getRows().size();
                    rows = tableDto.getRows();
                    rowDto = ( RowDto )rows.get( 0 );
                    int tblColsNum = rowDto.getCols().size();
                    List cols = null;
                    Dispatch.invoke( tables, "Add", Dispatch.Method, new Object[]{ new Variant( range ), new Variant( tblRowsNum ), new Variant( tblColsNum ), new Variant( wdWord9TableBehavior ), new Variant( AutoFitBehavior ) }, new int[1] );  
                    for ( int i = 0; i < tblRowsNum; i++ ) 
                    {
                        rowDto = ( RowDto )rows.get( i );  
                        cols = rowDto.getCols();
                        for ( int j = 0; j < tblColsNum; j++ ) 
                        {
                        	colDto = ( ColDto )cols.get( j );
                            //fill the cell, then move to the next one
                            Dispatch.invoke( selection, "TypeText", Dispatch.Method, new Object[]{ new Variant( colDto.getText() ) }, new int[]{1} );  
                            Dispatch.invoke( selection, "MoveRight", Dispatch.Method, new Object[]{ new Variant( wdCharacter ), new Variant( 1 ) }, new int[]{1} );
                        }
                    }
                } 
            }
            
            // Only this explicit Save persists the filled document, because Close is then told not
            // to save changes.
            Dispatch.call( doc, "Save" );
            Dispatch.call( doc, "Close", new Variant(false)); 
            app.invoke( "Quit", new Variant[0] );
            isSuccess = true;
        }
        catch ( Exception e ) 
        { 
            // On failure Word is quit and the COM reference released, and isSuccess stays false.
            e.printStackTrace();
            app.invoke( "Quit", new Variant[0] );
            app.safeRelease();
        } 
        finally
        {
            ComThread.Release();  
        }

        return isSuccess;
    }
    
    /**
     * Reads the text of a Word document through Word itself, by saving it as a temporary text file.
     * 
     * @param wordFile file name
     * @return the document text
     */
    public String readWord( String wordFile )
    {
        String text = null;
        ComThread.InitSTA();
        //Microsoft Word application
        ActiveXComponent app = new ActiveXComponent( "Word.Application" );
        //temporary file goes to the root of the drive holding the classes
        String rootDisk = "c:\\";
        try
        {
        	rootDisk = ParamFile.getPathFromClass( WordUtils.class );
        	// Keeps the first three characters of the class location, the drive prefix of a
        	// Windows path; if the location cannot be found the default root stays.
        	rootDisk = rootDisk.substring( 0, 3 );
        }
        catch ( IOException e1 )
		{
		}
        // The temporary text file's name joins that root with a value from ParamUtil.RandNum(10).
        String toFile = rootDisk + ParamUtil.RandNum( 10 ) + "_tmp.txt";
        try 
        {
        	app.setProperty( "Visible", new Variant( false ) );
        	Dispatch docs = app.getProperty( "Documents" ).toDispatch();
            // Opened read-only because the document is only converted; SaveAs writes the text copy
            // to toFile.
            Dispatch doc = Dispatch.invoke(  docs, "Open", Dispatch.Method, new Object[] { wordFile, new Variant( false ), new Variant( true ) }, new int[1] ).toDispatch();
            //save as plain text
            Dispatch.invoke( doc, "SaveAs", Dispatch.Method, new Object[]{ toFile, new Variant( 2 ) }, new int[1] );
            Dispatch.call( doc, "Close", new Variant(false)); 
            app.invoke( "Quit", new Variant[0] );
        } 
        catch( Exception ex )
        {
            ex.printStackTrace();
        	app.invoke( "Quit", new Variant[0] );
            app.safeRelease();
        }
        finally
        {   
            ComThread.Release();
            try
            {
            	// Reading sits in finally, so it is tried even when Word failed; text stays null
            	// if the file cannot be read, and the inner finally deletes the temporary file
            	// either way.
            	text = ParamFile.readfile( toFile );
            }
            catch ( Exception e )
            {
                e.printStackTrace();
            }
            finally
            {
            	ParamFile.delFile( toFile );
            }
        }
        return text;
    }
}
