/*
 * Struts action behind the output-destination admin screens, dispatching on the mapping parameter
 * to fetch, add, edit, save and delete email, FTP and local file-system destinations, and to send
 * a test email. Each branch casts the form to the type its mapping supplies, calls the delivery or
 * organization service, puts its answer in the request attribute clientJs and forwards to
 * "clientJs". Saves go through getOrCreateDestination, which loads or builds the destination and
 * sets its name, description and agent class; a type-specific helper then adds connection
 * properties and the permissions form writes permissions before the delivery service saves. The
 * edit, save and delete paths log errors and return an Ext error message instead of throwing.
 */
package com.zennoza.rcl.web.ext.admin;

import com.zennoza.rcl.core.DeliveryTypeEnum;
import com.zennoza.rcl.core.EmailDomain;
import com.zennoza.rcl.delivery.EmailDeliveryAgent;
import com.zennoza.rcl.delivery.ReportOutputDestination;
import com.zennoza.rcl.security.Organization;
import com.zennoza.rcl.web.framework.AbstractExtAction;
import com.zennoza.rcl.web.framework.IActionContext;

import java.io.IOException;
import java.util.Set;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForward;
import org.springframework.context.MessageSource;

public class ManageDestinationsAction extends AbstractExtAction
{
	private static final Log log = LogFactory.getLog(ManageDestinationsAction.class);

	/**
	 * An unknown parameter throws IllegalStateException, so every new action mapping needs a
	 * branch here; editDestination loads the record by id, which lets one method serve all three
	 * edit mappings.
	 */
	public ActionForward executeAction(IActionContext aContext)
	{
		String param = aContext.getMapping().getParameter();

        if ("fetch".equals(param))
        {
            return fetchDestinations(aContext);
        }
        else if ("deleteDestination".equals(param))
        {
            return deleteDestinations(aContext);
        }
        else if ("saveEmailDestination".equals(param))
        {
            return saveEmailDestination(aContext);
        }
        else if ("addEmailDestination".equals(param))
        {
            return addEmailDestination(aContext);
        }
        else if ("editEmailDestination".equals(param))
        {
            return editDestination(aContext);
        }
        else if ("saveFtpDestination".equals(param))
        {
            return saveFtpDestination(aContext);
        }
        else if ("addFtpDestination".equals(param))
        {
            // FTP and file-system destinations share the FILE_TRANSFER type; the method string
            // "ftp" or "fs" is what later tells addDeliveryAgent which agent class to store.
            return addDestination(aContext, DeliveryTypeEnum.FILE_TRANSFER, "ftp");
        }
        else if ("editFtpDestination".equals(param))
        {
            return editDestination(aContext);
        }
        else if ("saveFsDestination".equals(param))
        {
            return saveFsDestination(aContext);
        }
        else if ("addFsDestination".equals(param))
        {
            return addDestination(aContext, DeliveryTypeEnum.FILE_TRANSFER, "fs");
        }
        else if ("editFsDestination".equals(param))
        {
            return editDestination(aContext);
        }
	    else if ("testEmailDelivery".equals(param))
	    {
	     	return sendTestEmail(aContext);
	    }

		throw new IllegalStateException("don't know how to handle param [" + param + "]");
	}

	/**
	 * Loads every destination of the form's organization and returns them as JSON; this handler
	 * has no catch, so a service exception goes up to the framework.
	 */
	private ActionForward fetchDestinations(IActionContext aContext)
	{
		ManageDestinationsForm form = (ManageDestinationsForm) aContext.getForm();
		
		form.setAllDestinations(super.getDeliveryService().getReportOutputDestinationsByOrganizationId(form.getOrganizationId()));

		aContext.getRequest().setAttribute("clientJs", form.getJsonDestinationList());

		return aContext.getMapping().findForward("clientJs");
	}

