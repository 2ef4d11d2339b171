/*
 * Stand-in for JACOB's ActiveXComponent: JACOB drives Microsoft Word over Windows COM, which no machine
 * here has. The component is the Word.Application of the Dispatch stand-in.
 */
package com.jacob.activeX;

import com.jacob.com.Dispatch;
import com.jacob.com.Variant;

public class ActiveXComponent extends Dispatch
{
    public ActiveXComponent( String programId )
    {
    }

    /**
     * Visible and the other settings change nothing without a screen.
     */
    public void setProperty( String name, Variant value )
    {
    }

    public Variant getProperty( String name )
    {
        return Dispatch.call( this, name );
    }

    public Variant invoke( String name, Variant[] args )
    {
        return Dispatch.invoke( this, name, Method, args, new int[1] );
    }

    public void safeRelease()
    {
    }
}
