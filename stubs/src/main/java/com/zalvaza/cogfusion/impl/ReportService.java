// Stand-in for the BI client library (com.zalvaza.cogfusion), written from the project's callers: the report service, which runs reports over the data of their package, answers metadata requests, validates specs, lists their parameters and prompts for them.
package com.zalvaza.cogfusion.impl;

import com.zalvaza.cogfusion.IMultilingualToken;
import com.zalvaza.cogfusion.IParameter;
import com.zalvaza.cogfusion.IParameterValue;
import com.zalvaza.cogfusion.IReportServiceMetadataSpecification;
import com.zalvaza.cogfusion.asynch.IAsynchDetail;
import com.zalvaza.cogfusion.asynch.IAsynchDetailParameters;
import com.zalvaza.cogfusion.asynch.IAsynchDetailReportMetadata;
import com.zalvaza.cogfusion.asynch.IAsynchDetailReportObject;
import com.zalvaza.cogfusion.asynch.IAsynchDetailReportOutput;
import com.zalvaza.cogfusion.asynch.IAsynchDetailReportStatus;
import com.zalvaza.cogfusion.asynch.IAsynchDetailReportValidation;
import com.zalvaza.cogfusion.asynch.IAsynchReply;
import com.zalvaza.cogfusion.asynch.IAsynchRequest;
import com.zalvaza.cogfusion.asynch.IAsynchSecondaryRequest;
import com.zalvaza.cogfusion.asynch.IAsynchSpecification;
import com.zalvaza.cogfusion.content.IBaseClass;
import com.zalvaza.cogfusion.content.IOutput;
import com.zalvaza.cogfusion.content.IReport;
import com.zalvaza.cogfusion.content.IReportVersion;
import com.zalvaza.cogfusion.content.IReportView;
import com.zalvaza.cogfusion.enumeration.IAsynchReplyStatusEnum;
import com.zalvaza.cogfusion.enumeration.ICognosEnum;
import com.zalvaza.cogfusion.impl.enumeration.CognosEnum;
import com.zalvaza.cogfusion.option.IOption;
import com.zalvaza.cogfusion.option.IRunOptionSaveAs;
import com.zalvaza.cogfusion.service.IReportService;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang.StringEscapeUtils;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Every request is answered at once: the reply is complete. A run saves its outputs when asked
 * to (SaveAs: a report view in the given folder, or SaveOutput: below the run object) as a report
 * version with an output per format (and burst key); a run of a spec with URL encapsulation
 * stores its one output below the user's account; any other run hands back its pages, one at a
 * time for the HTML formats with vertical elements, then nextPage. A run that needs a parameter
 * without a value prompts; collectParameterValues prompts for every parameter of the report, and
 * forward and back walk the prompt page until every required parameter has a value.
 */
public class ReportService extends AbstractService implements IReportService {

	private static final AtomicLong VERSIONS = new AtomicLong();

	/** What a conversation with more to come keeps: the pages of a run, or the parameters a prompt collects. */
	private static class Conversation {
		OutputWriter writer;
		String format;
		int rowsPerPage;
		int page;
		String spec;
		Map<String, List<?>> params;
	}

	public ReportService(CognosSession aSession) {
		super(aSession);
	}

	// ---------------------------------------------------------------- runs

	public IAsynchReply run(String aSearchPath, List<? extends IParameterValue> aParameters, List<? extends IOption> aOptions) {
		Map<String, Object> target = server().propsOf(session.getLogon(), aSearchPath);
		Map<String, List<?>> params = params((List<IParameterValue>) target.get("parameters"));
		params.putAll(params(aParameters));
		return execute(specificationOf(aSearchPath), aSearchPath, (String) target.get("defaultName"), params, options(aOptions));
	}

	public IAsynchReply runSpecification(IAsynchSpecification aSpecification, List<? extends IParameterValue> aParameters, List<? extends IOption> aOptions) {
		String spec = (String) FusionBean.props(aSpecification).get("value");
		if (aSpecification instanceof IReportServiceMetadataSpecification) {
			return metadata(spec);
		}
		return execute(spec, null, "Report", params(aParameters), options(aOptions));
	}

