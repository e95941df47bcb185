// Stand-in for the BI client library (com.zalvaza.cogfusion), written from the project's callers: the job service, which runs the steps of a job and records the run in the histories of the job and of its steps.
package com.zalvaza.cogfusion.impl;

import com.zalvaza.cogfusion.asynch.IAsynchDetail;
import com.zalvaza.cogfusion.asynch.IAsynchDetailEventID;
import com.zalvaza.cogfusion.asynch.IAsynchDetailReportOutput;
import com.zalvaza.cogfusion.asynch.IAsynchReply;
import com.zalvaza.cogfusion.content.IBaseClass;
import com.zalvaza.cogfusion.content.IHistory;
import com.zalvaza.cogfusion.content.IHistoryDetailRelatedHistory;
import com.zalvaza.cogfusion.content.IHistoryDetailReportService;
import com.zalvaza.cogfusion.content.IUiClass;
import com.zalvaza.cogfusion.impl.enumeration.CognosEnum;
import com.zalvaza.cogfusion.option.IOption;
import com.zalvaza.cogfusion.option.IRunOptionBoolean;
import com.zalvaza.cogfusion.service.IJobService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A run saves the outputs of each step's object (a report version below it), writes a history
 * below each step's object with a report service detail naming that version, and a history below
 * the job whose related history detail names the step histories. The run is done when the reply
 * comes: the job's history has the status succeeded, or failed when a step failed.
 */
public class JobService extends AbstractService implements IJobService {

	private static final AtomicLong EVENTS = new AtomicLong();

	public JobService(CognosSession aSession) {
		super(aSession);
	}

	public IAsynchReply run(String aSearchPath, List<?> aParameters, List<?> aOptions) {
		BiServer server = session.getServer();
		BiServer.Logon logon = session.getLogon();
		Calendar started = Calendar.getInstance();
		String eventId = String.format("%tY%<tm%<td%<tH%<tM%<tS%<tL%04d", started, EVENTS.incrementAndGet() % 10000);
		IRunOptionBoolean saveOutput = FusionBean.create(IRunOptionBoolean.class);
		FusionBean.props(saveOutput).put("name", new CognosEnum("runOption", "saveOutput"));
		FusionBean.props(saveOutput).put("value", Boolean.TRUE);
		String status = "succeeded";
		List<IBaseClass> related = new ArrayList<IBaseClass>();
		for (IBaseClass step : server.query(logon, aSearchPath + "/jobStepDefinition", Arrays.asList("stepObject", "parameters"), null, null)) {
			Object stepObject = FusionBean.props(step).get("stepObject");
			String target = stepObject instanceof List ? ((List<IBaseClass>) stepObject).get(0).getSearchPath() : (String) stepObject;
			IUiClass detail = FusionBean.create(IHistoryDetailReportService.class);
			String stepStatus = "succeeded";
			try {
				IAsynchReply reply = new ReportService(session).run(target, (List) FusionBean.props(step).get("parameters"), Arrays.asList((IOption) saveOutput));
				IAsynchDetailReportOutput output = (IAsynchDetailReportOutput) reply.getDetails().get(0);
				FusionBean.props(detail).put("output", new ArrayList<IBaseClass>(output.getOutputObjects()));
			} catch (RuntimeException e) {
				stepStatus = status = "failed";
				FusionBean.props(detail).put("detail", e.getMessage());
			}
			related.add(history(target, eventId, stepStatus, started, detail));
		}
		IUiClass relatedDetail = FusionBean.create(IHistoryDetailRelatedHistory.class);
		FusionBean.props(relatedDetail).put("related", related);
		history(aSearchPath, eventId, status, started, relatedDetail);
		IAsynchDetailEventID event = ReportService.detail(IAsynchDetailEventID.class, "eventID", eventId);
		return ReportService.reply(null, "complete", new IAsynchDetail[] { event });
	}

	/** Adds a history named by the event id below the object, and the detail below the history; returns the history. */
	private IBaseClass history(String aParent, String aEventId, String aStatus, Calendar aStarted, IUiClass aDetail) {
		BiServer server = session.getServer();
		IHistory history = FusionBean.create(IHistory.class);
		Map<String, Object> props = FusionBean.props(history);
		props.put("defaultName", aEventId);
		props.put("eventID", aEventId);
		props.put("status", aStatus);
		props.put("actualExecutionTime", aStarted);
		props.put("actualCompletionTime", Calendar.getInstance());
		IBaseClass user = (IBaseClass) FusionBean.create(BiServer.interfaceFor("account"));
		user.setSearchPath(server.searchPathOf(session.getLogon().account));
		props.put("user", new ArrayList<IBaseClass>(Collections.singletonList(user)));
		IBaseClass added = server.add(session.getLogon(), aParent, Arrays.asList((IBaseClass) history), "fail").get(0);
		FusionBean.props(aDetail).put("defaultName", FusionBean.objectClassOf(FusionBean.typeOf(aDetail)));
		server.add(session.getLogon(), added.getSearchPath(), Arrays.asList((IBaseClass) aDetail), "fail");
		return added;
	}
}
