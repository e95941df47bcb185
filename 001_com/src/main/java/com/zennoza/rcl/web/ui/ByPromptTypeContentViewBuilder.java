/*
 * Groups the visible report-like nodes of the visited folders by the name of the custom prompt on
 * their underlying report. A report uses its own prompt, a profile uses its target report's, and a
 * soft link uses its target profile's target report's. Query Studio and Analysis Studio reports go
 * under NO_CUSTOM_PROMPT. Other reports without a custom prompt go under the localized
 * "folderContents.noCustomPrompt" message. Categories are sorted by name, and items by
 * locale-aware node name.
 */
package com.zennoza.rcl.web.ui;

import com.zennoza.rcl.RclAppContext;
import com.zennoza.rcl.core.AnalysisStudioReport;
import com.zennoza.rcl.core.IContentNode;
import com.zennoza.rcl.core.QueryStudioReport;
import com.zennoza.rcl.core.RclLocale;
import com.zennoza.rcl.core.Report;
import com.zennoza.rcl.core.ReportProfile;
import com.zennoza.rcl.core.SoftLink;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.springframework.context.MessageSource;

/**
 * This visitor class creates an ordered list of ContentViewCategory
 * objects. Each this object will contain a list of ContentViewItems
 * brokendown according to the prompt types found in each report.
 */
public class ByPromptTypeContentViewBuilder extends AbstractContentViewBuilder {
    /**
     * Keyed by prompt name text, so two prompts with the same localized name merge into one
     * category. The constant and the localized no-prompt message stay separate categories unless
     * their text is identical.
     */
    private Map nodesByReportType = new HashMap();
    /**
     * Fixed label, not localized, used for Query Studio and Analysis Studio reports.
     */
    public static final String NO_CUSTOM_PROMPT = "No Custom Prompt";

    public void visit(Report aReport, RclLocale aRclLocale) {
        addReference(getCustomPromptName(aReport, aRclLocale), aReport);
    }

    public void visit(ReportProfile aProfile, RclLocale aRclLocale) {
        addReference(getCustomPromptName(aProfile.getTargetReport(), aRclLocale), aProfile);
    }

    public void visit(SoftLink aSoftLink, RclLocale aRclLocale) {
        // Needs a target profile that itself has a target report, since both are dereferenced
        // without checks.
        addReference(getCustomPromptName(aSoftLink.getTargetProfile().getTargetReport(), aRclLocale),
                     aSoftLink);
    }

    public void visit(QueryStudioReport aQueryStudioReport, RclLocale aRclLocale) {
        addReference(NO_CUSTOM_PROMPT, aQueryStudioReport);
    }

    public void visit(AnalysisStudioReport anAnalysisStudioReport, RclLocale aRclLocale) {
        addReference(NO_CUSTOM_PROMPT, anAnalysisStudioReport);
    }


    /**
     * A category's list is created on the first visible node with that prompt name; hidden nodes
     * never create one.
     */
    private void addReference(String aCustomPromptName, IContentNode aNode) {
        if (!aNode.isHidden()) {
            List nodes = (List) nodesByReportType.get(aCustomPromptName);

            if (nodes == null) {
                nodes = new ArrayList(6);
                nodesByReportType.put(aCustomPromptName, nodes);
            }

            nodes.add(aNode);
        }
    }

    private String getCustomPromptName(Report aReport, RclLocale aRclLocale) {
        MessageSource bundle = (MessageSource)RclAppContext.getAppContext().getBean("messageSource");
        // A report whose custom prompt is named "Region" in this locale yields "Region"; one
        // without a prompt yields the message text for this locale.
        return (aReport.hasCustomPrompt()) ? aReport.getCustomPromptAssociation().getCustomPrompt()
                                                    .getName(aRclLocale) :
               bundle.getMessage("folderContents.noCustomPrompt",
                                 null, aRclLocale.getJavaLocale());
    }

    public List getFolderViewCategories(RclLocale aRclLocale) {
        // One category per distinct prompt name; the HashMap gives them in no set order, hence the
        // sort by category name below.
        List categories = new ArrayList(nodesByReportType.size());

        String promptName = null;
        IContentNode childNode = null;
        ContentViewCategory contentViewCategory = null;
        Map.Entry entry = null;
        Iterator childItor = null;
        Iterator reportItor = nodesByReportType.entrySet().iterator();
        while (reportItor.hasNext()) {
            entry = (Map.Entry) reportItor.next();
            promptName = (String) entry.getKey();

            contentViewCategory = new ContentViewCategory(promptName);
            childItor = ((List) entry.getValue()).iterator();
            while (childItor.hasNext()) {
                childNode = (IContentNode) childItor.next();

                contentViewCategory.getItems().add(new ContentViewItem(childNode, aRclLocale));
            }

            categories.add(contentViewCategory);
        }

        Collections.sort(categories, ContentViewCategory.ByContentViewNameComparator);

        return categories;
    }

    /**
     * Items inside each category are ordered by node name using the locale's collation.
     */
    protected Comparator getComparator(RclLocale aRclLocale) {
        return ContentViewItem.getByContentNodeNameComparator(aRclLocale);
    }
}
