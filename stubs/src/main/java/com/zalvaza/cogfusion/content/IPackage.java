// Stand-in for the BI client library (com.zalvaza.cogfusion), written from the project's callers: the client interface IPackage, with the members the callers use
package com.zalvaza.cogfusion.content;

import com.zalvaza.cogfusion.IRetentionRule;
import com.zalvaza.cogfusion.enumeration.IUiComponentEnum;
import java.util.List;

public interface IPackage extends IFolder {
	String getRoutingServerGroup();
	void setRetentions(List<IRetentionRule> aRetentions);
	void setUserInterfaces(List<IUiComponentEnum> aInterfaces);
}
