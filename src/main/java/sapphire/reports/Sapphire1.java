package sapphire.reports;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.springframework.stereotype.Component;
import org.xnap.commons.i18n.I18n;
import org.springframework.ui.Model;

import com.pririnia.tkd.dao.SapphireUtil;
import com.pririnia.tkd.model.AuditlogConfigDetail;
import com.sapphireims.util.SapUtil;

import IMSPackage.connection;

/** Shared helpers of the web application: audit log, client address, probes and replication. */
@Component
public class Sapphire1
{
	public String getClientIp(HttpServletRequest request)
	{
		return SapUtil.getRemoteAddress(request);
	}

	/** Writes one auditlog_configdetail row per entry, on the caller's connection. */
	public int insertAuditLog(List<AuditlogConfigDetail> auditList, Connection conn) throws SQLException
	{
		int count = 0;
		try (PreparedStatement pst = conn.prepareStatement("insert into auditlog_configdetail(SiteID, CategoryID, EntityID, FieldName, OldValue, NewValue, "
				+ "UserID, IPAddress, ActionType, EntityName, ReferenceID, UserComment, LogTime) values(?,?,?,?,?,?,?,?,?,?,?,?,now())"))
		{
			for (AuditlogConfigDetail detail : auditList)
			{
				pst.setInt(1, detail.getSiteID());
				pst.setInt(2, detail.getCategoryID());
				pst.setInt(3, detail.getEntityID());
				pst.setString(4, detail.getFieldName());
				pst.setString(5, detail.getOldValue());
				pst.setString(6, detail.getNewValue());
				pst.setInt(7, detail.getUserID());
				pst.setString(8, detail.getIpAddress());
				pst.setInt(9, detail.getActionType());
				pst.setString(10, detail.getEntityName());
				pst.setInt(11, detail.getReferenceID());
				pst.setString(12, detail.getUserComment());
				count += pst.executeUpdate();
			}
		}
		return count;
	}

	/** As insertAuditLog(list, conn), on a connection of its own to the tenant. */
	public int insertAuditLog(List<AuditlogConfigDetail> auditList, String telantName) throws SQLException
	{
		try (Connection conn = new connection().getConnection(telantName))
		{
			return insertAuditLog(auditList, conn);
		}
	}

	/** True when the site's probe is hosted on this server (sitemaster.IsVirtualProbe). */
	public boolean isVirtualProbe(Connection conn, String siteID) throws SQLException
	{
		try (PreparedStatement pst = conn.prepareStatement("select IsVirtualProbe from sitemaster where SiteID=?"))
		{
			pst.setString(1, siteID);
			try (ResultSet rs = pst.executeQuery())
			{
				return rs.next() && rs.getInt(1) == 1;
			}
		}
	}

	/**
	 * The site ids of the request as a comma list of sites that exist: quotes dropped, "All"
	 * for every site, none for the user's default site. The model gets it as siteID.
	 */
	public String validateSiteId(Model model, HttpSession session, String siteID)
	{
		Sapphire sapphire = new Sapphire();
		String loggedUserID = (String) session.getAttribute("LOGGEDUSERID");
		String telantName = (String) session.getAttribute("TELANTNAME");
		siteID = siteID == null ? "" : siteID.replace("'", "").replace("\"", "").trim();
		String allSites = "," + sapphire.getAllSitesList(loggedUserID, false, telantName) + ",";
		if (siteID.equalsIgnoreCase("All"))
		{
			siteID = allSites;
		}
		StringBuilder valid = new StringBuilder();
		for (String site : siteID.split(","))
		{
			if (!site.trim().isEmpty() && allSites.contains("," + site.trim() + ","))
			{
				valid.append(valid.length() > 0 ? "," : "").append(site.trim());
			}
		}
		String validSites = valid.length() > 0 ? valid.toString() : sapphire.getDefaultSelectedSiteFromSession(loggedUserID, session, false);
		model.addAttribute("siteID", validSites);
		return validSites;
	}

	/** As Sapphire.replicateConfigData, on the caller's connection (and so in its transaction). */
	public int replicateConfigData(String siteID, String query, Connection conn) throws SQLException
	{
		return Sapphire.queueReplication(siteID, query, conn);
	}
	/** First column to the translated second column of the query, its placeholders bound to the values in order. */
	public Map<String, String> getMap(String sql, Connection conn, I18n i18n, Object[] values) throws SQLException
	{
		try (PreparedStatement pst = SapphireUtil.prepare(conn, sql, Arrays.asList(values), Statement.NO_GENERATED_KEYS);
				ResultSet rs = pst.executeQuery())
		{
			return SapphireUtil.toMap(rs, i18n);
		}
	}

