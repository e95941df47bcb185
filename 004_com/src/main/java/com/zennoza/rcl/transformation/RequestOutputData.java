/*
 * Holds a request's output bytes and an id. The getter and setter share the caller's array instead
 * of copying it.
 */
package com.zennoza.rcl.transformation;

public class RequestOutputData {

    private Long id;
    private byte[] outputData;

    public byte[] getOutputData() {
        return  outputData;
    }

    public void setOutputData(byte[] aOutputData) {
        outputData = aOutputData;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long aId) {
        this.id = aId;
    }



}
