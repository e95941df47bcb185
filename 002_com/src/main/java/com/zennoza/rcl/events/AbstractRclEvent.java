package com.zennoza.rcl.events;

import com.zennoza.rcl.service.impl.AbstractRclMessagePayload;

import java.io.Serializable;

/**
 * Base for events carried as message payloads; each subclass names its type through getEventType.
 */
public abstract class AbstractRclEvent extends AbstractRclMessagePayload implements Serializable
{
	/**
	 * Implement this to return some sort of constant to uniquely identify this event.
	 * 
	 * @return String - the event type.
	 */
	public abstract String getEventType();

}
