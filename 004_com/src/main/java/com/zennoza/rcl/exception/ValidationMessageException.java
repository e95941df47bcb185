/*
 * Unchecked exception that carries only a validation message.
 */
package com.zennoza.rcl.exception;

public class ValidationMessageException extends RuntimeException {

  public ValidationMessageException(String aValidationMessage) {
    super(aValidationMessage);
  }
}
