/*
 * Serves the patch-management screens (patch deploy, installed patches, missing patches, patch
 * scan, vulnerabilities) and the patch-profile wizard as Spring MVC endpoints. Most handlers
 * flatten request parameters with getParamsMap, resolve the site list, default and quote-strip the
 * type, then either fill the Model and return a view name or return a map that @ResponseBody
 * serializes for a grid. When an Excel flag is present, the grid handlers write an .xlsx workbook
 * straight to the response and return null. Row filtering by system goes through
 * getSystemsBasedOnProfiles, which queries each selected site over one JDBC connection. Most
 * handlers catch and log exceptions, so the caller gets a partial model, a null body or a null
 * view.
 */
package com.pririnia.itam.controller;

import IMSPackage.connection;

import com.pririnia.itam.service.PatchManagementService;
import com.pririnia.itam.util.JsonDateFotmatConverter;
import com.pririnia.itam.util.PatchManagementUtil;
import com.pririnia.tkd.service.ExportExcel;
import com.sapphireims.ims.model.Locationviewmaster;
import com.sapphireims.itam.dto.PatchProfile;
import com.sapphireims.service.IConfigSettingService;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.json.JsonConfig;
import net.sf.json.processors.JsonValueProcessor;

import org.apache.commons.lang.math.NumberUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.poi.ss.usermodel.Workbook;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.xnap.commons.i18n.I18n;

import sapphire.reports.Sapphire;
import sapphire.reports.Sapphire1;
import sapphire.softwaremanagement.ITAMDAO;
import sapphire.ui.SapphireConfigsettings;

/**
 * Holds no per-request state in fields; everything a request needs is read from the session or the
 * parameter map, and the injected collaborators are shared by all requests.
 */
@Controller
public class PatchManagementController {

	/**
	 * Every handler in this controller writes its failures to this named log, with CLASS_NAME and
	 * the method name as a prefix.
	 */
	private static final Log logger = LogFactory.getLog("itom.log");

	/**
	 * Written into each error message so that log lines can be traced to this controller.
	 */
	private static final String CLASS_NAME = "com.pririnia.itam.controller.PatchManagementController";

	/**
	 * JavaScript handler name passed to getMultiSiteSelectList, so the generated site drop-down
	 * calls it when the selection changes.
	 */
	private static final String ON_CHANGE_FUMCTION = "changeSite()";
	/**
	 * Handler name passed to getPaginationSelectedList when the pagination selector is built.
	 */
	private static final String REMOVE_JERK = "removeJerk()";
	/**
	 * Pattern used in getPatchScan to format the latest CAB file timestamp to minute precision
	 * before it is compared and shown.
	 */
	private final String FORMAT = "yyyy-MM-dd HH:mm";
	private static final String MESH_NODE_ID_VALUE = "MESH_SERVER_URL";
	private static final String MESH_TOKEN_ID_VALUE = "MESH_SERVER_TOKEN";
	private static final String MESH_GROUP_ID_VALUE = "MESH_SERVER_GROUP_NAME";
	/**
	 * Keys of the feature-switch settings; the code treats a stored value of "1" as on, and
	 * setBasicAttributes treats "0" as off.
	 */
	private static final String THIRDPARTY_PATCHMANAGEMENT_KEYVALUE = "THIRDPARTY_PATCHMANAGEMENT_STATUS";
	private static final String WINDOWS_PATCHMANAGEMENT_KEYVALUE = "PATCH_SCAN_STATUS";
	private static final String LINUX_PATCHMANAGEMENT_KEYVALUE = "LINUX_PATCH_SCAN_AND_DEPLOY_STATUS";

	/**
	 * Does the data work for every page; the controller only prepares parameters and model
	 * attributes around these calls.
	 */
	@Autowired
	private PatchManagementService patchManagementService;

	@Autowired
	private Sapphire sapphire;

	@Autowired
	private Sapphire1 sapphire1;

	/**
	 * Used only to expand a location id into its sub-location ids for the deploy and
	 * installed-patch grids.
	 */
	@Autowired
	private ITAMDAO ITAMDao;

	@Autowired
	private PatchManagementUtil patchManagementUtil;

	/**
	 * Reads a single setting value by key; setBasicAttributes uses it to choose the on/off banner.
	 */
	@Autowired
	private IConfigSettingService configSettingService;

	/**
	 * Used to render view for Windows and Linux Patch Deploy
	 * 
	 * @param model
	 * @param request
	 * @param session
	 * @return
	 */
	@GetMapping("patchDeployListView.do")
	public String patchDeployListView(Model model, HttpServletRequest request, HttpSession session) {
		// Used as the method name in the log message if any step below throws.
		final String _methodName = "patchDeployListView";
		try {
			// A fresh mutable copy of the parameters; values added below feed the service calls
			// and, through setAdvanceFilterDetails, the view.
			Map<String, String> params = getParamsMap(request);
			String telantName = (String) session.getAttribute("TELANTNAME");
			String loggedInUserID = (String) session.getAttribute("LOGGEDUSERID");
			// With no siteID parameter, falls back to the user's default site for this tenant.
			String siteID = params.get("siteID") == null ? sapphire.getDefaultSelectedSite(loggedInUserID, telantName)
					: params.get("siteID");
			// Removes every ' and " character, so a value sent as '5' becomes 5 before it reaches
			// the service and the model.
			siteID = siteID.contains("'") || siteID.contains("\"") ? siteID.replace("'", "").replace("\"", "")
					: siteID;
			// "all" in any case is swapped for the user's full site list; later code splits such a
			// value on commas, for example "1,3" becomes sites 1 and 3.
			siteID = siteID.equalsIgnoreCase("all") ? sapphire.getAllSitesList(loggedInUserID, false, telantName)
					: siteID;
			params.put("siteID", siteID);
			// The translator comes from a static map keyed by the session's language code;
			// getSession(false) returns only an existing session.
			I18n i18n = Sapphire.LANGUAGE_MAP
					.get(request.getSession(false).getAttribute("LANGUAGE_UNICODE"));
			String userName = (String) session.getAttribute("login");
			String mysqlEquiUserTimeZone = (String) session.getAttribute("MYSQL_USER_TIMEZONE");
			params.put("tenantName", telantName);
			String patchType1 = "osPatches";
			String type = "WinPatch";
			// type defaults to WinPatch; the quote-stripped value is written back so that every
			// later reader of params sees the same value.
			if (request.getParameter("type") != null) {
				type = params.get("type");
				type = type.contains("'") || type.contains("\"") ? type.replace("'", "").replace("\"", "") : type;
				params.put("type", type);
			} else {
				params.put("type", type);
			}
			// Unlike type, patchType1 is taken as sent, without quote stripping.
			if (request.getParameter("patchType1") != null) {
				patchType1 = request.getParameter("patchType1");
				params.put("patchType1", patchType1);
			} else {
				params.put("patchType1", patchType1);
			}
			// pageType tells getCustomPatchDetails and setCustomProfileDetails which page's
			// profile fields apply; setCustomProfileDetails reacts only to "scan" and
			// "patchDeploy".
			params.put("pageType", "patchDeploy");
			model.addAttribute("pageType", "Patch Deploy");
			// When the page is opened from a saved profile, the profile is loaded into params
			// first, and setCustomProfileDetails then copies its filter values into the model.
			if (request.getParameter("customProfile") != null && request.getParameter("customProfile").equals("Yes")) {
				patchManagementService.getCustomPatchDetails(params);
				setCustomProfileDetails(params, model, userName);
			}
			// Runs after any profile merge so the location and advanced-search selections reflect
			// the profile's values.
			setAdvanceFilterDetails(params, model, i18n);
			String searchFilterColumns = patchManagementUtil.getSearchDropDownFilters(type, "Patch Deploy", i18n);
			model.addAttribute("searchFilterColumns", searchFilterColumns);

			// If type is WinPatch we will get windows Patches Details
			if (type.equalsIgnoreCase("WinPatch")) {
				String windowsCustomizeColumns = patchManagementService.getcustomizeColumns(userName, i18n);
				model.addAttribute("customizeColumns", patchManagementService.getcustomizeColumnsGridFormation(
						windowsCustomizeColumns, i18n, mysqlEquiUserTimeZone, "gridColumns"));
				model.addAttribute("customizedView", "");
				model.addAttribute("WidowsChecked", "checked");
				model.addAttribute("image", "windows_small.png");
			}
			// If type is LinPatch we will get Linux Patches Details
			else {
				String linuxColumnNames = "Schedule Time,Initiated Time,Completion Time,Title";
				model.addAttribute("customizeColumns", patchManagementService
						.getcustomizeColumnsGridFormation(linuxColumnNames, i18n, mysqlEquiUserTimeZone, "gridColumns"));
				model.addAttribute("customizedView", "display: none;");
				model.addAttribute("LinuxChecked", "checked");
				model.addAttribute("image", "linux_small_icon.png");
			}

			// Echoes these filters back only when they are present and non-empty, so the view can
			// preselect them.
			if (params.containsKey("internalstatus") && !params.get("internalstatus").isEmpty()) {
				model.addAttribute("internalstatus", params.get("internalstatus"));
			}
			if (params.containsKey("categoryValue") && !params.get("categoryValue").isEmpty()) {
				model.addAttribute("categoryValue", params.get("categoryValue"));
			}
			// Any patchType1 other than osPatches is treated as third-party: error descriptions go
			// under the TPP key, otherwise under the OSP key; wizard profiles are loaded only for
			// Windows.
			if (params.get("patchType1") != null && !params.get("patchType1").equalsIgnoreCase("osPatches")) {
				model.addAttribute("TPPerrorDescription", patchManagementService.getErrorDescriptions(params));
				if (type.equalsIgnoreCase("WinPatch")) {
					model.addAttribute("TPPMProfiles", patchManagementService.getProfilesFromWizard(params));
				}
			} else {
				model.addAttribute("OSPerrorDescription", patchManagementService.getErrorDescriptions(params));
				if (type.equalsIgnoreCase("WinPatch")) {
					model.addAttribute("WinProfiles", patchManagementService.getProfilesFromWizard(params));
				}
			}
			model.addAttribute("type", type);
			model.addAttribute("patchType1", patchType1);
			model.addAttribute("patchTypeValue", PatchManagementUtil.getPatchTypeValue(i18n));
			model.addAttribute("customFieldsList",
					PatchManagementUtil.getPatchManagementCustomFilters(i18n, "WINDOWSDEPLOY"));
			model.addAttribute("timeScale", patchManagementService.getTimeScale());
			// Chooses the scan-time setting per platform: "windowsDeploy" for WinPatch and
			// "LinuxDeploy" otherwise.
			model.addAttribute("scanTime",
					patchManagementService.getScanTime(
							type.equalsIgnoreCase("WinPatch") ? "windowsDeploy" : "LinuxDeploy", type));
			// Adds the shared page chrome: site selector, pagination, sub-navigation and
			// feature-status banner.
			setBasicAttributes(model, siteID, session, "Patch Deploy", i18n, request, type, telantName);
			// NumberUtils.toInt returns 0 for a non-numeric value, so an absent or malformed
			// profileId both become 0.
			model.addAttribute("profileId",
					params.get("profileId") == null ? 0 : NumberUtils.toInt(params.get("profileId")));
			// Keeps the search value when the page is reached from the vulnerability view.
			if (params.get("fromVulnerability") != null
					&& !params.get("fromVulnerability").isEmpty()) {
				model.addAttribute("vulnerabilitySearchValue",
						params.get("vulnerabilitySearchValue"));
			}
			// Deploy pages pass 44 with the PATCH_DEPLOY column ids, while the scan pages pass 43
			// with the PATCH_SUMMARY ids; the two must stay paired.
			patchManagementService.getConfiguredProfiles(model, siteID, 44,
					PatchProfile.PATCH_DEPLOY_COLUMNIDS.PATCH_PAGE_TYPE.getColumnId(), "patchDeploy",
					PatchProfile.PATCH_DEPLOY_COLUMNIDS.PATCH_TYPE_VALUE.getColumnId(),
					PatchProfile.PATCH_DEPLOY_COLUMNIDS.ACCESS_TYPE.getColumnId(),
					PatchProfile.PATCH_DEPLOY_COLUMNIDS.PATCH_CREATED_BY.getColumnId(),
					(String) session.getAttribute("login"),
					PatchProfile.PATCH_DEPLOY_COLUMNIDS.PATCH_TYPE.getColumnId(), params.get("type"));
		} catch (Exception e) {
			// The view is still returned after an error, carrying only the attributes set before
			// the failing step.
			logger.error("Exception occurred at  " + CLASS_NAME + "  (" + _methodName + " method)" + e.getMessage(), e);
		}
		return "patchDeploy";
	}

