package sapphire.reports;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.springframework.stereotype.Component;
import org.xnap.commons.i18n.I18n;

import com.pririnia.tkd.dao.SapphireUtil;

import IMSPackage.connection;
import stubs.licence.LicenceSource;

/** Shared helpers of the web application: languages, sites, schedules and the replication of configuration changes. */
@Component
public class Sapphire
{
	/** Language code to its translations; filled when the application starts. */
	public static Map<String, I18n> LANGUAGE_MAP = new HashMap<String, I18n>();

	/** The servlet context of the application; set when the application starts. */
	public static ServletContext applicationScope;

	/** True on the central server, false on a site's probe (setting Sapphire.isServer). */
	public static boolean isServer = Boolean.parseBoolean(connection.getSetting("Sapphire.isServer", "true"));

	/**
	 * Queues a statement that was run here for the probes of the named sites:
	 * one row per site in configreplicationqueue. "All" names every site of sitemaster.
	 * Returns 1 on success, 0 otherwise.
	 */
	public int replicateConfigData(String siteID, String query, String telantName)
	{
		try (Connection conn = new connection().getConnection(telantName))
		{
			return queueReplication(siteID, query, conn);
		}
		catch (SQLException e)
		{
			return 0;
		}
	}

	static int queueReplication(String siteID, String query, Connection conn) throws SQLException
	{
		List<String> sites = new ArrayList<String>();
		if (siteID == null || siteID.equalsIgnoreCase("All"))
		{
			sites = firstColumn(conn, "select SiteID from sitemaster");
		}
		else
		{
			for (String site : siteID.split(","))
			{
				if (!site.trim().isEmpty()) sites.add(site.trim());
			}
		}
		try (PreparedStatement pst = conn.prepareStatement("insert into configreplicationqueue(SiteID, QueryString, CreatedTime) values(?,?,now())"))
		{
			for (String site : sites)
			{
				pst.setString(1, site);
				pst.setString(2, query);
				pst.executeUpdate();
			}
		}
		return 1;
	}

	/** A value as a quoted SQL string literal for the text of a queued statement; null gives NULL. */
	public static String sqlLiteral(String value)
	{
		return value == null ? "NULL" : "'" + value.replace("\\", "\\\\").replace("'", "''") + "'";
	}

	/** The first column of the query's rows, its placeholders bound to the values in order. */
	public static List<String> firstColumn(Connection conn, String sql, Object... values) throws SQLException
	{
		List<String> column = new ArrayList<String>();
		try (PreparedStatement pst = SapphireUtil.prepare(conn, sql, Arrays.asList(values), Statement.NO_GENERATED_KEYS);
				ResultSet rs = pst.executeQuery())
		{
			while (rs.next()) column.add(rs.getString(1));
		}
		return column;
	}

	/** Every site of sitemaster as a comma list; stands for "All". */
	public String getAllSitesList(String loggedUserID, boolean flag, String telantName)
	{
		try (Connection conn = new connection().getConnection(telantName))
		{
			return String.join(",", firstColumn(conn, "select SiteID from sitemaster order by SiteID"));
		}
		catch (SQLException e)
		{
			throw new IllegalStateException(e);
		}
	}

	/** The site a page opens with: the first site of sitemaster. */
	public String getDefaultSelectedSite(String loggedUserID, String telantName) throws SQLException
	{
		try (Connection conn = new connection().getConnection(telantName);
				Statement st = conn.createStatement();
				ResultSet rs = st.executeQuery("select SiteID from sitemaster order by SiteID limit 1"))
		{
			return rs.next() ? rs.getString(1) : "1";
		}
	}

	/** The names of the listed sites, comma separated. */
	public String getSiteName(String siteID, String telantName)
	{
		try (Connection conn = new connection().getConnection(telantName))
		{
			return String.join(",", firstColumn(conn, "select SiteName from sitemaster where find_in_set(SiteID, ?) order by SiteID", siteID));
		}
		catch (SQLException e)
		{
			throw new IllegalStateException(e);
		}
	}

	/** The sites the user may not see, as a comma list (usermgmt_restrictedsites); "0" when there are none. */
	public String getSiteAccess(String loggedUserID, String telantName) throws SQLException
	{
		try (Connection conn = new connection().getConnection(telantName))
		{
			List<String> sites = firstColumn(conn, "select SiteID from usermgmt_restrictedsites where UserID=? order by SiteID", loggedUserID);
			return sites.isEmpty() ? "0" : String.join(",", sites);
		}
	}

	/** A time range given in the user's time zone (MySQL form, e.g. +05:30) as "from,to" in the database's system time zone. */
	public String getSystemTimeZoneDate(String mysqlUserTimeZone, String fromTime, String toTime, Connection conn) throws SQLException
	{
		try (PreparedStatement pst = conn.prepareStatement("select convert_tz(?,?,'SYSTEM'), convert_tz(?,?,'SYSTEM')"))
		{
			pst.setString(1, fromTime);
			pst.setString(2, mysqlUserTimeZone);
			pst.setString(3, toTime);
			pst.setString(4, mysqlUserTimeZone);
			try (ResultSet rs = pst.executeQuery())
			{
				rs.next();
				return rs.getString(1) + "," + rs.getString(2);
			}
		}
	}

	/** The site a page opens with, for the session's tenant. */
	public String getDefaultSelectedSiteFromSession(String loggedUserID, HttpSession session, boolean flag)
	{
		try
		{
			return getDefaultSelectedSite(loggedUserID, (String) session.getAttribute("TELANTNAME"));
		}
		catch (SQLException e)
		{
			throw new IllegalStateException(e);
		}
	}

