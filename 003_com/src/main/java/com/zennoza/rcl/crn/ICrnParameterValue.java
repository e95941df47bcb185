/*
 * Parameter value that can be turned into a session-specific parameter item, and that reports
 * whether it is inclusive.
 */
package com.zennoza.rcl.crn;

import com.zalvaza.cogfusion.ICognosSession;
import com.zalvaza.cogfusion.IParmValueItem;

public interface ICrnParameterValue {

	IParmValueItem asParamValueItem(ICognosSession aSession);

	boolean isInclusive();
}
