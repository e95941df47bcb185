package com.zennoza.rcl.core;

import com.zennoza.ftl.util.xml.ISupportsDomRepresentation;
import com.zennoza.rcl.crn.CrnReport;
import com.zennoza.rcl.service.ReportExecutionRequestInfo;

import java.io.Serializable;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Branch;
import org.dom4j.Element;

/**
 * Holds a customer defined payload as part of the report execution inputs. Subclasses map the raw payload
 * to and from their own customer defined data.
 */
public abstract class AbstractCustomerDefinedReiBucket implements ISupportsDomRepresentation, Serializable {

	protected String bucketPayload;

    /**
     * The name of this bucket's xml element.
     */
    public static final String XML_TOKEN = "customer-defined";


    /**
     * Override this method to support performing some type of checking on the customer defined data payload.
     * @param aRequestInfo      The current rer request info.
     * @param aReport           The report that the customer defined data bucket is associated with.
     * @param aExecutionUser    The user executing the report.
     */
    public abstract RerExecutionProcessorResult doPreExecutionProcessing(ReportExecutionRequestInfo aRequestInfo,
                                                                                 CrnReport aReport, String aExecutionUser);

	public String getBucketPayload() {
		return bucketPayload;
	}

	public void setBucketPayload(String aBucketPayload) {
		bucketPayload = aBucketPayload;
	}


    /**
     * Override this method to support serializing customer defined data attributes back into
     * the payload.
     */
    public abstract void serializeCustomerDefinedDataIntoThePayload();


    /**
     * Override this method to support building the customer defined data from the payload.
     */
    public abstract void deserializePayloadIntoCustomerDefinedData();


    /**
     * Returns the xml payload for this customer defined data bucket.
     * @param aParent The parent of the customer defined data bucket xml element.
     * @return  The customer defined data bucket's xml payload.
     */
	public final Element toDomElement(Branch aParent) {
        // The payload is rebuilt from the subclass's attributes first, so the element always
        // reflects the current attribute values rather than a stale payload.
        serializeCustomerDefinedDataIntoThePayload();
		// The concrete class name is recorded in the name attribute, so each bucket element shows
		// which subclass wrote it.
		Element elem = aParent.addElement(XML_TOKEN).addAttribute("name", getClass().getName());

        // Angle brackets in the payload are replaced with their entity text; fromDomElement undoes
        // the same two replacements.
        String text = StringUtils.replace(bucketPayload, "<", "&lt;");
        text = StringUtils.replace(text, ">", "&gt;");
		elem.addText(text);
		return elem;
	}


	public final void fromDomElement(Element anElement) {
		String text = anElement.getText();
		text = StringUtils.replace(text, "&gt;", ">");
		text = StringUtils.replace(text, "&lt;", "<");
        // The payload must be set before the callback below, because the subclass builds its
        // attributes from it.
        setBucketPayload(text);

        // Issue callback to the derived class so it can map these raw payload values to the custom attributes.
        deserializePayloadIntoCustomerDefinedData();
	}

    /**
     * Equality used by the re-use algorithm.
     */
    public abstract boolean reUseAlgorithmEquals(Object anObject);


    public abstract int reUseAlgorithmHashCode();


    /**
     * Bean equals contract.
     */
    public boolean equals(Object anObject) {
        // Only the payload is compared, and any subclass counts, so buckets of two different
        // subclasses with the same payload are equal; the re-use algorithm uses
        // reUseAlgorithmEquals instead.
        if(this == anObject)
            return true;
        if(!(anObject instanceof AbstractCustomerDefinedReiBucket))
            return false;

        final AbstractCustomerDefinedReiBucket that = (AbstractCustomerDefinedReiBucket) anObject;
        if(bucketPayload != null ? !bucketPayload.equals(that.bucketPayload) : that.bucketPayload != null)
            return false;
        return true;
    }


    /**
     * Bean hashCode contract.
     */
    public int hashCode() {
        // This matches equals by hashing only the payload; a null payload hashes to 0.
        return bucketPayload != null ? bucketPayload.hashCode() : 0;
    }


}
