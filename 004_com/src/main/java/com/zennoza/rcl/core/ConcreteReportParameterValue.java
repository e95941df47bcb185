/*
 * Holds one literal report parameter value with optional display text, and converts it into a
 * dom4j "paramValue" element or a CrnSimpleParameterValue. The getter falls back from display text
 * to the value, but the two converters read the raw fields and keep a null display text. The
 * nested BeanTransformer builds instances from arbitrary beans by reading named properties through
 * BeanUtils, for use wherever a commons-collections Transformer is accepted.
 */
package com.zennoza.rcl.core;

import com.zennoza.rcl.crn.CrnSimpleParameterValue;
import com.zennoza.rcl.crn.ICrnParameterValue;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.collections.Transformer;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Branch;
import org.dom4j.Element;

@XmlRootElement
public class ConcreteReportParameterValue extends AbstractReportParameterValue
{
	private static final Log log = LogFactory.getLog(ConcreteReportParameterValue.class);

	private String displayText;
	private String value;

	ConcreteReportParameterValue()
	{
	}

	public ConcreteReportParameterValue(IReportParameter aParameter, String aValue)
	{
		this(aParameter, null, aValue);
	}

	public ConcreteReportParameterValue(IReportParameter aParameter, String aDisplayText, String aValue)
	{
		super(aParameter);
		this.displayText = aDisplayText;
		this.value = aValue;
	}

	public ConcreteReportParameterValue(IReportParameter aReportParameter, CrnSimpleParameterValue aCrnSimpleParameterValue)
	{
		super(aReportParameter);
		this.displayText = aCrnSimpleParameterValue.getDisplay();
		this.value = aCrnSimpleParameterValue.getUse();
	}

	@Override
	@XmlAttribute
	public String getValue()
	{
		return value;
	}

	public void setValue(String aValue)
	{
		this.value = aValue;
	}

	@Override
	@XmlAttribute
	public String getDisplayText()
	{
		// With no display text the value is shown instead, so a value built with the two-argument
		// constructor displays as its value.
		return displayText != null ? displayText : value;
	}

	public void setDisplayText(String aDisplayText)
	{
		this.displayText = aDisplayText;
	}

	@Override
	public Element toDomElement(Branch aParent)
	{
		Element paramValue = aParent.addElement("paramValue");

		// Each child is written only when its field is non-null, and text passes through escapeXml
		// first, so a value without display text yields just a "value" child.
		if (displayText != null) paramValue.addElement("display").addText(StringEscapeUtils.escapeXml(displayText));
		if (value != null) paramValue.addElement("value").addText(StringEscapeUtils.escapeXml(value));

		return paramValue;
	}

	@Override
	public ICrnParameterValue asCrnParameterValue()
	{
		return new CrnSimpleParameterValue(displayText, value);
	}

	@Override
	public boolean isConcreteParameterValue()
	{
		return true;
	}

	@Override
	public boolean equals(Object anObject)
	{
		if (this == anObject) return true;
		if (anObject == null || getClass() != anObject.getClass()) return false;

		final ConcreteReportParameterValue that = (ConcreteReportParameterValue) anObject;

		// Only display text and value are compared; the parameter held by the superclass plays no
		// part, so equal values under different parameters are equal.
		if (displayText != null ? !displayText.equals(that.displayText) : that.displayText != null) return false;
		if (value != null ? !value.equals(that.value) : that.value != null) return false;

		return true;
	}

	@Override
	public int hashCode()
	{
		int result = (displayText != null ? displayText.hashCode() : 0);
		// Example: display "a" (hash 97) and value "b" (hash 98) give 29 * 97 + 98 = 2911.
		result = 29 * result + (value != null ? value.hashCode() : 0);
		return result;
	}

	@Override
	public String toString()
	{
		final StringBuffer buf = new StringBuffer();

		buf.append("\nconcreteReportParameterValue {");
		buf.append("\n\tdisplayText: [" + displayText + "]");
		buf.append("\n\tvalue: [" + value + "]");
		buf.append("\n}");

		return buf.toString();
	}

	public static class BeanTransformer implements Transformer
	{
		private String displayTextProperty;
		private String valueProperty;

		public BeanTransformer(String aValueProperty)
		{
			this.valueProperty = aValueProperty;
		}

		public BeanTransformer(String aDisplayTextProperty, String aValueProperty)
		{
			this.displayTextProperty = aDisplayTextProperty;
			this.valueProperty = aValueProperty;
		}

		public Object transform(Object anObject)
		{
			try
			{
				String theValue = BeanUtils.getSimpleProperty(anObject, valueProperty);
				// Without a display property, the display text is the value property's text, so
				// both fields hold the same string.
				String theDisplayText = displayTextProperty != null ? BeanUtils.getSimpleProperty(anObject, displayTextProperty) : theValue;
				// The result carries a null parameter.
				return new ConcreteReportParameterValue(null, theDisplayText, theValue);
			}
			catch (Exception e)
			{
				// Any BeanUtils failure, such as a missing or unreadable property, is logged and
				// rethrown unchecked, because transform cannot declare checked exceptions.
				log.error("exception occurred [" + e.getMessage() + "]", e);
				throw new RuntimeException(e);
			}
		}
	}
}
