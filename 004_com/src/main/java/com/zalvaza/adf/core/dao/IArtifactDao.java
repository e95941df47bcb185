/*
 * Declares ways to find an artifact: by id, by default name, by ML name with a locale, or by
 * folder path plus default name. It also declares a windowed listing, saveOrUpdate persistence,
 * and a lookup that returns a Pair of Long ids for a content node.
 */
package com.zalvaza.adf.core.dao;

import com.zennoza.rcl.core.RclLocale;
import com.zalvaza.adf.core.artifact.ILinkableArtifact;

import java.util.List;

import org.javatuples.Pair;

public interface IArtifactDao
{
	/**
	 * Spring bean name; the Hibernate implementation's repository annotation uses this same
	 * string.
	 */
	String BEAN_NAME = "artifactDao";

	ILinkableArtifact getLinkableArtifactById(Long aArtifactId);

	ILinkableArtifact getLinkableArtifactByDefaultName(String aName);

	ILinkableArtifact getLinkableArtifactByMLName(String aName, RclLocale aLocale);

	ILinkableArtifact getLinkableArtifactByPath(String aFolderPath, String aDefaultName);

	List<ILinkableArtifact> getPagedArtifactList(int aPageStart, int aPageSize);
	
	void saveOrUpdate(ILinkableArtifact aInstance);
	
	Pair<Long, Long> getFirstSuccessfulRerInfo(Long contentNodeId);
}
