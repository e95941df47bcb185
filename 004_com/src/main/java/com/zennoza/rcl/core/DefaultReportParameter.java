package com.zennoza.rcl.core;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlID;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Branch;
import org.dom4j.Element;

/**
 * Default <code>IReportParameter</code> implementation.
 *
 */
@XmlRootElement
public class DefaultReportParameter implements IReportParameter, ReportParameterSet.IReportParameterInternal, Serializable {

	private static final long serialVersionUID = 1L;


	private static final Log log = LogFactory.getLog(DefaultReportParameter.class);

	private String name;
	
	/**
	 * The no-arg constructor leaves this null. getStringValues, equals and hashCode handle null,
	 * but the other methods expect a list to have been set.
	 */
	private List<IReportParameterValue> values;



    /**
     * Constructor invoked by persistence layer.
     */
    DefaultReportParameter() {
    	
    }

    /**
	 * Construct a parameter with a name but no values.
	 */
	public DefaultReportParameter(String name) {
		this.name = name;
		this.values = new ArrayList<IReportParameterValue>();
	}
	
	/**
	 * Construct a parameter with a name and a single string value.
	 */
	public DefaultReportParameter(String name, String value) {
		this.name = name;
		// A null value gives an empty parameter rather than one entry holding null.
		if (value != null) {
			setValues( new String[] { value } );
		} else {
			this.values = new ArrayList<IReportParameterValue>();
		}
	}
	


	public void setValues(String[] stringValues) {
		
		// This replaces the list instead of appending to it, so earlier values are dropped. Each
		// string becomes a concrete value whose back-reference is this parameter.
		values = new ArrayList<IReportParameterValue>(stringValues.length);
		
		for (int i = 0; i < stringValues.length; i++) {
			values.add( new ConcreteReportParameterValue(this, stringValues[i]) );
		}
		
	}
	
	public void setValues(List<IReportParameterValue> values) {
		// The given list object itself is stored, so later adds or clears here also change the
		// caller's list.
		this.values = values;
	}

	@XmlAnyElement(lax = true)
    public List<IReportParameterValue> getValues() {
		return this.values;
	}
	
	public void sortValuesByDisplayText() {
		// Sorts in place by display text with nulls first. For example, the texts "b", null, "a"
		// end up as null, "a", "b". Non-null texts use case-sensitive String.compareTo, so "B"
		// sorts before "a".
		Collections.sort(values, new Comparator() {
			public int compare (Object aPv1, Object aPv2) {
				IReportParameterValue pv1 = (IReportParameterValue) aPv1;
				IReportParameterValue pv2 = (IReportParameterValue) aPv2;
				
				String text1 = pv1.getDisplayText();
				String text2 = pv2.getDisplayText();
				
				//trivial equality checks
				if (text1 != null) {
					if (text2 == null) {
						return 1;
					}
					return text1.compareTo(text2);
				} else if (text2 == null) {
					return 0;
				}
				
				//assume text1 < text2
				return -1;
			}
		});
	}



    @XmlAttribute
    @XmlID
    public String getName() {
        return this.name;
    }

    /**
	 * Used by persistence layer.
	 */
	public void setName(String name) {
        this.name = name;
    }
	
	/**
	 * Convenience method to get an array of all the string values associated with this parameter.
	 */
	@XmlTransient
    public String[] getStringValues() {
		
		// A null list gives a null result rather than an empty array, while an empty list gives a
		// zero-length array.
		String stringValues[] = null;
		
		if (values != null) {
			stringValues = new String[ values.size() ];
			
			int i = 0;
			for (Iterator iterator = values.iterator(); iterator.hasNext();) {
				IReportParameterValue reportParameterValue = (IReportParameterValue) iterator.next();
				// This collects getValue, not the display text, in list order.
				stringValues[i] = reportParameterValue.getValue();
				i++;
			}
		}
		
		return stringValues;
	}
	
	public IReportParameterValue addValue(String aDisplayText, String aValue) {		
		// Unlike setValues, this appends to the existing list. The new value is returned so the
		// caller can work with it further.
		ConcreteReportParameterValue delegate = new ConcreteReportParameterValue(this, aDisplayText, aValue);
		values.add(delegate);
		return delegate;
	}

	/**
	 * Add a single value (where displayText == value)
	 */
	public IReportParameterValue addValue(String aSingleValue) {
		ConcreteReportParameterValue delegate = new ConcreteReportParameterValue(this, aSingleValue);
		this.values.add(delegate);
		return delegate;
	}

	public IFuzzyReportParameterValue addFuzzyValue(String aFuzzyValue) {
		// The one-argument form just passes a null auxiliary value.
		return addFuzzyValue(aFuzzyValue, null);
	}

	public IFuzzyReportParameterValue addFuzzyValue(String aFuzzyValue, String aAuxiliaryValue) {
		FuzzyReportParameterValue newValue = new FuzzyReportParameterValue(this, aFuzzyValue);
		newValue.setAuxiliaryValue(aAuxiliaryValue);
		values.add(newValue);
		return newValue;
	}

