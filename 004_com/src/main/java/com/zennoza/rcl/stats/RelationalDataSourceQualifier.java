/*
 * Holds the search paths of a data source, its connection and its signon. Each path setter also
 * extracts the quoted name from its path, so a path and its name stay in step when set through the
 * path setter. Equality and hashing use only the three paths. The class is Serializable and has a
 * no-argument constructor alongside the one that copies from a DataSourceQualifier.
 */
package com.zennoza.rcl.stats;

import com.zennoza.rcl.core.DataSourceQualifier;

import java.io.Serializable;

import org.apache.commons.lang.StringUtils;

public class RelationalDataSourceQualifier implements Serializable {
    private String dataSourcePath;
    private String dataSourceConnectionPath;
    private String dataSourceSignonPath;
    private String dataSourceName;
    private String dataSourceConnectionName;
    private String dataSourceSignonName;


    /**
     * Goes through the setters rather than the fields so that the three names are derived as well.
     */
    public RelationalDataSourceQualifier(DataSourceQualifier aQualifier) {
        setDataSourcePath(aQualifier.getDataSourceSearchPath());
        setDataSourceConnectionPath(aQualifier.getConnectionSearchPath());
        setDataSourceSignonPath(aQualifier.getSignonSearchPath());
    }

    public RelationalDataSourceQualifier() {}


    public String getDataSourcePath() {
        return dataSourcePath;
    }

    public void setDataSourcePath(String aDataSourcePath) {
        dataSourcePath = aDataSourcePath;
        // Takes the text between the name marker and the closing quote. For example,
        // "/content/dataSource[@name='Sales']" yields "Sales". A null path, or one without the
        // marker, yields a null name.
        setDataSourceName(StringUtils.substringBetween(dataSourcePath, "/dataSource[@name='", "']"));
    }

    public String getDataSourceConnectionPath() {
        return dataSourceConnectionPath;
    }

    public void setDataSourceConnectionPath(String aDataSourceConnectionPath) {
        dataSourceConnectionPath = aDataSourceConnectionPath;
        // Same extraction as for the data source path, using the dataSourceConnection marker.
        setDataSourceConnectionName(StringUtils.substringBetween(dataSourceConnectionPath, "/dataSourceConnection[@name='", "']"));
    }

    public String getDataSourceSignonPath() {
        return dataSourceSignonPath;
    }

    public void setDataSourceSignonPath(String aDataSourceSignonPath) {
        dataSourceSignonPath = aDataSourceSignonPath;
        // Same extraction, using the dataSourceSignon marker.
        setDataSourceSignonName(StringUtils.substringBetween(dataSourceSignonPath, "/dataSourceSignon[@name='", "']"));
    }

    public String getDataSourceName() {
        return dataSourceName;
    }

    /**
     * Setting a name directly can make it disagree with its path. The next call to
     * setDataSourcePath overwrites it.
     */
    public void setDataSourceName(String aDataSourceName) {
        dataSourceName = aDataSourceName;
    }

    public String getDataSourceConnectionName() {
        return dataSourceConnectionName;
    }

    public void setDataSourceConnectionName(String aDataSourceConnectionName) {
        dataSourceConnectionName = aDataSourceConnectionName;
    }

    public String getDataSourceSignonName() {
        return dataSourceSignonName;
    }

    public void setDataSourceSignonName(String aDataSourceSignonName) {
        dataSourceSignonName = aDataSourceSignonName;
    }

    /**
     * Only the three paths are compared, with nulls counted as equal to nulls. Names are ignored,
     * so objects with the same paths are equal even if a name was set directly.
     */
    @Override
    public boolean equals(Object anObject) {
        if (this == anObject) return true;
        if (!(anObject instanceof RelationalDataSourceQualifier)) return false;

        final RelationalDataSourceQualifier that = (RelationalDataSourceQualifier) anObject;

        if (dataSourceConnectionPath != null ? !dataSourceConnectionPath.equals(that.dataSourceConnectionPath) : that.dataSourceConnectionPath != null)
            return false;
        if (dataSourcePath != null ? !dataSourcePath.equals(that.dataSourcePath) : that.dataSourcePath != null)
            return false;
        if (dataSourceSignonPath != null ? !dataSourceSignonPath.equals(that.dataSourceSignonPath) : that.dataSourceSignonPath != null)
            return false;

        return true;
    }

    /**
     * Combines the same three paths as equals, with 31 as the multiplier and 0 for a null path, so
     * equal objects hash alike.
     */
    @Override
    public int hashCode() {
        int result = (dataSourcePath != null ? dataSourcePath.hashCode() : 0);
        result = 31 * result + (dataSourceConnectionPath != null ? dataSourceConnectionPath.hashCode() : 0);
        result = 31 * result + (dataSourceSignonPath != null ? dataSourceSignonPath.hashCode() : 0);
        return result;
    }
}
