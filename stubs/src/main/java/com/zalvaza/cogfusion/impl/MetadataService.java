// Stand-in for the BI client library (com.zalvaza.cogfusion), written from the project's callers: the metadata service, which the callers only obtain.
package com.zalvaza.cogfusion.impl;

import com.zalvaza.cogfusion.service.IMetadataService;

public class MetadataService extends AbstractService implements IMetadataService {

	public MetadataService(CognosSession aSession) {
		super(aSession);
	}
}
