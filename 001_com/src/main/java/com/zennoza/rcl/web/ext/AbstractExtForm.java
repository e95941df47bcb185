/*
 * Serializes a form's bean properties into a JSON object string by overriding toString. Only
 * properties declared beyond this base class are kept, names hinting at secrets are left out, and
 * every value is written as a string.
 */
package com.zennoza.rcl.web.ext;

import com.zennoza.rcl.web.framework.AbstractRclForm;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Array;
import java.util.Map;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang.StringUtils;
import org.json.simple.JSONObject;

/**
 * This base class exists to provide prototype methods for interfacing to the Ext.js UI runtime library.
 */
public class AbstractExtForm extends AbstractRclForm {




    //
    // public methods
    //

    
    public String toString() {
        JSONObject jsonObj = new JSONObject();

        try {
            // Reads every readable property of the runtime subclass into a name-to-value map.
            Map<String, Object> propertyMap = PropertyUtils.describe(this);

            // Descriptors are taken for this base class, including what it inherits, so removing
            // them leaves only the subclass's own properties.
            PropertyDescriptor[] filteredPropDescArr = PropertyUtils.getPropertyDescriptors(AbstractExtForm.class);
            for (PropertyDescriptor propDesc : filteredPropDescArr) {
                propertyMap.remove(propDesc.getName());
            }

            for (String key : propertyMap.keySet()) {
                // skip properties that may contain sensitive data
                if (StringUtils.contains(key.toLowerCase(), "credentials")
                        || StringUtils.contains(key.toLowerCase(), "password")) {
                    continue;
                }

                Object targObj = propertyMap.get(key);

                if (targObj != null) {
                    // Arrays are joined into one string, for example two elements 3 and 4 become
                    // "[3, 4]"; empty arrays and null values are left out of the JSON entirely.
                    if (targObj.getClass().isArray()) {
                        if (Array.getLength(targObj) > 0) {
                            StringBuffer buf = new StringBuffer("[");

                            for (int i = 0; i < Array.getLength(targObj); i++) {
                                if (i > 0) buf.append(", ");
                                buf.append(Array.get(targObj, i));
                            }

                            buf.append("]");

                            jsonObj.put(key, buf.toString());
                        }
                    } else {
                        // Non-array values are stored by their toString text, so numbers and
                        // booleans appear as JSON strings.
                        jsonObj.put(key, targObj.toString());
                    }
                }

            }
            return jsonObj.toJSONString();
        } catch (Exception exc) {
            // On any failure the output falls back to the runtime class name alone, because
            // getClass still reports the object's actual class when called through super.
            jsonObj.put("name", super.getClass().getName());
            return jsonObj.toJSONString();
        }
    }

}
