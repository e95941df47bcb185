package com.zennoza.rcl.crn.config;

import com.zennoza.rcl.crn.CrnCredentials;
import com.zennoza.rcl.crn.CrnSettings;
import com.zennoza.rcl.crn.CrnSettingsAndCredentials;
import com.zennoza.rcl.crn.DefaultCrnCredentials;

/**
 * a route object is nothing more than a decision about which component to use to execute
 * requests against cognos.
 *
 * this decision determines which dispatcher and gateway to use when creating a set
 * of CrnSettingsAndCredentials, or to use when deciding on an appropiate CognosGateway
 * for the purposes of building a ICognosServiceContext
 */
public interface ICognosRoutingDecision {

    ICognosInstance getCognosInstance();
    ICognosDispatcher getCognosDispatcher();
    ICognosGateway getCognosGateway();

    CrnSettingsAndCredentials getCrnSettingsAndServiceAccountCredentials();

    CrnSettings getCrnSettings();
    DefaultCrnCredentials getServiceAccountCredentials();
    /**
     * Null when the criteria carried no "user.credentials" property.
     */
    CrnCredentials getUserCredentials();

    /**
     * The default algorithm builds the decision without a gateway and sets it here afterwards;
     * stays null when no gateway exists.
     */
    void setCognosGateway(ICognosGateway aCognosGateway);
}
