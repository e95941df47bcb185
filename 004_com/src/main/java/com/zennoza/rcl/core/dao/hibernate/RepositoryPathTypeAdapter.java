/*
 * A Hibernate UserType that stores a ContentStorePath in one VARCHAR column as its string value
 * and rebuilds the object when it is read. nullSafeGet and nullSafeSet translate between the
 * column and the object, mapping SQL NULL to a null path and back. Because the type is declared
 * mutable, Hibernate keeps the copy made by deepCopy as a snapshot and uses equals to detect
 * changes.
 */
package com.zennoza.rcl.core.dao.hibernate;

import com.zennoza.rcl.crn.ContentStorePath;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import org.hibernate.HibernateException;
import org.hibernate.engine.spi.SharedSessionContractImplementor;
import org.hibernate.usertype.UserType;

// implements UserType to persist ContentStorePath values as strings

public class RepositoryPathTypeAdapter implements UserType {

  private static final int[] SQL_TYPES = { Types.VARCHAR };

  @Override
  public int[] sqlTypes() {
    return SQL_TYPES;
  }

  @Override
  public Class returnedClass() {
    return ContentStorePath.class;
  }

  @Override
  public Object deepCopy(Object anObject) throws HibernateException {
    if (anObject == null) {
      return null;
    }
    // A fresh instance is built from the string value, so the snapshot Hibernate keeps does not
    // share an object with the entity.
    return new ContentStorePath(((ContentStorePath) anObject).getValue());
  }

  @Override
  public boolean equals(Object aLhs, Object aRhs) throws HibernateException {
    // Two null paths are equal, and a null path never equals a non-null one.
    ContentStorePath lhs = (ContentStorePath) aLhs;
    ContentStorePath rhs = (ContentStorePath) aRhs;
    if (lhs != null) {
      return lhs.equals(rhs);
    }
    else if (rhs != null) {
      return false;
    }
    return true;
  }

  @Override
  public boolean isMutable() {
    // Declared mutable, so Hibernate copies values with deepCopy and compares them with equals
    // instead of relying on object identity.
    return true;
  }

  @Override
  public Object nullSafeGet(ResultSet aResultSet, String[] aNames,
      SharedSessionContractImplementor sharedSessionContractImplementor, Object anOwner)
      throws HibernateException, SQLException {
    String path = aResultSet.getString(aNames[0]);
    // wasNull is checked after the read, so a SQL NULL becomes a null path rather than a path
    // holding null.
    return aResultSet.wasNull() ? null : new ContentStorePath(path);
  }

  @Override
  public void nullSafeSet(PreparedStatement aPs, Object aValue, int anIndex,
      SharedSessionContractImplementor sharedSessionContractImplementor)
      throws HibernateException, SQLException {
    if (aValue == null) {
      // A null path is written as a typed VARCHAR null.
      aPs.setNull(anIndex, SQL_TYPES[0]);
    }
    else {
      aPs.setString(anIndex, ((ContentStorePath) aValue).getValue());
    }
  }

  @Override
  public Object assemble(Serializable aSerializable, Object anObject) throws HibernateException {
    return anObject;
  }

  @Override
  public Serializable disassemble(Object anObject) throws HibernateException {
    return null;
  }

  @Override
  public int hashCode(Object anObject) throws HibernateException {
    return anObject.hashCode();
  }

  @Override
  public Object replace(Object anObject, Object aTarget, Object anOwner) throws HibernateException {
    return anObject;
  }

}
