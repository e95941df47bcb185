/*
 * Executable content node that combines several report profiles into one report. Profiles are held
 * through CompositeAssociation entries in a TreeSet, so iteration follows each association's
 * order. Each profile's spec is fed to CompositeSpecBuilder under a prefix built from the
 * profile's name, "_", its id and "_", with the name taken in the system default locale. The
 * execution inputs are rebuilt with the same prefixes, so parameter names line up with the
 * combined spec. The package path is read from a transient report made from that combined spec.
 */
package com.zennoza.rcl.core;

import com.zennoza.rcl.crn.ContentStorePath;
import com.zennoza.rcl.crn.CrnFacade;
import com.zennoza.rcl.crn.CrnReport;
import com.zennoza.rcl.reportservice.ReportExecutionRequestFolder;
import com.zennoza.rcl.security.IRclUser;
import com.zennoza.rcl.service.RclLocaleCache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.xml.bind.annotation.XmlRootElement;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Transformer;
import org.apache.commons.lang.Validate;

/**
 * A composite report combines multiple report profiles into a single executable report.
 */
@XmlRootElement
public class CompositeReport extends AbstractExecutableContentNode implements IReportExecutionRequestTarget {

    /**
     * Base inputs for the whole composite. getReportExecutionInputs adds the prefixed profile
     * parameters into this same object, so it must be set before that call whenever any profile
     * has parameters.
     */
    private ReportExecutionInputs packageExecutionInputs;

    /**
     * Sorted by CompositeAssociation.compareTo, so iteration follows order, and two associations
     * with the same order cannot both be held.
     */
    private Set<CompositeAssociation> reportProfileAsscciations = new TreeSet();

    private static final String COMING_SOON =
            "<report xml:lang=\"en-us\" xmlns=\"http://developer.cognos.com/schemas/report/1/\"><!--RS:1.1-->\n" +
            "\t<layoutList>\n" +
            "\t\t<layout>\n" +
            "\t\t\t\n" +
            "\t\t<pageSet>\n" +
            "\t\t\t\t\n" +
            "\t\t\t<page name=\"Page1\">\n" +
            "\t\t\t\t\t<pageBody><textItem><text>Execution Package Coming soon!!</text></textItem></pageBody>\n" +
            "\t\t\t\t</page></pageSet></layout>\n" +
            "\t</layoutList>\n" +
            "</report>";

    public CompositeReport() {
    }

    public CompositeReport(String aName, ContentFolder aParentFolder, ReportExecutionRequestFolder aRerFolder, int aDisplaySequence, IRclUser aOwner, RclLocale aRclLocale) {
        super(aName, aParentFolder, aRerFolder, aDisplaySequence, aOwner, aRclLocale);
    }

    public ReportExecutionInputs getPackageExecutionInputs() {
        return packageExecutionInputs;
    }

    public void setPackageExecutionInputs(ReportExecutionInputs aReportExecutionInputs) {
        packageExecutionInputs = aReportExecutionInputs;
    }

    public ContentNodeTypeEnum getNodeType() {
        return ContentNodeTypeEnum.COMPOSITE_REPORT;
    }

    public String toString() {
        return getName(RclLocaleCache.getSystemDefaultLocale());
    }

    /**
     * Builds a fresh list in association order and wraps it read-only. Changes to the list throw
     * an exception, and later changes to the associations do not show in it.
     */
    public List getReportProfiles() {
        List profiles = new ArrayList(reportProfileAsscciations.size());
        CollectionUtils.collect(reportProfileAsscciations, new Transformer() {
            public Object transform(Object anInput) {
                CompositeAssociation association = (CompositeAssociation) anInput;
                return association.getReportProfile();
            }
        }, profiles);
        return Collections.unmodifiableList(profiles);
    }

    /**
     * Replaces all associations. A list [A, B, C] gives orders 0, 1 and 2, so the sorted set keeps
     * the list's order. A profile listed twice gets two associations with different orders and is
     * kept both times. A null list throws IllegalArgumentException.
     */
    public void setReportProfiles(List aReportProfiles) {
        Validate.notNull(aReportProfiles, "aReportProfiles can not be null");
        reportProfileAsscciations.clear();
        int i = 0;
        for (Iterator it = aReportProfiles.iterator(); it.hasNext();) {
            ReportProfile profile = (ReportProfile) it.next();
            CompositeAssociation association = new CompositeAssociation(this, profile, i++);
            reportProfileAsscciations.add(association);
        }
    }

    /**
     * Returns the live set, not a copy.
     */
    public Set<CompositeAssociation> getReportProfileAsscciations() {
        return reportProfileAsscciations;
    }

    public void setReportProfileAsscciations(Set<CompositeAssociation> aReportProfileAsscciations) {
        reportProfileAsscciations = aReportProfileAsscciations;
    }

    public String getReportName(RclLocale aRclLocale) {
        return getName(aRclLocale);
    }

    public ReportExecutionRequestTargetTypeEnum getTargetType() {
        return ReportExecutionRequestTargetTypeEnum.COMPOSITE_REPORT__TARGET_TYPE;
    }

    /**
     * Only this node is passed to the visitor; the profiles are not.
     */
    public void accept(IContentNodeVisitor aIContentNodeVisitor, RclLocale aRclLocale) {
        aIContentNodeVisitor.visit(this, aRclLocale);
        reportProfileAsscciations.iterator();
    }

    public void acceptVisible(IContentNodeVisitor aVisitor, RclLocale aRclLocale) {
        aVisitor.visit(this, aRclLocale);
        reportProfileAsscciations.iterator();
    }

