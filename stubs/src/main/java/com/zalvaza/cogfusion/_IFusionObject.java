// Stand-in for the BI client library (com.zalvaza.cogfusion), written from the project's callers: the raw state behind a client object, and a new client object over it
package com.zalvaza.cogfusion;

public interface _IFusionObject {
	Object _getCognosObject();
	Object _newInstance(Object aCognosObject);
}
