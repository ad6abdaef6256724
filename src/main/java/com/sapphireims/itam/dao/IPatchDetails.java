package com.sapphireims.itam.dao;

import java.util.List;
import java.util.Map;

/** Native SQL of the patch grids: rows keyed by their column aliases. */
public interface IPatchDetails
{
	/**
	 * The rows of the query; all false gives the page that the request's start and limit name.
	 * Parameters ":name" are bound from the key "name"; keys the query does not hold are skipped.
	 */
	List<Map<String, Object>> getPatchDetails(String query, Map<String, Object> params, boolean all, Map<String, String> request);

	/** Runs an insert, update or delete; the count of rows it changed. */
	int executeUpdateData(String query, Map<String, Object> params);
}
