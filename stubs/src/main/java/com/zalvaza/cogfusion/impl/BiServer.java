// Stand-in for the BI client library (com.zalvaza.cogfusion), written from the project's callers: the in-memory BI server of one dispatcher URL (directory, logons, content store).
package com.zalvaza.cogfusion.impl;

import com.zalvaza.cogfusion.IAncestorInfo;
import com.zalvaza.cogfusion.IMultilingualToken;
import com.zalvaza.cogfusion.IPermission;
import com.zalvaza.cogfusion.IPolicy;
import com.zalvaza.cogfusion.ISchemaInfo;
import com.zalvaza.cogfusion.ISort;
import com.zalvaza.cogfusion.content.IBaseClass;
import com.zalvaza.cogfusion.content.IUiClass;
import com.zalvaza.cogfusion.enumeration.ICognosEnum;
import com.zalvaza.cogfusion.exception.RemoteRuntimeException;
import com.zalvaza.cogfusion.impl.enumeration.CognosEnum;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.axis.AxisFault;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.jaxen.Context;
import org.jaxen.Function;
import org.jaxen.JaxenException;
import org.jaxen.XPathFunctionContext;
import org.jaxen.dom4j.Dom4jXPath;

/**
 * One server per dispatcher URL, shared by every session to it. The store is an XML tree whose
 * elements are named by object class and carry the attributes that search paths test (name,
 * defaultName, objectClass, storeID, userName); the properties of each object are kept by store id.
 * A search path is evaluated as XPath over that tree, with CAMID(), storeID(), permission() and
 * ownedBy() as functions, "~" as the logged-on account and "~~" as its session. The tree and the
 * directory start from the seed file cogfusion-seed.xml.
 */
public class BiServer {

	/**
	 * Servers stay in this static map for the life of the JVM, and none is ever removed. Every
	 * session to the same dispatcher URL therefore shares one in-memory store, and each new JVM
	 * starts again from the seed file. A real BI server instead keeps its content store in a
	 * database that outlasts the process.
	 */
	private static final Map<String, BiServer> SERVERS = new HashMap<String, BiServer>();
	private static final String SEED = "/cogfusion-seed.xml";

	/** Properties the server works out itself; a client's value for them is never stored. */
	private static final List<String> COMPUTED = java.util.Arrays.asList("searchPath", "storeID", "objectClass", "ancestors", "parent",
			"hasChildren", "owner", "creationTime", "modificationTime", "version");

	private final Document store;
	private final Map<String, Map<String, Object>> objects = new HashMap<String, Map<String, Object>>();
	private final Map<String, String> passwords = new HashMap<String, String>();
	private final Map<String, Logon> logons = new HashMap<String, Logon>();
	private final String serverLocale;
	private final String serverVersion;
	/** The data of each package (its seed "tables"), by the package's element. */
	private final Map<Element, PackageData> packageData = new HashMap<Element, PackageData>();
	/** The state of each conversation of the report service, by the id of its primary request. */
	private final Map<String, Object> conversations = new HashMap<String, Object>();
	private long nextId;

	/** A logged-on user: the passport, the account and the session object whose identity lists the principals. */
	public class Logon {
		/**
		 * The passport is a random UUID that stays valid until logoff removes it from logons.
		 * Nothing here times it out, unlike a real BI server, whose passports expire after a
		 * period of inactivity.
		 */
		public final String passport = UUID.randomUUID().toString();
		public final Element account;
		public final Element session;

		Logon(Element aAccount) {
			account = aAccount;
			session = DocumentHelper.createElement("session");
			List<IBaseClass> identity = new ArrayList<IBaseClass>();
			for (Element each : principalsOf(aAccount)) {
				IBaseClass principal = (IBaseClass) FusionBean.create(interfaceFor(each.getName()));
				principal.setSearchPath(searchPathOf(each));
				identity.add(principal);
			}
			register(session, new LinkedHashMap<String, Object>()).put("identity", identity);
			props(session).put("defaultName", aAccount.attributeValue("name"));
		}

		public String getAccountProperty(String aName) {
			return (String) props(account).get(aName);
		}
	}

	public static synchronized BiServer forUrl(String aDispatcherUrl) {
		BiServer server = SERVERS.get(aDispatcherUrl);
		if (server == null) {
			server = new BiServer();
			SERVERS.put(aDispatcherUrl, server);
			HttpSide.start(server, aDispatcherUrl);
		}
		return server;
	}