	public List addValues(String[] aValues) {
		// Only the newly added values are returned, in input order, but each one is also appended
		// here. For example, adding {"x","y"} to a parameter holding "a" leaves three values and
		// returns two.
		List newValues = new ArrayList(aValues.length);
		for(int i = 0; i < aValues.length; i++) {
			newValues.add(addValue(aValues[i]));
		}
		return newValues;
	}

	public void clearValues() {
		// The list is emptied in place, so a list passed to setValues(List) is emptied too.
		values.clear();
	}

	@XmlTransient
    public IReportParameterType getType() {
		return ReportParameterTypes.GenericString.type;
	}

    public boolean hasFuzzyValues() {
        IReportParameterValue eachValue = null;
        // The scan stops at the first fuzzy value; an empty list gives false.
        for (Iterator valueItor = values.iterator(); valueItor.hasNext(); ) {
            eachValue = (IReportParameterValue) valueItor.next();
            if (eachValue.isFuzzyParameterValue()) { return true; }
        }//END SCAN ALL VALUES
        return false;
    }

    /**
     * Attempt to resolve all the fuzzy parameter values associated with this
     * IReportParameter, storing the resolved value and display text on each
     * fuzzy value.
     *
     * If there are any unresolvable fuzzy values, then an
     * <code>IllegalStateException</code> is raised.
     */
	public void resolveFuzzyValues(IParameterResolutionContext aContext) {
		
		// Resolvers are fetched once per call and tried in the collection's order for each fuzzy
		// value, and the first non-null result wins. If no resolver is eligible, any fuzzy value
		// fails.
		Collection resolvers = ParameterRegistry.getInstance().getEligibleResolvers(this);
		IParameterResolver eachResolver = null;

		IReportParameterValue eachParamValue = null;
		IFuzzyReportParameterValue fuzzyValue = null;
		ConcreteReportParameterValue concreteValue = null;

		for (Iterator valueItor = values.iterator(); valueItor.hasNext(); ) {
			
			eachParamValue = (IReportParameterValue) valueItor.next();

			//need to resolve this one?
			if (eachParamValue.isFuzzyParameterValue()) {
				fuzzyValue = (IFuzzyReportParameterValue) eachParamValue;

				//try to resolve this param value!
				
				boolean isResolved = false;
				for (Iterator resolverItor = resolvers.iterator(); resolverItor.hasNext(); ) {
					eachResolver = (IParameterResolver) resolverItor.next();
					
					concreteValue = eachResolver.resolveFuzzyParameterValue(aContext, fuzzyValue);
					if (concreteValue != null) {
						log.debug("successfully resolved fuzzy value [" + fuzzyValue.getFuzzyValue() + "] --> [" + concreteValue + "]");
						// The resolver's concrete result is copied onto the fuzzy value, which
						// stays in the list in its original place.
						fuzzyValue.setDerivedValue(concreteValue.getValue());
						fuzzyValue.setDerivedDisplayText(concreteValue.getDisplayText()); //TODO do we need display VALUE and display TEXT here?
						isResolved = true;
						break;
					}
				}//END FOR-ALL IPARAMETERRESOLVERS

				if (!isResolved) {
					// This stops at the first unresolved fuzzy value. Earlier fuzzy values keep
					// the derived values already set, and later ones are not tried.
					throw new IllegalStateException("the fuzzy parameter value [" + fuzzyValue.getDisplayText() + "] was not resolved");
				}
			}//END IF-VALUE-IS-FUZZY
		}//END FOR-ALL-VALUES

	}

	public Element toDomElement(Branch aParent) {

		Element paramElement = aParent.addElement("param");
		paramElement.addAttribute("name", name);
		paramElement.addAttribute("type", getType().getTypeName() );
		
		IReportParameterValue eachValue = null;
		Iterator valueItor = values.iterator();
		while (valueItor.hasNext()) {
			eachValue = (IReportParameterValue) valueItor.next();
			// Each value appends its own child under the param element, in list order.
			eachValue.toDomElement(paramElement);
		}
		
		return paramElement;
	}
	
    public String toString() {
    	StringBuffer buf = new StringBuffer();
    	// The values follow the name, one per line.
    	buf.append("defaultReportParameter{ name: " + name);
    	for (Iterator iter = values.iterator(); iter.hasNext();) {
			IReportParameterValue each = (IReportParameterValue) iter.next();
			buf.append("\n" + each.toString());
		}
    	buf.append("\n}");
    	return buf.toString();
    }

    public boolean equals(Object anObject)
    {
        if (this == anObject)
        {
            return true;
        }
        // Because this uses instanceof, a subclass instance can compare equal.
        if (!(anObject instanceof DefaultReportParameter))
        {
            return false;
        }
        final DefaultReportParameter defaultReportParameter = (DefaultReportParameter) anObject;

        if (name != null ? !name.equals(defaultReportParameter.name) : defaultReportParameter.name != null)
        {
            return false;
        }
        // List.equals makes the comparison order-sensitive, and it relies on each value's own
        // equals.
        if (values != null ? !values.equals(defaultReportParameter.values) : defaultReportParameter.values != null)
        {
            return false;
        }

        return true;
    }

    public int hashCode()
    {
        int result;
        result = (name != null ? name.hashCode() : 0);
        // hashCode uses the same two fields as equals, so equal parameters hash alike.
        result = 29 * result + (values != null ? values.hashCode() : 0);
        return result;
    }
	
}
