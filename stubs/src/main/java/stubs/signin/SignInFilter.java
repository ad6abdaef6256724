package stubs.signin;

import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import IMSPackage.connection;

/**
 * STAND-IN for the product's sign-in, which is not part of this code: it signs every
 * session in as the one user of the settings (signin.*), setting the session
 * attributes that the application reads. Like the product's pages, it also puts SITEBASEDHOSTS
 * in a session that lacks it: each site's SiteID (a String) to its hosts in inventorymaster.
 */
public class SignInFilter implements Filter
{
	public void init(FilterConfig config)
	{
	}

	public void destroy()
	{
	}

	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException
	{
		HttpSession session = ((HttpServletRequest) request).getSession(true);
		if (session.getAttribute("LOGGEDUSERID") == null)
		{
			session.setAttribute("LOGGEDUSERID", connection.getSetting("signin.userid", "1"));
			session.setAttribute("login", connection.getSetting("signin.login", "admin"));
			session.setAttribute("TELANTNAME", connection.getSetting("tenant", "ims"));
			session.setAttribute("LANGUAGE_UNICODE", connection.getSetting("signin.language", "en"));
			session.setAttribute("USER_TIMEZONE", connection.getSetting("signin.timezone", "UTC"));
			session.setAttribute("MYSQL_USER_TIMEZONE", connection.getSetting("signin.mysqltimezone", "+00:00"));
			session.setAttribute("FILE_PATH", connection.getSetting("signin.filepath", "/tmp/sapphire"));
		}
		if (session.getAttribute("SITEBASEDHOSTS") == null)
		{
			HashMap<String, String> hosts = new HashMap<String, String>();
			try (Connection conn = new connection().getConnection((String) session.getAttribute("TELANTNAME"));
					Statement st = conn.createStatement();
					ResultSet rs = st.executeQuery("select SiteID, group_concat(SystemID) from inventorymaster group by SiteID"))
			{
				while (rs.next()) hosts.put(rs.getString(1), rs.getString(2));
			}
			catch (SQLException e)
			{
				throw new ServletException(e);
			}
			session.setAttribute("SITEBASEDHOSTS", hosts);
		}
		chain.doFilter(request, response);
	}
}
