package com.pririnia.tkd.dao;

import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;
import org.xnap.commons.i18n.I18n;

import com.pririnia.tkd.model.ITAMReportModel;

/** Reads of the ITAM reports: the list grid, its Excel rows, the report type lists, a saved report, the item selectors. */
@Repository
public class ITAMReportDAO
{
	/** Separates the parts of a selected column or advanced filter, as the report form sends them. */
	private static final String SEPARATOR = "||1D5A6At0Rd1||";

	@Autowired
	private SapphireUtil sappUtil;

	/** One page of the grid, ExtJS style: {"totalCount": rows of the query without its LIMIT, "data": [row, ...]}. */
	public JSONObject getJSONObject(StringBuilder selectQuery, I18n i18n, List dataRecord, String telantName) throws SQLException
	{
		JSONObject json = new JSONObject();
		try (Connection conn = sappUtil.getConnection(telantName))
		{
			try (PreparedStatement pst = SapphireUtil.prepare(conn, selectQuery.toString(), dataRecord, Statement.NO_GENERATED_KEYS);
					ResultSet rs = pst.executeQuery())
			{
				json.put("data", toJSONArray(rs, i18n));
			}
			try (Statement st = conn.createStatement(); ResultSet rs = st.executeQuery("SELECT FOUND_ROWS()"))
			{
				rs.next();
				json.put("totalCount", rs.getInt(1));
			}
		}
		return json;
	}

	/** Every row of the query, for the Excel export. */
	public JSONArray getExcelJSONArray(StringBuilder selectQuery, I18n i18n, List dataRecord, String telantName) throws SQLException
	{
		try (Connection conn = sappUtil.getConnection(telantName);
				PreparedStatement pst = SapphireUtil.prepare(conn, selectQuery.toString(), dataRecord, Statement.NO_GENERATED_KEYS);
				ResultSet rs = pst.executeQuery())
		{
			return toJSONArray(rs, i18n);
		}
	}

	/** Rows as objects keyed by column label; the report type label (type_of_report) translated. */
	private static JSONArray toJSONArray(ResultSet rs, I18n i18n) throws SQLException
	{
		JSONArray rows = new JSONArray();
		ResultSetMetaData meta = rs.getMetaData();
		while (rs.next())
		{
			JSONObject row = new JSONObject();
			for (int i = 1; i <= meta.getColumnCount(); i++)
			{
				String value = rs.getString(i);
				if (value != null && i18n != null && meta.getColumnLabel(i).equals("type_of_report")) value = i18n.tr(value);
				row.put(meta.getColumnLabel(i), value == null ? "" : value);
			}
			rows.add(row);
		}
		return rows;
	}

	/** The report types of a list (inventory_faultmanagement_reporttypes): 1 IT automation, 2 patch, 3 other reports. */
	public Map<String, String> getMapValues(int listID, HttpServletRequest request, I18n i18n, String telantName) throws SQLException
	{
		try (Connection conn = sappUtil.getConnection(telantName);
				PreparedStatement pst = conn.prepareStatement("SELECT TypeID,TypeName FROM inventory_faultmanagement_reporttypes WHERE ListID=? ORDER BY TypeID"))
		{
			pst.setInt(1, listID);
			try (ResultSet rs = pst.executeQuery())
			{
				return SapphireUtil.toMap(rs, i18n);
			}
		}
	}

