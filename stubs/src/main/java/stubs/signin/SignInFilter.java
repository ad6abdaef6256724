package stubs.signin;

import java.io.IOException;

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
 * attributes that the application reads.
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
		chain.doFilter(request, response);
	}
}
