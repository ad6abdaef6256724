/*
 * Opens and closes tenant database connections for the agent: opening hands the customer name to
 * connection as its tenant, and closing logs a failure instead of throwing it.
 */
package com.brilador.sims.agent.database;

import java.sql.Connection;
import java.sql.SQLException;

import com.brilador.sims.agent.processengine.discovery.Discovery;

import IMSPackage.connection;

/** The agent's connections to a customer's (tenant's) database, from the settings. */
public class DBConnection {

	public static Connection getConnection(String customerName) throws SQLException {
		return new connection().getConnection(customerName);
	}

	public static void closeConnection(Connection conn) {
		try {
			if (conn != null) conn.close();
		} catch (SQLException e) {
			Discovery.logger.error("DBConnection:: closeConnection:: " + e.getMessage(), e);
		}
	}
}