	/**
	 * A multiple select of the sites (HTML) named selectName, with the listed sites selected;
	 * onChange is the script run when the choice changes.
	 */
	public String getMultiSiteSelectList(String loggedUserID, String selectedSites, String onChange, String selectName, boolean flag,
			HttpServletRequest request)
	{
		List<String> selected = java.util.Arrays.asList(String.valueOf(selectedSites).split(","));
		StringBuilder select = new StringBuilder("<select name=\"" + selectName + "\" id=\"" + selectName + "\" multiple onchange=\"" + onChange + "\">");
		try (Connection conn = new connection().getConnection((String) request.getSession().getAttribute("TELANTNAME"));
				Statement st = conn.createStatement();
				ResultSet rs = st.executeQuery("select SiteID, SiteName from sitemaster order by SiteID"))
		{
			while (rs.next())
			{
				select.append("<option value=\"").append(rs.getString(1)).append("\"").append(selected.contains(rs.getString(1)) ? " selected" : "")
						.append(">").append(rs.getString(2)).append("</option>");
			}
		}
		catch (SQLException e)
		{
			throw new IllegalStateException(e);
		}
		return select.append("</select>").toString();
	}

	/**
	 * The select of the grid's page size (HTML): the size kept in the session (PAGE_SIZE,
	 * 50 by default) is selected; onChange is the script run when it changes.
	 */
	public static String getPaginationSelectedList(HttpSession session, String onChange)
	{
		String pageSize = session.getAttribute("PAGE_SIZE") == null ? "50" : String.valueOf(session.getAttribute("PAGE_SIZE"));
		StringBuilder select = new StringBuilder("<select name=\"pageSize\" id=\"pageSize\" onchange=\"" + onChange + "\">");
		for (String size : new String[] { "25", "50", "100", "200" })
		{
			select.append("<option value=\"").append(size).append("\"").append(size.equals(pageSize) ? " selected" : "").append(">")
					.append(size).append("</option>");
		}
		return select.append("</select>").toString();
	}

	/** A database time "yyyy-MM-dd HH:mm", seconds or not, as it is shown to the user; "" for none. */
	public static String getFormatedDate(String date)
	{
		if (date == null || date.trim().isEmpty() || date.startsWith("0000")) return "";
		try
		{
			return new SimpleDateFormat("dd-MMM-yyyy HH:mm").format(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(date));
		}
		catch (java.text.ParseException e)
		{
			return date;
		}
	}

	/**
	 * Saves the schedule of the request's fields sheduleRepeat, Sched and datetime in
	 * schedularmaster and returns its SchedularInfoID. With isEdit 1 the schedule
	 * oldSchedularInfoID is updated, when it exists.
	 */
	public static int scheduleSaving(int oldSchedularInfoID, int isEdit, String schedularName, HttpServletRequest request,
			Connection conn, String siteID) throws SQLException
	{
		return multiScheduleSaving(oldSchedularInfoID, isEdit, schedularName, request, conn, siteID, "");
	}

	/** As scheduleSaving, with the request's fields named after the prefix (e.g. hwsheduleRepeat). */
	public static int multiScheduleSaving(int oldSchedularInfoID, int isEdit, String schedularName, HttpServletRequest request,
			Connection conn, String siteID, String prefix) throws SQLException
	{
		String repeat = request.getParameter(prefix + "sheduleRepeat");
		String value = request.getParameter(prefix + "Sched");
		String startTime = request.getParameter(prefix + "datetime");
		if (isEdit == 1 && oldSchedularInfoID > 0)
		{
			try (PreparedStatement pst = conn.prepareStatement("update schedularmaster set SchedularName=?, ScheduleType=?, ScheduleValue=?, StartTime=? where SchedularInfoID=? and SiteID=?"))
			{
				pst.setString(1, schedularName);
				pst.setString(2, repeat);
				pst.setString(3, value);
				pst.setString(4, startTime);
				pst.setInt(5, oldSchedularInfoID);
				pst.setString(6, siteID);
				if (pst.executeUpdate() > 0) return oldSchedularInfoID;
			}
		}
		try (PreparedStatement pst = conn.prepareStatement("insert into schedularmaster(SiteID, SchedularName, ScheduleType, ScheduleValue, StartTime) values(?,?,?,?,?)",
				Statement.RETURN_GENERATED_KEYS))
		{
			pst.setString(1, siteID);
			pst.setString(2, schedularName);
			pst.setString(3, repeat);
			pst.setString(4, value);
			pst.setString(5, startTime);
			pst.executeUpdate();
			try (ResultSet rs = pst.getGeneratedKeys())
			{
				return rs.next() ? rs.getInt(1) : 0;
			}
		}
	}

	/**
	 * The number of nodes that the licence of a module (1 nodes, 13 agent nodes) allows on the
	 * site, as the product's licence source reports it; "-2" means unlimited.
	 */
	public static String GetLicense(String consolePath, int modularID, String siteID, String telantName)
	{
		return String.valueOf(LicenceSource.licensedNodes(consolePath, modularID, siteID, telantName));
	}

	/** The key file of the AES encryption of the tenant's stored passwords (setting aes.keyfile). */
	public static String getAesPath(String telantName)
	{
		return connection.getSetting("aes.keyfile", "").replace("{tenant}", telantName);
	}

	/** Runs a procedure call that sets @Result and returns @Result (null when it is NULL). */
	public String getQueryData(String callQuery, Connection conn) throws SQLException
	{
		try (Statement st = conn.createStatement())
		{
			st.execute(callQuery);
			try (ResultSet rs = st.executeQuery("select @Result"))
			{
				return rs.next() ? rs.getString(1) : null;
			}
		}
	}
}
