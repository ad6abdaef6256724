/*
 * A mutable bean for one row of the Linux patch scan grid, with only getters and setters and no
 * logic. Every field is a String except scanStatus, which is an int. Jackson binds JSON through
 * the accessor names and ignores keys that match no property.
 */
package com.sapphireims.itam.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/** A row of the Linux patch scan grid. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LinuxPatchScanGridDTO
{
	private String sno;
	/**
	 * divID and jobData are opaque text to this class; it neither parses nor checks them.
	 */
	private String divID;
	private String jobData;
	private String hostName;
	private String isvpnclient;
	/**
	 * The misspelt name is also the JSON key, because Jackson takes property names from the
	 * accessors; renaming it changes what senders must use.
	 */
	private String sapphireIMSAgentVesrion;
	private String agentType;
	/**
	 * lastScanned, scheduledTime and initiatedTime are held as preformatted text, not dates, so
	 * their format is whatever the code that fills the row wrote.
	 */
	private String lastScanned;
	private String scanResult;
	private String systemID;
	/**
	 * Missing patch and service pack counts are strings; nothing here parses them.
	 */
	private String missingPatches;
	private String missingServicePacks;
	private String ipAddress;
	private String scheduledTime;
	private String initiatedTime;
	private String osType;
	private String systemStatus;
	/**
	 * siteID and siteName are separate; nothing checks that they belong together.
	 */
	private String siteID;
	private String siteName;
	/**
	 * Among the grid rows shown, only this Linux scan row has osFlavour alongside osType.
	 */
	private String osFlavour;
	/**
	 * This is the only int field: it reads 0 until set, and a JSON value for it must parse as a
	 * number, whereas the String fields take any text.
	 */
	private int scanStatus;
	/**
	 * The text companion of scanStatus; nothing derives it from the int, so the two can disagree
	 * if only one is set.
	 */
	private String scanStatusString;
	/**
	 * systemStatusString and agentTypeString sit beside systemStatus and agentType with no link
	 * between them, so each pair must be set separately.
	 */
	private String systemStatusString;
	private String agentTypeString;

	public String getSno()
	{
		return sno;
	}

	public void setSno(String sno)
	{
		this.sno = sno;
	}

	public String getDivID()
	{
		return divID;
	}

	public void setDivID(String divID)
	{
		this.divID = divID;
	}

	public String getJobData()
	{
		return jobData;
	}

	public void setJobData(String jobData)
	{
		this.jobData = jobData;
	}

	public String getHostName()
	{
		return hostName;
	}

	public void setHostName(String hostName)
	{
		this.hostName = hostName;
	}

	public String getIsvpnclient()
	{
		return isvpnclient;
	}

	public void setIsvpnclient(String isvpnclient)
	{
		this.isvpnclient = isvpnclient;
	}

	public String getSapphireIMSAgentVesrion()
	{
		return sapphireIMSAgentVesrion;
	}

	public void setSapphireIMSAgentVesrion(String sapphireIMSAgentVesrion)
	{
		this.sapphireIMSAgentVesrion = sapphireIMSAgentVesrion;
	}

	public String getAgentType()
	{
		return agentType;
	}

	public void setAgentType(String agentType)
	{
		this.agentType = agentType;
	}

	public String getLastScanned()
	{
		return lastScanned;
	}

	public void setLastScanned(String lastScanned)
	{
		this.lastScanned = lastScanned;
	}

	public String getScanResult()
	{
		return scanResult;
	}

	public void setScanResult(String scanResult)
	{
		this.scanResult = scanResult;
	}

	public String getSystemID()
	{
		return systemID;
	}

	public void setSystemID(String systemID)
	{
		this.systemID = systemID;
	}

	public String getMissingPatches()
	{
		return missingPatches;
	}

	public void setMissingPatches(String missingPatches)
	{
		this.missingPatches = missingPatches;
	}

	public String getMissingServicePacks()
	{
		return missingServicePacks;
	}

	public void setMissingServicePacks(String missingServicePacks)
	{
		this.missingServicePacks = missingServicePacks;
	}

	public String getIpAddress()
	{
		return ipAddress;
	}

	public void setIpAddress(String ipAddress)
	{
		this.ipAddress = ipAddress;
	}

	public String getScheduledTime()
	{
		return scheduledTime;
	}

	public void setScheduledTime(String scheduledTime)
	{
		this.scheduledTime = scheduledTime;
	}

	public String getInitiatedTime()
	{
		return initiatedTime;
	}

	public void setInitiatedTime(String initiatedTime)
	{
		this.initiatedTime = initiatedTime;
	}

	public String getOsType()
	{
		return osType;
	}

	public void setOsType(String osType)
	{
		this.osType = osType;
	}

	public String getSystemStatus()
	{
		return systemStatus;
	}

	public void setSystemStatus(String systemStatus)
	{
		this.systemStatus = systemStatus;
	}

	public String getSiteID()
	{
		return siteID;
	}

	public void setSiteID(String siteID)
	{
		this.siteID = siteID;
	}

	public String getSiteName()
	{
		return siteName;
	}

	public void setSiteName(String siteName)
	{
		this.siteName = siteName;
	}

	public String getOsFlavour()
	{
		return osFlavour;
	}

	public void setOsFlavour(String osFlavour)
	{
		this.osFlavour = osFlavour;
	}

	public int getScanStatus()
	{
		return scanStatus;
	}

	public void setScanStatus(int scanStatus)
	{
		this.scanStatus = scanStatus;
	}

	public String getScanStatusString()
	{
		return scanStatusString;
	}

	public void setScanStatusString(String scanStatusString)
	{
		this.scanStatusString = scanStatusString;
	}

	public String getSystemStatusString()
	{
		return systemStatusString;
	}

	public void setSystemStatusString(String systemStatusString)
	{
		this.systemStatusString = systemStatusString;
	}

	public String getAgentTypeString()
	{
		return agentTypeString;
	}

	public void setAgentTypeString(String agentTypeString)
	{
		this.agentTypeString = agentTypeString;
	}
}
