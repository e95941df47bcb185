/*
 * Struts form behind the login prompt page. reset keeps the current request, and the locale
 * getters read it to localize the time-zone script. The instance beans set by LoginPromptAction
 * are rendered as a JavaScript object literal assigned to the variable cognosInfo.
 */
package com.zennoza.rcl.web.security;

import com.zennoza.rcl.crn.CrnNamespace;
import com.zennoza.rcl.crn.config.ICognosInstance;
import com.zennoza.rcl.util.TimeZoneUtil;
import com.zennoza.rcl.web.js.TimeZoneJsAdapter;
import com.zennoza.rcl.web.util.RclWebUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

public class LoginPromptForm extends ActionForm {
    private static final Log log = LogFactory.getLog(LoginPromptForm.class);
    /**
     * Set only in reset, so getUserJavaLocale and getTimeZonesJs depend on Struts having called
     * reset for this request; being transient, it is not serialized with the form.
     */
    transient HttpServletRequest request;

    /**
     * Starts empty, so before the action runs getCognosInfoJs yields "var cognosInfo = {
     * cognosInstances: []};".
     */
    private List<CognosInstanceWithNamespaceInfoBean> cognosInfo = new ArrayList<>();

    public void reset(ActionMapping aMapping, HttpServletRequest aRequest) {
        super.reset(aMapping, aRequest);
        this.request = aRequest;
    }

    public Locale getUserJavaLocale() {
        return RclWebUtil.getUserJavaLocale(request);
    }

    public String getTimeZonesJs() {
        return TimeZoneJsAdapter.toJsTimeZone(TimeZoneUtil.getAllTimeZones().iterator(),
                                              getUserJavaLocale());
    }

    public List<CognosInstanceWithNamespaceInfoBean> getCognosInfo() {
        return cognosInfo;
    }

    public void setCognosInfo(List<CognosInstanceWithNamespaceInfoBean> aCognosInfo) {
        cognosInfo = aCognosInfo;
    }

    /**
     * Example: one reachable instance with id 3, name A and one namespace (id ns, name N) gives
     * var cognosInfo = { cognosInstances: [ { id: 3, name: 'A', online: true, namespaces: [{id:
     * 'ns', name: 'N'}] }]}; with a newline before each instance.
     */
    public String getCognosInfoJs() {
        StringBuilder js = new StringBuilder(256);
        js.append("var cognosInfo = { cognosInstances: [");
        for (CognosInstanceWithNamespaceInfoBean eachCognosInfoBean : cognosInfo) {
            ICognosInstance
                eachCognosInstance =
                eachCognosInfoBean.getCognosRoutingDecision().getCognosInstance();
            // The id is written unquoted, while names are escaped for JavaScript so a quote in a
            // name cannot end the single-quoted string early.
            js.append("\n   ").append("{ id: ").append(eachCognosInstance.getId()).append(", name: '")
              .append(StringEscapeUtils.escapeJavaScript(eachCognosInstance.getName())).append("'")
              .append(", online: ").append(eachCognosInfoBean.isAccessible())
              .append(", namespaces: [");
            for (CrnNamespace eachNamespace : eachCognosInfoBean.getNamespaces()) {
                js.append("{").append("id: '").append(StringEscapeUtils.escapeJavaScript(eachNamespace.getId()))
                  .append("'").append(", name: '")
                  .append(StringEscapeUtils.escapeJavaScript(eachNamespace.getDefaultName()))
                  .append("'").append("},");
            }
            // drop the trailing comma, if any
            if (js.charAt(js.length() - 1) == ',') {
                js.deleteCharAt(js.length() - 1);
            }
            js.append("] },");
        }
        // Same trim for the list of instances; with no instances the last character is "[" and
        // nothing is removed.
        if (js.charAt(js.length() - 1) == ',') {
            js.deleteCharAt(js.length() - 1);
        }
        js.append("]};\n");
        return js.toString();
    }
}
