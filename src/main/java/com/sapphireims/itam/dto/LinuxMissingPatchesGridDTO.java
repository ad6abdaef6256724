/*
 * A mutable bean for one row of the Linux missing patches grid, with a getter and a setter per
 * field and no other logic. Every field is a String, so counts and IDs travel as text. Jackson
 * maps JSON keys to properties named after the accessors and skips keys that match none instead of
 * failing.
 */
package com.sapphireims.itam.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/** A row of the Linux missing patches grid. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LinuxMissingPatchesGridDTO
{
	private String sno;
	/**
	 * Unlike the Windows missing patches row, this row carries its own patch ID.
	 */
	private String patchID;
	/**
	 * affectedNodes and systemid are separate fields; nothing here derives one from the other.
	 */
	private String affectedNodes;
	private String systemid;
	private String hostName;
	private String isvpnclient;
	private String ipAddress;
	private String agentType;
	/**
	 * The misspelling is part of the accessor names, so it is also the JSON key; renaming the
	 * accessors changes the key that senders must use.
	 */
	private String sapphireIMSAgentVesrion;
	private String kbArticle;
	private String packageName;
	private String patchVersion;
	/**
	 * OS type is plain text that nothing here checks.
	 */
	private String osType;
	/**
	 * siteID and siteName are set independently; nothing here checks that they belong together.
	 */
	private String siteID;
	private String siteName;
	/**
	 * A count held as text; nothing here parses or checks it.
	 */
	private String systemCount;
	/**
	 * approvalStatus and approvalString are separate fields that nothing here keeps in step, so
	 * whoever fills the row must set each one.
	 */
	private String approvalStatus;
	private String approvalString;

	public String getSno()
	{
		return sno;
	}

	public void setSno(String sno)
	{
		this.sno = sno;
	}

	public String getPatchID()
	{
		return patchID;
	}

	public void setPatchID(String patchID)
	{
		this.patchID = patchID;
	}

	public String getAffectedNodes()
	{
		return affectedNodes;
	}

	public void setAffectedNodes(String affectedNodes)
	{
		this.affectedNodes = affectedNodes;
	}

	public String getSystemid()
	{
		return systemid;
	}

	public void setSystemid(String systemid)
	{
		this.systemid = systemid;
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

	public String getIpAddress()
	{
		return ipAddress;
	}

	public void setIpAddress(String ipAddress)
	{
		this.ipAddress = ipAddress;
	}

	public String getAgentType()
	{
		return agentType;
	}

	public void setAgentType(String agentType)
	{
		this.agentType = agentType;
	}

	public String getSapphireIMSAgentVesrion()
	{
		return sapphireIMSAgentVesrion;
	}

	public void setSapphireIMSAgentVesrion(String sapphireIMSAgentVesrion)
	{
		this.sapphireIMSAgentVesrion = sapphireIMSAgentVesrion;
	}

	public String getKbArticle()
	{
		return kbArticle;
	}

	public void setKbArticle(String kbArticle)
	{
		this.kbArticle = kbArticle;
	}

	public String getPackageName()
	{
		return packageName;
	}

	public void setPackageName(String packageName)
	{
		this.packageName = packageName;
	}

	public String getPatchVersion()
	{
		return patchVersion;
	}

	public void setPatchVersion(String patchVersion)
	{
		this.patchVersion = patchVersion;
	}

	public String getOsType()
	{
		return osType;
	}

	public void setOsType(String osType)
	{
		this.osType = osType;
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

	public String getSystemCount()
	{
		return systemCount;
	}

	public void setSystemCount(String systemCount)
	{
		this.systemCount = systemCount;
	}

	public String getApprovalStatus()
	{
		return approvalStatus;
	}

	public void setApprovalStatus(String approvalStatus)
	{
		this.approvalStatus = approvalStatus;
	}

	public String getApprovalString()
	{
		return approvalString;
	}

	public void setApprovalString(String approvalString)
	{
		this.approvalString = approvalString;
	}
}
