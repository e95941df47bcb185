/*
 * Unchecked exception carrying a message plus a flag telling handlers whether its stack trace
 * should be logged.
 */
package com.zennoza.rcl.exception;

public class ErrorMessageException extends RuntimeException {

  /**
   * Stays false when the one-argument constructor is used.
   */
  private boolean logStackTrace;

  public ErrorMessageException(String aErrorMessage) {
    super(aErrorMessage);
  }

  public ErrorMessageException(String aErrorMessage, boolean aLogStackTrace) {
    super(aErrorMessage);
    logStackTrace = aLogStackTrace;
  }

  public boolean isLogStackTrace() {
    return logStackTrace;
  }

  public void setLogStackTrace(boolean logStackTrace) {
    this.logStackTrace = logStackTrace;
  }
}