    /**
     * Combines the specs of all report profiles into one spec, prefixing each profile's parameter names.
     *
     * @param aCrnFacade
     *
     * @return xml
     */
    public String getReportSpecXml(CrnFacade aCrnFacade) {
        // Specs are added in association order, so the combined pages and the builder's numbered
        // names follow that order.
        CompositeSpecBuilder specBuilder = new CompositeSpecBuilder();
        for (Iterator it = reportProfileAsscciations.iterator(); it.hasNext();) {
            CompositeAssociation association = (CompositeAssociation) it.next();
            ReportProfile reportProfile = association.getReportProfile();
            // The prefix always uses the system default locale, not a caller's locale, so it
            // matches the parameter names built in getReportExecutionInputs.
            specBuilder.addSpec(reportProfile.getReportSpecXml(aCrnFacade), getProfilePrefix(reportProfile, RclLocaleCache.getSystemDefaultLocale()));
        }
        return specBuilder.getCombinedSpec();
    }

    /**
     * The bypass flag is not used; the spec is always rebuilt from the profiles.
     */
    public String getReportSpecXml(CrnFacade aFacade, boolean aBypassCachedSpecIfPresent) {
        return getReportSpecXml(aFacade);
    }


    /**
     * Builds the combined spec, wraps it in a transient report, and derives the package path from
     * the model path that report reads from the spec.
     */
    public String getPackagePath(CrnFacade aCrnFacade) {
        CrnReport report = CrnReport.createTransientInstance("transient", getReportSpecXml(aCrnFacade), aCrnFacade);
        return report.syncPackagePathPropertyBasedOnModelPath(report.getSpecModelPath());
    }

    /**
     * Always throws; getTargetContentNode returns this node as the target instead.
     */
    public Report getTargetReport() {
        throw new UnsupportedOperationException("CompositeReport does not implement getTargetReport");
    }

    /**
     * Composite report is itself a target.
     *
     * @return this
     */
    public IContentNode getTargetContentNode() {
        return this;
    }

    /**
     * For each profile, its own inputs are merged with its target report's defaults, then every
     * parameter is copied under the profile prefix into the package inputs. For example, profile
     * "Sales" with id 7 and parameter "year" yields "Sales_7_year". The package inputs object
     * itself is changed and returned, so repeated calls add into that same parameter set.
     */
    public ReportExecutionInputs getReportExecutionInputs() {
        ReportExecutionInputs thePackageExecutionInputs = getPackageExecutionInputs();
        for (Iterator it = reportProfileAsscciations.iterator(); it.hasNext();) {
            CompositeAssociation association = (CompositeAssociation) it.next();
            ReportProfile reportProfile = association.getReportProfile();
            ReportExecutionInputs reportExecutionInputs = reportProfile.getReportExecutionInputs();
            // The merge runs before the parameters are read, so the copy sees the merged set.
            reportExecutionInputs.mergeWithDefaults(reportProfile.getTargetReport().getDefaultReportExecutionInputs());
            Collection parameters = reportExecutionInputs.getParameterSet().getParameters();
            for (Iterator it2 = parameters.iterator(); it2.hasNext();) {
                IReportParameter reportParameter = (IReportParameter) it2.next();
                DefaultReportParameter newParameter = new DefaultReportParameter(getProfilePrefix(reportProfile, RclLocaleCache.getSystemDefaultLocale()) + reportParameter.getName());
                newParameter.setValues(reportParameter.getValues());
                thePackageExecutionInputs.getParameterSet().addParameter(newParameter);
            }
        }
        return thePackageExecutionInputs;
    }

    /**
     * Uses the same prefixing as getReportExecutionInputs, but starts from a new empty inputs
     * object and reads each profile's defaults with no merge, so nothing held by the composite is
     * changed.
     */
    public ReportExecutionInputs getDefaultReportExecutionInputs() {
        ReportExecutionInputs thePackageExecutionInputs = new ReportExecutionInputs();
        for (Iterator it = reportProfileAsscciations.iterator(); it.hasNext();) {
            CompositeAssociation association = (CompositeAssociation) it.next();
            ReportProfile reportProfile = association.getReportProfile();
            Collection parameters = reportProfile.getDefaultReportExecutionInputs().getParameterSet().getParameters();
            for (Iterator it2 = parameters.iterator(); it2.hasNext();) {
                IReportParameter reportParameter = (IReportParameter) it2.next();
                DefaultReportParameter newParameter = new DefaultReportParameter(getProfilePrefix(reportProfile, RclLocaleCache.getSystemDefaultLocale()) + reportParameter.getName());
                newParameter.setValues(reportParameter.getValues());
                thePackageExecutionInputs.getParameterSet().addParameter(newParameter);
            }
        }
        return thePackageExecutionInputs;
    }

    /**
     * A profile named "Sales" in the given locale with id 7 gives "Sales_7_". The id keeps two
     * profiles with the same name apart, and a null id gives "Sales_null_".
     */
    private String getProfilePrefix(ReportProfile aReportProfile, RclLocale aRclLocale) {
        return aReportProfile.getName(aRclLocale) + "_" + aReportProfile.getId() + "_";
    }

    /**
     * Composite reports have no content store path.
     */
    public ContentStorePath getContentStorePath() {
        return null;
    }

    public ReportExecutionRequestFolder getRerFolder() {
        return super.getRerFolder();
    }

    /**
     * Returns a fresh result without checking the profiles' parameters.
     */
    public RerPreSubmissionTestResult parametersSatisfied() {
        return new RerPreSubmissionTestResult();
    }
}