	/**
	 * Clears destinationId and sets operation "add" so the later save takes the create path;
	 * permissions start not inherited, scoped to the current user's namespace, with the all-roles
	 * label looked up from the message source in the user's locale.
	 */
	private ActionForward addDestination(IActionContext aContext, DeliveryTypeEnum aDestinationType, String aDeliveryType)
	{
		ManageDestinationsForm form = (ManageDestinationsForm) aContext.getForm();

		form.setPageTitle("Add Destination");
		form.setOperation("add");
		form.setDestinationType(aDestinationType.getName());
		form.setDeliveryMethod(aDeliveryType);
		form.setDestinationId(null);
		form.getPermissionsForm().setInheritPermissions(false);
		form.getPermissionsForm().setNamespace(aContext.getCurrentUser().getCrnCredentials().getNamespace());
		MessageSource source = getLocalizedStrings();
		form.getPermissionsForm().setAllRolesString(source.getMessage("admin.managePermissions.allPermissions", new Object[] {}, getUserLocale().getJavaLocale()));
		
		aContext.getRequest().setAttribute("clientJs", form.getJsonDestination());
		
		return aContext.getMapping().findForward("clientJs");
	}

	/**
	 * The organization's current email domains are put on the form before the shared add path
	 * runs, so the client can offer them for selection.
	 */
	private ActionForward addEmailDestination(IActionContext aContext)
	{
		ManageEmailDestinationForm form = (ManageEmailDestinationForm) aContext.getForm();

		Organization organization = super.getOrganizationService().getOrganizationById(form.getOrganizationId());
		
		form.setValidDomains(organization.getEmailDomains());
		
		return addDestination(aContext, DeliveryTypeEnum.EMAIL, "email");
	}

	/**
	 * Loads the destination by id, copies its values and permissions into the form, and returns
	 * them as JSON; the organization's email domains are passed for every destination type.
	 */
	private ActionForward editDestination(IActionContext aContext)
	{
		MessageSource source = getLocalizedStrings();
		try
		{
			ManageDestinationsForm form = (ManageDestinationsForm) aContext.getForm();
			
			form.setPageTitle("Edit Destination");
			form.setOperation("edit");
			
			ReportOutputDestination eachDestination = super.getDeliveryService().getReportOutputDestinationById(form.getDestinationId());
			form.setValuesFromDestination(eachDestination, eachDestination.getOrganization().getEmailDomains());
			form.getPermissionsForm().syncPermissionsFromObject(eachDestination);
			form.getPermissionsForm().setNamespace(aContext.getCurrentUser().getCrnCredentials().getNamespace());
			form.getPermissionsForm().setAllRolesString(source.getMessage("admin.managePermissions.allPermissions", new Object[] {}, getUserLocale().getJavaLocale()));
			
			aContext.getRequest().setAttribute("clientJs", form.getJsonDestination());
			return aContext.getMapping().findForward("clientJs");
		}
		catch (Exception e)
		{
			log.error("Error during edit destination.", e);
			aContext.getRequest().setAttribute("clientJs", this.buildExtErrorMessage(e));
			return aContext.getMapping().findForward("clientJs");
		}
	}

	private ActionForward saveEmailDestination(IActionContext aContext)
	{
		try
		{
			ManageEmailDestinationForm form = (ManageEmailDestinationForm) aContext.getForm();

			ReportOutputDestination reportOutputDestination = getOrCreateDestination(aContext);
			
			// On edit, a blank password means keep the stored one: the saved value is copied back
			// into the form before the properties are written, so the save does not overwrite it
			// with an empty string; a password of only spaces counts as blank.
			if ("edit".equalsIgnoreCase(form.getOperation()) && StringUtils.isEmpty(form.getEmailPassword().trim()))
			{
				form.setEmailPassword(reportOutputDestination.getPropertyValue("password"));
			}
			addEmailDestinationProperties(reportOutputDestination, form);
			
			// Besides the destination, this save rewrites the organization's email domains from
			// those selected on the form and saves the organization separately.
			setOrganizationEmailDomains(form);

			// AddPermission
			form.getPermissionsForm().syncPermissionsToObject(reportOutputDestination);
			
			// Permissions are written onto the destination just before this call so they are saved
			// with it.
			super.getDeliveryService().saveReportOutputDestination(reportOutputDestination);
			
			aContext.getRequest().setAttribute("clientJs", this.buildExtSuccessMessage());
			return aContext.getMapping().findForward("clientJs");
		}
		catch (Exception e)
		{
			log.error("Error saving destination.", e);
			aContext.getRequest().setAttribute("clientJs", this.buildExtErrorMessage(e));
			return aContext.getMapping().findForward("clientJs");
		}
	}

