/*
 * Adapts ReportExecutionPagingStatusEnum to integer columns for Hibernate; the shared base does
 * the type plumbing, while this class supplies the integer-to-constant lookup and the mapped
 * class.
 */
package com.zennoza.rcl.reportservice.dao.hibernate;

import com.zennoza.ftl.util.AbstractEnum;
import com.zennoza.rcl.base.hibernate.AbstractEnumTypeAdapter;
import com.zennoza.rcl.reportservice.ReportExecutionPagingStatusEnum;

/**
 * Adapter for the {@link ReportExecutionPagingStatusEnum} class
 * 
 */
public class ReportExecutionPagingStatusEnumAdapter extends AbstractEnumTypeAdapter{

	/**
	 * @see AbstractEnumTypeAdapter
	 */
    protected AbstractEnum getEnumFromInt(int anIntValue) {
        // Decoding the stored integer is delegated to the enum's parseFromValue, so existing rows
        // load as whatever constant that lookup returns.
        return ReportExecutionPagingStatusEnum.parseFromValue(anIntValue);
    }
    
    /**
     * @see AbstractEnumTypeAdapter
     */
    public Class returnedClass() {
        // Hibernate uses this to learn the property's Java type.
        return ReportExecutionPagingStatusEnum.class;
    }
    
}
