// Stand-in for the BI client library (com.zalvaza.cogfusion), written from the project's callers: the values of the encoding enumeration
package com.zalvaza.cogfusion.enumeration.factory;

import com.zalvaza.cogfusion.enumeration.ICognosEnum;
import com.zalvaza.cogfusion.impl.enumeration.CognosEnum;

public interface IEncodingEnumFactory {
	default ICognosEnum Base64() { return fromValue("base64"); }
	default ICognosEnum MIME() { return fromValue("MIME"); }
	default ICognosEnum fromValue(String aValue) { return new CognosEnum("encoding", aValue); }
}
