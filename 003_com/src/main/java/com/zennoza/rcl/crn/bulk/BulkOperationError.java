/*
 * Records the search path, message and optional cause of one object that failed in a bulk
 * operation. Ordering, equality and hash all ignore the cause, so two errors that differ only in
 * cause are equal, and a sorted set keeps just one of them.
 */
package com.zennoza.rcl.crn.bulk;

/**
 * An error met while processing one object of a bulk operation. Errors sort by search path, then
 * by message.
 */
public class BulkOperationError implements Comparable<BulkOperationError> {

	private final String searchPath;

	private final String message;

	private final Throwable cause;

	public BulkOperationError(String aSearchPath, String aMessage, Throwable aCause) {
		searchPath = aSearchPath;
		message = aMessage;
		cause = aCause;
	}

	public int compareTo(BulkOperationError anOther) {
		// String.valueOf turns a null path or message into the text null, so comparing never
		// throws, and a null sorts as that word.
		int result = String.valueOf(searchPath).compareTo(String.valueOf(anOther.searchPath));
		return result != 0 ? result : String.valueOf(message).compareTo(String.valueOf(anOther.message));
	}

	public boolean equals(Object anObject) {
		return anObject instanceof BulkOperationError && compareTo((BulkOperationError) anObject) == 0;
	}

	public int hashCode() {
		return String.valueOf(searchPath).hashCode() * 31 + String.valueOf(message).hashCode();
	}

	public String toString() {
		return "[" + searchPath + "] " + message + (cause != null ? " (" + cause + ")" : "");
	}
}
