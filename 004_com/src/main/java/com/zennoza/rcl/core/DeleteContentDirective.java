package com.zennoza.rcl.core;

import com.zennoza.rcl.crn.CrnReport;
import com.zennoza.rcl.crn.config.EnumerationAdapter;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Branch;
import org.dom4j.Element;

/**
 * Specifies a section of the report that should be excluded from the
 * output file. This is implemented as a composition of a {@link SuppressContentDirective}.
 *
 *
 */
@XmlRootElement
public class DeleteContentDirective extends AbstractContentDirective {
	
	private static final Log log = LogFactory.getLog(DeleteContentDirective.class);
	
	
	/**
	 * The directive this one delegates to.
	 */
	private SuppressContentDirective suppressContentDirective;

    /**
     * Creates a delegate marked as a delete, with no target or content type yet.
     * The target must be set before apply calls.
     */
    public DeleteContentDirective() {
		this.suppressContentDirective = new SuppressContentDirective(null, true, null);
    }


    /**
	 * Minimal constructor.
	 *
	 * @param aTarget
	 *            the content locator of the content that should be deleted from the output.
	 * @param aContentType The type of content.
	 */
	public DeleteContentDirective(ContentLocator aTarget, ModifiableContentTypeEnum aContentType, String aAdditionalField) {
		// The true flag marks the delegate as a delete, which isDelete reports.
		this.suppressContentDirective = new SuppressContentDirective(aTarget, true, aContentType);
		this.additionalField = aAdditionalField;
	}

    /**
	 * @return The name of the delete directive type.
	 */
	public String getType() {
		return ContentDirectiveTypeEnum.DELETE.getName();
	}

	public ContentDirectiveTypeEnum getEnumType() {
		return ContentDirectiveTypeEnum.DELETE;
	}

	public boolean applyToReport(CrnReport aReport) {
		return suppressContentDirective.applyToReport(aReport);
	}

	/**
	 * @return the content locator of the content that should be deleted.
	 */
    @XmlElement
	public ContentLocator getTarget() {
        return suppressContentDirective.getTarget();
	}

	public void setTarget(ContentLocator aTarget) {
		suppressContentDirective.setTarget(aTarget);
	}
	

	private String additionalField;

	@XmlAttribute
	public String getAdditionalField() {
		return additionalField;
	}

	public void setAdditionalField(String additionalField) {
		this.additionalField = additionalField;
	}

	public boolean isDelete() {
		return suppressContentDirective.isDelete();
	}

	public Element toDomElement(Branch aParent) {
		
		Element element = aParent.addElement("deleteContent");
		// The target must be set; each attribute reads from it.
		element.addAttribute("container", suppressContentDirective.getTarget().getContainerXpath());
        element.addAttribute("refItemName", suppressContentDirective.getTarget().getRefItemName());
        element.addAttribute("xpath", suppressContentDirective.getTarget().getRawXpath());
		element.addAttribute("additionalData", additionalField);
		// A missing content type is written as LIST_COLUMN.
		element.addAttribute("contentType", (getContentType() == null ? ModifiableContentTypeEnum.LIST_COLUMN.getName() : getContentType().getName()));
		return element;
	}

    @XmlJavaTypeAdapter(EnumerationAdapter.class)
    public ModifiableContentTypeEnum getContentType() {
        return suppressContentDirective.getContentType();
    }

    public void setContentType(ModifiableContentTypeEnum aContentType) {
        suppressContentDirective.setContentType(aContentType);
    }


    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        // Compares exact classes, so a subclass instance never equals a DeleteContentDirective.
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }

        final DeleteContentDirective deleteContentDirective = (DeleteContentDirective) o;

        if (additionalField != null ? !additionalField.equals(deleteContentDirective.additionalField) : deleteContentDirective.additionalField != null)
        {
            return false;
        }
        // Target, delete flag and content type all take part through the delegate's equals.
        if (suppressContentDirective != null ? !suppressContentDirective.equals(deleteContentDirective.suppressContentDirective) : deleteContentDirective.suppressContentDirective != null)
        {
            return false;
        }

        return true;
    }

    public int hashCode()
    {
        int result;
        result = (suppressContentDirective != null ? suppressContentDirective.hashCode() : 0);
        result = 31 * result + (additionalField != null ? additionalField.hashCode() : 0);
        return result;
    }
}
