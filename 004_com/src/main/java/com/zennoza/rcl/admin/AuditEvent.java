/*
 * Builds one audit record: a type and modifier code, a message, the acting user and node, an event
 * time and a set of name/value properties. The four-argument constructor takes the user from the
 * current thread's identity and the node from the process name. It then adds the given properties
 * and replaces ${name} placeholders in the message with the bracketed property values.
 * createProperty is overridden so that each property is an AuditEventProperty holding a
 * back-reference to this event. equals and hashCode cover the base class and the plain fields, but
 * not id.
 */
package com.zennoza.rcl.admin;

import com.zennoza.ftl.util.IProperty;
import com.zennoza.ftl.util.IPropertySet;
import com.zennoza.ftl.util.Util;
import com.zennoza.rcl.base.AbstractLightWeightPropertySetSupport;
import com.zennoza.rcl.base.AbstractProperty;
import com.zennoza.rcl.security.RclAuthentication;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.text.StrSubstitutor;

public class AuditEvent extends AbstractLightWeightPropertySetSupport {
    private Long id;
    /**
     * Set to the construction instant and not rounded; only setEventTime passes a date through the
     * rounding helper.
     */
    private Date eventTime = new Date();
	private String userName;
    private String nodeName;
    private int type;
    private int modifier;
    private String message;

    /**
     * Fills only eventTime; type and modifier stay 0, and message, user, node and id stay null.
     */
    public AuditEvent() {
        super();
    }



    /**
     * Passes null properties, so any ${name} placeholders stay in the message as written.
     */
    public AuditEvent(int aType, int aModifier, String aMessage) {
        this(aType, aModifier, aMessage, null);
    }

    /**
     * Uses the literal 0 as the modifier, whereas AuditService passes
     * RclConstants.AuditEventModifier.unspecified in the same case.
     */
    public AuditEvent(int aType, String aMessage, IPropertySet aProps) {
        this(aType, 0, aMessage, aProps);
    }

    /**
     * Order matters: properties must be added before substitution, which reads them back through
     * getProperties. Example: the message "booting on ${host}" with property host=srv1 ends as
     * "booting on [srv1]".
     */
    public AuditEvent(int aType, int aModifier, String aMessage, IPropertySet aProps) {
        this.type = aType;
        this.modifier = aModifier;
        this.message = aMessage;
        recordUserName();
        recordNodeName();
        addProperties(aProps);
        massagePropertiesIntoMessage();
    }

    public Long getId() {
        return id;
    }

	public void setId(Long aId) {
        id = aId;
    }

    public Date getEventTime() {
        return eventTime;
    }

    public void setEventTime(Date aEventTime) {
        // Every set goes through Util.roundDateToNearestSecond, so the stored value can differ
        // from the argument.
        this.eventTime = Util.roundDateToNearestSecond(aEventTime);
    }
	
	public String getNodeName() {
        return nodeName;
    }

    public void setNodeName(String aNodeName) {
        nodeName = aNodeName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String aUserName) {
        userName = aUserName;
    }

    public int getType() {
        return type;
    }

    public void setType(int aType) {
        type = aType;
    }

    public int getModifier() {
        return modifier;
    }

    public void setModifier(int aModifier) {
        modifier = aModifier;
    }
	
    public String getMessage() {
        return message;
    }

    public void setMessage(String aMessage) {
        message = aMessage;
    }

    /**
     * Override of the base-class factory; each property made here records this event as its owner.
     */
    @Override
    protected AbstractProperty createProperty(String aName, String aValue, String aLabelProperty, boolean aIsRequired) {
        return new AuditEventProperty(this, aName, aValue, aLabelProperty, aIsRequired);
    }

    @Override
    public Set<AbstractProperty> getProperties() {
        // Returns the base class's stored properties, which massagePropertiesIntoMessage iterates.
        return super.abstractGetProperties();
    }

	private void recordUserName() {
        RclAuthentication authentication = RclAuthentication.getCurrentThreadIdentity();
        // Falls back to "system" when no identity is attached to the current thread.
        userName = authentication != null ? authentication.getUsername() : "system";
    }

    private void recordNodeName() {
        // This is the same Util.getProcessName value that AuditEventsHelper stores as the
        // process.id property.
        nodeName = Util.getProcessName();
    }

    // Replaces ${name} placeholders in the message with the bracketed property values.
    public void massagePropertiesIntoMessage() {
        // Each property becomes a variable whose value is wrapped in brackets; if two properties
        // share a name, the one iterated last wins. StrSubstitutor leaves placeholders with no
        // matching variable untouched.
        Map<String, String> variables = new HashMap<String, String>();
        for(AbstractProperty eachProperty: getProperties()) {
            variables.put(eachProperty.getName(), "[" + eachProperty.getValue() + "]");
        }

        StrSubstitutor strSubstitutor = new StrSubstitutor( variables );
        message = strSubstitutor.replace(message);
    }

    private void addProperties(IPropertySet aProps) {
        // A null set is allowed and adds nothing; each property is added as optional and with no
        // label.
        if ( aProps != null ) {
            for(IProperty p : aProps) {
                addProperty(p.getName(), p.getValue(), null, false);

            }
        }
        massagePropertiesIntoMessage();
    }

	@Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AuditEvent)) return false;
        // Base-class equality is checked first; id is never compared, so events with different ids
        // but the same content are equal.
        if ( !super.equals(o) )  return false;

        AuditEvent that = (AuditEvent) o;

        if (modifier != that.modifier) return false;
        if (type != that.type) return false;
        if (eventTime != null ? !eventTime.equals(that.eventTime) : that.eventTime != null) return false;
        if (message != null ? !message.equals(that.message) : that.message != null) return false;
        if (userName != null ? !userName.equals(that.userName) : that.userName != null) return false;
        if (nodeName != null ? !nodeName.equals(that.nodeName) : that.nodeName != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Mixes the same fields that equals compares and leaves out id, so equal events hash
        // alike.
        int result = super.hashCode();
        result = 31 * result + (eventTime != null ? eventTime.hashCode() : 0);
        result = 31 * result + type;
        result = 31 * result + modifier;
        result = 31 * result + (message != null ? message.hashCode() : 0);
        result = 31 * result + (userName != null ? userName.hashCode() : 0);
        result = 31 * result + (nodeName != null ? nodeName.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Omits user, node, id and properties.
        return "AuditEvent{" +
                "type=" + type +
                ", modifier=" + modifier +
                ", message='" + message + '\'' +
                ", eventTime=" + eventTime +
                '}';
    }
}