	/**
	 * Fills the model with the saved report of its reportID: title, description and type; sub-type,
	 * custom query and chart settings; the time scale, or the time range in the user's time zone; and
	 * the nodes, columns and advanced filters in the form's text (the fixed Host Name column group and
	 * the filter part that is not stored are left out).
	 */
	public void getITAMReportMasterData(ITAMReportModel rm, String telantName) throws Exception
	{
		try (Connection conn = sappUtil.getConnection(telantName))
		{
			try (PreparedStatement pst = conn.prepareStatement("SELECT Name,Description,ReportType FROM inventory_faultmanagement_reportmaster WHERE ReportID=?"))
			{
				pst.setInt(1, rm.getReportID());
				try (ResultSet rs = pst.executeQuery())
				{
					if (!rs.next()) return;
					rm.setReportTitle(rs.getString(1));
					rm.setReportDescription(rs.getString(2));
					rm.setReportTypeID_Hidden(rs.getInt(3));
				}
			}
			Map<Integer, String> sites = new HashMap<Integer, String>();
			Map<Integer, String> columns = new LinkedHashMap<Integer, String>();
			Map<Integer, String> filters = new LinkedHashMap<Integer, String>();
			Map<Integer, Map<Integer, String>> parts = new HashMap<Integer, Map<Integer, String>>();
			List<String> nodes = new ArrayList<String>();
			try (PreparedStatement pst = conn.prepareStatement("SELECT ID,ParameterID,ParameterValue,ReferenceID FROM inventory_faultmanagement_reportdetails WHERE ReportID=? ORDER BY ID"))
			{
				pst.setInt(1, rm.getReportID());
				try (ResultSet rs = pst.executeQuery())
				{
					while (rs.next())
					{
						String value = rs.getString(3);
						switch (rs.getInt(2))
						{
							case 30: rm.setSubReportTypeID(Integer.parseInt(value)); break;
							case 16: rm.setCustomQueryID(value); break;
							case 18: rm.setChartType(value); break;
							case 19: rm.setChartDisplayType(value); break;
							case 31: rm.setChartValueType(value); break;
							case 20: setTime(rm, value, conn); break;
							case 12:
								sites.put(rs.getInt(1), value);
								if (value.equalsIgnoreCase("All")) nodes.add(value + "&&");
								break;
							case 11: nodes.add(sites.get(rs.getInt(4)) + "&&" + value); break;
							case 4: columns.put(rs.getInt(1), value); break;
							case 9: filters.put(rs.getInt(1), value); break;
							default: parts.computeIfAbsent(rs.getInt(4), k -> new HashMap<Integer, String>()).put(rs.getInt(2), value);
						}
					}
				}
			}
			// the first column group is the fixed Host Name group that every save writes
			List<String> fields = new ArrayList<String>();
			for (Map.Entry<Integer, String> column : columns.entrySet())
			{
				Map<Integer, String> p = parts.getOrDefault(column.getKey(), new HashMap<Integer, String>());
				fields.add(String.join(SEPARATOR, column.getValue(), p.getOrDefault(1, ""), p.getOrDefault(2, ""), p.getOrDefault(3, "")));
			}
			if (!fields.isEmpty()) fields.remove(0);
			List<String> advFilters = new ArrayList<String>();
			for (Map.Entry<Integer, String> filter : filters.entrySet())
			{
				Map<Integer, String> p = parts.getOrDefault(filter.getKey(), new HashMap<Integer, String>());
				advFilters.add(String.join(SEPARATOR, filter.getValue(), "", p.getOrDefault(6, ""), p.getOrDefault(10, ""), p.getOrDefault(5, ""),
						p.getOrDefault(7, ""), URLEncoder.encode(p.getOrDefault(8, ""), "UTF-8")));
			}
			rm.setSelectedNodeList(nodes.toArray(new String[0]));
			rm.setReportSelectedFields(fields.toArray(new String[0]));
			rm.setReportAdvFilterDetailData(advFilters.toArray(new String[0]));
		}
	}

	/** "from and to" (stored in the system time zone) as the user's from and to; other text is the time scale. */
	private static void setTime(ITAMReportModel rm, String value, Connection conn) throws SQLException
	{
		String[] range = value.split(" and ");
		if (range.length != 2)
		{
			rm.setReportTimeScale(value);
			return;
		}
		try (PreparedStatement pst = conn.prepareStatement("SELECT CONVERT_TZ(?,'SYSTEM',?),CONVERT_TZ(?,'SYSTEM',?)"))
		{
			pst.setString(1, range[0]);
			pst.setString(2, rm.getMysqlUserTimeZone());
			pst.setString(3, range[1]);
			pst.setString(4, rm.getMysqlUserTimeZone());
			try (ResultSet rs = pst.executeQuery())
			{
				rs.next();
				rm.setReportFromTime(rs.getString(1));
				rm.setReportToTime(rs.getString(2));
			}
		}
	}

	/** The rows of an item selector: objects keyed by the query's column labels (the id first, then the label). */
	public JSONArray getItemSelectorData(String sql, String telantName) throws SQLException
	{
		try (Connection conn = sappUtil.getConnection(telantName); Statement st = conn.createStatement(); ResultSet rs = st.executeQuery(sql))
		{
			return toJSONArray(rs, null);
		}
	}
}
