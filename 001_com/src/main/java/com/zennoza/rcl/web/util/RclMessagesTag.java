package com.zennoza.rcl.web.util;

import com.zennoza.rcl.AbstractRclAppContext;
import com.zennoza.rcl.RclAppContext;
import com.zennoza.rcl.core.announcement.AbstractRclMessage;
import com.zennoza.rcl.core.announcement.AbstractUserMessage;
import com.zennoza.rcl.core.announcement.AnnouncementMessage;
import com.zennoza.rcl.core.announcement.UserAnnouncementMessage;
import com.zennoza.rcl.security.IRclUser;
import com.zennoza.rcl.service.IRclMessageService;
import com.zennoza.rcl.service.IUserService;

import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.MessageSource;

/**
 * A custom JSP tag that writes the user messages and announcements of a user
 * into the page and marks the new ones as no longer new.
 */
public class RclMessagesTag extends TagSupport {
	private static final Log log = LogFactory.getLog (RclMessagesTag.class);
	
	/**
	 * Both services are fetched once, when the class is loaded, so the application context must
	 * already be available by then.
	 */
	private static IRclMessageService rclMessageService = 
		(IRclMessageService)AbstractRclAppContext.getAppContext ().getBean ("rclMessageService");
	private static IUserService userService = 
		(IUserService)AbstractRclAppContext.getAppContext ().getBean ("userService");
	
	private Long userId;
	
	/**
	 * Can be all, messages, or announcements. Specifying all will return both
	 * user messages, and announcement messages for the user.
	 */
	private String type;
	
	/**
	 * A flag that can be set to show new messages (new user messages or new announcements).
	 */
	private boolean recent;

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public boolean isRecent() {
		return recent;
	}

	public void setRecent(boolean recent) {
		this.recent = recent;
	}
	
	@Override
	public int doStartTag() throws JspException {
		String contextPath = ((HttpServletRequest) this.pageContext.getRequest())
			.getContextPath();
		
		List messageList = new ArrayList ();
		
		// recent selects only new items instead of all of them. type is matched ignoring case; any
		// other value, or none, leaves the list empty, and the page still gets the script with no
		// messages.
		if (this.recent) {
			if ("all".equalsIgnoreCase(this.type)) {
				// Announcements come first, then user messages. addAll works because the
				// announcement lists are built here as ArrayLists.
				messageList = getAllNewUserAnnouncementMessages (userService.getUser (userId).getUser ());
				messageList.addAll (getAllNewUserMessages (userId));
			} else if ("messages".equalsIgnoreCase(this.type)) {
					messageList = getAllNewUserMessages (userId);
			} else if  ("announcements".equalsIgnoreCase(this.type)) {
						messageList = getAllNewUserAnnouncementMessages (userService.getUser (userId).getUser ());
			}
		} else {
			if ("all".equalsIgnoreCase(this.type)) {
				messageList = getAllUserAnnouncementMessages (userService.getUser (userId).getUser ());
				messageList.addAll (getAllUserMessages (userId));
			} else if ("messages".equalsIgnoreCase(this.type)) {
				messageList = getAllUserMessages (userId);
			} else if  ("announcements".equalsIgnoreCase(this.type)) {
				messageList = getAllUserAnnouncementMessages (userService.getUser (userId).getUser ());
			}
		}
		
		// Every listed message is marked as not new and saved before anything is written. A recent
		// listing therefore shows an item only once, even if writing the page then fails.
		updateNewMessages (messageList);

		Writer writer = this.pageContext.getOut();
		try {
			writer.write("<style type=\"text/css\">\n   @import \"" + contextPath + 
				"/styles/rcl/messages.css\";\n</style>");

			writer.write("<script type=\"text/javascript\" src=\"" + contextPath + 
				"/scripts/rcl/common/JsUtil.js\"></script>\n" +
				"<script type=\"text/javascript\" src=\"" + contextPath +
				"/scripts/rcl/ManageUserMessagesUi.js\"></script>");
			
			writer.write ("<script type=\"text/javascript\">\n"); {
				writeMessageList (messageList, writer);
			
				// create the UI controller code and start the UI
				writer.write ("var messageUiController = new UserMessagesUiController(this, userMessages);\n" + 
							  "DocumentLifeCycleMonitor.getInstance().addOnLoadListener(function() {\n" + 
							  "  messageUiController.refreshView();\n" + 
							  "});\n" + 
				 "</script>\n");
			
				writer.write("<div id=\"messageContainer\">\n" + "</div>");
			}
		} catch (IOException ioe) {
			if (log.isDebugEnabled()) {
				log.debug("Error writing user messages");
			}
		}
		// TagSupport returns SKIP_BODY, so any body content of this tag is not rendered.
		return super.doStartTag();
	}
	
	private void updateNewMessages (List aMessageList) {
		for (int i=0; i<aMessageList.size(); i++) {
			((AbstractUserMessage)aMessageList.get(i)).setNewMessage(false);
		}
		
		rclMessageService.updateMessages(aMessageList);
	}
	
