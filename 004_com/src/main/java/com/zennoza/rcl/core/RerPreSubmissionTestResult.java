package com.zennoza.rcl.core;

import com.zennoza.rcl.RclAppContext;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

import org.springframework.context.MessageSource;

/**
 * Represents the result of a pre-submission test of a report execution.
 */
@XmlRootElement(name="result")
public class RerPreSubmissionTestResult implements Serializable
{

	/**
	 * Succeeded when there are no failure reasons
	 */
	@XmlAttribute
	private boolean succeeded = true;

	/**
	 * The reasons for test failure
	 */
	private List<FailureReason> failureReasons = new ArrayList<FailureReason>(3);

	/**
	 * @return   true if the test succeeded and no failure reasons were added to this result; false otherwise.
	 */
	public boolean succeeded()
	{
		return this.succeeded;
	}

	/**
	 * Sets the succeeded flag.
	 *
	 * @param   aSucceeded   the value to which the flag should be set.
	 */
	public void setSucceeded(boolean aSucceeded)
	{
		// Setting true does not clear failure reasons, so the flag and the list can disagree.
		this.succeeded = aSucceeded;
	}

	/**
	 * Adds the given failure reason and sets the <code>succeeded</code> flag to <code>false</code>
	 *
	 * @param   aParamInfo	 the test parameter information
	 * @param   aFailureReason   the failure reason
	 */
	public void addFailure(ReportParameterInfo aParamInfo, String aFailureReason, int aFailureReasonCode)
	{
		// Every addFailure variant also clears the succeeded flag.
		failureReasons.add(new FailureReason(aParamInfo, aFailureReason, aFailureReasonCode));
		succeeded = false;
	}

	public void addFailure(String aFailureReason, int aFailureReasonCode)
	{
		// The failure recorded here has no parameter, so getParameter() returns null.
		failureReasons.add(new FailureReason(aFailureReason, aFailureReasonCode));
		succeeded = false;
	}

	/**
	 * Adds the given failure reason and sets the <code>succeeded</code> flag to <code>false</code>
	 *
	 * @param   aFailureReason   the failure reason
	 */
	public void addFailure(FailureReason aFailureReason)
	{
		failureReasons.add(aFailureReason);
		succeeded = false;
	}

	/**
	 * Gets the list of failure reasons, if any.
	 *
	 * @return   the list of failure reasons
	 */
	public List<FailureReason> getFailureReasons()
	{
		// This returns the live list. Entries added through it leave succeeded unchanged.
		return failureReasons;
	}


	void setFailureReasons(List<FailureReason> aReasons)
	{
		// Replacing the list does not update the succeeded flag.
		failureReasons=aReasons;
	}


	/**
	 * Pretty prints the failure reason messages as a concatenated string, one
	 * failure reason per line, using the given locale for the heading.
	 *
	 * @param   aRclLocale   the relevant locale for the test
	 *
	 * @return a pretty printed concatenated failure reason.
	 */
	public String prettyPrintFailureReasons(RclLocale aRclLocale)
	{
		StringBuffer buff = new StringBuffer(256);

		// The bean is looked up on every call, so the application context must already be set up.
		MessageSource localizedStrings = (MessageSource)RclAppContext.getAppContext().getBean("messageSource");

		// The flag decides the heading, not the list. Failure reasons are not printed while
		// succeeded is true.
		if (succeeded)
		{
			buff.append(
					  localizedStrings.getMessage("execution.noFailures", null, aRclLocale.getJavaLocale()) + "\n");
		}
		else
		{
			buff.append(
					  localizedStrings.getMessage("execution.failures", null, aRclLocale.getJavaLocale()) + "\n");

			Iterator itor = failureReasons.iterator();
			while (itor.hasNext())
			{
				FailureReason eachFailureReason = (FailureReason) itor.next();
				// Each reason is indented by three spaces on its own line. Reason text is printed
				// as stored and is not localized.
				buff.append("   " +
						    eachFailureReason.getFailureReason() + "\n");
			}
		}
		return buff.toString();
	}

	/**
	 * The type is marked XmlTransient, so JAXB does not bind the class itself and reasons appear
	 * only through the result's properties.
	 */
	@XmlTransient
	public static class FailureReason implements Serializable
	{
		/*
		 * NOTE: see the equals method below if adding instance variables.
		 */
		private ReportParameterInfo parameter;
		private String failureReason;
		private int failureCode;

		public static class Code
		{
			/**
			 * These are the values used for failureCode.
			 */
			public static final int MISSING_REQUIRED_PARAMETER = 0;
			public static final int MULTIPLE_VALUES_FOR_SINGLE_VALUED_PARAM = 1;
			public static final int EXECUTE_PERMISSION_DENIED = 2;
			public static final int MISSING_REPORT_IN_CRN = 3;
		}


		public FailureReason(String aFailureReason, int aFailureCode)
		{
			this.parameter = null;
         this.failureReason = aFailureReason;
			this.failureCode = aFailureCode;
			
		}

		public FailureReason(ReportParameterInfo aParameter, String aFailureReason, int aFailureCode)
		{
			this.parameter = aParameter;
         this.failureReason = aFailureReason;
			this.failureCode = aFailureCode;
			
		}

		void setParameter(ReportParameterInfo aParameter)
		{
			parameter = aParameter;
		}

		void setFailureReason(String aFailureReason)
		{
			this.failureReason = aFailureReason;
		}

		void setFailureCode(int aFailureCode)
		{
			this.failureCode = aFailureCode;
		}


		/**
		 * The parameter for which the failure occured
		 */
		@XmlElement
		public ReportParameterInfo getParameter()
		{
			return parameter;
		}

		/**
		 * The failure reason
		 *
		 * @return   the failure reason for the test
		 */
		@XmlAttribute
		public String getFailureReason()
		{
			return this.failureReason;
		}


		@XmlAttribute
		public int getFailureCode()
		{
			return failureCode;
		}

		/**
		 * Equality compares code, reason text and parameter. Any new field must be added here and
		 * to hashCode together.
		 */
		public boolean equals(Object anObject)
		{
			if (this == anObject)
			{
				return true;
			}
			if ((anObject == null) || (getClass() != anObject.getClass()))
			{
				return false;
			}

			final FailureReason failure = (FailureReason) anObject;

			if (failureCode != failure.failureCode)
			{
				return false;
			}
			if (failureReason != null ? !failureReason.equals(failure.failureReason) : failure.failureReason != null)
			{
				return false;
			}
			if (parameter != null ? !parameter.equals(failure.parameter) : failure.parameter != null)
			{
				return false;
			}

			return true;
		}

		public int hashCode()
		{
			int result;
			result = (parameter != null ? parameter.hashCode() : 0);
			result = 29 * result + (failureReason != null ? failureReason.hashCode() : 0);
			result = 29 * result + failureCode;
			return result;
		}
	}

}
