/*
 * Shows a customer-defined bucket that carries one string value. Serializing stores that value in
 * the inherited bucketPayload as a one-element XML document, and deserializing reads it back from
 * there, so the two calls must be made in that order for the value to round-trip. The
 * pre-execution hook only logs the value and reports success. The reuse-equality pair combines the
 * superclass equals and hashCode with the value.
 */
package com.zennoza.rcl.core;

import com.zennoza.rcl.crn.CrnReport;
import com.zennoza.rcl.service.ReportExecutionRequestInfo;

import java.io.StringReader;

import javax.xml.bind.annotation.XmlAttribute;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

public class SampleCustomerDefinedReiBucket extends AbstractCustomerDefinedReiBucket {

    private String mySampleValue;

    private static final Log log = LogFactory.getLog(SampleCustomerDefinedReiBucket.class);

    // --------------------------------------------------------

    public RerExecutionProcessorResult doPreExecutionProcessing(ReportExecutionRequestInfo aRer,
                                                                CrnReport aReport,
                                                                String aExtraArgs) {
        log.debug("value is [" + mySampleValue + "]");
        // Returns SUCCESSFUL whatever the request, report and extra arguments are, and none of
        // them is read.
        return RerExecutionProcessorResult.SUCCESSFUL;
    }

    public void serializeCustomerDefinedDataIntoThePayload() {

        // We need to serialize our stuff...
        Element root = DocumentHelper.createElement("mySamplePayload");
        // A null or empty value is replaced with placeholder text. With mySampleValue null, the
        // payload becomes "<mySamplePayload>some useful data...</mySamplePayload>", and
        // deserializing it afterwards sets the value to "some useful data...", not null.
        root.addText(!StringUtils.isEmpty(mySampleValue) ? mySampleValue : "some useful data...");
        bucketPayload = root.asXML();
    }

    public void deserializePayloadIntoCustomerDefinedData() {
        // An empty or null payload leaves mySampleValue unchanged and only logs.
        if (!StringUtils.isEmpty(bucketPayload)) {
            try {
                SAXReader reader = new SAXReader();
                // Refuse DTDs so the payload cannot pull in external entities
                reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                Document document = reader.read(new StringReader(bucketPayload));
                // getText reads only the root element's own text, which is all that the serialize
                // method writes.
                mySampleValue = document.getRootElement().getText();
            }
            catch (DocumentException | SAXException e) {
                log.error(e.getMessage());
                // Parse errors, and a parser that rejects the DTD feature, are logged and rethrown
                // unchecked, leaving mySampleValue as it was.
                throw new RuntimeException(e);
            }
        }
        else {
            log.info("bucketPayload is empty");
        }
    }

    @XmlAttribute
    public String getMySampleValue() {
        return mySampleValue;
    }

    public void setMySampleValue(String aMySampleValue) {
        mySampleValue = aMySampleValue;
    }

    // --------------------------------------------------------

    public boolean reUseAlgorithmEquals(Object aObject) {
        if (this == aObject) return true;
        if (!(aObject instanceof SampleCustomerDefinedReiBucket)) return false;
        // The superclass equals must also agree, so equal sample values alone are not enough.
        if (!super.equals(aObject)) return false;

        SampleCustomerDefinedReiBucket that = (SampleCustomerDefinedReiBucket) aObject;

        if (mySampleValue != null ? !mySampleValue.equals(that.mySampleValue) : that.mySampleValue != null)
            return false;

        return true;
    }

    public int reUseAlgorithmHashCode() {
        int result;
        // Starts from the superclass hash to match the super.equals check above.
        result = super.hashCode();
        result = 31 * result + (mySampleValue != null ? mySampleValue.hashCode() : 0);
        return result;
    }
}
