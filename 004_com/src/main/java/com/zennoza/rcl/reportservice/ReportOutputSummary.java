/*
 * Value object for one output format of a report: whether it is available, plus its compressed and
 * uncompressed sizes, with kilobyte views of both. updateFromReportOutput refreshes only the sizes
 * from a ReportOutput. equals and hashCode compare all four fields.
 */
package com.zennoza.rcl.reportservice;

import com.zennoza.rcl.crn.OutputFormatEnum;

import java.io.Serializable;

public class ReportOutputSummary implements Serializable
{
   private static final long serialVersionUID = 1L;

   private OutputFormatEnum outputFormat;
   private boolean isAvailable;
   private long compressedSize;
   private long uncompressedSize;

   /**
    * As in ReportOutput's constructor, the uncompressed size comes before the compressed one.
    */
   public ReportOutputSummary(OutputFormatEnum aOutputFormat, boolean aAvailable, long aUncompressedSize, long aCompressedSize)
   {
      this.outputFormat = aOutputFormat;
      this.isAvailable = aAvailable;
      this.uncompressedSize = aUncompressedSize;
      this.compressedSize = aCompressedSize;
   }

   /**
    * Format and availability keep their values; aReportOutput must not be null.
    */
   public void updateFromReportOutput(ReportOutput aReportOutput)
   {
      this.setCompressedSize(aReportOutput.getCompressedSize());
      this.setUncompressedSize(aReportOutput.getUncompressedSize());
   }

   public long getCompressedSize()
   {
      return compressedSize;
   }

   public void setCompressedSize(long aCompressedSize)
   {
      this.compressedSize = aCompressedSize;
   }

   public boolean isAvailable()
   {
      return isAvailable;
   }

   public void setAvailable(boolean aAvailable)
   {
      isAvailable = aAvailable;
   }

   public OutputFormatEnum getOutputFormat()
   {
      return outputFormat;
   }

   public void setOutputFormat(OutputFormatEnum aOutputFormat)
   {
      this.outputFormat = aOutputFormat;
   }

   public long getUncompressedSize()
   {
      return uncompressedSize;
   }

   public void setUncompressedSize(long aUncompressedSize)
   {
      uncompressedSize = aUncompressedSize;
   }

   public long getCompressedSizeInKb()
   {
      // Integer division truncates: 1023 bytes gives 0 and 2047 bytes gives 1.
      return compressedSize / 1024L;
   }

   public long getUncompressedSizeInKb()
   {
      return uncompressedSize / 1024L;
   }

   @Override
   public boolean equals(Object anObject)
   {
      if (this == anObject)
      {
         return true;
      }

      // Uses instanceof, so an instance of a subclass can compare equal to a plain summary.
      if (!(anObject instanceof ReportOutputSummary))
      {
         return false;
      }

      ReportOutputSummary reportOutputSummary = (ReportOutputSummary) anObject;

      if (compressedSize != reportOutputSummary.compressedSize)
      {
         return false;
      }
      if (isAvailable != reportOutputSummary.isAvailable)
      {
         return false;
      }
      if (uncompressedSize != reportOutputSummary.uncompressedSize)
      {
         return false;
      }
      if (outputFormat != null ? !outputFormat.equals(reportOutputSummary.outputFormat) : reportOutputSummary.outputFormat != null)
      {
         return false;
      }

      return true;
   }

   @Override
   public int hashCode()
   {
      int result;
      result = (outputFormat != null ? outputFormat.hashCode() : 0);
      // The boolean contributes 1 or 0, and each long is folded by XORing its high and low 32
      // bits.
      result = 29 * result + (isAvailable ? 1 : 0);
      result = 29 * result + (int) (compressedSize ^ (compressedSize >>> 32));
      result = 29 * result + (int) (uncompressedSize ^ (uncompressedSize >>> 32));
      return result;
   }
}
