package com.zennoza.rcl.core;

import com.zennoza.rcl.core.xml.ReportExecutionInputsXmlParser;
import com.zennoza.rcl.crn.OutputFormatEnum;
import com.zennoza.rcl.service.RclLocaleCache;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.xml.bind.annotation.XmlRootElement;

import org.apache.commons.collections.Closure;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Predicate;
import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Branch;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

@XmlRootElement
public class EmailDeliveryPreference extends AbstractDeliveryPreference {

    /**
     * Each character here is a separator on its own: comma, semicolon, colon, pipe, space and tab.
     */
    public final static String ADDRESS_SEPARATOR_CHARS = ",;:| \t";

    private static final Log log = LogFactory.getLog(EmailDeliveryPreference.class);

    private List toList = new ArrayList(2);
    private List ccList = new ArrayList(2);
    private List bccList = new ArrayList(2);

    private String subject = "";
    private String body = "";
    private boolean zip = false;
    private boolean linksOnly = false;
    private boolean notificationOnly = false;
    private Long maxAttachmentSize = new Long(0l);

    private RclLocale rclLocale;

    EmailDeliveryPreference() {
    }

    public EmailDeliveryPreference(boolean aIsEnabled, Long aDestinationId) {
        this(aIsEnabled, aDestinationId, RclLocaleCache.getSystemDefaultLocale());
    }

    public EmailDeliveryPreference(boolean aIsEnabled, Long aDestinationId, RclLocale aRclLocale) {
        super(DeliveryTypeEnum.EMAIL, aIsEnabled, aDestinationId);
        // A null locale falls back to English, whereas the two-argument constructor starts from
        // the system default locale.
        this.rclLocale = aRclLocale != null ? aRclLocale : RclLocaleCache.getEnglishLocale();
    }

    public List getCcList() {
        return ccList;
    }

    public void setCcList(List aCcList) {
        ccList = aCcList;
    }

    public List getToList() {
        return toList;
    }

    public void setToList(List aToList) {
        toList = aToList;
    }

    public void addRawTo(String anEmail) {
        addRawEmail(anEmail, toList);
    }

    private void addRawEmail(String anEmail, List aAddressList) {
        if (StringUtils.isNotEmpty(anEmail)) {
            aAddressList.add(anEmail);
        }
    }

    public void addEmailTo(String anEmail) {
        validateSplitAndAdd(toList, anEmail);
    }

    private void validateSplitAndAdd(List aEmailList, String anEmail) {

        if (StringUtils.isEmpty(anEmail)) {
            return;
        }

        String[] emailAddresses = StringUtils.split(anEmail, ADDRESS_SEPARATOR_CHARS);

        for (int i = 0; i < emailAddresses.length; i++) {
            String emailAddress = emailAddresses[i];
            aEmailList.add(emailAddress);
        }
    }

    public void addEmailCc(String anEmail) {
        validateSplitAndAdd(ccList, anEmail);
    }

    public void addRawCc(String anEmail) {
        addRawEmail(anEmail, ccList);
    }

    public void addEmailBcc(String anEmail) {
        validateSplitAndAdd(bccList, anEmail);
    }

    public void addRawBcc(String anEmail) {
        addRawEmail(anEmail, bccList);
    }

    public List getBccList() {
        return bccList;
    }

    public void setBccList(List aBccList) {
        bccList = aBccList;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String aSubject) {
        this.subject = aSubject;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String aBody) {
        body = aBody;
    }

    public boolean isZip() {
        return zip;
    }

    public void setZip(boolean aZip) {
        zip = aZip;
    }

    public boolean isLinksOnly() {
        return linksOnly;
    }

    public void setLinksOnly(boolean aLinksOnly) {
        linksOnly = aLinksOnly;
    }

    public boolean isNotificationOnly() {
        return notificationOnly;
    }

    public void setNotificationOnly(boolean aNotificationOnly) {
        notificationOnly = aNotificationOnly;
    }

    public RclLocale getRclLocale() {
        return rclLocale;
    }

    public void setRclLocale(RclLocale aRclLocale) {
        rclLocale = aRclLocale;
    }

    public Long getMaxAttachmentSize() {
        return maxAttachmentSize;
    }

    public void setMaxAttachmentSize(Long aMaxAttachmentSize) {
        maxAttachmentSize = aMaxAttachmentSize;
    }

