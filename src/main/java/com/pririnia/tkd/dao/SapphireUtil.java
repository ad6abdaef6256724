package com.pririnia.tkd.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;
import org.xnap.commons.i18n.I18n;

import IMSPackage.connection;

/**
 * Query helpers of the reports: each binds the values of its List to the statement's
 * placeholders in order. The write helpers run on the caller's connection and throw on
 * failure, so that the caller's transaction rolls back.
 */
@Component
public class SapphireUtil
{
	public Connection getConnection(String telantName) throws SQLException
	{
		return new connection().getConnection(telantName);
	}

	public static PreparedStatement prepare(Connection conn, String sql, List dataRecord, int keys) throws SQLException
	{
		PreparedStatement pst = conn.prepareStatement(sql, keys);
		for (int i = 0; i < dataRecord.size(); i++)
		{
			pst.setObject(i + 1, dataRecord.get(i));
		}
		return pst;
	}

	/** The first column of the first row as a number; 0 when there is no row. */
	public int get_Integer_Data_From_Query(String sql, List dataRecord, String telantName) throws SQLException
	{
		try (Connection conn = getConnection(telantName);
				PreparedStatement pst = prepare(conn, sql, dataRecord, Statement.NO_GENERATED_KEYS);
				ResultSet rs = pst.executeQuery())
		{
			return rs.next() ? rs.getInt(1) : 0;
		}
	}

	/** The count that a COUNT query returns. */
	public int get_Total_Row_Count(String sql, List dataRecord, String telantName) throws SQLException
	{
		return get_Integer_Data_From_Query(sql, dataRecord, telantName);
	}

	/** First column to the translated second column, in the query's order. */
	public Map<String, String> getMapValues(String sql, I18n i18n, String telantName) throws SQLException
	{
		try (Connection conn = getConnection(telantName); Statement st = conn.createStatement(); ResultSet rs = st.executeQuery(sql))
		{
			return toMap(rs, i18n);
		}
	}

	public static Map<String, String> toMap(ResultSet rs, I18n i18n) throws SQLException
	{
		Map<String, String> values = new LinkedHashMap<String, String>();
		while (rs.next())
		{
			values.put(rs.getString(1), rs.getString(2) == null ? "" : i18n.tr(rs.getString(2)));
		}
		return values;
	}

	/** Runs the insert and returns the key it generated; 0 when it generated none. */
	public int insert_Query_With_Return_Value(String sql, List dataRecord, Connection conn) throws SQLException
	{
		try (PreparedStatement pst = prepare(conn, sql, dataRecord, Statement.RETURN_GENERATED_KEYS))
		{
			pst.executeUpdate();
			try (ResultSet rs = pst.getGeneratedKeys())
			{
				return rs.next() ? rs.getInt(1) : 0;
			}
		}
	}

	public int insert_Query_Without_Return_Value(String sql, List dataRecord, Connection conn) throws SQLException
	{
		return update_Query_Execute(sql, dataRecord, conn);
	}

	public int update_Query_Execute(String sql, List dataRecord, Connection conn) throws SQLException
	{
		try (PreparedStatement pst = prepare(conn, sql, dataRecord, Statement.NO_GENERATED_KEYS))
		{
			return pst.executeUpdate();
		}
	}

	public int delete_Query_Execute(String sql, List dataRecord, Connection conn) throws SQLException
	{
		return update_Query_Execute(sql, dataRecord, conn);
	}
}
