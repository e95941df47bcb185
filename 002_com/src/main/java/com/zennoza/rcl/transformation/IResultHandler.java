/*
 * Receives a request's finished output file so it can be stored.
 */
package com.zennoza.rcl.transformation;

import java.io.File;

public interface IResultHandler {
	void handle(IRequest aRequest, File aFile);
}
