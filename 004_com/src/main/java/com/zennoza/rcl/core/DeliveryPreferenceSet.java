package com.zennoza.rcl.core;

import com.zennoza.ftl.util.xml.ISupportsDomRepresentation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.Validate;
import org.dom4j.Branch;
import org.dom4j.Element;

/**
 * A set (collection) of <code>IDeliveryPreference</code> objects.
 *
 */
@XmlRootElement
public class DeliveryPreferenceSet implements Serializable, ISupportsDomRepresentation {
	
	private static final long serialVersionUID = 1L;
	
	
	//Holds the list of IDeliveryPreference objects.
	private List<IDeliveryPreference> deliveryPreferences = new ArrayList<IDeliveryPreference>(3);


	public DeliveryPreferenceSet() {
	}

	@XmlAnyElement(lax = true)
	public List<IDeliveryPreference> getDeliveryPreferences() {
		return deliveryPreferences;
	}

	public void setDeliveryPreferences(List<IDeliveryPreference> aDeliveryPreferences) {
		this.deliveryPreferences = aDeliveryPreferences;
	}

	public void addDeliveryPreference(IDeliveryPreference aDeliveryPref) {
		// Validate.notNull throws IllegalArgumentException for null. Duplicates, including two
		// preferences of the same type, are not checked.
		Validate.notNull(aDeliveryPref);
		getDeliveryPreferences().add(aDeliveryPref);
	}

	/**
	 * Returns the DOM <code>Element</code> representation of this object.
	 */
	public Element toDomElement(Branch aParent) {
		Element set = aParent.addElement("deliveryPreferenceSet");
		for (Iterator itor = getDeliveryPreferences().iterator(); itor.hasNext(); ) {
			((IDeliveryPreference)itor.next()).toDomElement(set);
		}
		return set;
	}

	/**
	 * Removes all values from the set.
	 */
	public void clear() {
		getDeliveryPreferences().clear();
	}

	/**
	 * Returns the enabled options in this set.
	 */
	@XmlTransient
    public Collection getActiveDeliveryPreferences() {
		// CollectionUtils.select builds a new collection, so changing the result does not change
		// this set.
		return CollectionUtils.select(getDeliveryPreferences(), AbstractDeliveryPreference.selectEnabledPredicate);
	}

	/**
	 * Returns the delivery preference of the given type, else NULL if no such preference has been configured.
	 */
	public IDeliveryPreference getDeliveryPreference(DeliveryTypeEnum aType) {
		// find returns the first match in list order. If two preferences share a type, only the
		// earlier one is returned, and null comes back when there is none.
		return (IDeliveryPreference) CollectionUtils.find(getDeliveryPreferences(), new AbstractDeliveryPreference.ByTypePredicate(aType));
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean equals(Object anObject)
	{
		if (this == anObject)
		{
			return true;
		}
		if (anObject == null || this.getClass() != anObject.getClass())
		{
			return false;
		}
		final DeliveryPreferenceSet that = (DeliveryPreferenceSet) anObject;
		// List equality here depends on order, so the same preferences added in another order are
		// not equal.
		if (deliveryPreferences != null ? !deliveryPreferences.equals(that.deliveryPreferences) : that.deliveryPreferences != null)
		{
			return false;
		}
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	public int hashCode()
	{
		return (deliveryPreferences != null ? deliveryPreferences.hashCode() : 0);
	}
}
