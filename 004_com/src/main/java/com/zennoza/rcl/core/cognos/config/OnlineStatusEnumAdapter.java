/*
 * Maps stored integer values to OnlineStatusEnum constants for the inherited Hibernate enum
 * adapter, which relies on both the lookup and the returned class.
 */
package com.zennoza.rcl.core.cognos.config;

import com.zennoza.ftl.util.AbstractEnum;
import com.zennoza.rcl.base.hibernate.AbstractEnumTypeAdapter;
import com.zennoza.rcl.crn.config.OnlineStatusEnum;

public class OnlineStatusEnumAdapter extends AbstractEnumTypeAdapter {
	
	@Override
	protected AbstractEnum getEnumFromInt(int anIntValue) {
		return OnlineStatusEnum.parseFromValue(anIntValue);
	}

	public Class returnedClass() {
		return OnlineStatusEnum.class;
	}
}
