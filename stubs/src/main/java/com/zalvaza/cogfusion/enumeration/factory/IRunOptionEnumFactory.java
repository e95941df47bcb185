// Stand-in for the BI client library (com.zalvaza.cogfusion), written from the project's callers: the values of the runOption enumeration
package com.zalvaza.cogfusion.enumeration.factory;

import com.zalvaza.cogfusion.enumeration.IRunOptionEnum;
import com.zalvaza.cogfusion.impl.enumeration.CognosEnum;

public interface IRunOptionEnumFactory {
	default IRunOptionEnum Archive() { return fromValue("archive"); }
	default IRunOptionEnum Burst() { return fromValue("burst"); }
	default IRunOptionEnum Data() { return fromValue("data"); }
	default IRunOptionEnum LayoutParameters() { return fromValue("layoutParameters"); }
	default IRunOptionEnum OutputEncapsulation() { return fromValue("outputEncapsulation"); }
	default IRunOptionEnum OutputFormat() { return fromValue("outputFormat"); }
	default IRunOptionEnum OutputLocale() { return fromValue("outputLocale"); }
	default IRunOptionEnum Prompt() { return fromValue("prompt"); }
	default IRunOptionEnum SaveAs() { return fromValue("saveAs"); }
	default IRunOptionEnum SaveOutput() { return fromValue("saveOutput"); }
	default IRunOptionEnum SecondaryWaitThreshold() { return fromValue("secondaryWaitThreshold"); }
	default IRunOptionEnum SelectionBasedFeatures() { return fromValue("selectionBasedFeatures"); }
	default IRunOptionEnum VerticalElements() { return fromValue("verticalElements"); }
	default IRunOptionEnum XslURL() { return fromValue("xslURL"); }
	default IRunOptionEnum fromValue(String aValue) { return new CognosEnum("runOption", aValue); }
}
