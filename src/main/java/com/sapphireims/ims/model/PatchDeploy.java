/*
 * Carries one grid row as a plain bean of forty-four fields, each with a getter and setter and no
 * logic between them. Jackson ignores JSON properties that have no matching property here instead
 * of failing. Missing properties leave Strings null, ints 0 and systemStatus false.
 */
package com.sapphireims.ims.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/** A row of the patch deploy and installed patches grids (the columns of their queries and what is shown for them). */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PatchDeploy
{
	/**
	 * IDs are kept as text, so the bean parses no numbers and accepts any string, including an
	 * empty one.
	 */
	private String patchID;
	/**
	 * Held as text; the bean assigns no sequence to it.
	 */
	private String sno;
	private String systemID;
	private String siteID;
	private String hostName;
	private String siteName;
	/**
	 * Primitive, so an absent JSON value leaves false. Its getter uses the get prefix, which
	 * Jackson reads as the systemStatus property.
	 */
	private boolean systemStatus;
	private String kbArticle;
	/**
	 * These status and retry counts are primitive ints. Absent values read as 0, and Jackson's
	 * default settings also take a JSON null for them as 0.
	 */
	private int internalStatus;
	private int deployStatus;
	private int approvalStatus;
	/**
	 * Nothing here keeps reTryCount at or below maxReTryCount; each is set on its own.
	 */
	private int reTryCount;
	private int maxReTryCount;
	/**
	 * Text, not a boolean; the bean does not interpret its values.
	 */
	private String isvpnclient;
	private String datacollectiontype;
	private String agentType;
	private String agentVersion;
	/**
	 * The JSON property is spelled like the accessors, sapphireIMSAgentVesrion, so incoming data
	 * must use that exact key to fill it.
	 */
	private String sapphireIMSAgentVesrion;
	private String ipAddress;
	private String title;
	/**
	 * Held as one opaque string that the bean does not parse.
	 */
	private String jobData;
	/**
	 * Times are held as text in whatever format the caller sets; the bean neither parses nor
	 * checks them.
	 */
	private String scheduleTime;
	private String initiatedTime;
	private String completionTime;
	private String lastAttemptTime;
	/**
	 * rebootImage, severityImage, statusImage and systemStatusImage are each set on their own;
	 * nothing in this class derives them from the matching status or severity values.
	 */
	private String rebootImage;
	private String severity;
	private String severityImage;
	private String statusDescription;
	private String errorDescription;
	private String description;
	private String bulletinID;
	private String classification;
	private String productType;
	private String size;
	private String releasedDate;
	/**
	 * Separate from systemID; setting one does not change the other.
	 */
	private String systemIDString;
	/**
	 * Independent of patchID; the bean never compares or links the two.
	 */
	private String updateId;
	/**
	 * A count held as text, not an int, so it can carry any string the caller puts in.
	 */
	private String installedSystemCount;
	private String statusImage;
	private String systemStatusImage;
	/**
	 * Kept apart from agentType; nothing here converts one to the other.
	 */
	private String agentTypeString;
	/**
	 * A String, not a boolean, so its values are whatever text the caller sets.
	 */
	private String disablecheckbox;
	/**
	 * A new field needs a public getter or setter like these, since Jackson's default detection
	 * skips private fields that have no accessors.
	 */
	private String checkBoxValue;

	public String getPatchID()
	{
		return patchID;
	}

	public void setPatchID(String patchID)
	{
		this.patchID = patchID;
	}

	public String getSno()
	{
		return sno;
	}

	public void setSno(String sno)
	{
		this.sno = sno;
	}

	public String getSystemID()
	{
		return systemID;
	}

	public void setSystemID(String systemID)
	{
		this.systemID = systemID;
	}

	public String getSiteID()
	{
		return siteID;
	}

	public void setSiteID(String siteID)
	{
		this.siteID = siteID;
	}

	public String getHostName()
	{
		return hostName;
	}

	public void setHostName(String hostName)
	{
		this.hostName = hostName;
	}

	public String getSiteName()
	{
		return siteName;
	}

	public void setSiteName(String siteName)
	{
		this.siteName = siteName;
	}

	public boolean getSystemStatus()
	{
		return systemStatus;
	}

	/**
	 * Stores the argument directly with no check, like every setter in this class.
	 */
	public void setSystemStatus(boolean systemStatus)
	{
		this.systemStatus = systemStatus;
	}

	public String getKbArticle()
	{
		return kbArticle;
	}

	public void setKbArticle(String kbArticle)
	{
		this.kbArticle = kbArticle;
	}

	public int getInternalStatus()
	{
		return internalStatus;
	}

	public void setInternalStatus(int internalStatus)
	{
		this.internalStatus = internalStatus;
	}

	public int getDeployStatus()
	{
		return deployStatus;
	}

	public void setDeployStatus(int deployStatus)
	{
		this.deployStatus = deployStatus;
	}

	public int getApprovalStatus()
	{
		return approvalStatus;
	}

	public void setApprovalStatus(int approvalStatus)
	{
		this.approvalStatus = approvalStatus;
	}

	public int getReTryCount()
	{
		return reTryCount;
	}

	public void setReTryCount(int reTryCount)
	{
		this.reTryCount = reTryCount;
	}

	public int getMaxReTryCount()
	{
		return maxReTryCount;
	}

	public void setMaxReTryCount(int maxReTryCount)
	{
		this.maxReTryCount = maxReTryCount;
	}

	public String getIsvpnclient()
	{
		return isvpnclient;
	}

	public void setIsvpnclient(String isvpnclient)
	{
		this.isvpnclient = isvpnclient;
	}

	public String getDatacollectiontype()
	{
		return datacollectiontype;
	}

	public void setDatacollectiontype(String datacollectiontype)
	{
		this.datacollectiontype = datacollectiontype;
	}

	public String getAgentType()
	{
		return agentType;
	}

	public void setAgentType(String agentType)
	{
		this.agentType = agentType;
	}

	public String getAgentVersion()
	{
		return agentVersion;
	}

	public void setAgentVersion(String agentVersion)
	{
		this.agentVersion = agentVersion;
	}

	public String getSapphireIMSAgentVesrion()
	{
		return sapphireIMSAgentVesrion;
	}

	public void setSapphireIMSAgentVesrion(String sapphireIMSAgentVesrion)
	{
		this.sapphireIMSAgentVesrion = sapphireIMSAgentVesrion;
	}

	public String getIpAddress()
	{
		return ipAddress;
	}

	public void setIpAddress(String ipAddress)
	{
		this.ipAddress = ipAddress;
	}

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public String getJobData()
	{
		return jobData;
	}

	public void setJobData(String jobData)
	{
		this.jobData = jobData;
	}

	public String getScheduleTime()
	{
		return scheduleTime;
	}

	public void setScheduleTime(String scheduleTime)
	{
		this.scheduleTime = scheduleTime;
	}

	public String getInitiatedTime()
	{
		return initiatedTime;
	}

	public void setInitiatedTime(String initiatedTime)
	{
		this.initiatedTime = initiatedTime;
	}

	public String getCompletionTime()
	{
		return completionTime;
	}

	public void setCompletionTime(String completionTime)
	{
		this.completionTime = completionTime;
	}

	public String getLastAttemptTime()
	{
		return lastAttemptTime;
	}

	public void setLastAttemptTime(String lastAttemptTime)
	{
		this.lastAttemptTime = lastAttemptTime;
	}

	public String getRebootImage()
	{
		return rebootImage;
	}

	public void setRebootImage(String rebootImage)
	{
		this.rebootImage = rebootImage;
	}

	public String getSeverity()
	{
		return severity;
	}

	public void setSeverity(String severity)
	{
		this.severity = severity;
	}

	public String getSeverityImage()
	{
		return severityImage;
	}

	public void setSeverityImage(String severityImage)
	{
		this.severityImage = severityImage;
	}

	public String getStatusDescription()
	{
		return statusDescription;
	}

	public void setStatusDescription(String statusDescription)
	{
		this.statusDescription = statusDescription;
	}

	public String getErrorDescription()
	{
		return errorDescription;
	}

	public void setErrorDescription(String errorDescription)
	{
		this.errorDescription = errorDescription;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public String getBulletinID()
	{
		return bulletinID;
	}

	public void setBulletinID(String bulletinID)
	{
		this.bulletinID = bulletinID;
	}

	public String getClassification()
	{
		return classification;
	}

	public void setClassification(String classification)
	{
		this.classification = classification;
	}

	public String getProductType()
	{
		return productType;
	}

	public void setProductType(String productType)
	{
		this.productType = productType;
	}

	public String getSize()
	{
		return size;
	}

	public void setSize(String size)
	{
		this.size = size;
	}

	public String getReleasedDate()
	{
		return releasedDate;
	}

	public void setReleasedDate(String releasedDate)
	{
		this.releasedDate = releasedDate;
	}

	public String getSystemIDString()
	{
		return systemIDString;
	}

	public void setSystemIDString(String systemIDString)
	{
		this.systemIDString = systemIDString;
	}

	public String getUpdateId()
	{
		return updateId;
	}

	public void setUpdateId(String updateId)
	{
		this.updateId = updateId;
	}

	public String getInstalledSystemCount()
	{
		return installedSystemCount;
	}

	public void setInstalledSystemCount(String installedSystemCount)
	{
		this.installedSystemCount = installedSystemCount;
	}

	public String getStatusImage()
	{
		return statusImage;
	}

	public void setStatusImage(String statusImage)
	{
		this.statusImage = statusImage;
	}

	public String getSystemStatusImage()
	{
		return systemStatusImage;
	}

	public void setSystemStatusImage(String systemStatusImage)
	{
		this.systemStatusImage = systemStatusImage;
	}

	public String getAgentTypeString()
	{
		return agentTypeString;
	}

	public void setAgentTypeString(String agentTypeString)
	{
		this.agentTypeString = agentTypeString;
	}

	public String getDisablecheckbox()
	{
		return disablecheckbox;
	}

	public void setDisablecheckbox(String disablecheckbox)
	{
		this.disablecheckbox = disablecheckbox;
	}

	public String getCheckBoxValue()
	{
		return checkBoxValue;
	}

	public void setCheckBoxValue(String checkBoxValue)
	{
		this.checkBoxValue = checkBoxValue;
	}
}
