/*
 * Wraps the updated object of type T as the success payload; the failure constructors leave it
 * null, so getUpdated then returns null.
 */
package com.zennoza.rcl.service.results;

import com.zennoza.rcl.base.BaseResult;

public class UpdateResult<T> extends BaseResult
{
  private T updated;

  public UpdateResult(T aUpdated) {
    this.updated = aUpdated;
  }

  public UpdateResult(String aFailureReason, int aFailureReasonCode) {
    super(aFailureReason, aFailureReasonCode);
  }

  public UpdateResult(Throwable anException, String aFailureReason) {
      super(anException, aFailureReason);
  }

  public UpdateResult(Throwable anException) {
    super(anException);
  }

  public T getUpdated() { return this.updated; }
}
