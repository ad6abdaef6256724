/*
 * Declares seven report operations: a grid page or its Excel rows (chosen by isExcelReturn), the
 * report types of a list as a map, delete, a name-existence check, loading a saved report, and
 * adding or updating one. getITAMReportData returns nothing, so its results reach the caller
 * through the model it is given.
 */
package com.pririnia.tkd.dao;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import net.sf.json.JSONObject;

import com.pririnia.tkd.model.ITAMReportModel;

/** The jobs of the ITAM reports: list, lookup lists, delete, name check, load, add and update. */
public interface ITAMReportInterface
{
	JSONObject getExtJSGridJSONData(HttpServletRequest request, HttpSession session, boolean isExcelReturn);

	Map<String, String> getITAMReportMapValues(int requestID, HttpSession session, HttpServletRequest request);

	boolean reportDeleteOperation(HttpServletRequest request, HttpSession session);

	boolean checkIsNameExist(int requestID, String enteredName, int masterID, String telantName);

	void getITAMReportData(ITAMReportModel rm, String telantName);

	boolean addITAMReport(ITAMReportModel rm, HttpServletRequest request, String telantName);

	boolean updateITAMReport(ITAMReportModel rm, HttpServletRequest request, String telantName);
}
