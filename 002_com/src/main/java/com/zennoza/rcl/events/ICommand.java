/*
 * Contract for a unit of work run through execute; every implementation must be serializable.
 */
package com.zennoza.rcl.events;

import java.io.Serializable;

public interface ICommand extends Serializable
{
	Object execute();
}
