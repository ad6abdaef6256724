/*
 * Backs the ITAM report screens: it lists saved reports in a paged grid or an Excel export, fills
 * dropdown lists, checks report names, and creates, updates and deletes reports. Report types 2,
 * 3, 4, 10 and 12 live in saved_reports, and every other type lives in
 * inventory_faultmanagement_reportmaster with its detail rows in
 * inventory_faultmanagement_reportdetails. Query methods build SQL text together with a list of
 * bind values (dataRecord) whose order must match the placeholders, then hand both to the DAO or
 * utility beans. Write methods take a tenant connection with autocommit off and run the master row
 * first, then the child-row helpers. Those helpers rethrow RuntimeException, so the caller rolls
 * back and nothing from the request is kept. The tenant comes from the TELANTNAME session
 * attribute or parameter, and module visibility comes from the MODULES_Enabled and feature
 * settings.
 */
package com.pririnia.tkd.service;

import com.pririnia.tkd.dao.ITAMReportDAO;
import com.pririnia.tkd.dao.ITAMReportInterface;
import com.pririnia.tkd.dao.SapphireUtil;
import com.pririnia.tkd.model.ITAMReportModel;
import com.sapphireims.service.IConfigSettingService;
import com.sapphireims.web.i18n.SapphireI18nUtil;

import java.net.URLDecoder;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.xnap.commons.i18n.I18n;

import sapphire.inventoryandfaultreports.InventoryAndFaultParameters;
import sapphire.reports.Sapphire;
import sapphire.reports.Sapphire1;
import sapphire.ui.SapphireConfigsettings;

/**
 * ITAMReportService is used to provide / handle the business logic of the ITAM reports
 */
@Component
public class ITAMReportService implements ITAMReportInterface, InventoryAndFaultParameters
{
  /**
   * Used for the site access list that report site dropdowns exclude, and for converting the
   * user's from/to times into a server-side date pair.
   */
  @Autowired
  private Sapphire sapphire_2;

  /**
   * Supplies the user's role IDs, the report IDs the user may access, per-report delete access
   * checks, access-control row writes and the ID-to-label maps behind the poller and parameter
   * lists.
   */
  @Autowired
  private Sapphire1 sapphire1;

  /**
   * Gives tenant connections and runs the parameterised selects, inserts, updates and deletes;
   * inserts with a return value hand back the generated key, and 0 is treated as no key.
   */
  @Autowired
  private SapphireUtil sappUtil;

  /**
   * Turns grid queries into JSON, Excel rows or item selector data, loads report master data into
   * the model and builds the category type lists.
   */
  @Autowired
  private ITAMReportDAO reportDAO;

  /**
   * Reads string settings by key; each caller converts them with NumberUtils, so a missing or
   * non-numeric value becomes 0.
   */
  @Autowired
  private IConfigSettingService configSettingService;

  // initialize the logger for this class
  private static final Log LOGGER = LogFactory.getLog("com.sapphireims.report");

