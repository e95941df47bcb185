/*
 * Carries what a view needs to show a prompt screen generated for a report: ids that locate the
 * report, layout settings, and the generated screen itself. An action stores the screen with
 * setPromptScreen. The view then calls getJsPromptScreen to get the screen as JavaScript, and
 * isZeroParameterReport to learn whether the screen has any prompts. reset clears every field and
 * sets the column count back to 3.
 */
package com.zennoza.rcl.web.prompts;

import com.zennoza.ftl.util.io.WriterToStringAdapter;
import com.zennoza.rcl.core.GeneratedPromptScreen;
import com.zennoza.rcl.web.framework.AbstractRclForm;
import com.zennoza.rcl.web.js.GeneratedPromptScreenJsAdapter;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionMapping;

public class XmlGeneratedPromptForm extends AbstractRclForm {

    private Long reportId;
    private String contentStoreXpath;
    private String reportSpec;

    private String displayOrder;
    /**
     * The same default of 3 is restored in reset, so a fresh form and a reset form have the same
     * layout.
     */
    private int numColumns = 3;

    private GeneratedPromptScreen promptScreen;

    public void reset(ActionMapping aActionMapping, HttpServletRequest aHttpServletRequest) {
        super.reset(aActionMapping, aHttpServletRequest);
        contentStoreXpath = null;
        reportSpec = null;
        reportId = null;
        promptScreen = null;
        displayOrder = null;
        numColumns = 3;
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
     * Needs promptScreen to be set first. The adapter writes into a string-backed writer with an
     * initial size of 2048. The variable declarations are written before the screen object, so the
     * returned script declares its variables before it uses them.
     */
    public String getJsPromptScreen() {
        WriterToStringAdapter stream = new WriterToStringAdapter(2048);
        GeneratedPromptScreenJsAdapter adapter = new GeneratedPromptScreenJsAdapter(promptScreen, stream.getPrintWriter());
        adapter.writeVariableDeclarations();
        adapter.toJsGeneratedPromptScreen();
        return stream.toString();
    }
    
    /**
     * Expects promptScreen to have been set. Returns true when the screen has no prompt page
     * items.
     */
    public boolean isZeroParameterReport() {
        return promptScreen.getPromptPageItems().size() == 0;
    }
}
