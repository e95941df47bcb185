// Stand-in for the BI client library (com.zalvaza.cogfusion), written from the project's callers: a fault the server answered with.
package com.zalvaza.cogfusion.exception;

import org.apache.axis.AxisFault;

public class RemoteRuntimeException extends RuntimeException {

	public RemoteRuntimeException(AxisFault aFault) {
		super(aFault.getFaultString(), aFault);
	}

	public AxisFault getAxisFault() {
		return (AxisFault) getCause();
	}
}
