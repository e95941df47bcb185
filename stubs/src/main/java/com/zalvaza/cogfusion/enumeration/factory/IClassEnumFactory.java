// Stand-in for the BI client library (com.zalvaza.cogfusion), written from the project's callers: the values of the class enumeration
package com.zalvaza.cogfusion.enumeration.factory;

import com.zalvaza.cogfusion.enumeration.IClassEnum;
import com.zalvaza.cogfusion.impl.enumeration.CognosEnum;

public interface IClassEnumFactory {
	default IClassEnum fromValue(String aValue) { return new CognosEnum("class", aValue); }
}
