// Stand-in for the BI client library (com.zalvaza.cogfusion), written from the project's callers: the values of the access enumeration
package com.zalvaza.cogfusion.enumeration.factory;

import com.zalvaza.cogfusion.enumeration.IAccessEnum;
import com.zalvaza.cogfusion.impl.enumeration.CognosEnum;

public interface IAccessEnumFactory {
	default IAccessEnum Deny() { return fromValue("deny"); }
	default IAccessEnum Grant() { return fromValue("grant"); }
	default IAccessEnum fromValue(String aValue) { return new CognosEnum("access", aValue); }
}