	private BiServer() {
		try {
			InputStream in = BiServer.class.getResourceAsStream(SEED);
			Document seed = new SAXReader().read(in);
			in.close();
			store = DocumentHelper.createDocument(DocumentHelper.createElement("store"));
			serverLocale = seed.getRootElement().attributeValue("serverLocale");
			serverVersion = seed.getRootElement().attributeValue("serverVersion");
			for (Element each : (List<Element>) seed.getRootElement().elements()) {
				copySeed(each, store.getRootElement(), null);
			}
		} catch (Exception e) {
			throw new IllegalStateException("cannot read the BI server seed " + SEED, e);
		}
	}

	/** Seed elements become objects: attributes are string properties, child elements with text are long ones. */
	private void copySeed(Element aSeed, Element aParent, String aNamespace) {
		Element element = aParent.addElement(aSeed.getName());
		Map<String, Object> props = new LinkedHashMap<String, Object>();
		for (int i = 0; i < aSeed.attributeCount(); i++) {
			props.put(aSeed.attribute(i).getName(), aSeed.attribute(i).getValue());
		}
		String name = (String) props.remove("name");
		if (name == null) {
			name = (String) props.get("userName");
		}
		if (aSeed.getName().equals("namespace")) {
			aNamespace = props.containsKey("id") ? (String) props.remove("id") : name;
			element.addAttribute("camid", aNamespace);
		} else if (aNamespace != null) {
			element.addAttribute("camid", aNamespace.equals(":") ? "::" + name : aNamespace + ":" + (aSeed.getName().equals("account") ? 'u' : aSeed.getName().charAt(0)) + ":" + name);
			if (props.containsKey("password")) {
				passwords.put(element.attributeValue("camid"), (String) props.remove("password"));
			}
		}
		if (name != null) {
			props.put("defaultName", name);
		}
		boolean container = aSeed.getName().equals("directory");
		if (container) {
			element.addAttribute("container", "true");
		} else {
			register(element, props);
		}
		for (Element child : (List<Element>) aSeed.elements()) {
			if (child.getName().equals("tables")) {
				packageData.put(element, new PackageData(child));
			} else if (child.elements().isEmpty() && child.attributeCount() == 0) {
				props.put(child.getName(), child.getText().trim());
			} else {
				copySeed(child, element, aNamespace);
			}
		}
		if (!container) {
			updateAttributes(element);
		}
	}

	private Map<String, Object> register(Element aElement, Map<String, Object> aProps) {
		String storeId = "i" + Long.toHexString(0x1000000L + nextId++);
		aElement.addAttribute("storeID", storeId);
		aElement.addAttribute("objectClass", aElement.getName());
		objects.put(storeId, aProps);
		Calendar now = Calendar.getInstance();
		if (!aProps.containsKey("creationTime")) {
			aProps.put("creationTime", now);
		}
		aProps.put("modificationTime", now);
		aProps.put("version", 1L);
		return aProps;
	}

	private void updateAttributes(Element aElement) {
		Map<String, Object> props = props(aElement);
		String defaultName = (String) props.get("defaultName");
		if (defaultName == null && props.get("name") instanceof List && !((List) props.get("name")).isEmpty()) {
			defaultName = ((IMultilingualToken) ((List) props.get("name")).get(0)).getValue();
			props.put("defaultName", defaultName);
		}
		aElement.addAttribute("name", defaultName);
		aElement.addAttribute("defaultName", defaultName);
		aElement.addAttribute("userName", (String) props.get("userName"));
		aElement.addAttribute("format", props.get("format") instanceof String ? (String) props.get("format") : null);
	}

	Map<String, Object> props(Element aElement) {
		return objects.get(aElement.attributeValue("storeID"));
	}

	// ---------------------------------------------------------------- directory and logons

	public synchronized Logon logon(String aNamespace, String aUserName, String aPassword) {
		Element account = findAccount(aNamespace, aUserName);
		// The password is compared as a plain string with the one the seed file gave the account,
		// rather than checked by the namespace's authentication provider as on a real server. A
		// null password or an unknown account always fails here.
		if (account == null || aPassword == null || !aPassword.equals(passwords.get(account.attributeValue("camid")))) {
			throw fault("CAM-AAA-0017", "error", "Unable to authenticate. The user name or password for namespace '" + aNamespace + "' is not valid.");
		}
		return addLogon(account);
	}

	/** A logon on behalf of another user of the namespace, allowed to the holders of a valid password. */
	public synchronized Logon logonOnBehalf(String aNamespace, String aAdminUserName, String aAdminPassword, String aUserName) {
		logon(aNamespace, aAdminUserName, aAdminPassword);
		Element account = findAccount(aNamespace, aUserName);
		if (account == null) {
			throw fault("CAM-AAA-0018", "error", "The user '" + aUserName + "' is not known in namespace '" + aNamespace + "'.");
		}
		return addLogon(account);
	}

