/*
 * Serializable record tying a report execution request id to an error number and the exception XML
 * for that error. Equality and hashing use rerId, errorNumber and exceptionXml, but not id.
 */
package com.zennoza.rcl.reportservice;

import java.io.Serializable;

/**
 * holds the detailed error message xml for those RERs that
 * have had errors.
 *
 */
public class ReportExecutionRequestError implements Serializable {
    private static final long serialVersionUID = 1L;
    private Long id;
    private Long rerId;
    private String exceptionXml;
    private int errorNumber;

    protected ReportExecutionRequestError() {
       // declared for hibernate object instantiation.
    }

    public ReportExecutionRequestError(Long aRerId, int aErrorNumber, String aExceptionXml) {
       this.rerId = aRerId;
       this.exceptionXml = aExceptionXml;
       this.errorNumber = aErrorNumber;
    }

    public Long getId() {
      return id;
   }

   public void setId(Long aId) {
      id = aId;
   }

   public String getExceptionXml() {
      return exceptionXml;
   }

   public void setExceptionXml(String aExceptionXml) {
      this.exceptionXml = aExceptionXml;
   }

   public Long getRerId() {
      return rerId;
   }

   public void setRerId(Long aRerId) {
      this.rerId = aRerId;
   }

   public int getErrorNumber() {
      return errorNumber;
   }

   public void setErrorNumber(int aErrorNumber) {
      this.errorNumber = aErrorNumber;
   }

   /**
    * Excluding id makes an unsaved instance equal to a stored one holding the same values; the
    * getClass test means a subclass instance never equals an instance of this class.
    */
   @Override
   public boolean equals(Object aRhs) {
       if (this == aRhs) return true;
       if (aRhs == null || getClass() != aRhs.getClass()) return false;

       ReportExecutionRequestError that = (ReportExecutionRequestError) aRhs;

       if (errorNumber != that.errorNumber) return false;
       if (exceptionXml != null ? !exceptionXml.equals(that.exceptionXml) : that.exceptionXml != null) return false;
       if (rerId != null ? !rerId.equals(that.rerId) : that.rerId != null) return false;

       return true;
    }

    /**
     * Combines the same three fields as equals with multiplier 29, so equal objects hash alike;
     * rerId 5, null exceptionXml and errorNumber 2 give 29 * (29 * 5 + 0) + 2 = 4207.
     */
    @Override
    public int hashCode() {
       int result;
       result = (rerId != null ? rerId.hashCode() : 0);
       result = 29 * result + (exceptionXml != null ? exceptionXml.hashCode() : 0);
       result = 29 * result + errorNumber;
       return result;
    }
}
