/*
 * For HTML output only, wraps the report output stream in a TranslationOutputStream that rewrites
 * text as it passes through. The rewrites remove the values of the ctx, cid and uid attributes and
 * of name attributes that start with c_THIS_, and drop type="datavalue". They also replace a
 * particular embedded script block and the drill-link script body with placeholder comments. Every
 * other output format is left untouched, because isInterestedIn declines it.
 */
package com.zennoza.rcl.service.impl;

import com.zennoza.ftl.util.io.Translation;
import com.zennoza.ftl.util.io.TranslationOutputStream;
import com.zennoza.rcl.crn.OutputFormatEnum;
import com.zennoza.rcl.service.IRerOutputExecutionProcessor;
import com.zennoza.rcl.service.ReportExecutionRequestInfo;

import java.io.OutputStream;

public class ReduceC83HtmlOutputProcessor implements IRerOutputExecutionProcessor {

    /**
     * A single static array shared by every stream this processor creates. Each replace-between
     * entry covers the text from its start string to its end string, and each simple entry swaps
     * one exact string.
     */
    private static final Translation[] translations = new Translation[] {
            Translation.createReplaceBetweenTranslation(" ctx=\"", "\"", " "),
            Translation.createReplaceBetweenTranslation(" cid=\"", "\"", " "),
            Translation.createReplaceBetweenTranslation(" uid=\"", "\"", " "),
            Translation.createReplaceBetweenTranslation(" name=\"c_THIS_", "\"", " "),
            Translation.createSimpleTranslation(" type=\"datavalue\"", " "),
            Translation.createReplaceBetweenTranslation("<script xmlns:rsext=\"xalan://com.cognos.reportserver.ext.RSExt\" type=\"text/javascript\">", "</script>",
                    "<!-- Omitted by ADF -->"),
            Translation.createReplaceBetweenTranslation("var gDrillLinkEntries = new Array();", "</script>", "// Omitted by ADF\n</script>")
    };

    /**
     * Only the format matters here; the request info and extra arguments are ignored. A null
     * format returns false, because HTML.equals(null) is false.
     */
    @Override
    public boolean isInterestedIn(OutputFormatEnum aOutputFormat, ReportExecutionRequestInfo aRerInfo, String aExtraArgs) {
        return OutputFormatEnum.HTML.equals(aOutputFormat);
    }

    /**
     * A new wrapper is built per call, so data written to the returned stream reaches
     * aOriginalStream only after the translations are applied.
     */
    @Override
    public OutputStream getTranslationStream(OutputStream aOriginalStream, OutputFormatEnum aOutputFormat, ReportExecutionRequestInfo aRerInfo,
            String aExtraArgs) {
        TranslationOutputStream translationStream = new TranslationOutputStream(aOriginalStream);
        translationStream.addTranslations(translations);
        return translationStream;
    }

}
