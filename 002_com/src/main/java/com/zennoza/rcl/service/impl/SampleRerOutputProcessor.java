/*
 * Wraps report output in a translating stream: for HTML output of a report whose target name is
 * exactly "Product Catalog", two fixed phrases are rewritten in upper case as the bytes pass
 * through. getTranslationStream does not recheck the report name or format itself, so it wraps any
 * stream it is handed.
 */
package com.zennoza.rcl.service.impl;

import com.zennoza.ftl.util.io.Translation;
import com.zennoza.ftl.util.io.TranslationOutputStream;
import com.zennoza.rcl.crn.OutputFormatEnum;
import com.zennoza.rcl.service.IRerOutputExecutionProcessor;
import com.zennoza.rcl.service.ReportExecutionRequestInfo;

import java.io.OutputStream;

public class SampleRerOutputProcessor implements IRerOutputExecutionProcessor {

    @Override
    public boolean isInterestedIn(OutputFormatEnum aOutputFormat, ReportExecutionRequestInfo aRer, String aExtraArgs) {
        // The name check is case-sensitive and calls equals on the literal, so a null target
        // report name yields false.
        return "Product Catalog".equals(aRer.getTargetReportName()) && OutputFormatEnum.HTML.equals(aOutputFormat);
    }

    /**
     * simple test of outputstream translation... basically replaces two pieces of text in the output
     *
     * @param aOriginalStream
     * @param aOutputFormat
     * @param aRerInfo
     * @param aExtraArgs
     * @return
     */
    @Override
    public OutputStream getTranslationStream(OutputStream aOriginalStream, OutputFormatEnum aOutputFormat, ReportExecutionRequestInfo aRerInfo, String aExtraArgs) {
        TranslationOutputStream translationStream = new TranslationOutputStream(aOriginalStream);
        translationStream.addTranslation(Translation.createSimpleTranslation("Camping Equipment", "CAMPING EQUIPMENT"));
        translationStream.addTranslation(Translation.createSimpleTranslation("Golf Equipment", "GOLF EQUIPMENT"));
        return translationStream;
    }
}
