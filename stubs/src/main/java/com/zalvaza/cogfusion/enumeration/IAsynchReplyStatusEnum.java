// Stand-in for the BI client library (com.zalvaza.cogfusion), written from the project's callers: type IAsynchReplyStatusEnum
package com.zalvaza.cogfusion.enumeration;

public interface IAsynchReplyStatusEnum extends ICognosEnum {
}
