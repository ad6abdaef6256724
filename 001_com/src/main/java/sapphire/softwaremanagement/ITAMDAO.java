package sapphire.softwaremanagement;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

import IMSPackage.connection;
import sapphire.reports.Sapphire;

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
}
