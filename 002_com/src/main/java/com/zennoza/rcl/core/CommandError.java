/*
 * Declares an empty error type with no fields or methods.
 */
package com.zennoza.rcl.core;

public class CommandError {
}
