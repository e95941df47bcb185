package com.zennoza.rcl.core;

import com.zennoza.rcl.crn.CrnReport;
import com.zennoza.rcl.crn.config.EnumerationAdapter;
import com.zennoza.rcl.crn.reportspec.CrnList;
import com.zennoza.rcl.crn.reportspec.RelationalInsertionPointEnum;

import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Branch;
import org.dom4j.Element;

/**
 * A column move applied to every list found at containerXPath. There are two modes. When direction
 * is set, the column is placed relative to anchorColumnName. When direction is null, it is shifted
 * by relativeOffset.
 */
@XmlRootElement
public class MoveContentDirective extends AbstractContentDirective {

	private static final Log log = LogFactory.getLog(MoveContentDirective.class);

	/**
	 * The container where the move is taking place (i.e. list).
	 */
	private String containerXPath;

	/**
	 * The column to move.
	 */
	private String columnName;

	/**
	 * The relative offset by which the column should be moved.  This is usually a signed number, i.e. -1 or +1.
	 */
	private int relativeOffset = 0;

	/**
	 * The relative direction in which the column should be moved.
	 */
	private RelationalInsertionPointEnum direction = null;

	/**
	 * The column next to which {@link #columnName} should be inserted.
	 */
	private String anchorColumnName;

	/**
	 * Set once any move succeeds and never reset here, so it reports whether any earlier apply
	 * changed a list.
	 */
	private boolean summaryRowDirty = false;

	/**
	 * Creates a new instance.
	 */
	public MoveContentDirective() {
	}

	/**
	 * @param aContainerXpath the location of the list object into which this report move is to be performed.
	 * @param aColumnName the name of the column to move.
	 * @param aRelativeMoveOffset the relative offset by which this column is to be moved.
	 */
	public MoveContentDirective(String aContainerXpath, String aColumnName, int aRelativeMoveOffset) {
		containerXPath = aContainerXpath;
		columnName = aColumnName;
		relativeOffset = aRelativeMoveOffset;
	}

