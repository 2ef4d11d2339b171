/*
 * Replacement for Sun's Jimi (on no registry): the checked exception of its reads and writes.
 */
package com.sun.jimi.core;

public class JimiException extends Exception
{
    public JimiException( String message )
    {
        super( message );
    }
}
