/*
 * Reads and writes model XML as UTF-8 text in a single file, wrapping any IOException in a
 * RuntimeException.
 */
package com.zennoza.rcl.model;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

public class FileModelSource implements IModelSource
{
	private File file;
	
	public FileModelSource(File aFile)
	{
		this.file = aFile;
	}

	@Override
	public String load()
	{
		// try-with-resources closes the stream even when reading fails.
		try (FileInputStream in = new FileInputStream(file))
		{
			return IOUtils.toString(in, "UTF-8");
		}
		catch (IOException e)
		{
			throw new RuntimeException(e);
		}
	}

	@Override
	public void store(String aModelXml)
	{
		try
		{
			// Replaces the file's contents instead of appending to them.
			FileUtils.writeStringToFile(this.file, aModelXml, "UTF-8");
		}
		catch (IOException e)
		{
			throw new RuntimeException(e);
		}
	}

}
