// Stand-in for the BI client library (com.zalvaza.cogfusion), written from the project's callers: the values of the parameterCapability enumeration
package com.zalvaza.cogfusion.enumeration.factory;

import com.zalvaza.cogfusion.enumeration.IParameterCapabilityEnum;
import com.zalvaza.cogfusion.impl.enumeration.CognosEnum;

public interface IParameterCapabilityEnumFactory {
	default IParameterCapabilityEnum BoundRange() { return fromValue("boundRange"); }
	default IParameterCapabilityEnum Multivalued() { return fromValue("multivalued"); }
	default IParameterCapabilityEnum Optional() { return fromValue("optional"); }
	default IParameterCapabilityEnum UnboundedRange() { return fromValue("unboundedRange"); }
	default IParameterCapabilityEnum fromValue(String aValue) { return new CognosEnum("parameterCapability", aValue); }
}
