/*
 * Lets the inherited Hibernate enum type adapter rebuild a PickParamValueHintEnum from its stored
 * integer value and report that enum as the mapped class.
 */
package com.zennoza.rcl.metadata.dao.hibernate;

import com.zennoza.ftl.util.AbstractEnum;
import com.zennoza.rcl.base.hibernate.AbstractEnumTypeAdapter;
import com.zennoza.rcl.metadata.PickParamValueHintEnum;

@SuppressWarnings("unchecked")
public class PickParamValueHintEnumAdapter extends AbstractEnumTypeAdapter {

    protected AbstractEnum getEnumFromInt(int anIntValue) {
        return PickParamValueHintEnum.parseFromValue(anIntValue);
    }

    public Class returnedClass() {
        return PickParamValueHintEnum.class;
    }
}
