// Stand-in for the BI client library (com.zalvaza.cogfusion), written from the project's callers: the client interface IMetadataService, with the members the callers use
package com.zalvaza.cogfusion.service;

public interface IMetadataService extends ICognosService {
}
