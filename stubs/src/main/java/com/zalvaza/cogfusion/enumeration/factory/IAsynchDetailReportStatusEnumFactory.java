// Stand-in for the BI client library (com.zalvaza.cogfusion), written from the project's callers: the values of the asynchDetailReportStatus enumeration
package com.zalvaza.cogfusion.enumeration.factory;

import com.zalvaza.cogfusion.enumeration.ICognosEnum;
import com.zalvaza.cogfusion.impl.enumeration.CognosEnum;

public interface IAsynchDetailReportStatusEnumFactory {
	default ICognosEnum Prompting() { return fromValue("prompting"); }
	default ICognosEnum ResponseReady() { return fromValue("responseReady"); }
	default ICognosEnum fromValue(String aValue) { return new CognosEnum("asynchDetailReportStatus", aValue); }
}
