package com.zennoza.rcl.core;

import com.zennoza.rcl.crn.CrnReport;
import com.zennoza.rcl.crn.config.EnumerationAdapter;
import com.zennoza.rcl.crn.reportspec.AbstractCrnChart;
import com.zennoza.rcl.crn.reportspec.CrnBarChart;
import com.zennoza.rcl.crn.reportspec.CrnChartTypeEnum;
import com.zennoza.rcl.crn.reportspec.CrnColumnChart;
import com.zennoza.rcl.crn.reportspec.CrnLineChart;
import com.zennoza.rcl.crn.reportspec.CrnPieChart;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.dom4j.Branch;
import org.dom4j.Element;

/**
 * Converts 1 type of chart to another.
 */
@XmlRootElement
public class ConvertChartDirective extends AbstractContentDirective
{

	private String targetXpath;
	private CrnChartTypeEnum newChartType;

	public ConvertChartDirective(String aTargetXpath, CrnChartTypeEnum aNewChartType)
	{
		this.targetXpath = aTargetXpath;
		this.newChartType = aNewChartType;
	}

	public ConvertChartDirective()
	{
		//JAXB
	}

	public ContentLocator getTarget()
	{
		return new ContentLocator(targetXpath);
	}


	public String getType()
	{
		return ContentDirectiveTypeEnum.CONVERT_CHART.getName();
	}

	public ContentDirectiveTypeEnum getEnumType()
	{
		return ContentDirectiveTypeEnum.CONVERT_CHART;
	}

	/**
	 * Leaves the report untouched if no chart is found at the XPath, or if the new type is not
	 * bar, column, line or pie. The result is false in every case, including after a conversion.
	 */
	public boolean applyToReport(CrnReport aReport)
	{
		AbstractCrnChart chartObject =
			aReport.getChartObject(targetXpath);
		if (chartObject != null)
		{
			if (CrnChartTypeEnum.BAR.equals(newChartType))
			{
				CrnBarChart.convert(chartObject);
			}
			else if (CrnChartTypeEnum.COLUMN.equals(newChartType))
			{
				CrnColumnChart.convert(chartObject);
			}
			else if (CrnChartTypeEnum.LINE.equals(newChartType))
			{
				CrnLineChart.convert(chartObject);
			}
			else if (CrnChartTypeEnum.PIE.equals(newChartType))
			{
				CrnPieChart.convert(chartObject);
			}
		}
		return false;
	}

	/**
	 * Appends a convertChart child carrying both fields as attributes and returns it; newChartType
	 * must be non-null here because its name is read.
	 */
	public Element toDomElement(Branch aParent)
	{
		return aParent.addElement("convertChart").addAttribute("targetXpath", targetXpath)
			.addAttribute("newChartType", newChartType.getName());
	}

	@XmlAttribute
	public String getTargetXpath()
	{
		return targetXpath;
	}


	public void setTargetXpath(String aTargetXpath)
	{
		targetXpath = aTargetXpath;
	}

	@XmlJavaTypeAdapter(EnumerationAdapter.class)
	public CrnChartTypeEnum getNewChartType()
	{
		return newChartType;
	}


	public void setNewChartType(CrnChartTypeEnum aNewChartType)
	{
		newChartType = aNewChartType;
	}

	public boolean equals(Object anObject)
	{
		if (this == anObject)
		{
			return true;
		}
		if ((anObject == null) || (this.getClass() != anObject.getClass()))
		{
			return false;
		}
		ConvertChartDirective that = (ConvertChartDirective) anObject;
		if (newChartType != null ? !newChartType.equals(that.newChartType) : that.newChartType != null)
		{
			return false;
		}
		if (targetXpath != null ? !targetXpath.equals(that.targetXpath) : that.targetXpath != null)
		{
			return false;
		}

		return true;
	}

	/**
	 * Combines the same two fields that equals compares, so equal directives hash alike. With both
	 * fields null the result is 0; with only a type set, it is 29 times 0 plus the type's hash.
	 */
	public int hashCode()
	{
		int result;
		result = (targetXpath != null ? targetXpath.hashCode() : 0);
		result = 29 * result + (newChartType != null ? newChartType.hashCode() : 0);
		return result;
	}
}
