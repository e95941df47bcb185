package com.zennoza.rcl.crn.exceptions;

/**
 * Thrown when a content store object that must exist is not found.
 */
public class NotFoundException extends RuntimeException
{
    public NotFoundException(String aMessage)
    {
        super(aMessage);
    }
}
