package sapphire.reports;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.springframework.stereotype.Component;
import org.springframework.ui.Model;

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
}
