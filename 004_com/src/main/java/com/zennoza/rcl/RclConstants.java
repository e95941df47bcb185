/*
 * Holds constants shared across the RCL code, grouped in nested interfaces. The local host name
 * and the injector option map are computed once, during static initialization. The rest are fixed
 * strings, paths and integer codes that callers compare or concatenate.
 */
package com.zennoza.rcl;

import com.zennoza.rcl.reportservice.AppendixInjector;
import com.zennoza.rcl.reportservice.PageFooterInjector;
import com.zennoza.rcl.reportservice.PageHeaderInjector;
import com.zennoza.rcl.reportservice.ReportFooterInjector;
import com.zennoza.rcl.reportservice.ReportHeaderInjector;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Constants used in the RCL project, grouped by nested interfaces.
 */

public class RclConstants {
    /**
     * Declared before localHostName so that it is already set when getLocalHostName runs during
     * static initialization and may need to log a failure.
     */
    private static final Log log = LogFactory.getLog(RclConstants.class);

	/**
	 * Resolved once, when RclConstants is initialized, so a later change of host name is not seen;
	 * a lookup failure yields the placeholder string instead of failing class loading.
	 */
	public static final String localHostName = getLocalHostName();

    public interface Destinations {
        public static final Long dbDestinationId = -1L;
    }


    public static interface Fragments {
        /**
         * Built by getInjectorOptionMap when Fragments is first initialized. As a TreeMap it
         * iterates labels alphabetically, whatever order they were put in: Appendix Page, Page
         * Footer, Page Header, Report Footer, Report Header.
         */
        public static final Map injectorOptionsMap = getInjectorOptionMap();

        /**
         * Matches the Report Header key of injectorOptionsMap, so a lookup with it yields the
         * ReportHeaderInjector class name.
         */
        public static final String defaultInjectorSelection = "Report Header";
    }



    private static Map getInjectorOptionMap() {
        Map injectorOptionsMap = new TreeMap();
        injectorOptionsMap.clear();
            // Maps each display label to the fully qualified name of its injector class, stored as
            // a string rather than a Class.
            injectorOptionsMap.put("Report Header", ReportHeaderInjector.class.getName());
            injectorOptionsMap.put("Report Footer", ReportFooterInjector.class.getName());
            injectorOptionsMap.put("Page Header", PageHeaderInjector.class.getName());
            injectorOptionsMap.put("Page Footer", PageFooterInjector.class.getName());
            injectorOptionsMap.put("Appendix Page", AppendixInjector.class.getName());
        return injectorOptionsMap;
    }


    /**
     * @return the local host name, or a placeholder if it cannot be determined.
     */
	private static String getLocalHostName() {
		try {
			return InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException e) {
            // The failure is logged and replaced by a fixed marker so that the static initializer
            // of RclConstants does not throw.
            log.error(e);
            return "unable.to.get.host.name";
		}
	}

    public static interface Rel {
        public static final String pageNotFound = "pageNotFound";
        public static final String errorPage = "error";
        public static final String displayMessage = "displayMessage";
        public static final String redirect = "redirect";
        public static final String proxy = "proxy";
        public static final String blank = "blank";
        public static final String executeImmediate = "executeImmediate";

    }

    /**
     * Consecutive codes 0 to 7, with unspecified as 0.
     */
    public static interface AuditEventModifier {
        public static final int unspecified = 0;
        public static final int create = 1;
        public static final int update = 2;
        public static final int delete = 3;
        public static final int pause = 4;
        public static final int resume = 5;
        public static final int offline = 6;
        public static final int online = 7;
    }


    public static interface AuditEventType {

        public static final int appServerBoot = 0;
        public static final int appServerShutdown = 1;
        public static final int auditedObjectModified = 2;
        public static final int systemJobChange = 3;
        public static final int systemJobManualExecute = 4;
        public static final int permissionsChange = 5;
        public static final int failureDetected = 6;
        public static final int dispatcherStatusChange = 7;
        public static final int gatewayStatusChange = 8;
        public static final int provisionerExecuted = 9;
        public static final int metadataChange = 10;
        /**
         * Set far above the consecutive codes 0 to 10, so specific types can be added below it
         * without clashing.
         */
        public static final int generic = 500000;
    }

    public static interface Origins {
        String defaultOrigin = "default";
        String adfExecuteReports = "adf.executeReportsAction";
        String adfScheduler = "adf.scheduler";
    }

    public static interface BeanNames {
        String rclTransactionTemplate = "rclTransactionTemplate";
    }


    /**
     * Useful EL expressions for working inside report execution and viewing requests.
     */
    public static interface ReportExpressions {
        /**
         * These are unevaluated expression strings; the rer and user variables must be supplied by
         * whatever resolves them.
         */
        public static final String reportName = "${rer.targetReportName}";
        public static final String targetName = "${rer.targetName}";
        public static final String userLogon = "${user.logon}";
        public static final String outputFormats = "${rer.reportExecutionInputs.outputPreferences.enabledOutputFormatsText}";
        public static final String rerId = "${rer.id}";
        public static final String imageBaseUrl = "${java:getSystemProperty('rcl.fragment.images.baseUrl')}";
        public static final String rclEnvLabel = "${java:getSystemProperty('rcl.environment.label')}";
        public static final String rerCreatedTime="${rcl:formatDateAndTime(rer.transitionTimes.createdTime, true)}";

    }

    public static interface RerFolderPaths {
        /**
         * Same path as FolderPaths.allCustomers, but changing one does not change the other.
         */
        public static final String allCustomers = "root/customers";
    }

    public static interface FolderPaths {
        public static final String systemTemplates = "root/system/templates";
        /**
         * Concatenated at compile time to root/system/templates/default.
         */
        public static final String defaultStructureTemplate = systemTemplates + "/default";

        //Customers
        public static final String allCustomers = "root/customers";

        //Prototype report system
        public static final String prototypeAreaPath = "root/public/prototype";
        /**
         * Evaluates to root/public/prototype/content.
         */
        public static final String prototypeReportsPath = prototypeAreaPath + "/" + "content";
    }

    public static interface FolderNames {
        public static final String content = "content";
        public static final String allUsers = "users";
        public static final String myFolders = "My Folders";
        public static final String goslSamples1 = "Go Sales Samples 1";
        public static final String goslSamples2 = "Go Sales Samples 2";
        public static final String rclGoslExamples = "RCL Gosl Examples";
        public static final String rclStats = "RCL Stats";
    }

    public static interface Security {
        public static final String Cognos_SysAdmin = "Cognos:System Administrators";
    }

}
