/*
 * Wraps the Long id of an ICognosInstance in a ResolvableReference. Constructors without a
 * resolver argument use a new CognosInstanceResolver. createTransientReference builds its own
 * configuration and instance around one dispatcher URL and one gateway URL, apart from any stored
 * configuration.
 */
package com.zennoza.rcl.crn.config;

import com.zennoza.ftl.util.IReferenceResolver;
import com.zennoza.ftl.util.ResolvableReference;

public class CognosInstanceReference extends ResolvableReference<Long,ICognosInstance> {

  public CognosInstanceReference(Long aHandle) {
    super(aHandle, null, new CognosInstanceResolver());
  }

  public CognosInstanceReference(Long aHandle, ICognosInstance anObject) {
    super(aHandle, anObject, new CognosInstanceResolver());
  }

  public CognosInstanceReference(Long aHandle, IReferenceResolver<Long, ICognosInstance> aLongICognosInstanceIReferenceResolver) {
    super(aHandle, aLongICognosInstanceIReferenceResolver);
  }

  public CognosInstanceReference(Long aHandle, ICognosInstance anObject, IReferenceResolver<Long, ICognosInstance> aLongICognosInstanceIReferenceResolver) {
    super(aHandle, anObject, aLongICognosInstanceIReferenceResolver);
  }

  public static CognosInstanceReference createTransientReference(String aDispatcherUrl, String aGatewayUrl) {
    ICognosConfiguration config = new CognosConfiguration("transient-property-based");
    ICognosInstance instance = new CognosInstance(config,"transient-property-based");
    instance.addCognosDispatcher(aDispatcherUrl);
    instance.addCognosGateway(aGatewayUrl);

    // The built instance is handed in directly, with handle -1.
    return new CognosInstanceReference((long) -1, instance);
  }

}