  /**
   * This method is used to prepare the JSON data for the ITAM Report Grid View
   * 
   * @param request,session,isExcelReturn
   * @return JSONObject
   */
  @Override
  public JSONObject getExtJSGridJSONData(HttpServletRequest request,HttpSession session,boolean isExcelReturn)
  {
    // Stays an empty object when an exception occurs and on the Excel path, which stores its rows
    // in the session instead of returning them.
    JSONObject jsonData = new JSONObject();
    try
    {
      String telantName = (String) session.getAttribute("TELANTNAME");
      StringBuilder selectQuery = new StringBuilder();
      String gridOrderByAndLimit = "";
      String excelOrderBy = "";
      List dataRecord = new ArrayList();
      // The setting selects modules: 1 turns on ITSM, 2 turns on ITOM and 3 turns on both. A
      // missing value gives 0, which turns both off; for example, 3 sets both flags below to true.
      int modulesEnabled = NumberUtils.toInt(configSettingService.findBySettingKey("MODULES_Enabled"),0);
      boolean itomEnabled = modulesEnabled == 2 || modulesEnabled == 3 ? true : false;
      boolean itsmEnabled = modulesEnabled == 1 || modulesEnabled == 3 ? true : false;
      I18n i18n = SapphireI18nUtil.getI18nInstance((String) session.getAttribute("LANGUAGE_UNICODE"));
      // The default order lists inbuilt reports first and then sorts by name; a sort parameter
      // from the grid replaces it completely.
      String orderBy = "is_inbuilt_report DESC,report_name";
      String direction = "ASC";
      String searchText = "";
      int start = 0;
      // These defaults apply when the grid sends no paging. NumberUtils.toInt yields 0 for text
      // that is not a number, so limit=abc produces LIMIT ?, ? bound to 0 rows.
      int limit = 15;
      int reportTypeID = 0;
      int assetModuleID = 0;
      int searchCategoryID = 0;
      int currentArchiveID = 0;

      if(request.getParameter("sort") != null)
      {
        orderBy = request.getParameter("sort");
      }

      if(request.getParameter("dir") != null)
      {
        direction = request.getParameter("dir");
      }

      if(request.getParameter("start") != null)
      {
        start = NumberUtils.toInt(request.getParameter("start"));
      }

      if(request.getParameter("limit") != null)
      {
        limit = NumberUtils.toInt(request.getParameter("limit"));
      }

      if(request.getParameter("reportTypeID") != null)
      {
        // A non-numeric reportTypeID becomes 0 and falls to the default inventory branch below.
        reportTypeID = NumberUtils.toInt(request.getParameter("reportTypeID"));
        if(request.getParameter("currentArchiveID") != null)
        {
          currentArchiveID = NumberUtils.toInt(request.getParameter("currentArchiveID"));
        }
        // archive data reports use their own report types
        if(currentArchiveID == 1)
        {
          // Only types 8, 9, 14 and 16 are remapped. For example, type 9 with currentArchiveID 1
          // queries type 18, while type 2 in archive mode stays 2.
          switch(reportTypeID)
          {
            case 8:
              reportTypeID = 21;
              break;

            case 9:
              reportTypeID = 18;
              break;

            case 14:
              reportTypeID = 19;
              break;

            case 16:
              reportTypeID = 20;
              break;
          }
        }
      }

      if(request.getParameter("assetModuleID") != null)
      {
        assetModuleID = NumberUtils.toInt(request.getParameter("assetModuleID"));
      }
      // When no module is requested and ITSM is on, the grid falls back to the first visible
      // module, skipping modules 2 and 3, which the module dropdown also hides. dataRecord is
      // cleared because the utility takes it as the bind list for this query, which has no
      // placeholders. With ITSM off, assetModuleID stays 0.
      if(assetModuleID == 0 && itsmEnabled)
      {
        dataRecord.clear();
        assetModuleID = sappUtil.get_Integer_Data_From_Query(
            "SELECT ModuleID FROM Asset_Module_master WHERE IsVisible=1 AND ModuleID NOT IN(2,3) LIMIT 1",
            dataRecord,telantName);
      }

      // These placeholders are bound after all others, so these clauses must be the last text
      // appended to the query.
      // a bound value would sort by a constant: the order goes into the text, only names and DESC/ASC
      excelOrderBy = " ORDER BY " + orderBy.replaceAll("[^\\w ,.]","") + ("DESC".equalsIgnoreCase(direction) ? " DESC " : " ASC ");
      // Example: sort=report_name, dir=desc, start=30 and limit=15 give " ORDER BY report_name
      // DESC  LIMIT  ?, ? ", bound later to 30 and 15, which is rows 31 to 45. The regex above
      // would turn report_name;x into report_namex, and any dir other than DESC gives ASC.
      gridOrderByAndLimit = excelOrderBy + " LIMIT  ?, ? ";

      String loggedInUserID = (String) session.getAttribute("LOGGEDUSERID");
      // Both role ID lists are joined by commas and spliced into the IN(...) of the
      // access-permission subquery. Asset types 2 and 3 use the list from the call with 1, and all
      // other types use the list from the call with 0.
      String globalRoldIds = StringUtils.join(sapphire1.getLoggedInUserRoleIDs(0,loggedInUserID,telantName),",");
      String globalAssetRoldIds = StringUtils.join(sapphire1.getLoggedInUserRoleIDs(1,loggedInUserID,telantName),",");
      // Holds the comma list that is spliced into the IN(...) filter that limits rows to reports
      // this user may reach. The "0" start value is replaced in every branch of the switch below.
      String reportIds = "0";
      // The first argument groups the types the same way the SELECT switch below does: 2 for the
      // asset types 2 and 3, 1 for 4, 10 and 12, and 0 for every inventory and fault type.
      switch(reportTypeID)
      {
        case 2:
        case 3:
          reportIds = StringUtils.join(sapphire1.getAccessibleReportIDs(2,reportTypeID,globalAssetRoldIds,loggedInUserID,telantName),",");
          break;

        case 4:
        case 10:
        case 12:
          reportIds = StringUtils.join(sapphire1.getAccessibleReportIDs(1,reportTypeID,globalRoldIds,loggedInUserID,telantName),",");
          break;

        default:
          reportIds = StringUtils.join(sapphire1.getAccessibleReportIDs(0,reportTypeID,globalRoldIds,loggedInUserID,telantName),",");
          break;
      }

      // Each branch resets dataRecord and adds values in placeholder order. The logged-in user
      // comes first for ram.access_value=? inside the permission subquery, followed by the filters
      // in the outer WHERE. A search value and the paging pair are appended after the switch,
      // matching the LIKE ? and LIMIT ?, ? added later.
      switch(reportTypeID)
      {
      // ASSET_REPORTS
        case 2:
          // The bind order is user ID, template name, category 1 and module ID, matching the four
          // ? marks in the text below.
          dataRecord.clear();
          dataRecord.add(loggedInUserID);
          dataRecord.add("GENERIC_ASSET");
          dataRecord.add(1);
          dataRecord.add(assetModuleID);
          // SQL_CALC_FOUND_ROWS lets MySQL count every matching row despite LIMIT, and
          // FOUND_ROWS() can then supply the grid total. The subquery merges the distinct
          // permissions of role-based rows (access_type 3 with asset roles) and user-based rows
          // (access_type 2); when no row matches, IFNULL returns '1'.
          selectQuery.append(
              "SELECT SQL_CALC_FOUND_ROWS sr.Sno AS report_id,sr.ReportTitle AS report_name,IF(sr.report_desc='','--',sr.report_desc) AS report_description,sr.IsInbuiltReport AS is_inbuilt_report,1 AS is_editable, ")
              .append(reportTypeID).append(" AS report_type_id, ").append(assetModuleID).append(" AS asset_module_id, ")
              .append(
                  "(SELECT IFNULL(GROUP_CONCAT(DISTINCT(ram.access_permission) SEPARATOR ','),'1') ")
              .append("FROM reports_access_master ram ").append("WHERE ram.reportid=sr.Sno AND ram.table_type=1 ")
              .append("AND ((ram.access_type=3 AND (ram.access_value=0 OR ram.access_value IN(")
              .append(globalAssetRoldIds).append(") )) ").append("OR (ram.access_type=2 AND (ram.access_value=0 OR ram.access_value=?))) ").append(") AS report_access_permissions,")
              .append("IF(sr.IsInbuiltReport=1,'Inbuilt Report','Custom Report') AS type_of_report, ")
              .append("sr.create_by AS report_created_by ").append("FROM saved_reports sr WHERE sr.ReportTemplete=? AND ")
              .append("sr.ReportCategory=? AND sr.AssetModuleID=? AND ").append("sr.Sno IN(").append(reportIds).append(") ");
          break;

        // This branch has the same shape and bind order as type 2, but it selects the asset
        // summary template.
        case 3:
          dataRecord.clear();
          dataRecord.add(loggedInUserID);
          dataRecord.add("GENERIC_ASSET_SUMMARY");
          dataRecord.add(1);
          dataRecord.add(assetModuleID);
          selectQuery.append(
              "SELECT SQL_CALC_FOUND_ROWS sr.Sno AS report_id,sr.ReportTitle AS report_name,IF(sr.report_desc='','--',sr.report_desc) AS report_description,sr.IsInbuiltReport AS is_inbuilt_report,1 AS is_editable, ")
              .append(reportTypeID).append(" AS report_type_id, ").append(assetModuleID).append(" AS asset_module_id, ")
              .append(
                  "(SELECT IFNULL(GROUP_CONCAT(DISTINCT(ram.access_permission) SEPARATOR ','),'1') ")
              .append("FROM reports_access_master ram ").append("WHERE ram.reportid=sr.Sno AND ram.table_type=1 ")
              .append("AND ((ram.access_type=3 AND (ram.access_value=0 OR ram.access_value IN(")
              .append(globalAssetRoldIds).append(") )) ").append("OR (ram.access_type=2 AND (ram.access_value=0 OR ram.access_value=?))) ").append(") AS report_access_permissions,")
              .append("IF(sr.IsInbuiltReport=1,'Inbuilt Report','Custom Report') AS type_of_report, ")
              .append("sr.create_by AS report_created_by ").append("FROM saved_reports sr WHERE sr.ReportTemplete=? AND ")
              .append("sr.ReportCategory=? AND sr.AssetModuleID=? AND ").append("sr.Sno IN(").append(reportIds).append(") ");
          break;

        // Custom query reports match role rows with access_type 1 against the global role list and
        // have no module filter, so only three values are bound here.
        case 4:
          dataRecord.clear();
          dataRecord.add(loggedInUserID);
          dataRecord.add("GENERIC_ASSET_INV_CUSTOM");
          dataRecord.add(1);
          selectQuery.append(
              "SELECT SQL_CALC_FOUND_ROWS sr.Sno AS report_id,sr.ReportTitle AS report_name,IF(sr.report_desc='','--',sr.report_desc) AS report_description,sr.IsInbuiltReport AS is_inbuilt_report,1 AS is_editable, ")
              .append(reportTypeID).append(" AS report_type_id, ").append(assetModuleID).append(" AS asset_module_id, ")
              .append(
                  "(SELECT IFNULL(GROUP_CONCAT(DISTINCT(ram.access_permission) SEPARATOR ','),'1') ")
              .append("FROM reports_access_master ram ").append("WHERE ram.reportid=sr.Sno AND ram.table_type=1 ")
              .append("AND ((ram.access_type=1 AND (ram.access_value=0 OR ram.access_value IN(")
              .append(globalRoldIds).append(") )) ").append("OR (ram.access_type=2 AND (ram.access_value=0 OR ram.access_value=?))) ").append(") AS report_access_permissions,")
              .append("IF(sr.IsInbuiltReport=1,'Inbuilt Report','Custom Report') AS type_of_report, ")
              .append("sr.create_by AS report_created_by ").append("FROM saved_reports sr WHERE sr.ReportTemplete=? AND ")
              .append("sr.ReportCategory=? AND sr.Sno IN(").append(reportIds).append(") ");
          break;

        // Process flow rows get is_editable 0, unlike asset and custom query rows, which are fixed
        // at 1; otherwise this branch matches type 4.
        case 10:
          dataRecord.clear();
          dataRecord.add(loggedInUserID);
          dataRecord.add("GENERIC_PROCESS_FLOW");
          dataRecord.add(1);
          selectQuery.append(
              "SELECT SQL_CALC_FOUND_ROWS sr.Sno AS report_id,sr.ReportTitle AS report_name,IF(sr.report_desc='','--',sr.report_desc) AS report_description,sr.IsInbuiltReport AS is_inbuilt_report,0 AS is_editable, ")
              .append(reportTypeID).append(" AS report_type_id, ").append(assetModuleID).append(" AS asset_module_id, ")
              .append(
                  "(SELECT IFNULL(GROUP_CONCAT(DISTINCT(ram.access_permission) SEPARATOR ','),'1') ")
              .append("FROM reports_access_master ram ").append("WHERE ram.reportid=sr.Sno AND ram.table_type=1 ")
              .append("AND ((ram.access_type=1 AND (ram.access_value=0 OR ram.access_value IN(")
              .append(globalRoldIds).append(") )) ").append("OR (ram.access_type=2 AND (ram.access_value=0 OR ram.access_value=?))) ").append(") AS report_access_permissions,")
              .append("IF(sr.IsInbuiltReport=1,'Inbuilt Report','Custom Report') AS type_of_report, ")
              .append("sr.create_by AS report_created_by ").append("FROM saved_reports sr WHERE sr.ReportTemplete=? AND ")
              .append("sr.ReportCategory=? AND sr.Sno IN(").append(reportIds).append(") ");
          break;

        // Policy analyzer reports follow the type 10 pattern: they are not editable, use global
        // role matching and bind three values.
        case 12:
          dataRecord.clear();
          dataRecord.add(loggedInUserID);
          dataRecord.add("GENERIC_POLICY_ANALYZER");
          dataRecord.add(1);
          selectQuery.append(
              "SELECT SQL_CALC_FOUND_ROWS sr.Sno AS report_id,sr.ReportTitle AS report_name,IF(sr.report_desc='','--',sr.report_desc) AS report_description,sr.IsInbuiltReport AS is_inbuilt_report,0 AS is_editable, ")
              .append(reportTypeID).append(" AS report_type_id, ").append(assetModuleID).append(" AS asset_module_id, ")
              .append(
                  "(SELECT IFNULL(GROUP_CONCAT(DISTINCT(ram.access_permission) SEPARATOR ','),'1') ")
              .append("FROM reports_access_master ram ").append("WHERE ram.reportid=sr.Sno AND ram.table_type=1 ")
              .append("AND ((ram.access_type=1 AND (ram.access_value=0 OR ram.access_value IN(")
              .append(globalRoldIds).append(") )) ").append("OR (ram.access_type=2 AND (ram.access_value=0 OR ram.access_value=?))) ").append(") AS report_access_permissions,")
              .append("IF(sr.IsInbuiltReport=1,'Inbuilt Report','Custom Report') AS type_of_report, ")
              .append("sr.create_by AS report_created_by ").append("FROM saved_reports sr WHERE sr.ReportTemplete=? AND ")
              .append("sr.ReportCategory=? AND sr.Sno IN(").append(reportIds).append(") ");
          break;
        // Inventory & Fault Reports
        default:
          // The inventory and fault table binds only the user ID and the report type. Its access
          // rows use table_type 0, editability comes from the row itself, and the creator ID is
          // turned into a user name by a subquery.
          dataRecord.clear();
          dataRecord.add(loggedInUserID);
          dataRecord.add(reportTypeID);
          selectQuery.append(
              "SELECT SQL_CALC_FOUND_ROWS ifrm.ReportID AS report_id,ifrm.Name AS report_name,IF(ifrm.Description='','--',ifrm.Description) AS report_description,ifrm.IsInbuiltReport AS is_inbuilt_report,ifrm.isEditable AS is_editable, ")
              .append(reportTypeID).append(" AS report_type_id, ").append(assetModuleID).append(" AS asset_module_id, ")
              .append(
                  "(SELECT IFNULL(GROUP_CONCAT(DISTINCT(ram.access_permission) SEPARATOR ','),'1') ")
              .append("FROM reports_access_master ram ").append("WHERE ram.reportid=ifrm.reportid AND ram.table_type=0 ")
              .append("AND ((ram.access_type=1 AND (ram.access_value=0 OR ram.access_value IN(")
              .append(globalRoldIds).append(") )) ").append("OR (ram.access_type=2 AND (ram.access_value=0 OR ram.access_value=?))) ").append(") AS report_access_permissions,")
              .append("IF(ifrm.IsInbuiltReport=1,'Inbuilt Report','Custom Report') AS type_of_report, ")
              .append("(SELECT IFNULL(username,'--') FROM userdetails WHERE userid=ifrm.report_created_by LIMIT 1) AS report_created_by ")
              .append("FROM inventory_faultmanagement_reportmaster ifrm ").append("WHERE ifrm.reportType=? ").append("AND ifrm.reportid IN(").append(reportIds).append(") ");
          break;
      }

      // Filtering happens only when both parameters are sent and the text is not blank after
      // trimming. The text is URL-decoded as UTF-8 and wrapped in % for a substring match, so
      // "Patch%20Scan" becomes "%Patch Scan%".
      if(request.getParameter("searchCategoryID") != null && request.getParameter("searchText") != null
          && request.getParameter("searchText").trim().length() > 0)
      {
        searchCategoryID = NumberUtils.toInt(request.getParameter("searchCategoryID"));
        searchText = URLDecoder.decode(request.getParameter("searchText").trim(),"UTF-8");
        // Saved_reports types filter on sr columns and all other types filter on ifrm columns.
        // Search category 2 matches the description, 3 the creator, 4 the report type label, and
        // any other value, including 0, matches the name.
        switch(reportTypeID)
        {
          case 2:
          case 3:
          case 4:
          case 10:
          case 12:
            dataRecord.add("%"+searchText+"%");
            switch(searchCategoryID)
            {
              case 2:
                selectQuery.append(" AND sr.report_desc LIKE ? ");
                break;

              case 3:
                selectQuery.append(" AND sr.create_by LIKE ? ");
                break;

              case 4:
                // The translated labels are written into the SQL text, so a user searching in
                // their own language can match "Inbuilt Report" or "Custom Report" as they read it
                // on screen.
                selectQuery.append(" AND IF(sr.IsInbuiltReport=1,'").append(i18n.tr("Inbuilt Report")).append("','")
                    .append(i18n.tr("Custom Report")).append("') LIKE ? ");
                break;

              default:
                selectQuery.append(" AND sr.ReportTitle LIKE ? ");
                break;
            }
            break;

          default:
            dataRecord.add("%"+searchText+"%");
            switch(searchCategoryID)
            {
              case 2:
                selectQuery.append(" AND ifrm.Description LIKE ? ");
                break;

              case 3:
                // This filter repeats the creator-name lookup used in the select list, so the
                // search compares user names rather than raw user IDs.
                selectQuery.append(" AND (SELECT IFNULL(username,'--') FROM userdetails WHERE userid=ifrm.report_created_by) LIKE ? ");
                break;

              case 4:
                selectQuery.append(" AND IF(ifrm.IsInbuiltReport=1,'").append(i18n.tr("Inbuilt Report")).append("','")
                    .append(i18n.tr("Custom Report")).append("') LIKE ? ");
                break;

              default:
                selectQuery.append(" AND ifrm.Name LIKE ? ");
                break;
            }
            break;
        }
      }
      // The Excel path uses ORDER BY with no LIMIT, so every matching row is exported. The rows
      // are stored in the session under ITAM_REPORT_LIST_VIEW_QUERY_DATA, where they replace any
      // earlier export, and nothing is returned to the caller.
      if(isExcelReturn)
      {
        selectQuery.append(excelOrderBy);
        JSONArray array = reportDAO.getExcelJSONArray(selectQuery,i18n,dataRecord,telantName);
        if(session.getAttribute("ITAM_REPORT_LIST_VIEW_QUERY_DATA") != null)
        {
          session.removeAttribute("ITAM_REPORT_LIST_VIEW_QUERY_DATA");
        }
        session.setAttribute("ITAM_REPORT_LIST_VIEW_QUERY_DATA",array);
      }
      else
      {
        // Start is added before limit because MySQL's LIMIT ?, ? takes the offset first and the
        // row count second.
        dataRecord.add(start);
        dataRecord.add(limit);
        selectQuery.append(gridOrderByAndLimit);
        jsonData = reportDAO.getJSONObject(selectQuery,i18n,dataRecord,telantName);
      }
    }
    catch(Exception e)
    {
      // Any failure, including a decode error in the search text, is logged and the caller
      // receives the empty object.
      LOGGER.error(
          "Exception occurred in ITAMReportService(getExtJSGridJSONData) " + e.getMessage(),e);
    }
    return jsonData;
  }

