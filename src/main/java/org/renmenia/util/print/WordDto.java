/*
 * Carries the settings for one WordUtils.createWord run. createWord requires docFile, the document
 * it opens and saves, and when docModuleFile is set it first copies that template to docFile. It
 * types docHeader into the page header and turns each dataMap value that is a TableDto into a Word
 * table; other values are skipped.
 */
package org.renmenia.util.print;

import java.util.HashMap;

public class WordDto
{
    private String docFile;
    private String docModuleFile;
    private String docHeader;
    private String docFooter;
    private Integer page;
    private HashMap dataMap;

    public String getDocFile()
    {
        return docFile;
    }

    public void setDocFile( String docFile )
    {
        this.docFile = docFile;
    }

    public Integer getPage()
    {
        return page;
    }

    public void setPage( Integer page )
    {
        this.page = page;
    }

    public String getDocFooter()
    {
        return docFooter;
    }

    public void setDocFooter( String docFooter )
    {
        this.docFooter = docFooter;
    }

    public String getDocHeader()
    {
        return docHeader;
    }

    public void setDocHeader( String docHeader )
    {
        this.docHeader = docHeader;
    }

    public HashMap getDataMap()
    {
        return dataMap;
    }

    public void setDataMap( HashMap dataMap )
    {
        this.dataMap = dataMap;
    }

    public String getDocModuleFile()
    {
        return docModuleFile;
    }

    public void setDocModuleFile( String docModuleFile )
    {
        this.docModuleFile = docModuleFile;
    }
}
