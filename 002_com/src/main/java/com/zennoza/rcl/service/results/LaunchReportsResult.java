/*
 * Collects the outcome of launching several report targets: each target's LaunchReportResult goes
 * into either a launched or a not-launched list, while browser URLs and warm-up URLs gather in two
 * further lists. Callers fill it by adding entries one at a time or by handing in whole lists.
 * They then read it through hasFailures, hasBrowserLaunches and the getters.
 */
package com.zennoza.rcl.service.results;

import com.zennoza.rcl.base.BaseResult;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * The result bean for launching reports
 */
@XmlRootElement
public class LaunchReportsResult extends BaseResult
{
    /**
     * Every list starts empty, even under the failure constructors, so the add and has methods
     * work on a fresh instance without null checks.
     */
    private List<LaunchReportResult> targetsLaunched = new ArrayList<LaunchReportResult>();
    private List<LaunchReportResult> targetsNotLaunched = new ArrayList<LaunchReportResult>();
    // URLs of targets to be opened in the browser
    private List targetsToLaunchInBrowser = new ArrayList(3);
    private List<String> warmUpUrls = new ArrayList<String>(1);

    public LaunchReportsResult() {}

    /**
     * Stores the caller's lists themselves, not copies, so later adds also change the caller's
     * lists; passing null makes the matching add method throw NullPointerException.
     */
    public LaunchReportsResult(List<LaunchReportResult> aTargetsLaunched, List<LaunchReportResult> aTargetsNotLaunched) {
        this.targetsLaunched = aTargetsLaunched;
        this.targetsNotLaunched = aTargetsNotLaunched;
    }

    public LaunchReportsResult(String aFailureReason, int aFailureReasonCode) {
        super(aFailureReason, aFailureReasonCode);
    }

    public LaunchReportsResult(Throwable anException) {
        super(anException);
    }

    public void addSuccessfulLaunch(LaunchReportResult aSuccessfulLaunch) {targetsLaunched.add(aSuccessfulLaunch);}

    public void addFailedLaunch(LaunchReportResult aFailedLaunch) {targetsNotLaunched.add(aFailedLaunch);}

    /**
     * @return true if launch of one or more targets failed
     */
    public boolean hasFailures() {return targetsNotLaunched.size() > 0;}

    public void setTargetsLaunched(List<LaunchReportResult> aTargetsLaunched) {targetsLaunched = aTargetsLaunched;}

    public List<LaunchReportResult> getTargetsLaunched() {return targetsLaunched;}

    public void setTargetsNotLaunched(List<LaunchReportResult> aTargetsNotLaunched) {targetsNotLaunched = aTargetsNotLaunched;}

    public List<LaunchReportResult> getTargetsNotLaunched() {return targetsNotLaunched;}

    public List getTargetsToLaunchInBrowser() {return targetsToLaunchInBrowser;}

    /**
     * @return true if there is at least one target for launch in browser
     */
    public boolean hasBrowserLaunches() {return targetsToLaunchInBrowser.size() > 0;}

    /**
     * The list is raw-typed, but this is its only add method, so entries put in through this class
     * are strings.
     */
    public void addTargetToLaunchInBrowser(String aBrowserLaunchUrl) {targetsToLaunchInBrowser.add(aBrowserLaunchUrl);}


    public List<String> getWarmUpUrls() {
        return warmUpUrls;
    }

    public void setWarmUpUrls(List<String> warmUpUrls) {
        this.warmUpUrls = warmUpUrls;
    }

    public void addCognosWarmUpUrl(String aUrl) {
        warmUpUrls.add(aUrl);
    }
}
