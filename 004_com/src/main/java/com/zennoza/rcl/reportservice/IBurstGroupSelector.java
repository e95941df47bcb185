package com.zennoza.rcl.reportservice;

/**
 * Supplies a row query, a count query and the values they use.
 */
public interface IBurstGroupSelector
{
    String query();
    Object[] parameters();
    String totalQuery();
}
