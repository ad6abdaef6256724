/*
 * Maps each report URL to a single call on ITAMReportService. Before the call it reads the tenant
 * name, the user's MySQL time zone and the language from fixed session attributes and passes them
 * along. Grid, Excel and list endpoints return the service result as text. The add, update,
 * name-check and delete endpoints return the service's boolean, and load returns the bound model
 * after the service fills it. The class keeps no state beyond the injected service.
 */
package com.pririnia.tkd.controller;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.xnap.commons.i18n.I18n;

import com.pririnia.tkd.model.ITAMReportModel;
import com.pririnia.tkd.service.ITAMReportService;
import com.sapphireims.web.i18n.SapphireI18nUtil;

/** The URLs of the ITAM reports: each hands its job to ITAMReportService and answers with what the service returns. */
@Controller
public class ITAMReportController
{
	/**
	 * Used as produces on the endpoints that return a built String, so the text is labelled as
	 * JSON in UTF-8 rather than with the String converter's default type and charset.
	 */
	private static final String JSON = "application/json;charset=UTF-8";

	@Autowired
	private ITAMReportService reportService;

	@RequestMapping(value = "/itamReportGridData.do", produces = JSON)
	@ResponseBody
	public String gridData(HttpServletRequest request, HttpSession session)
	{
		// The false third argument selects the paged grid result, and the returned JSONObject is
		// sent as its toString text.
		return reportService.getExtJSGridJSONData(request, session, false).toString();
	}

	/** The Excel rows go to the session (ITAM_REPORT_LIST_VIEW_QUERY_DATA). */
	@RequestMapping(value = "/itamReportExcelData.do", produces = JSON)
	@ResponseBody
	public String excelData(HttpServletRequest request, HttpSession session)
	{
		// Same call as gridData with true as the third argument, so one service method serves both
		// URLs.
		return reportService.getExtJSGridJSONData(request, session, true).toString();
	}

	@RequestMapping("/itamReportMapValues.do")
	@ResponseBody
	public Map<String, String> mapValues(@RequestParam int requestID, HttpServletRequest request, HttpSession session)
	{
		return reportService.getITAMReportMapValues(requestID, session, request);
	}

	@RequestMapping("/addITAMReport.do")
	@ResponseBody
	public boolean add(@ModelAttribute ITAMReportModel rm, HttpServletRequest request, HttpSession session)
	{
		// The service receives the model, the request and the tenant name but not the session, so
		// the user's time zone travels in the model. An absent attribute becomes "" through the
		// model's setter.
		rm.setMysqlUserTimeZone((String) session.getAttribute("MYSQL_USER_TIMEZONE"));
		return reportService.addITAMReport(rm, request, tenant(session));
	}

	@RequestMapping("/updateITAMReport.do")
	@ResponseBody
	public boolean update(@ModelAttribute ITAMReportModel rm, HttpServletRequest request, HttpSession session)
	{
		rm.setMysqlUserTimeZone((String) session.getAttribute("MYSQL_USER_TIMEZONE"));
		return reportService.updateITAMReport(rm, request, tenant(session));
	}

	@RequestMapping("/getITAMReportData.do")
	@ResponseBody
	public ITAMReportModel load(@ModelAttribute ITAMReportModel rm, HttpSession session)
	{
		rm.setMysqlUserTimeZone((String) session.getAttribute("MYSQL_USER_TIMEZONE"));
		// The service returns nothing: it fills the bound model in place, and that same object
		// becomes the response body.
		reportService.getITAMReportData(rm, tenant(session));
		return rm;
	}

	@RequestMapping("/checkITAMReportName.do")
	@ResponseBody
	public boolean checkName(@RequestParam int requestID, @RequestParam(defaultValue = "") String reportTitle,
			@RequestParam(defaultValue = "0") int reportID, HttpSession session)
	{
		// An absent reportTitle arrives as "" and an absent reportID as 0. requestID has no
		// default, so Spring rejects a request without it before this method runs.
		return reportService.checkIsNameExist(requestID, reportTitle, reportID, tenant(session));
	}

	@RequestMapping("/deleteITAMReports.do")
	@ResponseBody
	public boolean delete(HttpServletRequest request, HttpSession session)
	{
		return reportService.reportDeleteOperation(request, session);
	}

	@RequestMapping(value = "/itamReportPollerList.do", produces = JSON)
	@ResponseBody
	public String reportPollerList(@RequestParam int type, @RequestParam String siteId, HttpSession session)
	{
		// String.valueOf turns a null result into the text "null" rather than an empty body.
		return String.valueOf(reportService.getReportPollerList(type, siteId, i18n(session), tenant(session)));
	}

	@RequestMapping(value = "/itamPollerList.do", produces = JSON)
	@ResponseBody
	public String pollerList(@RequestParam int type, @RequestParam String param, HttpSession session)
	{
		return String.valueOf(reportService.getPollerList(type, param, i18n(session), tenant(session)));
	}

	@RequestMapping(value = "/itamParameterList.do", produces = JSON)
	@ResponseBody
	public String parameterList(@RequestParam int type, @RequestParam String pollerId, @RequestParam(required = false) String siteId, HttpSession session)
	{
		return String.valueOf(reportService.getParameterList(type, pollerId, i18n(session), siteId, tenant(session)));
	}

	@RequestMapping(value = "/itamReportSystems.do", produces = JSON)
	@ResponseBody
	public String reportSystems(@RequestParam(required = false) String siteId, @RequestParam int type, @RequestParam String param, HttpSession session)
	{
		return String.valueOf(reportService.getReportSystems(siteId, type, param, tenant(session)));
	}

	/**
	 * The tenant name is kept in the session under TELANTNAME. It is null when the attribute is
	 * missing, and a value that is not a String fails the cast.
	 */
	private static String tenant(HttpSession session)
	{
		return (String) session.getAttribute("TELANTNAME");
	}

	private static I18n i18n(HttpSession session)
	{
		// The translator follows the session's LANGUAGE_UNICODE value and is looked up again on
		// each call.
		return SapphireI18nUtil.getI18nInstance((String) session.getAttribute("LANGUAGE_UNICODE"));
	}
}
