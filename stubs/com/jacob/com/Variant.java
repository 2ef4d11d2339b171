/*
 * Stand-in for JACOB's Variant: JACOB drives Microsoft Word over Windows COM, which no machine here has.
 * It holds one value handed to or from the Word stand-in.
 */
package com.jacob.com;

public class Variant
{
    Object value;

    public Variant( Object value )
    {
        this.value = value;
    }

    public Dispatch toDispatch()
    {
        return ( Dispatch )value;
    }
}
