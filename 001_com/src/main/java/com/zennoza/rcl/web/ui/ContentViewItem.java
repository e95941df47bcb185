package com.zennoza.rcl.web.ui;

import com.zennoza.ftl.util.DefaultPropertySet;
import com.zennoza.ftl.util.IPropertySet;
import com.zennoza.rcl.core.AbstractExecutableContentNode;
import com.zennoza.rcl.core.IContentNode;
import com.zennoza.rcl.core.RclLocale;
import com.zennoza.rcl.core.Report;

import java.io.Serializable;
import java.util.Comparator;

/**
 * One content node shown in a ContentViewCategory, named in the locale the view is built for.
 * Builders may attach display values, such as numberOfTimesRun, to its extra properties.
 */
public class ContentViewItem implements Serializable {

	private IContentNode contentNode;
	private RclLocale rclLocale;
	private IPropertySet extraProperties = new DefaultPropertySet("extraProperties");

	/**
	 * Orders items by their numberOfTimesRun extra property, least used first.
	 */
	public static final Comparator ByContentNodeUsageComparator = new Comparator() {
		public int compare(Object aLhs, Object aRhs) {
			return Long.compare(getTimesRun((ContentViewItem) aLhs), getTimesRun((ContentViewItem) aRhs));
		}

		private long getTimesRun(ContentViewItem anItem) {
			return Long.parseLong(anItem.getExtraProperties().getProperty("numberOfTimesRun").getValue());
		}
	};

	public ContentViewItem(IContentNode aContentNode, RclLocale aRclLocale) {
		contentNode = aContentNode;
		rclLocale = aRclLocale;
	}

	/**
	 * Orders items by their node names in aRclLocale.
	 */
	public static Comparator getByContentNodeNameComparator(RclLocale aRclLocale) {
		return new ByContentNodeNameCollator(aRclLocale);
	}

	public IContentNode getContentNode() {
		return contentNode;
	}

	public Long getId() {
		return contentNode.getId();
	}

	public Long getParentId() {
		return contentNode.getParentFolder().getId();
	}

	public String getName() {
		return contentNode.getName(rclLocale);
	}

	/**
	 * @return the ContentNodeTypeEnum name of the node
	 */
	public String getType() {
		return contentNode.getNodeType().getName();
	}

	/**
	 * @return the name of the custom prompt of the report the node runs, "" when it has none
	 */
	public String getPromptName(RclLocale aRclLocale) {
		if (contentNode instanceof AbstractExecutableContentNode) {
			Report report = ((AbstractExecutableContentNode) contentNode).getTargetReport();
			if (report != null && report.hasCustomPrompt()) {
				return report.getCustomPromptAssociation().getCustomPrompt().getName(aRclLocale);
			}
		}
		return "";
	}

	public IPropertySet getExtraProperties() {
		return extraProperties;
	}
}
