/*
 * Credentials built from a CAM passport alone; the user name and namespace are learned from the
 * server during logon. logon first passes the passport to the session, then queries the content
 * manager for the current account ("~") twice: once for the user name and once for its ancestors,
 * the first namespace among which supplies the namespace. Until logon succeeds, both fields are
 * null. equals and hashCode compare only namespace and user name, so isOutOfDate also compares
 * passports to tell two sessions of the same user apart.
 */
package com.zennoza.rcl.crn;

import com.zalvaza.cogfusion.IAncestorInfo;
import com.zalvaza.cogfusion.ICognosSession;
import com.zalvaza.cogfusion.content.IAccount;
import com.zalvaza.cogfusion.content.IBaseClass;
import com.zalvaza.cogfusion.enumeration.IPropEnum;
import com.zalvaza.cogfusion.enumeration.factory.IPropEnumFactory;
import com.zalvaza.cogfusion.exception.QueryDeserializationException;
import com.zalvaza.cogfusion.exception.RemoteRuntimeException;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CamPassportCrnCredentials implements Serializable, CrnCredentials {

    private static final Log log = LogFactory.getLog(CamPassportCrnCredentials.class);

    /**
     * Filled only by logon; null before it.
     */
    private String username;
    private String namespace;
    private String camPassport;

    public CamPassportCrnCredentials(String aCamPassport) {
        this.camPassport = aCamPassport;
    }

    public String getNamespace() {
        return this.namespace;
    }

    public String getUsername() {
        return this.username;
    }

    /**
     * Built by plain appends, so before logon both elements contain the text "null".
     */
    public String getCrnCredentialsString() {
        StringBuffer credentialXML = new StringBuffer();
        credentialXML.append("<credential>");
        credentialXML.append("<namespace>").append(namespace).append("</namespace>");
        credentialXML.append("<username>").append(username).append("</username>");
        credentialXML.append("</credential>");

        return credentialXML.toString();
    }

    public boolean isTryRelogon() {
        return false;
    }

    /**
     * Fails with a RuntimeException if either query returns nothing; a
     * QueryDeserializationException is logged and treated as an empty result.
     */
    public void logon(ICognosSession aCognosSession) throws RemoteRuntimeException {
        aCognosSession.logon(this.camPassport);

        IPropEnumFactory propEnum = aCognosSession.getFactory().propEnum();
        List<IBaseClass> results = null;
        try {
            // Fetches only the search path and user name of the current account.
            results = aCognosSession.newContentManagerService().query("~", Arrays.<IPropEnum>asList(propEnum.SearchPath(), propEnum.UserName()), Collections.emptyList(), aCognosSession.getFactory().newQueryOptions());
        } catch (QueryDeserializationException e) {
            log.error(e.getMessage(), e);
        }

        if (results == null || results.isEmpty()) {
            throw new RuntimeException("Tried to authenticate with a CAM passport but it didn't work.");
        }
        else {
            // Takes the first result, which must be an IAccount for the cast to succeed.
            this.username = ((IAccount) results.get(0)).getUserName();

            // Cleared so that a failed second query ends in the exception below and not in the
            // first query's list.
            results = null;
            try {
                results = aCognosSession.newContentManagerService().query("~", Arrays.<IPropEnum>asList(propEnum.Ancestors()), Collections.emptyList(), aCognosSession.getFactory().newQueryOptions());
            } catch (QueryDeserializationException e) {
                log.error(e.getMessage(), e);
            }

            if (results == null || results.isEmpty()) {
                throw new RuntimeException("Tried to authenticate with a CAM passport but it didn't work.");
            }
            else {
                List<IAncestorInfo> ancestorInfos = results.get(0).getAncestors();

                for(IAncestorInfo eachInfo : ancestorInfos) {
                    // Stops at the first ancestor whose object class is the session's namespace
                    // class; if none matches, namespace keeps its previous value.
                    if (CrnObjectClassEnum.namespace.getRawCrnClassEnum(aCognosSession).equals(eachInfo.getObjectClass())) {
                        // Takes the text between ("" and "), so a search path of CAMID("Corp")
                        // gives "Corp"; substringBetween returns null if either marker is missing.
                        this.namespace = StringUtils.substringBetween(eachInfo.getSearchPath(), "(\"", "\")");
                        break;
                    }
                }
            }
        }

    }

    /**
     * Always throws; this type offers no encrypted form.
     */
    public String getEncryptedCrnCredentialsString() {
        throw new RuntimeException("CamPassportCrnCredentials.getEncryptedCrnCredentialsString is not implemented");
    }

    /**
     * True when the other credentials are of another type, name a different namespace or user, or
     * carry a different passport; two null passports count as equal.
     */
    public boolean isOutOfDate(CrnCredentials aNewCredentials) {
        if (!(aNewCredentials instanceof CamPassportCrnCredentials)) {
            return true;
        }

        if (!this.equals(aNewCredentials)) {
            return true;
        }

        CamPassportCrnCredentials newCamCrnCredentials = (CamPassportCrnCredentials) aNewCredentials;

        return !StringUtils.equals(this.camPassport, newCamCrnCredentials.camPassport);
    }

     /**
      * Any CrnCredentials implementation can be equal to this one, since the comparison uses only
      * getNamespace and getUsername, each null-safe.
      */
     public boolean equals(Object anObject) {
         if (this == anObject)
             return true;
         if (anObject == null)
             return false;
         if (!(anObject instanceof CrnCredentials))
             return false;
         CrnCredentials crnCredentials = (CrnCredentials) anObject;
         if (namespace != null ? !namespace.equals(crnCredentials.getNamespace()) : crnCredentials.getNamespace() != null)
             return false;
         if (username != null ? !username.equals(crnCredentials.getUsername()) : crnCredentials.getUsername() != null)
             return false;
         return true;
    }

    /**
     * Uses the same two fields as equals, so equal objects hash alike.
     */
    public int hashCode () {
        int result = 0;
        result = namespace != null ? namespace.hashCode() : 0;
        result =  29 * result + (username != null ? username.hashCode() : 0);
        return result;
    }

    public String toString() {
        // A non-blank passport is shown as the placeholder "<CAM Passport>"; only a null or blank
        // one is printed as it stands.
        return this.getClass().getSimpleName() + " [" + this.namespace + "/" + this.username + "/" + (StringUtils.isBlank(this.camPassport) ? this.camPassport : "<CAM Passport>") + "]";
    }

}
