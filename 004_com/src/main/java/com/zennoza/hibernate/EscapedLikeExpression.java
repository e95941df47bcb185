package com.zennoza.hibernate;

import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.criterion.CriteriaQuery;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Restrictions;
import org.hibernate.engine.spi.TypedValue;

/**
 * A simple hibernate restrictions like criterion that escapes [ characters in the like string with #[
 * so that criteria searches containing that character in the like string return the expected results
 * on SQL Server.
 */
public class EscapedLikeExpression implements Criterion {
    /**
     * The stored value is the final LIKE pattern: escaped and already carrying the match-mode
     * wildcards.
     */
    private final String propertyName;
    private final String value;

    public static Criterion like(String aParam, String aValue, MatchMode aMatchMode) {

        Criterion like;
        final String dialect = System.getProperty("hibernate.dialect");
        // Escaping applies only when the hibernate.dialect system property equals this exact class
        // name. Any other value, or no value, falls back to a plain Restrictions.like with no
        // escaping.
        if ("com.zalvaza.vault.hibernate.SQLServerUnicodeDialect".equals(dialect)) {
            like = new EscapedLikeExpression		(aParam, aValue, aMatchMode);
        } else {
            like = Restrictions.like(aParam, aValue, aMatchMode);
        }
        return like;
    }

    EscapedLikeExpression(String aPropertyName, String aValue, MatchMode aMatchMode) {
        propertyName = aPropertyName;
        // Escaping runs before the match mode adds its wildcards, so those wildcards stay active.
        // Example: "a[b" with ANYWHERE becomes "%a#[b%".
        value = aMatchMode.toMatchString(aValue.replace("#", "##").replace("[", "#["));
    }

    /**
     * Construct a <tt>like</tt> expression between the named
     * property and a <tt>Literal</tt>.
     *
     * @param propertyName         The property name
     * @param aLiteral       The literal to use in the like expression
     * @param aLikeClause    The clause appended to the literal according to the match mode
     * @param aMatchMode The match mode
     */

    EscapedLikeExpression(String propertyName, String aLiteral, String aLikeClause, MatchMode aMatchMode) {
        this.propertyName = propertyName;
        // Only the literal is escaped; the like clause keeps its pattern characters. Example:
        // literal "x[" with clause "y" and START gives "x#[y%".
        this.value = aLiteral.replace("#", "##").replace("[", "#[") + aMatchMode.toMatchString(aLikeClause);
    }

    public String toString() {
        return propertyName + " like " + value;
    }

    /**
     * @see org.hibernate.criterion.Criterion#toSqlString
     *
     * @throws org.hibernate.HibernateException if the property does not map to exactly one column
     */
    public String toSqlString(Criteria aCriteria, CriteriaQuery aCriteriaQuery) throws HibernateException {
        // A property spread over several columns cannot fit the single placeholder below, so it is
        // rejected.
        String[] columns = aCriteriaQuery.getColumnsUsingProjection(aCriteria, propertyName);
        if (columns.length != 1) {
            throw new HibernateException("like may only be used with single-column properties");
        }
        // The escape character must stay '#' to match the "#[" prefix the constructors insert.
        return columns[0] + " like ? escape '#' ";
    }

    /**
     * @see org.hibernate.criterion.Criterion#getTypedValues
     */

    public TypedValue[] getTypedValues(Criteria aCriteria, CriteriaQuery aCriteriaQuery) throws HibernateException {
        // Exactly one typed value, matching the single "?" in toSqlString.
        return new TypedValue[] {
                aCriteriaQuery.getTypedValue(aCriteria, propertyName, value)
        };
    }
}