  /**
   * This method is used to prepare the Map values based on the requestID.
   * 
   * @param requestID, request, session
   * @return Map<String,String>
   */
  @Override
  public Map<String,String> getITAMReportMapValues(int requestID,HttpSession session,HttpServletRequest request)
  {
    // LinkedHashMap keeps entries in insertion order, so hard-coded lists appear in the dropdown
    // exactly as they are put. Cases that query the database replace this map with the one the
    // utility returns.
    Map<String,String> mapValues = new LinkedHashMap<String,String>();
    // This setting is read before the try block, so an exception from the lookup goes to the
    // caller and is not logged here. A missing value converts to 0, which allows the asset report
    // entries in case 2.
    int thirdPartyValue = NumberUtils.toInt(configSettingService.findBySettingKey("THIRD_PARTY_INTEGRATION"));
    SapphireConfigsettings sapphireConfigSettings = new SapphireConfigsettings();
    try
    {
      String telantName = (String) session.getAttribute("TELANTNAME");
      StringBuilder selectQuery = new StringBuilder();
      I18n i18n = SapphireI18nUtil.getI18nInstance((String) session.getAttribute("LANGUAGE_UNICODE"));
      int modulesEnabled = NumberUtils.toInt(configSettingService.findBySettingKey("MODULES_Enabled"),0);
      boolean itomEnabled = modulesEnabled == 2 || modulesEnabled == 3 ? true : false;
      boolean itsmEnabled = modulesEnabled == 1 || modulesEnabled == 3 ? true : false;
      // Each feature adds its entry in case 3 only when the setting equals 1; a missing value
      // gives 0 and hides it.
      int policyAnalyzer = NumberUtils.toInt(configSettingService.findBySettingKey("SHOW_POLICYANALYZER_FEATURE_UI"));
      int osDeployment = NumberUtils.toInt(configSettingService.findBySettingKey("SHOW_OSD_FEATURE_UI"));
      int processFlow = NumberUtils.toInt(configSettingService.findBySettingKey("SHOW_PROCESSFLOW_FEATURE_UI"));
      // Any requestID without a case returns the empty map.
      switch(requestID)
      {
      // ModuleDetails
        case 1:
          // The module dropdown leaves out modules 2 and 3, the same rule the grid uses when it
          // picks a default module.
          selectQuery.append("SELECT ModuleID,ModuleName FROM Asset_Module_Master WHERE IsVisible=1 AND ModuleID NOT IN(2,3)");
          mapValues = sappUtil.getMapValues(selectQuery.toString(),i18n,telantName);
          break;

        // INVENTORY_REPORT_LIST
        case 2:
          // The keys are the report type IDs that the grid method receives as reportTypeID. For
          // example, with MODULES_Enabled 1 and THIRD_PARTY_INTEGRATION 0, the list holds 3, 2 and
          // 4 in that order.
          if(itomEnabled)
          {
            mapValues.put("1",
                i18n.tr("Inventory Summary Reports"));
            mapValues.put("5",
                i18n.tr("Inventory Analytical Reports"));
            mapValues.put("27",
                i18n.tr("Inventory Chart Reports"));
          }
          if(thirdPartyValue == 0 && itsmEnabled)
          {
            mapValues.put("3",
                i18n.tr("Asset Summary Reports"));
            mapValues.put("2",
                i18n.tr("Asset Analytical Reports"));
          }
          // Custom query reports are added for every module setting.
          mapValues.put("4",
              i18n.tr("Custom Query Reports"));
          if(itomEnabled)
          {
            mapValues.put("6",
                i18n.tr("Compliance Reports"));
            mapValues.put("26",
                i18n.tr("Software Metering Reports"));
            mapValues.put("13",
                i18n.tr("Other Reports"));
          }
          break;

        // ITAM_REPORT_LIST
        case 3:
          // Each value holds a translated label and an icon file name separated by "|$$|", for
          // example "Patch Summary Reports|$$|PatchScan.png".
          if(itomEnabled)
          {
            mapValues.put("16",
                i18n.tr("IT Automation Summary Reports")+"|$$|RemoteManagementConfig.png");
            mapValues.put("8",
                i18n.tr("IT Automation Analytical Reports")+"|$$|RemoteManagementConfig.png");
            mapValues.put("9",
                i18n.tr("Patch Summary Reports")+"|$$|PatchScan.png");
            mapValues.put("14",
                i18n.tr("Patch Analytical Reports")+"|$$|PatchScan.png");
            if(processFlow == 1)
            {
              mapValues.put("10",
                  i18n.tr("Process Flow Reports")+"|$$|AutomationWorkflow.png");
            }
            mapValues.put("11",
                i18n.tr("Antivirus Summary Reports")+"|$$|fileServer.png");
            mapValues.put("15",
                i18n.tr("Antivirus Analytical Reports")+"|$$|fileServer.png");
            if(policyAnalyzer == 1)
            {
              mapValues.put("12",
                  i18n.tr("Policy Analyzer Reports")+"|$$|PackageConfiguration.png");
            }
            mapValues.put("22",
                i18n.tr("Linux Patch Summary Reports")+"|$$|Linux-Patch.png");
            mapValues.put("23",
                i18n.tr("Linux Patch Analytical Reports")+"|$$|Linux-Patch.png");
            if(osDeployment == 1)
            {
              mapValues.put("24",
                  i18n.tr("OS Deployment Reports")+"|$$|OSD.png");
            }
            mapValues.put("25",
                i18n.tr("Software Blacklisting Reports")+"|$$|Software_Management.png");
          }
          // User management reports are listed even when ITOM is off, so this list is never empty.
          mapValues.put("17",i18n.tr("User Management Reports")+"|$$|manageusers.png");
          break;

        // GENERIC_QUERY_NAME_LIST
        case 4:
          selectQuery
          .append("SELECT ID,DisplayName FROM asset_inv_querybuilder WHERE type=7 ORDER BY DisplayName");
          mapValues = sappUtil.getMapValues(selectQuery.toString(),i18n,telantName);
          break;

        // CHART_TYPE_DATA
        case 5:
          // The keys are stored chart type codes, and only the values are translated.
          mapValues.put("bar",i18n.tr("Bar"));
          mapValues.put("pie",i18n.tr("Pie"));
          mapValues.put("summary",i18n.tr("Summary"));
          mapValues.put("stackedbar",i18n.tr("Stacked Bar"));
          mapValues.put("treand",i18n.tr("Trend"));
          break;

        // REPORT_SITE_LIST
        case 6:
          // On the server, a UNION puts an 'All' row ahead of the real sites. Sites returned by
          // getSiteAccess are excluded through NOT IN.
          if(Sapphire.isServer)
          {
            selectQuery.append("SELECT 'All','All' UNION ");
          }
          selectQuery.append("SELECT siteID,siteName FROM siteMaster WHERE status=1 AND siteID NOT IN(")
          .append(sapphire_2.getSiteAccess((String) session.getAttribute("LOGGEDUSERID"),telantName)).append(")");
          mapValues = sappUtil.getMapValues(selectQuery.toString(),i18n,telantName);
          break;

        // REPORT_LEVEL_LIST
        case 7:
          // Key -1 is the "choose" prompt and 0 means all; keys 1 to 6 use the same numbers as the
          // criteria IDs in case 8.
          mapValues.put("-1","--" + i18n.tr("choose") + "--");
          mapValues.put("0",i18n.tr("All"));
          mapValues.put("1",i18n.tr("Node Level"));
          mapValues.put("2",i18n.tr("Domain Level"));
          mapValues.put("3",i18n.tr("Organization Unit Level"));
          mapValues.put("4",i18n.tr("Operating Systems"));
          mapValues.put("5",i18n.tr("Device Category"));
          mapValues.put("6",i18n.tr("Baseline Compliant Nodes"));
          break;

        // CRITERIA_LIST
        case 8:
          // These defaults apply when a parameter is absent. With criteriaID 0 no query is built
          // and the map stays empty.
          int criteriaID = 0;
          int ouTreeID = 2;
          String siteID = "1";
          if(request.getParameter("criteriaID") != null)
          {
            criteriaID = NumberUtils.toInt(request.getParameter("criteriaID"));
          }

          if(request.getParameter("siteID") != null)
          {
            // only numeric site IDs are placed into the query
            StringBuilder numericSiteIDs = new StringBuilder();
            for(String requestedSiteID : request.getParameter("siteID").split(","))
            {
              if(numericSiteIDs.length() > 0)
              {
                numericSiteIDs.append(",");
              }
              // NumberUtils.toInt gives 0 for an entry that is not a number, so "3, x" becomes
              // "3,0".
              numericSiteIDs.append(NumberUtils.toInt(requestedSiteID.trim()));
            }
            siteID = numericSiteIDs.toString();
          }
          if(request.getParameter("ouTreeID") != null)
          {
            ouTreeID = NumberUtils.toInt(request.getParameter("ouTreeID"));
          }

          // Criteria 2 and 4 return values used as both key and label, limited to managed nodes in
          // the chosen sites. Criteria 1, 5 and 6 ignore site and tree; criterion 3 uses only the
          // tree.
          switch(criteriaID)
          {
            case 1:
              selectQuery.append("SELECT locationID,locationName FROM locationviewmaster WHERE locationparent=1");
              break;

            case 2:
              // GROUP BY collapses duplicate domain names from many nodes into one entry, and
              // blank or null names are dropped.
              selectQuery
              .append("SELECT DomainName,DomainName FROM inventorymaster WHERE siteID IN(").append(siteID)
              .append(") AND DomainName IS NOT NULL AND DomainName != '' AND ManageNode=1 ")
              .append("GROUP BY DomainName ORDER BY DomainName");
              break;

            case 3:
              // The inner joins keep only locations under tree root ouTreeID that have at least
              // one managed node, and GROUP BY leaves one row per location.
              selectQuery
              .append("SELECT lvm.locationid,lvm.oupath FROM locationviewmaster lvm INNER JOIN locationviewdetails lvd ON ");
              selectQuery
              .append("lvm.locationid=lvd.locationid INNER JOIN inventorymaster im ON lvd.siteid=im.siteid AND lvd.systemid=im.systemid ");
              selectQuery
              .append("WHERE lvd.rootid=").append(ouTreeID).append(" AND lvd.type=0 AND im.managenode=1 GROUP BY lvm.locationid ORDER BY lvm.oupath");
              break;

            case 4:
              selectQuery
              .append("SELECT OSType,OSType FROM inventorymaster WHERE siteID IN(").append(siteID)
              .append(") AND OSType IS NOT NULL AND OSType != '' AND ManageNode=1 GROUP BY OSType ORDER BY OSType");
              break;

            case 5:
              selectQuery
              .append("SELECT DeviceCategoryID,DeviceCategoryName FROM devicecategorymaster ORDER BY DeviceCategoryName");
              break;

            case 6:
              selectQuery.append("SELECT RuleID,RuleName FROM itbaselinerulesmaster ORDER BY RuleName");
              break;

          }

          // This guard skips the database call when the criteria ID matched no case, so the map
          // stays empty.
          if(selectQuery.length() > 0)
          {
            mapValues = sappUtil.getMapValues(selectQuery.toString(),i18n,telantName);
          }
          break;

        // ARCHIVE_REPORTS_LIST
        case 9:
          // The keys are the currentArchiveID values the grid method reads; choosing 1 switches
          // the grid to the archive report types.
          mapValues.put("0",i18n.tr("Current Data Reports"));
          mapValues.put("1",i18n.tr("Archive Data Reports"));
          break;

        // PROCESS_FLOW_LIST
        case 10:
          // Key 0 is the "choose" prompt; keys 1 to 6 name the process flow report kinds.
          mapValues.put("0","--" + i18n.tr("choose") + "--");
          mapValues.put("1",i18n.tr("Change Log Based on Hardware and Software"));
          mapValues.put("2",i18n.tr("Change Log Based on Hardware"));
          mapValues.put("3",i18n.tr("Change Log Based on Software"));
          mapValues.put("4",i18n.tr("VM Host Inventory"));
          mapValues.put("5",i18n.tr("VM Guest Inventory"));
          mapValues.put("6",i18n.tr("VM Cluster Summary"));
          break;

        // IT AUTOMATION REPORT TYPE_LIST
        case 11:
          // The DAO builds the type list for category 1, and cases 12 and 13 pass 2 and 3; the
          // request is handed over for any parameters it reads.
          mapValues = reportDAO.getMapValues(1,request,i18n,telantName);
          break;

        // PATCH REPORT TYPE_LIST
        case 12:
          mapValues = reportDAO.getMapValues(2,request,i18n,telantName);
          break;

        // OTHER REPORT TYPE_LIST
        case 13:
          mapValues = reportDAO.getMapValues(3,request,i18n,telantName);
          break;

        // USER MANAGEMENT ACCESS_CONTROL
        case 14:
          // The user management access types are listed by name and keyed by access ID.
          selectQuery.append("SELECT accessid,accesstype FROM usermgmt_details ORDER BY accesstype");
          mapValues = sappUtil.getMapValues(selectQuery.toString(),i18n,telantName);
          break;

        // REPORT_USER_LIST
        case 15:
          // Lists active users (userstatus 0) with a non-blank full name and leaves out the
          // logged-in user, whose ID from the session is written into the SQL text.
          selectQuery
          .append("SELECT ud.userid,um.fullname FROM userdetails ud INNER JOIN usermgmt_master um ON ud.userid=um.userid ")
          .append("WHERE ud.userstatus=0 AND um.fullname != '' AND ud.userID !=").append(session.getAttribute("LOGGEDUSERID"))
          .append(" ORDER BY um.fullname");
          mapValues = sappUtil.getMapValues(selectQuery.toString(),i18n,telantName);
          break;
      }

    }
    catch(Exception e)
    {
      // On failure, whatever the map held at that point is returned after logging.
      LOGGER.error(
          "Exception occurred in ITAMReportService(getITAMReportMapValues) " + e.getMessage(),e);
    }
    return mapValues;
  }

