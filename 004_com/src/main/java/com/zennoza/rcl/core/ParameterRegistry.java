package com.zennoza.rcl.core;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Predicate;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The parameter registry maintains the set of {@link IParameterResolver} objects that are valid for use during the
 * <em>resolution</em> phase of report processing.  Parameter resolution basically consists in handling parameters that
 * have not been explicitly defined either by the user or by the application logic.  These undefined parameters can be
 * filled in by one of the parameter resolvers configured to do the work.
 * <p>
 * <b>NOTE:</b>  this class is not thread safe.
 */
public class ParameterRegistry {

	/**
	 * Static fields initialize in declaration order. The instance field must stay above the static
	 * block, which calls getInstance() and would otherwise get null.
	 */
	private static final Log log = LogFactory.getLog(ParameterRegistry.class);

	/** The singleton instance of this registry. */
	private static final ParameterRegistry instance = new ParameterRegistry();

	/** The resolvers to use when resolving this parameter. */
	private List resolvers = new ArrayList();

	/** Configured parameter types, keyed by type name. */
	private Map types = new TreeMap();

	/**
	 * The protected constructor for this area.
	 */
	protected ParameterRegistry() {
	}

	/**
	 * Returns the singleton instance of this class.
	 *
	 * @return the singleton instance of this registry.
	 */
	public static ParameterRegistry getInstance() {
		return instance;
	}

	static {
		//these parameter types will always be registered
		ParameterRegistry.getInstance().registerType(ReportParameterTypes.GenericString.type);
	}

	/**
	 * Registers <em>aResolver</em> as part of the set of defined report parameter resolvers.
	 *
	 * @param aResolver the resolver to use.
	 */
	public void registerResolver(IParameterResolver aResolver) {
		// The resolver must be non-null because its name is logged. Duplicates are kept, in
		// registration order.
		log.debug("resolver [" + aResolver.getName() + "] is registered");
		resolvers.add(aResolver);
	}

	/**
	 * Registers the given parameter type for parameter type lookup.
	 *
	 * @param aType the parameter type to register.
	 */
	public void registerType(IReportParameterType aType) {
		// A later type with the same name replaces the earlier one. The TreeMap keeps names
		// sorted, which is the order the lookup warning lists them in.
		types.put(aType.getTypeName(), aType);
	}

	/**
	 * Retrieves the given parameter type based on the name of the type.
	 *
	 * @param aTypeName the name of the type to look for.
	 * @return the given parameter type if the type name is recognized, {@code null} otherwise.
	 */
	public IReportParameterType getTypeByName(String aTypeName) {
		IReportParameterType paramType = ((IReportParameterType) types.get(aTypeName));
		if (paramType == null) {
			log.warn("failed to find paramType of [" + aTypeName + "], currently registered types are [" + types.keySet() + "]");
		}
		return paramType;
	}

	/**
	 * Resets the state of this manager.
	 */
	void clear() {
		// Only resolvers are cleared. Registered types, including GenericString, remain.
		log.debug("resetting state of registry");
		resolvers.clear();
	}

	/**
	 * @param aParameter the parameter to resolve.
	 * @return the registered resolvers eligible for the given parameter.
	 */
	public Collection getEligibleResolvers(IReportParameter aParameter) {

		// Returns a new collection in registration order, so the registry's own list is never
		// handed out.
		return CollectionUtils.select(resolvers, new EligibleResolversPredicate(aParameter.getName()));
	}

	/**
	 * Filters resolvers by the name of a particular parameter.
	 */
	static class EligibleResolversPredicate implements Predicate {
		private String parameterName;

		/**
		 * Creates a new instance.
		 *
		 * @param aParameterName the parameter name to use when determining eligibility.
		 */
		public EligibleResolversPredicate(String aParameterName) {
			parameterName = aParameterName;
		}

		/**
		 * Filter based on whether the resolver supports the given parameter name directly, or has a <code>null</code>
		 * supported parameter names argument.
		 *
		 * @param anObject the {@link IParameterResolver} to consider.
		 *
		 * @return {@code true} iff the resolver's supported parameter names are {@code null} or contain
		 * {@link #parameterName}.
		 */
		public boolean evaluate(Object anObject) {

			Collection supportedParamNames = ((IParameterResolver) anObject).getSupportedParameterNames();
			return (supportedParamNames == null || supportedParamNames.contains(parameterName));
		}
	}
}
