package com.zennoza.rcl.core;

import com.zennoza.rcl.RclEnvironment;
import com.zennoza.rcl.crn.ContentStorePath;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.util.Assert;

/**
 * Utility class to help with parsing booklet report path so we know where to build our temporary styleref folders from.
 *
 */
public final class FolderPathBuilderUtil {

    private static final Log log = LogFactory.getLog(FolderPathBuilderUtil.class);

    /**
     * Key example: for 2, the key is "cra.booklet.styleRef.2.location". A missing property gives
     * "".
     */
    public static String getStyleRefPath(int aStyleRefNumber) {
        return RclEnvironment.getProperty("cra.booklet.styleRef." + aStyleRefNumber + ".location", "");
    }

    public static String getStyleRefSourcePath(int aStyleRefNumber) {
        return RclEnvironment.getProperty("cra.booklet.styleRef." + aStyleRefNumber + ".sourceFolder", "");
    }


    /**
     * Searches through the properties and returns the name of the styleRef configured at the given path.
     *
     * @param aStyleRefPath the styleRef path to look up
     * @return the styleRef name, or null if the path is not configured
     */
    public static String findStyleRefNameByPath(String aStyleRefPath){
        // Indices are read from 1 up and must be contiguous, since the first empty entry ends the
        // search. Only indices 1 to 99 are read, because the loop stops when iterations reaches
        // 100.
        boolean propFound = true;
        int maxAttempts=100;
        int iterations = 1;
        while (propFound && iterations < maxAttempts) {
            String propPath = getStyleRefPath(iterations);
            if (StringUtils.isEmpty(propPath)) {
                log.warn("Failed to find style in properties ["+aStyleRefPath+"]");
                return null;
            } else if (propPath.equals(aStyleRefPath)){
                return new ContentStorePath(aStyleRefPath).getName();
            }
            iterations++;
        }
        log.warn("Reached max iteration attempts ["+maxAttempts+"] while searching for style reference details.");
        return null;
    }

    /**
     * Searches through the properties file and returns all StyleRef paths.
     *
     * @return List of strings made up of the paths of the style refs listed in properties file.
     */
    public static List<String> findAllStyleRefs(){
        boolean propFound = true;
        int maxAttempts=100;
        int iterations = 1;
        List<String> styleRefs = new ArrayList<String>();
        while (propFound && iterations < maxAttempts) {
            String propPath = getStyleRefPath(iterations);
            if (StringUtils.isEmpty(propPath)) {
                // This warning is also logged when the list simply ends after the last configured
                // entry. A missing index 1 gives an empty list.
                log.warn("Failed to find style refs in properties");
                return styleRefs;
            } else {
                styleRefs.add(propPath);
            }
            iterations++;
        }
        log.warn("Reached max iteration attempts ["+maxAttempts+"] while searching for style reference details.");
        return styleRefs;
    }

    /**
     * Searches through the properties file and returns all source folder paths.
     *
     * @return List of strings made up of the source folder paths listed in properties file.
     */
    public static List<String> findAllStyleRefSourceFolders(){
        boolean propFound = true;
        int maxAttempts=100;
        int iterations = 1;
        List<String> sourceFolders = new ArrayList<String>();
        while (propFound && iterations < maxAttempts) {
            String propPath = getStyleRefSourcePath(iterations);
            if (StringUtils.isEmpty(propPath)) {
                // Same contiguous numbering as the location keys. An empty list is returned if
                // index 1 is missing.
                log.warn("Failed to find style source in properties");
                return sourceFolders;
            } else {
                sourceFolders.add(propPath);
            }
            iterations++;
        }
        log.warn("Reached max iteration attempts ["+maxAttempts+"] while searching for style reference details.");
        return sourceFolders;
    }


    /**
     * Generates a search path to the temporary styleref folder within the source folder.
     *
     * @param aSourceFolderSearchPath String that describes the source folder.
     * @param aStyleRefSearchPath String that describes the styleRef that must be looked up; its name is used as the folder name.
     *
     * @return String containing the path to the temp style ref folder based on the source folder and style ref.
     */
    public static String generateStyleRefFolder(String aSourceFolderSearchPath, String aStyleRefSearchPath){
        // Spring Assert throws IllegalArgumentException on failure.
        Assert.isTrue(!StringUtils.isEmpty(aSourceFolderSearchPath), "Source folder for temp style ref path not set.");
        Assert.isTrue(!StringUtils.isEmpty(aStyleRefSearchPath), "Style ref for temp style ref path not set.");

        ContentStorePath rclTempFolder = RclEnvironment.getContentStoreRootForTempFolders();
        String rclSysFolder = rclTempFolder.getParent().toString();
        // Takes everything after the first "/content/". When that marker is absent the name is "",
        // which leaves an empty segment between the slashes.
        String sourceFolderName = StringUtils.substringAfter(aSourceFolderSearchPath, "/content/");
        String styleName = findStyleRefNameByPath(aStyleRefSearchPath);
        Assert.notNull(styleName, "Style ref not in styleRefToPath map.");

        // Example: with parent "P", source "/content/folder[@name='A']" and style name "S", the
        // result is "P/folder[@name='A']/folder[@name='S']".
        return rclSysFolder+"/"+sourceFolderName+"/folder[@name='"+ styleName + "']";
    }

    /**
     * States whether this is a mapped StyleRef
     *
     * @param aStyleRef The styleRef path.
     * @return true/false - whether this is a mapped style ref
     */
    public static boolean isMappedStyleRef(String aStyleRef){
        // Also false when the path is not configured, since the lookup returns null.
        return !StringUtils.isEmpty(findStyleRefNameByPath(aStyleRef));
    }

    /**
     * States whether this booklet report is within one of the listed source folders.
     *
     * @param aBookletReportPath The report path.
     * @return true/false - whether the report path starts with one of the listed source folders
     */
    public static boolean mapsToSourceFolder(String aBookletReportPath){
        List<String> sourceFolders = findAllStyleRefSourceFolders();
        for(String eachSourceFolder : sourceFolders){
            // Plain string prefix test, so a source folder "/content/a" also matches
            // "/content/ab". aBookletReportPath must be non-null once any folder is configured.
            if(aBookletReportPath.startsWith(eachSourceFolder)) {
                return true;
            }
        }

        return false;
    }

}