	/**
	 * Used to get grid data for the Patch Deploy Jsp page
	 * 
	 * @param request
	 * @param session
	 * @param response
	 * @return
	 */
	@GetMapping("getPatchDeployGridData.do")
	@ResponseBody
	public Map<String, Object> getPatchDeployGridData(HttpServletRequest request, HttpSession session,
			HttpServletResponse response) {
		final String _methodName = "getPatchDeployGridData";
		Map<String, Object> gridMap = new LinkedHashMap<>();
		try {
			String telantName = (String) session.getAttribute("TELANTNAME");
			I18n i18n = Sapphire.LANGUAGE_MAP
					.get(request.getSession(false).getAttribute("LANGUAGE_UNICODE"));
			String userName = (String) session.getAttribute("login");
			String mysqlEquiUserTimeZone = (String) session.getAttribute("MYSQL_USER_TIMEZONE");
			// The user's column choice is fetched once and formatted twice: as "queryColumns" for
			// the grid query here and as "columnIndex" for Excel below.
			String customColumnNames = patchManagementService.getcustomizeColumns(userName, i18n);
			String customizedColumns = patchManagementService.getcustomizeColumnsGridFormation(customColumnNames, i18n,
					mysqlEquiUserTimeZone, "queryColumns");
			Map<String, String> params = getParamsMap(request);
			params.put("tenantName", telantName);
			// Computed before type is quote-stripped, so getSystemsBasedOnProfiles sees the type
			// value as sent.
			params.put("systems", this.getSystemsBasedOnProfiles(params, session));
			String type = "WinPatch";
			if (request.getParameter("type") != null) {
				type = params.get("type");
				type = type.contains("'") || type.contains("\"") ? type.replace("'", "").replace("\"", "") : type;
				params.put("type", type);
			}

			params.put("pageType", "patchDeploy");

			// A non-zero profileId merges the saved profile's filters into params before the
			// query, so they apply on top of the request values.
			if (params.get("profileId") != null && NumberUtils.toInt(params.get("profileId")) != 0) {
				patchManagementService.getCustomPatchDetails(params);
			}

			String userID = (String) session.getAttribute("LOGGEDUSERID");
			// An absent or empty locationID falls back to "2"; the sub-location result is passed
			// on in its toString form.
			String locationIds = ITAMDao
					.getSubLocationIDs((params.get("locationID") != null && !params.get("locationID").isEmpty()
							? params.get("locationID")
							: "2"), telantName)
					.toString();
			// The same result serves the JSON grid and the Excel export, so both show the same
			// rows.
			gridMap = patchManagementService.getPatchDeployDetails(params, customizedColumns, i18n, userID, locationIds,
					telantName, mysqlEquiUserTimeZone);
			// When user select excel data we will generate an excel.
			if (params.get("IsExcel") != null && params.get("IsExcel").equalsIgnoreCase("true")) {
				String coutomizedColumnIndex = patchManagementService.getcustomizeColumnsGridFormation(
						customColumnNames, i18n, mysqlEquiUserTimeZone, "columnIndex");
				ExportExcel excel = new ExportExcel();
				// Header and column arrays come from the same column choice so that each header
				// lines up with its data key.
				String[] header = patchManagementUtil.getHeaderNames(customColumnNames, type, i18n, "Patch Deploy");
				String[] columnNames = patchManagementUtil.getColumnNames(coutomizedColumnIndex, type, i18n,
						"Patch Deploy");
				// Registers JsonDateFotmatConverter for Date values so dates in the rows pass
				// through that converter when json-lib turns them into the sheet data, instead of
				// json-lib's default handling.
				JsonConfig jsonConfig = new JsonConfig();
				JsonValueProcessor jsonprocessor = new JsonDateFotmatConverter();
				jsonConfig.registerJsonValueProcessor(Date.class, jsonprocessor);
				Workbook wb = excel.prepareWorkbook(header,
						JSONArray.fromObject(gridMap.get("rows"), jsonConfig), i18n.tr("Patch Deploy Status"),
						columnNames);
				// The translated title is used as the download file name, for example "Patch
				// Deploy Status.xlsx" in English.
				response.setHeader("Content-disposition",
						"attachment; filename=" + i18n.tr("Patch Deploy Status") + ".xlsx");
				// try-with-resources closes the stream after the workbook is written; returning
				// null afterwards keeps Spring from writing a JSON body on top.
				try (ServletOutputStream out = response.getOutputStream()) {
					wb.write(out);
					out.flush();
				}
				return null;
			}
			return gridMap;
		} catch (Exception e) {
			logger.error("Exception occurred at  " + CLASS_NAME + "  (" + _methodName + " method)" + e.getMessage(), e);
		}
		// Reached only after an exception, so the grid receives no body.
		return null;

	}

	/**
	 * Used to reapply patch in system which was failed to install
	 * 
	 * @param request
	 * @param session
	 */

	@PostMapping("performOnDemendRedeploy.do")
	public void performOnDemendRedeploy(HttpServletRequest request, HttpSession session) {
		final String _methodName = "performOnDemendRedeploy";
		try {
			String telantName = (String) session.getAttribute("TELANTNAME");
			// patchsystemIDS is a comma-separated list, for example "4,9" gives two ids; a missing
			// parameter throws here and is only logged.
			String[] patchSystemIDs = request.getParameter("patchsystemIDS").split(",");
			// For windows we are performing reapply through PatchDeploy On Demand
			if (request.getParameter("type").equalsIgnoreCase("WinPatch")
					&& (request.getParameter("patchType1").equalsIgnoreCase("osPatches")
							|| request.getParameter("patchType1").equalsIgnoreCase("thirdPartyPatches"))) {
				patchManagementService.performWindowsPatchDeployOnDemandOperation(patchSystemIDs, telantName);
			}
			// For Linux - ThirdParty we are performing reapply through PatchDeploy On
			// Demand
			if (request.getParameter("type").equalsIgnoreCase("LinPatch")
					&& request.getParameter("patchType1").equalsIgnoreCase("thirdPartyPatches")) {
				patchManagementService.performWindowsPatchDeployOnDemandOperation(patchSystemIDs, telantName);
			}
			// For Linux - OSPatches we are performing reapply through Linux PatchDeploy On Demand
			if (request.getParameter("type").equalsIgnoreCase("LinPatch")
					&& request.getParameter("patchType1").equalsIgnoreCase("osPatches")) {
				patchManagementService.performLinuxPatchDeployOnDemandOperation(patchSystemIDs, telantName);
			}
		} catch (Exception e) {
			logger.error("Exception occurred at  " + CLASS_NAME + "  (" + _methodName + " method)" + e.getMessage(),
					e);
		}
	}

	/**
	 * Used to render view for Installed Patches
	 * 
	 * @param model
	 * @param request
	 * @param session
	 * @return
	 */

	@GetMapping("InstalledPatchesListView.do")
	public String InstalledPatchesListView(Model model, HttpServletRequest request, HttpSession session) {
		final String _methodName = "patchDeployListView";
		try {
			String telantName = (String) session.getAttribute("TELANTNAME");
			String siteID = request.getParameter("siteID");
			// validateSiteId may change the site id and add attributes to the model, so its result
			// replaces the raw parameter.
			siteID = sapphire1.validateSiteId(model, session, siteID);
			I18n i18n = Sapphire.LANGUAGE_MAP
					.get(request.getSession(false).getAttribute("LANGUAGE_UNICODE"));
			Map<String, String> params = getParamsMap(request);
			String type = "WinPatch";
			if (request.getParameter("type") != null) {
				type = params.get("type");
				type = type.contains("'") || type.contains("\"") ? type.replace("'", "").replace("\"", "") : type;
				params.put("type", type);
			}
			// Unlike the other pages, "all" is not expanded here; the site comes only from
			// validateSiteId.
			params.put("siteID", siteID);
			setAdvanceFilterDetails(params, model, i18n);
			model.addAttribute("pageType", "Installed Patches");
			String searchFilterColumns = patchManagementUtil.getSearchDropDownFilters(type, "Installed Patches", i18n);
			model.addAttribute("searchFilterColumns", searchFilterColumns);
			// setBasicAttributes below sets isServer again as "yes" or "no", and that later value
			// is the one the view receives.
			model.addAttribute("isServer", Sapphire.isServer);
			if (type.equalsIgnoreCase("WinPatch")) {
				model.addAttribute("customizedView", "display: none;");
				model.addAttribute("WidowsChecked", "checked");
				model.addAttribute("image", "windows_small.png");
			} else {
				model.addAttribute("customizedView", "display: none;");
				model.addAttribute("LinuxChecked", "checked");
				model.addAttribute("image", "linux_small_icon.png");
			}
			if (params.containsKey("productType") && !params.get("productType").isEmpty()) {
				model.addAttribute("productType", params.get("productType"));
			}

			if (params.containsKey("product") && !params.get("product").isEmpty()) {
				model.addAttribute("product", params.get("product"));
			}
			if (params.containsKey("installedType") && !params.get("installedType").isEmpty()) {
				model.addAttribute("installedType", params.get("installedType"));
			}
			if (params.containsKey("categoryValue") && !params.get("categoryValue").isEmpty()) {
				model.addAttribute("categoryValue", params.get("categoryValue"));
			}
			model.addAttribute("type", type);
			// Installed patches are shown only as OS patches, so patchType1 is fixed rather than
			// read from the request.
			model.addAttribute("patchType1", "osPatches");
			model.addAttribute("WinProfiles", patchManagementService.getProfilesFromWizard(params));
			setBasicAttributes(model, siteID, session, "Installed Patches", i18n, request, type, telantName);
		} catch (Exception e) {
			logger.error("Exception occurred at  " + CLASS_NAME + "  (" + _methodName + " method)" + e.getMessage(),
					e);
		}
		return "installedPatches";
	}

	/**
	 * Used to get grid data for Installed Patches List
	 * 
	 * @param request
	 * @param session
	 * @param response
	 * @return
	 */
	@GetMapping("getinstalledPatchesGridData.do")
	@ResponseBody
	public Map<String, Object> getinstalledPatchesGridData(HttpServletRequest request, HttpSession session,
			HttpServletResponse response) {
		final String _methodName = "getinstalledPatchesGridData";
		Map<String, Object> gridMap = new LinkedHashMap<>();
		try {
			String telantName = (String) session.getAttribute("TELANTNAME");
			I18n i18n = Sapphire.LANGUAGE_MAP
					.get(request.getSession(false).getAttribute("LANGUAGE_UNICODE"));
			Map<String, String> params = getParamsMap(request);
			String userID = (String) session.getAttribute("LOGGEDUSERID");
			// Must run before the details query so the system filter is included in params.
			params.put("systems", this.getSystemsBasedOnProfiles(params, session));
			// An absent or empty locationID falls back to "2", as in the deploy grid.
			String locationIds = ITAMDao
					.getSubLocationIDs((params.get("locationID") != null && !params.get("locationID").isEmpty()
							? params.get("locationID")
							: "2"), telantName)
					.toString();
			// The details are fetched with params as received; the quote-stripped type computed
			// below feeds only the Excel header and column lookups.
			gridMap = patchManagementService.getInstalledPatchesDetails(params, i18n, userID, locationIds, telantName);

			String type = "WinPatch";
			if (request.getParameter("type") != null) {
				type = params.get("type");
				type = type.contains("'") || type.contains("\"") ? type.replace("'", "").replace("\"", "") : type;
				params.put("type", type);
			}

			// When user select excel data we will generate an excel.
			if (params.get("IsExcel") != null && params.get("IsExcel").equalsIgnoreCase("true")) {
				ExportExcel excel = new ExportExcel();
				// An empty column string is passed, so headers and columns depend only on the type
				// and the page name.
				String[] header = patchManagementUtil.getHeaderNames("", params.get("type"), i18n, "Installed Patches");
				String[] columnNames = patchManagementUtil.getColumnNames("", params.get("type"), i18n,
						"Installed Patches");
				// No Date processor is registered here, unlike the deploy and vulnerability
				// exports.
				Workbook wb = excel.prepareWorkbook(header, JSONArray.fromObject(gridMap.get("rows")),
						i18n.tr("Installed Patches"), columnNames);
				response.setHeader("Content-disposition",
						"attachment; filename=" + i18n.tr("Installed Patches") + ".xlsx");
				try (ServletOutputStream out = response.getOutputStream()) {
					wb.write(out);
					out.flush();
				}
				return null;
			}
		} catch (Exception e) {
			logger.error("Exception occurred at  " + CLASS_NAME + "  (" + _methodName + " method)" + e.getMessage(),
					e);
			// The exception path returns null at once, so a partially filled gridMap is never
			// sent.
			return null;
		}
		return gridMap;
	}