	public synchronized Logon logonByPassport(String aPassport) {
		Logon logon = logons.get(aPassport);
		// Only a passport that was never issued here, or that logoff has removed, reaches this
		// fault. The message speaks of expiry, but no passport expires in this stub.
		if (logon == null) {
			throw fault("CM-CAM-4005", "error", "The passport is not valid or has expired.");
		}
		return logon;
	}

	public synchronized void logoff(Logon aLogon) {
		logons.remove(aLogon.passport);
		objects.remove(aLogon.session.attributeValue("storeID"));
	}

	public synchronized boolean isValid(Logon aLogon) {
		return aLogon != null && logons.containsKey(aLogon.passport);
	}

	private Logon addLogon(Element aAccount) {
		Logon logon = new Logon(aAccount);
		logons.put(logon.passport, logon);
		return logon;
	}

	private Element findAccount(String aNamespace, String aUserName) {
		Element namespace = findByCamId(aNamespace);
		if (namespace != null) {
			for (Element each : (List<Element>) namespace.elements("account")) {
				if (each.attributeValue("userName").equalsIgnoreCase(aUserName)) {
					return each;
				}
			}
		}
		return null;
	}

	private Element findByCamId(String aCamId) {
		return (Element) directory().selectSingleNode(".//*[@camid=\"" + aCamId.replace("\"", "") + "\"]");
	}

	private Element directory() {
		return store.getRootElement().element("directory");
	}

	/** The account and every group or role that lists it, directly or through another principal. */
	private List<Element> principalsOf(Element aAccount) {
		List<Element> principals = new ArrayList<Element>();
		principals.add(aAccount);
		for (int i = 0; i < principals.size(); i++) {
			String camId = principals.get(i).attributeValue("camid");
			for (Element each : (List<Element>) directory().selectNodes(".//group | .//role")) {
				String members = (String) props(each).get("members");
				if (!principals.contains(each) && members != null && java.util.Arrays.asList(members.split("\\s*,\\s*")).contains(camId)) {
					principals.add(each);
				}
			}
		}
		return principals;
	}

	public synchronized List<IBaseClass> getNamespaces() {
		List<IBaseClass> namespaces = new ArrayList<IBaseClass>();
		for (Element each : (List<Element>) directory().elements("namespace")) {
			if (each.element("account") != null) {
				namespaces.add(toBean(each, java.util.Arrays.asList("searchPath", "defaultName", "name"), false));
			}
		}
		return namespaces;
	}

	public String getServerLocale() {
		return serverLocale;
	}

	public String getServerVersion() {
		return serverVersion;
	}

	/** The data of the package of an object (a package, a model or anything below a package), null when it has none. */
	public synchronized PackageData dataOf(Logon aLogon, String aSearchPath) {
		List<Element> found = select(aLogon, aSearchPath);
		for (Element each = found.isEmpty() ? null : found.get(0); each != null; each = each.getParent()) {
			if (packageData.containsKey(each)) {
				return packageData.get(each);
			}
		}
		return null;
	}

	/** The stored properties of the one object of a search path. */
	public synchronized Map<String, Object> propsOf(Logon aLogon, String aSearchPath) {
		return props(single(aLogon, aSearchPath));
	}

	public synchronized String objectClassOf(Logon aLogon, String aSearchPath) {
		return single(aLogon, aSearchPath).getName();
	}

	/** Starts a conversation of the report service and returns its id. */
	public synchronized String converse(Object aState) {
		String id = UUID.randomUUID().toString();
		conversations.put(id, aState);
		return id;
	}

	/** The state of a conversation; a conversation that ended or never began fails the request. */
	public synchronized Object conversation(String aId) {
		if (!conversations.containsKey(aId)) {
			throw fault("RSV-SRV-0010", "error", "The conversation " + aId + " is not known; it has ended or was cancelled.");
		}
		return conversations.get(aId);
	}

	public synchronized void endConversation(String aId) {
		conversations.remove(aId);
	}

	// ---------------------------------------------------------------- search paths

	public String searchPathOf(Element aElement) {
		if (aElement.getName().equals("session")) {
			return "~~";
		} else if (aElement.attributeValue("camid") != null) {
			return "CAMID(\"" + aElement.attributeValue("camid") + "\")";
		} else if (aElement.getParent() == store.getRootElement()) {
			return "/" + aElement.getName();
		}
		String name = aElement.attributeValue("name");
		String quote = name.indexOf('\'') < 0 ? "'" : "\"";
		return searchPathOf(aElement.getParent()) + "/" + aElement.getName() + "[@name=" + quote + name + quote + "]";
	}

