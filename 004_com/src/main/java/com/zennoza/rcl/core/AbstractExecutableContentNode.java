/*
 * Base class for content nodes that can be run as report targets. Beyond the content node, it
 * holds the folder for its execution requests and three processor chains, one each for the
 * pre-execution, output and post-execution stages. It also holds the names of four queues:
 * pre-execute, execute, download and post-execute. parametersSatisfied merges the target report's
 * default inputs into this node's inputs, then asks the report whether they meet its requirements.
 * isExecutable returns true here, and equals and hashCode extend the superclass with the four
 * queue names only.
 */
package com.zennoza.rcl.core;

import com.zennoza.rcl.reportservice.ReportExecutionRequestFolder;
import com.zennoza.rcl.reportservice.ReportExecutionRequestFolderReferenceAdapter;
import com.zennoza.rcl.security.IRclUser;

import java.util.Set;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlRootElement
public abstract class AbstractExecutableContentNode extends AbstractContentNode implements IReportExecutionRequestTarget {

	/**
	 * Set by both full constructors or by setRerFolder; the no-argument constructor leaves it
	 * null.
	 */
	private ReportExecutionRequestFolder rerFolder;

	//***************************************************
	//*                CASCADE DELETE NV'S              *
	//***************************************************

	/**
	 * These are used to do cascade deletes on rer's. DO NOT EVER LOAD THEM THROUGH THIS PROPERTY!!!!!!!!!!!!!!!!!!!!!!!!
	 */
	private Set rersForCascadingDelete;

    //******************************************************
    //**          EXECUTIONS TRACKING PROPERTIES          **
    //******************************************************

    /**
     * The chain of pre-execution processors for this report target.
     */
    private RerProcessorChain rerPreExecutionProcessorsChain;

    /**
     * The chain of output execution processors for this report target.
     */
    private RerProcessorChain rerOutputExecutionProcessorsChain;

    /**
     * The chain of post-execution processors for this report target.
     */
    private RerProcessorChain rerPostExecutionProcessorsChain;

    /**
     * Plain names with no checking. Unlike the folder and the processor chains, they take part in
     * equals and hashCode.
     */
    private String preExecuteQueueName;
    private String executeQueueName;
    private String downloadQueueName;
    private String postExecuteQueueName;


	/**
	 * Leaves rerFolder, the chains and the queue names null until their setters are called.
	 */
	protected AbstractExecutableContentNode() {
		super();
	}


	/**
	 * Hands name, parent folder, display sequence, owner and locale to the content node, and keeps
	 * the request folder here.
	 */
	protected AbstractExecutableContentNode(String aName, ContentFolder aParentFolder, ReportExecutionRequestFolder aRerFolder, int aDisplaySequence, IRclUser aOwner, RclLocale aRclLocale) {
		super(aName, aParentFolder, aDisplaySequence, aOwner, aRclLocale);
		rerFolder = aRerFolder;
	}


	/**
	 * Same as above but for a multi-language name; no locale is passed on.
	 */
	protected AbstractExecutableContentNode(MLString aMLName, ContentFolder aParentFolder, ReportExecutionRequestFolder aRerFolder, int aDisplaySequence, IRclUser aOwner) {
		super(aMLName, aParentFolder, aDisplaySequence, aOwner);
		rerFolder = aRerFolder;
	}


	public void setRerFolder(ReportExecutionRequestFolder aRerFolder){
		rerFolder = aRerFolder;
	}


    /**
     * The adapter decides how the folder is written in XML, whereas the processor chains below are
     * excluded from XML altogether.
     */
    @XmlJavaTypeAdapter(ReportExecutionRequestFolderReferenceAdapter.class)
	public ReportExecutionRequestFolder getRerFolder(){
		return rerFolder;
	}


	/**
	 * Returns the name of the folder that this node was executed from.
	 */
	public String getExecutedFromFolderName(RclLocale aRclLocale) {
		// Reads from the parent folder, so a node with no parent folder throws
		// NullPointerException here and in getExecutedFromFolderId.
		return getParentFolder().getName(aRclLocale);
	}


    public Long getExecutedFromFolderId() {
        return getParentFolder().getId();
    }


    /**
     * Protected only. The set exists for cascading deletes of execution requests and, as its field
     * comment states, must not be used to load them.
     */
    protected Set getRersForCascadingDelete() {
        return rersForCascadingDelete;
    }


    protected void setRersForCascadingDelete(Set aRersForCascadingDelete) {
        rersForCascadingDelete = aRersForCascadingDelete;
    }


