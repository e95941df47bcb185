/*
 * Hibernate type adapter for DeliveryTypeEnum columns; it converts an integer back to its enum
 * constant through DeliveryTypeEnum.parseFromValue.
 */
package com.zennoza.rcl.delivery.dao.hibernate;

import com.zennoza.ftl.util.AbstractEnum;
import com.zennoza.rcl.base.hibernate.AbstractEnumTypeAdapter;
import com.zennoza.rcl.core.DeliveryTypeEnum;

public class DeliveryTypeEnumAdapter extends AbstractEnumTypeAdapter {

  protected AbstractEnum getEnumFromInt(int anIntValue) {
    return DeliveryTypeEnum.parseFromValue(anIntValue);
  }

  public Class returnedClass() {
    return DeliveryTypeEnum.class;
  }
}
