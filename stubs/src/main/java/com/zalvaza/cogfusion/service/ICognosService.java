// Stand-in for the BI client library (com.zalvaza.cogfusion), written from the project's callers: the client interface ICognosService, with the members the callers use
package com.zalvaza.cogfusion.service;

import com.zalvaza.cogfusion.IBiBusHeader;
import com.zalvaza.cogfusion.ICognosFactory;

public interface ICognosService {
	IBiBusHeader getBiBusHeader();
	ICognosFactory getFactory();
}
