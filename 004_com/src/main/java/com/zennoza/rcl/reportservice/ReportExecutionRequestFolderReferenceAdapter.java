/*
 * JAXB adapter that writes a folder as its path string and reads it back by looking the path up
 * through the reportExecutionRequestFolderDao bean's selectByPath, so XML carries a path reference
 * instead of the folder's contents.
 */
package com.zennoza.rcl.reportservice;

import com.zennoza.rcl.RclAppContext;
import com.zennoza.rcl.reportservice.dao.IReportExecutionRequestFolderDao;

import javax.xml.bind.annotation.adapters.XmlAdapter;

public class ReportExecutionRequestFolderReferenceAdapter extends XmlAdapter<String, ReportExecutionRequestFolder> {
   @Override
   public ReportExecutionRequestFolder unmarshal(String s) throws Exception {
      IReportExecutionRequestFolderDao dao =
            (IReportExecutionRequestFolderDao) RclAppContext.getAppContext().getBean("reportExecutionRequestFolderDao");

      return dao.selectByPath(s);
   }

   @Override
   public String marshal(ReportExecutionRequestFolder aReportExecutionRequestFolder) throws Exception {
      return aReportExecutionRequestFolder.getPath();
   }
}
