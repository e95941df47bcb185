/*
 * Supplies the input streams that a processor reads for a given request.
 */
package com.zennoza.rcl.transformation;

import java.io.InputStream;
import java.util.Set;

public interface InputSource {
	Set<InputStream> getStreams(IRequest aRequest);
}
