package sapphire.ui;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import IMSPackage.connection;

public class SapphireConfigsettings
{
	/** The value of a configsettings key of the tenant, or null when it is absent. */
	public String getSettingValue(String settingKey, String telantName) throws SQLException
	{
		try (Connection conn = new connection().getConnection(telantName);
				PreparedStatement pst = conn.prepareStatement("select SettingValue from configsettings where SettingKey=?"))
		{
			pst.setString(1, settingKey);
			try (ResultSet rs = pst.executeQuery())
			{
				return rs.next() ? rs.getString(1) : null;
			}
		}
	}
}
