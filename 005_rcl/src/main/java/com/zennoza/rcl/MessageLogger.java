package com.zennoza.rcl;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintWriter;

/**
 * Saves soap messages.
 */
public class MessageLogger extends PrintWriter
{
    /**
     * Default constructor.
     * @param aLogFile the file in which to store the soap messages
     * @throws FileNotFoundException thrown during initialization
     */
    public MessageLogger(String aLogFile) throws FileNotFoundException
    {
        // FileOutputStream truncates an existing file. This PrintWriter does not autoflush, so
        // text appears only after flush or close.
        super(new FileOutputStream(aLogFile));
    }
}
