/*
 * Struts form carrying both the inputs of DynamicGeneratedPromptAction and its output. The inputs
 * are a reportId or content store xpath, a report spec, a display order and a column count; the
 * output is the generated prompt screen. reset clears every field to null and sets the column
 * count back to 3, so a reused form instance does not carry values from an earlier request.
 * getJsPromptScreen and isZeroParameterReport read promptScreen, so they are meaningful only after
 * the action has set it. equals and hashCode cover the same six fields plus the superclass state.
 */
package com.zennoza.rcl.web.prompts;

import com.zennoza.ftl.util.io.WriterToStringAdapter;
import com.zennoza.rcl.core.GeneratedPromptScreen;
import com.zennoza.rcl.web.framework.AbstractCredentialsAndSettingsForm;
import com.zennoza.rcl.web.js.GeneratedPromptScreenJsAdapter;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionMapping;

/**
 * Form used by a Dynamic generated prompt screen. Expected to have to get the xpath of the
 * report or the reportSpec (the full XML) of the the report definition.
 *
 */
public class DynamicGeneratedPromptForm
        extends AbstractCredentialsAndSettingsForm {

    private String        reportSpec;
    private String        contentStoreXpath;
    private Long          reportId;
    private String        displayOrder;
    /**
     * Three prompt columns by default. reset restores this same value.
     */
    private int           numColumns  = 3;

    private GeneratedPromptScreen promptScreen;

    public DynamicGeneratedPromptForm() {
        super();
    }

    @Override
    public void reset (ActionMapping aActionMapping, HttpServletRequest aHttpServletRequest) {
        // The superclass resets its own state before this form's fields are cleared.
        super.reset(aActionMapping, aHttpServletRequest);
        this.contentStoreXpath = null;
        this.reportSpec     = null;
        this.reportId       = null;
        this.promptScreen  = null;
        this.displayOrder  = null;
        this.numColumns    = 3;

    }

    public String getContentStoreXpath() {
        return contentStoreXpath;
    }

    public void setContentStoreXpath(String aContentStoreXpath) {
        contentStoreXpath = aContentStoreXpath;
    }

    public String getReportSpec() {
        return reportSpec;
    }

    public void setReportSpec(String aReportSpec) {
        reportSpec = aReportSpec;
    }

    public GeneratedPromptScreen getPromptScreen() {
        return promptScreen;
    }

    public void setPromptScreen(GeneratedPromptScreen aPromptScreen) {
        promptScreen = aPromptScreen;
    }

    public Long getReportId() {
        return reportId;
    }

    public void setReportId(Long aReportId) {
        reportId = aReportId;
    }

    public String getDisplayOrder() {
        return displayOrder;
    }

    public void setDisplayOrder(String aDisplayOrder) {
        displayOrder = aDisplayOrder;
    }

    public int getNumColumns() {
        return numColumns;
    }

    public void setNumColumns(int aNumColumns) {
        numColumns = aNumColumns;
    }


    /**
     * The adapter writes into the stream's PrintWriter, so stream.toString returns the variable
     * declarations followed by the screen's JS. The order matters because the declarations must
     * precede their use. The buffer starts at 2048 characters.
     */
    public String getJsPromptScreen() {
    	
        WriterToStringAdapter stream = new WriterToStringAdapter(1 * 2048);
        GeneratedPromptScreenJsAdapter adapter = new GeneratedPromptScreenJsAdapter(this.promptScreen, stream.getPrintWriter());
        adapter.writeVariableDeclarations();
        adapter.toJsGeneratedPromptScreen();

        return stream.toString();
    }

    /**
     * True when the prompt screen has no page items, i.e. the report asks for nothing.
     * promptScreen must already be set, otherwise this throws NullPointerException.
     */
    public boolean isZeroParameterReport () {
        return (promptScreen.getPromptPageItems().size() == 0);

    }
    
	

    /**
     * Equality requires exactly the same runtime class, so a subclass instance never equals this
     * form. It also requires superclass equality and then null-safe equality of each field.
     */
    @Override
    public boolean equals(Object anObject) {
        if (this == anObject) {
            return true;
        }
        if ((anObject == null) || (getClass() != anObject.getClass())) {
            return false;
        }
        if (! super.equals(anObject)) {
            return false;
        }

        DynamicGeneratedPromptForm that = (DynamicGeneratedPromptForm) anObject;

        if (numColumns != that.numColumns) {
            return false;
        }
        if (contentStoreXpath != null ? !contentStoreXpath.equals(that.contentStoreXpath) : that.contentStoreXpath != null) {
            return false;
        }
        if (displayOrder != null ? !displayOrder.equals(that.displayOrder) : that.displayOrder != null) {
            return false;
        }
        if (promptScreen != null ? !promptScreen.equals(that.promptScreen) : that.promptScreen != null) {
            return false;
        }
        if (reportId != null ? !reportId.equals(that.reportId) : that.reportId != null) {
            return false;
        }
        if (reportSpec != null ? !reportSpec.equals(that.reportSpec) : that.reportSpec != null) {
            return false;
        }

        return true;
    }

    /**
     * Combines the superclass hash with the same fields that equals compares, using the usual 31
     * multiplier, so equal forms always produce equal hashes.
     */
    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (reportId != null ? reportId.hashCode() : 0);
        result = 31 * result + (contentStoreXpath != null ? contentStoreXpath.hashCode() : 0);
        result = 31 * result + (reportSpec != null ? reportSpec.hashCode() : 0);
        result = 31 * result + (displayOrder != null ? displayOrder.hashCode() : 0);
        result = 31 * result + numColumns;
        result = 31 * result + (promptScreen != null ? promptScreen.hashCode() : 0);
        return result;
    }
}
