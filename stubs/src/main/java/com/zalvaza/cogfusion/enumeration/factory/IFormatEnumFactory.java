// Stand-in for the BI client library (com.zalvaza.cogfusion), written from the project's callers: the values of the format enumeration
package com.zalvaza.cogfusion.enumeration.factory;

import com.zalvaza.cogfusion.enumeration.ICognosEnum;
import com.zalvaza.cogfusion.impl.enumeration.CognosEnum;

public interface IFormatEnumFactory {
	default ICognosEnum Not_encrypted() { return fromValue("not_encrypted"); }
	default ICognosEnum fromValue(String aValue) { return new CognosEnum("format", aValue); }
}
