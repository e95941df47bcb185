// Stand-in for the BI client library (com.zalvaza.cogfusion), written from the project's callers: the values of the reportServiceQueryOption enumeration
package com.zalvaza.cogfusion.enumeration.factory;

import com.zalvaza.cogfusion.enumeration.ICognosEnum;
import com.zalvaza.cogfusion.impl.enumeration.CognosEnum;

public interface IReportServiceQueryOptionEnumFactory {
	default ICognosEnum SpecificationFormat() { return fromValue("specificationFormat"); }
	default ICognosEnum Upgrade() { return fromValue("upgrade"); }
	default ICognosEnum fromValue(String aValue) { return new CognosEnum("reportServiceQueryOption", aValue); }
}
