package IMSPackage;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

/**
 * Opens the JDBC connection of a tenant: the database named after the tenant,
 * on the host, port, user and password of the settings file ims.properties.
 * A system property of the same name overrides a setting.
 */
public class connection
{
	private static final Properties SETTINGS = new Properties();

	static
	{
		try (InputStream in = connection.class.getResourceAsStream("/ims.properties"))
		{
			if (in != null) SETTINGS.load(in);
		}
		catch (Exception e)
		{
			throw new IllegalStateException("ims.properties can not be read", e);
		}
	}

	public static String getSetting(String key, String defaultValue)
	{
		return System.getProperty(key, SETTINGS.getProperty(key, defaultValue));
	}

	public Connection getConnection(String tenant) throws SQLException
	{
		if (tenant == null || tenant.isEmpty()) tenant = getSetting("tenant", "ims");
		// permitNoResults: executeQuery of a statement without a result set (a CALL) gives an empty one, as MySQL's driver does
		String url = "jdbc:mariadb://" + getSetting("db.host", "127.0.0.1") + ":" + getSetting("db.port", "3306") + "/" + tenant + "?permitNoResults=true";
		return DriverManager.getConnection(url, getSetting("db.user", "root"), getSetting("db.password", ""));
	}
}
