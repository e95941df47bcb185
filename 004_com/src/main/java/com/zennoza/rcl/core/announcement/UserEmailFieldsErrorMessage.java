/*
 * Builds user messages about failed report runs and failed email delivery. The text comes from the
 * Spring bean named "messageSource", read in the system default locale on every call, with report
 * name, target name and error text as arguments. The constructor-based paths pass the localized
 * text straight to the superclass constructor. createEmailErrorMessage uses the setters instead,
 * so its text goes through the inherited HTML filtering.
 */
package com.zennoza.rcl.core.announcement;

import com.zennoza.rcl.RclAppContext;
import com.zennoza.rcl.service.RclLocaleCache;
import com.zennoza.rcl.service.ReportExecutionRequestInfo;

import java.util.List;

import org.springframework.context.MessageSource;

public class UserEmailFieldsErrorMessage extends AbstractUserMessage {

    protected UserEmailFieldsErrorMessage() {
    }

    /**
     * The fail text receives three arguments: the target name first and third, with the error
     * message between them.
     */
    protected UserEmailFieldsErrorMessage(ReportExecutionRequestInfo aRer, String anErrorMessage) {
        super(
            ((MessageSource) RclAppContext.getAppContext().getBean("messageSource")).getMessage("messages.report.failSubject",
                    new Object[]{aRer.getTargetReportName()}, RclLocaleCache.getSystemDefaultLocale().getJavaLocale()),
            ((MessageSource) RclAppContext.getAppContext().getBean("messageSource")).getMessage("messages.report.failText",
                    new Object[]{aRer.getTargetName(), anErrorMessage, aRer.getTargetName()}, RclLocaleCache.getSystemDefaultLocale().getJavaLocale()),
            aRer.getUserId());
    }

    public UserEmailFieldsErrorMessage(String aSubject, String aTextMessage, Long aUserId) {
        super(aSubject, aTextMessage, aUserId);
    }

    public static UserEmailFieldsErrorMessage createReportErrorMessage(ReportExecutionRequestInfo aRer,
                                                                        String anErrorMessage) {
        return new UserEmailFieldsErrorMessage(aRer, anErrorMessage);
    }

    /**
     * Uses the localized "messages.message.unknown" text as the error message.
     */
    public static UserEmailFieldsErrorMessage createReportErrorMessage(ReportExecutionRequestInfo aRer) {
        return new UserEmailFieldsErrorMessage(aRer,
                ((MessageSource) RclAppContext.getAppContext().getBean("messageSource")).getMessage("messages.message.unknown", new Object[] {}, RclLocaleCache.getSystemDefaultLocale().getJavaLocale()));
    }

    /**
     * Entries whose trimmed text is empty are skipped, and the rest are joined with ", " in list
     * order, so ["a@x", " ", "b@y"] gives "a@x, b@y". A kept entry is appended untrimmed, and an
     * empty list yields an empty string.
     */
    public static UserEmailFieldsErrorMessage createEmailErrorMessage(ReportExecutionRequestInfo aRer, List anEmailList) {
        UserEmailFieldsErrorMessage message = new UserEmailFieldsErrorMessage();
        String emailString = "";
        for (int i = 0; i < anEmailList.size(); i++) {
            if (anEmailList.get(i).toString().trim().length() > 0) {
                if (!emailString.equals(""))
                    emailString += ", ";
                emailString += anEmailList.get(i);
            }
        }

        message.setSubject(((MessageSource) RclAppContext.getAppContext().getBean("messageSource")).getMessage("messages.email.failSubject",
                new Object[]{aRer.getTargetName()}, RclLocaleCache.getSystemDefaultLocale().getJavaLocale()));
        message.setTextMessage(((MessageSource) RclAppContext.getAppContext().getBean("messageSource")).getMessage("messages.email.failText",
                new Object[]{aRer.getTargetName(), aRer.getTargetReportName(), emailString}, RclLocaleCache.getSystemDefaultLocale().getJavaLocale()));
        // The user id comes from the request, as on the constructor path.
        message.setUserId(aRer.getUserId());
        return message;
    }

}
