// Stand-in for the BI client library (com.zalvaza.cogfusion), written from the project's callers: the client interface IHistoryDetailRequestArguments, with the members the callers use
package com.zalvaza.cogfusion.content;

import com.zalvaza.cogfusion.option.IOption;
import java.util.List;

public interface IHistoryDetailRequestArguments extends IBaseHistoryDetail {
	List<IOption> getOptions();
}
