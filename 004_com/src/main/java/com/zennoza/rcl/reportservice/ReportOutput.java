/*
 * Describes one generated output of a report instance: its format, compressed and uncompressed
 * sizes, page number and optional burst group. toResponseKey turns it into a ResponseKey built
 * from the format and the burst group's discriminator. equals and hashCode compare content, but
 * neither the id nor the parent instance.
 */
package com.zennoza.rcl.reportservice;

import com.zennoza.rcl.crn.OutputFormatEnum;
import com.zennoza.rcl.crn.ResponseKey;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlTransient;

public class ReportOutput implements Serializable
{
   private static final long serialVersionUID = 1L;

   private Long id;

   private OutputFormatEnum outputFormat;
   private long compressedSize;
   private long uncompressedSize;
   private BurstGroup burstGroup;
   private ReportInstance parentReportInstance;
   private int pageNumber;


   public ReportOutput()
   {
   }

   /**
    * Sizes come uncompressed first, then compressed; id, page number and burst group stay unset.
    */
   public ReportOutput(OutputFormatEnum aOutputFormat, ReportInstance aParentReportInstance, long aUncompressedSize, long aCompressedSize)
   {
      this.outputFormat = aOutputFormat;
      this.parentReportInstance = aParentReportInstance;
      this.uncompressedSize = aUncompressedSize;
      this.compressedSize = aCompressedSize;
   }

   public Long getId()
   {
      return id;
   }

   public void setId(Long aId)
   {
      this.id = aId;
   }

   /**
    * Marked XmlTransient, so JAXB leaves this property out of XML binding, as it does the burst
    * group and the parent instance below.
    */
   @XmlTransient
   public OutputFormatEnum getOutputFormat()
   {
      return outputFormat;
   }

   public void setOutputFormat(OutputFormatEnum aOutputFormat)
   {
      this.outputFormat = aOutputFormat;
   }

   public long getCompressedSize()
   {
      return compressedSize;
   }

   public void setCompressedSize(long aCompressedSize)
   {
      this.compressedSize = aCompressedSize;
   }
   public long getUncompressedSize()
   {
      return uncompressedSize;
   }

   public void setUncompressedSize(long aUncompressedSize)
   {
      uncompressedSize = aUncompressedSize;
   }

   public int getPageNumber()
   {
      return pageNumber;
   }

   public void setPageNumber(int aPageNumber)
   {
      pageNumber = aPageNumber;
   }

   @XmlTransient
   public BurstGroup getBurstGroup()
   {
      return burstGroup;
   }

   public void setBurstGroup(BurstGroup aBurstGroup)
   {
      this.burstGroup = aBurstGroup;
   }

   public ResponseKey toResponseKey()
   {
      ResponseKey key = new ResponseKey(getOutputFormat());

      // Without a burst group, the key carries only the format.
      if (getBurstGroup() != null)
      {
         key.setBurstKey(getBurstGroup().getDiscriminator());
      }
      return key;
   }

   @XmlTransient
   public ReportInstance getParentReportInstance()
   {
      return parentReportInstance;
   }

   public void setParentReportInstance(ReportInstance aParentReportInstance)
   {
      this.parentReportInstance = aParentReportInstance;
   }

   @Override
   public boolean equals(Object anObject)
   {
      if (this == anObject)
      {
         return true;
      }

      if (!(anObject instanceof ReportOutput))
      {
         return false;
      }

      ReportOutput reportOutput = (ReportOutput) anObject;

      // Sizes, page number, format and burst group decide equality. id and the parent instance are
      // ignored, so comparing outputs never reaches back into ReportInstance.equals through the
      // parent.
      if (compressedSize != reportOutput.compressedSize)
      {
         return false;
      }
      if (uncompressedSize != reportOutput.uncompressedSize)
      {
         return false;
      }
      if (pageNumber != reportOutput.pageNumber)
      {
         return false;
      }
      if (outputFormat != null ? !outputFormat.equals(reportOutput.outputFormat) : reportOutput.outputFormat != null)
      {
         return false;
      }

      if (burstGroup != null ? !burstGroup.equals(reportOutput.burstGroup) : reportOutput.burstGroup != null)
      {
         return false;
      }

      return true;
   }

   @Override
   public int hashCode()
   {
      int result = 0;
      result = 29 * result + (outputFormat != null ? outputFormat.hashCode() : 0);
      result = 29 * result + (burstGroup != null ? burstGroup.hashCode() : 0);
      // Each long is folded into an int by XORing its high and low 32-bit halves: 2^32+5 has high
      // word 1 and low word 5, giving 4.
      result = 29 * result + (int) (compressedSize ^ (compressedSize >>> 32));
      result = 29 * result + (int) (uncompressedSize ^ (uncompressedSize >>> 32));
      // These fields feed the hash, so an output should be fully set up before it goes into a
      // parent's reportOutputs HashSet. Otherwise later setter calls leave it in the wrong bucket.
      result = 29 * result + pageNumber;
      return result;
   }
}
