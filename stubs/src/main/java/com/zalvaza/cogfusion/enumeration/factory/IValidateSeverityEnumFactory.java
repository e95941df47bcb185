// Stand-in for the BI client library (com.zalvaza.cogfusion), written from the project's callers: the values of the validateSeverity enumeration
package com.zalvaza.cogfusion.enumeration.factory;

import com.zalvaza.cogfusion.enumeration.ICognosEnum;
import com.zalvaza.cogfusion.impl.enumeration.CognosEnum;

public interface IValidateSeverityEnumFactory {
	default ICognosEnum Error() { return fromValue("error"); }
	default ICognosEnum fromValue(String aValue) { return new CognosEnum("validateSeverity", aValue); }
}
