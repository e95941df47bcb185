/*
 * Holds the settings for delivering output by file transfer: a zip flag and an optional subfolder
 * path on top of the base delivery fields. It serializes to a dom4j "fileTransfer" element, and
 * the two getters are exposed as JAXB attributes. JSON output is not provided.
 */
package com.zennoza.rcl.core;

import org.json.JSONObject;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

import org.dom4j.Branch;
import org.dom4j.Element;

@XmlRootElement
public class FileTransferDeliveryPreference extends AbstractDeliveryPreference {

    private boolean zip;
    private String subFolderPath;

    public FileTransferDeliveryPreference(boolean aIsEnabled) {
        // Creates a preference with no destination id and zip turned off.
        this(aIsEnabled, null, false);
    }

    public FileTransferDeliveryPreference() {
    }

    public FileTransferDeliveryPreference(boolean aIsEnabled, Long aDestinationId, boolean zip) {
        super(DeliveryTypeEnum.FILE_TRANSFER, aIsEnabled, aDestinationId);
        this.zip = zip;
    }

    @XmlAttribute
    public boolean isZip() {
        return zip;
    }

    public void setZip(boolean aZip) {
        zip = aZip;
    }

    @XmlAttribute
    public String getSubFolderPath() {
        return subFolderPath;
    }

    public void setSubFolderPath(String aSubFolderPath) {
        this.subFolderPath = aSubFolderPath;
    }

    // Sub folder path with a leading separator, or "" if none is set
    @XmlTransient
    public String getSubFolderPathForConcatenation() {
        // Only whitespace-only or null paths collapse to "". Other paths are not trimmed. For
        // example, "reports" gives "/reports", "\\share" is returned unchanged, and " x" gives "/
        // x".
        if (subFolderPath == null || subFolderPath.trim().length() == 0) {
            return "";
        } else if (subFolderPath.startsWith("/") || subFolderPath.startsWith("\\")) {
            return subFolderPath;
        }
        return "/" + subFolderPath;
    }

    public Element toDomElement(Branch aParent) {
        // The zip attribute is always written. subFolderPath is written only when it is non-null,
        // so an empty string still appears as an empty attribute.
        Element fileXfer = aParent.addElement("fileTransfer").addAttribute("zip", Boolean.toString(zip));
        if (subFolderPath != null) {
            fileXfer.addAttribute("subFolderPath", subFolderPath);
        }
        super.addBaseAttributes(fileXfer);
        super.addBaseChildElements(fileXfer);
        return fileXfer;
    }

    @Override
    public boolean equals(Object aRhs) {
        if (this == aRhs) {
            return true;
        }
        // Requires the exact same class, so a subclass instance never equals this one.
        if (aRhs == null || getClass() != aRhs.getClass()) {
            return false;
        }
        if (!super.equals(aRhs)) {
            return false;
        }

        final FileTransferDeliveryPreference that = (FileTransferDeliveryPreference) aRhs;

        if (zip != that.zip) {
            return false;
        }
        if (subFolderPath != null ? !subFolderPath.equals(that.subFolderPath) : that.subFolderPath != null) {
            return false;
        }
        return true;
    }

    public int hashCode() {
        // Mixes the superclass hash with zip and subFolderPath using multiplier 31, covering the
        // same fields that equals compares.
        int result = super.hashCode();
        result = 31 * result + (zip ? 1 : 0);
        result = 31 * result + (subFolderPath != null ? subFolderPath.hashCode() : 0);
        return result;
    }

    /**
     * Not supported for file transfer preferences.
     *
     * @return always null
     * @throws Exception
     */
    public JSONObject toJSONObject() throws Exception {
        return null;
    }
}
