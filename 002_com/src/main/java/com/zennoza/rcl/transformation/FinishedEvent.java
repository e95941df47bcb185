/*
 * Event for a request that completed or was cancelled, shown with fixed text.
 */
package com.zennoza.rcl.transformation;

public class FinishedEvent extends Event { 
	@Override
	public String toString() {
		return "Finished Successfully";
	}
}
