/*
 * Declares a form with no properties beyond those of AbstractRclForm.
 */
package com.zennoza.rcl.web.app.struts;

import com.zennoza.rcl.web.framework.AbstractRclForm;

public class BlankForm extends AbstractRclForm {
}