	private ActionForward saveFtpDestination(IActionContext aContext)
	{
		try
		{
			ManageFtpDestinationForm form = (ManageFtpDestinationForm) aContext.getForm();
			ReportOutputDestination reportOutputDestination = getOrCreateDestination(aContext);
			// Same keep-the-stored-password rule as the email save; isBlank treats null, empty and
			// whitespace-only values as blank.
			if ("edit".equalsIgnoreCase(form.getOperation()) && StringUtils.isBlank(form.getFtpPassword()))
			{
				form.setFtpPassword(reportOutputDestination.getPropertyValue("password"));
			}
			addFTPDestinationProperties(reportOutputDestination, form);

			// Add Permission
			form.getPermissionsForm().syncPermissionsToObject(reportOutputDestination);
			
			super.getDeliveryService().saveReportOutputDestination(reportOutputDestination);
			
			aContext.getRequest().setAttribute("clientJs", this.buildExtSuccessMessage());
			return aContext.getMapping().findForward("clientJs");
		}
		catch (Exception e)
		{
			log.error("Error saving destination.", e);
			aContext.getRequest().setAttribute("clientJs", this.buildExtErrorMessage(e));
			return aContext.getMapping().findForward("clientJs");
		}
	}

	private ActionForward saveFsDestination(IActionContext aContext)
	{
		try
		{
			ManageLocalFileSystemDestinationForm form = (ManageLocalFileSystemDestinationForm) aContext.getForm();
			ReportOutputDestination reportOutputDestination = getOrCreateDestination(aContext);
			addFileSystemDestinationProperties(reportOutputDestination, form);

			// AddPermission
			form.getPermissionsForm().syncPermissionsToObject(reportOutputDestination);
			
			super.getDeliveryService().saveReportOutputDestination(reportOutputDestination);
			
		    aContext.getRequest().setAttribute("clientJs", this.buildExtSuccessMessage());
	        return aContext.getMapping().findForward("clientJs");
		}
		catch (Exception e)
		{
			log.error("Error saving destination.", e);
			aContext.getRequest().setAttribute("clientJs", this.buildExtErrorMessage(e));
	        return aContext.getMapping().findForward("clientJs");
		}
	}

