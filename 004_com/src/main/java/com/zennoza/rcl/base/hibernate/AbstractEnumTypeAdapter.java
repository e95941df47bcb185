package com.zennoza.rcl.base.hibernate;

import com.zennoza.ftl.util.AbstractEnum;
import com.zennoza.ftl.util.Util;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.HibernateException;
import org.hibernate.engine.spi.SharedSessionContractImplementor;
import org.hibernate.usertype.UserType;

/**
 * A Hibernate adapter that maps the AbstractEnum subclasses into an INTEGER column in the database.
 * In order to place the customized AbstractEnum class into Hibernate mapping one must use the respective data type class
 * as a basic data type, either using the "type" attribute in the property mapping, or using the "name" attribute of
 * the type element.
 */
public abstract class AbstractEnumTypeAdapter implements UserType {
    // -------------------------------------------------------------------------
    // --------------------------- Static Constants
    // -------------------------------------------------------------------------

    private static final int[] SQL_TYPES = new int[] { Types.INTEGER };
    /**
     * The column is always read and written as INTEGER through getValue() and getEnumFromInt().
     */
    private static final Log log = LogFactory.getLog(AbstractEnumTypeAdapter.class);

    public int[] sqlTypes() {
        return SQL_TYPES;
    }
    
    /**
     * An immutable data type.
     */
    public Object deepCopy(Object aValue) throws HibernateException {
        return aValue;
    }

    /**
     * The derived classes are singletons and are essentially immutable.
     */
    public boolean equals(Object aLhs, Object aRhs) throws HibernateException {
        // Identity is enough only because each enum value exists as a single instance; two null
        // values compare equal.
        return (aLhs == aRhs); 
    }

    /**
     * Yes, we are immutable because of our design (singletons).
     */
    public boolean isMutable() {
        return false;
    }

    /**
     * Hibernate calls this method for object hydration (or lazy init during hydration).
     */
    public Object nullSafeGet(ResultSet aRs, String[] aNames, SharedSessionContractImplementor aSharedSessionContractImplementor, Object aOwner) throws HibernateException,
            SQLException {
        // getInt returns 0 for SQL NULL; wasNull() keeps that 0 from being passed to
        // getEnumFromInt.
        int intValue = aRs.getInt(aNames[0]);
        return aRs.wasNull() ? null : getEnumFromInt(intValue);
    }

    /**
     * Hibernate calls this method for object dehydration (or lazy init during dehydration).
     */
    public void nullSafeSet(PreparedStatement aPs, Object aValue, int anIndex, SharedSessionContractImplementor aSharedSessionContractImplementor) throws HibernateException,
            SQLException {

        if (aValue == null) {
            aPs.setNull(anIndex, SQL_TYPES[0]);
        } else {
            // A non-null value must be an AbstractEnum, otherwise a ClassCastException is thrown
            // here.
            aPs.setInt(anIndex, ((AbstractEnum) aValue).getValue());
        }
    }

    /**
     * Map the persisted integer to a specific singular instance of the respective AbstractEnum derived object.
     * @param anInt e.g. 1234
     * @return a singular instance of the derived class.
     */
    protected abstract AbstractEnum getEnumFromInt(int anInt);

	public Object assemble(Serializable aSerializable, Object aObject) {
		return Util.deepCopyBySerialization(aSerializable);
	}

	public Object replace(Object aObject, Object aObject1, Object aObject2) {
		log.warn(this.getClass().getName() + "::replace should be implemented");
		return null;
	}

	public Serializable disassemble(Object aObject) {
		if ( aObject != null && !(aObject instanceof Serializable) ) {
			throw new HibernateException(aObject.toString() + " is not serializable");
		}
		// deepCopy returns the same object, so the cached form is the enum instance itself.
		return (Serializable) deepCopy(aObject);
	}

	public int hashCode(Object aObject) {
		// Returns the adapter's hash rather than the value's, so all values share one hash.
		return this.hashCode();
	}
}
