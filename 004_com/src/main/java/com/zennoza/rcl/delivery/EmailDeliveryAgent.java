/*
 * Delivers a finished report run by SMTP email. deliverTo first filters recipients against the
 * executing user's organization email domains and records any dropped addresses; it then hands off
 * to buildAndSendMessage if recipients remain. buildAndSendMessage resolves server settings,
 * builds the message through buildMessage and createMultipartMessage, and sends it over one
 * connection. The message holds a localized text body from generateEmailBody and the report output
 * files, either one zip or one file per format, unless their total size exceeds the preference's
 * limit. deliverToSimple sends a one-part text message using the same settings logic: from the
 * environment when "simpleEmail" is true, otherwise from the destination's properties.
 */
package com.zennoza.rcl.delivery;

import com.zennoza.ftl.util.Util;
import com.zennoza.rcl.AbstractRclAppContext;
import com.zennoza.rcl.RclAppContext;
import com.zennoza.rcl.RclEnvironment;
import com.zennoza.rcl.core.EmailDeliveryPreference;
import com.zennoza.rcl.core.EmailDomain;
import com.zennoza.rcl.core.IDeliveryPreference;
import com.zennoza.rcl.core.OutputPreference;
import com.zennoza.rcl.core.RclLocale;
import com.zennoza.rcl.core.dao.IRclMessageDao;
import com.zennoza.rcl.crn.OutputFormatEnum;
import com.zennoza.rcl.reportservice.ReportInstanceSummary;
import com.zennoza.rcl.service.RclLocaleCache;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.MessageSource;

/**
 * Holds no instance fields, so every call gets its settings from its arguments or the environment,
 * and each send opens and closes its own transport.
 */
public class EmailDeliveryAgent implements IDeliveryAgent {

    private final static Log log = LogFactory.getLog(EmailDeliveryAgent.class);

    /**
     * Returns true on every path that completes normally, so a send failure reaches the caller
     * only as the RuntimeException thrown from buildAndSendMessage. A null or disabled preference
     * makes the call do nothing. The cast requires a non-null preference to be an
     * EmailDeliveryPreference.
     */
    @Override
    public boolean deliverTo(ReportOutputDestination aDestination, IDeliveryPreference aDeliveryPreference, IDeliveryContext aDeliveryContext) {

        EmailDeliveryPreference emailPreference = (EmailDeliveryPreference) aDeliveryPreference;
        if (emailPreference != null && emailPreference.isEnabled()) {

            // if the user's organization defines email domains, drop any recipient addresses
            // that are not part of those domains and record them as user email errors
            Set<String> authorizedDomains = new HashSet<String>();
            // An organization with no email domains leaves this set empty, and the filter step
            // below is then skipped altogether.
            for (EmailDomain o : aDeliveryContext.getExecutedByUser().getOrganization().getEmailDomains()) {
                authorizedDomains.add(o.getDomain());
            }

            ReportInstanceSummary reportInstanceSummary = aDeliveryContext.getReportInstanceSummary();
            // The returned list holds the dropped addresses. Without authorized domains the
            // immutable empty list is used, so the warning and error recording below are skipped.
            List removed = (authorizedDomains.size() > 0) ? emailPreference.removeNonAuthorizedDomains(authorizedDomains) : Collections.EMPTY_LIST;
            if (removed.size() > 0) {
                log.warn("\n\n\t\tWARNING, removed the following email addresses [" + removed + "] from "
                         + "RER [" + reportInstanceSummary.getReportExecutionRequestId()
                         + "], since they are not part of the domains authorized for email for the organization ["
                         + authorizedDomains + "]");
                // The message DAO is fetched from the application context only when something was
                // dropped, and the dropped addresses are recorded against this request's RER info.
                IRclMessageDao rclMessageDao = (IRclMessageDao) AbstractRclAppContext.getAppContext().getBean("rclMessageDao");
                rclMessageDao.addUserEmailErrorMessage(aDeliveryContext.getRerInfo(), removed);
            }
            // If the preference reports no recipients, no message is built and no server is
            // contacted, yet deliverTo still returns true.
            if (emailPreference.getTotalRecipientCount() > 0) {
               buildAndSendMessage(aDestination, aDeliveryContext, emailPreference, reportInstanceSummary);
            }
        }

        return true;
    }

