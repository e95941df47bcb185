// Stand-in for the BI client library (com.zalvaza.cogfusion), written from the project's callers: the client interface IRunOptionSaveAs, with the members the callers use
package com.zalvaza.cogfusion.option;

import com.zalvaza.cogfusion.IMultilingualToken;
import com.zalvaza.cogfusion.enumeration.ICognosEnum;
import com.zalvaza.cogfusion.enumeration.IRunOptionEnum;
import java.util.List;

public interface IRunOptionSaveAs extends IRunOption {
	IRunOptionEnum getName();
	void setName(IRunOptionEnum aName);
	ICognosEnum getObjectClass();
	void setObjectClass(ICognosEnum aClass);
	List<IMultilingualToken> getObjectName();
	void setObjectName(List<IMultilingualToken> aName);
	String getParentSearchPath();
	void setParentSearchPath(String aPath);
}
