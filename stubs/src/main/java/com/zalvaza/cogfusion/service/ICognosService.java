// Stand-in for the BI client library (com.zalvaza.cogfusion), written from the project's callers: type ICognosService
package com.zalvaza.cogfusion.service;

import com.zalvaza.cogfusion.IBiBusHeader;
import com.zalvaza.cogfusion.ICognosFactory;

public interface ICognosService {
	IBiBusHeader getBiBusHeader();
	ICognosFactory getFactory();
}
