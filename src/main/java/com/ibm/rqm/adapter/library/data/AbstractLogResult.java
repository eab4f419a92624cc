/*
 * Base implementation of ILogResult that keeps one execution result's data in plain fields. These
 * cover timing, machine, build, status, point counts, links, log events, custom properties, notes
 * and variables. Two growable lists hold attachment files and attachment IDs. Callers fill the
 * object through the setters and add methods, and readers get back the very objects that were
 * stored, because the getters return the lists, arrays and Properties by reference.
 */
package com.ibm.rqm.adapter.library.data;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public abstract class AbstractLogResult implements ILogResult {
    /**
     * Both lists are created in the constructor and never replaced, so getAttachments and
     * getAttachmentIds return a list rather than null even before anything is added.
     */
    ArrayList<ILogResult.Attachment> attachments;
    ArrayList<String> attachmentIds;

    
    public AbstractLogResult() {
    	attachments  = new ArrayList<ILogResult.Attachment>();
    	attachmentIds  = new ArrayList<String>();    
    }

	/**
	 * Wraps the file and content type in a new Attachment without checking either; adding the same
	 * file twice gives two entries.
	 */
	public void addAttachment(File attachment, String contentType) {
		ILogResult.Attachment att = new ILogResult.Attachment();
		att.file = attachment;
		att.contentType = contentType;
		attachments.add(att);
	}


	/**
	 * Returns the live list, so changes the caller makes to it show up in later calls and in what
	 * this object holds.
	 */
	public List<ILogResult.Attachment> getAttachments() {
		return attachments;
	}


	/**
	 * IDs are appended in call order and duplicates are kept; this list is separate from the
	 * attachments list, and nothing here pairs an ID with a file.
	 */
	public void addAttachmentId(String uuid) {
		attachmentIds.add(uuid);
	}


	public List<String> getAttachmentIds() {
		return attachmentIds;
	}
	
	/**
	 * Starts empty and has no add method in this class; entries can only be added through the list
	 * returned by getLinkContributions.
	 */
	protected ArrayList<ILogResult.LinkContribution> linkContributions = new ArrayList<ILogResult.LinkContribution>();
	protected String buildId;
	protected CustomProperty[] customProperties;
	protected String[] defectLinks;
	protected String eWILink;
	/**
	 * Both times stay 0 until set, and nothing here checks that endTime is not before startTime.
	 */
	protected long endTime;
	protected long startTime;
	protected ILogEvent[] logEvents;
	protected String machine;
	/**
	 * The point counters default to 0 and are set independently, so nothing keeps pointsAttempted
	 * consistent with the passed, failed, blocked and inconclusive counts.
	 */
	protected int pointsAttempted;
	protected int pointsBlocked;
	protected int pointsFailed;
	protected int pointsInconclusive;
	protected int pointsPassed;
	/**
	 * Null until setStatus is called.
	 */
	protected ResultStateEnum status;
	protected String testCaseLink;
	protected String testScriptLink;
	protected Properties executionVariables;
	protected String notes;

	protected Properties customAttributes;

	public List<ILogResult.LinkContribution> getLinkContributions() {
		return linkContributions;
	}

	public String getBuildId() {
		return buildId;
	}

	public CustomProperty[] getCustomProperties() {
		return customProperties;
	}

	public String[] getDefectLinks() {
		return defectLinks;
	}

	public String getEWILink() {
		return eWILink;
	}

	public long getEndTime() {
		return endTime;
	}

	public long getStartTime() {
		return startTime;
	}

	public ILogEvent[] getLogEvents() {
		return logEvents;
	}

	public String getMachine() {
		return machine;
	}

	public int getPointsAttempted() {
		return pointsAttempted;
	}

	public int getPointsBlocked() {
		return pointsBlocked;
	}

	public int getPointsFailed() {
		return pointsFailed;
	}

	public int getPointsInconclusive() {
		return pointsInconclusive;
	}

	public int getPointsPassed() {
		return pointsPassed;
	}

	public ResultStateEnum getStatus() {
		return status;
	}

	public String getTestCaseLink() {
		return testCaseLink;
	}

	public String getTestScriptLink() {
		return testScriptLink;
	}
	
	public String getNotes(){
		return notes;
	}
	
	public Properties getExecutionVariables(){
		return executionVariables;
	}
	
	public void setExecutionVariables(Properties executionVariables){
		this.executionVariables = executionVariables;
	}

	public void setBuildId(String buildId) {
		this.buildId = buildId;
	}

	public void setCustomProperties(CustomProperty[] customProperties) {
		this.customProperties = customProperties;
	}

	public void setDefectLinks(String[] defectLinks) {
		this.defectLinks = defectLinks;
	}

	public void setEWILink(String link) {
		this.eWILink = link;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public void setLogEvents(ILogEvent[] logEvents) {
		this.logEvents = logEvents;
	}

	public void setMachine(String machine) {
		this.machine = machine;
	}

	public void setPointsAttempted(int pointsAttempted) {
		this.pointsAttempted = pointsAttempted;
	}

	public void setPointsBlocked(int pointsBlocked) {
		this.pointsBlocked = pointsBlocked;
	}

	public void setPointsFailed(int pointsFailed) {
		this.pointsFailed = pointsFailed;
	}

	public void setPointsInconclusive(int pointsInconclusive) {
		this.pointsInconclusive = pointsInconclusive;
	}

	public void setPointsPassed(int pointsPassed) {
		this.pointsPassed = pointsPassed;
	}

	public void setStatus(ResultStateEnum status) {
		this.status = status;
	}

	public void setTestCaseLink(String testCaseLink) {
		this.testCaseLink = testCaseLink;
	}

	public void setTestScriptLink(String testScriptLink) {
		this.testScriptLink = testScriptLink;
	}
	
	public void setNotes(String notes) {
		this.notes = notes;
	}

	public Properties getCustomAttributes() {
		return customAttributes;
	}

	public void setCustomAttributes(Properties customAttributes) {
		this.customAttributes = customAttributes;
	}

}
