package com.zennoza.rcl.crn;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Logic to determine the version of a given Cognos dispatcher
 */
public class DispatcherVersion {
	/**
	 * Marker used for every part when the version could not be read; toString then gives
	 * "-1.-1.-1".
	 */
	public static final Integer UNKNOWN = -1;
	public static final Log log = LogFactory.getLog(DispatcherVersion.class);

	private Integer major;
	private Integer minor;
	private Integer fixpack;

	/**
	 * Package-private. The int arguments are boxed, so parts built here are never null.
	 */
	DispatcherVersion(int aMajor, int aMinor, int aFixpack) {
		major = aMajor;
		minor = aMinor;
		fixpack = aFixpack;
	}

	public Integer getMajor() {
		return major;
	}
	public Integer getMinor() {
		return minor;
	}
	public Integer getFixpack(){
		return fixpack;
	}

	/**
	 * There doesn't seem to be a interface available to get server version
	 * So the approach used here is to submit a trivial request to the server and try to
	 * trap the response.
	 *
	 * The dispatcher url is cut at "/dispatch" and "/gc" is appended, e.g.
	 * 'http://bi-server.example/p2pd/servlet/dispatch' becomes 'http://bi-server.example/p2pd/servlet/gc'.
	 * Response code 200 means an html page with version and dispatcher information was returned.
	 *
	 * This method reads that page up to the first line containing "version:", splits the text after it
	 * on the periods and takes the first three elements as major, minor and fixpack.
	 *
	 * @param aDispatcher the dispatcher url
	 * @return the version, UNKNOWN parts if anything fails, or null if no version line was found
	 */
	static DispatcherVersion getDispatcherVersion(String aDispatcher) {

		// This stays null when the status is not 200 or no line holds "version:". Callers must
		// handle null as well as UNKNOWN.
		DispatcherVersion returnType = null;

		if (StringUtils.isEmpty(aDispatcher)) {
			log.debug("aDispatcher is empty, returning UNKNOWN type...");
			returnType = new DispatcherVersion(UNKNOWN, UNKNOWN, UNKNOWN);
		}

		// A url without "/dispatch" makes indexOf return -1 and substring throw, which the catch
		// turns into UNKNOWN. A null or empty url ends the same way.
		HttpMethod httpget = null;
		try {
			// create the url to hit based on the string provided
			String hit = aDispatcher.substring(0, aDispatcher.indexOf("/dispatch")) + "/gc";

			HttpClient httpclient = new HttpClient();
			httpget = new GetMethod(hit);

			int statusCode = httpclient.executeMethod(httpget);

			// Any other status skips parsing and returns null.
			if (statusCode == 200) {

				InputStream is = httpget.getResponseBodyAsStream();
				BufferedReader br = new BufferedReader(new InputStreamReader(is));

				String line = null;
				boolean endLoop = false;
				while (!endLoop) {
					line = br.readLine();
					if (line == null) {
						endLoop = true;
					} else {
						// Only the first matching line counts; reading stops there.
						if (line.indexOf("version:") != -1) {
							String cognosVersion = line.substring(line.indexOf("version:") + "version:".length()).trim();
							// Example: "version: 10.2.1.1109" gives parts 10, 2 and 1, and further
							// parts are ignored. A part that is not a plain integer makes
							// Integer.valueOf throw, which yields UNKNOWN.
							String[] versionInfo = cognosVersion.split("\\.");
							if (versionInfo.length < 3) {
								// we didn't get all three values
								throw (new java.lang.Exception("unable to determine all portions of the cognos version from " + cognosVersion));
							}
							returnType = new DispatcherVersion(Integer.valueOf(versionInfo[0]), Integer.valueOf(versionInfo[1]), Integer.valueOf(versionInfo[2]));
							endLoop = true;
						}
					}
				}
				br.close();
			}

		} catch (Exception e) {
			// default return value is UNKNOWN
			log.error("Exception Caught: " + e);
			returnType = new DispatcherVersion(UNKNOWN, UNKNOWN, UNKNOWN);
		} finally {
			if (httpget != null) {
				httpget.releaseConnection();
			}
		}
		return returnType;
	}

	@Override
	public boolean equals(Object aO) {
		if (this == aO) return true;
		if (!(aO instanceof DispatcherVersion)) return false;

		DispatcherVersion that = (DispatcherVersion) aO;

		// Equality uses all three parts, including the fixpack, as does the comparator that keys
		// the namespace map in ModelWrapper.
		if (fixpack != null ? !fixpack.equals(that.fixpack) : that.fixpack != null) return false;
		if (major != null ? !major.equals(that.major) : that.major != null) return false;
		if (minor != null ? !minor.equals(that.minor) : that.minor != null) return false;

		return true;
	}

	@Override
	public int hashCode() {
		// This 31-based hash covers the same three parts as equals.
		int result = major != null ? major.hashCode() : 0;
		result = 31 * result + (minor != null ? minor.hashCode() : 0);
		result = 31 * result + (fixpack != null ? fixpack.hashCode() : 0);
		return result;
	}

    @Override
    public String toString() {
        return "" + major + "." + minor + "." + fixpack;
    }
}
