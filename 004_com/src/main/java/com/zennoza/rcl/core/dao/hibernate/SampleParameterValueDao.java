/*
 * Hibernate data access for SampleParameterValue records. It looks them up by id, lists them by
 * parameter name, and selects one by the combination of package path, parameter name and parameter
 * type.
 */
package com.zennoza.rcl.core.dao.hibernate;

import com.zennoza.rcl.base.hibernate.AbstractHibernateDao;
import com.zennoza.rcl.core.SampleParameterValue;
import com.zennoza.rcl.core.dao.ISampleParameterValueDao;

import java.util.List;

public class SampleParameterValueDao extends AbstractHibernateDao implements
    ISampleParameterValueDao {

  @Override
  protected Class getDomainClass() {
    return SampleParameterValue.class;
  }

  @Override
  public SampleParameterValue selectById(Long anId) {
    return (SampleParameterValue) super.selectObjectById(anId);
  }

  @Override
  public List selectByParameterName(String aParamName) {
    // Returns every value with this parameter name, across all package paths and parameter types.
    return super.selectByNamedParam("from " + this.getDomainClass().getName() +
        " pv where pv.parameterName = :aParamName", 
        new String[] {"aParamName"}, new Object[] {aParamName});
  }

  @Override
  public SampleParameterValue select(String aPackagePath, String aParamName,
      String aParamType) {
    // Equality is required on all three fields, so a null argument matches nothing, because HQL
    // "=" never matches null.
    return (SampleParameterValue) super.selectSingleObjectByNamedParam("from " +
        this.getDomainClass().getName() + " pv where pv.parameterName = " +
        ":aParamName and pv.packagePath = :aPackagePath and pv.parameterType" +
        " = :aParamType", new String[] {"aParamName", "aPackagePath", "aParamType"},
        new Object[] {aParamName, aPackagePath, aParamType});
  }
}