	/**
	 * Shared tail of the page handlers: builds the sub-navigation bar, site selector, pagination
	 * selector and the feature-status banner for the given type.
	 */
	private void setBasicAttributes(Model model, String siteID, HttpSession session, String tabSelected, I18n i18n,
			HttpServletRequest request, String type, String telantName) {
		String loggedInUserID = (String) session.getAttribute("LOGGEDUSERID");
		// Re-reads the raw request parameters, so values the caller added to its own map are not
		// visible here; settingKeyValue picks the setting that gettingPatchScanStatusValue
		// returns.
		Map<String, String> params = getParamsMap(request);
		params.put("settingKeyValue", "CVE_DETAILS_SYNC_STATUS");
		String cveStatus = patchManagementService.gettingPatchScanStatusValue(params);
		// The CVE sync status is passed in so the navigation bar can depend on it.
		model.addAttribute("subTabNavigationBar", patchManagementService.getSubNavigationBar(i18n, type, cveStatus));

		model.addAttribute("siteID", siteID);
		model.addAttribute("tabSelected", tabSelected);
		model.addAttribute("siteSelectBox", sapphire.getMultiSiteSelectList(loggedInUserID, siteID, ON_CHANGE_FUMCTION,
				"sites", false, request));
		model.addAttribute("removejerk", Sapphire.getPaginationSelectedList(session, REMOVE_JERK));
		new SapphireConfigsettings();
		// WinPatch reads the Windows setting; any other type, including LinPatch, reads the Linux
		// setting.
		String patchScanStatus = type.equalsIgnoreCase("WinPatch")
				? configSettingService.findBySettingKey(WINDOWS_PATCHMANAGEMENT_KEYVALUE)
				: configSettingService.findBySettingKey(LINUX_PATCHMANAGEMENT_KEYVALUE);
		model.addAttribute("patchScanStatus", patchScanStatus);
		model.addAttribute("isServer", Sapphire.isServer ? "yes" : "no");

		// Only a stored "0" adds the red marker and the "turned Off" text; any other value leaves
		// status empty, so patchStatus ends up as just "</b>".
		String status = "";

		if (type.equalsIgnoreCase("WinPatch")) {
			if (patchScanStatus.equals("0")) {
				status = status + "<img src=\"red_square.JPG\">   <b>"
						+ i18n.tr("The windows patch management feature is turned Off   ");
			}
		} else {
			if (patchScanStatus.equals("0")) {
				status = status + "<img src=\"red_square.JPG\">   <b>"
						+ i18n.tr("The linux patch management feature is turned Off   ");
			}
		}
		// Closes the bold tag opened in the off message; the view gets "</b>" alone when the
		// feature is not off.
		status = status + "</b>";
		model.addAttribute("patchStatus", status);
	}

	/**
	 * Used to render view for Windows and Linux Missing Patches
	 * 
	 * @param model
	 * @param request
	 * @param session
	 * @return
	 */
	@RequestMapping("patchManagementMissingPatches.do")
	public String getPatchScanDetailPage(Model model, HttpServletRequest request, HttpSession session) {
		// Used as the method name in the error log.
		final String _methodName = "getPatchScanDetailPage";
		try {
			I18n i18n = Sapphire.LANGUAGE_MAP
					.get(request.getSession(false).getAttribute("LANGUAGE_UNICODE"));
			Map<String, String> params = getParamsMap(request);
			// rootID defaults to "2" and is quote-stripped; it goes into params and the model for
			// the location filters.
			String rootID = params.get("rootID") == null ? "2" : params.get("rootID");
			rootID = rootID.contains("'") || rootID.contains("\"") ? rootID.replace("'", "").replace("\"", "") : rootID;
			params.put("rootID", rootID);
			model.addAttribute("rootID", rootID);
			String userName = (String) session.getAttribute("login");
			params.put("userName", userName);
			String userID = (String) session.getAttribute("LOGGEDUSERID");
			String tenantName = (String) session.getAttribute("TELANTNAME");
			params.put("tenantName", tenantName);
			String patchType1 = "osPatches";
			String siteID = null;

			// Site precedence: siteID, then site, then SelectedSite, then the user's default site.
			if (params.get("siteID") != null) {
				siteID = params.get("siteID");
			} else if (params.get("site") != null) {
				siteID = params.get("site");
			} else if (params.get("SelectedSite") != null) {
				siteID = params.get("SelectedSite");
			} else {
				siteID = sapphire.getDefaultSelectedSite(userID, tenantName);
			}

			siteID = siteID.contains("'") || siteID.contains("\"") ? siteID.replace("'", "").replace("\"", "")
					: siteID;
			// Quote stripping runs before the "all" check, so a value such as 'all' is still
			// expanded.
			siteID = siteID.equalsIgnoreCase("all") ? sapphire.getAllSitesList(userID, false, tenantName) : siteID;
			params.put("siteID", siteID);

			params.put("pageType", "MissingPatches");

			String type = "WinPatch";
			if (request.getParameter("type") != null) {
				type = params.get("type");
				type = type.contains("'") || type.contains("\"") ? type.replace("'", "").replace("\"", "") : type;
				params.put("type", type);
			} else {
				params.put("type", type);
			}

			// If type is Windows Missing Patches
			if (type.equalsIgnoreCase("WinPatch")) {
				model.addAttribute("image", "windows_small.png");
				model.addAttribute("WidowsChecked", "checked");
				model.addAttribute("customizedView", "");
				// Setting all the columns to be displayed in grid
				patchManagementService.determineColumnsToDisplay(params);
				model.addAttribute("gridColumns", PatchManagementUtil.replaceDynamicColumns(params));
				model.addAttribute("gridColumnsMap", PatchManagementUtil.getDynamicColumnOrderForMissingPatches(params, i18n));

				// If the user navigated from the dashboard we are appending all the parameters
				// to the dashboard.
				if (params.get("Dashboard") != null) {
					String parameters = "";
					if (params.get("product") != null) {
						parameters += "&product=" + params.get("product").replace("+", " ");
					}
					if (params.get("severity") != null) {
						parameters += "&severity=" + params.get("severity");
					}
					if (params.get("ApprovalStatus") != null) {
						parameters += "&ApprovalStatus=" + params.get("ApprovalStatus").replace("+", " ");
					}
					if (params.get("categoryValue") != null) {
						parameters += "&categoryValue=" + params.get("categoryValue");
					}
					// Any value of servicePackUpdateRollup is passed on as yes.
					if (params.get("servicePackUpdateRollup") != null) {
						parameters += "&servicePackUpdateRollup=yes";
					}
					if (params.get("patchType1") != null) {
						parameters += "&patchType1=" + params.get("patchType1");
					}
					if (params.get("packType") != null) {
						parameters += "&packType=" + params.get("packType").replace("+", " ");
					}
					// missingType is passed on only when it is "os"; other values are dropped.
					if (params.get("missingType") != null
							&& params.get("missingType").equalsIgnoreCase("os")) {
						parameters += "&missingType=os";
					}
					if (params.get("patchType") != null) {
						parameters += "&patchType=" + params.get("patchType");
					}

					if (params.get("osValue") != null) {
						parameters += "&osValue=" + params.get("osValue");
					}

					model.addAttribute("Dashboard", "&Dashboard=yes" + parameters);
				}
			} 
			// If type is Linux Missing Patches
			else {
				model.addAttribute("image", "linux_small_icon.png");
				model.addAttribute("LinuxChecked", "checked");
				model.addAttribute("customizedView", "display: none;");
				// The Linux dashboard suffix also sets selectedPatchType and classification, with
				// '+' replaced by spaces.
				if (params.get("Dashboard") != null) {
					String parameters = "";

					if (params.get("categoryValue") != null) {
						parameters += "&categoryValue=" + params.get("categoryValue");
					}
					if (params.get("status") != null) {
						parameters += "&status=" + params.get("status");
					}
					if (params.get("osType") != null) {
						parameters += "&osType=" + params.get("osType");
					}
					if (params.get("product") != null) {
						parameters += "&product=" + params.get("product");
					}
					if (params.get("patchType1") != null) {
						parameters += "&patchType1=" + params.get("patchType1");
					}

					if (params.get("patchType") != null) {
						parameters += "&patchType=" + params.get("patchType").replace("+", " ");
						model.addAttribute("selectedPatchType",
								params.get("patchType").replace("+", " "));
					}
					if (params.get("classification") != null) {
						parameters += "&classification=" + params.get("classification").replace("+", " ");
						model.addAttribute("classification", params.get("classification").replace("+", " "));
					}
					model.addAttribute("Dashboard", "&Dashboard=yes" + parameters);
				}
				// Only the Linux branch adds the OS-type map used by its filter.
				model.addAttribute("linuxOSTypesMap", patchManagementService.getLinuxOSTypes(i18n));
			}
			// Uses the resolved site from params, not the raw request value.
			setBasicAttributes(model, params.get("siteID"), session, "Missing Patches", i18n, request, type,
					tenantName);
			model.addAttribute("type", type);

			// Advance Search Filter
			Map<String, String> selectedFields = PatchManagementUtil.getSelectedFields(params);
			List<Object> searchMap = PatchManagementUtil.getAdvanceSearchFields(i18n, params);
			if (Sapphire.isServer) {
				model.addAttribute("siteCaption", i18n.tr("Site"));
			}
			model.addAttribute("searchMap", searchMap);
			model.addAttribute("selectedFields", selectedFields);
			// Added to params after the search fields are built; because the model holds this same
			// map, the view's params also carry systems.
			params.put("systems", this.getSystemsBasedOnProfiles(params, session));
			// The custom-field filter list is cleared for this page.
			model.addAttribute("customFieldsList", null);
			setMissingPatchesFilters(model, i18n);

			// Keeping the selected classification and patch type
			if (params.get("classification") != null
					&& !params.get("classification").equalsIgnoreCase("All")) {
				model.addAttribute("selectedClassification", params.get("classification").replace("+", " "));
			}
			if (params.get("patchType") != null
					&& !params.get("patchType").equalsIgnoreCase("All")) {
				model.addAttribute("selectedPatchType", params.get("patchType").replace("+", " "));
			}
			model.addAttribute("params", params);
			model.addAttribute("patchType1", patchType1);
			model.addAttribute("patchTypeValue", PatchManagementUtil.getPatchTypeValue(i18n));
			setAdvanceFilterDetails(params, model, i18n);
			String searchFilterColumns = patchManagementUtil.getSearchDropDownFilters(type, "Missing Patches", i18n);
			model.addAttribute("searchFilterColumns", searchFilterColumns);

			// params always holds type by this point, so the check cannot meet a null; wizard
			// profiles are loaded for every type but LinPatch.
			if (!params.get("type").equalsIgnoreCase("LinPatch")) {
				model.addAttribute("WinProfiles", patchManagementService.getProfilesFromWizard(params));
			}
			if (params.get("fromVulnerability") != null && !params.get("fromVulnerability").isEmpty()) {
				model.addAttribute("vulnerabilitySearchValue",
						params.get("vulnerabilitySearchValue"));
			}

		} catch (Exception e) {
			logger.error("Exception occurred at " + CLASS_NAME + "  (" + _methodName + " method)" + e.getMessage(), e);
		}
		// Both platforms share one view; the attributes set above decide which variant it shows.
		return "WindowsMissingPatches";

	}

	/**
	 * Used to get map for the request parameter
	 * 
	 * @param request
	 * @return
	 */
	private Map<String, String> getParamsMap(HttpServletRequest request) {
		// Builds a new LinkedHashMap on each call, so callers can add keys freely and keys stay in
		// request order.
		Map<String, String> params = new LinkedHashMap<>();
		// Multi-valued parameters are joined with commas, so siteID=1&siteID=3 gives "1,3".
		for (Map.Entry<String, String[]> entry : request.getParameterMap().entrySet()) {
			String temp = "";
			for (String s : entry.getValue()) {

				// Leading empty values are skipped because the result is still empty when the next
				// value arrives: ["", "a"] gives "a", while ["a", ""] gives "a,".
				if (temp.isEmpty()) {
					temp = s;
				} else {
					temp += "," + s;
				}
			}
			params.put(entry.getKey(), temp);
		}
		return params;

	}

	/**
	 * Used to render view for Windows and Linux Patch Scan
	 * 
	 * @param model
	 * @param request
	 * @param session
	 * @return
	 */

