// Stand-in for the BI client library (com.zalvaza.cogfusion), written from the project's callers: a query answer that could not be read.
package com.zalvaza.cogfusion.exception;

public class QueryDeserializationException extends RuntimeException {

	public QueryDeserializationException(String aMessage, Throwable aCause) {
		super(aMessage, aCause);
	}
}
