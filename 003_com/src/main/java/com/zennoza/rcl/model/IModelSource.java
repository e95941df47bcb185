/*
 * Abstracts where model XML text is loaded from and stored to.
 */
package com.zennoza.rcl.model;

public interface IModelSource
{
	String load();
	void store(String aModelXml);
}