    /**
     * @see #createFromXmlString(String)
     */
    public Element toDomElement(Branch aParent) {
        Element email = aParent.addElement("emailPref");
        super.addBaseAttributes(email);

        // Each recipient becomes its own child element with the address in the "at" attribute,
        // written in to, cc, bcc order. toString is used, so list entries need not be Strings
        // here.
        Iterator toItor = toList.iterator();
        while (toItor.hasNext()) {
            email.addElement("to").addAttribute("at", toItor.next().toString());
        }

        Iterator ccItor = ccList.iterator();
        while (ccItor.hasNext()) {
            email.addElement("cc").addAttribute("at", ccItor.next().toString());
        }

        Iterator bccItor = bccList.iterator();
        while (bccItor.hasNext()) {
            email.addElement("bcc").addAttribute("at", bccItor.next().toString());
        }

        // The body is passed through escapeXml before being added as element text. The subject and
        // the flags are written as attribute values.
        email.addElement("body").addText(StringEscapeUtils.escapeXml(body));
        email.addElement("subject").addAttribute("value", subject);
        email.addElement("zip").addAttribute("value", BooleanUtils.toStringTrueFalse(zip));
        email.addElement("linksOnly").addAttribute("value", BooleanUtils.toStringTrueFalse(linksOnly));
        email.addElement("notificationOnly").addAttribute("value", BooleanUtils.toStringTrueFalse(notificationOnly));
        email.addElement("rclLocale").addAttribute("value", rclLocale.getLocale());
        email.addElement("maxAttachmentSize").addAttribute("value", (maxAttachmentSize != null ? String.valueOf(maxAttachmentSize) : "0"));
        // Base attributes go on the element first and base child elements last, after all
        // email-specific children.
        super.addBaseChildElements(email);
        return email;
    }

    /**
     * Creates a non-pretty printed XML String representation of this object
     *
     * @return XmlString
     */
    public String toXmlString() {
        // A fresh document is used as the parent, so "emailPref" becomes the root element of the
        // returned string.
        Document domDocument = DocumentHelper.createDocument();
        this.toDomElement(domDocument);
        return domDocument.asXML();
    }

    public String getToListAsDelimitedString() {
        return getToListAsDelimitedString(", ");
    }

    public String getCcListAsDelimitedString() {
        return getCcListAsDelimitedString(", ");
    }

    public String getBccListAsDelimitedString() {
        return getBccListAsDelimitedString(", ");
    }

    public String getToListAsDelimitedString(String aDelimiter) {
        return asDelimitedString(toList, aDelimiter);
    }

    public String getCcListAsDelimitedString(String aDelimeter) {
        return asDelimitedString(ccList, aDelimeter);
    }

    public String getBccListAsDelimitedString(String aDelimeter) {
        return asDelimitedString(bccList, aDelimeter);
    }

    protected String asDelimitedString(List aList, String aDelimeter) {
        StringBuffer buff = new StringBuffer(128);
        // Every item is followed by the delimiter, and the trailing one is then cut off. For
        // example ["a@x", "b@y"] with ", " builds "a@x, b@y, " and returns "a@x, b@y". An empty
        // list gives "". Items are cast to String, so a non-String entry throws
        // ClassCastException.
        for (Iterator itor = aList.iterator(); itor.hasNext(); ) {
            String eachItem = (String) itor.next();
            buff.append(eachItem + aDelimeter);
        }
        return StringUtils.substringBeforeLast(buff.toString(), aDelimeter);
    }

    /**
     * returns total number to /cc/bcc.
     *
     * @return int
     */
    public int getTotalRecipientCount() {
        // Entries are counted, not distinct addresses, so an address present in both to and cc
        // counts twice.
        return toList.size() + ccList.size() + bccList.size();
    }

    /**
     * @return unique Set of email domains for all the to/cc/bcc addressess. Will not return null.
     */
    public Set getEmailDomains() {
        final Set domains = new HashSet();

        Closure domainCollector = new Closure() {
            public void execute(Object anObject) {
                // The domain is everything after the first "@". An entry without "@" contributes
                // "". Matching is case-sensitive, so "X.com" and "x.com" are kept as separate
                // domains.
                domains.add(StringUtils.substringAfter((String) anObject, "@"));
            }
        };

        CollectionUtils.forAllDo(toList, domainCollector);
        CollectionUtils.forAllDo(ccList, domainCollector);
        CollectionUtils.forAllDo(bccList, domainCollector);
        return domains;
    }

    /**
     * Removes any email addresses whose domain is not authorized from the to/cc/bcc lists.
     *
     * @return List of the removed emails. Will not return null.
     */
    public List removeNonAuthorizedDomains(final Set aAuthorizedDomains) {
        final List removed = new ArrayList();

        Predicate authDomainPredicate = new Predicate() {
            public boolean evaluate(Object anEmail) {

                // The domain is taken the same way as in getEmailDomains, so an address without
                // "@" is kept only if the authorized set contains "".
                boolean isAuthorized = aAuthorizedDomains.contains(StringUtils.substringAfter((String) anEmail, "@"));
                if (!isAuthorized) {
                    removed.add(anEmail);
                }

                return isAuthorized;
            }
        };

        // CollectionUtils.filter removes the entries for which the predicate returns false,
        // modifying the lists in place. Removed addresses accumulate in to, cc, bcc order.
        CollectionUtils.filter(toList, authDomainPredicate);
        CollectionUtils.filter(ccList, authDomainPredicate);
        CollectionUtils.filter(bccList, authDomainPredicate);
        return removed;
    }

