// Stand-in for the BI client library (com.zalvaza.cogfusion), written from the project's callers: the client interface IAuthoredReport, with the members the callers use
package com.zalvaza.cogfusion.content;

import java.util.List;

public interface IAuthoredReport extends IBaseReport {
	Boolean getCanBurst();
	void setCanBurst(Boolean aCanBurst);
	List<IBaseClass> getMetadataModel();
	void setMetadataModel(List<IBaseClass> aMetadataModel);
	List<IBaseClass> getMetadataModelPackage();
	void setMetadataModelPackage(List<IBaseClass> aMetadataModelPackage);
	String getSpecification();
	void setSpecification(String aSpecification);
}
