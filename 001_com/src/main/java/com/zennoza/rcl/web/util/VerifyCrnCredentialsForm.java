/*
 * Form for credential checks, with no fields of its own.
 */
package com.zennoza.rcl.web.util;

import com.zennoza.rcl.web.framework.AbstractCredentialsAndSettingsForm;

public class VerifyCrnCredentialsForm extends AbstractCredentialsAndSettingsForm
{

}
