/*
 * Lists content directive kinds, each pairing a string name with an integer code, and maps a name
 * back to its constant by a linear search.
 */
package com.zennoza.rcl.core;

public enum ContentDirectiveTypeEnum
{
	INSERT("insert", 0),
	DELETE("delete", 1),
	SUPPRESS("suppress", 2),
	MOVE("move", 3),
	/**
	 * The name here is "rename", so parsing "alias" fails.
	 */
	ALIAS("rename", 4),
	CONVERT_CHART("convertChart", 5),
	ADD_GROUP("add-group", 6),
	/**
	 * Codes 7 and 8 are swapped against declaration order, so ordinal() and getValue() differ for
	 * these two constants.
	 */
	REMOVE_GROUP("remove-group", 8),
	MODIFY_AGGREGATE("modifyAggregate", 7),
	ADD_LIST_SUMMARY("addListSummary", 9),
	PIVOT_LIST("pivotList", 10),
	ADD_BOOKLET("addBooklet", 11),
	ADD_PAGE_SET("addPageSet", 12);

	private int value;
	private String name;

	private ContentDirectiveTypeEnum(String aName, int aValue)
	{
		this.name = aName;
		this.value = aValue;
	}

	public int getValue()
	{
		return value;
	}

	public String getName()
	{
		return name;
	}

	public static ContentDirectiveTypeEnum parseFromName(String aName)
	{
		// Routed through the INSERT constant only to reach the instance helper; which constant is
		// used does not affect the result.
		return INSERT.defaultParseFromName(aName);
	}

	private ContentDirectiveTypeEnum defaultParseFromName(String aName)
	{
		for (ContentDirectiveTypeEnum eachEnum : values())
			if (aName.equals(eachEnum.getName())) return eachEnum;
		// Matching is exact and case-sensitive; an unknown name throws here, and a null name
		// throws NullPointerException at the equals call.
		throw new RuntimeException("No matching [" + ContentDirectiveTypeEnum.class.getName() + "] for value [" + aName + "]");
	}
}
