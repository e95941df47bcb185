package com.zennoza.rcl.crn;

import java.io.Serializable;

/**
 * Key identifying a report output by its output format and,
 * for burst output, by its burst key.
 */
public class ResponseKey implements Serializable	{
	private	OutputFormatEnum	outputFormat;
	private String				burstKey;
	
	/**
	 * The format must not be null, because equals and hashCode both dereference it.
	 */
	public ResponseKey(final OutputFormatEnum	aOutputFormat)	{
		outputFormat = aOutputFormat;
	}

	public OutputFormatEnum getOutputFormat() {
		return outputFormat;
	}
	
	/**
	 * Sets the key of the burst view of the report this output belongs to.
	 * @param	aBurstKey	The burst key, or null if the output is not burst
	 */
	public void setBurstKey(final String aBurstKey) {
		burstKey = aBurstKey;
	}

	public String getBurstKey() {
		return burstKey;
	}

	public boolean equals(final Object o)	{
		if (this == o)	{
			return (true);
		}

		if (!(o instanceof ResponseKey))	{
			return (false);
		}

		final ResponseKey that = (ResponseKey)o;

		// A null burst key matches only another null burst key. Two non-null burst keys must be
		// equal strings.
		if	(burstKey != null ? !burstKey.equals(that.burstKey) : that.burstKey != null)	{
			return (false);
		}

		if	(!outputFormat.equals(that.outputFormat))	{
			return (false);
		}

		return (true);
	}

	/**
	 * Built from the same two fields that equals compares, so equal keys hash alike. A null burst
	 * key contributes 0.
	 */
	public int hashCode() {
		int result;

		result = outputFormat.hashCode();
		result = 31	* result + (burstKey != null ? burstKey.hashCode() : 0);

		return result;
	}

	public String toString() {
		return	("Format[" + outputFormat + "]" + (burstKey != null ? (";BurstKey[" + burstKey + "]") : ""));
	}
}