	/** The spec of a report, query or analysis, or of the report a report view is based on. */
	private String specificationOf(String aSearchPath) {
		Map<String, Object> target = server().propsOf(session.getLogon(), aSearchPath);
		if ("reportView".equals(server().objectClassOf(session.getLogon(), aSearchPath))) {
			target = server().propsOf(session.getLogon(), ((List<IBaseClass>) target.get("base")).get(0).getSearchPath());
		}
		if (target.get("specification") == null) {
			throw BiServer.fault("RSV-SRV-0025", "error", "The object " + aSearchPath + " has no specification to run.");
		}
		return (String) target.get("specification");
	}

	private IAsynchReply execute(String aSpec, String aTarget, String aName, Map<String, List<?>> aParams, Map<String, Object> aOptions) {
		List<String> formats = aOptions.get("outputFormat") == null ? Arrays.asList("HTML") : (List<String>) aOptions.get("outputFormat");
		ReportEngine engine = engine(aSpec, aParams);
		engine.setNoData("previewWithNoData".equals(value(aOptions.get("data"))));
		String encapsulation = String.valueOf(value(aOptions.get("outputEncapsulation")));
		try {
			if (Boolean.TRUE.equals(aOptions.get("saveOutput")) || aOptions.get("saveAs") != null) {
				IBaseClass version = save(engine, aTarget, aName, formats, aOptions);
				return reply(null, "complete", detail(IAsynchDetailReportOutput.class, "outputObjects", list(version), "outputPages", new ArrayList<String>()));
			}
			OutputWriter writer = new OutputWriter(engine, aName);
			if (encapsulation.startsWith("URL")) {
				IBaseClass output = server().add(session.getLogon(), server().searchPathOf(session.getLogon().account),
						list(output(writer, formats.get(0), UUID.randomUUID().toString(), null)), "fail").get(0);
				return reply(null, "complete", detail(IAsynchDetailReportOutput.class, "outputObjects", list(output), "outputPages", new ArrayList<String>()));
			}
			Conversation conversation = new Conversation();
			conversation.writer = writer;
			conversation.format = formats.get(0);
			conversation.rowsPerPage = conversation.format.matches("HTML|XHTML|HTMLFragment") && aOptions.get("verticalElements") != null
					? (Integer) aOptions.get("verticalElements") : 0;
			return page(conversation, server().converse(conversation));
		} catch (Expression.MissingParameter e) {
			return prompt(aSpec, aParams, "prompting", false);
		} catch (IllegalArgumentException e) {
			throw BiServer.fault("QE-DEF-0260", "error", e.getMessage());
		}
	}