	/**
	 * Operation "edit" (any case) loads the existing record by destinationId; anything else builds
	 * a new one whose delivery type comes from the delivery method and whose organization comes
	 * from the form. Name, description and agent class are then set from the form in both cases.
	 */
	private ReportOutputDestination getOrCreateDestination(IActionContext aContext)
	{
	    ManageDestinationsForm form = (ManageDestinationsForm) aContext.getForm();

     	ReportOutputDestination reportOutputDestination = null;
        if ("edit".equalsIgnoreCase(form.getOperation()))
        {
            reportOutputDestination = super.getDeliveryService().getReportOutputDestinationById(form.getDestinationId());
        }
        else
        {
            reportOutputDestination = new ReportOutputDestination();
            reportOutputDestination.setDeliveryType(getDeliveryTypeFromMethod(form.getDeliveryMethod()));
            reportOutputDestination.setOrganization(super.getOrganizationService().getOrganizationById(form.getOrganizationId()));
        }
        reportOutputDestination.setName(form.getDestinationName());
        reportOutputDestination.setDescription(form.getDestinationDescription());
        addDeliveryAgent(reportOutputDestination, form.getDeliveryMethod());
        return reportOutputDestination;
	}
    /**
     * Replaces rather than merges: the organization's domain set is cleared and refilled from the
     * selection, so a null selection leaves it with no email domains. Example: existing {a.com,
     * b.com} with selection [b.com, c.com] becomes {b.com, c.com}.
     */
    private void setOrganizationEmailDomains(ManageEmailDestinationForm aForm)
	{
		Organization organization = super.getOrganizationService().getOrganizationById(aForm.getOrganizationId());
		String[] domains = aForm.getSelectedValidDomains();
		if (domains == null)
		{
			log.debug("Oh that sucks, domains was null.");
		}

		Set existingDomains = organization.getEmailDomains();
		existingDomains.clear();

		if (domains != null)
		{
			for (int i = 0; i < domains.length; i++)
			{
				EmailDomain emailDomain = new EmailDomain(domains[i]);
				organization.addEmailDomain(emailDomain);
			}
		}

		super.getOrganizationService().saveOrganization(organization);
	}

	/**
	 * Deletion goes through the organization, which drops the destinations with the listed ids,
	 * and is persisted by saving the organization rather than through the delivery service.
	 */
	private ActionForward deleteDestinations(IActionContext aContext)
	{
		try
		{
			ManageDestinationsForm form = (ManageDestinationsForm) aContext.getForm();

			log.info("user [" + aContext.getCurrentUser().getLogon() + "] is deleting the following output destinations [" + form.getTargetDestinationIds() +"]");
			Organization organization = super.getOrganizationService().getOrganizationById(form.getOrganizationId());
			organization.removeDestinationsById(form.getTargetDestinationIds());
			super.getOrganizationService().saveOrganization(organization);

	        aContext.getRequest().setAttribute("clientJs", this.buildExtSuccessMessage());
	        return aContext.getMapping().findForward("clientJs");
		}
		catch (Exception e)
		{
			log.error("Error deleting destination.", e);
	        aContext.getRequest().setAttribute("clientJs", this.buildExtErrorMessage(e));
	        return aContext.getMapping().findForward("clientJs");
		}
	}

	/**
	 * Only "email" (any case) maps to EMAIL; every other method, including "ftp" and "fs", maps to
	 * FILE_TRANSFER, and a null method throws NullPointerException.
	 */
	private DeliveryTypeEnum getDeliveryTypeFromMethod(String aDeliveryMethod)
	{
		return aDeliveryMethod.equalsIgnoreCase("email") ? DeliveryTypeEnum.EMAIL: DeliveryTypeEnum.FILE_TRANSFER;
	}
	
	/**
	 * The agent class is stored by name, chosen from the delivery type and, for FILE_TRANSFER,
	 * from the method: exactly "ftp" gives the FTP agent, anything else the file-system agent. Any
	 * other type leaves the class unchanged.
	 */
	private void addDeliveryAgent(ReportOutputDestination aReportOutputDestination, String aDeliveryMethod)
	{
		if (aReportOutputDestination.getDeliveryType().equals(DeliveryTypeEnum.EMAIL))
		{
			aReportOutputDestination.setDeliveryAgentClassName("com.zennoza.rcl.delivery.EmailDeliveryAgent");
		}
		else if (aReportOutputDestination.getDeliveryType().equals(DeliveryTypeEnum.FILE_TRANSFER))
		{
			if (aDeliveryMethod.equals("ftp"))
			{
				aReportOutputDestination.setDeliveryAgentClassName("com.zennoza.rcl.delivery.FtpDeliveryAgent");
			}
			else
			{
				aReportOutputDestination.setDeliveryAgentClassName("com.zennoza.rcl.delivery.FileSystemDeliveryAgent");
			}
		}
	}