	@RequestMapping("patchManagementScan.do")
	public String getPatchScan(Model model, HttpServletRequest request, HttpSession session) {
		// Used as the method name in the error log.
		final String _methodName = "getPatchScan";
		try {
			I18n i18n = Sapphire.LANGUAGE_MAP
					.get(request.getSession(false).getAttribute("LANGUAGE_UNICODE"));
			String tenantName = (String) session.getAttribute("TELANTNAME");
			String loggedInUserID = (String) session.getAttribute("LOGGEDUSERID");
			String userName = (String) session.getAttribute("login");
			Map<String, String> params = getParamsMap(request);
			// userID, tenantName and userName travel in params because the service calls read them
			// from there.
			params.put("userID", loggedInUserID);
			params.put("tenantName", tenantName);
			params.put("userName", userName);
			String siteID = params.get("siteID") == null ? sapphire.getDefaultSelectedSite(loggedInUserID, tenantName)
					: params.get("siteID");
			siteID = siteID.contains("'") || siteID.contains("\"") ? siteID.replace("'", "").replace("\"", "")
					: siteID;
			siteID = siteID.equalsIgnoreCase("all") ? sapphire.getAllSitesList(loggedInUserID, false, tenantName)
					: siteID;
			params.put("siteID", siteID);
			// pageType "scan" selects the scan branch in setCustomProfileDetails and the scan
			// profile fields.
			params.put("pageType", "scan");
			// Get type
			String type = "WinPatch";
			String patchType1 = "osPatches";

			// If the User navigated From PatchProfiles List
			if (request.getParameter("customProfile") != null && request.getParameter("customProfile").equals("Yes")) {
				patchManagementService.getCustomPatchDetails(params);
				setCustomProfileDetails(params, model, userName);
				model.addAttribute("rootID", params.get("rootID"));
				model.addAttribute("type", params.get("type"));
				model.addAttribute("patchType1", params.get("patchType1"));
				type = params.get("type");
			}
			// If the User wants to access the pages Directly(By Clicking the Patch Scan
			// folder)
			else {
				// Opened directly: rootID defaults to "2" and type to WinPatch, both
				// quote-stripped.
				String rootID = params.get("rootID") == null ? "2" : params.get("rootID");
				rootID = rootID.contains("'") || rootID.contains("\"") ? rootID.replace("'", "").replace("\"", "")
						: rootID;
				params.put("rootID", rootID);
				model.addAttribute("rootID", rootID);
				if (request.getParameter("type") != null) {
					type = params.get("type");
					type = type.contains("'") || type.contains("\"") ? type.replace("'", "").replace("\"", "") : type;
					params.put("type", type);
				} else {
					params.put("type", type);
				}
				// The stripped patchType1 stays in the local variable only; params and the model
				// keep the value as sent.
				if (request.getParameter("patchType1") != null) {
					patchType1 = params.get("patchType1");
					patchType1 = patchType1.contains("'") || patchType1.contains("\"")
							? patchType1.replace("'", "").replace("\"", "")
							: patchType1;
					model.addAttribute("patchType1", params.get("patchType1"));
				} else {
					params.put("patchType1", patchType1);
					model.addAttribute("patchType1", patchType1);
				}
			}
			model.addAttribute("type", type);
			model.addAttribute("patchTypeValue", PatchManagementUtil.getPatchTypeValue(i18n));

			if (type.equalsIgnoreCase("WinPatch")) {
				model.addAttribute("image", "windows_small.png");
				model.addAttribute("WidowsChecked", "checked");
				// The scan page's dashboard suffix has no "&Dashboard=yes" prefix, unlike the
				// missing-patch and Linux-scan pages, and carries only status and patchType1.
				if (params.get("Dashboard") != null) {
					String parameter = "";
					if (params.get("status") != null) {
						parameter += "&status=" + params.get("status");
					}
					if (params.get("patchType1") != null) {
						parameter += "&patchType1=" + params.get("patchType1");
					}
					model.addAttribute("Dashboard", parameter);
				}
			} else {
				if (params.get("Dashboard") != null) {
					String parameter = "";
					if (params.get("status") != null) {
						parameter += "&status=" + params.get("status");
					}
					if (params.get("patchType1") != null) {
						parameter += "&patchType1=" + params.get("patchType1");
					}
					model.addAttribute("Dashboard", parameter);
				}
				model.addAttribute("image", "linux_small_icon.png");
				model.addAttribute("LinuxChecked", "checked");
			}

			// If it is thirdParty Patches we will show error description of thirdParty
			// patches
			if (params.get("patchType1") != null && !params.get("patchType1").equalsIgnoreCase("osPatches")) {
				model.addAttribute("TPPerrorDescription", patchManagementService.getErrorDescriptions(params));
				if (!params.get("type").equalsIgnoreCase("LinPatch")) {
					model.addAttribute("TPPMProfiles", patchManagementService.getProfilesFromWizard(params));
				}
			} else {
				model.addAttribute("OSPerrorDescription", patchManagementService.getErrorDescriptions(params));
				if (!params.get("type").equalsIgnoreCase("LinPatch")) {
					model.addAttribute("WinProfiles", patchManagementService.getProfilesFromWizard(params));
				}
			}
			// CAB file details are shown only for a single site, because the id must parse as one
			// integer; a list such as "1,3" skips this block.
			if (!siteID.contains(",")) {
				Timestamp latestCabfiledate = patchManagementService.getLatestCabfiledate(Integer.parseInt(siteID));
				String latestCabfileDate = new SimpleDateFormat(FORMAT).format(latestCabfiledate);

				// When the formatted timestamp equals this fixed literal, it is replaced by "No
				// data available".
				if (latestCabfileDate.equalsIgnoreCase("2020-10-21 15:09")) {
					latestCabfileDate = latestCabfileDate.replace(latestCabfileDate, "No data available");
				}
				model.addAttribute("latestCABfileDate", latestCabfileDate);
				model.addAttribute("checksum", patchManagementService.getLatestCabfileChecksum(Integer.parseInt(siteID)));
			}

			model.addAttribute("customizedView", "");
			model.addAttribute("systemType",
					params.get("systemType") == null ? "All" : params.get("systemType"));
			// A missing or non-numeric profileId becomes 0.
			model.addAttribute("profileId",
					params.get("profileId") == null ? 0 : NumberUtils.toInt(params.get("profileId")));
			model.addAttribute("scanTime", patchManagementService.getScanTime("scan", type));
			model.addAttribute("timeScale", patchManagementService.getTimeScale());
			// Without a locationID the model gets the integer 2; otherwise it gets the string
			// sent.
			model.addAttribute("locationID",
					params.get("locationID") == null ? 2 : params.get("locationID"));
			setBasicAttributes(model, params.get("siteID"), session, "Patch Scan", i18n, request, type, tenantName);
			setAdvanceFilterDetails(params, model, i18n);
			// Column Name and Header Name for Grid
			patchManagementService.determiningColumnsNamesforPatchScan(params);
			model.addAttribute("gridColumnsNamesForPatchScan", PatchManagementUtil.replaceDynamicColumns(params));
			model.addAttribute("gridColumnsNamesMappingForPatchScan", PatchManagementUtil.getDynamicColumnOrderForPatchScan(params, i18n));
			model.addAttribute("customFieldsList",
					PatchManagementUtil.getPatchManagementCustomFilters(i18n, "PATCHSCAN"));
			// Getting the configured profiles of the scan page
			patchManagementService.getConfiguredProfiles(model, siteID, 43,
					PatchProfile.PATCH_SUMMARY_COLUMNIDS.PATCH_PAGE_TYPE.getColumnId(), "scan",
					PatchProfile.PATCH_SUMMARY_COLUMNIDS.PATCH_TYPE_VALUE.getColumnId(),
					PatchProfile.PATCH_SUMMARY_COLUMNIDS.ACCESS_TYPE.getColumnId(),
					PatchProfile.PATCH_SUMMARY_COLUMNIDS.PATCH_CREATED_BY.getColumnId(),
					(String) session.getAttribute("login"),
					PatchProfile.PATCH_SUMMARY_COLUMNIDS.PATCH_TYPE.getColumnId(), params.get("type"));
		} catch (Exception e) {
			logger.error("Exception occurred at " + CLASS_NAME + "  (" + _methodName + " method)" + e.getMessage(),
					e);
		}
		// Both the Windows and Linux scan handlers render this view.
		return "Patch_Scan_List";
	}

	@GetMapping("getProfileListForWizard.do")
	@ResponseBody
	public Map getProfileTypes(HttpServletRequest request, HttpSession session) {
		// Returns the wizard's profile types in the user's language, or null on error.
		final String _methodName = "getProfileTypes";
		try {
			I18n i18n = Sapphire.LANGUAGE_MAP
					.get(request.getSession(false).getAttribute("LANGUAGE_UNICODE"));
			return patchManagementService.getProfileTypes(i18n);
		} catch (Exception e) {
			logger.error("Exception occurred at " + CLASS_NAME + "  (" + _methodName + " method)" + e.getMessage(),
					e);
		}
		return null;

	}

	/**
	 * Used to get Inclusion Domains in Patch Wizard
	 * 
	 * @param request
	 * @param session
	 * @return
	 */

	@GetMapping("getDomainsForInclusionProfile.do")
	@ResponseBody
	public Map getInclusionDomains(HttpServletRequest request, HttpSession session) {
		// Returns domains for selectedSite as rows plus total, the shape the wizard grid reads;
		// null on error.
		final String _methodName = "getInclusionDomains";
		try {
			Map<String, String> params = getParamsMap(request);
			List<Map<String, String>> domainNames = patchManagementService
					.getInclusionDomains(params.get("selectedSite"));
			Map<Object, Object> domainMap = new HashMap<>();
			domainMap.put("rows", domainNames);
			domainMap.put("total", domainNames.size());
			return domainMap;
		} catch (Exception e) {
			logger.error("Exception occurred at " + CLASS_NAME + "  (" + _methodName + " method)" + e.getMessage(),
					e);
		}
		return null;

	}

	/**
	 * Used to get the organization Units for Patch Wizards based on selected site(s)
	 * 
	 * @param request
	 * @param session
	 * @return
	 */

	@GetMapping("getOUTreeForPatchManagement.do")
	@ResponseBody
	public Map getOUTreeForPatchManagement(HttpServletRequest request, HttpSession session) {
		// Returns the organisational-unit tree for the selected site(s) as rows plus total; the
		// full list is logged at debug level.
		final String _methodName = "getOUTreeForPatchManagement";
		try {
			I18n i18n = Sapphire.LANGUAGE_MAP
					.get(request.getSession(false).getAttribute("LANGUAGE_UNICODE"));
			Map<String, String> params = getParamsMap(request);
			List<Map<String, String>> locationList = patchManagementService
					.getOUTreeForPatchManagement(params, i18n);
			logger.debug("In getOUTreeForPatchManagement, OU Trees obtained --> " + locationList);
			Map<Object, Object> locationMap = new HashMap<>();
			locationMap.put("rows", locationList);
			locationMap.put("total", locationList.size());
			return locationMap;
		} catch (Exception e) {
			logger.error("Exception occurred at " + CLASS_NAME + "  (" + _methodName + " method)" + e.getMessage(),
					e);
		}
		return null;

	}

	// Basic info common for the patch management jsps
	private void setBasicAttributes(Model model, String siteID, HttpServletRequest request, I18n i18n,
			String telantName) {
		HttpSession session = request.getSession();
		String loggedInUserID = (String) session.getAttribute("LOGGEDUSERID");
		siteID = siteID.contains("'") || siteID.contains("\"") ? siteID.replace("'", "").replace("\"", "") : siteID;
		model.addAttribute("siteID", siteID);
		model.addAttribute("siteSelectBox", sapphire.getMultiSiteSelectList(loggedInUserID, siteID, ON_CHANGE_FUMCTION,
				"patchSiteSelect", false, request));
		model.addAttribute("removejerk", Sapphire.getPaginationSelectedList(session, REMOVE_JERK));
		new SapphireConfigsettings();
		String patchScanStatus = configSettingService.findBySettingKey(WINDOWS_PATCHMANAGEMENT_KEYVALUE);
		model.addAttribute("patchScanStatus", patchScanStatus);
		String status = "";
		if (patchScanStatus.equals("1")) {
			status = status + "<img src=\"green_strength.JPG\">" + "  <b>"
					+ i18n.tr("The windows patch management feature is turned On  ");
		} else {
			status = status + "<img src=\"red_square.JPG\">   <b>"
					+ i18n.tr("The windows patch management feature is turned Off   ");
		}
		status = status + "</b>";
		model.addAttribute("patchStatus", status);
	}

	// Setting Required Attributes to populate the filters
	private void setAdvanceFilterDetails(Map<String, String> params, Model model, I18n i18n) {
		try {
			Locationviewmaster location = patchManagementService
					.getLocationData(NumberUtils.toInt(params.get("rootID"), 2),
							NumberUtils.toInt(params.get("locationID"), 2));
			// With a location found, its id goes into params as selectedLocation and its
			// translated name into the model.
			if (location != null) {
				params.put("selectedLocation", "" + location.getId().getLocationId());
				model.addAttribute("selectedLocationName", i18n.tr(location.getLocationName()));
			}
			Map<String, String> selectedFields = PatchManagementUtil.getSelectedFields(params);
			List<Object> searchMap = PatchManagementUtil.getAdvanceSearchFields(i18n, params);
			model.addAttribute("searchMap", searchMap);
			model.addAttribute("selectedFields", selectedFields);
			model.addAttribute("customFieldsList", null);
			model.addAttribute("params", params);
		} catch (NumberFormatException e) {
			String _methodName = "setAdvanceFilterDetails";
			logger.error("Exception occurred at " + CLASS_NAME + "  (" + _methodName + " method)" + e.getMessage(),
					e);
		}
	}

