/*
 * Groups the visible reports, report profiles, soft links and report groups of the visited folders
 * by how often each has been executed. The visit methods collect nodes by id.
 * getFolderViewCategories then fetches execution counts for all collected ids in one DAO call.
 * Each node goes into the first of seven localized buckets whose threshold is at least its count.
 * Nodes with no statistics land in the never-used bucket with a count of "0". The count is stored
 * on each item as "numberOfTimesRun", and the base class sorts items with the usage comparator.
 * Collected nodes persist on the instance, so one builder serves one view.
 */
package com.zennoza.rcl.web.ui;

import com.zennoza.rcl.AbstractRclAppContext;
import com.zennoza.rcl.RclAppContext;
import com.zennoza.rcl.core.IContentNode;
import com.zennoza.rcl.core.RclLocale;
import com.zennoza.rcl.core.Report;
import com.zennoza.rcl.core.ReportGroup;
import com.zennoza.rcl.core.ReportProfile;
import com.zennoza.rcl.core.SoftLink;
import com.zennoza.rcl.metadata.dao.IReportExecutionStatisticDao;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.springframework.context.MessageSource;

/**
 * This visitor class creates an ordered list of ContentViewCategory
 * objects. Each this object will contain a list of ContentViewItems
 * brokendown according to the number of times they have been executed.
 */
public class ByFrequencyOfUseContentViewBuilder extends AbstractContentViewBuilder {
    /**
     * Keyed by node id, so a node reached twice is listed once; hidden nodes are never added.
     */
    private Map nodesById = new HashMap();

    public void visit(Report aReport, RclLocale aRclLocale) {
        addReference(aReport);
    }

    public void visit(ReportProfile aProfile, RclLocale aRclLocale) {
        addReference(aProfile);
    }

    public void visit(SoftLink aSoftLink, RclLocale aRclLocale) {
        addReference(aSoftLink);
    }

    public void visit(ReportGroup aGroup, RclLocale aRclLocale) {
        addReference(aGroup);
    }

    private void addReference(IContentNode aNode) {
        if (!aNode.isHidden()) {
            nodesById.put(aNode.getId(), aNode);
        }
    }

    public List getFolderViewCategories(RclLocale aRclLocale) {
        IReportExecutionStatisticDao statDao =
            (IReportExecutionStatisticDao)
            AbstractRclAppContext.getAppContext().getBean("reportExecutionStatisticDao");
        IReportExecutionStatisticDao.ExecutionSummary[] stats =
            statDao.selectExecutionCountsByNodeId((Long[]) nodesById.keySet().toArray(new Long[nodesById.size()]));

        // Indexes the summaries by content node id so each collected node's summary can be looked
        // up directly.
        Map statsById = new HashMap();
        for (int i = 0; i < stats.length; i++) {
            statsById.put(stats[i].getContentNodeId(), stats[i]);
        }

        List categories = getCategories(statsById, aRclLocale);
        // getCategories always returns the never-used bucket first, with threshold 0.
        ContentViewCategory neverUsed = (ContentViewCategory) categories.get(0);
        IReportExecutionStatisticDao.ExecutionSummary summary = null;
        ContentViewItem newItem = null;
        IContentNode eachNode = null;
        Iterator nodeItor = nodesById.values().iterator();
        while (nodeItor.hasNext()) {
            eachNode = (IContentNode) nodeItor.next();
            summary =
                    (IReportExecutionStatisticDao.ExecutionSummary) statsById.get(eachNode.getId());
            // A node without a summary counts as run zero times.
            if (summary == null) {
                newItem = new ContentViewItem(eachNode, aRclLocale);
                newItem.getExtraProperties().addProperty("numberOfTimesRun", "0");
                neverUsed.getItems().add(newItem);
            } else {
                Iterator categoryItor = categories.iterator();
                ExecutionStatCategory eachStatCategory = null;

                while (categoryItor.hasNext()) {
                    eachStatCategory = (ExecutionStatCategory) categoryItor.next();

                    // Buckets are checked in ascending threshold order and the first match wins,
                    // so thresholds act as inclusive upper bounds: a count of 25 goes to the 25
                    // bucket, 30 goes to the 50 bucket and 600 to the Integer.MAX_VALUE bucket,
                    // while a summary whose count is 0 also lands in never used.
                    if (summary.getExecutionCount() <= eachStatCategory.threshold) {
                        newItem = new ContentViewItem(eachNode, aRclLocale);
                        newItem.getExtraProperties()
                                .addProperty("numberOfTimesRun",
                                             Long.toString(summary.getExecutionCount()));
                        eachStatCategory.getItems().add(newItem);
                        break;
                    }
                }
            }
        }

        return categories;
    }

    /**
     * The bucket order here is what the threshold scan relies on; a new bucket must go in by
     * ascending threshold.
     */
    private List getCategories(Map aStatsById, RclLocale aRclLocale) {
        List buckets = new ArrayList(6);
        MessageSource localizedStrings = (MessageSource)RclAppContext.getAppContext().getBean("messageSource");
        buckets.add(new ExecutionStatCategory(localizedStrings.getMessage("folderContents.viewBuilder.neverUsed", new Object[0], aRclLocale.getJavaLocale()), 0));
        buckets.add(new ExecutionStatCategory(localizedStrings.getMessage("folderContents.viewBuilder.oneToTwentyFive", new Object[0], aRclLocale.getJavaLocale()), 25));
        buckets.add(new ExecutionStatCategory(localizedStrings.getMessage("folderContents.viewBuilder.twentyFiveToFifty", new Object[0], aRclLocale.getJavaLocale()), 50));
        buckets.add(new ExecutionStatCategory(localizedStrings.getMessage("folderContents.viewBuilder.fiftyToOneHundred", new Object[0], aRclLocale.getJavaLocale()), 100));
        buckets.add(new ExecutionStatCategory(localizedStrings.getMessage("folderContents.viewBuilder.oneHundredToTwoHundred", new Object[0], aRclLocale.getJavaLocale()), 200));
        buckets.add(new ExecutionStatCategory(localizedStrings.getMessage("folderContents.viewBuilder.twoHundredToFiveHundred", new Object[0], aRclLocale.getJavaLocale()), 500));
        buckets.add(new ExecutionStatCategory(localizedStrings.getMessage("folderContents.viewBuilder.fiveHundredToMore", new Object[0], aRclLocale.getJavaLocale()), Integer.MAX_VALUE));
        return buckets;
    }

    /**
     * Plain category tagged with the inclusive upper execution count that getFolderViewCategories
     * compares against.
     */
    private static class ExecutionStatCategory extends ContentViewCategory {
        int threshold;

        public ExecutionStatCategory(String aName, int aThreshold) {
            super(aName);
            threshold = aThreshold;
        }
    }

    protected Comparator getComparator(RclLocale aRclLocale) {
        return ContentViewItem.ByContentNodeUsageComparator;
    }
}
