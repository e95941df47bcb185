/*
 * Lets Hibernate read and write OutputFormatEnum properties as integers, using the common enum
 * adapter base and supplying only the enum-specific pieces.
 */
package com.zennoza.rcl.reportservice.dao.hibernate;

import com.zennoza.ftl.util.AbstractEnum;
import com.zennoza.rcl.base.hibernate.AbstractEnumTypeAdapter;
import com.zennoza.rcl.crn.OutputFormatEnum;

/**
 * Hibernate Integer/Enum wrapping adapter for {@link OutputFormatEnum}s
 * 
 */
public class OutputFormatEnumAdapter extends AbstractEnumTypeAdapter {
    /**
     * @see AbstractEnumTypeAdapter
     */
    protected AbstractEnum getEnumFromInt(int anIntValue) {
        // Each integer read from the database becomes a constant through
        // OutputFormatEnum.parseFromValue.
        return OutputFormatEnum.parseFromValue(anIntValue);
    }

    /**
     * @see AbstractEnumTypeAdapter
     */
    public Class returnedClass() {
        // Reports the mapped Java type to Hibernate.
        return OutputFormatEnum.class;
    }
}
