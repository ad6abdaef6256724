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

import IMSPackage.connection;
import sapphire.reports.Sapphire;
import sapphire.reports.Sapphire1;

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
		try (Connection conn = new connection().getConnection(telantName);
				PreparedStatement pst = conn.prepareStatement("select SettingValue from configsettings where SettingKey=?"))
		{
			pst.setString(1, settingKey);
			try (ResultSet rs = pst.executeQuery())
			{
				return rs.next() && rs.getString(1) != null ? rs.getString(1) : "";
			}
		}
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
	public StringBuilder getSubLocationIDs(String locationID, String telantName) throws SQLException
	{
		StringBuilder locations = new StringBuilder(locationID);
		try (Connection conn = new connection().getConnection(telantName);
				PreparedStatement pst = conn.prepareStatement("select LocationID from locationviewmaster where find_in_set(LocationParent, ?) and not find_in_set(LocationID, ?)"))
		{
			String level = locationID;
			while (!level.isEmpty())
			{
				pst.setString(1, level);
				pst.setString(2, locations.toString());
				StringBuilder next = new StringBuilder();
				try (ResultSet rs = pst.executeQuery())
				{
					while (rs.next())
					{
						if (next.length() > 0) next.append(",");
						next.append(rs.getString(1));
					}
				}
				if (next.length() > 0) locations.append(",").append(next);
				level = next.toString();
			}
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
}
