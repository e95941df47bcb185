package com.zennoza.rcl.core;

/**
 * <code>IContentNodeVisitor</code> is a visitor interface for operating against 
 * <code>IContentNode</code> type classes
 *
 * @see ReportProfile
 * @see ReportGroup
 * @see Report
 */
public interface IContentNodeVisitor
{
    /**
     * Called when content node is a folder
     *
     * @param aContentFolder the object that references the entry
     * @param aRclLocale     the locale used for localization
     */
    void visit(ContentFolder aContentFolder, RclLocale aRclLocale);

    /**
     * Called when content node is a ReportProfile
     *
     * @param aReportProfile the object that references the entry
     * @param aRclLocale     the locale used for localization
     */
    void visit(ReportProfile aReportProfile, RclLocale aRclLocale);

    /**
     * Called when content node is a ReportGroup
     *
     * @param aReportGroup the object that references the entry
     * @param aRclLocale   the locale used for localization
     */
    void visit(ReportGroup aReportGroup, RclLocale aRclLocale);

    /**
     * Called when content node is a SoftLink
     *
     * @param aSoftLink  the object that references the entry
     * @param aRclLocale the locale used for localization
     */
    void visit(SoftLink aSoftLink, RclLocale aRclLocale);

    /**
     * Called when content node is a Report
     *
     * @param aReport    the object that references the entry
     * @param aRclLocale the locale used for localization
     */
    void visit(Report aReport, RclLocale aRclLocale);

    /**
     * Called when content node is a CompositeReport
     *
     * @param aCompositeReport    the object that references the entry
     * @param aRclLocale the locale used for localization
     */
    void visit(CompositeReport aCompositeReport, RclLocale aRclLocale);

    /**
     * Called when content node is a QueryStudioReport
     *
     * @param aQueryStudioReport    the object that references the entry
     * @param aRclLocale the locale used for localization
     */
    void visit(QueryStudioReport aQueryStudioReport, RclLocale aRclLocale);

    /**
     * Called when content node is a AnalysisStudioReport
     *
     * @param aAnalysisStudioReport    the object that references the entry
     * @param aRclLocale the locale used for localization
     */
    public void visit(AnalysisStudioReport aAnalysisStudioReport, RclLocale aRclLocale);

    /**
     * Indicates whether this <code>IContentNodeVisitor</code> is interested in this type, or not.
     *
     * @param aContainerType class type of <code>IContentNode</code> that this
     *                       <code>IContentNodeVisitor</code> can operate against
     * @return true if this <code>IContentNodeVisitor</code> can operate against
     *         aContainerType
     * @see IContentNode
     */
    boolean isInterestedInType(Class aContainerType);

    /**
     * Should ContentNodeVisitor pass down the hierarchy
     * 
     * @return true if visitor wants ContentNodeVisitor to pass down the hierarchy
     */
    public boolean shouldRecurseSubFolders();
}
