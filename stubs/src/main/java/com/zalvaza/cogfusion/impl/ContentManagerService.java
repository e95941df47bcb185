// Stand-in for the BI client library (com.zalvaza.cogfusion), written from the project's callers: the content manager service, answered by the in-memory BI server.
package com.zalvaza.cogfusion.impl;

import com.zalvaza.cogfusion.IAddOptions;
import com.zalvaza.cogfusion.ICognosSession;
import com.zalvaza.cogfusion.ICopyOptions;
import com.zalvaza.cogfusion.IDeleteOptions;
import com.zalvaza.cogfusion.IMoveOptions;
import com.zalvaza.cogfusion.IQueryOptions;
import com.zalvaza.cogfusion.IQueryReply;
import com.zalvaza.cogfusion.IQueryRequest;
import com.zalvaza.cogfusion.ISort;
import com.zalvaza.cogfusion.IUpdateOptions;
import com.zalvaza.cogfusion.content.IBaseClass;
import com.zalvaza.cogfusion.enumeration.ICognosEnum;
import com.zalvaza.cogfusion.enumeration.IPropEnum;
import com.zalvaza.cogfusion.service.IContentManagerService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ContentManagerService extends AbstractService implements IContentManagerService {

	public ContentManagerService(CognosSession aSession) {
		super(aSession);
	}

	public List<IBaseClass> query(String aSearchPath, List<IPropEnum> aProps, List<ISort> aSorts, IQueryOptions aOptions) {
		return session.getServer().query(session.getLogon(), aSearchPath, BiServer.names(aProps), aSorts, aOptions);
	}

	public List<IQueryReply> queryMultiple(List<IQueryRequest> aRequests) {
		List<IQueryReply> replies = new ArrayList<IQueryReply>();
		for (IQueryRequest each : aRequests) {
			IQueryReply reply = FusionBean.create(IQueryReply.class);
			FusionBean.props(reply).put("queryResult", query(each.getSearch(), (List<IPropEnum>) FusionBean.props(each).get("properties"), null, null));
			replies.add(reply);
		}
		return replies;
	}

	public List<IBaseClass> add(String aParentPath, List<? extends IBaseClass> aObjects, IAddOptions aOptions) {
		return session.getServer().add(session.getLogon(), aParentPath, aObjects, updateAction(aOptions));
	}

	public List<IBaseClass> update(List<? extends IBaseClass> aObjects, IUpdateOptions aOptions) {
		return session.getServer().update(session.getLogon(), aObjects,
				BiServer.names(aOptions == null ? null : (List<IPropEnum>) FusionBean.props(aOptions).get("returnProperties")));
	}

	public int delete(List<? extends IBaseClass> aObjects, IDeleteOptions aOptions) {
		return session.getServer().delete(session.getLogon(), aObjects, aOptions != null && Boolean.TRUE.equals(FusionBean.props(aOptions).get("recursive")));
	}

	public List<IBaseClass> copy(List<? extends IBaseClass> aObjects, String aTargetPath, ICopyOptions aOptions) {
		return copyRename(aObjects, aTargetPath, null, aOptions);
	}

	public List<IBaseClass> copyRename(List<? extends IBaseClass> aObjects, String aTargetPath, List<String> aNames, ICopyOptions aOptions) {
		return session.getServer().copy(session.getLogon(), aObjects, aTargetPath, aNames, updateAction(aOptions),
				aOptions == null || !Boolean.FALSE.equals(FusionBean.props(aOptions).get("recursive")));
	}

	public List<IBaseClass> move(List<? extends IBaseClass> aObjects, String aTargetPath, IMoveOptions aOptions) {
		return moveRename(aObjects, aTargetPath, null, aOptions);
	}

	public List<IBaseClass> moveRename(List<? extends IBaseClass> aObjects, String aTargetPath, List<String> aNames, IMoveOptions aOptions) {
		return session.getServer().move(session.getLogon(), aObjects, aTargetPath, aNames, updateAction(aOptions));
	}

	public ICognosSession getSession() {
		return session;
	}

	public void logoff() {
		session.logoff();
	}

	/** The update action of add, copy and move options: fail (the default), replace or update. */
	private static String updateAction(Object aOptions) {
		Map<String, Object> options = aOptions == null ? null : FusionBean.props(aOptions);
		return options == null || options.get("updateAction") == null ? "fail" : ((ICognosEnum) options.get("updateAction")).getValue();
	}
}
