package com.zennoza.rcl.core;

import com.zennoza.rcl.base.AbstractEntity;
import com.zennoza.rcl.core.dao.hibernate.ContentNodeReferenceAdapter;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * Holds info about a custom prompt, and the report to associated with it.
 */
@XmlRootElement
public class CustomPromptAssociation extends AbstractEntity implements Serializable
{
	private static final long serialVersionUID = 1L;
	private Long id;
	private CustomPrompt customPrompt;
	private Report report;
	private String extraPromptParams;
	private Set<CustomPromptParameterMapping> parameterMappings =
		new HashSet<CustomPromptParameterMapping>();


	public CustomPromptAssociation()
	{
	}

	/**
	 * The mapping set starts empty and extraPromptParams null. The report is not given this
	 * association here, unlike remove, which clears it.
	 */
	public CustomPromptAssociation(Report aReport, CustomPrompt aCustomPrompt)
	{
		report = aReport;
		customPrompt = aCustomPrompt;

	}

	public Long getId()
	{
		return id;
	}

	public void setId(Long aId)
	{
		id = aId;
	}

	@XmlJavaTypeAdapter(CustomPromptReferenceAdapter.class)
	public CustomPrompt getCustomPrompt()
	{
		return customPrompt;
	}

	public void setCustomPrompt(CustomPrompt aCustomPrompt)
	{
		customPrompt = aCustomPrompt;
	}

	@XmlAttribute
	@XmlJavaTypeAdapter(ContentNodeReferenceAdapter.class)
	public Report getReport()
	{
		return report;
	}

	public void setReport(Report aReport)
	{
		report = aReport;
	}

	@XmlAttribute
	public String getExtraPromptParams()
	{
		return extraPromptParams;
	}

	public void setExtraPromptParams(String aExtraPromptParams)
	{
		extraPromptParams = aExtraPromptParams;
	}

	/**
	 * The mapping records this association as its owner. Mappings compare by id and both names, so
	 * adding the same unsaved pair twice keeps only one entry.
	 */
	public void addParameterMapping(String aPromptScreenParamName, String aReportParamName)
	{
		parameterMappings.add(new CustomPromptParameterMapping(this, aPromptScreenParamName,
			aReportParamName));
	}

	public Set<CustomPromptParameterMapping> getParameterMappings()
	{
		return parameterMappings;
	}

	public void setParameterMappings(Set<CustomPromptParameterMapping> aParameterMappings)
	{
		this.parameterMappings = aParameterMappings;
	}

	/**
	 * Translates the specified parameter list for use on the prompt screen.
	 * This means going from:
	 * <p>
	 * [report param name] --> [prompt param name]
	 * 
	 * @return True if naming was applied, false otherwise.
	 */
	public boolean translateParamNamesForPromptScreen(ReportParameterSet aParamSet)
	{
		return doRenameParameters(aParamSet, true);
	}

	/**
	 * Translates the specified parameter list for use on the report.
	 * This means going from:
	 * <p>
	 * [prompt param name] --> [report param name]
	 * 
	 * @return True if naming was applied, false otherwise.
	 */
	public boolean tranlsateParameterNamesForReport(ReportParameterSet aParamSet)
	{
		return doRenameParameters(aParamSet, false);
	}

	/**
	 * This method renames the specified report parameters. Based on the
	 * specified parameter mapping.
	 * <p>
	 * If <code>aForPrompScreen</code>==TRUE, this will change names as
	 * follows: [report param name] --> [prompt screen param name].
	 * <p>
	 * Else if <code>aForPrompScreen</code>==FALSE, this will change names as
	 * follows: [prompt screen param name] --> [report param name].
	 * 
	 * @return True if any mappings exist and were applied, false otherwise.
	 */
	private boolean doRenameParameters(ReportParameterSet aParamSet, boolean aForPrompScreen)
	{
		boolean retVal = false;
		// True is returned whenever any mapping exists, regardless of whether renameParameter
		// found any of the names in aParamSet.
		if (getParameterMappings().size() > 0)
		{
			CustomPromptParameterMapping eachParamMapping = null;
			// HashSet iteration order is unspecified. Chained mappings such as A to B and B to C
			// can rename differently depending on that order.
			Iterator itor = getParameterMappings().iterator();
			while (itor.hasNext())
			{
				eachParamMapping = (CustomPromptParameterMapping) itor.next();
				if (aForPrompScreen)
				{
					aParamSet.renameParameter(eachParamMapping.getReportParameterName(),
						eachParamMapping.getPromptParameterName());
				}
				else
				{
					aParamSet.renameParameter(eachParamMapping.getPromptParameterName(),
						eachParamMapping.getReportParameterName());
				}
			}
			retVal = true;
		}
		return retVal;
	}


	/**
	 * Detaches this association from its report and custom prompt.
	 */
	public void remove()
	{
		// The report's back reference is cleared before the field is nulled, since afterwards the
		// report can no longer be reached. customPrompt is just dropped; nothing is called on it.
		if (report != null)
		{
			report.setCustomPromptAssociation(null);
			report = null;
		}
		customPrompt = null;
	}

	public boolean equals(Object anObject)
	{
		if (this == anObject)
		{
			return true;
		}
		if ((anObject == null) || !(anObject instanceof CustomPromptAssociation))
		{
			return false;
		}
		if (!super.equals(anObject))
		{
			return false;
		}
		CustomPromptAssociation that = (CustomPromptAssociation) anObject;
		if (customPrompt != null ? !customPrompt.equals(that.customPrompt)
			: that.customPrompt != null)
		{
			return false;
		}
		if (extraPromptParams != null ? !extraPromptParams.equals(that.extraPromptParams)
			: that.extraPromptParams != null)
		{
			return false;
		}
		if (parameterMappings != null ? !parameterMappings.equals(that.parameterMappings)
			: that.parameterMappings != null)
		{
			return false;
		}
		if (report != null ? !report.equals(that.report) : that.report != null)
		{
			return false;
		}
		return true;
	}

	public int hashCode()
	{
		int result;
		result = super.hashCode();
		result = 29 * result + (customPrompt != null ? customPrompt.hashCode() : 0);
		result = 29 * result + (report != null ? report.hashCode() : 0);
		result = 29 * result + (extraPromptParams != null ? extraPromptParams.hashCode() : 0);
		// Hashing the association hashes every mapping in the set, each of which includes its id.
		result = 29 * result + (parameterMappings != null ? parameterMappings.hashCode() : 0);
		return result;
	}


}