	/**
	 * Resolves siteID for the model: null or empty takes the default site from the session, "ALL"
	 * in any case becomes the full site list, any other value is kept.
	 */
	public void setModelData(Model model, HttpSession session, String siteID) {
		I18n i18n = (I18n) session.getAttribute("I18N_OBJECT");
		String telantName = (String) session.getAttribute("TELANTNAME");
		if (siteID == null) {
			siteID = sapphire.getDefaultSelectedSiteFromSession(
					(String) session.getAttribute("LOGGEDUSERID"), session, false);
		} else if ("".equals(siteID)) {
			siteID = sapphire.getDefaultSelectedSiteFromSession(
					(String) session.getAttribute("LOGGEDUSERID"), session, false);
		} else if (siteID.equalsIgnoreCase("ALL")) {
			siteID = sapphire.getAllSitesList((String) session.getAttribute("LOGGEDUSERID"), false,
					telantName);
		}
		// Site caption and name are added only when running as a server.
		if (Sapphire.isServer) {
			model.addAttribute("siteCaption", i18n.tr("Site"));
			model.addAttribute("siteName", sapphire.getSiteName(siteID, telantName));
		}
		model.addAttribute("siteID", siteID);
	}

	/**
	 * Used to set jsp name based on the type
	 * 
	 * @param request
	 * @return
	 */
	private String selectingPatchManagementWizardPage(HttpServletRequest request) {
		// Maps type to the wizard view: WinPatch, LinPatch and ThirdPartyPatch each have a view,
		// and any other or missing type returns null.
		Map<String, String> params = getParamsMap(request);
		String returnPage = null;
		String patchManagementWizardValue = "";
		if (params.get("type") != null) {
			patchManagementWizardValue = params.get("type");
		}
		switch (patchManagementWizardValue) {
		case "WinPatch":
			returnPage = "PatchManagement";
			break;
		case "LinPatch":
			returnPage = "LinuxPatchManagement";
			break;
		case "ThirdPartyPatch":
			returnPage = "ThirdPartyPatchManagement";
			break;
		default:
			break;
		}
		return returnPage;

	}

	/**
	 * Used to render view for enable and disable patchManagementFeature in patch
	 * wizard
	 * 
	 * @param request
	 * @param model
	 * @return
	 */
	@GetMapping("getEnablingPatchManagementWizardPage.do")
	public String enablingPatchManagementFeatureInPatchWizard(HttpServletRequest request, Model model) {
		// The parameters and the translator are read before the try, so a failure in either step
		// is not caught here.
		Map<String, String> params = getParamsMap(request);
		String returnPage = null;
		I18n i18n = Sapphire.LANGUAGE_MAP
				.get(request.getSession(false).getAttribute("LANGUAGE_UNICODE"));
		String patchManagementWizardValue = "";
		try {
			if (params.get("type") != null) {
				patchManagementWizardValue = params.get("type");
			}
			// A missing type becomes "", which hits default and returns a null view.
			switch (patchManagementWizardValue) {
			case "WinPatch":
				// settingKeyValue selects which feature switch gettingPatchScanStatusValue reads
				// for this type.
				params.put("settingKeyValue", WINDOWS_PATCHMANAGEMENT_KEYVALUE);
				String settingKeyValueForWindowsPatchManagement = patchManagementService
						.gettingPatchScanStatusValue(params);
				// "1", ignoring case, means on; any other value shows the off message and the hint
				// to enable the feature.
				if (settingKeyValueForWindowsPatchManagement.equalsIgnoreCase("1")) {
					model.addAttribute("windowsPatchManagementFeatureTurnedOn",
							i18n.tr("The Windows Patch Management Feature is  turned On"));
				}
				if (!settingKeyValueForWindowsPatchManagement.equalsIgnoreCase("1")) {
					model.addAttribute("windowsPatchManagementFeatureTurnedOff",
							i18n.tr("The Windows Patch Management Feature is  turned Off"));
					model.addAttribute("enablingPatchManagementFeature",
							i18n.tr("Enable windows patchmanagement feature to add"));
				}
				model.addAttribute("defaultMessage", i18n.tr("Click here to Turn On/Off"));
				model.addAttribute("settingKeyValue", settingKeyValueForWindowsPatchManagement);
				model.addAttribute("settingKeyNameForWindows", WINDOWS_PATCHMANAGEMENT_KEYVALUE);
				returnPage = "PatchManagementList";
				break;
			case "LinPatch":
				params.put("settingKeyValue", LINUX_PATCHMANAGEMENT_KEYVALUE);
				String settingKeyValueForLinuxPatchManagement = patchManagementService
						.gettingPatchScanStatusValue(params);
				if (settingKeyValueForLinuxPatchManagement.equalsIgnoreCase("1")) {
					model.addAttribute("linuxPatchManagementFeatureTurnedOn",
							i18n.tr("The Linux Patch Management Feature is  turned On"));
				}
				if (!settingKeyValueForLinuxPatchManagement.equalsIgnoreCase("1")) {
					model.addAttribute("linuxPatchManagementFeatureTurnedOff",
							i18n.tr("The Linux Patch Management Feature is  turned Off"));
					model.addAttribute("enablingPatchManagementFeatureForLinux",
							i18n.tr("Enable linux patchmanagement feature to add"));
				}
				model.addAttribute("defaultMessage", i18n.tr("Click here to Turn On/Off"));
				model.addAttribute("settingKeyValue", settingKeyValueForLinuxPatchManagement);
				model.addAttribute("settingKeyNameForLinux", LINUX_PATCHMANAGEMENT_KEYVALUE);
				returnPage = "LinuxPatchManagementList";
				break;
			case "ThirdPartyPatch":
				params.put("settingKeyValue", THIRDPARTY_PATCHMANAGEMENT_KEYVALUE);
				String settingKeyValueForThirdPartyPatchManagement = patchManagementService
						.gettingPatchScanStatusValue(params);
				if (settingKeyValueForThirdPartyPatchManagement.equalsIgnoreCase("1")) {
					model.addAttribute("thirdPartyPatchManagementFeatureTurnedOn",
							i18n.tr("The Third Party Patch Management Feature is turned On"));
				}
				if (!settingKeyValueForThirdPartyPatchManagement.equalsIgnoreCase("1")) {
					model.addAttribute("thirdPartyPatchManagementFeatureTurnedOff",
							i18n.tr("The thirdParty patchmanagement feature is turned Off"));
					model.addAttribute("enablingPatchManagementFeatureForThirdParty",
							i18n.tr("Enable thirdParty patchmanagement feature to add"));

				}
				model.addAttribute("defaultMessage", i18n.tr("Click here to Turn On/Off"));
				model.addAttribute("settingKeyValue", settingKeyValueForThirdPartyPatchManagement);
				model.addAttribute("settingKeyNameForThirdPartyPatch", THIRDPARTY_PATCHMANAGEMENT_KEYVALUE);
				returnPage = "ThirdPartyPatchManagementList";
				break;
			default:
				break;
			}
			return returnPage;
		} catch (Exception exception) {
			logger.error(
					"Exception occurred at " + CLASS_NAME + "  (enablingPatchManagementFeatureInPatchWizard method)"
							+ exception.getMessage(),
					exception);
		}
		return null;

	}

	/**
	 * Used to render Add Page in PatchWizard
	 * 
	 * @param model
	 * @param request
	 * @param session
	 * @return
	 */
	@GetMapping("getPatchManagementWizardAdd.do")
	public String getPatchManagementWizardAddPage(Model model, HttpServletRequest request, HttpSession session) {

		// 0 for WinPatch and ThirdPartyPatch, 1 for LinPatch; an unknown type keeps 0.
		int QUERY_TYPE = 0;
		Map<String, String> params = getParamsMap(request);
		// Computed before the try, so the view name is returned even if loading the saved
		// selections fails.
		String returningPatchManagementWizardPage = selectingPatchManagementWizardPage(request);
		final String _methodName = "getPatchManagementWizardAdd";
		try {
			I18n i18n = Sapphire.LANGUAGE_MAP
					.get(request.getSession(false).getAttribute("LANGUAGE_UNICODE"));
			request.setAttribute("SelectedSite", params.get("SelectedSite"));
			model.addAttribute("SelectedSite", params.get("SelectedSite"));
			// Selections are loaded only when editing, which is signalled by the lower-case
			// profileid parameter.
			if (params.get("profileid") != null) {
				String patchManagementWizardType = "";
				if (params.get("type") != null) {
					patchManagementWizardType = params.get("type");
				}

				switch (patchManagementWizardType) {
				case "WinPatch":
					QUERY_TYPE = 0;
					break;
				case "LinPatch":
					QUERY_TYPE = 1;
					break;
				case "ThirdPartyPatch":
					QUERY_TYPE = 0;
					break;
				default:
					break;
				}
				model.addAttribute("profileid", params.get("profileid"));
				// Inclusion, exclusion and critical selections all use the same profile, site and
				// query type.
				model.addAttribute("selectedInclusion", patchManagementService.getSelectedInclusionProfiles(
						params.get("profileid"), params.get("SelectedSite"), QUERY_TYPE));
				model.addAttribute("selectedExclusion", patchManagementService.getSelectedExclusionProfiles(
						params.get("profileid"), params.get("SelectedSite"), QUERY_TYPE));
				model.addAttribute("selectedCritical", patchManagementService.getSelectedCriticalProfiles(
						params.get("profileid"), params.get("SelectedSite"), QUERY_TYPE));
			}
		} catch (Exception e) {
			logger.error("Exception occurred at " + CLASS_NAME + "  (" + _methodName + " method)" + e.getMessage(),
					e);
		}
		return returningPatchManagementWizardPage;
	}

	/**
	 * Used to render Linux Add Page in PatchWizard
	 * 
	 * @param model
	 * @param request
	 * @param session
	 * @return
	 */

	@GetMapping("getLinuxPatchManagementWizardAdd.do")
	public String getLinuxPatchManagementWizardAddPage(Model model, HttpServletRequest request, HttpSession session) {
		final String _methodName = "getLinuxPatchManagementWizardAddPage";
		try {
			Map<String, String> params = getParamsMap(request);
			I18n i18n = Sapphire.LANGUAGE_MAP
					.get(request.getSession(false).getAttribute("LANGUAGE_UNICODE"));
			request.setAttribute("SelectedSite", params.get("SelectedSite"));
			model.addAttribute("SelectedSite", params.get("SelectedSite"));

			if (params.get("profileid") != null) {
				model.addAttribute("profileid", params.get("profileid"));
				// The Linux page always passes query type 1, matching LinPatch in the generic add
				// page.
				model.addAttribute("selectedInclusion",
						patchManagementService.getSelectedInclusionProfiles(params.get("profileid"),
								params.get("SelectedSite"), 1));
				model.addAttribute("selectedExclusion",
						patchManagementService.getSelectedExclusionProfiles(params.get("profileid"),
								params.get("SelectedSite"), 1));
				model.addAttribute("selectedCritical",
						patchManagementService.getSelectedCriticalProfiles(params.get("profileid"),
								params.get("SelectedSite"), 1));
			}

		} catch (Exception e) {
			logger.error("Exception occurred at " + CLASS_NAME + "  (" + _methodName + " method)" + e.getMessage(),
					e);
		}
		return "LinuxPatchManagement";
	}

	/**
	 * Used to populate InclusionProfiles Grid in PatchWizard
	 *
	 * @param request
	 * @param session
	 * @return
	 */
	@GetMapping("getInclusionProfiles.do")
	@ResponseBody
	public Map getInclusionProfiles(HttpServletRequest request, HttpSession session) {
		final String _methodName = "getInclusionProfiles";
		try {
			Map<String, String> params = getParamsMap(request);
			I18n i18n = Sapphire.LANGUAGE_MAP
					.get(request.getSession(false).getAttribute("LANGUAGE_UNICODE"));
			// The inclusion grid response has only rows, with no total.
			List<Map<String, String>> inclusionList = patchManagementService.getInclusionProfiles(params);
			Map<Object, Object> inclusionMap = new HashMap<>();
			inclusionMap.put("rows", inclusionList);
			return inclusionMap;
		} catch (Exception e) {
			logger.error("Exception occurred at " + CLASS_NAME + "  (" + _methodName + " method)" + e.getMessage(),
					e);
		}
		return null;

	}

