/*
 * Keeps report parameters in a map keyed by parameter name, so adding a parameter whose name is
 * already present replaces the earlier one. Parameters come in through the add methods, from a
 * CrnParameterSet or from JAXB unmarshalling, and go out as a CrnParameterSet, a dom4j element, a
 * list copy or XML. For XML, JAXB works on the xmlParameters field: beforeMarshal fills it from
 * the map and afterUnmarshal merges it back and clears it. Equality and hash code depend only on
 * the map's contents.
 */
package com.zennoza.rcl.core;

import com.zennoza.ftl.util.xml.ISupportsDomRepresentation;
import com.zennoza.rcl.crn.CrnBoundedRangeParameterValue;
import com.zennoza.rcl.crn.CrnParameter;
import com.zennoza.rcl.crn.CrnParameterSet;
import com.zennoza.rcl.crn.CrnSimpleParameterValue;
import com.zennoza.rcl.crn.CrnUnboundedEndRangeParameterValue;
import com.zennoza.rcl.crn.CrnUnboundedStartRangeParameterValue;
import com.zennoza.rcl.crn.ICrnParameterValue;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Branch;
import org.dom4j.Element;

/**
 * <p>Represents a set of report parameters.
 * Internally maintains them in a sorted {@link TreeMap} keyed by parameter name
 * </p>
 */
@XmlRootElement
public class ReportParameterSet implements ISupportsDomRepresentation, Serializable {
	private static final long serialVersionUID = 1L;

	private static final Log log = LogFactory.getLog(ReportParameterSet.class);
	
	private Map <String, IReportParameter> parameters = new TreeMap<String, IReportParameter>();
	
	public boolean hasParameter(String aParamName) {
		// A stored value is never null, since adding calls getName on it first, so a null lookup
		// means the name is absent.
		return getParameter(aParamName)!= null;
	}
	
	
	public IReportParameter getParameter(String aParamName) {
		return parameters.get(aParamName);
	}
	
	public void addParameter(IReportParameter aParam) {
		// Replaces any parameter already stored under the same name.
		parameters.put(aParam.getName(), aParam);
	}
	
	public int getSize() {
		return parameters.size();
	}
	
	public void clear() {
		parameters.clear();
	}
	
	/** What JAXB reads and writes in place of getParameters, whose copy would take no values. */
	@XmlElement(name = "parameters", type = DefaultReportParameter.class)
	private Collection<IReportParameter> xmlParameters;

	/**
	 * JAXB calls this by its signature just before writing, so the XML sees a snapshot of the map.
	 */
	void beforeMarshal(Marshaller aMarshaller) { xmlParameters = getParameters(); }

	void afterUnmarshal(Unmarshaller anUnmarshaller, Object aParent) {
		// Merges into the map rather than replacing it; clearing the field afterwards stops it
		// holding a second, stale reference to the parameters.
		if (xmlParameters != null) setParameters(xmlParameters);
		xmlParameters = null;
	}

	@XmlTransient
	public Collection<IReportParameter> getParameters() {
		// A new list, so callers may change it without changing the set, though its elements are
		// the stored parameter objects themselves.
		Collection<IReportParameter> c = new ArrayList<IReportParameter>();
		c.addAll(parameters.values());
		return c;
	}
	
	public void setParameters(Collection<IReportParameter> aParameters) {
		// Adds to the existing entries without clearing them; if two entries share a name, the
		// later one wins.
		for (IReportParameter parameter : aParameters) {
			parameters.put(parameter.getName(),parameter);
		}
	}
	
	@XmlTransient
	Map getParametersMap() { return parameters; }

	public IReportParameter addParameter(String aName) {
		// The cast selects the String overload; a bare null would be ambiguous between the String,
		// String[] and CrnParameter overloads.
		return addParameter(aName,(String)null);
	}
	
	public void removeParameter(String aParamName) {
		parameters.remove(aParamName);
	}
	
