// Stand-in for the BI client library (com.zalvaza.cogfusion), written from the project's callers: the property enumeration of servers from 8.4 on.
package com.zalvaza.cogfusion.impl.enumeration.factory;

import com.zalvaza.cogfusion.enumeration.IPropEnum;
import com.zalvaza.cogfusion.enumeration.factory.IPropEnumFactory;

public class PropEnumFactoryImpl_8_4 implements IPropEnumFactory {

	public IPropEnum ExpirationTime() {
		return fromValue("expirationTime");
	}
}
