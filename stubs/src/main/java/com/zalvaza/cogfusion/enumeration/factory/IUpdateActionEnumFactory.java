// Stand-in for the BI client library (com.zalvaza.cogfusion), written from the project's callers: the values of the updateAction enumeration
package com.zalvaza.cogfusion.enumeration.factory;

import com.zalvaza.cogfusion.enumeration.IUpdateActionEnum;
import com.zalvaza.cogfusion.impl.enumeration.CognosEnum;

public interface IUpdateActionEnumFactory {
	default IUpdateActionEnum Fail() { return fromValue("fail"); }
	default IUpdateActionEnum Replace() { return fromValue("replace"); }
	default IUpdateActionEnum Update() { return fromValue("update"); }
	default IUpdateActionEnum fromValue(String aValue) { return new CognosEnum("updateAction", aValue); }
}
