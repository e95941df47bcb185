// Stand-in for the BI client library (com.zalvaza.cogfusion), written from the project's callers: the values of the order enumeration
package com.zalvaza.cogfusion.enumeration.factory;

import com.zalvaza.cogfusion.enumeration.ICognosEnum;
import com.zalvaza.cogfusion.impl.enumeration.CognosEnum;

public interface IOrderEnumFactory {
	default ICognosEnum Ascending() { return fromValue("ascending"); }
	default ICognosEnum Descending() { return fromValue("descending"); }
	default ICognosEnum fromValue(String aValue) { return new CognosEnum("order", aValue); }
}
