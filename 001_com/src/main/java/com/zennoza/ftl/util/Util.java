package com.zennoza.ftl.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;

/**
 * Static helpers shared by all layers.
 */
public class Util {

	private static final Log log = LogFactory.getLog(Util.class);

	public static final String NEWLINE = System.getProperty("line.separator");

	private static String cachedLocalHostName;

	private Util() {
	}

	/**
	 * Rounds the date in place to the nearest whole second (half a second rounds up), as a
	 * database column without milliseconds would store it.
	 * 
	 * @return the same date, null for null
	 */
	public static Date roundDateToNearestSecond(Date aDate) {
		if (aDate != null) {
			aDate.setTime(Math.round(aDate.getTime() / 1000d) * 1000L);
		}
		return aDate;
	}

	/**
	 * Compares to the second; two nulls are equal.
	 */
	public static boolean areDateTimesEqual(Date aLhs, Date aRhs) {
		return areDateTimesEqual(aLhs, aRhs, false);
	}

	/**
	 * @param aToTheMillisecond
	 *            true compares the exact times, false compares them rounded to the second
	 */
	public static boolean areDateTimesEqual(Date aLhs, Date aRhs, boolean aToTheMillisecond) {
		if (aLhs == null || aRhs == null) {
			return aLhs == aRhs;
		}
		if (aToTheMillisecond) {
			return aLhs.getTime() == aRhs.getTime();
		}
		return Math.round(aLhs.getTime() / 1000d) == Math.round(aRhs.getTime() / 1000d);
	}

	/**
	 * @return aLater minus anEarlier in milliseconds, null when either is null
	 */
	public static Long getMilliSecondsBetween(Date aLater, Date anEarlier) {
		if (aLater == null || anEarlier == null) {
			return null;
		}
		return Long.valueOf(aLater.getTime() - anEarlier.getTime());
	}