	/** The reply with the conversation's page on view, offering nextPage while more pages follow. */
	private IAsynchReply page(Conversation aConversation, String aId) {
		int pages = aConversation.writer.pageCount(aConversation.rowsPerPage);
		byte[] bytes = aConversation.writer.page(aConversation.page, aConversation.rowsPerPage).write(aConversation.format);
		String page;
		try {
			page = aConversation.format.matches("PDF|CSV") ? Base64.encodeBase64String(bytes) : new String(bytes, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		if (aConversation.page + 1 >= pages) {
			server().endConversation(aId);
		}
		return reply(aId, "complete", detail(IAsynchDetailReportOutput.class, "outputPages", list(page), "outputObjects", new ArrayList<IBaseClass>()),
				aConversation.page + 1 < pages ? "nextPage" : null);
	}

	public IAsynchReply nextPage(IAsynchRequest aRequest, List<? extends IParameterValue> aParameters, List<? extends IOption> aOptions) {
		Conversation conversation = (Conversation) server().conversation(idOf(aRequest));
		conversation.page++;
		return page(conversation, idOf(aRequest));
	}

	/** Saves the outputs as a new report version: below a new report view (SaveAs), else below the run object. */
	private IBaseClass save(ReportEngine aEngine, String aTarget, String aName, List<String> aFormats, Map<String, Object> aOptions) {
		BiServer.Logon logon = session.getLogon();
		String parent = aTarget;
		IRunOptionSaveAs saveAs = (IRunOptionSaveAs) aOptions.get("saveAs");
		if (saveAs != null && !Boolean.TRUE.equals(aOptions.get("saveOutput"))) {
			IReportView view = FusionBean.create(IReportView.class);
			view.setDefaultName(saveAs.getObjectName().get(0).getValue());
			view.setName((List<IMultilingualToken>) BiServer.copyOf(saveAs.getObjectName()));
			if (aTarget != null) {
				IReport base = FusionBean.create(IReport.class);
				base.setSearchPath(aTarget);
				view.setBase(list((IBaseClass) base));
			}
			parent = server().add(logon, saveAs.getParentSearchPath(), list((IBaseClass) view), "replace").get(0).getSearchPath();
		}
		IReportVersion version = FusionBean.create(IReportVersion.class);
		version.setDefaultName(String.format("%tFT%<tT.%<tL-%d", Calendar.getInstance(), VERSIONS.incrementAndGet()));
		IBaseClass saved = server().add(logon, parent, list((IBaseClass) version), "fail").get(0);
		Element burstItem = (Element) aEngine.getSpec().selectSingleNode("/report/burstOptions/burstGroup/burstItem");
		List<String> keys = Collections.singletonList(null);
		if (Boolean.TRUE.equals(aOptions.get("burst")) && burstItem != null) {
			ReportEngine.Result result = aEngine.run(burstItem.attributeValue("refQuery", aEngine.getSpec().valueOf("/report/queries/query[1]/@name")));
			Set<String> values = new LinkedHashSet<String>();
			for (Object[] each : result.rows) {
				values.add(Expression.text(each[result.indexOf(burstItem.attributeValue("refDataItem"))]));
			}
			keys = new ArrayList<String>(values);
		}
		for (String key : keys) {
			if (key != null) {
				aEngine.setBurst(burstItem.attributeValue("refDataItem"), key);
			}
			OutputWriter writer = new OutputWriter(aEngine, aName);
			List<IBaseClass> outputs = new ArrayList<IBaseClass>();
			for (String each : aFormats) {
				outputs.add(output(writer, each, key == null ? each : each + " " + key, key));
			}
			server().add(logon, saved.getSearchPath(), outputs, "fail");
		}
		return saved;
	}

	private static IOutput output(OutputWriter aWriter, String aFormat, String aName, String aBurstKey) {
		byte[] data = aWriter.write(aFormat);
		IOutput output = FusionBean.create(IOutput.class);
		Map<String, Object> props = FusionBean.props(output);
		props.put("defaultName", aName);
		props.put("format", aFormat);
		props.put("data", data);
		props.put("dataSize", (long) data.length);
		props.put("dataType", OutputWriter.mimeType(aFormat));
		props.put("burstKey", aBurstKey);
		props.put("recipients", new ArrayList<IBaseClass>());
		props.put("recipientsEMail", new ArrayList<String>());
		return output;
	}

	// ---------------------------------------------------------------- prompts

	public IAsynchReply collectParameterValues(String aSearchPath, List<? extends IParameterValue> aParameters, List<? extends IOption> aOptions) {
		return prompt(specificationOf(aSearchPath), params(aParameters), "complete", true);
	}

	public IAsynchReply forward(IAsynchRequest aRequest, List<? extends IParameterValue> aParameters, List<? extends IOption> aOptions) {
		Conversation conversation = (Conversation) server().conversation(idOf(aRequest));
		server().endConversation(idOf(aRequest));
		conversation.params.putAll(params(aParameters));
		return prompt(conversation.spec, conversation.params, "complete", false);
	}

	public IAsynchReply back(IAsynchRequest aRequest, List<? extends IParameterValue> aParameters, List<? extends IOption> aOptions) {
		return forward(aRequest, aParameters, aOptions);
	}

	/**
	 * Complete without details when every required parameter has a value (all: when there is no
	 * parameter); else the prompt page with a field for each parameter that has none (all: for each
	 * parameter), in a conversation that forward continues.
	 */
	private IAsynchReply prompt(String aSpec, Map<String, List<?>> aParams, String aStatus, boolean aAll) {
		List<IParameter> missing = aAll ? engine(aSpec, aParams).parameters() : engine(aSpec, aParams).missingParameters();
		if (missing.isEmpty()) {
			return reply(null, "complete");
		}
		StringBuilder page = new StringBuilder("<html><head><title>Prompt</title></head><body>\n<FORM name=\"formWarpRequest\" method=\"post\">\n");
		for (IParameter each : missing) {
			String name = StringEscapeUtils.escapeHtml(each.getName());
			page.append("<script>genTextBox(\"p_").append(name).append("\", 'formWarpRequest', \"").append(name).append("\", '").append(each.getType().getValue())
					.append("');</script>\n<label>").append(name).append("</label> <input type=\"text\" name=\"p_").append(name).append("\"/><br/>\n");
		}
		page.append("</FORM>\n</body></html>\n");
		Conversation conversation = new Conversation();
		conversation.spec = aSpec;
		conversation.params = aParams;
		List<IAsynchDetail> details = new ArrayList<IAsynchDetail>();
		if (aStatus.equals("prompting")) {
			details.add(detail(IAsynchDetailReportStatus.class, "status", new CognosEnum("asynchDetailReportStatus", "prompting")));
		}
		details.add(detail(IAsynchDetailReportOutput.class, "outputPages", list(page.toString()), "outputObjects", new ArrayList<IBaseClass>()));
		return reply(server().converse(conversation), "complete", details.toArray(new IAsynchDetail[0]), "forward", "back");
	}

	// ---------------------------------------------------------------- other requests

	public IAsynchReply wait(IAsynchRequest aRequest, List<? extends IParameterValue> aParameters, List<? extends IOption> aOptions) {
		return getOutput(aRequest, aParameters, aOptions);
	}

	/** The page on view of a run that has more pages. */
	public IAsynchReply getOutput(IAsynchRequest aRequest, List<? extends IParameterValue> aParameters, List<? extends IOption> aOptions) {
		return page((Conversation) server().conversation(idOf(aRequest)), idOf(aRequest));
	}

	public IAsynchReply cancel(IAsynchRequest aRequest) {
		server().endConversation(idOf(aRequest));
		return reply(null, "conversationComplete");
	}

	/** At the severity "information", the defects come with the SQL of each query. */
	public IAsynchReply validateSpecification(IAsynchSpecification aSpecification, List<? extends IParameterValue> aParameters, List<? extends IOption> aOptions) {
		String defects = engine((String) FusionBean.props(aSpecification).get("value"), params(aParameters))
				.defects("information".equals(value(options(aOptions).get("severity"))));
		return reply(null, "complete", detail(IAsynchDetailReportValidation.class, "defects", defects));
	}

	public IAsynchReply getParametersSpecification(IAsynchSpecification aSpecification, List<?> aParameters, List<? extends IOption> aOptions) {
		List<IParameter> parameters = engine((String) FusionBean.props(aSpecification).get("value"), params((List<IParameterValue>) aParameters)).parameters();
		return reply(null, "complete", detail(IAsynchDetailParameters.class, "parameters", parameters));
	}

	/** The report with its spec; the stand-in's specs are of the current version already, so an upgrade leaves them as they are. */
	public IAsynchReply query(String aSearchPath, List<?> aParameters, List<? extends IOption> aOptions) {
		IReport report = FusionBean.create(IReport.class);
		report.setSearchPath(aSearchPath);
		FusionBean.props(report).put("specification", specificationOf(aSearchPath));
		return reply(null, "complete", detail(IAsynchDetailReportObject.class, "report", report));
	}

	/** The connection works when the signon of the credential belongs to a connection with that connection string. */
	public IAsynchReply testDataSourceConnection(String aConnectionString, String aCredentials) {
		String signon;
		try {
			signon = DocumentHelper.parseText(aCredentials).valueOf("//dataSourceSignon");
		} catch (DocumentException e) {
			throw BiServer.fault("QE-DEF-0285", "error", "The logon failed: the credential is not well formed.");
		}
		BiServer.Logon logon = session.getLogon();
		if (signon.length() == 0 || server().select(logon, signon).isEmpty() || !"dataSourceConnection".equals(server().objectClassOf(logon, signon + "/.."))
				|| !String.valueOf(aConnectionString).equals(server().propsOf(logon, signon + "/..").get("connectionString"))) {
			throw BiServer.fault("QE-DEF-0285", "error", "The logon failed: the signon " + signon + " does not open the connection " + aConnectionString + ".");
		}
		return reply(null, "complete");
	}

	/** The package metadata or the function list of the package a metadata request names. */
	private IAsynchReply metadata(String aRequest) {
		try {
			Document request = DocumentHelper.parseText(aRequest);
			String connection = request.valueOf("//metadataRequest/@connection");
			PackageData data = connection.length() == 0 ? null : server().dataOf(session.getLogon(), connection);
			if (data == null) {
				throw BiServer.fault("RSV-SRV-0063", "error", "The package " + connection + " has no metadata.");
			}
			String metadata = request.selectSingleNode("//Functions") != null ? PackageData.functions() : data.metadata(request);
			return reply(null, "complete", detail(IAsynchDetailReportMetadata.class, "metadata", metadata));
		} catch (DocumentException e) {
			throw BiServer.fault("RSV-SRV-0063", "error", "The metadata request is not well formed: " + e.getMessage());
		} catch (IllegalArgumentException e) {
			throw BiServer.fault("RSV-SRV-0063", "error", e.getMessage());
		}
	}

	// ---------------------------------------------------------------- helpers

	private BiServer server() {
		return session.getServer();
	}

	/** An engine for a spec and the data of the package of its model path. */
	private ReportEngine engine(String aSpec, Map<String, List<?>> aParams) {
		try {
			ReportEngine engine = new ReportEngine(aSpec, null, aParams);
			String modelPath = engine.getSpec().valueOf("/report/modelPath").trim();
			return modelPath.length() == 0 ? engine : new ReportEngine(aSpec, server().dataOf(session.getLogon(), modelPath), aParams);
		} catch (IllegalArgumentException e) {
			throw BiServer.fault("PRS-BKP-0055", "error", e.getMessage());
		}
	}

	/** The options by name: the value of each, or the option itself when it has no single value (saveAs). */
	static Map<String, Object> options(List<?> aOptions) {
		Map<String, Object> options = new HashMap<String, Object>();
		for (Object each : aOptions == null ? Collections.emptyList() : aOptions) {
			Map<String, Object> props = FusionBean.props(each);
			options.put(((ICognosEnum) props.get("name")).getValue(), props.containsKey("value") ? props.get("value") : each);
		}
		return options;
	}

	static Map<String, List<?>> params(List<? extends IParameterValue> aParameters) {
		Map<String, List<?>> params = new LinkedHashMap<String, List<?>>();
		for (IParameterValue each : aParameters == null ? Collections.<IParameterValue>emptyList() : aParameters) {
			params.put(each.getName(), each.getValue());
		}
		return params;
	}

	private static Object value(Object aValue) {
		return aValue instanceof ICognosEnum ? ((ICognosEnum) aValue).getValue() : aValue;
	}

	private static String idOf(IAsynchRequest aRequest) {
		return (String) FusionBean.props(aRequest).get("conversation");
	}

	private static <T> List<T> list(T aValue) {
		return new ArrayList<T>(Collections.singletonList(aValue));
	}

	static <T extends IAsynchDetail> T detail(Class<T> aType, Object... aProps) {
		T detail = FusionBean.create(aType);
		for (int i = 0; i < aProps.length; i += 2) {
			FusionBean.props(detail).put((String) aProps[i], aProps[i + 1]);
		}
		return detail;
	}

	private IAsynchReply reply(String aConversation, String aStatus, IAsynchDetail... aDetails) {
		return reply(aConversation, aStatus, aDetails, (String) null);
	}

	private IAsynchReply reply(String aConversation, String aStatus, IAsynchDetail aDetail, String aSecondary) {
		return reply(aConversation, aStatus, new IAsynchDetail[] { aDetail }, aSecondary);
	}

	/** A reply: its status, details, the primary request (naming the conversation, if any) and the secondary requests offered. */
	static IAsynchReply reply(final String aConversation, String aStatus, IAsynchDetail[] aDetails, String... aSecondary) {
		final Map<String, Object> props = new HashMap<String, Object>();
		props.put("status", new CognosEnum("asynchReplyStatus", aStatus));
		props.put("details", new ArrayList<IAsynchDetail>(Arrays.asList(aDetails)));
		IAsynchRequest primary = FusionBean.create(IAsynchRequest.class);
		FusionBean.props(primary).put("conversation", aConversation);
		props.put("primaryRequest", primary);
		List<IAsynchSecondaryRequest> secondary = new ArrayList<IAsynchSecondaryRequest>();
		for (String each : aSecondary) {
			if (each != null) {
				IAsynchSecondaryRequest request = FusionBean.create(IAsynchSecondaryRequest.class);
				FusionBean.props(request).put("name", each);
				secondary.add(request);
			}
		}
		props.put("secondaryRequests", secondary);
		return new IAsynchReply() {
			public void cancel() {
				// the server keeps nothing for a reply but its conversation, which the service's cancel ends
			}

			public List<IAsynchDetail> getDetails() {
				return (List<IAsynchDetail>) props.get("details");
			}

			public IAsynchRequest getPrimaryRequest() {
				return (IAsynchRequest) props.get("primaryRequest");
			}

			public List<IAsynchSecondaryRequest> getSecondaryRequests() {
				return (List<IAsynchSecondaryRequest>) props.get("secondaryRequests");
			}

			public IAsynchReplyStatusEnum getStatus() {
				return (IAsynchReplyStatusEnum) props.get("status");
			}
		};
	}
}