	private List getAllUserMessages (Long anUserId) {
		return rclMessageService.getAllUserMessages(anUserId);
	}
	
	private List getAllNewUserMessages (Long anUserId) {
		return rclMessageService.getAllNewUserMessages(anUserId);
	}

	/**
	 * An active announcement of the user's organization counts as new when no equal message exists
	 * in the user's stored list. The equality of UserAnnouncementMessage decides this.
	 */
	private List getAllNewUserAnnouncementMessages (IRclUser aRclUser) {
		// get all the active announcements valid for the user's organization
	  List orgAnnouncementList = 
	  	rclMessageService.getActiveOrginizationAnnouncements(aRclUser.getOrganization().getId());
	  
	  // get all the user announcements to know which ones were already seen by the user
	  List userAnnouncementList = rclMessageService.getAllUserAnnouncementMessages(aRclUser.getId());
	  
	  List newAnnouncmentList = new ArrayList();
	  for (int i=0; i<orgAnnouncementList.size(); i++) {
	  	UserAnnouncementMessage uMessage = new UserAnnouncementMessage(
	  		(AnnouncementMessage)orgAnnouncementList.get(i), aRclUser.getId());
	  	if (!userAnnouncementList.contains(uMessage)) {
	  		newAnnouncmentList.add(uMessage);
	  	}
	  }
		
	  return newAnnouncmentList; 
	}
	  
	/**
	 * Reconciles the user's stored announcements with the active ones and deletes stored messages
	 * with no active counterpart. For example, stored {A, B} and active {B, C} deletes A and
	 * returns {B, C}, with C newly wrapped for this user.
	 */
	private List getAllUserAnnouncementMessages (IRclUser aRclUser) {
		// get all the active announcements valid for the user's organization
	  List orgAnnouncementList = 
	  		rclMessageService.getActiveOrginizationAnnouncements(aRclUser.getOrganization().getId());
		  
	  // start with all the user announcement messages as expired; the ones
	  // still active are removed from this list below
	  List expiredAnnouncementList = rclMessageService.getAllUserAnnouncementMessages(aRclUser.getId());
	  
	  // get all the user announcement messages already seen by the user
	  List userAnnouncementList = new ArrayList(expiredAnnouncementList);
	  
	  for (int i=0; i<orgAnnouncementList.size(); i++) {
	  	UserAnnouncementMessage uMessage = new UserAnnouncementMessage(
	  		(AnnouncementMessage)orgAnnouncementList.get(i), aRclUser.getId());
	  	// an announcement that is still active is not expired
	  	if (expiredAnnouncementList.contains(uMessage)) {
	  		// remove drops the first equal element, so each active announcement matches at most
	  		// one stored copy.
	  		expiredAnnouncementList.remove(uMessage);
	  	} else if (!userAnnouncementList.contains(uMessage)){
	  		userAnnouncementList.add(uMessage);
	  	}
	  }
	  
	  if (expiredAnnouncementList.size() > 0) {
	  	Long[] expiredMessageIds = new Long[expiredAnnouncementList.size()];
	  	for (int i=0; i<expiredAnnouncementList.size(); i++) {
	  		AbstractRclMessage message = (AbstractRclMessage)expiredAnnouncementList.get(i);
	  		expiredMessageIds[i] = message.getId();
	  	}
	  	rclMessageService.deleteMessages(expiredMessageIds);
	  	// update our user messages list by eliminating the deleted messages
	  	userAnnouncementList.removeAll(expiredAnnouncementList);
	  }
	  
	  return userAnnouncementList; 
	}
	  
	private void writeMessageList(List aMessagesList, Writer aWriter) throws IOException {
		aWriter.write("var userMessages = new Array();\n"); {
			// The date pattern comes from the message source for the request locale.
			SimpleDateFormat dateFormat = new SimpleDateFormat(
					((MessageSource) RclAppContext.getAppContext ().getBean ("messageSource"))
						.getMessage("messages.date.format", new Object[]{}, 
						this.pageContext.getRequest().getLocale()));
			
			for(int i=0; i<aMessagesList.size(); i++) {
				AbstractUserMessage eachMessage = (AbstractUserMessage)aMessagesList.get(i);
				// The id and minimize flag go out unquoted. Subject and text are escaped because
				// they sit in single-quoted JavaScript strings. The last argument says whether the
				// item is an announcement.
				aWriter.write(
					"userMessages.push(new Message(" + 
						eachMessage.getId() + ", '" + 
						StringEscapeUtils.escapeJavaScript(eachMessage.getSubject()) + "', '" + 
						StringEscapeUtils.escapeJavaScript(eachMessage.getTextMessage()) + "', '" +
						dateFormat.format(eachMessage.getCreationDate()) + "', " +
						eachMessage.isMinimize() + ", "
				);
				if (eachMessage instanceof UserAnnouncementMessage) {
					aWriter.write("true));\n");
				} else {
					aWriter.write("false));\n");
				}
			}
		}
	}
}
