package com.zennoza.rcl.value;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The Class MessageWrapper for wrap a message string to xml
 */
@XmlRootElement
public class MessageWrapper {

    private String message;

    public MessageWrapper(String message) {
        this.message = message;
    }

    public MessageWrapper() {
    }

    @XmlElement
    public String getMessage() {
        return message;
    }
}
