/*
 * Holds eight tuning values for the report service: four pool sizes, a streaming flag, a chunk
 * size and two wait thresholds. It is a plain mutable holder that can be built empty and filled
 * through setters, or built in one call with the full constructor. Nothing checks ranges, so zero
 * or negative values are stored as given. Equality and the hash code both cover all eight fields,
 * so two instances with the same settings compare equal and hash alike.
 */
package com.zennoza.rcl.service;

import java.io.Serializable;

/**
 * bean to configure ReportService
 */
public class ReportServiceConfiguration implements Serializable {

    private int preExecutePoolSize;
    private int executePoolSize;
    private int downloadPoolSize;
    private int postExecutePoolSize;
    private boolean useStreaming;
    private int chunkSize;
    private int primaryWaitThreshold;
    private int secondaryWaitThreshold;

    /**
     * Leaves every int at 0 and useStreaming false until the setters run, which suits bean-style
     * wiring.
     */
    public ReportServiceConfiguration() {
    }

    /**
     * Assigns the arguments to fields in declaration order with no validation, so the caller must
     * get the order of the six int parameters right.
     */
    public ReportServiceConfiguration(int aPreExecutePoolSize,
                                      int aExecutePoolSize,
                                      int aDownloadPoolSize,
                                      int aPostExecutePoolSize,
                                      boolean aUseStreaming,
                                      int aChunkSize,
                                      int aPrimaryWaitThreshold,
                                      int aSecondaryWaitThreshold) {
        preExecutePoolSize = aPreExecutePoolSize;
        executePoolSize = aExecutePoolSize;
        downloadPoolSize = aDownloadPoolSize;
        postExecutePoolSize = aPostExecutePoolSize;
        useStreaming = aUseStreaming;
        chunkSize = aChunkSize;
        primaryWaitThreshold = aPrimaryWaitThreshold;
        secondaryWaitThreshold = aSecondaryWaitThreshold;
    }

    public int getPreExecutePoolSize() {
        return preExecutePoolSize;
    }

    public void setPreExecutePoolSize(int aPreExecutePoolSize) {
        preExecutePoolSize = aPreExecutePoolSize;
    }

    public int getExecutePoolSize() {
        return executePoolSize;
    }

    public void setExecutePoolSize(int aExecutePoolSize) {
        executePoolSize = aExecutePoolSize;
    }

    public int getDownloadPoolSize() {
        return downloadPoolSize;
    }

    public void setDownloadPoolSize(int aDownloadPoolSize) {
        downloadPoolSize = aDownloadPoolSize;
    }

    public int getPostExecutePoolSize() {
        return postExecutePoolSize;
    }

    public void setPostExecutePoolSize(int aPostExecutePoolSize) {
        postExecutePoolSize = aPostExecutePoolSize;
    }

    public boolean isUseStreaming() {
        return useStreaming;
    }

    public void setUseStreaming(boolean aUseStreaming) {
        useStreaming = aUseStreaming;
    }

    public int getChunkSize() {
        return chunkSize;
    }

    public void setChunkSize(int aChunkSize) {
        chunkSize = aChunkSize;
    }

    public int getPrimaryWaitThreshold() {
        return primaryWaitThreshold;
    }

    public void setPrimaryWaitThreshold(int aPrimaryWaitThreshold) {
        primaryWaitThreshold = aPrimaryWaitThreshold;
    }

    public int getSecondaryWaitThreshold() {
        return secondaryWaitThreshold;
    }

    public void setSecondaryWaitThreshold(int aSecondaryWaitThreshold) {
        secondaryWaitThreshold = aSecondaryWaitThreshold;
    }

    /**
     * Uses getClass rather than instanceof, so an instance of a subclass is never equal to a plain
     * ReportServiceConfiguration even when every field matches.
     */
    public boolean equals(Object anObject) {
        if (this == anObject) return true;
        if (anObject == null || getClass() != anObject.getClass()) return false;

        ReportServiceConfiguration that = (ReportServiceConfiguration)anObject;

        if (chunkSize != that.chunkSize) return false;
        if (downloadPoolSize != that.downloadPoolSize) return false;
        if (executePoolSize != that.executePoolSize) return false;
        if (postExecutePoolSize != that.postExecutePoolSize) return false;
        if (preExecutePoolSize != that.preExecutePoolSize) return false;
        if (primaryWaitThreshold != that.primaryWaitThreshold) return false;
        if (secondaryWaitThreshold != that.secondaryWaitThreshold) return false;
        // Reached only when all seven int fields match, so the boolean decides the result.
        return useStreaming == that.useStreaming;
    }

    /**
     * Folds the fields in declaration order with multiplier 31; for example, with useStreaming
     * true and every int 0, the 1 is then multiplied by 31 three more times, giving 29791. Large
     * values wrap on int overflow, which is harmless for hashing.
     */
    public int hashCode() {
        int result = preExecutePoolSize;
        result = 31 * result + executePoolSize;
        result = 31 * result + downloadPoolSize;
        result = 31 * result + postExecutePoolSize;
        result = 31 * result + (useStreaming ? 1 : 0);
        result = 31 * result + chunkSize;
        result = 31 * result + primaryWaitThreshold;
        result = 31 * result + secondaryWaitThreshold;
        return result;
    }
}
