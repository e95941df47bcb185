// Stand-in for the BI client library (com.zalvaza.cogfusion), written from the project's callers: the values of the archiveOption enumeration
package com.zalvaza.cogfusion.enumeration.factory;

import com.zalvaza.cogfusion.enumeration.ICognosEnum;
import com.zalvaza.cogfusion.impl.enumeration.CognosEnum;

public interface IArchiveOptionEnumFactory {
	default ICognosEnum ArchiveLocation() { return fromValue("archiveLocation"); }
	default ICognosEnum ConflictResolution() { return fromValue("conflictResolution"); }
	default ICognosEnum FilenameStub() { return fromValue("filenameStub"); }
	default ICognosEnum fromValue(String aValue) { return new CognosEnum("archiveOption", aValue); }
}
