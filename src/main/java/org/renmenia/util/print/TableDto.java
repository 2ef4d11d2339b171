/*
 * Holds a raw List of rows, returned as the same reference setRows stored.
 */
package org.renmenia.util.print;

import java.util.List;

public class TableDto
{
    private List rows;

    public List getRows()
    {
        return rows;
    }

    public void setRows( List rows )
    {
        this.rows = rows;
    }
}
