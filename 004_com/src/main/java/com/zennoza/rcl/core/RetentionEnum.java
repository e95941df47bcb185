/*
 * Lists the retention choices for executed reports, each with a day count and a display label.
 * getByDays maps a stored day count back to a constant.
 */
package com.zennoza.rcl.core;

/**
 * An {@link Enum} that represents the different numbers of days that a report
 * should be kept around after execution.
 *
 */
public enum RetentionEnum {
    /**
     * Zero days stands for deferring to the system-wide default, not for keeping a report zero
     * days.
     */
    SYSTEM_DEFAULT(0, "Use System Default"),
    ONE_MONTH(30, "30 Days"),
    THREE_MONTHS(90, "90 Days"),
    ONE_YEAR(365, "1 Year"),
    ONE_AND_HALF_YEARS(548, "1.5 Years"),
    /**
     * The only constant with a negative count; getByDays also returns it as a fallback.
     */
    NEVER(-1, "Never");

    // --------------------------------------------------------

    private final int numDays;
    private final String description;

    // --------------------------------------------------------

    RetentionEnum(int aNumDays, String aDescription) {
        numDays = aNumDays;
        description = aDescription;
    }

    // --------------------------------------------------------

    public int getNumDays() {
        return numDays;
    }

    public String getDescription() {
        return description;
    }

    // --------------------------------------------------------

    public static RetentionEnum getByDays(int aNumDays) {

        if (SYSTEM_DEFAULT.numDays == aNumDays) {
            return SYSTEM_DEFAULT;
        }

        if (ONE_MONTH.numDays == aNumDays) {
            return ONE_MONTH;
        }

        if (THREE_MONTHS.numDays == aNumDays) {
            return THREE_MONTHS;
        }

        if (ONE_YEAR.numDays == aNumDays) {
            return ONE_YEAR;
        }

        if (ONE_AND_HALF_YEARS.numDays == aNumDays) {
            return ONE_AND_HALF_YEARS;
        }

        // Any count that matches none of the five values above ends here, so 60 or -5 both give
        // NEVER, not only -1.
        return NEVER;
    }

    public static RetentionEnum getByDays(Long aNumDays) {
        // The argument must not be null. intValue keeps only the low 32 bits, so 4294967326L (2^32
        // + 30) becomes 30 and maps to ONE_MONTH.
        return getByDays(aNumDays.intValue());
    }
}
