/*
 * Satisfies ModelTransformation with setPackage, validate and transform doing nothing, and
 * getModel returning null.
 */
package com.zennoza.rcl.crn;

public class XMLBeansModelTransformer
  implements com.zennoza.rcl.crn.ModelTransformation
{
  public void setPackage(String aPackageName) {}
  
  public void validate() {}
  
  public String getModel()
  {
    return null;
  }
  
  public void transform() {}
}
