package com.zennoza.rcl.core;

import java.io.Serializable;

/**
 * Contains the Node Folder Path and File Name
 * <p>
 * The folder path also includes the name of the folder, i.e. the full path up to and
 * including the immediate parent folder.
 * </p>
 */
public class ContentNodePath implements Serializable, Comparable
{
    private static final long serialVersionUID = 1L;

    private String nodeName;

    private String nodeFolderPath;

    /**
     * Constructor which builds up a ContentNodePath object based on given path
     * @param aRawPath with raw path
     */
    public ContentNodePath(String aRawPath)
    {
        parseFromString(aRawPath);
    }

    /**
     * Constructor
     * @param aFolder with folder path
     * @param aFile with file name
     */
    public ContentNodePath(String aFolder, String aFile)
    {
        nodeFolderPath = aFolder;
        nodeName = aFile;
    }

    /**
     * Splits the given path at its last slash into folder path and node name
     */
    public void parseFromString(String aPath)
    {
        if (aPath == null)
        {
            throw new IllegalArgumentException("cannot supply a null path");
        }
        // Splits at the last slash: "/Public/Sales/Q1" gives folder "/Public/Sales" and name "Q1".
        // A trailing slash gives an empty name.
        int lastSlash = aPath.lastIndexOf("/");
        
        if (lastSlash == -1)
        {
            throw new IllegalArgumentException("the supplied path was not a real path (contains no slash) : ["
                    + aPath + "]");
        }
        nodeFolderPath = aPath.substring(0, lastSlash);
        nodeName = aPath.substring(lastSlash + 1);
        // A path whose only slash is at the start, such as "/Q1", leaves an empty folder path,
        // which becomes "/".
        if ("".equals(nodeFolderPath) && lastSlash != -1)
        {
            nodeFolderPath = "/";
        }
    }

    public String getNodeName()
    {
        return nodeName;
    }

    public void setNodeName(String aNodeName)
    {
        nodeName = aNodeName;
    }

    public String getParentPath()
    {
        return nodeFolderPath;
    }

    public void setNodeFolderPath(String aNodeFolderPath)
    {
        nodeFolderPath = aNodeFolderPath;
    }

    /** {@inheritDoc} */
    @Override
    public String toString()
    {
        return getFullPath();
    }

    /**
     * Gets the full path for this {@link ContentNodePath}
     * @return Full path
     */
    public String getFullPath()
    {
        // Joins with one slash. A null folder or name from the two-argument constructor shows as
        // "null".
        return ("/".equals(nodeFolderPath) ? "" : nodeFolderPath) + "/" + nodeName;
    }

    /** {@inheritDoc} */
    @Override
    public boolean equals(Object anObject)
    {
        if (this == anObject)
        {
            return true;
        }
        if (!(anObject instanceof ContentNodePath))
        {
            return false;
        }
        ContentNodePath other = (ContentNodePath) anObject;
        // Equality, hashing and ordering all use the full path string, so ("/a", "b/c") and
        // ("/a/b", "c") are equal because both give "/a/b/c".
        return this.toString().equals(other.toString());
    }

    /** {@inheritDoc} */
    @Override
    public int hashCode()
    {
        return toString().hashCode();
    }

    /** {@inheritDoc} */
    @Override
    public int compareTo(Object anObject)
    {
        if (this == anObject)
        {
            return 0;
        }
        if (!(anObject instanceof ContentNodePath))
        {
            // Anything that is not a ContentNodePath, null included, sorts after this path.
            return -1;
        }
        ContentNodePath other = (ContentNodePath) anObject;
        return this.toString().compareTo(other.toString());
    }
}
