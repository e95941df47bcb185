/*
 * Fetches the "cognosConfigurationService" bean from the application context on every call and
 * asks it for the instance with the given handle, so the context must already be set up.
 */
package com.zennoza.rcl.crn.config;

import com.zennoza.ftl.util.IReferenceResolver;
import com.zennoza.rcl.AbstractRclAppContext;

public class CognosInstanceResolver implements IReferenceResolver<Long,ICognosInstance> {

  public ICognosInstance resolve(Long aHandle) {
    ICognosConfigurationService service = (ICognosConfigurationService)AbstractRclAppContext.getAppContext().getBean("cognosConfigurationService");
    return service.getCognosInstance(aHandle);
  }

}