	/** The objects a search path selects, in document order, or in the order of the union's branches. */
	public synchronized List<Element> select(final Logon aLogon, String aSearchPath) {
		try {
			Dom4jXPath xpath = new Dom4jXPath(toXPath(aSearchPath));
			XPathFunctionContext functions = new XPathFunctionContext(false);
			functions.registerFunction(null, "CAMID", new Function() {
				public Object call(Context aContext, List aArgs) {
					Element found = findByCamId(String.valueOf(aArgs.get(0)));
					return found == null ? Collections.emptyList() : Collections.singletonList(found);
				}
			});
			functions.registerFunction(null, "storeID", new Function() {
				public Object call(Context aContext, List aArgs) {
					Object found = store.selectSingleNode("//*[@storeID=\"" + String.valueOf(aArgs.get(0)).replace("\"", "") + "\"]");
					return found == null ? Collections.emptyList() : Collections.singletonList(found);
				}
			});
			functions.registerFunction(null, "account", new Function() {
				public Object call(Context aContext, List aArgs) {
					return Collections.singletonList(aLogon.account);
				}
			});
			functions.registerFunction(null, "session", new Function() {
				public Object call(Context aContext, List aArgs) {
					return Collections.singletonList(aLogon.session);
				}
			});
			functions.registerFunction(null, "permission", new Function() {
				public Object call(Context aContext, List aArgs) {
					return hasPermission(aLogon, (Element) aContext.getNodeSet().get(0), String.valueOf(aArgs.get(0)));
				}
			});
			functions.registerFunction(null, "ownedBy", new Function() {
				public Object call(Context aContext, List aArgs) {
					List owner = (List) props((Element) aContext.getNodeSet().get(0)).get("owner");
					List principal = (List) aArgs.get(0);
					return owner != null && !principal.isEmpty()
							&& ((IBaseClass) owner.get(0)).getSearchPath().equals(searchPathOf((Element) principal.get(0)));
				}
			});
			xpath.setFunctionContext(functions);
			List<Element> found = new ArrayList<Element>();
			for (Object each : xpath.selectNodes(store)) {
				if (each instanceof Element && ((Element) each).attributeValue("storeID") != null) {
					found.add((Element) each);
				}
			}
			return found;
		} catch (JaxenException e) {
			throw fault("CM-REQ-4069", "error", "The search path " + aSearchPath + " is not valid: " + e.getMessage());
		}
	}

	/** Rewrites the starts of the union's branches: "~~" and "~" as functions, "/" below the store's root element. */
	static String toXPath(String aSearchPath) {
		StringBuilder out = new StringBuilder();
		char quote = 0;
		boolean branchStart = true;
		for (int i = 0; i < aSearchPath.length(); i++) {
			char c = aSearchPath.charAt(i);
			if (branchStart && !Character.isWhitespace(c)) {
				branchStart = false;
				if (aSearchPath.startsWith("~~", i)) {
					out.append("session()");
					i++;
					continue;
				} else if (c == '~') {
					out.append("account()");
					continue;
				} else if (c == '/') {
					out.append("/store");
				}
			}
			if (quote != 0) {
				quote = c == quote ? 0 : quote;
			} else if (c == '\'' || c == '"') {
				quote = c;
			} else if (c == '|') {
				branchStart = true;
			}
			out.append(c);
		}
		return out.toString();
	}

	/**
	 * The policies of the object, or of its nearest ancestor that has any, decide: a denial of the
	 * permission to one of the user's principals wins over a grant. With no policies on the way up,
	 * everything is allowed.
	 */
	boolean hasPermission(Logon aLogon, Element aElement, String aPermission) {
		List<IPolicy> policies = policiesOf(aElement);
		if (policies.isEmpty()) {
			return true;
		}
		List<String> principals = principalPaths(aLogon);
		boolean granted = false;
		for (IPolicy policy : policies) {
			if (policy.getSecurityObject() != null && principals.contains(policy.getSecurityObject().getSearchPath()) && policy.getPermissions() != null) {
				for (IPermission permission : policy.getPermissions()) {
					if (aPermission.equals(permission.getName())) {
						if ("deny".equals(permission.getAccess().getValue())) {
							return false;
						}
						granted = true;
					}
				}
			}
		}
		return granted;
	}

	/** The object's own policies, or the ones it acquires from its nearest ancestor with policies. */
	private List<IPolicy> policiesOf(Element aElement) {
		for (Element each = aElement; each != null; each = each.getParent()) {
			List<IPolicy> policies = each.attributeValue("storeID") == null ? null : (List<IPolicy>) props(each).get("policies");
			if (policies != null && !policies.isEmpty()) {
				return policies;
			}
		}
		return Collections.emptyList();
	}