	/**
	 * These keys match the ones sendTestEmail sets on its temporary destination; ssl is stored as
	 * the string "true" or "false".
	 */
	private void addEmailDestinationProperties(ReportOutputDestination aReportOutputDestination, ManageEmailDestinationForm aForm)
	{
		aReportOutputDestination.addProperty("hostName", aForm.getEmailHost());		
		aReportOutputDestination.addProperty("userId", aForm.getEmailUserId());		
		aReportOutputDestination.addProperty("password", aForm.getEmailPassword());
		aReportOutputDestination.addProperty("emailFrom", aForm.getEmailFrom());
		aReportOutputDestination.addProperty("port", aForm.getPort());
		aReportOutputDestination.addProperty("ssl", Boolean.toString(aForm.isSsl()));
	}
	
	private void addFTPDestinationProperties(ReportOutputDestination aReportOutputDestination, ManageFtpDestinationForm aForm)
	{
		aReportOutputDestination.addProperty("hostName", aForm.getFtpHost());		
		aReportOutputDestination.addProperty("port", aForm.getFtpPort());
		aReportOutputDestination.addProperty("userId", aForm.getFtpUserId());
		aReportOutputDestination.addProperty("password", aForm.getFtpPassword());
		aReportOutputDestination.addProperty("directoryPath", aForm.getFtpPath());		
	}

	private void addFileSystemDestinationProperties(ReportOutputDestination aReportOutputDestination, ManageLocalFileSystemDestinationForm aForm)
	{
		aReportOutputDestination.addProperty("directoryPath", aForm.getLocalPath());		
	}
	
	/**
	 * Builds an unsaved destination from the form's mail settings and sends one message through
	 * EmailDeliveryAgent.deliverToSimple, then writes the outcome as text/plain straight to the
	 * response and returns null so Struts does not forward. A delivery failure is not thrown: the
	 * exception's text becomes the response body.
	 */
	private ActionForward sendTestEmail(IActionContext aContext)
	{
		TestEmailSettingsForm form = (TestEmailSettingsForm) aContext.getForm();
		
		StringBuffer out = new StringBuffer();
		String server = form.getEmailHost();
		String username = form.getEmailUserId();
		String password = form.getEmailPassword();
		String fromEmail = form.getEmailFrom();
		String toEmail = form.getToEmail();
		int port = form.getPort();
		boolean isSsl = form.isSsl();
		String subject = "Test email subject";
		// The body echoes the settings with the password shown as asterisks when set; Auth? is
		// true only when both username and password are non-empty.
		String body = "This is a test email from the Configure Email Server Settings screen.\n"
			+ "Values are:\n"
			+ "\tServer\t\t" + server + "\n"
			+ "\tPort\t\t" + port + "\n"
			+ "\tUsername\t\t" + username + "\n"
			+ "\tPassword\t\t" + (StringUtils.isEmpty(password) ? "" : "********") + "\n"
			+ "\tAuth?\t\t" + (!StringUtils.isEmpty(username) && ! StringUtils.isEmpty(password)) + "\n";


		ReportOutputDestination emailServer = new ReportOutputDestination();

		emailServer.addProperty("hostName", server);		

		emailServer.addProperty("port", Integer.toString(port));
		emailServer.addProperty("userId", username);		
		emailServer.addProperty("password", password);
		emailServer.addProperty("emailFrom", fromEmail);
		emailServer.addProperty("ssl", Boolean.toString(isSsl));

		EmailDeliveryAgent agent = new EmailDeliveryAgent();

		try
		{
			agent.deliverToSimple(emailServer, toEmail, subject , body);
			out.append("Email was delivered successfully");
		}
		catch (Exception e)
		{
			out.append(e);
		}
		
		HttpServletResponse response = aContext.getResponse();
		response.setContentType("text/plain");
		try
		{
			// If writing the response fails, the stack trace is printed and null is still
			// returned.
			response.getOutputStream().print( out.toString() );
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
    	
		return null;
	}
}
