/*
 * Runs native SQL for the patch grids on the current Hibernate session. getPatchDetails binds
 * request values and then params onto one query, pages it unless all is set, and copies each row
 * into a map of alias to display value through text. executeUpdateData binds only params and
 * returns the changed row count. getCurrentSession needs a session already bound to the calling
 * context, such as one opened by a surrounding transaction.
 */
package com.sapphireims.itam.dao;

import java.sql.Blob;
import java.sql.Clob;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.math.NumberUtils;
import org.hibernate.SessionFactory;
import org.hibernate.query.NativeQuery;
import org.hibernate.transform.AliasToEntityMapResultTransformer;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

import com.pririnia.itam.dao.NodeOperationsDAO;

@Repository
public class PatchDetailsDAO implements IPatchDetails
{
	@Autowired
	private SessionFactory sessionFactory;

	/** The rows of a grid's query; a placeholder that params does not bind takes the request's value of its name (a search filter's value). */
	@SuppressWarnings("unchecked")
	public List<Map<String, Object>> getPatchDetails(String query, Map<String, Object> params, boolean all, Map<String, String> request)
	{
		NativeQuery<?> q = sessionFactory.getCurrentSession().createNativeQuery(query);
		// The order matters: binding params after the request values is what lets them win over a
		// request key of the same name.
		NodeOperationsDAO.bindParameters(q, query, new HashMap<String, Object>(request), false);
		NodeOperationsDAO.bindParameters(q, query, params, false);
		if (!all)
		{
			// A missing or non-numeric start or limit falls back to 0 or 50; start 100 with limit
			// 25 returns result rows 101 to 125.
			q.setFirstResult(NumberUtils.toInt(request.get("start"), 0));
			q.setMaxResults(NumberUtils.toInt(request.get("limit"), 50));
		}
		q.setResultTransformer(AliasToEntityMapResultTransformer.INSTANCE);
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Map<String, Object> row : (List<Map<String, Object>>) q.list())
		{
			Map<String, Object> values = new LinkedHashMap<>();
			for (Map.Entry<String, Object> column : row.entrySet())
			{
				values.put(column.getKey(), text(column.getValue()));
			}
			rows.add(values);
		}
		return rows;
	}

	public int executeUpdateData(String query, Map<String, Object> params)
	{
		NativeQuery<?> q = sessionFactory.getCurrentSession().createNativeQuery(query);
		NodeOperationsDAO.bindParameters(q, query, params, false);
		return q.executeUpdate();
	}

	/** Dates and long texts as the grids show them; other values as they are. */
	private static Object text(Object value)
	{
		try
		{
			// Timestamp is tested before Date because it is a subclass of java.util.Date and would
			// otherwise lose its time part.
			if (value instanceof java.sql.Timestamp)
			{
				return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(value);
			}
			if (value instanceof java.util.Date)
			{
				return new SimpleDateFormat("yyyy-MM-dd").format(value);
			}
			if (value instanceof byte[])
			{
				return new String((byte[]) value, "UTF-8");
			}
			if (value instanceof Clob)
			{
				return ((Clob) value).getSubString(1, (int) ((Clob) value).length());
			}
			if (value instanceof Blob)
			{
				return new String(((Blob) value).getBytes(1, (int) ((Blob) value).length()), "UTF-8");
			}
		}
		catch (Exception e)
		{
			// Checked SQL and encoding failures come out unchecked, so one bad cell ends the whole
			// grid read; a null cell matches no branch and is returned as null.
			throw new IllegalStateException(e);
		}
		return value;
	}
}
