package com.zennoza.rcl.reportservice;

import com.zennoza.rcl.service.ReportExecutionRequestInfo;

import java.io.Serializable;

import org.dom4j.Document;

/**
 * Serializable, so implementations need serializable or transient fields. injectFragment returns
 * whether the fragment was injected.
 */
public interface IFragmentInjector
    extends Serializable
{

    /**
     * Allows for special substitutions to occur with either the XML text or the parsed xml.
     */
    boolean injectFragment(
    /* final */ ReportFragment aFragment,
    /* final */ ReportExecutionRequestInfo aRerInfo,
    /* final */ Document aReportSpecDocument );
}
