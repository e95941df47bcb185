package com.zennoza.rcl.com.focus.value;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Root element wrapper for cognos configurations.
 */
@XmlRootElement(name = "cognosConfigurations")
public class CognosConfigurationWrapper
{
}
