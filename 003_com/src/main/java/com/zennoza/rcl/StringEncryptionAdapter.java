/*
 * A JAXB adapter that keeps string properties encrypted in XML: marshalling encrypts the object's
 * value and unmarshalling decrypts it, both with the default TaggedEncrypter.
 */
package com.zennoza.rcl;

import com.zennoza.ftl.util.TaggedEncrypter;

import javax.xml.bind.annotation.adapters.XmlAdapter;

public class StringEncryptionAdapter extends XmlAdapter<String, String> {

    @Override
    public String unmarshal(String xmlString) throws Exception {
        return TaggedEncrypter.getDefaultEncrypter().decrypt(xmlString);
    }

    @Override
    public String marshal(String objectString) throws Exception {
        return TaggedEncrypter.getDefaultEncrypter().encrypt(objectString);
    }

}
