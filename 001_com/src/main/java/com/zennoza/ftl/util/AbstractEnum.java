package com.zennoza.ftl.util;

import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Predicate;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.enums.ValuedEnum;

/**
 * Base of the named, int valued enumerations. The instance helpers work on every constant of the
 * receiver's enum class, so any constant can serve as the handle for the static lookups of a
 * subclass.
 */
public abstract class AbstractEnum extends ValuedEnum {

	private static final long serialVersionUID = 1L;

	/**
	 * Orders enums by their int value.
	 */
	public static final Comparator ByIntValueComparator = new Comparator() {
		public int compare(Object aLhs, Object aRhs) {
			int lhs = ((AbstractEnum) aLhs).getValue();
			int rhs = ((AbstractEnum) aRhs).getValue();
			return (lhs < rhs) ? -1 : ((lhs == rhs) ? 0 : 1);
		}
	};

	protected AbstractEnum(String aName, int aValue) {
		super(aName, aValue);
	}

	/**
	 * @return all constants of this enum class, in declaration order
	 */
	public List getEnumMembers() {
		return getEnumList(getEnumClass());
	}

	/**
	 * @return the constant of this enum class with the given name, null if none
	 */
	public AbstractEnum defaultParseFromName(String aName) {
		return (AbstractEnum) getEnum(getEnumClass(), aName);
	}

	/**
	 * @return the constant of this enum class with the given value, null if none
	 */
	public AbstractEnum defaultParseFromValue(int aValue) {
		return (AbstractEnum) getEnum(getEnumClass(), aValue);
	}

	/**
	 * @return the first constant of this enum class the predicate accepts, null if none
	 */
	public AbstractEnum findEnum(Predicate aPredicate) {
		return (AbstractEnum) CollectionUtils.find(getEnumMembers(), aPredicate);
	}

	/**
	 * @return a JavaScript object literal mapping each constant's name to its value, e.g.
	 *         {'DAILY':0,'WEEKLY':1}
	 */
	public String getDefaultJsObject() {
		StringBuffer js = new StringBuffer("{");
		for (Iterator itor = getEnumMembers().iterator(); itor.hasNext();) {
			AbstractEnum each = (AbstractEnum) itor.next();
			js.append('\'').append(StringEscapeUtils.escapeJavaScript(each.getName())).append("':").append(each.getValue());
			if (itor.hasNext()) {
				js.append(',');
			}
		}
		return js.append('}').toString();
	}
}
