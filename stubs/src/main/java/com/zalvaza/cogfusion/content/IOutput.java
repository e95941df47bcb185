// Stand-in for the BI client library (com.zalvaza.cogfusion), written from the project's callers: the client interface IOutput, with the members the callers use
package com.zalvaza.cogfusion.content;

import java.util.List;

public interface IOutput extends IUiClass {
	String getBurstKey();
	byte[] getData();
	Long getDataSize();
	String getDataType();
	String getFormat();
	List<IBaseClass> getRecipients();
	List<String> getRecipientsEMail();
}
