/*
 * Connection string that can be parsed from text and formatted back.
 */
package com.zennoza.rcl.crn;

public interface IDataSourceConnectionString {
	String format();

	void parse(String aConnectionString);
}