	private List<String> principalPaths(Logon aLogon) {
		List<String> paths = new ArrayList<String>();
		for (IBaseClass each : (List<IBaseClass>) props(aLogon.session).get("identity")) {
			paths.add(each.getSearchPath());
		}
		return paths;
	}

	// ---------------------------------------------------------------- objects as beans

	/** The client interface of an object class: folder gives IFolder; classes without one get IUiClass. */
	public static Class interfaceFor(String aObjectClass) {
		String name = Character.toUpperCase(aObjectClass.charAt(0)) + aObjectClass.substring(1);
		for (String candidate : new String[] { "com.zalvaza.cogfusion.content.I" + name, "com.zalvaza.cogfusion10_1.content.I" + name + "10_1" }) {
			try {
				return Class.forName(candidate);
			} catch (ClassNotFoundException e) {
				// try the next package
			}
		}
		return IUiClass.class;
	}

	/** A new client object of the element's class with the requested properties that have a value. */
	public IBaseClass toBean(Element aElement, List<String> aProps, boolean aSchemaInfo) {
		Class type = interfaceFor(aElement.getName());
		IBaseClass bean = (IBaseClass) FusionBean.create(type);
		Map<String, Object> stored = props(aElement);
		for (String prop : aProps) {
			Object value = computed(aElement, prop);
			if (value == null) {
				value = copyOf(stored.get(prop));
			}
			if (value != null) {
				FusionBean.props(bean).put(prop, value);
			}
			if (aSchemaInfo) {
				ISchemaInfo info = FusionBean.create(ISchemaInfo.class);
				boolean acquired = prop.equals("policies") && (stored.get("policies") == null || ((List) stored.get("policies")).isEmpty());
				FusionBean.props(info).put("acquirable", prop.equals("policies"));
				FusionBean.props(info).put("acquired", acquired);
				FusionBean.props(info).put("modifiable", !COMPUTED.contains(prop));
				bean.setSchemaInfo(new CognosEnum("prop", prop), info);
			}
		}
		if (!FusionBean.objectClassOf(type).equals(aElement.getName())) {
			FusionBean.props(bean).put("objectClass", new CognosEnum("class", aElement.getName()));
		}
		return bean;
	}

	private Object computed(Element aElement, String aProp) {
		if (aProp.equals("searchPath")) {
			return searchPathOf(aElement);
		} else if (aProp.equals("storeID") || aProp.equals("objectClass")) {
			return aProp.equals("storeID") ? aElement.attributeValue("storeID") : new CognosEnum("class", aElement.getName());
		} else if (aProp.equals("name") && props(aElement).get("name") == null && aElement.attributeValue("name") != null) {
			IMultilingualToken token = FusionBean.create(IMultilingualToken.class);
			token.setLocale("en");
			token.setValue(aElement.attributeValue("name"));
			return new ArrayList<IMultilingualToken>(Collections.singletonList(token));
		} else if (aProp.equals("policies")) {
			return copyOf(new ArrayList<IPolicy>(policiesOf(aElement)));
		} else if (aProp.equals("canBurst") && props(aElement).get("specification") instanceof String) {
			return ((String) props(aElement).get("specification")).contains("<burstOptions");
		} else if (aProp.equals("hasChildren")) {
			return !aElement.elements().isEmpty();
		} else if (aProp.equals("parent") && aElement.getParent() != null && aElement.getParent().attributeValue("storeID") != null) {
			IBaseClass parent = (IBaseClass) FusionBean.create(interfaceFor(aElement.getParent().getName()));
			parent.setSearchPath(searchPathOf(aElement.getParent()));
			return new ArrayList<IBaseClass>(Collections.singletonList(parent));
		} else if (aProp.equals("ancestors")) {
			List<IAncestorInfo> ancestors = new ArrayList<IAncestorInfo>();
			for (Element each = aElement.getParent(); each != null; each = each.getParent()) {
				if (each.attributeValue("storeID") != null) {
					IAncestorInfo info = FusionBean.create(IAncestorInfo.class);
					FusionBean.props(info).put("objectClass", new CognosEnum("class", each.getName()));
					FusionBean.props(info).put("searchPath", searchPathOf(each));
					FusionBean.props(info).put("title", each.attributeValue("name"));
					ancestors.add(0, info);
				}
			}
			return ancestors;
		}
		return null;
	}

