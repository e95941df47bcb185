// Stand-in for the BI client library (com.zalvaza.cogfusion), written from the project's callers: the values of the asynchReplyStatus enumeration
package com.zalvaza.cogfusion.enumeration.factory;

import com.zalvaza.cogfusion.enumeration.IAsynchReplyStatusEnum;
import com.zalvaza.cogfusion.impl.enumeration.CognosEnum;

public interface IAsynchReplyStatusEnumFactory {
	default IAsynchReplyStatusEnum Complete() { return fromValue("complete"); }
	default IAsynchReplyStatusEnum ConversationComplete() { return fromValue("conversationComplete"); }
	default IAsynchReplyStatusEnum StillWorking() { return fromValue("stillWorking"); }
	default IAsynchReplyStatusEnum Working() { return fromValue("working"); }
	default IAsynchReplyStatusEnum fromValue(String aValue) { return new CognosEnum("asynchReplyStatus", aValue); }
}
