/*
 * Test base that starts the application's startup listener and Spring context on mock servlet
 * objects, runs a servlet behind the sign-in filter, and reads and writes the tenant database over
 * plain JDBC. springContext builds one shared context on its first call and reuses it. run passes
 * the request through the sign-in filter before it reaches the servlet. Each database helper opens
 * and closes its own connection to the tenant named in the settings.
 */
package testsupport;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServlet;

import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.mock.web.MockServletContext;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.XmlWebApplicationContext;

import IMSPackage.connection;
import sapphire.reports.SapphireStartupListener;
import stubs.signin.SignInFilter;

/** Runs a servlet as web.xml joins it, signed in by the sign-in filter, against the test database. */
public abstract class AppTest
{
	/**
	 * Set by the first springContext call and reused afterwards; the synchronized method keeps two
	 * threads from building it twice.
	 */
	private static WebApplicationContext context;

	static
	{
		// Runs once when the class loads, on a bare mock context, before any test method.
		new SapphireStartupListener().contextInitialized(new javax.servlet.ServletContextEvent(new MockServletContext()));
	}

	/** The application's Spring context (WEB-INF/applicationContext.xml), as DispatcherServlet loads it. */
	protected static synchronized WebApplicationContext springContext()
	{
		if (context == null)
		{
			// With this resource base, /WEB-INF/applicationContext.xml resolves to src/main/webapp
			// under the working directory.
			MockServletContext servletContext = new MockServletContext("file:src/main/webapp");
			XmlWebApplicationContext wac = new XmlWebApplicationContext();
			wac.setServletContext(servletContext);
			wac.setConfigLocation("/WEB-INF/applicationContext.xml");
			wac.refresh();
			// Stored under the standard root attribute, so lookups through the servlet context
			// find this context.
			servletContext.setAttribute(WebApplicationContext.ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE, wac);
			new SapphireStartupListener().contextInitialized(new javax.servlet.ServletContextEvent(servletContext));
			context = wac;
		}
		return context;
	}

	/** A request with parameters given as name, value, name, value... */
	protected static MockHttpServletRequest request(String... nameValues)
	{
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/");
		// Steps two at a time: request("a","1","b","2") gives a=1 and b=2. A repeated name adds a
		// second value, and an odd count fails on the last name.
		for (int i = 0; i < nameValues.length; i += 2)
		{
			request.addParameter(nameValues[i], nameValues[i + 1]);
		}
		return request;
	}

	protected static MockHttpServletResponse run(HttpServlet servlet, MockHttpServletRequest request) throws Exception
	{
		MockHttpServletResponse response = new MockHttpServletResponse();
		// init runs on every call, not only the first.
		servlet.init(new MockServletConfig(servlet.getClass().getSimpleName()));
		// SignInFilter runs first and fills the session, then the chain calls the servlet.
		new MockFilterChain(servlet, new SignInFilter()).doFilter(request, response);
		return response;
	}

	protected static String tenant()
	{
		return connection.getSetting("tenant", "ims_test");
	}

	protected static void exec(String... statements) throws SQLException
	{
		try (Connection conn = new connection().getConnection(tenant()); Statement st = conn.createStatement())
		{
			// Statements run in order, and the first failure stops the rest.
			for (String sql : statements) st.execute(sql);
		}
	}

	/** Empties the tables. */
	protected static void clean(String... tables) throws SQLException
	{
		for (String table : tables) exec("delete from " + table);
	}

	/** The rows of a query, each row its columns joined with "|". */
	protected static List<String> rows(String sql) throws SQLException
	{
		List<String> rows = new ArrayList<String>();
		try (Connection conn = new connection().getConnection(tenant()); Statement st = conn.createStatement(); ResultSet rs = st.executeQuery(sql))
		{
			int columns = rs.getMetaData().getColumnCount();
			while (rs.next())
			{
				StringBuilder row = new StringBuilder();
				// A SQL null is appended as the text "null", so a row of 1, null, x reads
				// "1|null|x".
				for (int i = 1; i <= columns; i++) row.append(i > 1 ? "|" : "").append(rs.getString(i));
				rows.add(row.toString());
			}
		}
		return rows;
	}

	/** The first column of the first row, or null. */
	protected static String value(String sql) throws SQLException
	{
		List<String> rows = rows(sql);
		// If the first column's own text contains "|", only the part before it is returned. A SQL
		// null comes back as "null", not as null.
		return rows.isEmpty() ? null : rows.get(0).split("\\|", -1)[0];
	}
}
