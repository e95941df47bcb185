// Stand-in for the BI client library (com.zalvaza.cogfusion), written from the project's callers: type IMetadataService
package com.zalvaza.cogfusion.service;

public interface IMetadataService extends ICognosService {
}
