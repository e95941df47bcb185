// Stand-in for the BI client library (com.zalvaza.cogfusion), written from the project's callers: the client interface IUiClass, with the members the callers use
package com.zalvaza.cogfusion.content;

import com.zalvaza.cogfusion.IMultilingualString;
import java.util.List;

public interface IUiClass extends IBaseClass {
	String getDefaultDescription();
	void setDefaultDescription(String aDefaultDescription);
	String getDefaultScreenTip();
	void setDefaultScreenTip(String aDefaultScreenTip);
	List<IMultilingualString> getDescription();
	void setDescription(List<IMultilingualString> aDescription);
	List<IMultilingualString> getScreenTip();
	void setScreenTip(List<IMultilingualString> aScreenTip);
}
