/*
 * Defines the delivery types as named constants with integer codes. The static parse and
 * JavaScript helpers call inherited AbstractEnum methods through the EMAIL instance.
 */
package com.zennoza.rcl.core;

import com.zennoza.ftl.util.AbstractEnum;

/**
 * Enumerated delivery types.
 *
 *
 */
public class DeliveryTypeEnum extends AbstractEnum {
	
	private static final long serialVersionUID = 1L;


	public static final DeliveryTypeEnum STORE_IN_DATABASE = new DeliveryTypeEnum("STORE_IN_DATABASE", 0);

	public static final DeliveryTypeEnum EMAIL = new DeliveryTypeEnum("EMAIL", 1);
	public static final DeliveryTypeEnum PRINT = new DeliveryTypeEnum("PRINT", 2);
	public static final DeliveryTypeEnum FILE_TRANSFER = new DeliveryTypeEnum("FILE_TRANSFER", 3);
    /**
     * The codes do not follow declaration order: FILE_SYSTEM is 5 while EXTENDED, declared after
     * it, is 4. Look types up by code rather than by position.
     */
    public static final DeliveryTypeEnum FILE_SYSTEM = new DeliveryTypeEnum("FILE_SYSTEM", 5);
	
	public static final DeliveryTypeEnum EXTENDED = new DeliveryTypeEnum("EXTENDED", 4);
	
	
	/**
	 * Construct a new enumerated delivery type.
	 */
	public DeliveryTypeEnum(String aName, int aIntValue) {
		// The constructor is public, so instances beyond the declared constants can be created.
		super(aName, aIntValue);
	}
	

	/**
	 * See <code>getDefaultJsObject()</code>
	 */
	public static String toJsObject() {
		return EMAIL.getDefaultJsObject();
	}
	

	/**
	 * See <code>defaultParseFromName(String)</code>
	 */
	public static DeliveryTypeEnum parseFromName(String aName) {
		// EMAIL only serves as the receiver for the inherited instance method; the argument
		// decides which constant comes back.
		return (DeliveryTypeEnum) EMAIL.defaultParseFromName(aName);
	}

	/**
	 * See <code>defaultParseFromValue(int)</code>
	 */
	public static DeliveryTypeEnum parseFromValue(int aValue) {
		return (DeliveryTypeEnum) EMAIL.defaultParseFromValue(aValue);
	}

	
}
