/*
 * Holds one report's form data as a mutable bean, filled by Spring binding, by the controller and
 * by ITAMReportDAO.getITAMReportMasterData. The six text fields for title, description, from time,
 * to time, time scale and time zone start at "", and their setters turn null into "".
 * customQueryID, the three chart fields and the three arrays start as null and keep whatever they
 * are given.
 */
package com.pririnia.tkd.model;

/**
 * An inventory and fault report as its form sends it: the master row (title, description, type),
 * the sub-type, the time range or time scale, the chart settings, and the selected nodes, columns
 * and advanced filters in the form's own text. Text fields are never null.
 */
public class ITAMReportModel
{
	/**
	 * Stays 0 when the request carries no reportID; the DAO looks up the saved report by this
	 * value.
	 */
	private int reportID;
	private int reportTypeID_Hidden;
	/**
	 * Filled from ParameterID 30 of the saved details by Integer.parseInt, which throws on text
	 * that is not a number.
	 */
	private int subReportTypeID;
	private String reportTitle = "";
	private String reportDescription = "";
	private String reportFromTime = "";
	private String reportToTime = "";
	private String reportTimeScale = "";
	/**
	 * Copied from the session by the controller before add, update and load. ITAMReportDAO.setTime
	 * uses it as the target zone of CONVERT_TZ when it turns a saved from/to range into the user's
	 * times.
	 */
	private String mysqlUserTimeZone = "";
	private String customQueryID;
	private String chartType;
	private String chartDisplayType;
	private String chartValueType;
	/**
	 * Entries read back from a saved report are "site&&node". A site row whose value equals All
	 * (ignoring case) adds that value followed by "&&".
	 */
	private String[] selectedNodeList;
	/**
	 * Read back as four parts joined by the DAO's SEPARATOR: the column value, then the values of
	 * ParameterIDs 1, 2 and 3 that reference it, with "" for a missing part.
	 */
	private String[] reportSelectedFields;
	private String[] reportAdvFilterDetailData;

	public int getReportID()
	{
		return reportID;
	}

	public void setReportID(int reportID)
	{
		this.reportID = reportID;
	}

	public int getReportTypeID_Hidden()
	{
		return reportTypeID_Hidden;
	}

	public void setReportTypeID_Hidden(int reportTypeID_Hidden)
	{
		this.reportTypeID_Hidden = reportTypeID_Hidden;
	}

	public int getSubReportTypeID()
	{
		return subReportTypeID;
	}

	public void setSubReportTypeID(int subReportTypeID)
	{
		this.subReportTypeID = subReportTypeID;
	}

	public String getReportTitle()
	{
		return reportTitle;
	}

	public void setReportTitle(String reportTitle)
	{
		this.reportTitle = reportTitle == null ? "" : reportTitle;
	}

	public String getReportDescription()
	{
		return reportDescription;
	}

	public void setReportDescription(String reportDescription)
	{
		this.reportDescription = reportDescription == null ? "" : reportDescription;
	}

	public String getReportFromTime()
	{
		return reportFromTime;
	}

	public void setReportFromTime(String reportFromTime)
	{
		this.reportFromTime = reportFromTime == null ? "" : reportFromTime;
	}

	public String getReportToTime()
	{
		return reportToTime;
	}

	public void setReportToTime(String reportToTime)
	{
		this.reportToTime = reportToTime == null ? "" : reportToTime;
	}

	public String getReportTimeScale()
	{
		return reportTimeScale;
	}

	public void setReportTimeScale(String reportTimeScale)
	{
		this.reportTimeScale = reportTimeScale == null ? "" : reportTimeScale;
	}

	public String getMysqlUserTimeZone()
	{
		return mysqlUserTimeZone;
	}

	public void setMysqlUserTimeZone(String mysqlUserTimeZone)
	{
		this.mysqlUserTimeZone = mysqlUserTimeZone == null ? "" : mysqlUserTimeZone;
	}

	public String getCustomQueryID()
	{
		return customQueryID;
	}

	public void setCustomQueryID(String customQueryID)
	{
		this.customQueryID = customQueryID;
	}

	public String getChartType()
	{
		return chartType;
	}

	public void setChartType(String chartType)
	{
		this.chartType = chartType;
	}

	public String getChartDisplayType()
	{
		return chartDisplayType;
	}

	public void setChartDisplayType(String chartDisplayType)
	{
		this.chartDisplayType = chartDisplayType;
	}

	public String getChartValueType()
	{
		return chartValueType;
	}

	public void setChartValueType(String chartValueType)
	{
		this.chartValueType = chartValueType;
	}

	public String[] getSelectedNodeList()
	{
		return selectedNodeList;
	}

	public void setSelectedNodeList(String[] selectedNodeList)
	{
		// Stores the array itself, not a copy, so later changes made by the caller show through
		// the getter.
		this.selectedNodeList = selectedNodeList;
	}

	public String[] getReportSelectedFields()
	{
		return reportSelectedFields;
	}

	public void setReportSelectedFields(String[] reportSelectedFields)
	{
		this.reportSelectedFields = reportSelectedFields;
	}

	public String[] getReportAdvFilterDetailData()
	{
		return reportAdvFilterDetailData;
	}

	public void setReportAdvFilterDetailData(String[] reportAdvFilterDetailData)
	{
		this.reportAdvFilterDetailData = reportAdvFilterDetailData;
	}
}