	/** The user's roles (usermgmt_userroles): roleType 0 global roles, 1 asset roles; "0" alone when there are none. */
	public List<String> getLoggedInUserRoleIDs(int roleType, String loggedUserID, String telantName) throws SQLException
	{
		return ids("select RoleID from usermgmt_userroles where RoleType=? and UserID=?", telantName, roleType, loggedUserID);
	}

	/**
	 * The reports the user may open, by access rows (reports_access_master) for the user, for all
	 * users (access value 0) or for one of the roles: category 0 inventory and fault reports
	 * (table type 0, global roles; also those of the report type the user created), 1 saved reports by
	 * global roles, 2 saved reports by asset roles. "0" alone when there are none.
	 */
	public List<String> getAccessibleReportIDs(int category, int reportTypeID, String roleIDs, String loggedUserID, String telantName) throws SQLException
	{
		String sql = "select reportid from reports_access_master where table_type=? and ((access_type=? and (access_value=0 or find_in_set(access_value,?))) "
				+ "or (access_type=2 and (access_value=0 or access_value=?)))";
		if (category == 0)
		{
			return ids(sql + " union select ReportID from inventory_faultmanagement_reportmaster where report_created_by=? and ReportType=?", telantName, 0, 1,
					roleIDs, loggedUserID, loggedUserID, reportTypeID);
		}
		return ids(sql, telantName, 1, category == 2 ? 3 : 1, roleIDs, loggedUserID);
	}

	private List<String> ids(String sql, String telantName, Object... values) throws SQLException
	{
		try (Connection conn = new connection().getConnection(telantName))
		{
			List<String> ids = Sapphire.firstColumn(conn, sql, values);
			if (ids.isEmpty()) ids.add("0");
			return ids;
		}
	}

	/**
	 * Whether the user holds the permission (1 view, 2 edit, 3 delete) on the report: by an access row
	 * for the user, for all users or for one of the user's global or asset roles; an inventory and
	 * fault report (table type 0) also to the user who created it.
	 */
	public boolean checkReportViewEditDeleteAccessbility(int permission, int tableType, int reportID, String loggedUserID, Connection conn, String telantName)
			throws SQLException
	{
		String globalRoles = String.join(",", getLoggedInUserRoleIDs(0, loggedUserID, telantName));
		String assetRoles = String.join(",", getLoggedInUserRoleIDs(1, loggedUserID, telantName));
		Object[] values = { reportID, tableType, permission, loggedUserID, globalRoles, assetRoles, tableType, reportID, loggedUserID };
		try (PreparedStatement pst = SapphireUtil.prepare(conn, "select (select count(*) from reports_access_master where reportid=? and table_type=? and access_permission=? "
				+ "and ((access_type=2 and (access_value=0 or access_value=?)) or (access_type=1 and (access_value=0 or find_in_set(access_value,?))) "
				+ "or (access_type=3 and (access_value=0 or find_in_set(access_value,?))))) "
				+ "+ (select count(*) from inventory_faultmanagement_reportmaster where ?=0 and ReportID=? and report_created_by=?)",
				Arrays.asList(values), Statement.NO_GENERATED_KEYS); ResultSet rs = pst.executeQuery())
		{
			return rs.next() && rs.getInt(1) > 0;
		}
	}

	/**
	 * Writes the access rows of a report on the caller's connection (and so in its transaction) from
	 * the request's reportAccessList values, each "accessType&&accessValue&&permission" (access type
	 * 1 global role, 2 user, 3 asset role; value 0 for all). An update (isAdd false) replaces the rows.
	 */
	public static void reportsAccessControlOperation(boolean isAdd, int reportID, int tableType, HttpServletRequest request, Connection conn) throws SQLException
	{
		if (!isAdd)
		{
			try (PreparedStatement pst = conn.prepareStatement("delete from reports_access_master where reportid=? and table_type=?"))
			{
				pst.setInt(1, reportID);
				pst.setInt(2, tableType);
				pst.executeUpdate();
			}
		}
		String[] accessList = request.getParameterValues("reportAccessList");
		if (accessList == null) return;
		try (PreparedStatement pst = conn.prepareStatement("insert into reports_access_master(reportid, table_type, access_type, access_value, access_permission) values(?,?,?,?,?)"))
		{
			for (String access : accessList)
			{
				String[] parts = access.split("&&");
				pst.setInt(1, reportID);
				pst.setInt(2, tableType);
				pst.setInt(3, Integer.parseInt(parts[0].trim()));
				pst.setInt(4, Integer.parseInt(parts[1].trim()));
				pst.setInt(5, Integer.parseInt(parts[2].trim()));
				pst.executeUpdate();
			}
		}
	}
}
