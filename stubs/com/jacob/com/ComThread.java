/*
 * Stand-in for JACOB's ComThread: JACOB drives Microsoft Word over Windows COM, which no machine here has.
 * There is no COM apartment to enter or leave.
 */
package com.jacob.com;

public class ComThread
{
    /**
     * Does nothing in this stub, unlike JACOB, which enters a single-threaded COM apartment here.
     */
    public static void InitSTA()
    {
    }

    public static void Release()
    {
    }
}