  /**
   * This method is used to delete the ITAM Report
   * 
   * @param request,session
   * @return boolean
   */
  @Override
  public boolean reportDeleteOperation(HttpServletRequest request,HttpSession session)
  {
    // Returns true unless an exception occurs. That includes calls where nothing is deleted
    // because the IDs are blank, the type is 0 or the user lacks access.
    boolean returnResult = true;
    Connection conn = null;
    try
    {
      String telantName = (String) session.getAttribute("TELANTNAME");
      conn = sappUtil.getConnection(telantName);
      // With autocommit off, the deletes for all listed IDs commit together at the end, or all of
      // them roll back.
      conn.setAutoCommit(false);
      int modulesEnabled = NumberUtils.toInt(configSettingService.findBySettingKey("MODULES_Enabled"),0);
      List dataRecord = new ArrayList();
      String reportIDs = "";
      int reportTypeID = 0;

      if(request.getParameter("reportIDs") != null)
      {
        reportIDs = request.getParameter("reportIDs");
      }

      if(request.getParameter("reportTypeID") != null)
      {
        reportTypeID = NumberUtils.toInt(request.getParameter("reportTypeID"));
      }
      String loggedInUserID = (String) session.getAttribute("LOGGEDUSERID");

      // Without IDs or a non-zero type, the method only commits an empty transaction and returns
      // true.
      if(reportIDs.trim().length() > 0 && reportTypeID != 0)
      {
        switch(reportTypeID)
        {
          case 2:
          case 3:
          case 4:
          case 10:
          case 12:
            // Each comma-separated ID is checked on its own. IDs the user may not delete are
            // skipped without error, and the rest are still deleted.
            boolean isHavingAccess = false;
            String[] reportIdArray = reportIDs.split(",");
            for(String id : reportIdArray)
            {
              isHavingAccess = sapphire1.checkReportViewEditDeleteAccessbility(
                  3,1,
                  NumberUtils.toInt(id),loggedInUserID,conn,telantName);
              if(isHavingAccess)
              {
                dataRecord.clear();
                dataRecord.add(id);
                // The saved report row, its lookup rows, its dashlets and its table_type 1 access
                // rows are removed on the same connection, so they are committed or rolled back as
                // one unit.
                sappUtil
                .delete_Query_Execute("DELETE FROM saved_reports WHERE SNo =? ",dataRecord,conn);
                sappUtil.delete_Query_Execute("DELETE FROM reporttable_lookup WHERE ReportID =? ",
                    dataRecord,conn);
                // Dashlet rows are kept only when the setting is 2, which is ITOM alone; the
                // values 0, 1 and 3 all delete them.
                if(modulesEnabled != 2)
                {
                  sappUtil.delete_Query_Execute(
                      "DELETE FROM servicedesk_dashlets WHERE ReportID =? ",dataRecord,conn);
                }
                sappUtil.delete_Query_Execute(
                    "DELETE FROM reports_access_master WHERE reportID = ? AND table_type = 1 ",dataRecord,conn);
              }
            }
            break;

          default:
            // Inventory and fault reports are checked with 0 as the second argument, and their
            // deletes cover the master row and the table_type 0 access rows.
            isHavingAccess = false;
            reportIdArray = reportIDs.split(",");
            for(String id : reportIdArray)
            {
              isHavingAccess = sapphire1.checkReportViewEditDeleteAccessbility(
                  3,0,
                  NumberUtils.toInt(id),loggedInUserID,conn,telantName);
              if(isHavingAccess)
              {
                dataRecord.clear();
                dataRecord.add(id);
                sappUtil.delete_Query_Execute(
                    "DELETE FROM inventory_faultmanagement_reportmaster WHERE reportID =? ",dataRecord,conn);
                sappUtil.delete_Query_Execute(
                    "DELETE FROM reports_access_master WHERE reportID = ? AND table_type = 0 ",dataRecord,conn);
              }
            }
            break;
        }
      }
      conn.commit();
    }
    catch(Exception e)
    {
      // A rollback failure is ignored so the original exception is still logged; the finally block
      // closes the connection on both paths.
      returnResult = false;
      if(conn != null)
      {
        try
        {
          conn.rollback();
        }
        catch(SQLException e1)
        {}
      }
      LOGGER.error(
          "Exception occurred in ITAMReportService(reportDeleteOperation) " + e.getMessage(),e);
    }
    finally
    {
      try
      {
        if(conn != null)
        {
          conn.close();
        }
      }
      catch(SQLException e)
      {}
    }

    return returnResult;
  }

