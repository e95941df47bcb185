/*
 * Form bean that holds the ids of the report execution requests to re-run, with equality and
 * hashing based on the array contents.
 */
package com.zennoza.rcl.web.workspace;

import com.zennoza.rcl.web.framework.AbstractRclForm;

import java.util.Arrays;

public class ReExecuteForm extends AbstractRclForm {
	private Long[] rerId;

	public Long[] getRerId() {
		return rerId;
	}

	public void setRerId(Long[] aRerId) {
		this.rerId = aRerId;
	}

	/**
	 * Arrays.equals compares element by element and treats two null arrays as equal.
	 */
	public boolean equals(Object aRhs) {
		if (this == aRhs) return true;
		if (aRhs == null || getClass() != aRhs.getClass()) return false;
		ReExecuteForm that = (ReExecuteForm) aRhs;
		if (!Arrays.equals(this.rerId, that.rerId)) return false;
		return true;
	}
	public int hashCode() {
		return (this.rerId != null ? Arrays.hashCode(this.rerId) : 0);
	}
}
