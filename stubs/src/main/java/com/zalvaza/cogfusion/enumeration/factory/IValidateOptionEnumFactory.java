// Stand-in for the BI client library (com.zalvaza.cogfusion), written from the project's callers: the values of the validateOption enumeration
package com.zalvaza.cogfusion.enumeration.factory;

import com.zalvaza.cogfusion.enumeration.ICognosEnum;
import com.zalvaza.cogfusion.impl.enumeration.CognosEnum;

public interface IValidateOptionEnumFactory {
	default ICognosEnum CheckMemberUniqueNames() { return fromValue("checkMemberUniqueNames"); }
	default ICognosEnum Severity() { return fromValue("severity"); }
	default ICognosEnum fromValue(String aValue) { return new CognosEnum("validateOption", aValue); }
}
