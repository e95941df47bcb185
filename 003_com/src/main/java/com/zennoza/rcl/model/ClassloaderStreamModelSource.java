/*
 * Loads model XML as a UTF-8 string from a resource found relative to this class through
 * getResourceAsStream. Storing is not supported and throws.
 */
package com.zennoza.rcl.model;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.NotImplementedException;

public class ClassloaderStreamModelSource implements IModelSource
{
	private String uri;

	public ClassloaderStreamModelSource(String aUri)
	{
		this.uri = aUri;
	}

	@Override
	public String load()
	{
		try
		{
			InputStream is = getClass().getResourceAsStream(uri);
			String model = IOUtils.toString(is, "UTF-8");
			IOUtils.closeQuietly(is);
			return model;
		}
		catch (IOException e)
		{
			// The IOException is wrapped as unchecked because load's signature declares none.
			throw new RuntimeException(e);
		}
	}

	@Override
	public void store(String aModelXml)
	{
		throw new NotImplementedException("store is not implemented for "+getClass().getName());
	}
}
