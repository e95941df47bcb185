/*
 * Lists the two outcomes a command result can have, each carrying the display string returned by
 * getValue for the StringValuedEnum contract.
 */
package com.zennoza.rcl.core;

import com.zennoza.rcl.transformation.StringValuedEnum;

public enum CommandResultEnum implements StringValuedEnum {
    SUCCESS("Success"),
    FAILURE("Failure");
    
    private final String value;
    
    CommandResultEnum(String aValue) {
        this.value = aValue;
    }

    @Override
    public String getValue() {
        return value;
    }

}