  /**
   * This method is used to check the ITAM Report name exist
   * 
   * @param requestID,enteredName,masterID,telantName
   * @return boolean
   */
  @Override
  public boolean checkIsNameExist(int requestID,String enteredName,int masterID,String telantName)
  {
    // Returns true when the count is not zero; an exception is logged and gives false.
    boolean returnResult = false;
    try
    {
      StringBuilder queryToExecute = new StringBuilder();
      List dataRecord = new ArrayList();
      switch(requestID)
      {
        // Request 1 checks only whether the report ID exists and ignores the name. Request 2 looks
        // for the same name on a different report, so saving an edited report under its own name
        // does not count as a clash. A new report passing 0 is compared against every row whose ID
        // is not 0.
        case 1:
          dataRecord.add(masterID);
          queryToExecute
          .append("SELECT COUNT(*) FROM inventory_faultmanagement_reportmaster WHERE reportID=?");
          break;

        case 2:
          dataRecord.add(masterID);
          dataRecord.add(enteredName);
          queryToExecute
          .append("SELECT COUNT(*) FROM inventory_faultmanagement_reportmaster WHERE reportID != ? AND Name=?");
          break;
      }

      int count = sappUtil.get_Total_Row_Count(queryToExecute.toString(),dataRecord,telantName);
      if(count != 0)
      {
        returnResult = true;
      }

    }
    catch(Exception e)
    {
      LOGGER.error(
          "Exception occurred in ITAMReportService(checkIsNameExist) " + e.getMessage(),e);
    }
    return returnResult;
  }

  /**
   * This method is used to load the ITAM Report master data into the model
   * 
   * @param rm
   * @return void
   */
  @Override
  public void getITAMReportData(ITAMReportModel rm,String telantName)
  {
    try
    {
      // The DAO fills the given model in place; if it fails, the error is logged and the model
      // keeps whatever it held.
      reportDAO.getITAMReportMasterData(rm,telantName);
    }
    catch(Exception e)
    {
      LOGGER.error(
          "Exception occurred in ITAMReportService(getITAMReportData) " + e.getMessage(),e);
    }

  }

  /**
   * This method is used to save the ITAM Report Input and Advanced Configuration details
   * 
   * @param rm,request
   * @return boolean
   */
  @Override
  public boolean addITAMReport(ITAMReportModel rm,HttpServletRequest request,String telantName)
  {
    // Stays true unless an exception occurs, including when no key comes back and only the commit
    // runs.
    boolean returnResult = true;
    Connection conn = null;
    try
    {
      conn = sappUtil.getConnection(telantName);
      HttpSession session = request.getSession();
      String loggedInUserID = (String) session.getAttribute("LOGGEDUSERID");
      // Autocommit is switched off so the master row, the detail rows and the access rows are
      // committed together or rolled back together.
      conn.setAutoCommit(false);
      StringBuilder insertQuery = new StringBuilder();
      List dataRecord = new ArrayList();

      // ReportType stores the hidden type field, which later decides which detail rows
      // itamReportChildTableOperation writes.
      insertQuery
      .append("INSERT INTO inventory_faultmanagement_reportmaster(Name,Description,ReportType,report_created_by) VALUES(?,?,?,?)");
      dataRecord.add(rm.getReportTitle());
      dataRecord.add(rm.getReportDescription());
      dataRecord.add(rm.getReportTypeID_Hidden());
      dataRecord.add(loggedInUserID);
      // This returns the generated ReportID. A value of 0 skips the detail and access writes, but
      // the commit still runs.
      int reportID = sappUtil.insert_Query_With_Return_Value(insertQuery.toString(),dataRecord,conn);
      if(reportID != 0)
      {
        rm.setReportID(reportID);
        // setReportID must come first, because every child insert binds rm.getReportID().
        itamReportChildTableOperation(rm,request,conn);
        // The flag is true here and false in the update path; the same connection keeps these rows
        // inside the transaction.
        Sapphire1.reportsAccessControlOperation(true,reportID,0,request,conn);
      }
      conn.commit();
    }
    catch(Exception e)
    {
      // RuntimeExceptions thrown by the child helpers land here, and the rollback also removes the
      // master row inserted above.
      returnResult = false;
      if(conn != null)
      {
        try
        {
          conn.rollback();
        }
        catch(SQLException e1)
        {}
      }
      LOGGER.error(
          "Exception occurred in ITAMReportService(addITAMReport) " + e.getMessage(),e);
    }
    finally
    {
      try
      {
        if(conn != null)
        {
          conn.close();
        }
      }
      catch(SQLException e)
      {}
    }
    return returnResult;
  }

