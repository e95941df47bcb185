/*
 * Holds one named setting of a ReportOutputDestination, with name, value, label property and
 * required flag passed to AbstractProperty, plus a back-reference to the owning destination that
 * createProperty sets.
 */
package com.zennoza.rcl.delivery;

import com.zennoza.rcl.base.AbstractProperty;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class ReportOutputDestinationProperty extends AbstractProperty {

    private ReportOutputDestination destination;

    public ReportOutputDestinationProperty() {}

    public ReportOutputDestinationProperty(String aName, String aValue,  String aLabelProperty, boolean aRequired) {
	super(aName, aValue, aLabelProperty, aRequired);
    }

    public ReportOutputDestination getDestination() {
	return destination;
    }

    public void setDestination(ReportOutputDestination aDestination) {
	destination = aDestination;
    }

}
