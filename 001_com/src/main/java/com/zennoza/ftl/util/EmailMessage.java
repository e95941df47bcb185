/*
 * Builds a multipart mail for AbstractEmailMessage.send, which calls fillMessage after setting the
 * sender and before saving changes. The text body always comes first, followed by the attachments
 * in the order added.
 */
package com.zennoza.ftl.util;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.MessagingException;
import javax.mail.Message.RecipientType;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * A plain text mail with optional file attachments.
 */
public class EmailMessage extends AbstractEmailMessage {

	private static final long serialVersionUID = 1L;

	private String to;
	private String subject;
	private String body;
	/**
	 * Keyed by the attachment's file name in the mail; adding the same name again replaces the
	 * file.
	 */
	private Map<String, File> attachments = new LinkedHashMap<String, File>();

	/**
	 * @param aTo
	 *            one or more addresses, separated by commas
	 */
	public void setTo(String aTo) {
		to = aTo;
	}

	public void setSubject(String aSubject) {
		subject = aSubject;
	}

	public void setBody(String aBody) {
		body = aBody;
	}

	public void addAttachment(String aName, File aFile) {
		attachments.put(aName, aFile);
	}

	protected void fillMessage(MimeMessage aMessage) throws MessagingException {
		if (to != null) {
			// Parsing is non-strict; without a To address no TO recipients are set here.
			aMessage.setRecipients(RecipientType.TO, InternetAddress.parse(to, false));
		}
		aMessage.setSubject(subject);
		MimeMultipart multipart = new MimeMultipart();
		MimeBodyPart text = new MimeBodyPart();
		// A null body is sent as empty text so the first part always exists.
		text.setText(body != null ? body : "");
		multipart.addBodyPart(text);
		for (Iterator<Map.Entry<String, File>> itor = attachments.entrySet().iterator(); itor.hasNext();) {
			Map.Entry<String, File> each = itor.next();
			MimeBodyPart attachment = new MimeBodyPart();
			// Only the File is stored; its content is read through the data source, not when
			// addAttachment is called.
			attachment.setDataHandler(new DataHandler(new FileDataSource(each.getValue())));
			attachment.setFileName(each.getKey());
			multipart.addBodyPart(attachment);
		}
		aMessage.setContent(multipart);
	}
}
