/*
 * Composite key of a package path and a ref, with value-based equality so two keys with the same
 * pair match.
 */
package com.zennoza.rcl.metadata;

import java.io.Serializable;

public class QueryItemMetaDataKey implements Serializable {
  private String ref;
  private String packagePath;

  public QueryItemMetaDataKey() {}

  public QueryItemMetaDataKey(String aPackagePath, String aRef) {
    ref = aRef;
    packagePath = aPackagePath;
  }

  public String getRef() {
    return ref;
  }

  public void setRef(String aRef) {
    ref = aRef;
  }

  public String getPackagePath() {
    return packagePath;
  }

  public void setPackagePath(String aPackagePath) {
    packagePath = aPackagePath;
  }

  public boolean equals(Object aObject) {
    if (this == aObject) {
      return true;
    }
    // The getClass comparison means a subclass instance never equals a plain key.
    if (aObject == null || getClass() != aObject.getClass()) {
      return false;
    }

    final QueryItemMetaDataKey that = (QueryItemMetaDataKey)aObject;

    if (packagePath != null ? !packagePath.equals(that.packagePath) : that.packagePath != null) {
      return false;
    }
    if (ref != null ? !ref.equals(that.ref) : that.ref != null) {
      return false;
    }

    return true;
  }

  public int hashCode() {
    // Combines the hashes as ref * 29 + packagePath, treating null as 0; with both null the result
    // is 0.
    int result = ref != null ? ref.hashCode() : 0;
    result = 29 * result + (packagePath != null ? packagePath.hashCode() : 0);
    return result;
  }

  public String toString() {
    // Null parts print as null, for example [null] / [x].
    return "[" + packagePath + "] / [" + ref + "]";
  }

}
