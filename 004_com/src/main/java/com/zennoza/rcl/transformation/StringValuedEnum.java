/*
 * Contract for enum-like types that expose a string value.
 */
package com.zennoza.rcl.transformation;

public interface StringValuedEnum {
    String getValue();
}