    /**
     * Settings are read before the try block, so errors there, such as a NumberFormatException
     * from a non-numeric port, propagate without the settings dump below. Failures while building
     * or sending are logged with the settings and rethrown as a RuntimeException.
     */
    private void buildAndSendMessage(ReportOutputDestination aDestination, IDeliveryContext aDeliveryContext, EmailDeliveryPreference aEmailPreference, ReportInstanceSummary aReportInstanceSummary) {

        // This global switch selects the source of every server setting. It defaults to false, so
        // the destination's properties are used unless the environment turns it on.
        boolean bSimpleEmail = Boolean.parseBoolean(RclEnvironment.getProperty("simpleEmail", "false"));

        String hostName;
        int port;
        String userId;
        String password;
        String emailFrom;

        boolean smtpAuth = false;
        boolean useSSL;
        if (bSimpleEmail) {
            hostName = RclEnvironment.getRclEmailHost();
            port = RclEnvironment.getRclEmailPort();
            userId = RclEnvironment.getRclEmailUserName();
            password = RclEnvironment.getRclEmailPassword();
            emailFrom = RclEnvironment.getRclEmailFrom();
            useSSL = Boolean.parseBoolean(RclEnvironment.getProperty("rcl.email.ssl", "false"));
        } else {
            hostName = aDestination.getRequiredProperty("hostName").getValue();
            userId = aDestination.getRequiredProperty("userId").getValue();
            // A missing port becomes -1, which JavaMail's connect treats as the protocol's default
            // port.
            port = Integer.parseInt(aDestination.getPropertyValue("port", "-1"));
            password = aDestination.getRequiredProperty("password").getValue();
            emailFrom = aDestination.getRequiredProperty("emailFrom").getValue();
            useSSL = Boolean.parseBoolean(aDestination.getPropertyValue("ssl", "false"));
        }

        try {
            // Authentication is enabled only when both user ID and password are non-empty; for
            // example, a user ID with a blank password turns it off.
            smtpAuth = !StringUtils.isEmpty(userId) && !StringUtils.isEmpty(password);

            Properties mailProperties = new Properties();
            mailProperties.put("mail.smtp.auth",  Boolean.toString(smtpAuth));
            // Both timeouts are in milliseconds and come from JVM system properties, not the RCL
            // environment: by default 60 seconds for socket reads and 5 seconds to connect.
            mailProperties.put("mail.smtp.timeout", System.getProperty("rcl.email.ioTimeout", "60000"));
            mailProperties.put("mail.smtp.connectiontimeout", System.getProperty("rcl.email.connectionTimeout", "5000"));

            // With SSL, both implicit SSL and STARTTLS are enabled. Turning fallback off stops a
            // failed SSL socket from being retried as a plain socket.
            if (useSSL) {
                mailProperties.put("mail.smtp.ssl.enable", "true");
                mailProperties.put("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
                mailProperties.put("mail.smtp.socketFactory.fallback", "false");
                mailProperties.put("mail.smtp.starttls.enable","true");
            }

            // Session.getInstance creates a new session for each delivery, so the timeout, auth
            // and SSL properties of this delivery are the ones used.
            Session session = Session.getInstance(mailProperties, null);

            // generateEmailBody reads the locale back from the context to localize the body
            // labels, so it must be set before buildMessage runs. Otherwise the body would use
            // whatever locale the context held before.
            aDeliveryContext.setRclLocale(aEmailPreference.getRclLocale());
            Message emailMessage = buildMessage(aDeliveryContext, aEmailPreference, aReportInstanceSummary, emailFrom, session);

            //open a connection to the mail server here
            Transport tr = session.getTransport("smtp");
            try {
                // Host, port and credentials are passed explicitly here rather than through
                // session properties.
                tr.connect(hostName, port, userId, password);
                emailMessage.saveChanges(); // do one last save to commit changes to the message
                // The recipients are the union of the TO, CC and BCC addresses. The finally block
                // closes the connection even when connecting or sending throws.
                tr.sendMessage(emailMessage, emailMessage.getAllRecipients());
            } finally {
                tr.close();     // close the transport connection (SMTP)
            }


        } catch (Exception e) {
            // The dump leaves out the password. The RER ID ties the failure to its request.
            log.error("\n\n***********************************************\n"
                      + "Error sending email - dumping email properties:\n"
                      + "***********************************************\n"
                      + "\tSimple Email?: \t[" + bSimpleEmail + "]\n"
                      + "\tSMTP Auth?:    \t[" + smtpAuth + "]\n"
                      + "\tHost Name:     \t[" + hostName + "]\n"
                      + "\tPort Number:   \t[" + port + "]\n"
                      + "\tUser ID:       \t[" + userId + "]\n"
                      + "\tEmail From:    \t[" + emailFrom + "]\n"
                      + "\tUse SSL?:      \t[" + useSSL + "]\n"
                      + "\tRER ID:        \t[" + aDeliveryContext.getRerId() + "]\n"
                      + "\n");
            log.error("Error send email: " + e, e);
            // The unchecked wrapper lets the failure escape deliverTo, whose boolean result cannot
            // report it.
            throw new RuntimeException(e);
        }
    }

    /**
     * Builds the complete message without sending it. A malformed from address or recipient string
     * raises MessagingException to the caller.
     */
    private Message buildMessage(IDeliveryContext aDeliveryContext,
                                 EmailDeliveryPreference aEmailPreference,
                                 ReportInstanceSummary aReportInstanceSummary,
                                 String aEmailFrom,
                                 Session aSession) throws MessagingException {

        Message emailMessage = new MimeMessage(aSession);
        emailMessage.setFrom(new InternetAddress(aEmailFrom));

        // Each list is joined with commas and parsed non-strictly (false), which accepts looser
        // address syntax; an empty list parses to no addresses for that type.
        emailMessage.setRecipients(Message.RecipientType.TO, InternetAddress.parse(aEmailPreference.getToListAsDelimitedString(", "), false));
        emailMessage.setRecipients(Message.RecipientType.CC, InternetAddress.parse(aEmailPreference.getCcListAsDelimitedString(", "), false));
        emailMessage.setRecipients(Message.RecipientType.BCC, InternetAddress.parse(aEmailPreference.getBccListAsDelimitedString(", "), false));

        // The candidates are given in priority order: the preference's subject, the environment's
        // subject, then the report name in the system default locale.
        emailMessage.setSubject(Util.getFirstNonEmpty(new String[]{
                                    aEmailPreference.getSubject(),
                                    RclEnvironment.getRclEmailSubject(),
                                    aReportInstanceSummary.getReportName(RclLocaleCache.getSystemDefaultLocale())
                                }));

        // create the email message
        Multipart multipart = createMultipartMessage(aDeliveryContext, aEmailPreference, aReportInstanceSummary);
        // Setting the multipart as content makes the message multipart/mixed, with the text body
        // first and attachments after.
        emailMessage.setContent(multipart);

        // Other email-specific decorations
        emailMessage.setHeader("X-Mailer", "RCLMailer");
        // The sent date is the build time, taken just before the connection is opened.
        emailMessage.setSentDate(new Date());

        return emailMessage;
    }

    /**
     * The body part is always added, even when the attachments are later withheld for size.
     */
    private Multipart createMultipartMessage(IDeliveryContext aDeliveryContext, EmailDeliveryPreference aEmailPreference, ReportInstanceSummary aReportInstanceSummary) throws MessagingException {

        Multipart multipart = new MimeMultipart();

        BodyPart messageBodyPart = new MimeBodyPart();
        messageBodyPart.setText(generateEmailBody(aDeliveryContext, aEmailPreference.getBody()));
        multipart.addBodyPart(messageBodyPart);

        List<File> filesToAttach = new ArrayList<File>();
        // Zip mode asks the context for one archive covering all requested formats; otherwise it
        // asks for one file per format. A null entry is skipped by both the size sum and the
        // attach loop.
        if (aEmailPreference.isZip()) {
            filesToAttach.add(aDeliveryContext.getZipFileFor(aEmailPreference.getOutputReferences().toArray(new OutputFormatEnum[0])));
        } else {
            // attach each file individually
            for (OutputFormatEnum fmt : aEmailPreference.getOutputReferences()) {
                filesToAttach.add(aDeliveryContext.getFileFor(fmt));
            }
        }

        boolean attachFiles = true;
        // A null or non-positive limit means no limit. Otherwise all file sizes are summed, and if
        // the total exceeds the limit, nothing is attached and only the body is sent. For example,
        // a limit of 5,000,000 with files of 3,000,000 and 2,500,000 bytes gives 5,500,000, so
        // both are dropped.
        if (aEmailPreference.getMaxAttachmentSize() != null && aEmailPreference.getMaxAttachmentSize() > 0) {
            long totalSize=0;
            for (File eachFile : filesToAttach) {
                totalSize += (eachFile != null) ? eachFile.length() : 0;
            }
            attachFiles = (totalSize <= aEmailPreference.getMaxAttachmentSize());
        }

        if (attachFiles) {
            for (File eachFile : filesToAttach) {
                if (eachFile != null) {
                    DataSource source = new FileDataSource(eachFile);
                    messageBodyPart = new MimeBodyPart();
                    messageBodyPart.setDataHandler(new DataHandler(source));
                    // The attachment name is the profile name, else the report name, then the RER
                    // ID and the source file's extension, e.g. "Weekly (42).pdf". A source name
                    // with no dot yields "Weekly (42).".
                    String baseName = Util.getFirstNonEmpty(new String[]{
                                          aReportInstanceSummary.getReportProfileName(RclLocaleCache.getSystemDefaultLocale()),
                                          aReportInstanceSummary.getReportName(RclLocaleCache.getSystemDefaultLocale())
                                      });
                    messageBodyPart.setFileName(baseName + " (" + aReportInstanceSummary.getReportExecutionRequestId() + ")." + StringUtils.substringAfterLast(eachFile.getName(), "."));
                    multipart.addBodyPart(messageBodyPart);
                }
            }
        }
        return multipart;
    }

    /**
     * Sends one text-only message to the given address string with no attachments, resolving
     * settings the same way buildAndSendMessage does. Returns true after a successful send and
     * throws RuntimeException on failure; port parsing again happens outside the try block.
     */
    public boolean deliverToSimple(ReportOutputDestination aDestination, String aToEmail, String aSubject, String aBody) {

        boolean bSimpleEmail = Boolean.parseBoolean(RclEnvironment.getProperty("simpleEmail", "false"));

        String hostName;
        int port;
        String userId;
        String password;
        String emailFrom;

        boolean smtpAuth = false;
        boolean useSSL;
        if (bSimpleEmail) {
            hostName = RclEnvironment.getRclEmailHost();
            port = RclEnvironment.getRclEmailPort();
            userId = RclEnvironment.getRclEmailUserName();
            password = RclEnvironment.getRclEmailPassword();
            emailFrom = RclEnvironment.getRclEmailFrom();
            useSSL = Boolean.parseBoolean(RclEnvironment.getProperty("rcl.email.ssl", "false"));
        } else {
            hostName = aDestination.getRequiredProperty("hostName").getValue();
            userId = aDestination.getRequiredProperty("userId").getValue();
            port = Integer.parseInt(aDestination.getPropertyValue("port", "-1"));
            password = aDestination.getRequiredProperty("password").getValue();
            emailFrom = aDestination.getRequiredProperty("emailFrom").getValue();
            useSSL = Boolean.parseBoolean(aDestination.getPropertyValue("ssl", "false"));
        }

        try {
            smtpAuth = !StringUtils.isEmpty(userId) && !StringUtils.isEmpty(password);

            Properties mailProperties = new Properties();
            mailProperties.put("mail.smtp.auth",  Boolean.toString(smtpAuth));
            mailProperties.put("mail.smtp.timeout", System.getProperty("rcl.email.ioTimeout", "60000"));
            mailProperties.put("mail.smtp.connectiontimeout", System.getProperty("rcl.email.connectionTimeout", "5000"));

            if (useSSL) {
                mailProperties.put("mail.smtp.ssl.enable", "true");
                mailProperties.put("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
                mailProperties.put("mail.smtp.socketFactory.fallback", "false");
                mailProperties.put("mail.smtp.starttls.enable","true");
            }

            Session session = Session.getInstance(mailProperties, null);

            Message emailMessage = new MimeMessage(session);
            emailMessage.setFrom(new InternetAddress(emailFrom));

            // The one-argument parse is strict, unlike buildMessage's non-strict parsing. The
            // string may hold several comma-separated addresses.
            emailMessage.setRecipients(Message.RecipientType.TO, InternetAddress.parse(aToEmail));

            emailMessage.setSubject(aSubject);

            //body part, i.e., the email Body
            BodyPart messageBodyPart = new MimeBodyPart();
            messageBodyPart.setText(aBody);

            Multipart multipart = new MimeMultipart();
            multipart.addBodyPart(messageBodyPart);

            emailMessage.setContent(multipart);

            // Other email-specific decorations
            emailMessage.setHeader("X-Mailer", "RCLMailer");
            emailMessage.setSentDate(new Date());

            //open a connection to the mail server here
            Transport tr = session.getTransport("smtp");
            try {
                tr.connect(hostName, port, userId, password);
                emailMessage.saveChanges(); // do one last save to commit changes to the message
                tr.sendMessage(emailMessage, emailMessage.getAllRecipients());
            } finally {
                tr.close();     // close the transport connection (SMTP)
            }

            // Runs only after sendMessage returned, logging the settings that were used at info
            // level.
            log.info("\n\n***********************************************\n"
                      + "Error sending email - dumping email properties:\n"
                      + "***********************************************\n"
                      + "\tSimple Email?: \t[" + bSimpleEmail + "]\n"
                      + "\tSMTP Auth?:    \t[" + smtpAuth + "]\n"
                      + "\tHost Name:     \t[" + hostName + "]\n"
                      + "\tPort Number:   \t[" + port + "]\n"
                      + "\tUser ID:       \t[" + userId + "]\n"
                      + "\tEmail From:    \t[" + emailFrom + "]\n"
                      + "\tUse SSL?:      \t[" + useSSL + "]\n"
                      + "\n");
            return true;

        } catch (Exception e) {
            log.error("\n\n***********************************************\n"
                      + "Error sending email - dumping email properties:\n"
                      + "***********************************************\n"
                      + "\tSimple Email?: \t[" + bSimpleEmail + "]\n"
                      + "\tSMTP Auth?:    \t[" + smtpAuth + "]\n"
                      + "\tHost Name:     \t[" + hostName + "]\n"
                      + "\tPort Number:   \t[" + port + "]\n"
                      + "\tUser ID:       \t[" + userId + "]\n"
                      + "\tEmail From:    \t[" + emailFrom + "]\n"
                      + "\tUse SSL?:      \t[" + useSSL + "]\n"
                      + "\n");
            log.error("Error send email: " + e, e);
            throw new RuntimeException(e);
        }
    }

    /**
     * The caller's text, if not empty, comes first, followed by five newlines. Then come
     * label-value lines for report name, profile, creation time and executing user, and finally
     * the active output formats, each followed by a space. The context's locale must already be
     * set, as buildAndSendMessage does, because it is read here.
     */
    protected String generateEmailBody(IDeliveryContext aDeliveryContext, String anEmailBody) {
        StringBuffer buff = new StringBuffer(512);
        if (!"".equals(anEmailBody))
            buff.append(anEmailBody + "\n\n\n\n\n");
        RclLocale locale = aDeliveryContext.getRclLocale();
        // Labels come from the Spring messageSource in the recipient's Java locale; a missing key
        // falls back to the English default given with each call.
        MessageSource localizedStrings = (MessageSource) RclAppContext.getAppContext().getBean("messageSource");
        buff.append(localizedStrings.getMessage("emailDelivery.emailBody.reportName", null, "Report Name:", locale.getJavaLocale()) + "  " +
                    aDeliveryContext.getReportInstanceSummary().getReportName(locale) + "\n" +
                    localizedStrings.getMessage("emailDelivery.emailBody.reportProfile", null, "Report Profile:", locale.getJavaLocale()) + "  " +
                    aDeliveryContext.getReportInstanceSummary().getReportProfileName(locale) + "\n" +
                    localizedStrings.getMessage("emailDelivery.emailBody.executionOn", null, "Execution On:", locale.getJavaLocale()) + "  " +
                    DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM).format(aDeliveryContext.getRerInfo().getTransitionTimes().getCreatedTime()) + "\n" +
                    localizedStrings.getMessage("emailDelivery.emailBody.executedBy", null, "Executed By:", locale.getJavaLocale()) + "  " +
                    aDeliveryContext.getReportInstanceSummary().getUserLogon() + "\n" +
                    localizedStrings.getMessage("emailDelivery.emailBody.outputFormats", null, "Output Formats:", locale.getJavaLocale()) + "  ");

        // The listed formats come from the request's active output preferences, not from this
        // email preference's output references.
        List activeOutputPreferences = aDeliveryContext.getRerInfo().getReportExecutionInputs().getOutputPreferences().getActiveOutputPreferences();
        Iterator activeOutputPrefItor = activeOutputPreferences.iterator();
        while (activeOutputPrefItor.hasNext()) {
            buff.append(((OutputPreference) activeOutputPrefItor.next()).getOutputFormat().toString() + " ");
        }
        return buff.toString();
    }
}