	/**
	 * @return a deep copy made by serializing and deserializing the object
	 */
	public static Object deepCopyBySerialization(Object anObject) {
		if (anObject == null) {
			return null;
		}
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(anObject);
			out.close();
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()));
			return in.readObject();
		} catch (Exception e) {
			throw new RuntimeException("could not copy [" + anObject.getClass().getName() + "] by serialization", e);
		}
	}

	/**
	 * @return the nearest ancestor (not the element itself) with the given name, null if none
	 */
	public static Element getFirstAncestorOfType(Element anElement, String aName) {
		return getFirstAncestorOfType(anElement, new String[] { aName });
	}

	/**
	 * @return the nearest ancestor (not the element itself) with any of the given names, null if
	 *         none
	 */
	public static Element getFirstAncestorOfType(Element anElement, String[] aNames) {
		Element parent = (anElement != null) ? anElement.getParent() : null;
		while (parent != null && !ArrayUtils.contains(aNames, parent.getName())) {
			parent = parent.getParent();
		}
		return parent;
	}

	public static ArrayList asArrayList(Object anObject) {
		ArrayList list = new ArrayList(1);
		list.add(anObject);
		return list;
	}

	public static String getFirstNonEmpty(String[] aValues) {
		for (int i = 0; i < aValues.length; i++) {
			if (StringUtils.isNotEmpty(aValues[i])) {
				return aValues[i];
			}
		}
		return null;
	}

	public static String getLocalHostName() {
		try {
			cachedLocalHostName = InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException e) {
			log.warn("could not resolve the local host name [" + e.getMessage() + "]");
			cachedLocalHostName = "localhost";
		}
		return cachedLocalHostName;
	}

	public static String getLocalHostNameFromCache() {
		return (cachedLocalHostName != null) ? cachedLocalHostName : getLocalHostName();
	}

	/**
	 * @return the JVM's name, pid@host
	 */
	public static String getProcessName() {
		return ManagementFactory.getRuntimeMXBean().getName();
	}

	public static IPropertySet newPropertySet() {
		return newPropertySet("properties");
	}

	public static IPropertySet newPropertySet(String aName) {
		return new DefaultPropertySet(aName);
	}

	public static void rethrowAsRuntimeException(Exception e) {
		if (e instanceof RuntimeException) {
			throw (RuntimeException) e;
		}
		throw new RuntimeException(e);
	}

	/**
	 * @return the XML indented, the original text when it does not parse
	 */
	public static String prettyPrintXml(String aXml, boolean aSuppressDeclaration) {
		if (aXml == null) {
			return null;
		}
		try {
			OutputFormat format = OutputFormat.createPrettyPrint();
			format.setSuppressDeclaration(aSuppressDeclaration);
			StringWriter out = new StringWriter();
			XMLWriter writer = new XMLWriter(out, format);
			writer.write(DocumentHelper.parseText(aXml));
			writer.close();
			return out.toString();
		} catch (Exception e) {
			log.debug("could not pretty print xml [" + e.getMessage() + "]");
			return aXml;
		}
	}

	public static void copyStream(InputStream anIn, OutputStream anOut) throws IOException {
		copyStream(anIn, anOut, new byte[4096], true, true);
	}

	public static void copyStream(InputStream anIn, OutputStream anOut, byte[] aBuffer, boolean aCloseIn, boolean aCloseOut)
			throws IOException {
		try {
			int read;
			while ((read = anIn.read(aBuffer)) != -1) {
				anOut.write(aBuffer, 0, read);
			}
			anOut.flush();
		} finally {
			if (aCloseIn) {
				IOUtils.closeQuietly(anIn);
			}
			if (aCloseOut) {
				IOUtils.closeQuietly(anOut);
			}
		}
	}

	/**
	 * As copyStream, but a CR LF that ends the input is not copied.
	 */
	public static void copyStreamIgnoreFinalCrLf(InputStream anIn, OutputStream anOut, byte[] aBuffer, boolean aCloseIn,
			boolean aCloseOut) throws IOException {
		try {
			// the last two bytes are held back until it is known whether they end the input
			byte[] tail = new byte[0];
			int read;
			while ((read = anIn.read(aBuffer)) != -1) {
				byte[] joined = ArrayUtils.addAll(tail, ArrayUtils.subarray(aBuffer, 0, read));
				int cut = Math.max(joined.length - 2, 0);
				anOut.write(joined, 0, cut);
				tail = ArrayUtils.subarray(joined, cut, joined.length);
			}
			boolean finalCrLf = tail.length == 2 && tail[0] == '\r' && tail[1] == '\n';
			anOut.write(tail, 0, finalCrLf ? 0 : tail.length);
			anOut.flush();
		} finally {
			if (aCloseIn) {
				IOUtils.closeQuietly(anIn);
			}
			if (aCloseOut) {
				IOUtils.closeQuietly(anOut);
			}
		}
	}

	/**
	 * Sets each property as a system property, so every part of the application sees it.
	 * 
	 * @param aSource
	 *            where the properties came from, for the log
	 */
	public static void loadAndReplicateProperties(Properties aProperties, String aSource) {
		for (Iterator itor = aProperties.entrySet().iterator(); itor.hasNext();) {
			Map.Entry each = (Map.Entry) itor.next();
			log.debug("replicating property [" + each.getKey() + "] from [" + aSource + "]");
			System.setProperty((String) each.getKey(), (String) each.getValue());
		}
	}

	public static void loadAndReplicateProperties(File aFile) {
		InputStream in = null;
		try {
			in = new FileInputStream(aFile);
			loadAndReplicateProperties(in, aFile.getAbsolutePath());
		} catch (IOException e) {
			throw new RuntimeException("could not load properties from [" + aFile.getAbsolutePath() + "]", e);
		} finally {
			IOUtils.closeQuietly(in);
		}
	}

	public static void loadAndReplicatePropertiesFromClassPath(String aResourceName, ClassLoader aClassLoader) {
		InputStream in = aClassLoader.getResourceAsStream(aResourceName);
		if (in == null) {
			throw new IllegalArgumentException("resource [" + aResourceName + "] not found on the classpath");
		}
		try {
			loadAndReplicateProperties(in, "classpath:" + aResourceName);
		} catch (IOException e) {
			throw new RuntimeException("could not load properties from [" + aResourceName + "]", e);
		} finally {
			IOUtils.closeQuietly(in);
		}
	}

	private static void loadAndReplicateProperties(InputStream anIn, String aSource) throws IOException {
		Properties props = new Properties();
		props.load(anIn);
		loadAndReplicateProperties(props, aSource);
	}
}