    /**
     * Parses aXmlString and returns its first active email preference. If there is none, IllegalArgumentException will be thrown.
     *
     * @return EmailDeliveryPreference, never null.
     */
    public static EmailDeliveryPreference createFromXmlString(String aXmlString) {
        // Validate.notEmpty throws IllegalArgumentException for both null and "".
        Validate.notEmpty(aXmlString, "aXmlString can not be null or empty");
        ReportExecutionInputs reportExecutionInputs = new ReportExecutionInputs();
        ReportExecutionInputsXmlParser parser = new ReportExecutionInputsXmlParser();
        ReportExecutionInputs parsedInputs = parser.parse(aXmlString, reportExecutionInputs);
        Collection activeDeliveryPreferences = parsedInputs.getDeliveryPreferences().getActiveDeliveryPreferences();
        // Only active preferences are searched, and the first email preference in the collection's
        // iteration order wins. The exception message includes the whole input XML.
        for (Iterator it = activeDeliveryPreferences.iterator(); it.hasNext(); ) {
            IDeliveryPreference deliveryPreference = (IDeliveryPreference) it.next();
            if (deliveryPreference instanceof EmailDeliveryPreference) {
                return (EmailDeliveryPreference) deliveryPreference;
            }
        }
        throw new IllegalArgumentException("Unable to parse email preferences from [" + aXmlString + "]");
    }

    public boolean equals(Object anObject) {
        if (this == anObject) {
            return true;
        }
        if (anObject == null || getClass() != anObject.getClass()) {
            return false;
        }
        if (!super.equals(anObject)) {
            return false;
        }

        final EmailDeliveryPreference that = (EmailDeliveryPreference) anObject;

        if (zip != that.zip) {
            return false;
        }
        if (linksOnly != that.linksOnly) {
            return false;
        }
        if (notificationOnly != that.notificationOnly) {
            return false;
        }
        // Lists are compared by List.equals, so recipient order matters: the same addresses in a
        // different order are not equal.
        if (bccList != null ? !bccList.equals(that.bccList) : that.bccList != null) {
            return false;
        }
        if (body != null ? !body.equals(that.body) : that.body != null) {
            return false;
        }
        if (ccList != null ? !ccList.equals(that.ccList) : that.ccList != null) {
            return false;
        }
        if (subject != null ? !subject.equals(that.subject) : that.subject != null) {
            return false;
        }
        if (toList != null ? !toList.equals(that.toList) : that.toList != null) {
            return false;
        }
        if (maxAttachmentSize != null ? !maxAttachmentSize.equals(that.maxAttachmentSize) : that.maxAttachmentSize != null) {
            return false;
        }
        return true;
    }

    public int hashCode() {
        int result = super.hashCode();
        // Combines the superclass hash with the lists, subject, body and three flags using
        // multiplier 29. maxAttachmentSize is not mixed in, so the hash stays consistent with
        // equals.
        result = 29 * result + (toList != null ? toList.hashCode() : 0);
        result = 29 * result + (ccList != null ? ccList.hashCode() : 0);
        result = 29 * result + (bccList != null ? bccList.hashCode() : 0);
        result = 29 * result + (subject != null ? subject.hashCode() : 0);
        result = 29 * result + (body != null ? body.hashCode() : 0);
        result = 29 * result + (zip ? 1 : 0);
        result = 29 * result + (linksOnly ? 1 : 0);
        result = 29 * result + (notificationOnly ? 1 : 0);
        return result;
    }

    /**
     * Convenience method to return the instance as a {@link JSONObject}.
     *
     * @return JSONObject
     * @throws Exception
     */
    public JSONObject toJSONObject() throws Exception {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("destinationId", this.getDestinationId());
        jsonObject.put("deliveryType", this.getDeliveryType().getName());

        // The List objects are handed to JSONObject as they are, and it renders them as JSON
        // arrays.
        jsonObject.put("toList", this.getToList());
        jsonObject.put("ccList", this.getCcList());
        jsonObject.put("bccList", this.getBccList());

        jsonObject.put("subject", this.getSubject());
        jsonObject.put("body", this.getBody());
        jsonObject.put("maxAttachmentSize", this.getMaxAttachmentSize());

        List outputReferencesList = this.getOutputReferences();
        JSONArray outputReferencesArray = new JSONArray();
        for (Object o : outputReferencesList) {
            // Every output reference must be an OutputFormatEnum; any other element type throws
            // ClassCastException.
            OutputFormatEnum outputFormatEnum = (OutputFormatEnum) o;
            outputReferencesArray.put(outputFormatEnum);
        }
        jsonObject.put("outputReferences", outputReferencesArray);

        return jsonObject;
    }
}
