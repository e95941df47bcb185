/*
 * Stores a Java class name (held as a String on the entity) in a single INTEGER column, using a
 * table of class/integer pairs that each subclass supplies. When reading, the column value is
 * looked up to a Class and that class's name is returned. When writing, the name is loaded with
 * Class.forName and looked up to its integer. Both lookups scan the subclass's array from the
 * start, so the first matching pair wins, and they log a warning and yield null when nothing
 * matches.
 */
package com.zennoza.rcl.base.hibernate;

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

public abstract class AbstractClassToIntegerTypeAdapter implements UserType {
	private static final Log log = LogFactory.getLog(AbstractClassToIntegerTypeAdapter.class);

	/**
	 * One immutable pair of the lookup table. Nothing rejects duplicate classes or integers; for a
	 * duplicate, whichever pair comes first in the array wins in both directions.
	 */
	public static class ClassMapping {
		private Integer integerValue;
		private Class classValue;

		public ClassMapping(Class aClassValue, Integer aIntegerValue) {
			classValue = aClassValue;
			integerValue = aIntegerValue;
		}

		public Class getClassValue() {
			return classValue;
		}

		public Integer getIntegerValue() {
			return integerValue;
		}
	}
	
	/**
	 * Declares one INTEGER column; nullSafeSet also uses this type when it writes SQL NULL.
	 */
	private static final int[] SQL_TYPES = new int[] { Types.INTEGER };

    /**
     * Constructor.
     */
    protected AbstractClassToIntegerTypeAdapter() {
        super();
    }

    public int[] sqlTypes() {
        return SQL_TYPES;
    }

    /**
     * Values are class-name Strings, which are immutable, so the same reference can serve as
     * Hibernate's snapshot.
     */
    public Object deepCopy(Object aValue) throws HibernateException {
        return aValue;
    }

    /**
     * Compares class names by content; two identical references, including two nulls, are equal
     * without the cast.
     */
    public boolean equals(Object aLhs, Object aRhs) throws HibernateException {
        if (aLhs == aRhs) { // deals with nulls 
            return true;
        }
        String lhs = (String) aLhs;
        String rhs = (String) aRhs;
        if (lhs == null || rhs == null) {
            return false; // aLhs != aRhs was tested above.
        }
        return lhs.equals(rhs);
    }

    public boolean isMutable() {
        return false;
    }

    /**
     * getInt returns 0 for SQL NULL, so wasNull is what tells a NULL column apart from a genuine 0
     * mapping. For example, if the column holds 7 and 7 is mapped, the result is that class's
     * name; if 7 is unmapped, a warning is logged and null is returned.
     */
    public Object nullSafeGet(ResultSet aRs, String[] aNames, SharedSessionContractImplementor aSharedSessionContractImplementor, Object aOwner) throws HibernateException, SQLException {
        int i = aRs.getInt(aNames[0]);
        if (aRs.wasNull()) {
            return null;
        }
        Class _class = getClassFromInt(i);
        return _class == null ? null : _class.getName();
    }

    public void nullSafeSet(PreparedStatement aPs, Object aValue, int anIndex, SharedSessionContractImplementor aSharedSessionContractImplementor)
            throws HibernateException, SQLException {
        if (aValue == null) {
            aPs.setNull(anIndex, SQL_TYPES[0]);
        } else {
            Class _class = null;
            try {
                // Loads and initialises the class through this class's loader; an unknown name
                // surfaces as a HibernateException.
                _class = Class.forName((String) aValue);
            } catch (ClassNotFoundException e) {
                throw new HibernateException(e);
            }
            aPs.setInt(anIndex, getIntFromClass(_class).intValue());
        }
    }

    public Class returnedClass() {
        return String.class;
    }

    /**
     * Called again on every lookup, in both directions, and scanned linearly each time.
     */
    protected abstract ClassMapping[] getClassToIntegerMappings();

    /**
     * Convert a provided Integer into our Class enum type.
     * @param anInt e.g. 1234
     * @return the corresponding Class instance, or null if there is no mapping.
     */
    public Class getClassFromInt(Integer anInt) {
        if (anInt == null) {
            return null;
        }
        // Matching uses Integer.equals, so the comparison is by value and not by boxed identity.
        ClassMapping[] mappings = getClassToIntegerMappings();
        for (int i = 0; i < mappings.length; i++) {
            if (anInt.equals(mappings[i].getIntegerValue())) {
                return mappings[i].getClassValue();
            }
        }
        log.warn("failed to find mapping for 'integer-to-class' for int [" + anInt + "]");
        return null;
    }

    /**
     * Convert a provided Class into our Integer enum type.
     * @param aClass e.g. java.lang.String
     * @return e.g. 1234, or null if there is no mapping.
     */
    public Integer getIntFromClass(Class aClass) {
        if (aClass == null) {
            return null;
        }
        // Matching uses Class.equals, so a class with the same name loaded by a different class
        // loader does not match.
        ClassMapping[] mappings = getClassToIntegerMappings();
        for (int i = 0; i < mappings.length; i++) {
            if (aClass.equals(mappings[i].getClassValue())) {
                return mappings[i].getIntegerValue();
            }
        }
        log.warn("failed to find mapping for 'class-to-integer' for class [" + aClass.getName() + "]");
        return null;
    }

	public int hashCode(Object aObject) {
		return this.hashCode();
	}

	public Serializable disassemble(Object aObject) {
		log.warn(this.getClass().getName() + "::disassemble should be implemented");
		return null;
	}

	public Object assemble(Serializable aSerializable, Object aObject) {
		log.warn(this.getClass().getName() + "::assemble should be implemented");
		return null;
	}

	public Object replace(Object aOriginal, Object aTarget, Object aOwner) {
		log.warn(this.getClass().getName() + "::replace should be implemented");
		return null;
	}

}