	/**
	 * Used to populate ExclusionProfiles Grid in PatchWizard
	 * 
	 * @param request
	 * @param session
	 * @return
	 */
	@GetMapping("getExclusionProfiles.do")
	@ResponseBody
	public Map getExclusionProfiles(HttpServletRequest request, HttpSession session) {
		final String _methodName = "getExclusionProfiles";
		try {
			Map<String, String> params = getParamsMap(request);
			I18n i18n = Sapphire.LANGUAGE_MAP
					.get(request.getSession(false).getAttribute("LANGUAGE_UNICODE"));
			List<Map<String, String>> exclusionList = patchManagementService.getExclusionProfiles(params);
			Map<Object, Object> exclusionMap = new HashMap<>();
			exclusionMap.put("rows", exclusionList);
			return exclusionMap;
		} catch (Exception e) {
			logger.error("Exception occurred at " + CLASS_NAME + "  (" + _methodName + " method)" + e.getMessage(),
					e);
		}
		return null;

	}

	/**
	 * Used to populate CriticalProfiles Grid in PatchWizard
	 * 
	 * @param request
	 * @param session
	 * @return
	 */
	@GetMapping("getCriticalProfiles.do")
	@ResponseBody
	public Map getCriticalProfiles(HttpServletRequest request, HttpSession session) {
		final String _methodName = "getCriticalProfiles";
		try {
			Map<String, String> params = getParamsMap(request);
			I18n i18n = Sapphire.LANGUAGE_MAP
					.get(request.getSession(false).getAttribute("LANGUAGE_UNICODE"));
			List<Map<String, String>> criticalList = patchManagementService.getCriticalProfiles(params);
			Map<Object, Object> criticalMap = new HashMap<>();
			criticalMap.put("rows", criticalList);
			return criticalMap;
		} catch (Exception e) {
			logger.error("Exception occurred at " + CLASS_NAME + "  (" + _methodName + " method)" + e.getMessage(),
					e);
		}
		return null;

	}

	/**
	 * Used to get system Types in Patch Wizard
	 * 
	 * @param request
	 * @param session
	 * @return
	 */
	@GetMapping("getSystemTypesForPatchMangement.do")
	@ResponseBody
	public Map getSystemTypes(HttpServletRequest request, HttpSession session) {
		final String _methodName = "getSystemTypes";
		try {
			I18n i18n = Sapphire.LANGUAGE_MAP
					.get(request.getSession(false).getAttribute("LANGUAGE_UNICODE"));
			// Holds just the rows entry, hence capacity 2.
			Map<String, Object> result = new HashMap<>(2);
			result.put("rows", PatchManagementUtil.getSystemTypes(i18n));
			return result;
		} catch (Exception e) {
			logger.error("Exception occurred at " + CLASS_NAME + "  (" + _methodName + " method)" + e.getMessage(),
					e);
		}
		return null;

	}

	/**
	 * Used to populate Grid to view PatchScan job status
	 * 
	 * @param request
	 * @param session
	 * @param response
	 * @return
	 */

	@GetMapping("getPatchScanListGridData.do")
	@ResponseBody
	public Map getPatchScanGridData(HttpServletRequest request, HttpSession session, HttpServletResponse response) {
		// Used as the method name in the error log.
		final String _methodName = "getPatchScanGridData";
		try {
			I18n i18n = Sapphire.LANGUAGE_MAP
					.get(request.getSession(false).getAttribute("LANGUAGE_UNICODE"));
			Map<String, String> params = getParamsMap(request);
			String tenantName = (String) session.getAttribute("TELANTNAME");
			params.put("tenantName", tenantName);
			// Getting Site Id
			String loggedInUserID = (String) session.getAttribute("LOGGEDUSERID");
			// Same site resolution as the page handlers: default site, quote stripping, then "all"
			// expansion.
			String siteID = params.get("siteID") == null ? sapphire.getDefaultSelectedSite(loggedInUserID, tenantName)
					: params.get("siteID");
			siteID = siteID.contains("'") || siteID.contains("\"") ? siteID.replace("'", "").replace("\"", "")
					: siteID;
			siteID = siteID.equalsIgnoreCase("all") ? sapphire.getAllSitesList(loggedInUserID, false, tenantName)
					: siteID;
			params.put("pageType", "scan");

			// The saved profile is merged before siteID is written, so the resolved site replaces
			// any siteID that call put into params.
			if (params.get("profileId") != null && NumberUtils.toInt(params.get("profileId")) != 0) {
				patchManagementService.getCustomPatchDetails(params);
			}
			params.put("siteID", siteID);
			params.put("userID", loggedInUserID);
			params.put("timezone", (String) session.getAttribute("MYSQL_USER_TIMEZONE"));
			// Must come after siteID is set because getSystemsBasedOnProfiles splits params'
			// siteID.
			params.put("systems", this.getSystemsBasedOnProfiles(params, session));
			String userName = (String) session.getAttribute("login");
			params.put("userName", userName);
			// Get type
			String type = "WinPatch";
			if (request.getParameter("type") != null) {
				// The column decision is made only when a type parameter is sent; the Windows
				// export branch makes it again.
				patchManagementService.determiningColumnsNamesforPatchScan(params);
				type = params.get("type");
				type = type.contains("'") || type.contains("\"") ? type.replace("'", "").replace("\"", "") : type;
				params.put("type", type);
			}

			// If user use excel option we are generating Excel
			if (params.get("isExcel") != null) {
				String[] columnNames = null;
				String[] headerNames = null;
				if (type.equalsIgnoreCase("WinPatch")) {
					patchManagementService.determiningColumnsNamesforPatchScan(params);
					columnNames = PatchManagementUtil.getmissingColumnsNamesForPatchScan(params).split(",");
					StringBuilder headers = new StringBuilder();
					headers.append("Host Name").append(",").append("System Status").append(",").append("System Type")
							.append(",").append("Agent Version").append(",");
					// For third-party patches the "CAB File" header is skipped; the four fixed
					// headers are not translated.
					for (String col : patchManagementService.getDynamicColumnsNamesForPatchScan(params).split(",")) {
						if (params.get("patchType1").equalsIgnoreCase("osPatches")) {
							headers.append(i18n.tr(col)).append(",");
						} else if (!col.equals("CAB File")) {
							headers.append(i18n.tr(col)).append(",");
						}
					}
					// Drops the trailing comma before splitting, so "Host Name,...,Agent
					// Version,X," becomes headers ending in X.
					headerNames = headers.toString().substring(0, headers.length() - 1).split(",");
				} else {
					// For Linux one utility gives both arrays: argument 1 returns column names and
					// 2 returns headers.
					columnNames = PatchManagementUtil.getPatchScanPageColumnAndHeaderNamesForLinux(i18n, 1);
					headerNames = PatchManagementUtil.getPatchScanPageColumnAndHeaderNamesForLinux(i18n, 2);
				}
				// The export fetch passes 2 and the normal grid fetch passes 1.
				Map<String, Object> excelData = patchManagementService.getPatchScanGridData(params, 2, i18n);
				String fileName = type.equalsIgnoreCase("WinPatch") ? "WindowsPatchScanStatusList"
						: "LinuxPatchScanStatusList";
				ExportExcel excel = new ExportExcel();
				Workbook wb = excel.prepareWorkbook(headerNames,
						JSONArray.fromObject(excelData.get("rows")), i18n.tr(fileName), columnNames);

				response.setHeader("Content-disposition", "attachment; filename=" + i18n.tr(fileName) + ".xlsx");
				try (ServletOutputStream out = response.getOutputStream()) {
					wb.write(out);
					out.flush();
				}
				return null;
			}
			return patchManagementService.getPatchScanGridData(params, 1, i18n);
		} catch (Exception e) {
			logger.error("Exception occurred at " + CLASS_NAME + "  (" + _methodName + " method)" + e.getMessage(),
					e);
		}
		return null;

	}

	/**
	 * Used to render view for LinuxPatchScan
	 * 
	 * @param model
	 * @param request
	 * @param session
	 * @return
	 */

	@GetMapping("getLinuxPatchScan.do")
	public String getLinuxPatchScan(Model model, HttpServletRequest request, HttpSession session) {
		// Used as the method name in the error log.
		final String _methodName = "getLinuxPatchScan";
		try {
			I18n i18n = Sapphire.LANGUAGE_MAP
					.get(request.getSession(false).getAttribute("LANGUAGE_UNICODE"));
			Map<String, String> params = getParamsMap(request);
			String rootID = params.get("rootID") == null ? "2" : params.get("rootID");
			rootID = rootID.contains("'") || rootID.contains("\"") ? rootID.replace("'", "").replace("\"", "") : rootID;
			params.put("rootID", rootID);
			model.addAttribute("rootID", rootID);
			String userName = (String) session.getAttribute("login");
			params.put("pageType", "scan");
			String tenantName = (String) session.getAttribute("TELANTNAME");
			params.put("tenantName", tenantName);
			String loggedInUserID = (String) session.getAttribute("LOGGEDUSERID");
			String siteID = params.get("siteID") == null ? sapphire.getDefaultSelectedSite(loggedInUserID, tenantName)
					: params.get("siteID");
			siteID = siteID.contains("'") || siteID.contains("\"") ? siteID.replace("'", "").replace("\"", "")
					: siteID;
			siteID = siteID.equalsIgnoreCase("all") ? sapphire.getAllSitesList(loggedInUserID, false, tenantName)
					: siteID;
			params.put("siteID", siteID);
			// Defaults to LinPatch, unlike the other scan handler.
			String type = "LinPatch";
			String patchType1 = "osPatches";
			// If User navigates from Patch Profiles List
			if (request.getParameter("customProfile") != null && request.getParameter("customProfile").equals("Yes")) {
				patchManagementService.getCustomPatchDetails(params);
				setCustomProfileDetails(params, model, userName);
				model.addAttribute("rootID", params.get("rootID"));
				type = params.get("type");
			}
			// If User Wants to view Linux Patch Scan list list
			if (request.getParameter("type") != null) {
				type = params.get("type");
				type = type.contains("'") || type.contains("\"") ? type.replace("'", "").replace("\"", "") : type;
				params.put("type", type);
				// The customize-columns control is hidden only when the type comes from the
				// request.
				model.addAttribute("customizedView", "display: none;");
			} else {
				params.put("type", type);
			}

			if (type.equalsIgnoreCase("WinPatch")) {
				model.addAttribute("image", "windows_small.png");
				model.addAttribute("WidowsChecked", "checked");
			} else {
				model.addAttribute("image", "linux_small_icon.png");
				model.addAttribute("LinuxChecked", "checked");
			}
			// If it is from Dashboard we are appending parameters to url
			if (params.get("Dashboard") != null) {
				String parameters = "";
				if (params.get("status") != null) {
					parameters += "&status=" + params.get("status");
				}
				if (params.get("osType") != null) {
					parameters += "&osType=" + params.get("osType");
				}
				if (params.get("product") != null) {
					parameters += "&product=" + params.get("product");
				}
				model.addAttribute("Dashboard", "&Dashboard=yes" + parameters);
			}
			// Here the quote-stripped patchType1 is written back into params, so later calls see
			// the cleaned value.
			if (request.getParameter("patchType1") != null) {
				patchType1 = params.get("patchType1");
				patchType1 = patchType1.contains("'") || patchType1.contains("\"")
						? patchType1.replace("'", "").replace("\"", "")
						: patchType1;
				params.put("patchType1", patchType1);
			} else {
				params.put("patchType1", patchType1);
			}
			if (params.get("patchType1") != null && !params.get("patchType1").equalsIgnoreCase("osPatches")) {
				model.addAttribute("TPPerrorDescription", patchManagementService.getErrorDescriptions(params));
			} else {
				model.addAttribute("OSPerrorDescription", patchManagementService.getErrorDescriptions(params));
			}
			setBasicAttributes(model, params.get("siteID"), session, "Patch Scan", i18n, request, type, tenantName);
			setAdvanceFilterDetails(params, model, i18n);
			model.addAttribute("type", type);
			model.addAttribute("patchTypeValue", PatchManagementUtil.getPatchTypeValue(i18n));
			model.addAttribute("patchType1", patchType1);
			model.addAttribute("locationID",
					params.get("locationID") == null ? 2 : params.get("locationID"));
			model.addAttribute("systemType",
					params.get("systemType") == null ? "All" : params.get("systemType"));
			model.addAttribute("customFieldsList",
					PatchManagementUtil.getPatchManagementCustomFilters(i18n, "PATCHSCAN"));
			model.addAttribute("profileId",
					params.get("profileId") == null ? 0 : NumberUtils.toInt(params.get("profileId")));
			model.addAttribute("timeScale", patchManagementService.getTimeScale());
			model.addAttribute("scanTime", patchManagementService.getScanTime("scan", type));
			patchManagementService.getConfiguredProfiles(model, siteID, 43,
					PatchProfile.PATCH_SUMMARY_COLUMNIDS.PATCH_PAGE_TYPE.getColumnId(), "scan",
					PatchProfile.PATCH_SUMMARY_COLUMNIDS.PATCH_TYPE_VALUE.getColumnId(),
					PatchProfile.PATCH_SUMMARY_COLUMNIDS.ACCESS_TYPE.getColumnId(),
					PatchProfile.PATCH_SUMMARY_COLUMNIDS.PATCH_CREATED_BY.getColumnId(),
					(String) session.getAttribute("login"),
					PatchProfile.PATCH_SUMMARY_COLUMNIDS.PATCH_TYPE.getColumnId(), params.get("type"));
		} catch (Exception e) {
			logger.error("Exception occurred at " + CLASS_NAME + "  (" + _methodName + " method)" + e.getMessage(),
					e);
		}
		return "Patch_Scan_List";
	}

