/*
 * Dispatcher endpoint whose probe accepts the dispatcher HTTP status codes from RclEnvironment and
 * whose default ping URL is derived from the dispatch URL. The status getter is overridden only to
 * attach an enumeration adapter for XML binding.
 */
package com.zennoza.rcl.crn.config;

import com.zennoza.rcl.RclEnvironment;

import java.util.Set;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.apache.commons.lang.StringUtils;

@XmlRootElement
public class CognosDispatcher extends AbstractCognosEndpoint implements ICognosDispatcher {

    protected CognosDispatcher() {}

    public CognosDispatcher(String aEndpoint) {
        super(aEndpoint);
    }

    public CognosDispatcher(String aEndpoint, OnlineStatusEnum aOnlineStatus) {
        super(aEndpoint, aOnlineStatus);
    }

    @Override
    public String getEndpoint() {
        return super.getEndpoint();
    }

    @Override
    @XmlJavaTypeAdapter(EnumerationAdapter.class)
    public OnlineStatusEnum getOnlineStatus() {
        return super.getOnlineStatus();
    }

    @Override
    public String deriveDefaultPingUrl() {
        // replaces everything from the last "/dispatch" on with "/ping"
        return StringUtils.substringBeforeLast(getEndpoint(), "/dispatch") + "/ping";
    }

    @Override
    public Set<Integer> getValidHttpStatusCodes() {
        return RclEnvironment.getValidDispatcherHttpStatusCodes();
    }
}
