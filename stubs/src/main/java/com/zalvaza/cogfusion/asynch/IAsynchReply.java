// Stand-in for the BI client library (com.zalvaza.cogfusion), written from the project's callers: the client interface IAsynchReply, with the members the callers use
package com.zalvaza.cogfusion.asynch;

import com.zalvaza.cogfusion.enumeration.IAsynchReplyStatusEnum;
import java.util.List;

public interface IAsynchReply {
	void cancel();
	List<IAsynchDetail> getDetails();
	IAsynchRequest getPrimaryRequest();
	List<IAsynchSecondaryRequest> getSecondaryRequests();
	IAsynchReplyStatusEnum getStatus();
}
