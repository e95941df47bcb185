/*
 * Serializable holder for metadata kept as a CompressedByteArray, built either by compressing XML
 * text or from data already compressed.
 */
package com.zennoza.rcl.metadata;

import com.zennoza.ftl.util.CompressedByteArray;

import java.io.Serializable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Holds package file metadata as compressed raw XML.
 */
public class MetaDataArchive implements Serializable {

  private static final Log log = LogFactory.getLog(MetaDataArchive.class);
  private static final long serialVersionUID = 1L; 

  private CompressedByteArray compressedData;

  public MetaDataArchive(String aRawXml) {
    // getBytes uses the platform default charset, so the stored bytes depend on it; a null string
    // throws NullPointerException here.
    compressedData = CompressedByteArray.compress(aRawXml.getBytes());
  }

  public MetaDataArchive(CompressedByteArray aCompressedData) {
    compressedData = aCompressedData;
  }

  public CompressedByteArray getCompressedData() {
    return compressedData;
  }

  public void setCompressedData(CompressedByteArray aCompressedData) {
    compressedData = aCompressedData;
  }

}