	/**
	 * The inputs are merged with the report's defaults before the test, so the test sees the
	 * merged inputs. mergeWithDefaults is called only for its effect on rei; no result is kept.
	 */
	public RerPreSubmissionTestResult parametersSatisfied() {
        ReportExecutionInputs rei = getReportExecutionInputs();
        Report targetReport = getTargetReport();
        rei.mergeWithDefaults(targetReport.getDefaultReportExecutionInputs());
        return targetReport.testIfInputsSatisfyRequirements(rei);
	}

    //*******************************************************
    // **  getters and setters for Execution Processors   **
    //*******************************************************

    @XmlTransient
    public RerProcessorChain getRerPreExecutionProcessorsChain() {
        return rerPreExecutionProcessorsChain;
    }


    /**
     * None of the three chains is copied or checked for null, and none affects equals or hashCode.
     */
    public void setRerPreExecutionProcessorsChain(RerProcessorChain aRerPreExecutionProcessorsChain) {
        rerPreExecutionProcessorsChain = aRerPreExecutionProcessorsChain;
    }


    @XmlTransient
    public RerProcessorChain getRerOutputExecutionProcessorsChain() {
        return rerOutputExecutionProcessorsChain;
    }


    public void setRerOutputExecutionProcessorsChain(RerProcessorChain aRerOutputExecutionProcessorsChain) {
        rerOutputExecutionProcessorsChain = aRerOutputExecutionProcessorsChain;
    }


    @XmlTransient
    public RerProcessorChain getRerPostExecutionProcessorsChain() {
        return rerPostExecutionProcessorsChain;
    }


    public void setRerPostExecutionProcessorsChain(RerProcessorChain aRerPostExecutionProcessorsChain) {
        rerPostExecutionProcessorsChain = aRerPostExecutionProcessorsChain;
    }

    //*******************************************************
    // **  getters and setters for Execution Message Q's  **
    //*******************************************************

    public String getPreExecuteQueueName() {
        return preExecuteQueueName;
    }


    public void setPreExecuteQueueName(String aPreExecuteQueueName) {
        preExecuteQueueName = aPreExecuteQueueName;
    }


    public String getExecuteQueueName() {
        return executeQueueName;
    }


    public void setExecuteQueueName(String aExecuteQueueName) {
        executeQueueName = aExecuteQueueName;
    }


    public String getDownloadQueueName() {
        return downloadQueueName;
    }


    public void setDownloadQueueName(String aDownloadQueueName) {
        downloadQueueName = aDownloadQueueName;
    }


    public String getPostExecuteQueueName() {
        return postExecuteQueueName;
    }


    public void setPostExecuteQueueName(String aPostExecuteQueueName) {
        postExecuteQueueName = aPostExecuteQueueName;
    }


    //****************************
    //** BASE INTERFACE METHODS **
    //****************************

    public boolean isExecutable() {
		// Every subclass counts as executable unless it overrides this.
		return true;
	}


    //****************************
    //** EQUALS & HASHCODE **
    //****************************

    public boolean equals(Object o) {
        // Relies on the superclass for node equality and adds only the four queue names.
        // rerFolder, the processor chains and the cascade set do not affect the result.
        if(this == o)
            return true;
        if(!(o instanceof AbstractExecutableContentNode))
            return false;
        if(!super.equals(o))
            return false;

        final AbstractExecutableContentNode that = (AbstractExecutableContentNode) o;

        if(downloadQueueName != null ? !downloadQueueName.equals(that.downloadQueueName) : that.downloadQueueName != null)
            return false;
        if(executeQueueName != null ? !executeQueueName.equals(that.executeQueueName) : that.executeQueueName != null)
            return false;
        if(postExecuteQueueName != null ? !postExecuteQueueName.equals(that.postExecuteQueueName) : that.postExecuteQueueName != null)
            return false;
        if(preExecuteQueueName != null ? !preExecuteQueueName.equals(that.preExecuteQueueName) : that.preExecuteQueueName != null)
            return false;

        return true;
    }


    /**
     * Uses the same fields as equals: it starts from the superclass hash and multiplies by 31
     * before adding each queue name, and a null name adds 0.
     */
    public int hashCode() {
        int result;
        result = super.hashCode();
        result = 31 * result + (preExecuteQueueName != null ? preExecuteQueueName.hashCode() : 0);
        result = 31 * result + (executeQueueName != null ? executeQueueName.hashCode() : 0);
        result = 31 * result + (downloadQueueName != null ? downloadQueueName.hashCode() : 0);
        result = 31 * result + (postExecuteQueueName != null ? postExecuteQueueName.hashCode() : 0);
        return result;
    }


}