  /**
   * This method is used to update the ITAM Report Input and Advanced Configuration details
   * 
   * @param rm,request
   * @return boolean
   */
  @Override
  public boolean updateITAMReport(ITAMReportModel rm,HttpServletRequest request,String telantName)
  {
    boolean returnResult = true;
    Connection conn = null;
    try
    {
      conn = sappUtil.getConnection(telantName);
      conn.setAutoCommit(false);
      StringBuilder updateQuery = new StringBuilder();
      StringBuilder deleteQuery = new StringBuilder();
      List dataRecord = new ArrayList();

      // Only the name and description change; the stored report type stays as it was created.
      updateQuery
      .append("UPDATE inventory_faultmanagement_reportmaster SET Name=?,Description=? WHERE ReportID=?");
      dataRecord.add(rm.getReportTitle());
      dataRecord.add(rm.getReportDescription());
      dataRecord.add(rm.getReportID());
      sappUtil.update_Query_Execute(updateQuery.toString(),dataRecord,conn);

      // Every detail row is deleted and then rebuilt from the request, so an update replaces the
      // whole configuration. The delete must come before itamReportChildTableOperation, otherwise
      // old and new rows would both remain.
      deleteQuery.append("DELETE FROM inventory_faultmanagement_reportdetails WHERE ReportID=?");
      dataRecord.clear();
      dataRecord.add(rm.getReportID());
      sappUtil.delete_Query_Execute(deleteQuery.toString(),dataRecord,conn);
      itamReportChildTableOperation(rm,request,conn);
      // The false flag marks this as an existing report, in contrast to the true flag that
      // addITAMReport passes.
      Sapphire1.reportsAccessControlOperation(false,rm.getReportID(),0,request,conn);
      conn.commit();
    }
    catch(Exception e)
    {
      returnResult = false;
      if(conn != null)
      {
        try
        {
          conn.rollback();
        }
        catch(SQLException e1)
        {}
      }
      LOGGER.error(
          "Exception occurred in ITAMReportService(updateITAMReport) " + e.getMessage(),e);
    }
    finally
    {
      try
      {
        if(conn != null)
        {
          conn.close();
        }
      }
      catch(SQLException e)
      {}
    }
    return returnResult;
  }

  /**
   * This method is used to perform the ITAM Report child table insert operation
   * 
   * @param rm,request
   * @return void
   */
  public void itamReportChildTableOperation(ITAMReportModel rm,HttpServletRequest request,Connection conn)
  {
    try
    {
      StringBuilder insertQuery = new StringBuilder();
      List dataRecord = new ArrayList();

      // Only types 13 and 27 write detail rows; for any other type nothing is inserted, and the
      // method returns quietly.
      switch(rm.getReportTypeID_Hidden())
      {
        // The sub type is stored under parameter 30. Time scale, columns and advanced filters are
        // written only for sub types 1, 2 and 3, so other sub types store just the sub type and
        // the node selection.
        case 13:
          insertQuery
          .append("INSERT INTO inventory_faultmanagement_reportdetails(ReportID, ParameterID, ParameterValue) VALUES(?,?,?)");
          dataRecord.add(rm.getReportID());
          dataRecord
          .add(30);
          dataRecord.add(rm.getSubReportTypeID());
          sappUtil.insert_Query_Without_Return_Value(insertQuery.toString(),dataRecord,conn);
          itamReportNodeSelectionInsert(rm.getReportID(),request,conn);

          if(rm.getSubReportTypeID() == 1
              || rm.getSubReportTypeID() == 2
              || rm.getSubReportTypeID() == 3)
          {
            itamReportTimeScaleInsert(rm,request,conn);
            itamReportColumnsInsert(rm,request,conn);
            itamReportAdvancedFilterInsert(rm,request,conn);
          }
          break;

        // One statement writes four rows of three values each, 12 binds in total, for parameters
        // 16, 18, 19 and 31 of the same report.
        case 27:
          insertQuery
          .append("INSERT INTO inventory_faultmanagement_reportdetails(ReportID, ParameterID, ParameterValue) VALUES(?,?,?),(?,?,?),(?,?,?),(?,?,?)");
          dataRecord.add(rm.getReportID());
          dataRecord.add(16);
          dataRecord.add(rm.getCustomQueryID());
          dataRecord.add(rm.getReportID());
          dataRecord.add(18);
          dataRecord.add(rm.getChartType());
          dataRecord.add(rm.getReportID());
          dataRecord
          .add(19);
          dataRecord.add(rm.getChartDisplayType());
          dataRecord.add(rm.getReportID());
          dataRecord
          .add(31);
          dataRecord.add(rm.getChartValueType());
          sappUtil.insert_Query_Without_Return_Value(insertQuery.toString(),dataRecord,conn);
          itamReportNodeSelectionInsert(rm.getReportID(),request,conn);
          break;
      }
    }
    catch(Exception e)
    {
      LOGGER.error("Exception occurred in ITAMReportService("
          + "itamReportChildTableOperation) " + e.getMessage(),e);
      // A plain RuntimeException is rethrown so the calling transaction rolls back; the original
      // cause appears only in the log.
      throw new RuntimeException();
    }

  }

  /**
   * This method is used to perform the ITAM Report Node Selection insert operation
   * 
   * @param reportID,request
   * @return void
   */
  public void itamReportNodeSelectionInsert(int reportID,HttpServletRequest request,Connection conn)
  {
    // When selectedNodeList is absent, no node rows are written.
    try
    {
      // Each value has the form "sites&&host", where the sites part is a comma list or the word
      // All; for example, "1,2&&10" names host 10 under sites 1 and 2.
      if(request.getParameterValues("selectedNodeList") != null)
      {
        StringBuilder insertQuery = new StringBuilder();
        insertQuery
        .append("INSERT INTO inventory_faultmanagement_reportdetails(ReportID, ParameterID, ParameterValue, ReferenceID) VALUES(?,?,?,?)");
        String[] selectedHosts = request.getParameterValues("selectedNodeList");
        Set selectedUniqueSites = new HashSet();
        Set selectedUniqueHosts = new HashSet();
        Map siteRefIds = new HashMap();
        List dataRecord = new ArrayList();
        boolean isSiteSavingDone = false;
        // The HashSet drops repeated entries, but it also makes the iteration order, and so the
        // insert order, unpredictable.
        selectedUniqueHosts.addAll(Arrays.asList(selectedHosts));
        selectedHosts = new String[selectedUniqueHosts.size()];
        int n = 0;
        for(Iterator itr = selectedUniqueHosts.iterator(); itr.hasNext();)
        {
          selectedHosts[n] = (String) itr.next();
          n++;
        }

        int refId = 0;
        for(String selectedHost : selectedHosts)
        {
          String[] hosts = selectedHost.split("\\&\\&");
          // If any entry's site part is All, one parameter 12 row with the value All is stored and
          // the loop stops. No site-specific or host rows are written in that case.
          if(hosts[0].equalsIgnoreCase("All"))
          {
            dataRecord.clear();
            dataRecord.add(reportID);
            dataRecord
            .add(12);
            dataRecord.add(hosts[0]);
            dataRecord.add(0);
            sappUtil.insert_Query_Without_Return_Value(insertQuery.toString(),dataRecord,conn);
            isSiteSavingDone = true;
            break;
          }
          else
          {
            String[] sites = hosts[0].split("\\,");
            selectedUniqueSites.addAll(Arrays.asList(sites));
          }
        }

        if(!isSiteSavingDone)
        {
          // One parameter 12 row is written for each distinct site, and its generated ID is kept
          // in siteRefIds so that host rows can point to it.
          for(Iterator itr = selectedUniqueSites.iterator(); itr.hasNext();)
          {
            String site = (String) itr.next();
            dataRecord.clear();
            dataRecord.add(reportID);
            dataRecord
            .add(12);
            dataRecord.add(site);
            dataRecord.add(0);
            refId = sappUtil.insert_Query_With_Return_Value(insertQuery.toString(),dataRecord,conn);
            siteRefIds.put(site,refId);
          }

          // Each host gets one parameter 11 row per site it was listed under, with ReferenceID set
          // to that site's row. For example, "1,2&&10" with site rows 501 and 502 gives two rows
          // with value 10 referring to 501 and 502. An entry without "&&" throws on hosts[1], and
          // the whole save rolls back.
          for(String selectedHost : selectedHosts)
          {
            String[] hosts = selectedHost.split("\\&\\&");
            String[] sites = hosts[0].split("\\,");
            for(String site : sites)
            {
              dataRecord.clear();
              dataRecord.add(reportID);
              dataRecord
              .add(11);
              dataRecord.add(hosts[1]);
              dataRecord.add(siteRefIds.get(site));
              sappUtil.insert_Query_Without_Return_Value(insertQuery.toString(),dataRecord,conn);
            }
          }
        }
      }
    }
    catch(Exception e)
    {
      LOGGER.error("Exception occurred in ITAMReportService("
          + "itamReportNodeSelectionInsert) " + e.getMessage(),e);
      throw new RuntimeException();
    }
  }

