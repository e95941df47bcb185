/*
 * Names a reuse algorithm by class name plus a free-form extra-arguments string. It compares as a
 * value on exactly those two fields, either of which may be null.
 */
package com.zennoza.rcl.reportservice;

import java.io.Serializable;

public class ReuseAlgorithmDeclaration implements Serializable
{
   private String className;
   private String extraArgs;

   public ReuseAlgorithmDeclaration(String aClassName, String aExtraArgs)
   {
      className = aClassName;
      extraArgs = aExtraArgs;
   }

   public String getClassName()
   {
      return className;
   }

   public void setClassName(String aClassName)
   {
      className = aClassName;
   }

   public String getExtraArgs()
   {
      return extraArgs;
   }

   public void setExtraArgs(String aExtraArgs)
   {
      extraArgs = aExtraArgs;
   }

   @Override
   public boolean equals(Object aRhs)
   {
      if (this == aRhs)
      {
         return true;
      }
      if (!(aRhs instanceof ReuseAlgorithmDeclaration))
      {
         return false;
      }

      ReuseAlgorithmDeclaration that = (ReuseAlgorithmDeclaration) aRhs;

      // The comparisons are null-safe: two declarations with null class names and equal extra
      // arguments are equal.
      if (className != null ? !className.equals(that.className) : that.className != null)
      {
         return false;
      }
      if (extraArgs != null ? !extraArgs.equals(that.extraArgs) : that.extraArgs != null)
      {
         return false;
      }

      return true;
   }

   @Override
   public int hashCode()
   {
      int result;
      // Example: with both fields null the hash is 31*0+0 = 0, the same value any other all-null
      // declaration produces.
      result = (className != null ? className.hashCode() : 0);
      result = 31 * result + (extraArgs != null ? extraArgs.hashCode() : 0);
      return result;
   }
}
