/*
 * Wraps a model element path string as a value object. Equality and hash code depend only on the
 * path, with two null paths counted as equal, so instances work as map keys. Changing the path
 * through setPath while the object sits in a hash-based collection leaves it under its old hash.
 */
package com.zennoza.rcl.crn;

import java.io.Serializable;

public class ModelElementPath implements Serializable {

	private static final long serialVersionUID = 1L;
	private String path;

	public ModelElementPath(String aPath) {
		path = aPath;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String aPath) {
		path = aPath;
	}

	@Override
	public boolean equals(Object anObject) {
		if (this == anObject) {
			return true;
		}
		if (!(anObject instanceof ModelElementPath)) {
			return false;
		}

		ModelElementPath repositoryPath = (ModelElementPath) anObject;

		if (path != null ? !path.equals(repositoryPath.path) : repositoryPath.path != null) {
			return false;
		}

		return true;
	}

	@Override
	public int hashCode() {
		return (path != null ? path.hashCode() : 0);
	}

	@Override
	public String toString() {
		// Returns the raw path, which is null when the path is null.
		return path;
	}
}
