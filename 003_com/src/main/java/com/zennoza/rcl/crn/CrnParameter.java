/*
 * Models a named report parameter that holds an ordered list of values, which can be single
 * choices or bounded or unbounded ranges, and converts it to the session library's
 * IParameterValue. Values are appended through the fluent add methods, replaced wholesale by the
 * setValues overloads, or rebuilt from select XML by a SAX pass. In that pass the nested handler
 * collects options and assembles range values from their start and end children. asParameterValue
 * walks the list in order and asks each element for its own item, so the list must hold only
 * ICrnParameterValue instances.
 */
package com.zennoza.rcl.crn;

import com.zalvaza.cogfusion.ICognosSession;
import com.zalvaza.cogfusion.IParameterValue;
import com.zalvaza.cogfusion.IParmValueItem;
import com.zalvaza.cogfusion.ISimpleParmValueItem;

import java.io.Serializable;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.time.StopWatch;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.ElementPath;
import org.dom4j.io.SAXReader;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class CrnParameter implements Serializable {


	//--------------------------------------------------------------------------
	// class data
	//--------------------------------------------------------------------------
	private static final Log log = LogFactory.getLog(CrnParameter.class);
	private static final long serialVersionUID = 1L;


	//--------------------------------------------------------------------------
	// constructors
	//--------------------------------------------------------------------------
	public CrnParameter(String aName) {
		this.name = aName;
	}

	/**
	 * A null array throws, because setValues reads its length.
	 */
	public CrnParameter(String aName, String[] aValues) {
		this.name = aName;
		setValues(aValues);
	}

	public CrnParameter(String aName, String aValue) {
		this.name = aName;
		setValue(aValue);
	}


	//--------------------------------------------------------------------------
	// getters/setters
	//--------------------------------------------------------------------------
	public String getName() {
		return name;
	}

	public List getValues() {
		return values;
	}

	/**
	 * The add methods append rather than replace, and they return this so calls can be chained;
	 * for example, new CrnParameter("p").addValue("a").addValue("b") ends with two values.
	 */
	public CrnParameter addValue(String aUseValue) {
		values.add(new CrnSimpleParameterValue(aUseValue));
		return this;
	}

	public CrnParameter addValue(String aDisplayName, String aUseValue) {
		values.add(new CrnSimpleParameterValue(aDisplayName, aUseValue));
		return this;
	}

	/**
	 * The shorter range overloads default to inclusive bounds and delegate to the overload that
	 * takes the flag.
	 */
	public CrnParameter addBoundedRangeValue(String aStartValue, String aEndValue) {
		addBoundedRangeValue(aStartValue, aEndValue, true);
		return this;
	}

	public CrnParameter addBoundedRangeValue(String aStartValue, String aEndValue, boolean aIsInclusive) {
		values.add(new CrnBoundedRangeParameterValue(aStartValue, aEndValue, aIsInclusive));
		return this;
	}

	public CrnParameter addBoundedRangeValue(ISimpleParmValueItem aStart, ISimpleParmValueItem aEnd, boolean aInclusive) {
		values.add(new CrnBoundedRangeParameterValue(aStart, aEnd, aInclusive));
		return this;
	}

	public CrnParameter addUnboundedStartRangeValue(String aEndValue) {
		addUnboundedStartRangeValue(aEndValue, true);
		return this;
	}

	public CrnParameter addUnboundedStartRangeValue(String aEndValue, boolean aIsInclusive) {
		values.add(new CrnUnboundedStartRangeParameterValue(aEndValue, aIsInclusive));
		return this;
	}

	public CrnParameter addUnboundedStartRangeValue(ISimpleParmValueItem aEnd, boolean aInclusive) {
		values.add(new CrnUnboundedStartRangeParameterValue(aEnd, aInclusive));
		return this;
	}

	public CrnParameter addUnboundedEndRangeValue(String aStartValue) {
		addUnboundedEndRangeValue(aStartValue, true);
		return this;
	}

	public CrnParameter addUnboundedEndRangeValue(String aStartValue, boolean aIsInclusive) {
		values.add(new CrnUnboundedEndRangeParameterValue(aStartValue, aIsInclusive));
		return this;
	}

	public CrnParameter addUnboundedEndRangeValue(ISimpleParmValueItem aStart, boolean aInclusive) {
		values.add(new CrnUnboundedEndRangeParameterValue(aStart, aInclusive));
		return this;
	}

	/**
	 * The list is cleared first, so this replaces rather than appends. When a display array is
	 * given it is indexed in step with the use values and must be at least as long. When it is
	 * null, each value is built from its use value alone. Example: (["One","Two"], ["1","2"])
	 * gives two values, One/1 and Two/2.
	 */
	public void setValues(String[] aDisplayValue, String[] aUseValue) {
		values.clear();
		for (int i = 0; i < aUseValue.length; ++i) {
			if (aDisplayValue != null) {
				values.add(new CrnSimpleParameterValue(aDisplayValue[i], aUseValue[i]));
			} else {
				values.add(new CrnSimpleParameterValue(aUseValue[i]));
			}
		}
	}

	public void setValues(String[] aUseValues) {
		setValues(null, aUseValues);
	}

	/**
	 * Wrapping both strings in one-element arrays means a single call leaves exactly one value,
	 * discarding any earlier ones.
	 */
	public void setValue(String aDisplayValue, String aUseValue) {
		setValues(new String[]{aDisplayValue}, new String[]{aUseValue});
	}

	public void setValue(String aUseValue) {
		setValues(null, new String[]{aUseValue});
	}

	/**
	 * The given list itself is stored, so later changes by the caller show up in this parameter.
	 * Its elements must implement ICrnParameterValue or asParameterValue fails on the cast.
	 */
	public void setValues(List aValues) {
		this.values = aValues;
	}

	public IParameterValue asParameterValue(ICognosSession aCognosSession) {
		IParameterValue crnParamValue = aCognosSession.getFactory().newParameterValue();
		crnParamValue.setName(name);
		// Items are built in list order; an empty value list yields a parameter value with an
		// empty item list.
		List<IParmValueItem> crnParamValueItems = new ArrayList<IParmValueItem>(values.size());
		for (int i = 0; i < values.size(); ++i) {
			ICrnParameterValue eachValue = (ICrnParameterValue) values.get(i);
			crnParamValueItems.add(eachValue.asParamValueItem(aCognosSession));
		}
		crnParamValue.setValue(crnParamValueItems);
		return crnParamValue;
	}

	public boolean equals(Object anObject) {
		if (this == anObject) return true;
		if (anObject == null || getClass() != anObject.getClass()) return false;

		final CrnParameter that = (CrnParameter) anObject;

		// Equality covers the name and the whole value list in order, using each value's own
		// equals.
		if (name != null ? !name.equals(that.name) : that.name != null) return false;
		if (values != null ? !values.equals(that.values) : that.values != null) return false;

		return true;
	}

	public int hashCode() {
		int result;
		result = (name != null ? name.hashCode() : 0);
		// Combining the name and list hashes with 29 keeps the hash consistent with equals. Adding
		// values after this object is placed in a hashed collection changes its hash.
		result = 29 * result + (values != null ? values.hashCode() : 0);
		return result;
	}

	public String toString() {
		StringBuffer buff = new StringBuffer(128);
		buff.append("CrnParameter: name = [" + name + "], param values = [");
		if (values != null) {
			for (int i = 0; i < values.size(); ++i) {
				buff.append(values.get(i) + ", ");
			}
			// Example: values A and B give "param values = [A, B]"; with no values the delete is
			// skipped and the text ends in "[]".
			if (!values.isEmpty()) {
				buff.delete(buff.length() - 2, buff.length());	// clip off last ", "
			}
		}
		buff.append("]");
		return buff.toString();
	}

	/**
	 * Only the values come from the XML; the name is taken from the caller.
	 */
	public static CrnParameter parseFromCognosSelectXml(String aParamName, String aSelectXml) {
		CrnParameter param = new CrnParameter(aParamName);
		param.setValues(parseValuesFromCognosSelectXml(aSelectXml));
		return param;
	}

	/**
	 * The whole string is parsed in memory, and elements with other tag names are ignored. A
	 * malformed document is logged and rethrown as an unchecked RuntimeException wrapping the
	 * DocumentException, so callers handle no checked exception.
	 */
	public static List<ICrnParameterValue> parseValuesFromCognosSelectXml(String aSelectXml) {
		try {
			StopWatch stopWatch = new StopWatch();
			stopWatch.start();
			SAXReader saxReader = new SAXReader();
			// never resolve external entities
			saxReader.setEntityResolver(new EntityResolver() {
				public InputSource resolveEntity(String aPublicId, String aSystemId) {
					return new InputSource(new StringReader(""));
				}
			});
			// The handler keeps state, so a fresh one per parse stops values and pending start or
			// end bounds from leaking between calls.
			ElementHandler elementHandler = new ElementHandler();
			saxReader.setDefaultHandler(elementHandler);
			saxReader.read(new StringReader(aSelectXml));
			stopWatch.stop();
			log.debug("took [" + stopWatch.toString() + "] to recreate ReportExecutionInputs from its corresponding XML");
			return elementHandler.getParameterValues();
		} catch (DocumentException e) {
			log.error("exception occurred [" + e.getMessage() + "]", e);
			throw new RuntimeException(e);
		}
	}

	//--------------------------------------------------------------------------
	// members
	//--------------------------------------------------------------------------
	private String name;
	private List values = new ArrayList();

	//------------------------------------------------------------------------------
	// dom4j ElementHandler implementation
	//------------------------------------------------------------------------------
	static class ElementHandler implements org.dom4j.ElementHandler {

		public ElementHandler() {}

		public void onStart(ElementPath aElementPath) {
			Element element = aElementPath.getCurrent();
			String tagName = element.getName();
			if ("selectOption".equals(tagName)) {
				// displayValue falls back to useValue when absent. Values are unescaped again
				// after the parser has decoded entities, so "&amp;lt;" in the XML ends as "<".
				String useValue = StringEscapeUtils.unescapeXml(element.attributeValue("useValue"));
				String displayValue = StringEscapeUtils.unescapeXml(element.attributeValue("displayValue", useValue));
				parameterValues.add(new CrnSimpleParameterValue(displayValue, useValue));
			} else if ("selectBoundRange".equals(tagName)) {
				log.warn("TODO: not parsing - selectBoundRange");
			} else if ("selectUnboundedEndRange".equals(tagName)) {
				log.warn("TODO: not parsing - selectUnboundedEndRange");
			} else if ("selectUnboundedStartRange".equals(tagName)) {
				log.warn("TODO: not parsing - selectUnboundedStartRange");
			} else if ("start".equals(tagName)) {
				String useValue = StringEscapeUtils.unescapeXml(element.attributeValue("useValue"));
				String displayValue = StringEscapeUtils.unescapeXml(element.attributeValue("displayValue", useValue));
				start = new CrnSimpleParameterValue(displayValue, useValue);
			} else if ("end".equals(tagName)) {
				String useValue = StringEscapeUtils.unescapeXml(element.attributeValue("useValue"));
				String displayValue = StringEscapeUtils.unescapeXml(element.attributeValue("displayValue", useValue));
				end = new CrnSimpleParameterValue(displayValue, useValue);
			}
		}

		/**
		 * Ranges are built at close time because their bounds are only known once the children
		 * have been read. An unbounded-end range uses only start, and an unbounded-start range
		 * uses only end. resetState then stops one range's bounds from carrying into the next.
		 * Example: a selectBoundRange with start 1 and end 5 adds one bounded value from 1 to 5.
		 */
		public void onEnd(ElementPath aElementPath) {
			Element element = aElementPath.getCurrent();
			String tagName = element.getName();
			if ("selectBoundRange".equals(tagName)) {
				CrnBoundedRangeParameterValue bounded = new CrnBoundedRangeParameterValue(start, end);
				parameterValues.add(bounded);
				resetState();
			} else if (
				"selectUnboundedEndRange".equals(tagName)) {
				CrnUnboundedEndRangeParameterValue unboundedEnd = new CrnUnboundedEndRangeParameterValue(start);
				parameterValues.add(unboundedEnd);
				resetState();
			} else if ("selectUnboundedStartRange".equals(tagName)) {
				CrnUnboundedStartRangeParameterValue unboundedStart = new CrnUnboundedStartRangeParameterValue(end);
				parameterValues.add(unboundedStart);
				resetState();
			}
		}

		public List<ICrnParameterValue> getParameterValues() {
			return parameterValues;
		}

		public void setParameterValues(List<ICrnParameterValue> aParameterValues) {
			this.parameterValues = aParameterValues;
		}

		private void resetState() {
			start = null;
			end = null;
		}

		/**
		 * getParameterValues returns this live list itself, not a copy.
		 */
		protected List<ICrnParameterValue> parameterValues = new ArrayList<ICrnParameterValue>();

		private CrnSimpleParameterValue start;
		private CrnSimpleParameterValue end;
	}

}
