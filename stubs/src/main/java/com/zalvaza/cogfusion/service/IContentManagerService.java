// Stand-in for the BI client library (com.zalvaza.cogfusion), written from the project's callers: the client interface IContentManagerService, with the members the callers use
package com.zalvaza.cogfusion.service;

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
import com.zalvaza.cogfusion.enumeration.IPropEnum;
import java.util.List;

public interface IContentManagerService extends ICognosService {
	List<IBaseClass> query(String aSearchPath, List<IPropEnum> aProps, List<ISort> aSorts, IQueryOptions aOptions);
	List<IQueryReply> queryMultiple(List<IQueryRequest> aRequests);
	List<IBaseClass> add(String aParentPath, List<? extends IBaseClass> aObjects, IAddOptions aOptions);
	List<IBaseClass> update(List<? extends IBaseClass> aObjects, IUpdateOptions aOptions);
	int delete(List<? extends IBaseClass> aObjects, IDeleteOptions aOptions);
	List<IBaseClass> copy(List<? extends IBaseClass> aObjects, String aTargetPath, ICopyOptions aOptions);
	List<IBaseClass> copyRename(List<? extends IBaseClass> aObjects, String aTargetPath, List<String> aNames, ICopyOptions aOptions);
	List<IBaseClass> move(List<? extends IBaseClass> aObjects, String aTargetPath, IMoveOptions aOptions);
	List<IBaseClass> moveRename(List<? extends IBaseClass> aObjects, String aTargetPath, List<String> aNames, IMoveOptions aOptions);
	ICognosSession getSession();
	void logoff();
}