	/** A copy of a property value: lists, maps and client objects are copied, other values are shared. */
	static Object copyOf(Object aValue) {
		if (aValue instanceof Map) {
			Map<String, Object> copy = new LinkedHashMap<String, Object>();
			for (Map.Entry<String, Object> each : ((Map<String, Object>) aValue).entrySet()) {
				copy.put(each.getKey(), copyOf(each.getValue()));
			}
			return copy;
		} else if (aValue instanceof List) {
			List copy = new ArrayList();
			for (Object each : (List) aValue) {
				copy.add(copyOf(each));
			}
			return copy;
		} else if (aValue != null && java.lang.reflect.Proxy.isProxyClass(aValue.getClass())
				&& java.lang.reflect.Proxy.getInvocationHandler(aValue) instanceof FusionBean) {
			return FusionBean.create(FusionBean.typeOf(aValue), (Map<String, Object>) copyOf(FusionBean.props(aValue)));
		}
		return aValue;
	}

	// ---------------------------------------------------------------- content manager

	private static final List<String> RETURNED = java.util.Arrays.asList("searchPath", "storeID", "defaultName");

	/** The objects of a search path with the requested properties, sorted, then skipped and cut as the options ask. */
	public synchronized List<IBaseClass> query(Logon aLogon, String aSearchPath, List<String> aProps, List<ISort> aSorts, Object aOptions) {
		List<Element> found = select(aLogon, aSearchPath);
		if (aSorts != null && !aSorts.isEmpty()) {
			final List<ISort> sorts = aSorts;
			Collections.sort(found, new Comparator<Element>() {
				public int compare(Element aLeft, Element aRight) {
					for (ISort each : sorts) {
						Map<String, Object> sort = FusionBean.props(each);
						String prop = ((ICognosEnum) sort.get("propName")).getValue();
						int result = compareValues(sortKey(aLeft, prop), sortKey(aRight, prop));
						if (result != 0) {
							return sort.get("order") != null && "descending".equals(((ICognosEnum) sort.get("order")).getValue()) ? -result : result;
						}
					}
					return 0;
				}
			});
		}
		Map<String, Object> options = aOptions == null ? Collections.<String, Object>emptyMap() : FusionBean.props(aOptions);
		int skip = options.get("skipObjects") == null ? 0 : (int) Math.min(found.size(), ((Number) options.get("skipObjects")).longValue());
		long max = options.get("maxObjects") == null ? 0 : ((Number) options.get("maxObjects")).longValue();
		List<IBaseClass> results = new ArrayList<IBaseClass>();
		for (Element each : found.subList(skip, max > 0 ? (int) Math.min(found.size(), skip + max) : found.size())) {
			IBaseClass bean = toBean(each, aProps, Boolean.TRUE.equals(options.get("schemaInfo")));
			Object data = FusionBean.props(bean).get("data");
			if (data instanceof byte[]) {
				int from = options.get("skipDataBytes") == null ? 0 : (int) Math.min(((byte[]) data).length, ((Number) options.get("skipDataBytes")).longValue());
				long size = options.get("maxDataBytes") == null ? Long.MAX_VALUE : ((Number) options.get("maxDataBytes")).longValue();
				FusionBean.props(bean).put("data", java.util.Arrays.copyOfRange((byte[]) data, from, (int) Math.min(((byte[]) data).length, from + size)));
			}
			results.add(bean);
		}
		return results;
	}

	private Comparable sortKey(Element aElement, String aProp) {
		Object value = computed(aElement, aProp);
		if (value == null) {
			value = props(aElement).get(aProp);
		}
		if (value instanceof List) {
			value = ((List) value).isEmpty() || !(((List) value).get(0) instanceof IMultilingualToken) ? null
					: ((IMultilingualToken) ((List) value).get(0)).getValue();
		}
		return value instanceof Comparable ? (Comparable) value : value == null ? null : String.valueOf(value);
	}

	private static int compareValues(Comparable aLeft, Comparable aRight) {
		if (aLeft == null || aRight == null) {
			return aLeft == aRight ? 0 : aLeft == null ? -1 : 1;
		}
		return aLeft.getClass() == aRight.getClass() ? aLeft.compareTo(aRight) : String.valueOf(aLeft).compareTo(String.valueOf(aRight));
	}

	/** Adds each object below the parent; an object of the same class and name is kept, replaced or updated as the update action says. */
	public synchronized List<IBaseClass> add(Logon aLogon, String aParentPath, List<? extends IBaseClass> aObjects, String aUpdateAction) {
		Element parent = single(aLogon, aParentPath);
		List<IBaseClass> added = new ArrayList<IBaseClass>();
		for (IBaseClass each : aObjects) {
			Map<String, Object> props = storable(each);
			String objectClass = each.getObjectClass().getValue();
			Element existing = child(parent, objectClass, nameOf(props));
			Element element;
			if (existing != null && "update".equals(aUpdateAction)) {
				element = existing;
				changed(element, props);
			} else {
				checkFree(parent, objectClass, nameOf(props), aUpdateAction);
				element = parent.addElement(objectClass);
				register(element, props).put("owner", owner(aLogon));
			}
			updateAttributes(element);
			added.add(toBean(element, RETURNED, false));
		}
		return added;
	}

