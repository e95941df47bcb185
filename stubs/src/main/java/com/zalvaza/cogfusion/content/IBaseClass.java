// Stand-in for the BI client library (com.zalvaza.cogfusion), written from the project's callers: the client interface IBaseClass, with the members the callers use
package com.zalvaza.cogfusion.content;

import com.zalvaza.cogfusion.IAncestorInfo;
import com.zalvaza.cogfusion.IMultilingualToken;
import com.zalvaza.cogfusion.IPolicy;
import com.zalvaza.cogfusion.ISchemaInfo;
import com.zalvaza.cogfusion.enumeration.IClassEnum;
import com.zalvaza.cogfusion.enumeration.IPropEnum;
import java.util.Calendar;
import java.util.List;

public interface IBaseClass {
	String getSearchPath();
	void setSearchPath(String aSearchPath);
	String getStoreID();
	void setStoreID(String aStoreID);
	String getDefaultName();
	void setDefaultName(String aDefaultName);
	List<IMultilingualToken> getName();
	void setName(List<IMultilingualToken> aName);
	List<IPolicy> getPolicies();
	void setPolicies(List<IPolicy> aPolicies);
	IClassEnum getObjectClass();
	Long getVersion();
	List<IAncestorInfo> getAncestors();
	Calendar getModificationTime();
	ISchemaInfo getSchemaInfo(IPropEnum aProp);
	void setSchemaInfo(IPropEnum aProp, ISchemaInfo aInfo);
	boolean isPropertyPopulated(IPropEnum aProp);
	void removeProperty(IPropEnum aProp);
}
