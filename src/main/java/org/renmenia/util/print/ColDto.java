/*
 * Holds one text value behind a getter and setter.
 */
package org.renmenia.util.print;

public class ColDto
{
    private String text;

    public String getText()
    {
        return text;
    }

    public void setText( String text )
    {
        this.text = text;
    }
}
