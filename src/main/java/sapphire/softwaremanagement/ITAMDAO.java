package sapphire.softwaremanagement;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpSession;

import IMSPackage.connection;
import sapphire.reports.Sapphire;
import sapphire.reports.Sapphire1;
import sapphire.ui.SapphireConfigsettings;

/** Data access shared by the ITAM pages: profiles of sites, settings, locations. */
public class ITAMDAO
{
	/** "site$id,site$id,..." grouped by site: site to its ids. */
	public HashMap<Integer, ArrayList<String>> siteIDAndProfileIDSeparator(String siteAndProfileIDs)
	{
		HashMap<Integer, ArrayList<String>> siteProfiles = new HashMap<Integer, ArrayList<String>>();
		for (String entry : siteAndProfileIDs.split(","))
		{
			if (entry.trim().isEmpty()) continue;
			String[] parts = entry.trim().split("\\$");
			siteProfiles.computeIfAbsent(Integer.parseInt(parts[0]), k -> new ArrayList<String>()).add(parts[1]);
		}
		return siteProfiles;
	}

	/** Deletes the profiles "site$profile,..." with their values, here and on the sites' probes. */
	public boolean deleteIMSProfileIDs(String siteAndProfileIDs, String telantName)
	{
		Sapphire sapphire = new Sapphire();
		try (Connection conn = new connection().getConnection(telantName);
				PreparedStatement values = conn.prepareStatement("delete from imsprofilevalues where SiteID=? and ProfileID=?");
				PreparedStatement master = conn.prepareStatement("delete from imsprofilemaster where SiteID=? and ProfileID=?"))
		{
			for (java.util.Map.Entry<Integer, ArrayList<String>> site : siteIDAndProfileIDSeparator(siteAndProfileIDs).entrySet())
			{
				for (String profile : site.getValue())
				{
					int profileID = Integer.parseInt(profile.trim());
					for (PreparedStatement pst : new PreparedStatement[] { values, master })
					{
						pst.setInt(1, site.getKey());
						pst.setInt(2, profileID);
						pst.executeUpdate();
					}
					sapphire.replicateConfigData(site.getKey() + "", "delete from imsprofilevalues where SiteID=" + site.getKey() + " and ProfileID=" + profileID, telantName);
					sapphire.replicateConfigData(site.getKey() + "", "delete from imsprofilemaster where SiteID=" + site.getKey() + " and ProfileID=" + profileID, telantName);
				}
			}
			return true;
		}
		catch (SQLException | RuntimeException e)
		{
			return false;
		}
	}

	/** The value of a configsettings key; "" when it is absent. */
	public String getSettingvalue(String settingKey, String telantName) throws SQLException
	{
		String value = new SapphireConfigsettings().getSettingValue(settingKey, telantName);
		return value != null ? value : "";
	}

	public int setSettingValue(String settingValue, String settingKey, String telantName) throws SQLException
	{
		try (Connection conn = new connection().getConnection(telantName);
				PreparedStatement pst = conn.prepareStatement("update configsettings set SettingValue=? where SettingKey=?"))
		{
			pst.setString(1, settingValue);
			pst.setString(2, settingKey);
			return pst.executeUpdate();
		}
	}

	/** The location and every location under it (locationviewmaster.LocationParent), as a comma list. */
	public StringBuilder getSubLocationIDs(String locationID, String telantName)
	{
		StringBuilder locations = new StringBuilder(locationID);
		try (Connection conn = new connection().getConnection(telantName))
		{
			String level = locationID;
			while (!level.isEmpty())
			{
				level = String.join(",", Sapphire.firstColumn(conn,
						"select LocationID from locationviewmaster where find_in_set(LocationParent, ?) and not find_in_set(LocationID, ?)", level, locations.toString()));
				if (!level.isEmpty()) locations.append(",").append(level);
			}
		}
		catch (SQLException e)
		{
			throw new IllegalStateException(e);
		}
		return locations;
	}

	/** Posts a job (jobsmaster; the map's keys are its columns). Returns its SchedularID, 0 on failure. */
	public int populateJobsMaster(HashMap<String, String> jobsMasterData, String telantName)
	{
		return insertJobRow("jobsmaster", "SchedularID", jobsMasterData, telantName);
	}

	/** Adds a system's task to a job (jobsmasterdetail). Returns its TaskID, 0 on failure. */
	public int populateJobsMasterDetail(HashMap<String, String> jobsMasterDetailData, String telantName)
	{
		return insertJobRow("jobsmasterdetail", "TaskID", jobsMasterDetailData, telantName);
	}

	/** Adds a parameter to a job's task (jobsmasterlookup). */
	public int populateJobsMasterLookup(HashMap<String, String> jobsMasterLookupData, String telantName)
	{
		return insertJobRow("jobsmasterlookup", "Slno", jobsMasterLookupData, telantName);
	}

