package com.zennoza.rcl.core;

import org.json.JSONObject;

import org.dom4j.Branch;
import org.dom4j.Element;

/**
 * Class: PrintDeliveryPreference<br />
 * Description: A meta data representation of a print delivery preference for a
 * job.
 */
public class PrintDeliveryPreference extends AbstractDeliveryPreference
{
	public PrintDeliveryPreference( boolean aIsEnabled, Long aDestinationId)
	{
		super(DeliveryTypeEnum.PRINT, aIsEnabled, aDestinationId);
	}

	PrintDeliveryPreference()
	{
	}
	@Override
	public Element toDomElement(Branch aParent)
	{
		// Written as a printPref element; the base class supplies the attributes and child
		// elements shared by all delivery preferences.
		Element element = aParent.addElement("printPref");
		super.addBaseAttributes(element);
		super.addBaseChildElements(element);
		return element;
	}
	@Override
	public JSONObject toJSONObject() throws Exception
	{
		return null;
	}
}
