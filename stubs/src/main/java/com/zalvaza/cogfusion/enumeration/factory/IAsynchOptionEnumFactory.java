// Stand-in for the BI client library (com.zalvaza.cogfusion), written from the project's callers: the values of the asynchOption enumeration
package com.zalvaza.cogfusion.enumeration.factory;

import com.zalvaza.cogfusion.enumeration.IAsynchOptionEnum;
import com.zalvaza.cogfusion.impl.enumeration.CognosEnum;

public interface IAsynchOptionEnumFactory {
	default IAsynchOptionEnum AlwaysIncludePrimaryRequest() { return fromValue("alwaysIncludePrimaryRequest"); }
	default IAsynchOptionEnum PrimaryWaitThreshold() { return fromValue("primaryWaitThreshold"); }
	default IAsynchOptionEnum SecondaryWaitThreshold() { return fromValue("secondaryWaitThreshold"); }
	default IAsynchOptionEnum fromValue(String aValue) { return new CognosEnum("asynchOption", aValue); }
}
