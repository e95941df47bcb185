// Stand-in for the BI client library (com.zalvaza.cogfusion), written from the project's callers: the client interface IParameter, with the members the callers use
package com.zalvaza.cogfusion;

import com.zalvaza.cogfusion.enumeration.ICognosEnum;
import com.zalvaza.cogfusion.enumeration.IParameterCapabilityEnum;
import java.util.List;

public interface IParameter {
	List<IParameterCapabilityEnum> getCapabilities();
	List<IMultilingualString> getCaption();
	String getModelFilterItem();
	String getName();
	ICognosEnum getType();
}