	public void removeMultipleParameters(String [] aParamNames) {
		// Names that are not present are ignored.
		for (int i = 0; i < aParamNames.length; i++) {
			removeParameter(aParamNames[i]);
		}

	}
	/**
	 * Adds a new parameter with given name and value
	 * @param aName
	 * @param aValue
	 */
	public IReportParameter addParameter(String aName, String aValue) {
		DefaultReportParameter param = new DefaultReportParameter(aName,aValue);
		addParameter(param);
		return param;
	}
	
	/**
	 * Adds a new parameter with given name and the value(s)
	 * @param aName
	 * @param aValues
	 */
	public IReportParameter addParameter(String aName, String [] aValues) {
		DefaultReportParameter param = new DefaultReportParameter(aName);
		param.setValues(aValues);
		addParameter(param);
		return param;
	}
	
	/**
	 * Adds all paramaters from given {@link CrnParameterSet}
	 * 
	 * @param aCrnParameterSet
	 */
	public void addParameters(CrnParameterSet aCrnParameterSet) {
		// A null set is a no-op.
		if (aCrnParameterSet == null) return;
		Iterator iter = aCrnParameterSet.getParameters().iterator();
		while (iter.hasNext()) {
			addParameter ((CrnParameter)iter.next());
		}
	}

	/**
	 * Adds given crn parameter to the parameter set
	 * 
	 * @param aCrnParameter
	 */
	public IReportParameter addParameter(CrnParameter aCrnParameter) {
		// A null parameter adds nothing and returns null.
		if (aCrnParameter == null) return null;
		DefaultReportParameter param = new DefaultReportParameter(aCrnParameter.getName());
		 
		Iterator iter = aCrnParameter.getValues().iterator();
		while (iter.hasNext()) {
			ICrnParameterValue eachCrnParamValue = (ICrnParameterValue) iter.next();
			// Each CRN value kind is wrapped in the matching report value class, keeping the value
			// order.
			if (eachCrnParamValue instanceof CrnSimpleParameterValue) {
				param.getValues().add(
					new ConcreteReportParameterValue(param,(CrnSimpleParameterValue)eachCrnParamValue));
			}
			else if (eachCrnParamValue instanceof CrnBoundedRangeParameterValue) {
				param.getValues().add(new BoundedReportParameterValue(param,(CrnBoundedRangeParameterValue)eachCrnParamValue));
			}
			else if (eachCrnParamValue instanceof CrnUnboundedEndRangeParameterValue) {
				param.getValues().add(new UnboundedEndRangeParameterValue(param,(CrnUnboundedEndRangeParameterValue)eachCrnParamValue));
			}
			else if (eachCrnParamValue instanceof CrnUnboundedStartRangeParameterValue) {
				param.getValues().add(new UnboundedStartRangeParameterValue(param,(CrnUnboundedStartRangeParameterValue)eachCrnParamValue));
			}
			else {
				// The put comes after this loop, so a parameter with an unsupported value is never
				// stored and the set is left unchanged.
				throw new RuntimeException("parameter value type not supported: [" + eachCrnParamValue.getClass() + "]");	
			}
		}
		
		parameters.put(param.getName(),param);
		return param;
	}
	
	
	/**
	 * Adds multiple parameters given name and value arrays.
	 * Each index in the name array correspond to index in values array.
	 * @param aName
	 * @param aValues
	 */
	public void addMultipleParameters(String [] aName, String [] aValues) {		
		// Pairs names and values by index; if aValues is shorter, an
		// ArrayIndexOutOfBoundsException is thrown after the earlier pairs have been added, and
		// extra values are ignored.
		for (int i = 0; i < aName.length; i++) {
			addParameter(aName[i],aValues[i]);
		}
	}

	/**
	 * Renames a parameter
	 * @param aOldName
	 * @param aNewName
	 */
	public void renameParameter(String aOldName, String aNewName) {
		log.debug ("renaming parameter [" + aOldName + "] -> [" + aNewName + "]");
		// Casts the stored parameter, so one that does not implement IReportParameterInternal
		// causes a ClassCastException.
		IReportParameter param = getParameter(aOldName);
		if (param != null) {
			IReportParameterInternal paramInternal = (IReportParameterInternal) param;
			if (paramInternal == null) throw new IllegalStateException ("concrete parameter doesn't support IReportParameterInternal");
			// The entry must be removed while it is still keyed by the old name; renaming first
			// would leave it under a stale key. Re-adding replaces any parameter that already has
			// aNewName.
			removeParameter(aOldName);
			paramInternal.setName(aNewName);
			addParameter(paramInternal);
		}
		else {
			log.debug("warning, trying to rename non-existant parameter [" + aOldName + "]");
		}
	}	
	