	/** Writes the properties each object carries to the stored object of its search path (or store id). */
	public synchronized List<IBaseClass> update(Logon aLogon, List<? extends IBaseClass> aObjects, List<String> aReturnProps) {
		List<IBaseClass> updated = new ArrayList<IBaseClass>();
		for (IBaseClass each : aObjects) {
			Element element = resolve(aLogon, each);
			Map<String, Object> props = storable(each);
			String name = nameOf(props);
			if (name != null && !name.equals(element.attributeValue("name"))) {
				checkFree(element.getParent(), element.getName(), name, "fail");
				props(element).remove("name");
			}
			changed(element, props);
			updated.add(toBean(element, aReturnProps == null || aReturnProps.isEmpty() ? RETURNED : aReturnProps, false));
		}
		return updated;
	}

	/** Deletes each object with what it holds; a non-empty object needs the recursive option. Every object must exist when the request comes. Returns the number of objects deleted. */
	public synchronized int delete(Logon aLogon, List<? extends IBaseClass> aObjects, boolean aRecursive) {
		List<Element> elements = new ArrayList<Element>();
		for (IBaseClass each : aObjects) {
			elements.add(resolve(aLogon, each));
		}
		int deleted = 0;
		for (Element each : elements) {
			if (!each.elements().isEmpty() && !aRecursive) {
				throw fault("CM-REQ-4112", "error", "The object " + searchPathOf(each) + " is not empty and the delete is not recursive.");
			}
			// an object inside one deleted before it went with that one
			deleted += each.getDocument() == null ? 0 : remove(each);
		}
		return deleted;
	}

	private int remove(Element aElement) {
		List<Element> subtree = (List<Element>) aElement.selectNodes("descendant-or-self::*");
		for (Element each : subtree) {
			objects.remove(each.attributeValue("storeID"));
		}
		aElement.detach();
		return subtree.size();
	}

	/** Copies each object (with what it holds when recursive) below the target, under the new name where one is given. */
	public synchronized List<IBaseClass> copy(Logon aLogon, List<? extends IBaseClass> aObjects, String aTargetPath, List<String> aNames, String aUpdateAction,
			boolean aRecursive) {
		Element target = single(aLogon, aTargetPath);
		List<IBaseClass> copies = new ArrayList<IBaseClass>();
		for (int i = 0; i < aObjects.size(); i++) {
			Element source = resolve(aLogon, aObjects.get(i));
			String name = aNames != null && i < aNames.size() ? aNames.get(i) : source.attributeValue("name");
			checkFree(target, source.getName(), name, aUpdateAction);
			Element copy = copyTree(aLogon, source, target, aRecursive);
			rename(copy, name);
			copies.add(toBean(copy, RETURNED, false));
		}
		return copies;
	}

	/** Moves each object with what it holds below the target, under the new name where one is given. */
	public synchronized List<IBaseClass> move(Logon aLogon, List<? extends IBaseClass> aObjects, String aTargetPath, List<String> aNames, String aUpdateAction) {
		Element target = single(aLogon, aTargetPath);
		List<IBaseClass> moved = new ArrayList<IBaseClass>();
		for (int i = 0; i < aObjects.size(); i++) {
			Element source = resolve(aLogon, aObjects.get(i));
			String name = aNames != null && i < aNames.size() ? aNames.get(i) : source.attributeValue("name");
			for (Element each = target; each != null; each = each.getParent()) {
				if (each == source) {
					throw fault("CM-REQ-4113", "error", "The object " + searchPathOf(source) + " cannot be moved into itself.");
				}
			}
			if (child(target, source.getName(), name) != source) {
				checkFree(target, source.getName(), name, aUpdateAction);
			}
			source.detach();
			target.add(source);
			rename(source, name);
			moved.add(toBean(source, RETURNED, false));
		}
		return moved;
	}

	private Element copyTree(Logon aLogon, Element aSource, Element aTarget, boolean aRecursive) {
		Element copy = aTarget.addElement(aSource.getName());
		Map<String, Object> props = (Map<String, Object>) copyOf(props(aSource));
		props.remove("creationTime");
		register(copy, props).put("owner", owner(aLogon));
		updateAttributes(copy);
		if (aRecursive) {
			for (Element each : (List<Element>) aSource.elements()) {
				copyTree(aLogon, each, copy, true);
			}
		}
		return copy;
	}

