/*
 * Content node visitor whose only effect is debug logging. Each visit method writes the node kind,
 * then its path and default name joined by a slash. The locale argument is never used. Folders are
 * logged with no prefix and every other node kind with a leading "++", which sets them apart in
 * the log. Both query methods return a constant true: sub-folder recursion is always requested and
 * every type is accepted.
 */
package com.zennoza.rcl.util;

import com.zennoza.rcl.core.AnalysisStudioReport;
import com.zennoza.rcl.core.CompositeReport;
import com.zennoza.rcl.core.ContentFolder;
import com.zennoza.rcl.core.IContentNodeVisitor;
import com.zennoza.rcl.core.QueryStudioReport;
import com.zennoza.rcl.core.RclLocale;
import com.zennoza.rcl.core.Report;
import com.zennoza.rcl.core.ReportGroup;
import com.zennoza.rcl.core.ReportProfile;
import com.zennoza.rcl.core.SoftLink;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ContentNodeLoggingVisitor implements IContentNodeVisitor {

    /**
     * Entries appear only when debug is enabled for this class's logger. The message strings are
     * still concatenated on every visit.
     */
    private static final Log log = LogFactory.getLog(ContentNodeLoggingVisitor.class);

    public ContentNodeLoggingVisitor() {
    }

    public void visit(ContentFolder aFolder, RclLocale aRclLocale) {
        log.debug("Folder "+aFolder.getPath()+"/"+aFolder.getDefaultName());
    }

    public void visit(ReportProfile aProfile, RclLocale aRclLocale) {
        log.debug("++ ReportProfile "+aProfile.getPath()+"/"+aProfile.getDefaultName());
    }

    public void visit(ReportGroup aGroup, RclLocale aRclLocale) {
        log.debug("++ReportGroup "+aGroup.getPath()+"/"+aGroup.getDefaultName());
    }

    public void visit(SoftLink aSoftLink, RclLocale aRclLocale){
        log.debug("++SoftLink "+aSoftLink.getPath()+"/"+aSoftLink.getDefaultName());
    }

    public void visit(Report aReport, RclLocale aRclLocale){
        log.debug("++Report "+aReport.getPath()+"/"+aReport.getDefaultName());
    }

    public void visit(CompositeReport aCompositeReport, RclLocale aRclLocale){
        log.debug("++CompositeReport "+aCompositeReport.getPath()+"/"+aCompositeReport.getDefaultName());
    }

    public void visit(QueryStudioReport aQueryStudioReport, RclLocale aRclLocale) {
        log.debug("++QueryStudioReport "+aQueryStudioReport.getPath()+"/"+aQueryStudioReport.getDefaultName());
    }

    public void visit(AnalysisStudioReport aAnalysisStudioReport, RclLocale aRclLocale) {
        log.debug("++AnalysisStudioReport "+aAnalysisStudioReport.getPath()+"/"+aAnalysisStudioReport.getDefaultName());
    }

    public boolean shouldRecurseSubFolders() {
        return true;
    }

    public boolean isInterestedInType(Class aType) {
        return true; //we want to see everything
    }
}