	/**
	 * Adds the four lookup maps the missing-patch filter panel needs: severity, classification,
	 * date templates and products.
	 */
	public void setMissingPatchesFilters(Model model, I18n i18n) {
		model.addAttribute("severityMap", PatchManagementUtil.getSeverityMap(i18n));
		model.addAttribute("classificationMap", patchManagementService.getClassification(i18n));
		model.addAttribute("dateMap", patchManagementService.getDateTemplates(i18n));
		model.addAttribute("productMap", patchManagementService.getProductList(i18n));
	}

	/**
	 * Used to get grid data for Windows and Linux missing Patches
	 * 
	 * @param request
	 * @param session
	 * @param response
	 * @return
	 */

	@GetMapping("getMissingPatchesGridData.do")
	@ResponseBody
	public Map getMissingPatchesGridData(HttpServletRequest request, HttpSession session, HttpServletResponse response) {
		// Used as the method name in the error log.
		final String _methodName = "getMissingPatchesGridData";
		try {
			I18n i18n = Sapphire.LANGUAGE_MAP
					.get(request.getSession(false).getAttribute("LANGUAGE_UNICODE"));
			Map<String, String> params = getParamsMap(request);
			String loggedInUserID = (String) session.getAttribute("LOGGEDUSERID");
			String tenantName = (String) session.getAttribute("TELANTNAME");
			params.put("tenantName", tenantName);
			String userName = (String) session.getAttribute("login");
			params.put("userName", userName);
			// Same site resolution as the page handlers: default site, quote stripping, then "all"
			// expansion.
			String siteID = params.get("siteID") == null ? sapphire.getDefaultSelectedSite(loggedInUserID, tenantName)
					: params.get("siteID");
			siteID = siteID.contains("'") || siteID.contains("\"") ? siteID.replace("'", "").replace("\"", "")
					: siteID;
			siteID = siteID.equalsIgnoreCase("all") ? sapphire.getAllSitesList(loggedInUserID, false, tenantName)
					: siteID;
			params.put("siteID", siteID);
			params.put("userID", loggedInUserID);
			params.put("systems", this.getSystemsBasedOnProfiles(params, session));
			params.put("timezone", (String) session.getAttribute("MYSQL_USER_TIMEZONE"));
			params.put("systems", this.getSystemsBasedOnProfiles(params, session));
			// Defaults to LinPatch when no type parameter is sent.
			String type = "LinPatch";
			if (request.getParameter("type") != null) {
				type = params.get("type");
				type = type.contains("'") || type.contains("\"") ? type.replace("'", "").replace("\"", "") : type;
				params.put("type", type);
			}
			// If user use excel option we are generating Excel
			if (params.get("isExcel") != null) {
				String[] columnNames;
				String[] headerNames;
				if (type.equalsIgnoreCase("WinPatch")) {
					// Windows export: the column decision goes into params first, then the columns
					// and dynamic headers are read back from it.
					patchManagementService.determineColumnsToDisplay(params);
					columnNames = PatchManagementUtil.getMissingPatchesColumnNames(params).split(",");
					StringBuilder headers = new StringBuilder();
					// The four leading headers are fixed and untranslated; only the dynamic ones
					// go through i18n.
					headers.append("KB Article").append(",").append("Title").append(",").append("Severity").append(",")
							.append("Approval Status").append(",");
					for (String col : patchManagementService.getDynamicColumnNamesForMissingPatches(params)
							.split(",")) {
						headers.append(i18n.tr(col)).append(",");
					}
					// Drops the trailing comma before splitting, so the header array has no empty
					// last entry.
					headerNames = headers.toString().substring(0, headers.length() - 1).split(",");
				} else {
					// Argument 1 returns Linux column names and 2 returns the matching headers.
					columnNames = patchManagementUtil.getLinuxColumnAndHeaderNames(i18n, 1);
					headerNames = patchManagementUtil.getLinuxColumnAndHeaderNames(i18n, 2);
				}
				Map<String, Object> excelData = patchManagementService.getMissingPatchesGridData(params, 2, i18n);
				String fileName = type.equalsIgnoreCase("WinPatch") ? "WindowsMissingPatchesList"
						: "LinuxMissingPatchesList";
				ExportExcel excel = new ExportExcel();
				Workbook wb = excel.prepareWorkbook(headerNames,
						JSONArray.fromObject(excelData.get("rows")), i18n.tr(fileName), columnNames);

				response.setHeader("Content-disposition", "attachment; filename=" + i18n.tr(fileName) + ".xlsx");
				try (ServletOutputStream out = response.getOutputStream()) {
					wb.write(out);
					out.flush();
				}
				return null;
			}
			return patchManagementService.getMissingPatchesGridData(params, 1, i18n);
		} catch (Exception e) {
			logger.error("Exception occurred at " + CLASS_NAME + "  (" + _methodName + " method)" + e.getMessage(),
					e);
		}
		return null;

	}

	/**
	 * Used to perform status Updation for Profiles
	 * 
	 * @param request
	 * @param session
	 * @param response
	 * @return
	 */

	@PostMapping("patchManagementStatusUpdate.do")
	public String performStatusUpdateForProfiles(HttpServletRequest request, HttpSession session,
			HttpServletResponse response) {
		// Used as the method name in the error log.
		final String _methodName = "performStatusUpdateForProfiles";
		try {
			Map<String, String> params = getParamsMap(request);
			String loggedInUserID = (String) session.getAttribute("LOGGEDUSERID");
			String tenantName = (String) session.getAttribute("TELANTNAME");
			params.put("tenantName", tenantName);
			// Success or failure is only logged; the returned view does not depend on it.
			boolean updateStatus = patchManagementService.updatePatchProfileStatus(params);
			String statusMessage = updateStatus ? "Profile Updated successfully "
					: "Error in updating profile " + params.get("profileID");
			logger.info(statusMessage);
			String returnPage = null;
			String patchManagementWizardValue = "";
			if (params.get("type") != null) {
				patchManagementWizardValue = params.get("type");
			}
			// Same type-to-view mapping as selectingPatchManagementWizardPage; an unknown type
			// returns a null view.
			switch (patchManagementWizardValue) {
			case "WinPatch":
				returnPage = "PatchManagement";
				break;
			case "LinPatch":
				returnPage = "LinuxPatchManagement";
				break;
			case "ThirdPartyPatch":
				returnPage = "ThirdPartyPatchManagement";
				break;
			default:
				break;
			}
			return returnPage;
		} catch (Exception e) {
			logger.error("Exception occurred at " + CLASS_NAME + "  (" + _methodName + " method)" + e.getMessage(),
					e);
		}
		return null;

	}

	/**
	 * Used to render popup View for the Patch Profiles
	 * 
	 * @param request
	 * @param session
	 * @param model
	 * @return
	 */

	@RequestMapping("patchManagementProfile.do")
	public String patchManagementProfile(HttpServletRequest request, HttpSession session, Model model) {
		final String _methodName = "patchManagementProfile";
		I18n i18n = Sapphire.LANGUAGE_MAP
				.get(request.getSession(false).getAttribute("LANGUAGE_UNICODE"));
		// The popup view is returned whether or not loading the details succeeds.
		String returnPage = "PatchManagementPopUp";
		PatchProfile profileDetails = new PatchProfile();
		JSONObject parameters = null;
		try {
			String strParameters = request.getParameter("parameters");
			if (strParameters != null) {
				// The client encodes '&' as the token AMPERSAND; it is restored before the JSON is
				// parsed.
				strParameters = strParameters.replace("AMPERSAND", "&");
				parameters = JSONObject.fromObject(strParameters);
			}
			// Receives the restored string, not the parsed object; the JSON is parsed only to read
			// profileId below.
			patchManagementService.setProfileDetails(profileDetails, strParameters);
			// If profile will be created then set Created By
			if (parameters.getInt("profileId") == 0) {
				profileDetails.setCreatedBy((String) session.getAttribute("login"));
			}
			model.addAttribute("profileDetails", profileDetails);
		} catch (Exception e) {
			logger.error("Exception occurred at " + CLASS_NAME + "  (" + _methodName + " method)" + e.getMessage(),
					e);
		}
		return returnPage;
	}

	@PostMapping("savePatchProfileDetails.do")
	public String savePatchProfileDetails(PatchProfile profileDetails, HttpServletRequest request,
			HttpSession session) {
		final String _methodName = "savePatchProfileDetails";
		I18n i18n = Sapphire.LANGUAGE_MAP
				.get(request.getSession(false).getAttribute("LANGUAGE_UNICODE"));
		String type = "";
		String returnvalue = "";
		String logeduserName = (String) session.getAttribute("login");
		String user = "";
		try {
			// profileId 0 means insert; any other id means update of an existing profile.
			type = profileDetails.getProfileId() == 0 ? "insert" : "update";
			if (type.equals("insert")) {
				patchManagementService.savePatchProfileDetails(profileDetails, type);
				// The success redirect carries the tab name, message, page marker and the profile
				// id.
				returnvalue = "redirect:" + "PopupSuccess.jsp?tabName=" + i18n.tr("Configuration") + "&message="
						+ (type.equals("insert") ? i18n.tr("Profile added successfully")
								: i18n.tr("Profile updated successfully"))
						+ "&paramValue=" + "patchManagement" + "&profileId=" + profileDetails.getProfileId();
			} else {
				// the creator saved with the profile, not the one the form sends
				Map<String, String> savedProfile = new HashMap<>();
				// Looks the saved profile up by site, id and page type; getCustomPatchDetails puts
				// the stored creator into this map under userId.
				savedProfile.put("siteID", String.valueOf(profileDetails.getSiteId()));
				savedProfile.put("profileId", String.valueOf(profileDetails.getProfileId()));
				savedProfile.put("pageType", profileDetails.getPageType());
				patchManagementService.getCustomPatchDetails(savedProfile);
				user = savedProfile.get("userId");
				// Only the stored creator may update; createdBy is reset to that stored value
				// before saving.
				if (logeduserName.equals(user)) {
					profileDetails.setCreatedBy(user);
					patchManagementService.savePatchProfileDetails(profileDetails, type);
					returnvalue = "redirect:" + "PopupSuccess.jsp?tabName=" + i18n.tr("Configuration") + "&message="
							+ (type.equals("insert") ? i18n.tr("Profile added successfully")
									: i18n.tr("Profile updated successfully"))
							+ "&paramValue=" + "patchManagement" + "&profileId=" + profileDetails.getProfileId();
				} else {
					// Redirects to the same popup, but with the refusal message and without
					// saving.
					returnvalue = "redirect:" + "PopupSuccess.jsp?tabName=" + i18n.tr("Configuration") + "&message="
							+ i18n.tr("Profile cannot be updated by anyone else other than creator.")
							+ "&paramValue=" + "patchManagement" + "&profileId=" + profileDetails.getProfileId();
				}
			}
		} catch (Exception e) {
			logger.error("Exception occurred at " + CLASS_NAME + "  (" + _methodName + " method)" + e.getMessage(),
					e);
		}

		return returnvalue;
	}