  /**
   * This method is used to perform the ITAM Report TimeScale insert operation
   * 
   * @param rm, request
   * @return void
   */
  public void itamReportTimeScaleInsert(ITAMReportModel rm,HttpServletRequest request,Connection conn)
  {
    try
    {
      String customTime = "All";
      // && binds tighter than ||, so the custom range is used when both times are filled, or
      // whenever the time scale is empty, even if the times are blank. Otherwise the time scale
      // text itself is stored.
      if(!rm.getReportFromTime().equals("") && !rm.getReportToTime().equals("")
          || rm.getReportTimeScale().equals(""))
      {
        // The converter returns the two dates joined by a comma, and they are stored as "<from>
        // and <to>". A result without a comma throws on index 1, which rolls back the save.
        String tempTime = sapphire_2.getSystemTimeZoneDate(rm.getMysqlUserTimeZone(),rm.getReportFromTime()
            .trim(),rm.getReportToTime().trim(),conn);
        customTime = tempTime.split(",")[0] + " and " + tempTime.split(",")[1];
      }
      else
      {
        customTime = rm.getReportTimeScale();
      }

      StringBuilder insertQuery = new StringBuilder();
      List dataRecord = new ArrayList();

      insertQuery
      .append("INSERT INTO inventory_faultmanagement_reportdetails(ReportID, ParameterID, ParameterValue) VALUES(?,?,?)");
      dataRecord.add(rm.getReportID());
      dataRecord.add(20);
      // Parameter 20 holds either the converted range text or the time scale value.
      dataRecord.add(customTime);
      sappUtil.insert_Query_Without_Return_Value(insertQuery.toString(),dataRecord,conn);
    }
    catch(Exception e)
    {
      LOGGER.error("Exception occurred in ITAMReportService("
          + "itamReportTimeScaleInsert) " + e.getMessage(),e);
      throw new RuntimeException();
    }
  }

  /**
   * This method is used to insert the ITAM Report selected columns
   * 
   * @param rm, request
   * @return void
   */
  public void itamReportColumnsInsert(ITAMReportModel rm,HttpServletRequest request,Connection conn)
  {
    try
    {
      StringBuilder insertQuery_1 = new StringBuilder();
      StringBuilder insertQuery_2 = new StringBuilder();
      List dataRecord = new ArrayList();
      String[] parameters = null;
      int referenceID = 0;
      String[] reportSelectedFields = request.getParameterValues("reportSelectedFields");
      insertQuery_1
      .append("INSERT INTO inventory_faultmanagement_reportdetails(ReportID, ParameterID, ParameterValue,ReferenceID) VALUES(?,?,?,?)");
      // One statement writes the three attribute rows of a column, 12 binds in total, all pointing
      // to the same header row.
      insertQuery_2
      .append("INSERT INTO inventory_faultmanagement_reportdetails(ReportID, ParameterID, ParameterValue,ReferenceID) VALUES(?,?,?,?),")
      .append("(?,?,?,?),(?,?,?,?)");
      // The first column group is always the fixed Host Name entry: a parameter 4 header with
      // value 0, followed by parameters 1 to 3 set to Host Name, HostName and inventorymaster.
      dataRecord.add(rm.getReportID());
      dataRecord
      .add(4);
      dataRecord.add(0);
      dataRecord.add(0);
      // The generated ID of the header row becomes the ReferenceID of its three attribute rows. A
      // value of 0 skips those rows and every selected field.
      referenceID = sappUtil.insert_Query_With_Return_Value(insertQuery_1.toString(),dataRecord,conn);
      if(referenceID != 0)
      {
        dataRecord.clear();
        dataRecord.add(rm.getReportID());
        dataRecord
        .add(1);
        dataRecord.add("Host Name");
        dataRecord.add(referenceID);
        dataRecord.add(rm.getReportID());
        dataRecord
        .add(2);
        dataRecord.add("HostName");
        dataRecord.add(referenceID);
        dataRecord.add(rm.getReportID());
        dataRecord
        .add(3);
        dataRecord.add("inventorymaster");
        dataRecord.add(referenceID);
        sappUtil.insert_Query_Without_Return_Value(insertQuery_2.toString(),dataRecord,conn);
        if(reportSelectedFields != null)
        {
          for(String selectedCol : reportSelectedFields)
          {
            // Each selected field is split on the fixed delimiter into at least four parts. Part 0
            // becomes the header value and parts 1 to 3 become parameters 1 to 3; fewer parts
            // throw an exception, and the save rolls back.
            parameters = selectedCol.split("\\|\\|1D5A6At0Rd1\\|\\|");
            dataRecord.clear();
            dataRecord.add(rm.getReportID());
            dataRecord
            .add(4);
            dataRecord.add(parameters[0]);
            dataRecord.add(0);
            referenceID = sappUtil.insert_Query_With_Return_Value(insertQuery_1.toString(),dataRecord,conn);
            if(referenceID != 0)
            {
              dataRecord.clear();
              dataRecord.add(rm.getReportID());
              dataRecord
              .add(1);
              dataRecord.add(parameters[1]);
              dataRecord.add(referenceID);
              dataRecord.add(rm.getReportID());
              dataRecord
              .add(2);
              dataRecord.add(parameters[2]);
              dataRecord.add(referenceID);
              dataRecord.add(rm.getReportID());
              dataRecord
              .add(3);
              dataRecord.add(parameters[3]);
              dataRecord.add(referenceID);
              sappUtil.insert_Query_Without_Return_Value(insertQuery_2.toString(),dataRecord,conn);
            }
          }
        }
      }
    }
    catch(Exception e)
    {
      LOGGER.error("Exception occurred in ITAMReportService("
          + "itamReportColumnsInsert) " + e.getMessage(),e);
      throw new RuntimeException();
    }

  }

  /**
   * This method is used to perform the ITAM Report Advanced Filter insert operation
   * 
   * @param rm, request
   * @return void
   */
  public void itamReportAdvancedFilterInsert(ITAMReportModel rm,HttpServletRequest request,Connection conn)
  {
    try
    {
      StringBuilder insertQuery_1 = new StringBuilder();
      StringBuilder insertQuery_2 = new StringBuilder();
      List dataRecord = new ArrayList();
      String[] parameters = null;
      int referenceID = 0;
      String[] reportAdvFilterDetailData = request.getParameterValues("reportAdvFilterDetailData");
      insertQuery_1
      .append("INSERT INTO inventory_faultmanagement_reportdetails(ReportID, ParameterID, ParameterValue,ReferenceID) VALUES(?,?,?,?)");
      insertQuery_2
      .append("INSERT INTO inventory_faultmanagement_reportdetails(ReportID, ParameterID, ParameterValue,ReferenceID) VALUES(?,?,?,?),")
      .append("(?,?,?,?),(?,?,?,?),(?,?,?,?),(?,?,?,?)");

      // When reportAdvFilterDetailData is absent, no filter rows are written.
      if(reportAdvFilterDetailData != null)
      {
        for(String advFilter : reportAdvFilterDetailData)
        {
          // Each filter needs at least seven parts. Part 0 becomes a parameter 9 header; parts 4,
          // 2, 3, 5 and 6 become parameters 5, 6, 10, 7 and 8 in that bind order. Part 1 is not
          // stored.
          parameters = advFilter.split("\\|\\|1D5A6At0Rd1\\|\\|");
          dataRecord.clear();
          dataRecord.add(rm.getReportID());
          dataRecord
          .add(9);
          dataRecord.add(parameters[0]);
          dataRecord.add(0);
          referenceID = sappUtil.insert_Query_With_Return_Value(insertQuery_1.toString(),dataRecord,conn);
          if(referenceID != 0)
          {
            dataRecord.clear();
            dataRecord.add(rm.getReportID());
            dataRecord
            .add(5);
            dataRecord.add(parameters[4]);
            dataRecord.add(referenceID);
            dataRecord.add(rm.getReportID());
            dataRecord
            .add(6);
            dataRecord.add(parameters[2]);
            dataRecord.add(referenceID);
            dataRecord.add(rm.getReportID());
            dataRecord
            .add(10);
            dataRecord.add(parameters[3]);
            dataRecord.add(referenceID);
            dataRecord.add(rm.getReportID());
            dataRecord
            .add(7);
            dataRecord.add(parameters[5]);
            dataRecord.add(referenceID);
            dataRecord.add(rm.getReportID());
            dataRecord
            .add(8);
            // Only part 6 is URL-decoded as UTF-8 before it is stored; the other parts are stored
            // as received.
            dataRecord.add(URLDecoder.decode(parameters[6],"UTF-8"));
            dataRecord.add(referenceID);
            sappUtil.insert_Query_Without_Return_Value(insertQuery_2.toString(),dataRecord,conn);
          }
        }
      }
    }
    catch(Exception e)
    {
      LOGGER.error("Exception occurred in ITAMReportService("
          + "itamReportAdvancedFilterInsert) " + e.getMessage(),e);
      throw new RuntimeException();
    }

  }
  
