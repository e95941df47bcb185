/*
 * Finds a template report spec by name in a folder chosen by schema version. It reads the template
 * from a configured directory, or else from the classpath, and parses it with the environment's
 * factory. Two static maps drive the choice: the environment's CRN version string selects a schema
 * namespace, and that namespace selects the folder name. A gap in either map, or a template found
 * nowhere, gives null instead of an exception.
 */
package com.zennoza.rcl.crn.reportspec.impl;

import com.zennoza.rcl.RclEnvironment;
import com.zennoza.rcl.crn.reportspec.IReportSpec;
import com.zennoza.rcl.crn.reportspec.ITemplateReportSpecProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DefaultTemplateReportSpecProvider implements ITemplateReportSpecProvider {

    private static final Log log = LogFactory.getLog(DefaultTemplateReportSpecProvider.class);

    /**
     * Maps a schema namespace to its folder name. It is filled once in the static block below and
     * only read afterwards.
     */
    private static final Map schemaSimpleNames = new HashMap();

    /**
     * Maps a CRN version string to a schema namespace, matching exactly, so "10.2" is found but
     * "10.2.0" is not.
     */
    private static final Map crnVersionToNativeVersion = new HashMap();

    static {
        schemaSimpleNames.put("http://developer.cognos.com/schemas/report/1/", "v1");
        schemaSimpleNames.put("http://developer.cognos.com/schemas/report/3.0/", "v3");
        schemaSimpleNames.put("http://developer.cognos.com/schemas/report/4.0/", "v4");
        schemaSimpleNames.put("http://developer.cognos.com/schemas/report/5.0/", "v5");
        schemaSimpleNames.put("http://developer.cognos.com/schemas/report/6.0/", "v6");
        schemaSimpleNames.put("http://developer.cognos.com/schemas/report/7.0/", "v7");
        schemaSimpleNames.put("http://developer.cognos.com/schemas/report/9.0/", "v9");
        schemaSimpleNames.put("http://developer.cognos.com/schemas/report/10.0/", "v10");
        schemaSimpleNames.put("http://developer.cognos.com/schemas/report/11.0/", "v11");
        schemaSimpleNames.put("http://developer.cognos.com/schemas/report/14.0/", "v14");
    }

    static {
        crnVersionToNativeVersion.put("8.2", "http://developer.cognos.com/schemas/report/3.0/");
        crnVersionToNativeVersion.put("8.3", "http://developer.cognos.com/schemas/report/4.0/");
        crnVersionToNativeVersion.put("8.4", "http://developer.cognos.com/schemas/report/6.0/");
        crnVersionToNativeVersion.put("10.1", "http://developer.cognos.com/schemas/report/7.0/");
        crnVersionToNativeVersion.put("10.2", "http://developer.cognos.com/schemas/report/9.0/");
        crnVersionToNativeVersion.put("10.2.1", "http://developer.cognos.com/schemas/report/10.0/");
        crnVersionToNativeVersion.put("10.2.1.1", "http://developer.cognos.com/schemas/report/11.0/");
        crnVersionToNativeVersion.put("11", "http://developer.cognos.com/schemas/report/14.0/");
    }

    @Override
    public IReportSpec getTemplateSpec(String aTemplateName) {
        // Example: CRN version "10.2" maps to .../9.0/, which gives folder v9. An unlisted version
        // gives a null namespace, and the lookup below then returns null.
        return getTemplateSpec(aTemplateName, (String) crnVersionToNativeVersion.get(RclEnvironment.getCrnVersion()));
    }

    @Override
    public IReportSpec getTemplateSpec(String aTemplateName, String aDesiredVersion) {
        String simpleName = (String) schemaSimpleNames.get(aDesiredVersion);
        if (simpleName == null) {
            return null;
        }

        // For folder v9 and name t.xml this is /adf-templates/specs/v9/t.xml. It is used as the
        // suffix of the file path and, without its leading slash, as the class loader resource
        // name.
        String resourcePath = "/adf-templates/specs/" + simpleName + "/" + aTemplateName;
        String filePath = RclEnvironment.getDefaultTemplateReportSpecProviderDirectory() + resourcePath;

        InputStream stream;
        File file = new File(filePath);
        // Any failure opening the file, not only a missing file, falls back to the classpath.
        // There getResourceAsStream gives null when the resource is absent.
        try {
            stream = new FileInputStream(file);
        } catch (Throwable e) {
            stream = Thread.currentThread().getContextClassLoader().getResourceAsStream(resourcePath.substring(1));
        }
        if (stream == null) {
            log.info("failed to find requested spec skeleton at file location [" + filePath + "], or resource path [" + resourcePath + "], the current value of [rcl.defaultTemplateReportSpecProvider.dir] is [" + RclEnvironment.getDefaultTemplateReportSpecProviderDirectory() + "]");
            return null;
        }


        // The spec class comes from the namespace inside the template file, not from
        // aDesiredVersion.
        return RclEnvironment.getReportSpecFactory().createReportSpec(stream);
    }


}
