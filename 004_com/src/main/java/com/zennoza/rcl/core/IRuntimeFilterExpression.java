/*
 * Runtime filter on a data item: expression, relation, values and multi-value flag, serializable
 * and DOM-renderable.
 */
package com.zennoza.rcl.core;

import com.zennoza.ftl.util.xml.ISupportsDomRepresentation;

import java.io.Serializable;

public interface IRuntimeFilterExpression extends ISupportsDomRepresentation, Serializable {
    public String getExpression();
    public String getDataItemName();
    public boolean isMultiValues();
    public String getRelation();
    public String getValues();
}