	public void addAllParameters(ReportParameterSet aReportParameterSet) {
		// Copies entries from the live map of the other set, so both sets share the same parameter
		// objects and same-named entries here are overwritten.
		parameters.putAll(aReportParameterSet.getParametersMap());		
	}
	
	public void resolveFuzzyValues(IParameterResolutionContext aContext) {
		IReportParameter eachParam = null;
		Iterator itor = this.parameters.values().iterator();
		while (itor.hasNext()) {
			eachParam = (IReportParameter) itor.next();
			// Only parameters that report fuzzy values are asked to resolve them.
			if (eachParam.hasFuzzyValues()) {
				eachParam.resolveFuzzyValues(aContext);
			}
		}
	}
	
	
	/**
	 * Creates as a new {@link CrnParameterSet} from this ReportParameterSet
	 * @return
	 */
	public CrnParameterSet asCrnParameterSet() {
		CrnParameterSet newSet = new CrnParameterSet();
		addToCrnParameterSet(newSet);
		return newSet;
	}
	
	
	/**
	 * Appends to a given {@link CrnParameterSet}
	 * @param aNewSet
	 */
	public void addToCrnParameterSet(CrnParameterSet aNewSet) {
		Iterator paramItor = this.parameters.values().iterator();
		while (paramItor.hasNext()) {
			IReportParameter param = (IReportParameter) paramItor.next();
			// Creates one CRN parameter per name and converts each value in stored order; with an
			// existing target set, the outcome for a repeated name depends on
			// CrnParameterSet.addParameter.
			CrnParameter crnParameter = aNewSet.addParameter(param.getName());
			Iterator valueItor = param.getValues().iterator();
			while (valueItor.hasNext()) {
				IReportParameterValue value = (IReportParameterValue) valueItor.next();
				crnParameter.getValues().add(value.asCrnParameterValue());
			}		
		}
	}

	@Override
	public String toString() {
		if (parameters == null) return "null";
		// Sizes the buffer at about 64 characters per parameter, e.g. 3 parameters give a capacity
		// of 192.
		StringBuffer buff = new StringBuffer(parameters.size() * 64);
		buff.append("ReportParameterSet { \n");
		Iterator itor = parameters.values().iterator();
		while (itor.hasNext()) {
			buff.append("   " + itor.next().toString() + "\n");
		}
		buff.append("}");
		return buff.toString();
	}
	
	

	@Override
	public Element toDomElement(Branch aParent) {
		// Each parameter appends its own child element under this one, in name order.
		Element paramSet = aParent.addElement("reportParameterSet");
		
		Iterator itor = this.parameters.values().iterator();
		while (itor.hasNext()) {
			((IReportParameter)itor.next()).toDomElement(paramSet);
		}
		
		return paramSet;
	}
	
    @Override
    public boolean equals(Object anObject) {
        if (this == anObject) {
            return true;
        }
        if (!(anObject instanceof ReportParameterSet)) {
            return false;
        }
        ReportParameterSet reportParameterSet = (ReportParameterSet) anObject;
        // Compares maps by their entries, so equality depends on how IReportParameter
        // implementations define equals.
        if (this.parameters != null ? !this.parameters.equals(reportParameterSet.parameters) : reportParameterSet.parameters != null) {
            return false;
        }
        return true;
    }
    
    @Override
    public int hashCode() {
        return (this.parameters != null ? this.parameters.hashCode() : 0);
    }	
    
    
    /**
     * Lets renameParameter change a stored parameter's name, which the public interface does not
     * expose.
     */
    interface IReportParameterInternal extends IReportParameter {
		void setName (String aName);
	} 


}