	/** Records who submitted an automation task, from where and when (automationtask_auditmaster). */
	public int populateAutomationTask_AuditMaster(HashMap<String, String> auditData, String telantName)
	{
		HashMap<String, String> row = new HashMap<String, String>(auditData);
		row.put("SubmissionTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		row.put("TaskState", "0");
		return insertJobRow("automationtask_auditmaster", "AuditID", row, telantName);
	}

	/**
	 * Inserts a row whose columns are the map's keys, and queues the same row with its
	 * generated key for the probe of the row's SiteID. Returns the key, 0 on failure.
	 */
	private int insertJobRow(String table, String keyColumn, HashMap<String, String> data, String telantName)
	{
		List<String> columns = new ArrayList<String>(data.keySet());
		String names = String.join(",", columns);
		try (Connection conn = new connection().getConnection(telantName);
				PreparedStatement pst = conn.prepareStatement("insert into " + table + "(" + names + ") values("
						+ String.join(",", Collections.nCopies(columns.size(), "?")) + ")", Statement.RETURN_GENERATED_KEYS))
		{
			StringBuilder values = new StringBuilder();
			for (int i = 0; i < columns.size(); i++)
			{
				String value = data.get(columns.get(i));
				pst.setString(i + 1, value);
				values.append(",").append(value == null ? "NULL" : "'" + value.replace("\\", "\\\\").replace("'", "''") + "'");
			}
			pst.executeUpdate();
			int key = 0;
			try (ResultSet rs = pst.getGeneratedKeys())
			{
				if (rs.next()) key = rs.getInt(1);
			}
			new Sapphire1().replicateConfigData(data.get("SiteID"), "insert into " + table + "(" + keyColumn + "," + names + ") values(" + key + values + ")", conn);
			return key;
		}
		catch (SQLException e)
		{
			return 0;
		}
	}

	// a system that a profile's values name: by its SystemID, IP address or domain ("site$domain" too)
	private static final String PROFILE_NAMES_SYSTEM = "(find_in_set(i.SystemID, v.ProfileValues) or find_in_set(i.IPAddress, v.ProfileValues)"
			+ " or find_in_set(i.DomainName, v.ProfileValues) or find_in_set(concat(i.SiteID,'$',i.DomainName), v.ProfileValues))";

	/** The systems of the profiles that a column of the patch policy (the query's first parameter) lists. */
	private static String inPolicyProfiles(int columnID)
	{
		return " exists (select 1 from imsprofilevalues v join imsprofilemaster m on m.ProfileID=v.ProfileID where m.SiteID=i.SiteID"
				+ " and find_in_set(m.ProfileID, (select p.ProfileValues from imsprofilevalues p where p.SiteID=i.SiteID and p.ProfileID=? and p.ColumnID="
				+ columnID + " limit 1)) and " + PROFILE_NAMES_SYSTEM + ")";
	}

	/**
	 * The managed systems of a site for the Windows patch pages, as a comma list ("-1" for
	 * none): "Critical" those that a critical profile (imsprofilemaster TableID 12) names,
	 * "Normal" the others, "ALL" every one.
	 */
	public String getPatchSystemIDs(String siteID, String systemType, HttpSession session, String telantName)
	{
		String critical = " exists (select 1 from imsprofilevalues v join imsprofilemaster m on m.ProfileID=v.ProfileID"
				+ " where m.SiteID=i.SiteID and m.TableID=12 and " + PROFILE_NAMES_SYSTEM + ")";
		String query = "select i.SystemID from inventorymaster i where i.SiteID=? and i.ManageNode=1"
				+ (systemType.equalsIgnoreCase("Critical") ? " and" + critical : systemType.equalsIgnoreCase("Normal") ? " and not" + critical : "");
		try (Connection conn = new connection().getConnection(telantName))
		{
			return systemIDs(conn, query, siteID);
		}
		catch (SQLException e)
		{
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The systems of a site that a patch policy (profileID: its values list the inclusion (69),
	 * exclusion (70) and critical (71) profiles) covers: "ALL" those of its inclusion profiles
	 * less those of its exclusion profiles, "Critical" those of them in its critical profiles,
	 * "Normal" the others.
	 */
	public String getPatchSystemIDs(String siteID, String patchType, String profileID, String systemType, HttpSession session, Connection conn)
			throws SQLException
	{
		String query = "select i.SystemID from inventorymaster i where i.SiteID=? and i.ManageNode=1 and" + inPolicyProfiles(69) + " and not"
				+ inPolicyProfiles(70);
		if (systemType.equalsIgnoreCase("Critical") || systemType.equalsIgnoreCase("Normal"))
		{
			query += (systemType.equalsIgnoreCase("Critical") ? " and" : " and not") + inPolicyProfiles(71);
			return systemIDs(conn, query, siteID, profileID, profileID, profileID);
		}
		return systemIDs(conn, query, siteID, profileID, profileID);
	}

	/**
	 * The managed Linux systems of a site (pm_mappedostype): "Critical" the critical ones,
	 * "Normal" the others, "ALL" every one.
	 */
	public String getPatchSystemIDsForLinux(String siteID, String systemType, HttpSession session, Connection conn, java.util.Map<String, String> params)
			throws SQLException
	{
		String query = "select i.SystemID from inventorymaster i join pm_mappedostype pmo on pmo.SiteID=i.SiteID and pmo.SystemID=i.SystemID"
				+ " where i.SiteID=? and i.ManageNode=1" + (systemType.equalsIgnoreCase("Critical") ? " and pmo.IsCriticalSystem=1"
						: systemType.equalsIgnoreCase("Normal") ? " and pmo.IsCriticalSystem=0" : "");
		return systemIDs(conn, query, siteID);
	}

	private static String systemIDs(Connection conn, String query, String... args) throws SQLException
	{
		List<String> systems = Sapphire.firstColumn(conn, query, (Object[]) args);
		return systems.isEmpty() ? "-1" : String.join(",", systems);
	}
}
