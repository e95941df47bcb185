// Stand-in for the BI client library (com.zalvaza.cogfusion), written from the project's callers: the client interface IHistory, with the members the callers use
package com.zalvaza.cogfusion.content;

import java.util.Calendar;
import java.util.List;

public interface IHistory extends IUiClass {
	Calendar getActualCompletionTime();
	Calendar getActualExecutionTime();
	String getEventID();
	String getStatus();
	List<IBaseClass> getUser();
}
