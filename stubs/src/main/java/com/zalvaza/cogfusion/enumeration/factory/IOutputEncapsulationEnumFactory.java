// Stand-in for the BI client library (com.zalvaza.cogfusion), written from the project's callers: the values of the outputEncapsulation enumeration
package com.zalvaza.cogfusion.enumeration.factory;

import com.zalvaza.cogfusion.enumeration.IOutputEncapsulationEnum;
import com.zalvaza.cogfusion.impl.enumeration.CognosEnum;

public interface IOutputEncapsulationEnumFactory {
	default IOutputEncapsulationEnum None() { return fromValue("none"); }
	default IOutputEncapsulationEnum URL() { return fromValue("URL"); }
	default IOutputEncapsulationEnum URLQueryString() { return fromValue("URLQueryString"); }
	default IOutputEncapsulationEnum fromValue(String aValue) { return new CognosEnum("outputEncapsulation", aValue); }
}
