// Stand-in for the BI client library (com.zalvaza.cogfusion), written from the project's callers: the values of the data enumeration
package com.zalvaza.cogfusion.enumeration.factory;

import com.zalvaza.cogfusion.enumeration.ICognosEnum;
import com.zalvaza.cogfusion.impl.enumeration.CognosEnum;

public interface IDataEnumFactory {
	default ICognosEnum PreviewWithLimitedData() { return fromValue("previewWithLimitedData"); }
	default ICognosEnum PreviewWithNoData() { return fromValue("previewWithNoData"); }
	default ICognosEnum RunWithAllData() { return fromValue("runWithAllData"); }
	default ICognosEnum fromValue(String aValue) { return new CognosEnum("data", aValue); }
}
