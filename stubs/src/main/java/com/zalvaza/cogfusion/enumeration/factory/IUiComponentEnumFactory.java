// Stand-in for the BI client library (com.zalvaza.cogfusion), written from the project's callers: the values of the uiComponent enumeration
package com.zalvaza.cogfusion.enumeration.factory;

import com.zalvaza.cogfusion.enumeration.IUiComponentEnum;
import com.zalvaza.cogfusion.impl.enumeration.CognosEnum;

public interface IUiComponentEnumFactory {
	default IUiComponentEnum AnalysisStudio() { return fromValue("analysisStudio"); }
	default IUiComponentEnum EventStudio() { return fromValue("eventStudio"); }
	default IUiComponentEnum QueryStudio() { return fromValue("queryStudio"); }
	default IUiComponentEnum ReportStudio() { return fromValue("reportStudio"); }
	default IUiComponentEnum fromValue(String aValue) { return new CognosEnum("uiComponent", aValue); }
}