	/**
	 * @param aContainerXPath the location of the list object into which this report move is to be performed.
	 * @param aMoveColumnName the name of the column to move.
	 * @param aAnchorColumnName the anchor column name relative to which this content is to be moved.
	 * @param aDirection the direction in relation to the anchor column in which we are to move this column.
	 */
	public MoveContentDirective(String aContainerXPath, String aMoveColumnName, String aAnchorColumnName, RelationalInsertionPointEnum aDirection) {
		containerXPath = aContainerXPath;
		columnName = aMoveColumnName;
		direction = aDirection;
		// BEGINNING and END place the column without an anchor. Every other direction needs a
		// non-null anchor name.
		if (!direction.equals(RelationalInsertionPointEnum.BEGINNING) && !direction.equals(RelationalInsertionPointEnum.END)) {
			Validate.notNull(aAnchorColumnName, "You need to specify a column off of which this column should be positioned");
		}
		anchorColumnName = aAnchorColumnName;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getType() {
		return ContentDirectiveTypeEnum.MOVE.getName();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public ContentDirectiveTypeEnum getEnumType() {
		return ContentDirectiveTypeEnum.MOVE;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public ContentLocator getTarget() {
		return new ContentLocator(containerXPath, columnName);
	}

	@XmlJavaTypeAdapter(EnumerationAdapter.class)
	public RelationalInsertionPointEnum getDirection() {
		return direction;
	}

	/**
	 * @param direction the direction in relation to the anchor column in which the column should be moved.
	 */
	public void setDirection(RelationalInsertionPointEnum direction) {
		this.direction = direction;
	}

	@XmlAttribute
	public int getRelativeOffset() {
		return relativeOffset;
	}

	/**
	 * @param relativeOffset the relative offset by which the column should be moved.
	 */
	public void setRelativeOffset(int relativeOffset) {
		this.relativeOffset = relativeOffset;
	}

	@XmlAttribute
	public String getAnchorColumnName() {
		return anchorColumnName;
	}

	/**
	 * @param anchorColumnName the column next to which the moved column should be inserted.
	 */
	public void setAnchorColumnName(String anchorColumnName) {
		this.anchorColumnName = anchorColumnName;
	}

	@XmlAttribute
	public String getContainerXPath() {
		return containerXPath;
	}

	/**
	 * @param containerXPath the xpath that indicates the location of the list.
	 */
	public void setContainerXPath(String containerXPath) {
		this.containerXPath = containerXPath;
	}

	@XmlAttribute
	public String getColumnName() {
		return columnName;
	}

	/**
	 * @param columnName the name of the column to move.
	 */
	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}

	/** {@inheritDoc} */
	@Override
	public boolean applyToReport(CrnReport aReport) {

		// Applies the move to each matching list. Returns true only if every move succeeded, and
		// also when the lookup yields an empty list. Returns false when the lookup yields null.
		List<CrnList> listObjects = aReport.getListObjects(containerXPath);

		if (listObjects != null) {
			boolean success = true;
			for (CrnList listObject : listObjects) {

				boolean eachSuccess = false;

				// A non-null direction takes precedence, so relativeOffset is ignored for anchored
				// moves.
				if (direction != null) {
					log.debug("applying move content for [" + columnName + "] next to [" + anchorColumnName + "][" + direction.getName() + "] into container [" + containerXPath + "]");
					eachSuccess = listObject.moveColumn(columnName, anchorColumnName, direction);

					// The summary row becomes dirty as soon as any single list was changed, even
					// if others failed.
					summaryRowDirty |= eachSuccess;
				} else {
					log.debug("applying move content for [" + columnName + "] offset [" + relativeOffset + "] into container [" + containerXPath + "]");
					eachSuccess = listObject.moveColumn(columnName, relativeOffset);
					summaryRowDirty |= eachSuccess;
				}

				// One failed list makes the overall result false, but the remaining lists are
				// still moved.
				success &= eachSuccess;
			}

			return success;
		} else {
			log.warn("Could not locate list object at [" + containerXPath + "] skipping move content directive.");
		}

		return false;
	}

	/**
	 * Indicates if the summary row of this report is in need of updating.
	 *
	 * @return {@code true} if the summary row should be updated with the appropriate summary, or {@code false} if
	 * there is no need to do so.
	 */
	@Override
	public boolean summaryRowDirty() {
		return summaryRowDirty;
	}

	/** {@inheritDoc} */
	@Override
	public Element toDomElement(Branch aParent) {

		Element element = aParent.addElement("moveContent");
		element.addAttribute("container", containerXPath);
		element.addAttribute("columnName", columnName);

		// The anchor is written only alongside a direction and only when non-empty, since
		// BEGINNING and END carry none.
		if (direction != null) {
			element.addAttribute("direction", direction.getName());
			if (StringUtils.isNotEmpty(anchorColumnName)) {
				element.addAttribute("anchorColumnName", anchorColumnName);
			}
		}

		// Zero is the default, so it is left out and an absent attribute means no offset.
		if (relativeOffset != 0) {
			element.addAttribute("relativeOffset", "" + relativeOffset);
		}

		return element;
	}

	/** {@inheritDoc} */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof MoveContentDirective)) {
			return false;
		}

		final MoveContentDirective that = (MoveContentDirective) o;

		// Compares the same five fields that hashCode combines; anchor and direction may be null.
		if (relativeOffset != that.relativeOffset) {
			return false;
		}
		if (anchorColumnName != null ? !anchorColumnName.equals(that.anchorColumnName) : that.anchorColumnName != null) {
			return false;
		}
		if (!columnName.equals(that.columnName)) {
			return false;
		}
		if (!containerXPath.equals(that.containerXPath)) {
			return false;
		}
		if (direction != null ? !direction.equals(that.direction) : that.direction != null) {
			return false;
		}

		return true;
	}

	/** {@inheritDoc} */
	@Override
	public int hashCode() {
		int result = containerXPath.hashCode();
		result = 31 * result + columnName.hashCode();
		result = 31 * result + relativeOffset;
		result = 31 * result + (direction != null ? direction.hashCode() : 0);
		result = 31 * result + (anchorColumnName != null ? anchorColumnName.hashCode() : 0);
		return result;
	}
}
