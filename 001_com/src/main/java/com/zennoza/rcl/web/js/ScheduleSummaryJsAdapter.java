package com.zennoza.rcl.web.js;

import com.zennoza.ftl.util.io.WriterToStringAdapter;
import com.zennoza.rcl.RclAppContext;
import com.zennoza.rcl.core.RclLocale;
import com.zennoza.rcl.scheduler.ScheduleSummary;
import com.zennoza.rcl.util.RclDateFormatUtils;

import java.io.PrintWriter;
import java.util.Date;

import org.springframework.context.MessageSource;

/**
 * JavaScript implementation of ScheduleSummary class.
 *
 * @see ScheduleSummary
 */
public class ScheduleSummaryJsAdapter  extends AbstractJsAdapter {

	 
	/**
     * Write out the variable declarations required. This only declares the
     * JS array that the schedule summaries are pushed onto.
     * @param aWriter the writer to write to.
     */
    public static void writeVariableDeclarations(PrintWriter aWriter) {
        // println ends the line itself, so a blank line follows the declaration. Writing this
        // again after pushes would empty the array, so emit it once, before any push.
        aWriter.println("var scheduleSummaries = [];\n");
    }


    /**
     * Write out the variable declarations to a string. A convenience method.
     * @return the written JS text.
     */
    public static String getVariableDeclarations() {
        WriterToStringAdapter stream = new WriterToStringAdapter(36);
        writeVariableDeclarations(stream.getPrintWriter());
        return stream.toString();
    }

  
    /**
     * Turn list into JavaScript equivalent.
     * @param aScheduleSummaries list of ScheduleSummary to convert to JavaScript.
     * @param aRclLocale the RCL locale to use for internationalization.
     * @return JavaScript string.
     */
    public static String toJsScheduleSummaries(ScheduleSummary[] aScheduleSummaries, RclLocale aRclLocale) {
        return toJsScheduleSummaries(aScheduleSummaries, true, aRclLocale);
    }

    /**
     * Turn list into JavaScript equivalent.
     * @param aScheduleSummaries list of ScheduleSummary to convert to JavaScript.
     * @param aIncludeVariableDeclarations true means include the code to declare the array.
     * @param aRclLocale the RCL locale to use for internationalization.
     * @return JavaScript string.
     */
    public static String toJsScheduleSummaries(ScheduleSummary[] aScheduleSummaries, boolean aIncludeVariableDeclarations, RclLocale aRclLocale) {
    	
        WriterToStringAdapter stream = new WriterToStringAdapter(256);
        if (aIncludeVariableDeclarations) {
            // The declaration goes first so the array exists before the push statements below run.
            stream.getPrintWriter().println(getVariableDeclarations());
        }
        toJsScheduleSummaries(aScheduleSummaries, stream.getPrintWriter(), aRclLocale);
        return stream.toString();
    }

    /**
     * Turn list into JavaScript equivalent.
     * @param aScheduleSummaries list of ScheduleSummary to convert to JavaScript.
     * @param aWriter stream writes to.
     * @param aRclLocale the internationalization locale.
     */
    public static void toJsScheduleSummaries(ScheduleSummary[] aScheduleSummaries, PrintWriter aWriter, RclLocale aRclLocale) {
    	
    	
    	// The caller must pass a non-null array whose elements are non-null and have a non-null
    	// status. An empty array writes no statements, but the message lookups still run.
    	ScheduleSummary eachScheduleSummary = null;
    	
    	/*
    	 * Missing run times are shown as a localized text such as
    	 * 'No previous run', looked up from the message source.
    	 */
         MessageSource localizedStrings = (MessageSource) RclAppContext.getAppContext().getBean("messageSource");
         // The two fallback texts are looked up once per call, not once per entry. aRclLocale must
         // be non-null.
         String defaultPreviousRuns = localizedStrings.getMessage("browseSchedules.noPreviousRuns", null, aRclLocale.getJavaLocale());
         String defaultNextRuns     = localizedStrings.getMessage("browseSchedules.noScheduledRun", null, aRclLocale.getJavaLocale());

        for (int i = 0; i < aScheduleSummaries.length; i++) {
        	
        	eachScheduleSummary = aScheduleSummaries[i];

            String previousRunTime = getFormattedTime(eachScheduleSummary.getPreviousRunTime(), defaultPreviousRuns);
            String nextRunTime = getFormattedTime(eachScheduleSummary.getNextRunTime(), defaultNextRuns);
            
            /*
             * Push the JS ScheduleSummary onto the array
             */
            aWriter.println("scheduleSummaries.push(new ScheduleSummary ("
                        + eachScheduleSummary.getId() +
                        ",'" + esc(eachScheduleSummary.getScheduleName()) +
                        "','" + esc(previousRunTime) +
                        "','" + esc(nextRunTime) +
                        "'," + eachScheduleSummary.getStatus().getValue() +
                        ",'" + esc(eachScheduleSummary.getOwner()) +
            "'));\n");
        }
    }

    
    /**
     * Returns the formatted date and time, or the localized fallback text when the date is null.
     */
    private static String getFormattedTime(Date aDate, String aDefaultTime) {
        return (aDate != null) ?
        		RclDateFormatUtils.formatDateAndTime(aDate) :
        		aDefaultTime;
    }
    
    
}
