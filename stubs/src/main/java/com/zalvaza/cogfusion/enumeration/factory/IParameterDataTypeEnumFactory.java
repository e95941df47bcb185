// Stand-in for the BI client library (com.zalvaza.cogfusion), written from the project's callers: the values of the parameterDataType enumeration
package com.zalvaza.cogfusion.enumeration.factory;

import com.zalvaza.cogfusion.enumeration.ICognosEnum;
import com.zalvaza.cogfusion.impl.enumeration.CognosEnum;

public interface IParameterDataTypeEnumFactory {
	default ICognosEnum XsdByte() { return fromValue("xsdByte"); }
	default ICognosEnum XsdDate() { return fromValue("xsdDate"); }
	default ICognosEnum XsdDateTime() { return fromValue("xsdDateTime"); }
	default ICognosEnum XsdDecimal() { return fromValue("xsdDecimal"); }
	default ICognosEnum XsdDouble() { return fromValue("xsdDouble"); }
	default ICognosEnum XsdDuration() { return fromValue("xsdDuration"); }
	default ICognosEnum XsdFloat() { return fromValue("xsdFloat"); }
	default ICognosEnum XsdInt() { return fromValue("xsdInt"); }
	default ICognosEnum XsdLong() { return fromValue("xsdLong"); }
	default ICognosEnum XsdShort() { return fromValue("xsdShort"); }
	default ICognosEnum XsdString() { return fromValue("xsdString"); }
	default ICognosEnum XsdTime() { return fromValue("xsdTime"); }
	default ICognosEnum XsdUnsignedByte() { return fromValue("xsdUnsignedByte"); }
	default ICognosEnum XsdUnsignedInt() { return fromValue("xsdUnsignedInt"); }
	default ICognosEnum XsdUnsignedLong() { return fromValue("xsdUnsignedLong"); }
	default ICognosEnum XsdUnsignedShort() { return fromValue("xsdUnsignedShort"); }
	default ICognosEnum fromValue(String aValue) { return new CognosEnum("parameterDataType", aValue); }
}
