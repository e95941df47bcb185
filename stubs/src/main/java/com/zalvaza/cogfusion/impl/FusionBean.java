// Stand-in for the BI client library (com.zalvaza.cogfusion), written from the project's callers: the client objects (content, options, requests) as JavaBeans over a property map.
package com.zalvaza.cogfusion.impl;

import com.zalvaza.cogfusion.ISchemaInfo;
import com.zalvaza.cogfusion._IFusionObject;
import com.zalvaza.cogfusion.content.IBaseClass;
import com.zalvaza.cogfusion.enumeration.ICognosEnum;
import com.zalvaza.cogfusion.impl.enumeration.CognosEnum;

import java.beans.Introspector;
import java.io.Serializable;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A bean of one of the client interfaces: getX/isX read and setX write the property x of one map,
 * which is also the object's raw form (_getCognosObject). Two beans are equal when they are of the
 * same interface with equal properties. Content objects know their object class from their
 * interface (IReportView gives reportView) and keep the schema information per property.
 */
public class FusionBean implements InvocationHandler, Serializable {

	private final Class type;
	private final Map<String, Object> props;
	private final Map<String, ISchemaInfo> schemaInfo = new HashMap<String, ISchemaInfo>();

	private FusionBean(Class aType, Map<String, Object> aProps) {
		type = aType;
		props = aProps;
	}

	public static <T> T create(Class<T> aType) {
		return create(aType, new LinkedHashMap<String, Object>());
	}

	static <T> T create(Class<T> aType, Map<String, Object> aProps) {
		return (T) Proxy.newProxyInstance(aType.getClassLoader(), new Class[] { aType, _IFusionObject.class }, new FusionBean(aType, aProps));
	}

	/** The property map of a bean made by create. */
	public static Map<String, Object> props(Object aBean) {
		return ((FusionBean) Proxy.getInvocationHandler(aBean)).props;
	}

	/** The client interface a bean was made for. */
	public static Class typeOf(Object aBean) {
		return ((FusionBean) Proxy.getInvocationHandler(aBean)).type;
	}

	/** The object class of a content interface: IReportView gives reportView, IURL gives URL. */
	public static String objectClassOf(Class aType) {
		String name = aType.getSimpleName().substring(1);
		int version = name.indexOf("10_");
		return Introspector.decapitalize(version > 0 ? name.substring(0, version) : name);
	}

	public Object invoke(Object aProxy, Method aMethod, Object[] aArgs) {
		String name = aMethod.getName();
		int argc = aArgs == null ? 0 : aArgs.length;
		if (name.equals("equals") && argc == 1) {
			return aArgs[0] != null && Proxy.isProxyClass(aArgs[0].getClass()) && Proxy.getInvocationHandler(aArgs[0]) instanceof FusionBean
					&& type == typeOf(aArgs[0]) && props.equals(props(aArgs[0]));
		} else if (name.equals("hashCode") && argc == 0) {
			return props.hashCode();
		} else if (name.equals("toString") && argc == 0) {
			return type.getSimpleName() + props;
		} else if (name.equals("_getCognosObject")) {
			return props;
		} else if (name.equals("_newInstance")) {
			return create(type, (Map<String, Object>) aArgs[0]);
		} else if (name.equals("getObjectClass") && argc == 0 && !props.containsKey("objectClass") && IBaseClass.class.isAssignableFrom(type)) {
			return new CognosEnum("class", objectClassOf(type));
		} else if (name.equals("isPropertyPopulated")) {
			return props.containsKey(((ICognosEnum) aArgs[0]).getValue());
		} else if (name.equals("removeProperty")) {
			props.remove(((ICognosEnum) aArgs[0]).getValue());
			return null;
		} else if (name.equals("getSchemaInfo") && argc == 1) {
			return schemaInfo.get(((ICognosEnum) aArgs[0]).getValue());
		} else if (name.equals("setSchemaInfo") && argc == 2) {
			schemaInfo.put(((ICognosEnum) aArgs[0]).getValue(), (ISchemaInfo) aArgs[1]);
			return null;
		} else if (name.startsWith("set") && argc == 1) {
			props.put(Introspector.decapitalize(name.substring(3)), aArgs[0]);
			return null;
		} else if ((name.startsWith("get") || name.startsWith("is")) && argc == 0) {
			Object value = props.get(Introspector.decapitalize(name.substring(name.startsWith("is") ? 2 : 3)));
			Class returnType = aMethod.getReturnType();
			return value == null && returnType.isPrimitive() ? Array.get(Array.newInstance(returnType, 1), 0) : value;
		}
		throw new UnsupportedOperationException("stand-in: not yet: " + type.getSimpleName() + "." + name);
	}
}
