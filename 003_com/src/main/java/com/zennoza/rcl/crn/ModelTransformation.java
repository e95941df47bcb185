/*
 * Transformation of a model that can be given a package, validated, run, and then asked for the
 * resulting model text.
 */
package com.zennoza.rcl.crn;

public interface ModelTransformation
{
    public void transform();

    public void validate();

    public String getModel();

    public void setPackage(String aPackage);
}
