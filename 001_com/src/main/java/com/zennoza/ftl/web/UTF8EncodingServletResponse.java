package com.zennoza.ftl.web;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

public class UTF8EncodingServletResponse extends HttpServletResponseWrapper {

	private boolean encodingSpecified = false;

	public UTF8EncodingServletResponse(HttpServletResponse aResponse) {
		super(aResponse);
	}

	public void setContentType(String aType) {
		String explicitType = aType;

		// Note: We are only looking for encoding if it hasn't already been specified!
		if (!encodingSpecified) {
			// The match is case-insensitive, so "Text/HTML" also gets the charset.
			String lowerType = aType.toLowerCase();
			if (lowerType.indexOf("charset") < 0) {
				// encoding not specified yet -- let's specify it (particular to text/* stuff)
				if (lowerType.startsWith("text/")) {
					explicitType = aType + "; charset=UTF-8";
				}
			} else {
				// encoding already specified! -- note that so that we don't override that decision up-stream!
				encodingSpecified = true;
			}
		}

		super.setContentType(explicitType);
	}

}
