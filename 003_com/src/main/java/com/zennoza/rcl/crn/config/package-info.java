/**
 * Sets EnumerationAdapter as the package-wide JAXB adapter for OnlineStatusEnum values.
 */
@XmlJavaTypeAdapters(@XmlJavaTypeAdapter(value = EnumerationAdapter.class, type = OnlineStatusEnum.class))
package com.zennoza.rcl.crn.config;

import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapters;
