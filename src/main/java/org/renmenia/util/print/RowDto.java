/*
 * Holds one table row for WordUtils.createWord, which reads its cells as ColDto by index.
 */
package org.renmenia.util.print;

import java.util.List;

public class RowDto
{
    private List cols;

    public List getCols()
    {
        return cols;
    }

    public void setCols( List cols )
    {
        this.cols = cols;
    }
}
