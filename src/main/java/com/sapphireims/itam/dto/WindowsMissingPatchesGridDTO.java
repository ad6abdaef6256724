/*
 * A mutable bean for one row of the Windows missing patches grid, with a getter and a setter per
 * String field and nothing else. Jackson binds JSON to properties named after the accessors and
 * skips unknown keys.
 */
package com.sapphireims.itam.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/** A row of the Windows missing patches grid. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class WindowsMissingPatchesGridDTO
{
	/**
	 * This row has no patchID field, unlike the Linux missing patches row, so a JSON patchID key
	 * is skipped rather than rejected.
	 */
	private String sno;
	/**
	 * affectedNodes and systemCount are separate fields; nothing here derives one from the other.
	 */
	private String affectedNodes;
	private String systemid;
	private String hostName;
	private String isvpnclient;
	private String ipAddress;
	private String agentType;
	/**
	 * The misspelling is part of the accessor names and therefore of the JSON key; renaming the
	 * accessors changes the key that senders must use.
	 */
	private String sapphireIMSAgentVesrion;
	private String kbArticle;
	private String packageName;
	/**
	 * severity, classification and productType are free text; the class limits none of them to a
	 * fixed set.
	 */
	private String severity;
	/**
	 * This row has siteName but no siteID.
	 */
	private String siteName;
	/**
	 * size is text, so any unit or formatting comes with the value.
	 */
	private String size;
	/**
	 * status is distinct from patchApprovalStatus and downloadStatus; each one is set on its own.
	 */
	private String status;
	/**
	 * releaseDate is a preformatted string, not a date; nothing here parses it.
	 */
	private String releaseDate;
	private String systemCount;
	/**
	 * bulletinID and kbArticle are stored side by side with no check between them.
	 */
	private String bulletinID;
	private String description;
	private String classification;
	private String productType;
	/**
	 * patchApprovalStatus and approvalString are separate fields with no link, so each must be set
	 * when filling a row.
	 */
	private String patchApprovalStatus;
	private String approvalString;
	/**
	 * Among the grid rows shown, downloadStatus appears only in this one.
	 */
	private String downloadStatus;

	public String getSno()
	{
		return sno;
	}

	public void setSno(String sno)
	{
		this.sno = sno;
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

	public String getSeverity()
	{
		return severity;
	}

	public void setSeverity(String severity)
	{
		this.severity = severity;
	}

	public String getSiteName()
	{
		return siteName;
	}

	public void setSiteName(String siteName)
	{
		this.siteName = siteName;
	}

	public String getSize()
	{
		return size;
	}

	public void setSize(String size)
	{
		this.size = size;
	}

	public String getStatus()
	{
		return status;
	}

	public void setStatus(String status)
	{
		this.status = status;
	}

	public String getReleaseDate()
	{
		return releaseDate;
	}

	public void setReleaseDate(String releaseDate)
	{
		this.releaseDate = releaseDate;
	}

	public String getSystemCount()
	{
		return systemCount;
	}

	public void setSystemCount(String systemCount)
	{
		this.systemCount = systemCount;
	}

	public String getBulletinID()
	{
		return bulletinID;
	}

	public void setBulletinID(String bulletinID)
	{
		this.bulletinID = bulletinID;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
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

	public String getPatchApprovalStatus()
	{
		return patchApprovalStatus;
	}

	public void setPatchApprovalStatus(String patchApprovalStatus)
	{
		this.patchApprovalStatus = patchApprovalStatus;
	}

	public String getApprovalString()
	{
		return approvalString;
	}

	public void setApprovalString(String approvalString)
	{
		this.approvalString = approvalString;
	}

	public String getDownloadStatus()
	{
		return downloadStatus;
	}

	public void setDownloadStatus(String downloadStatus)
	{
		this.downloadStatus = downloadStatus;
	}
}
