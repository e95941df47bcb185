/*
 * Defines the two wizard report kinds, LIST and CROSSTAB, with integer values 0 and 1. The static
 * helpers reach AbstractEnum's default JavaScript, name and value routines by calling them on the
 * LIST constant.
 */
package com.zennoza.rcl.core.adhoc;

import com.zennoza.ftl.util.AbstractEnum;

public class WizardReportTypeEnum extends AbstractEnum {
    
	private static final long serialVersionUID = 1L;

	public static final WizardReportTypeEnum LIST = new WizardReportTypeEnum("LIST", 0);
    public static final WizardReportTypeEnum CROSSTAB = new WizardReportTypeEnum("CROSSTAB", 1);
    
    /**
     * The constructor is public, so further instances can be created beside the two constants.
     */
    public WizardReportTypeEnum(final String aName, final int aIntValue) {
        super(aName, aIntValue);
    }
    
    public static String toJsObject() {
        return LIST.getDefaultJsObject();
    }
    
    public static WizardReportTypeEnum parseFromName(final String aName) {
        return (WizardReportTypeEnum)LIST.defaultParseFromName(aName);
    }
    
    public static WizardReportTypeEnum parseFromValue(final int aValue) {
        return (WizardReportTypeEnum)LIST.defaultParseFromValue(aValue);
    }
}
