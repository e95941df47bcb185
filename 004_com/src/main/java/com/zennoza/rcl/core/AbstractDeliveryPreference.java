package com.zennoza.rcl.core;

import com.zennoza.ftl.util.xml.ISupportsDomRepresentation;
import com.zennoza.rcl.crn.OutputFormatEnum;
import com.zennoza.rcl.crn.config.EnumerationAdapter;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.apache.commons.collections.Predicate;
import org.dom4j.Element;

/**
 * Base class holding the details common to all delivery preferences.
 */
@XmlRootElement
public abstract class AbstractDeliveryPreference implements Serializable, ISupportsDomRepresentation, IDeliveryPreference {

    private DeliveryTypeEnum deliveryType;
    /**
     * The delivery destination of this preference.
     */
    private Long destinationId;
	private boolean isEnabled;
	/**
	 * The list is held by reference; the getter returns it live, and the setter replaces it with
	 * the caller's list.
	 */
	private List<OutputFormatEnum> outputReferences = new ArrayList<OutputFormatEnum>(3);


    /**
     * This predicate selects only enabled delivery preferences.
     */
    public static final Predicate selectEnabledPredicate = new Predicate() {
        public boolean evaluate(Object anObject) {
            // Every element evaluated must be an IDeliveryPreference, or the cast throws
            // ClassCastException.
            return ((IDeliveryPreference) anObject).isEnabled();
        }
    };


    /**
     * This predicate selects only delivery preferences that have a specific delivery method.
     */
    public static class ByTypePredicate implements Predicate {
        private DeliveryTypeEnum deliveryType;
        
        public ByTypePredicate(final DeliveryTypeEnum aDeliveryType) {
            this.deliveryType = aDeliveryType;
        }

        public boolean evaluate(Object anObject) {
            // The candidate's delivery type must be non-null or this throws; a predicate built
            // with a null type matches nothing.
            return ((IDeliveryPreference) anObject).getDeliveryType().equals(this.deliveryType);
        }
    };



    protected AbstractDeliveryPreference() {
    }


    protected AbstractDeliveryPreference(final DeliveryTypeEnum aDeliveryType, boolean aEnabled, Long aDestinationId) {
        deliveryType = aDeliveryType;
        // setIsEnabled and setEnabled both set the same flag.
        setIsEnabled(aEnabled);
        destinationId = aDestinationId;
    }

	/**
	 * Returns the type of this delivery preference.
	 * @see DeliveryTypeEnum
	 */
    @XmlJavaTypeAdapter(EnumerationAdapter.class)
    public DeliveryTypeEnum getDeliveryType() {
		return deliveryType;
	}

    /**
     * This setter is package-private, so code outside the package can set the type only through
     * the constructor.
     */
    void setDeliveryType(DeliveryTypeEnum aDeliveryType) {
        this.deliveryType = aDeliveryType;
    }

	/**
	 * Returns true if this delivery preference should be considered as a valid output target.
	 */
    @XmlAttribute
    public boolean isEnabled() {
		return isEnabled;
	}


    public void setIsEnabled(boolean aEnabled) {
        this.isEnabled = aEnabled;
    }


    /**
     * Set the enabled flag of the delivery preference.
     * @param aEnabled
     */
    public void setEnabled(boolean aEnabled) {
		isEnabled = aEnabled;
	}

	/**
	 * This method resets the state of this delivery preference and it's references so that it appears empty.
	 */
	public void clear() {
		// The delivery type and destination id are left unchanged.
		isEnabled = false;
		outputReferences.clear();
	}

	/**
	 * Adds the output format specified to the list of delivery references.
	 */
	public void addOutputReference(OutputFormatEnum anOutputFormat) {
		outputReferences.add(anOutputFormat);
	}


	/**
	 * Returns the format(s) in which the report is supplied upon successful execution.
	 */
	@XmlTransient
	public List<OutputFormatEnum> getOutputReferences() {
		// Callers get the live list, so changes they make alter this preference and its equals
		// result.
		return outputReferences;
	}


    /**
     * Sets the output references of the delivery preference.
     * @param aOutputReferences The exact list of formats that you want to set on the delivery preference
     */
    public void setOutputReferences(List<OutputFormatEnum> aOutputReferences) {
        // A null list makes clear, addOutputReference, the string and element builders, and
        // hashCode's list term behave differently; the first four dereference it.
        this.outputReferences = aOutputReferences;
    }

	/**
	 * Returns the string formatted list of output references.
	 */
	@XmlTransient
	public String getOutputReferencesAsDelimitedString() {
		// Display values are used here; addBaseChildElements writes format names instead.
		StringBuffer buff = new StringBuffer(32);

		for (Iterator itor = outputReferences.iterator(); itor.hasNext();) {
			OutputFormatEnum outputFormatEnum = (OutputFormatEnum) itor.next();
			buff.append(outputFormatEnum.getDisplayValue());
			// Each display value is followed by a comma and a space.
			buff.append(", ");
		}

		// An empty list skips the trim and returns an empty string.
		if(buff.length() > 0) {
			buff.delete(buff.length() - 2, buff.length());
		}

		return buff.toString();
	}

	//***************************
	//* CUSTOM AUDIT DETAILS    *
    //***************************

    public Long getDestinationId() {
        return destinationId;
    }


    public void setDestinationId(Long aDestinationId) {
        destinationId = aDestinationId;
    }

    //*******************************
    //** DOM XML REPRESENTATION
    //*******************************
    public void addBaseAttributes(Element aElement) {
        aElement.addAttribute("enabled", Boolean.toString(isEnabled));
        // Concatenation writes the text "null" when destinationId is null.
        aElement.addAttribute("destinationId", "" + destinationId);
	}

    /**
     * @return a JSON object representing this delivery preference.
     */
    public abstract JSONObject toJSONObject() throws Exception;

	public void addBaseChildElements(Element aElement) {
		for (Iterator itor = outputReferences.iterator(); itor.hasNext();) {
			OutputFormatEnum eachFormat = (OutputFormatEnum) itor.next();
			// One includeFormat child is written per format, in list order, including duplicates.
			aElement.addElement("includeFormat").addAttribute("type", eachFormat.getName());
		}
	}

    //*****************************
    //** EQUALS & HASHCODE
    //*****************************

    public boolean equals(Object anObject) {
        if(this == anObject)
            return true;

        // Classes must match exactly, so two different subclasses are never equal even with the
        // same fields.
        if(anObject == null || getClass() != anObject.getClass())
            return false;

        final AbstractDeliveryPreference that = (AbstractDeliveryPreference) anObject;
        
        if(isEnabled != that.isEnabled)
            return false;
        if(deliveryType != null ? !deliveryType.equals(that.deliveryType) : that.deliveryType != null)
            return false;
        if(destinationId != null ? !destinationId.equals(that.destinationId) : that.destinationId != null)
            return false;
        // List equality depends on order, so the same formats in another order are not equal.
        if(outputReferences != null ? !outputReferences.equals(that.outputReferences) : that.outputReferences != null)
            return false;
        
        return true;
    }


    public int hashCode() {
        int result;

        // This hashes the same four fields as equals, using 29 as the multiplier.
        result = deliveryType != null ? deliveryType.hashCode() : 0;
        result = 29 * result + (destinationId != null ? destinationId.hashCode() : 0);
        result = 29 * result + (isEnabled ? 1 : 0);
        result = 29 * result + (outputReferences != null ? outputReferences.hashCode() : 0);

        return result;
    }
}