  /**
   * Get the Report Poller List  
   * @param type
   * @param siteId
   * @param i18n
   * @param telantName
   * @return JSONObject
   */
  public JSONObject getReportPollerList(int type,String siteId,I18n i18n,String telantName)
  {
    // Returns null when the type matches no case or an error occurs. Type 1 lists performance
    // pollers, type 2 lists pollers in original group 67 and type 6 lists pollers outside it;
    // types 2 and 6 skip pollers 87 and 22, and type 1 skips only 22.
    String query = "";
    JSONObject json = null;
    // Try-with-resources closes the tenant connection on both success and failure.
    try(Connection conn=sappUtil.getConnection(telantName))
    {
     
      switch(type)
      {
        case 1:
          query = "SELECT DISTINCT pm.polleriD, pm.PollerType FROM perf_poller pp INNER JOIN " +
              " Pollermaster pm ON pp.PollerID = pm.PollerID INNER JOIN pollerdetail pd ON " +
              " pd.PollerID = pm.PollerID INNER JOIN baseline_sysinfo bs  ON bs.paramId = pd.ParamID" +
              " WHERE find_in_set(pp.SiteID,?) and  pm.polleriD != 22 and bs.siteID=pp.siteID " +
              " ORDER BY pm.PollerType";
          break;

        case 2:
          query = "SELECT  DISTINCT pm.PollerID,pm.PollerType FROM pollercategorydetails pde INNER JOIN " +
              " pollermaster pm  ON pde.PollerID=pm.PollerID INNER JOIN pollerdetail pd ON " +
              " pd.PollerID = pm.PollerID  INNER JOIN baseline_sysinfo bs  ON bs.paramId = pd.ParamID " +
              " WHERE  find_in_set(bs.SiteID,?) and pde.OriginalPollerGroupID = 67 AND pde.PollerID !=87 " +
              " AND pde.PollerID !=22   ORDER BY pm.PollerType";
          break;

        case 6:
          query = "SELECT  DISTINCT pm.PollerID,pm.PollerType FROM pollercategorydetails pde INNER JOIN " +
              " pollermaster pm  ON pde.PollerID=pm.PollerID INNER JOIN pollerdetail pd ON " +
              " pd.PollerID = pm.PollerID  AND pde.PollerID=pd.PollerID INNER JOIN baseline_sysinfo bs  ON bs.paramId = pd.ParamID " +
              " WHERE  find_in_set(bs.SiteID,?) and pde.OriginalPollerGroupID != 67 AND pde.PollerID !=87 AND pde.PollerID !=22 ORDER BY pm.PollerType";
          break;

      }
      if(!query.equals(""))
      {
       // siteId is bound once to find_in_set, so a comma list such as "1,3" matches pollers with
       // baseline data in site 1 or site 3.
       json = JSONObject.fromObject(sapphire1.getMap(query,conn,i18n,new Object[]{siteId}));
        
      }
    }

    catch(Exception exception)
    {
       LOGGER.error(
    		  "Exception occurred in ITAMReportService(getReportPollerList) " + exception.getMessage(), exception);
    }
    return json;
  }
  
  /**
   * Get the Poller List
   * @param type
   * @param param
   * @param i18n
   * @param telantName
   * @return JSONObject
   */
  public JSONObject getPollerList(int type,String param,I18n i18n,String telantName)
  {
    // Starts as an empty object, so an unknown type or an error returns {} rather than null,
    // unlike getReportPollerList.
    JSONObject json = new JSONObject();
    try(Connection conn=sappUtil.getConnection(telantName))
    {
      switch(type)
      {
        case 1:
          // param is a comma list of device category IDs matched with find_in_set, and GROUP BY
          // leaves one entry per poller.
          json = JSONObject
          .fromObject(sapphire1
              .getMap(
                  "SELECT pm.PollerID, pm.PollerType FROM pollermaster pm, performanceschemamap psm, devicetypes dt,performanceconfigmap pcm" +
                  " WHERE pm.IsResourceConfigurable = 1 AND psm.PollerID = pm.PollerID AND dt.DeviceID = pcm.DeviceID AND psm.PerformanceConfigID=pcm.PerformanceConfigID AND" +
                  " find_in_set(pcm.DeviceCategoryID,?) AND  pm.PollerID != 22 GROUP BY pm.PollerID",conn,i18n,new Object[]{param}));
          break;
          
        case 2:
        case 6:
          // For types 2 and 6, param is a comma list of original poller group IDs; pollers 87 and
          // 22 are left out.
          json = JSONObject
          .fromObject(sapphire1.getMap("select pmasters.PollerID,pmasters.PollerType from pollercategorydetails pdetails, pollermaster pmasters  where pdetails.PollerID=pmasters.PollerID " +
              "and find_in_set(pdetails.OriginalPollerGroupID, ?)  AND pdetails.PollerID !=87 AND pdetails.PollerID !=22 ",conn,i18n,new Object[]{param}));
          break;
      }
      
    }
    catch(Exception exception)
    {
      LOGGER.error(
          "Exception occurred in ITAMReportService(getPollerList) " + exception.getMessage(),exception);
    }
    return json;
  }
  
  /**
   * Get the Report Parameter List
   * @param type
   * @param pollerId
   * @param i18n
   * @param siteId
   * @param telantName
   * @return JSONObject
   */
  public JSONObject getParameterList(int type,String pollerId,I18n i18n,String siteId, String telantName)
  {
    JSONObject json = new JSONObject();
    try(Connection conn=sappUtil.getConnection(telantName))
    {
      // Type 3 lists the parameters of one poller that have baseline data in the given sites,
      // binding siteId before pollerId. Every other type lists visible threshold parameters that
      // are not availability parameters for a comma list of pollers.
      if(type == 3)
      {
        String query = "SELECT DISTINCT pd.ParamId,pd.Parameter FROM pollerdetail pd INNER JOIN " +
                       " baseline_sysinfo bs ON pd.ParamID=bs.ParamID WHERE find_in_set(bs.SiteID,?) AND pd.PollerID = ? ORDER BY pd.Parameter ";    
        json = JSONObject.fromObject(sapphire1.getMap(query,conn,i18n,new Object[]{siteId,pollerId}));   
      }
      else
      json = JSONObject.fromObject(sapphire1.getMap("select DISTINCT paramID, Parameter from pollerdetail pd where IsConsiderForThreshold = 1 and isvisible=1 and find_in_set(pollerid,?) "
            + " AND IsConsiderForAvailability=0 order by Parameter",conn,i18n,new Object[]{pollerId}));

    }
    catch(Exception exception)
    {
      LOGGER.error(
          "Exception occurred in ITAMReportService(getParameterList) " + exception.getMessage(),exception);
    }
    return json;
  }
  
  /**
   * Get the System list
   * @param siteId
   * @param type
   * @param param
   * @param telantName
   * @return JSONArray
   */
  public JSONArray getReportSystems(String siteId,int type,String param,String telantName)
  {
    // Stays null if the connection or the DAO call fails.
    JSONArray array = null;
    try(Connection conn=sappUtil.getConnection(telantName))
    {
      String query = "";
      // only numeric parameter and site IDs are placed into the query
      long paramID = NumberUtils.toLong(StringUtils.trimToEmpty(param));
      // A null siteId becomes "NULL", so IN (NULL) matches no rows and the result is an empty
      // selection.
      String siteIDs = toNumericIDList(siteId);
      // Type 1 lists inventory hosts whose baseline rows have IsCustomPoller 0 and keys them
      // "siteId$systemId", for example "2$45". Other types list resources with IsCustomPoller 1
      // and key them "siteId$resourceId". On the server, labels are prefixed with the site name
      // and " -- > ".
      if(type == 1)
      {
        String hostQuery = "CONCAT(i.Hostname, '(',i.IPAddress,')' )";
        if(Sapphire.isServer)
        {
          hostQuery = "CONCAT(site.siteName,' -- > ',i.Hostname, '(',i.IPAddress,')' )";
        }
        query = "SELECT DISTINCT CONCAT(i.siteId,'$',i.systemid) as systemId,"+hostQuery+" AS HostName FROM inventorymaster i INNER JOIN " +
                "baseline_sysinfo bs  ON bs.MonitoringID =i.SystemId  and i.siteID = bs.SiteID  INNER JOIN sitemaster site on site.siteID = i.siteID " +
                "where bs.paramId= "+paramID+" AND bs.SiteID IN ("+siteIDs+") AND bs.IsCustomPoller=0";
      }
      else
      {
        String resourceQuery = " rd.resourcename AS resourcename ";
        if(Sapphire.isServer)
        {
            resourceQuery = " CONCAT(site.siteName,' -- > ',rd.resourcename ) AS resourcename ";
        }
        query = "SELECT DISTINCT CONCAT(rd.SiteID,'$',rd.resourceid) as resourceId ,"+resourceQuery+" FROM resource_details rd INNER JOIN  resourcepollermapping rpm ON " +
                "rd.resourceid = rpm.resourceid   INNER JOIN  pollermaster pm ON pm.PollerID = rpm.PollerID INNER JOIN " +
                "pollerdetail pd ON pm.PollerID = pd.PollerID INNER JOIN baseline_sysinfo bs ON pd.ParamID =bs.ParamID AND " +
                "bs.SiteID = rd.SiteID INNER JOIN sitemaster site on site.siteID = rd.siteID " +
                "WHERE bs.ParamID ="+paramID+" AND bs.IsCustomPoller=1 and rd.SiteID IN ("+siteIDs+") ORDER BY rd.resourcename";
      }

     
      if(query.trim().length() != 0)
      {
       // The DAO turns the two selected columns, key and label, into the JSON array used by the
       // item selector.
       array =  reportDAO.getItemSelectorData(query,telantName);
      }
    }
    catch(Exception e)
    {
      LOGGER.error(
          "Exception occurred in ITAMReportService(getReportSystems) " + e.getMessage(),e);
    }
    return array;
  }

  /**
   * Converts a comma separated list of IDs into a list of numeric IDs
   * @param ids
   * @return String
   */
  private static String toNumericIDList(String ids)
  {
    // Returning "NULL" keeps the SQL valid: IN (NULL) matches nothing instead of leaving an empty
    // IN ().
    if(ids == null)
    {
      return "NULL";
    }
    StringBuilder numericIDs = new StringBuilder();
    for(String id : ids.split(","))
    {
      if(numericIDs.length() > 0)
      {
        numericIDs.append(",");
      }
      // NumberUtils.toLong gives 0 for text that is not a number, so "4, 7,abc" becomes "4,7,0"
      // and an empty string becomes "0".
      numericIDs.append(NumberUtils.toLong(id.trim()));
    }
    return numericIDs.toString();
  }

}