	/** Writes new property values; the object's version counts its changes. */
	private void changed(Element aElement, Map<String, Object> aProps) {
		Map<String, Object> props = props(aElement);
		props.putAll(aProps);
		props.put("modificationTime", Calendar.getInstance());
		props.put("version", (Long) props.get("version") + 1);
		updateAttributes(aElement);
	}

	private void rename(Element aElement, String aName) {
		if (!aName.equals(aElement.attributeValue("name"))) {
			props(aElement).remove("name");
			props(aElement).put("defaultName", aName);
			updateAttributes(aElement);
		}
	}

	/** A name taken by another object of the class fails the request, unless the update action lets it be replaced. */
	private void checkFree(Element aParent, String aObjectClass, String aName, String aUpdateAction) {
		if (aName == null) {
			throw fault("CM-REQ-4048", "error", "The " + aObjectClass + " has no name.");
		}
		Element existing = child(aParent, aObjectClass, aName);
		if (existing != null && ("replace".equals(aUpdateAction) || "update".equals(aUpdateAction))) {
			remove(existing);
		} else if (existing != null) {
			throw fault("CM-REQ-4024", "error", "An object named " + aName + " already exists in " + searchPathOf(aParent) + ".");
		}
	}

	private Element child(Element aParent, String aObjectClass, String aName) {
		for (Element each : (List<Element>) aParent.elements(aObjectClass)) {
			if (each.attributeValue("name") != null && each.attributeValue("name").equals(aName)) {
				return each;
			}
		}
		return null;
	}

	Element single(Logon aLogon, String aSearchPath) {
		List<Element> found = aSearchPath == null ? Collections.<Element>emptyList() : select(aLogon, aSearchPath);
		if (found.isEmpty()) {
			throw fault("CM-REQ-4218", "error", "The target object " + aSearchPath + " was not found.");
		}
		return found.get(0);
	}

	private Element resolve(Logon aLogon, IBaseClass aObject) {
		Map<String, Object> props = FusionBean.props(aObject);
		return single(aLogon, props.get("searchPath") != null ? (String) props.get("searchPath") : "storeID(\"" + props.get("storeID") + "\")");
	}

	private Map<String, Object> storable(IBaseClass aObject) {
		Map<String, Object> props = (Map<String, Object>) copyOf(FusionBean.props(aObject));
		props.keySet().removeAll(COMPUTED);
		return props;
	}

	private static String nameOf(Map<String, Object> aProps) {
		if (aProps.get("defaultName") != null) {
			return (String) aProps.get("defaultName");
		}
		List name = (List) aProps.get("name");
		return name == null || name.isEmpty() ? null : ((IMultilingualToken) name.get(0)).getValue();
	}

	private List<IBaseClass> owner(Logon aLogon) {
		IBaseClass account = (IBaseClass) FusionBean.create(interfaceFor("account"));
		account.setSearchPath(searchPathOf(aLogon.account));
		return new ArrayList<IBaseClass>(Collections.singletonList(account));
	}

	/** The props a query asked for, as names. */
	public static List<String> names(List<? extends ICognosEnum> aProps) {
		List<String> names = new ArrayList<String>();
		if (aProps != null) {
			for (ICognosEnum each : aProps) {
				names.add(each.getValue());
			}
		}
		return names;
	}

	/** The namespace of the fault details, which the callers read with the prefix ns1. */
	private static final String BIBUS = "http://developer.cognos.com/schemas/bibus/3/";

	/** A fault as the server sends it: the details carry the severity, the error code and the message that starts with the code. */
	public static RemoteRuntimeException fault(String aCode, String aSeverity, String aMessage) {
		AxisFault fault = new AxisFault(aCode + " " + aMessage);
		try {
			org.w3c.dom.Document detail = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			org.w3c.dom.Element exception = (org.w3c.dom.Element) detail.appendChild(detail.createElementNS(BIBUS, "ns1:exception"));
			exception.appendChild(detail.createElementNS(BIBUS, "ns1:severity")).setTextContent(aSeverity);
			exception.appendChild(detail.createElementNS(BIBUS, "ns1:errorCode")).setTextContent(aCode);
			exception.appendChild(detail.createElementNS(BIBUS, "ns1:message")).appendChild(detail.createElementNS(BIBUS, "ns1:messageString"))
					.setTextContent(aCode + " " + aMessage);
			fault.setFaultDetail(new org.w3c.dom.Element[] { exception });
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return new RemoteRuntimeException(fault);
	}
}