	/**
	 * Method is used to get list of sysems based on siteWise operations.
	 * 
	 * @param params
	 * @param session
	 * @return
	 */
	private String getSystemsBasedOnProfiles(Map<String, String> params, HttpSession session) {
		// Returns a comma-joined list of system ids across the selected sites, built from per-site
		// lookups; each non-empty branch opens one connection and closes it with
		// try-with-resources.
		String systemsToInclude = "";
		try {
			String tenantDB = (String) session.getAttribute("TELANTNAME");
			ITAMDAO itam = new ITAMDAO();

			// A configured rule id selects the profile branch; the text after the first '$' is the
			// profile id, so "x$12" gives "12".
			if (params.get("ConfiguredRuleId") != null && !params.get("ConfiguredRuleId").isEmpty()) {
				String profileId = params.get("ConfiguredRuleId").split("\\$")[1];
				// params must contain siteID; each comma-separated site is queried in turn, for
				// example "1,3" gives two lookups.
				String[] siteArr = params.get("siteID").split(",");
				String patchType = "osPatches";
				if (params.get("patchType1") != null && !params.get("patchType1").isEmpty()) {
					patchType = params.get("patchType1");
				}
				// Rule branch filter: systemType null or "normal" uses Normal, "ALL" uses ALL, any
				// other value uses Critical.
				if (params.get("systemType") != null && !params.get("systemType").equalsIgnoreCase("normal")) {
					if (params.get("systemType") != null && !params.get("systemType").equalsIgnoreCase("ALL")) {
						try (Connection conn = new connection().getConnection(tenantDB)) {
							for (int i = 0; i < siteArr.length; i++) {
								// The comma goes in front of every site after the first, so two
								// sites give "ids1,ids3".
								systemsToInclude += (i > 0 ? "," : "") + itam.getPatchSystemIDs(siteArr[i], patchType, profileId, "Critical",
										session, conn);
							}
						}
					} else {
						try (Connection conn = new connection().getConnection(tenantDB)) {
							for (int i = 0; i < siteArr.length; i++) {
								systemsToInclude += (i > 0 ? "," : "") + itam.getPatchSystemIDs(siteArr[i], patchType, profileId, "ALL",
										session, conn);
							}
						}
					}

				} else {
					try (Connection conn = new connection().getConnection(tenantDB)) {
						for (int i = 0; i < siteArr.length; i++) {
							systemsToInclude += (i > 0 ? "," : "") + itam.getPatchSystemIDs(siteArr[i], patchType, profileId, "Normal",
									session, conn);
						}
					}
				}
			}

			else {
				// No rule id: systemType null or "ALL" uses ALL, "normal" uses Normal, and any
				// other value uses Critical for Windows.
				String[] siteArr = params.get("siteID").split(",");

				if (params.get("systemType") != null && !params.get("systemType").equalsIgnoreCase("ALL")) {

					if (params.get("systemType") != null && !params.get("systemType").equalsIgnoreCase("normal")) {
						try (Connection conn = new connection().getConnection(tenantDB)) {
							for (int i = 0; i < siteArr.length; i++) {

								if (i > 0) {
									systemsToInclude += ",";
								}
								// For Linux a non-normal systemType is queried with "ALL", not
								// "Critical", and the Linux lookup also receives params.
								if (params.get("type") != null && params.get("type").equalsIgnoreCase("linpatch")) {
									systemsToInclude += itam.getPatchSystemIDsForLinux(siteArr[i], "ALL", session,
											conn, params);

								} else {
									// The Windows lookups here take the tenant name rather than
									// the open connection.
									systemsToInclude += itam.getPatchSystemIDs(siteArr[i], "Critical", session,
											tenantDB);
								}

							}
						}
					} else {
						try (Connection conn = new connection().getConnection(tenantDB)) {
							for (int i = 0; i < siteArr.length; i++) {

								if (i > 0) {
									systemsToInclude += ",";
								}
								if (params.get("type") != null && params.get("type").equalsIgnoreCase("linpatch")) {
									systemsToInclude += itam.getPatchSystemIDsForLinux(siteArr[i], "Normal", session,
											conn, params);
								} else {
									systemsToInclude += itam.getPatchSystemIDs(siteArr[i], "Normal", session,
											tenantDB);
								}

							}
						}
					}

				} else {
					try (Connection conn = new connection().getConnection(tenantDB)) {
						for (int i = 0; i < siteArr.length; i++) {
							if (i > 0) {
								systemsToInclude += ",";
							}
							if (params.get("type") != null && params.get("type").equalsIgnoreCase("linpatch")) {
								systemsToInclude += itam.getPatchSystemIDsForLinux(siteArr[i], "ALL", session, conn,
										params);
							} else {
								systemsToInclude += itam.getPatchSystemIDs(siteArr[i], "ALL", session, tenantDB);
							}

						}
					}
				}
			}

		} catch (SQLException e) {
			logger.error("Exception occurred at " + CLASS_NAME + "  (getSystemsBasedOnProfiles method)"
					+ e.getMessage(), e);
		}
		return systemsToInclude;
	}

	/**
	 * Method is to delete custom patch profile from grid.
	 * 
	 * @param request
	 * @param session
	 * @return
	 */
	@RequestMapping("deleteCustomPatchProfile.do")
	@ResponseBody
	public String deleteCustomPatchProfile(HttpServletRequest request, HttpSession session) {
		boolean nStatus = false;
		try {
			// Non-numeric siteId or profileId become 0; the login is passed to the service with
			// the ids.
			nStatus = patchManagementService.deleteCustomPatchProfile(NumberUtils.toInt(request.getParameter("siteId")),
					NumberUtils.toInt(request.getParameter("profileId")), (String) session.getAttribute("login"));
		} catch (Exception e) {
			logger.error("Exception occurred at " + CLASS_NAME + "  (deleteCustomPatchProfile method)" + e.getMessage(),
					e);
		}
		// Answers the client with the literal "true" or "false".
		return nStatus ? "true" : "false";
	}

	/**
	 * Method is used to validate profile name present or not.
	 * 
	 * @param request
	 * @param session
	 * @return
	 */
	@RequestMapping("PatchManProfileNameValidation.do")
	@ResponseBody
	public String PatchManProfileNameValidation(HttpServletRequest request, HttpSession session) {
		boolean nStatus = false;
		try {
			// Answers "true" or "false" from the service check for this site, name and page type.
			nStatus = patchManagementService.PatchManProfileNameValidation(
					NumberUtils.toInt(request.getParameter("siteId")), request.getParameter("profileName"),
					request.getParameter("pageType"));
		} catch (Exception e) {
			logger.error("Exception occurred at " + CLASS_NAME + "  (PatchManProfileNameValidation method)"
					+ e.getMessage(), e);
		}
		return nStatus ? "true" : "false";
	}

	/**
	 * Copies a saved profile's filter values from params into the model; pageType must be
	 * non-null, and page types other than scan and patchDeploy add nothing.
	 */
	private void setCustomProfileDetails(Map<String, String> params, Model model, String userName) {
		// Filter Details which we need to show in filter pop up
		String pageType = params.get("pageType");
		if (pageType.equals("scan") || pageType.equals("patchDeploy")) {
			model.addAttribute("selectedScanTime", params.get("scanTime"));
			model.addAttribute("selectedTimeScale", params.get("timeScale"));
			model.addAttribute("userId", params.get("userId"));
			model.addAttribute("accessType", params.get("accessType"));
			model.addAttribute("loggeduserId", userName);
			model.addAttribute("selectedErrorDescription", params.get("errorDescription"));
		}
		// Scan pages read the search value under scanSearchValue, while deploy pages also restore
		// the chosen search field.
		if (pageType.equals("scan")) {
			model.addAttribute("scanSearchValue", params.get("searchFilterValue"));
			model.addAttribute("selectedCriteria", params.get("criteriaArr"));
		} else if (pageType.equals("patchDeploy")) {
			model.addAttribute("searchFilter", params.get("searchFilter"));
			model.addAttribute("searchFieldValue", params.get("searchFilterValue"));
			model.addAttribute("selectedCriteria", params.get("criteriaArr"));
		}
	}

	/**
	 * Used to render view for Vulnerability
	 * 
	 * @param model
	 * @param request
	 * @param session
	 * @return
	 */
	@GetMapping("vulnerabilityDetailsListView.do")
	public String vulnerabilityDetailsListView(Model model, HttpServletRequest request, HttpSession session) {
		// Used as the method name in the error log.
		final String _methodName = "vulnerabilityDetailsListView";
		try {
			String telantName = (String) session.getAttribute("TELANTNAME");
			String loggedInUserID = (String) session.getAttribute("LOGGEDUSERID");
			Map<String, String> params = getParamsMap(request);
			params.put("tenantName", telantName);
			String siteID = request.getParameter("siteID");
			// A missing or blank siteID takes the default site from the session; "All" becomes the
			// full site list before validation.
			if (siteID == null || siteID.trim().equals("")) {
				siteID = sapphire.getDefaultSelectedSiteFromSession(loggedInUserID, session, false);
			}
			if (siteID.equalsIgnoreCase("All")) {
				siteID = sapphire.getAllSitesList(loggedInUserID, false, telantName);
			}
			siteID = sapphire1.validateSiteId(model, session, siteID);
			params.put("siteID", siteID);
			params.put("settingKeyValue", "CVE_DETAILS_LAST_SYNC_TIME");
			// Reads the last CVE sync time through the same setting lookup used for the feature
			// switches.
			String syncTime = patchManagementService.gettingPatchScanStatusValue(params);

			// A single space or the zero datetime literal means no sync has been recorded.
			if (syncTime.equalsIgnoreCase(" ") || syncTime.equalsIgnoreCase("0000-00-00 00:00:00")) {
				model.addAttribute("syncTime", "No data available");
			} else {
				model.addAttribute("syncTime", syncTime);
			}
			I18n i18n = Sapphire.LANGUAGE_MAP
					.get(request.getSession(false).getAttribute("LANGUAGE_UNICODE"));
			// The vulnerability page is always treated as Windows, so the status banner reads the
			// Windows setting.
			String type = "WinPatch";
			params.put("pageType", "Vulnerabilities");
			model.addAttribute("pageType", "Vulnerabilities");
			model.addAttribute("getCVESearchFilterValues", patchManagementUtil.getCVESearchFilterValues(params));
			model.addAttribute("customizedView", "display: none;");
			model.addAttribute("WidowsChecked", "checked");
			model.addAttribute("image", "windows_small.png");
			setBasicAttributes(model, siteID, session, "Vulnerabilities", i18n, request, type, telantName);
		} catch (Exception e) {
			logger.error("Exception occurred at  " + CLASS_NAME + "  (" + _methodName + " method)" + e.getMessage(),
					e);
		}
		return "VulnerabilityDetails";
	}

	/**
	 * Used to get grid data for the VulnerabilityDetails Jsp page
	 * 
	 * @param request
	 * @param session
	 * @param response
	 * @return
	 */
	@GetMapping("getvulnerabilityDetailsGridData.do")
	@ResponseBody
	public Map<String, Object> getvulnerabilityDetailsGridData(HttpServletRequest request, HttpSession session,
			HttpServletResponse response) {
		final String _methodName = "getVulnerabilityDetailsGridData";
		Map<String, Object> gridMap = new LinkedHashMap<>();
		try {
			String telantName = (String) session.getAttribute("TELANTNAME");
			I18n i18n = Sapphire.LANGUAGE_MAP
					.get(request.getSession(false).getAttribute("LANGUAGE_UNICODE"));
			Map<String, String> params = getParamsMap(request);
			params.put("tenantName", telantName);
			String loggedInUserID = (String) session.getAttribute("LOGGEDUSERID");

			String type = "WinPatch";
			// The grid data is fetched on every call; an export fetches again with 2 for the full
			// row set.
			gridMap = patchManagementService.getVulnerabilityDetailsGridData(params, 1, i18n);
			// When user select excel data we will generate an excel.
			if (params.get("IsExcel") != null && params.get("IsExcel").equalsIgnoreCase("true")) {
				ExportExcel excel = new ExportExcel();
				String[] header = patchManagementUtil.getHeaderNames("", params.get("type"), i18n, "Vulnerabilities");
				JsonConfig jsonConfig = new JsonConfig();
				JsonValueProcessor jsonprocessor = new JsonDateFotmatConverter();
				// The Date converter makes the exported dates follow JsonDateFotmatConverter, as
				// in the deploy export.
				jsonConfig.registerJsonValueProcessor(Date.class, jsonprocessor);
				Map<String, Object> excelData = patchManagementService.getVulnerabilityDetailsGridData(params, 2, i18n);
				String[] columnNames = patchManagementUtil.getColumnNames("", params.get("type"), i18n,
						"Vulnerabilities");
				Workbook wb = excel.prepareWorkbook(header,
						JSONArray.fromObject(excelData.get("rows"), jsonConfig), i18n.tr("Vulnerabilities"),
						columnNames);
				response.setHeader("Content-disposition",
						"attachment; filename=" + i18n.tr("Vulnerabilities") + ".xlsx");
				try (ServletOutputStream out = response.getOutputStream()) {
					wb.write(out);
					out.flush();
				}
				return null;
			}

		} catch (Exception e) {
			logger.error("Exception occurred at  " + CLASS_NAME + "  (" + _methodName + " method)" + e.getMessage(),
					e);
			// The exception path returns null at once, so a partially filled gridMap is never
			// sent.
			return null;
		}
		return gridMap;

	}
}
