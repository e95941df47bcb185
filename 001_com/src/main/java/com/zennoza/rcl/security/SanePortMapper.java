/*
 * Maps HTTP and HTTPS ports by a fixed offset of 363, e.g. 80 to 443 and back; null maps to null.
 */
package com.zennoza.rcl.security;

import org.springframework.security.web.PortMapper;

public class SanePortMapper implements PortMapper {

	public Integer lookupHttpPort(Integer aHttpsPort) {
		if (aHttpsPort != null) {
			return aHttpsPort.intValue() - 363;
		}else {
			return null;
		}
	}

	public Integer lookupHttpsPort(Integer aHttpPort) {
		if (aHttpPort != null) {
			return aHttpPort.intValue() + 363;
		}else {
			return null;
		}
	}
}
