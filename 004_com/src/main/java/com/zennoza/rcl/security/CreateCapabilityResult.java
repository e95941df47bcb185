package com.zennoza.rcl.security;

import com.zennoza.rcl.base.BaseResult;

import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * A Result object that captures the detailed results from the createRclCapability
 * call. This object captures the new RclCapability if it succeeds.
 * 
 */
public class CreateCapabilityResult extends BaseResult {
	/**
	 * Declarations of the allowed FAILURE_CODE values.
	 */
	public static class FailureCode extends BaseResult.FailureCode {
		/**
		 * Numbering continues from the base class's getMaxId(), so these codes follow the base
		 * codes. If it returned 10, DUPLICATE_NAME would be 10 and PARENT_NOT_FOUND 11.
		 */
		private static int nextId = getMaxId();

		/*
		 * This block will cause problems if the values are duplicated
		 */
		public final static int DUPLICATE_NAME = nextId++;
		/**
		 * Add new codes only after this one. Inserting earlier shifts every later value.
		 */
		public final static int PARENT_NOT_FOUND = nextId++;
	}

	private RclCapability rclCapability;

	public CreateCapabilityResult() {
		super();
	}

	/**
	 * Constructor for a non-success result
	 * 
	 * @param aFailureReason
	 * @param aFailureReasonCode
	 */
	public CreateCapabilityResult(String aFailureReason, int aFailureReasonCode) {
		super(aFailureReason, aFailureReasonCode);
	}

	/**
	 * Constructor for a non-success result
	 * 
	 * @param anException
	 */
	public CreateCapabilityResult(java.lang.Throwable anException) {
		super(anException);


	}

	/**
	 * Constructor for a successful result.
	 * 
	 * @param aRclCapability
	 */
	public CreateCapabilityResult(RclCapability aRclCapability) {
		super();
		// Only this constructor sets the capability. All the others leave it null.
		this.rclCapability = aRclCapability;
	}

	public RclCapability getRclCapability() {
		return rclCapability;
	}

	@Override
	public String toString() {
		// The capability itself is left out of this text, even on success.
		return new ToStringBuilder(this).append("failureCode",
				getFailureReasonCode()).append("failureReason",
				getFailureReason()).append("cause", getCause()).toString();
	}
}
