/*
 * Spring service behind the Windows and Linux patch management pages. It builds the tab bars,
 * fills the scan, missing-patch, deploy, installed-patch and vulnerability grids, lists inclusion,
 * exclusion and critical profiles, saves and reloads custom filter profiles, and re-posts failed
 * deploy jobs. Grid reads follow one path: request params are enriched in place (resolved
 * timeScale, dynamicColumns, customColumns), a query is built by PatchManagementUtil, and
 * IPatchDetails runs it for the rows and again with every row for the total. Writes run locally
 * with named parameters and are then sent to replicateConfigData as fully literal SQL. Methods
 * that write into params must run before the query builders that receive them.
 */
package com.pririnia.itam.service;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.pririnia.itam.dao.NodeOperationsDAO;
import com.pririnia.itam.util.PatchManagementUtil;
import com.sapphireims.dao.IImsProfileMasterDAO;
import com.sapphireims.dao.impl.ConfigSettingDAO;
import com.sapphireims.ims.model.Imsprofilemaster;
import com.sapphireims.ims.model.Imsprofilevalues;
import com.sapphireims.ims.model.Imstablesmaster;
import com.sapphireims.ims.model.Locationviewmaster;
import com.sapphireims.ims.model.PatchDeploy;
import com.sapphireims.itam.dao.ILocationviewMasterDAO;
import com.sapphireims.itam.dao.IPatchDetails;
import com.sapphireims.itam.dto.LinuxMissingPatchesGridDTO;
import com.sapphireims.itam.dto.LinuxPatchScanGridDTO;
import com.sapphireims.itam.dto.PatchProfile;
import com.sapphireims.itam.dto.PatchScanGridDataDTO;
import com.sapphireims.itam.dto.WindowsMissingPatchesGridDTO;
import com.brilador.sims.net.SignalLib.SignalClient;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.WeakHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import net.sf.json.JSONObject;

import org.apache.commons.lang.math.NumberUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.ui.Model;
import org.xnap.commons.i18n.I18n;

import sapphire.reports.Sapphire;

@Service
public class PatchManagementServiceImpl implements PatchManagementService {

    /**
     * Named log shared by every catch block in this service; timeFormat alone logs through
     * java.util.logging under CLASS_NAME.
     */
    private static final Log logger = LogFactory.getLog("teckno.log");
    private static final String CLASS_NAME = PatchManagementServiceImpl.class.getName();
    Date date = new Date();
    SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy hh:mm:ss");

    @Autowired
    private NodeOperationsDAO nodeoperationsDao;

    @Autowired
    private PatchManagementUtil patchManagementUtil;

    /**
     * Runs the grid queries with bare parameter names. A third argument of true returns every
     * matching row, which the grid methods use both for the total count and for exports.
     */
    @Autowired
    private IPatchDetails iPatchDetails;

    @Autowired
    private ILocationviewMasterDAO ILocationviewMasterDAO;

    /**
     * replicateConfigData takes a site, a complete SQL statement and a tenant but no bind
     * parameters, so each string value placed in those statements first goes through sqlLiteral or
     * sqlLiterals.
     */
    @Autowired
    private Sapphire sapphire;

    @Autowired
    private IImsProfileMasterDAO imsProfileMasterDAO;

    @Autowired
    private ConfigSettingDAO configSettingDAO;

    /**
     * Maps each translated tab label to its page URL; the LinkedHashMap keeps insertion order,
     * which is the tab order. Any type other than WinPatch, compared case-insensitively, gets the
     * Linux set: a different dashboard FaultID, the Linux scan page and no Installed Patches tab.
     * A null type throws inside the try, is logged, and yields an empty map.
     */
    @Override
    public Map<String, String> getSubNavigationBar(I18n i18n, String type) {
        Map<String, String> subNavigationBar = new LinkedHashMap<>();
        try {
            if (type.equalsIgnoreCase("WinPatch")) {
                subNavigationBar.put(i18n.tr("Dashboard"), "getDashboardListView.do?FaultID=8");
                subNavigationBar.put(i18n.tr("Patch Scan"), "patchManagementScan.do?type=" + type);
                subNavigationBar.put(i18n.tr("Missing Patches"), "patchManagementMissingPatches.do?type=" + type);
                subNavigationBar.put(i18n.tr("Patch Deploy"), "patchDeployListView.do?type=" + type);
                subNavigationBar.put(i18n.tr("Installed Patches"), "InstalledPatchesListView.do?type=" + type);
            } else {
                subNavigationBar.put(i18n.tr("Dashboard"), "getDashboardListView.do?FaultID=23");
                subNavigationBar.put(i18n.tr("Patch Scan"), "getLinuxPatchScan.do?type=" + type);
                subNavigationBar.put(i18n.tr("Missing Patches"), "patchManagementMissingPatches.do?type=" + type);
                subNavigationBar.put(i18n.tr("Patch Deploy"), "patchDeployListView.do?type=" + type);
            }

        } catch (Exception e) {
            logger.error(
                    "Exception occurred at  com.pririnia.itam.service.PatchManagementServiceImpl getSubNavigationBar method" + e.getMessage(), e);
        }
        return subNavigationBar;
    }

    /**
     * The tabs of the patch pages; with the CVE details sync turned on (cveStatus "1") the
     * Windows pages also get the Vulnerabilities tab.
     */
    @Override
    public Map<String, String> getSubNavigationBar(I18n i18n, String type, String cveStatus) {
        // The base tabs come back already ordered, so Vulnerabilities is appended last. For
        // LinPatch, or for any cveStatus other than exactly "1", the map is returned unchanged.
        Map<String, String> subNavigationBar = getSubNavigationBar(i18n, type);
        if (type.equalsIgnoreCase("WinPatch") && "1".equals(cveStatus)) {
            subNavigationBar.put(i18n.tr("Vulnerabilities"), "vulnerabilityDetailsListView.do?type=" + type);
        }
        return subNavigationBar;
    }

    /**
     * The patch deployment policies of the wizard for the selected sites ("site$profileID" to
     * name): imsprofilemaster TableID 14 for OS patches, 15 for third party patches.
     */
    @Override
    @Transactional(readOnly = true)
    public Map<String, String> getProfilesFromWizard(Map<String, String> params) {
        // Example key: site 3 and profile 12 give "3$12", which stays unique across sites. Rows
        // arrive sorted by profile name, and the LinkedHashMap keeps that order.
        String query = "select concat(ipm.SiteID,'$',ipm.ProfileID), ipm.ProfileName from imsprofilemaster ipm"
                + " where ipm.SiteID in (:site) and ipm.TableID = :tableId order by ipm.ProfileName";
        // Parameter keys carry a _1 suffix, the form used by every getHqlExecute and
        // executeUpdateQuery call in this class; the IPatchDetails calls use bare names instead.
        Map<String, Object> queryParams = new HashMap<>(2);
        queryParams.put("site_1", params.get("siteID"));
        // Any patchType1 other than thirdPartyPatches, null included, selects the OS table.
        queryParams.put("tableId_1", "thirdPartyPatches".equalsIgnoreCase(params.get("patchType1")) ? 15 : 14);
        List<Object[]> listOfObj = null;
        listOfObj = (List) nodeoperationsDao.getHqlExecute(query, queryParams, false, false, listOfObj, false);
        Map<String, String> profiles = new LinkedHashMap<>();
        for (Object[] objArr : listOfObj) {
            profiles.put(String.valueOf(objArr[0]), String.valueOf(objArr[1]));
        }
        return profiles;
    }

    /** The CVE details (rows and total) of the vulnerabilities grid: 1 one page, 2 every row (Excel). */
    @Override
    @Transactional(readOnly = true)
    public Map<String, Object> getVulnerabilityDetailsGridData(Map<String, String> params, int type, I18n i18n) {
        String query = patchManagementUtil.getVulnerabilityDetialsQuery(params);
        Map<String, Object> result = new HashMap<>(2);
        // The total comes from a second run that always asks for every row, so it is the full
        // match count, not the size of the returned page.
        result.put("rows", iPatchDetails.getPatchDetails(query, null, type != 1, params));
        result.put("total", iPatchDetails.getPatchDetails(query, null, true, params).size());
        return result;
    }

//to get the user's preference patch columns
    @Override
    @Transactional(readOnly = true)
    public String getcustomizeColumns(String userName, I18n i18n) {
        try {
            // Reads the comma-separated column names the user picked for the deploy grid, such as
            // "Title,Severity", in the form getcustomizeColumnsGridFormation splits. Any failure
            // is logged and the empty string is returned, which means no extra columns.
            String query = "select patchdeploycolumnlookup from servicereqmaster_lookup where userName= :userName";
            Map<String, Object> parameter = new WeakHashMap<>();
            parameter.put("userName_1", userName);
            String columnNames = "";
            columnNames = (String) nodeoperationsDao.getHqlExecute(query, parameter, true, false, columnNames, false);
            return columnNames;
        } catch (Exception e) {
            logger.error(
                    "Exception occurred at  com.pririnia.itam.service.PatchManagementServiceImpl getcustomizeColumns method" + e.getMessage(), e);
        }
        return "";
    }

//Dynamically create grid and queries for User selected columns values
    @Override
    public String getcustomizeColumnsGridFormation(String customizeColumns, I18n i18n, String mysqlEquiUserTimeZone, String required) {
        StringBuilder sbRow = new StringBuilder();
        String columnIndexList = "";
        String[] columnNames;
        String columnIndex;
        String renderer;
        String customizedColumnQuery = "";
        StringBuilder sbQuery = new StringBuilder();
        try {
            // A null or empty list leaves every builder empty, so each mode returns the empty
            // string.
            if (customizeColumns != null && !customizeColumns.equals("")) {
                // Names are split on commas without trimming, so each must match a case label
                // exactly, including spaces and letter case.
                columnNames = customizeColumns.split(",");
                columnIndex = "";
                renderer = "";
                for (String name : columnNames) {
                    switch (name) {
                        case "Schedule Time":
                            columnIndex = "scheduleTime";
                            // The four time columns convert from the server's global zone to the
                            // user's zone, which is quoted through sqlLiteral. They show '--'
                            // whenever the converted value is null.
                            customizedColumnQuery = ",ifnull(date_format(convert_tz(p.scheduletime,@@global.time_zone," + sqlLiteral(mysqlEquiUserTimeZone)
                                    + "),'%Y-%m-%d %H:%i:%s'),'--') as 'scheduleTime'";
                            break;
                        case "Initiated Time":
                            columnIndex = "initiatedTime";
                            customizedColumnQuery = ",ifnull(date_format(convert_tz(p.initiatedtime,@@global.time_zone," + sqlLiteral(mysqlEquiUserTimeZone)
                                    + "),'%Y-%m-%d %H:%i:%s'),'--') as 'initiatedTime'";
                            break;
                        case "Completion Time":
                            columnIndex = "completionTime";
                            customizedColumnQuery = ",ifnull(date_format(convert_tz(p.Completiontime,@@global.time_zone," + sqlLiteral(mysqlEquiUserTimeZone)
                                    + "),'%Y-%m-%d %H:%i:%s'),'--') as 'completionTime'";
                            break;
                        case "Last Attempt Time":
                            columnIndex = "lastAttemptTime";
                            customizedColumnQuery = ",ifnull(date_format(convert_tz(p.time,@@global.time_zone," + sqlLiteral(mysqlEquiUserTimeZone)
                                    + "),'%Y-%m-%d %H:%i:%s'),'--') as 'lastAttemptTime'";
                            break;

                        case "Reboot":
                            columnIndex = "rebootImage";
                            customizedColumnQuery = ",p.RebootRequired as 'rebootImage'";
                            break;

                        case "Status Description":
                            columnIndex = "statusDescription";
                            customizedColumnQuery = ",p.status as 'statusDescription'";
                            break;

                        case "Error Description":
                            columnIndex = "errorDescription";
                            // Empty error text is shown as '--'. A null ErrorDescription fails the
                            // comparison and passes through as null.
                            customizedColumnQuery = ",if(p.ErrorDescription='','--',p.ErrorDescription) as 'errorDescription'";
                            break;

                        // From here on, columns read the patch_details alias pd, while those above
                        // read the job alias p, so the fragment only fits a query that defines
                        // both aliases.
                        case "Title":
                            columnIndex = "title";
                            customizedColumnQuery = ",pd.title as 'title'";
                            break;

                        case "Description":
                            columnIndex = "description";
                            customizedColumnQuery = ",pd.Description as 'description'";
                            break;

                        case "Bulletin ID":
                            columnIndex = "bulletinID";
                            customizedColumnQuery = ",pd.BulletinID as 'bulletinID'";
                            break;

                        case "Classification":
                            columnIndex = "classification";
                            customizedColumnQuery = ",pd.updateClassification as 'classification'";
                            break;
                        case "Product Type":
                            columnIndex = "productType";
                            customizedColumnQuery = ",pd.product as 'productType'";
                            break;
                        case "Severity":
                            columnIndex = "severity";
                            customizedColumnQuery = ",pd.severity as 'severity'";
                            break;
                        case "Size (KB)":
                            columnIndex = "size";
                            customizedColumnQuery = ",pd.size as 'size'";
                            break;
                    }
                    // Each name leaves a trailing comma on columnIndexList; the comma is removed
                    // only in the columnIndex mode.
                    columnIndexList += columnIndex + ",";
                    sbQuery.append(customizedColumnQuery);
                    // Every column config starts with a comma so it can follow the fixed columns.
                    // renderer is always empty here, and the header is the translated name.
                    sbRow.append(",{id: 'patchDeploy_").append(columnIndex).append("', header: \"").append(i18n.tr(name)).append("\",").append(renderer)
                            .append("dataIndex: '").append((columnIndex.equalsIgnoreCase("reboot")) ? "rebootImage" : columnIndex)
                            .append("', align: 'center',width:150, sortable: true }");
                }
            }
        } catch (Exception e) {
            logger.error(
                    "Exception occurred at  com.pririnia.itam.service.PatchManagementServiceImpl getcustomizeColumnsGridFormation method" + e.getMessage(),
                    e);
        }
        // The mode comparisons are case-insensitive. Because this check sits outside the try, a
        // null required throws NullPointerException.
        if (required.equalsIgnoreCase("gridColumns")) {
            sbQuery = null;
            columnIndexList = null;
            return sbRow.toString();
        } else if (required.equalsIgnoreCase("columnIndex")) {
            if (columnIndexList.endsWith(",")) {
                columnIndexList = columnIndexList.substring(0, columnIndexList.length() - 1);
            }
            sbQuery = null;
            sbRow = null;
            return columnIndexList;
        } else {
            sbRow = null;
            columnIndexList = null;
            return sbQuery.toString();
        }

    }

    //To getPatch Details 
    @Override
    @Transactional
    public Map<String, Object> getPatchDeployDetails(Map<String, String> params, String coutomizedColumns, I18n i18n, String userID, String locationIds,
            String telantName, String mysqlEquiUserTimeZone) {

        // Builds the deploy grid in four steps: resolve the time filter into params, pick the
        // query builder, run the query twice (the rows, then every row for the total), and map the
        // rows to PatchDeploy before decorating them. Any exception is logged and an empty map is
        // returned, so callers see neither rows nor a total.
        Map<String, Object> gridData = new LinkedHashMap<>();

        try {
            List<PatchDeploy> patchDeployList = new ArrayList<>();
            Map<String, Object> parameter = new WeakHashMap<>();
            String date = "";
            String dateandtime = "";
            StringBuilder query = new StringBuilder();

            // The timeScale entry in params is overwritten with the resolved SQL range. The query
            // builders called afterwards therefore receive the range instead of the template name.
            if ((params.get("timeScale")) != null && !(params.get("timeScale")).isEmpty()) {

                // The six relative templates keep the range as getTimeScaleForPatches returns it,
                // with dashes turned to slashes. Any other template also goes through timeFormat,
                // which rewrites 12-hour AM/PM times in 24-hour form.
                if ((params.get("timeScale")).equalsIgnoreCase("Current Week") || (params.get("timeScale")).equalsIgnoreCase("Current Month") || (params.get("timeScale")).equalsIgnoreCase("Last Month") || (params.get("timeScale")).equalsIgnoreCase("Last 3 Months") || (params.get("timeScale")).equalsIgnoreCase("Last 6 Months") || (params.get("timeScale")).equalsIgnoreCase("Last Year")) {
                    date = getTimeScaleForPatches(params);

                    date = date.replace("-", "/");
                    logger.info("************Time Scale Range *********" + date);
                    if (date != null) {
                        params.put("timeScale", date);
                    }

                } else {
                    date = getTimeScaleForPatches(params);

                    date = date.replace("-", "/");
                    dateandtime = timeFormat(date);
                    // When timeFormat cannot parse the range it returns null, and timeScale keeps
                    // the template name.
                    if (dateandtime != null) {
                        params.put("timeScale", dateandtime);
                    }
                    logger.info("************Time Scale Range *********" + dateandtime);

                }
            }

            if ((params.get("type")).equalsIgnoreCase("WinPatch")) {
                query = patchManagementUtil.getWindowsPatchDeployQuery(locationIds, coutomizedColumns, params);
            } else if (((params.get("type")).equalsIgnoreCase("LinPatch")) && ((params.get("patchType1")).equalsIgnoreCase("thirdPartyPatches"))) {
                query = patchManagementUtil.getWindowsPatchDeployQuery(locationIds, coutomizedColumns, params);
            } else {
                query = patchManagementUtil.getLinuxPatchDeployQuery(locationIds, params, mysqlEquiUserTimeZone);
            }
            parameter.put("userID", userID);
            parameter.put("siteID", params.get("siteID"));
            // rootID defaults to "2" when it is missing or empty.
            parameter.put("rootID", ((params.get("rootID") != null) && !(params.get("rootID")).isEmpty()) ? params.get("rootID") : "2");
            boolean isExcel;
            // The key here is IsExcel with a capital I, while the scan and missing-patch grids
            // test isExcel. A missing IsExcel throws and ends in the empty result.
            isExcel = (params.get("IsExcel")).equalsIgnoreCase("true");
            List<Map<String, Object>> patchData = iPatchDetails.getPatchDetails(query.toString(), parameter, isExcel, params);
            // The second run passes true to fetch every matching row, only so they can be counted
            // for the grid's total.
            int size = iPatchDetails.getPatchDetails(query.toString(), parameter, true, params).size();
            patchDeployList = patchManagementUtil.getPatchDeployListData(patchData);
            // Windows OS, Windows third-party and Linux third-party rows share one decoration
            // routine. Any other patch type value gets the Linux routine, which also takes the
            // user's time zone.
            String patchType = PatchManagementUtil.gettingPatchTypeValue(params);
            if (patchType.equalsIgnoreCase("WindowsOspatches") || patchType.equalsIgnoreCase("WindowsTppmpatches") || patchType.equalsIgnoreCase("LinuxTppmpatches")) {
                patchManagementUtil.setWindowsPatchDeployImagesAndOtherAttributes(patchDeployList, i18n, telantName);
            } else {
                patchManagementUtil.setLinuxPatchDeployImagesAndOtherAttributes(patchDeployList, i18n, telantName, mysqlEquiUserTimeZone);
            }


            gridData.put("rows", patchDeployList);

            gridData.put("total", size);

            patchData = null;
            parameter = null;

        } catch (Exception e) {
            logger.error(
                    "Exception occurred at  com.pririnia.itam.service.PatchManagementServiceImpl getPatchDeployDetails method" + e.getMessage(), e);

        }
        return gridData;
    }

    /**
     * Re-posts Windows deploy jobs. Each entry is "siteID$patchID||systemID"; for example,
     * "3$1201||45" gives site 3, patch 1201 and system 45, with spaces stripped from all three. A
     * job row is reset only while its internal status is one of the listed values. Its status text
     * is replaced, and retries returns to 0 only when it had reached 3. Each local update is
     * followed by a literal copy replicated to that entry's site.
     */
    @Override
    @Transactional
    public void performWindowsPatchDeployOnDemandOperation(String[] patchSystemIDs, String telantName) {
        try {
            Map<String, Object> parameter = null;
            String query = "update patch_jobdetails set InternalStatus = '3',time=DATE_FORMAT(now(),'%Y/%m/%d %H:%i:%s'),status ='"
                    + "Patch deploy job is posted.',retries =if(retries =3,0,retries),ismasteragentdownload=0 where systemid in(:systemid) and patchid in (:patchid) and internalstatus in ( -6 , 12, -3, 11) "
                    + " and siteid in (:siteid)";
            // The try encloses the whole loop. An entry that fails to parse or update therefore
            // stops the remaining ones, while earlier entries keep their changes. Because the
            // exception is caught here, the surrounding transaction never sees it.
            for (int s1 = 0; s1 < patchSystemIDs.length; s1++) {

                String patchID = patchSystemIDs[s1].split("\\|\\|")[0];
                String siteid = patchID.split("\\$")[0];
                String systemid = "";
                systemid = patchSystemIDs[s1].split("\\|\\|")[1];
                patchID = patchID.split("\\$")[1];
                parameter = new WeakHashMap<>();
                // Spaces are removed anywhere in the value, not only at the ends; for example, "4
                // 5" becomes "45".
                parameter.put("systemid",  systemid.trim().replace(" ", ""));
                
                parameter.put("patchid",patchID.trim().replace(" ", ""));
                
                parameter.put("siteid", siteid.trim().replace(" ", ""));
                
                iPatchDetails.executeUpdateData(query, parameter);
                
                // The replicated form quotes each comma-separated system and patch ID through
                // sqlLiterals; for example, "45,46" becomes '45','46'.
                String replquery = "update patch_jobdetails set InternalStatus = '3',time=DATE_FORMAT(now(),'%Y/%m/%d %H:%i:%s'),status ='"
                        + "Patch deploy job is posted.',retries =if(retries =3,0,retries) ,ismasteragentdownload=0 where systemid in (" + sqlLiterals(systemid) + ") and patchid in (" + sqlLiterals(patchID)
                        + ") and internalstatus in ( -6 , 12, -3, 11) and siteid=" + sqlLiteral(siteid);
                
                sapphire.replicateConfigData(siteid, replquery, telantName);
               
                parameter = null;
            }
        } catch (Exception e) {
            logger.error(
                    "Exception occurred at  com.pririnia.itam.service.PatchManagementServiceImpl performOnDemandOperation method" + e.getMessage(), e);

        }
    }

    /**
     * Re-posts Linux deploy jobs by creating a one-off scheduler job per entry and resetting its
     * deploy summary. Entries are "patchID||systemID$siteID", the reverse of the Windows order;
     * for example, "77||45$3" gives patch 77, system 45 and site 3. Four statements run locally
     * per entry, each replicated to the site as literal SQL. One signal is sent after the loop.
     */
    @Override
    @Transactional
    public void performLinuxPatchDeployOnDemandOperation(String[] patchSystemIDs, String telantName) {
        try {
            String RuleName = "";
            int SchedularID = 0;
            int status = 0;
            int taskID = 0;
            String time = "";
            String query = "";
            String lastsubmitTime = "now()";
            Map<String, Object> parameter = null;

            for (int i = 0; i < patchSystemIDs.length; i++) {
                String patchID = patchSystemIDs[i].split("\\|\\|")[0];
                String systemID = patchSystemIDs[i].split("\\|\\|")[1].split("\\$")[0];
                String siteID = patchSystemIDs[i].split("\\|\\|")[1].split("\\$")[1];

                // time is never assigned, so the name ends in an underscore; for example, patch 77
                // on system 45 gives "Ondemand_ReDeploy_77_45_".
                RuleName = "Ondemand_ReDeploy_" + patchID + "_" + systemID + "_" + time;
                // On the server the job is scheduled five minutes ahead; elsewhere the jobsmaster
                // insert uses now().
                if (Sapphire.isServer) {

                    lastsubmitTime = "(now() + interval 5 minute)";
                }

                /**
                 * ************Insert in Jobs master table*************
                 */
                query = "insert into jobsmaster (SiteID, JobName, JobPriority, JobScheduledType, scheduledtime,SchedularInfoID, JobConfigType,maxretrycount,jobretrytimeinterval,selectedsites) values(:siteID , :RuleName, '500' ,0,"
                        + lastsubmitTime + ",0,2,3,15,:siteID)";
                // One parameter map is reused, with keys added and removed so each statement sees
                // its placeholders. The jobsmaster insert sees siteID and RuleName. The detail
                // insert sees siteID, SchedularID and systemID. The lookup insert sees siteID,
                // SchedularID and patchID. The summary update sees siteID, patchID and systemID.
                parameter = new WeakHashMap<>();
                parameter.put("siteID", siteID);
                parameter.put("RuleName", RuleName);

                status = iPatchDetails.executeUpdateData(query, parameter);
                // last_insert_id() reports the ID generated by the latest insert on the same
                // database connection, so it is read right after each insert, before the next one
                // runs.
                String idQuery = "select last_insert_id() as id";
                SchedularID = (int) nodeoperationsDao.getHqlExecute(idQuery, null, true, false, SchedularID, true);

                // The replicated insert carries the local scheduler ID explicitly, so the remote
                // row gets the same ID. Its priority literal is '1000', while the local row gets
                // '500'.
                String replQueryString = "insert into jobsmaster (SiteID,Schedularid, JobName, JobPriority, JobScheduledType, scheduledtime,SchedularInfoID, JobConfigType,maxretrycount,jobretrytimeinterval,selectedsites) values("
                        + sqlLiteral(siteID) + "," + SchedularID + ", " + sqlLiteral(RuleName) + ", '1000' ,0, " + lastsubmitTime + ",0,2,3,15," + sqlLiteral(siteID) + ")";
                sapphire.replicateConfigData(siteID, replQueryString, telantName);
                /**
                 * ******************Insert into Jobs Master Details table*******************
                 */
                parameter.put("SchedularID", SchedularID);
                parameter.put("systemID", systemID);
                parameter.remove("RuleName");
                query = "insert into jobsmasterdetail(siteid,schedularid,jobtypeid,systemid) values(:siteID,:SchedularID ,10065,:systemID)";
                status = iPatchDetails.executeUpdateData(query, parameter);

                idQuery = "select last_insert_id() as id";
                taskID = (int) nodeoperationsDao.getHqlExecute(idQuery, null, true, false, SchedularID, true);
                // taskID is the auto ID of the local detail row, so the replicated row gets the
                // same task ID. The lookup insert below reads its own ID the same way for slno.
                replQueryString = "insert into jobsmasterdetail(taskid,siteid,schedularid,jobtypeid,systemid) values(" + taskID + "," + sqlLiteral(siteID) + "," + SchedularID
                        + ",10065," + sqlLiteral(systemID) + ")";
                sapphire.replicateConfigData(siteID, replQueryString, telantName);
                /**
                 * *******************Insert into Jobsmaster lookup table*****************
                 */
                parameter.put("patchID", patchID);
                parameter.remove("systemID");
                query = "insert into jobsmasterlookup(siteid,schedularid,jobparamid,jobparamvalue) values(:siteID,:SchedularID,388,:patchID)";
                taskID = 0;
                status = iPatchDetails.executeUpdateData(query, parameter);

                idQuery = "select last_insert_id() as id";
                taskID = (int) nodeoperationsDao.getHqlExecute(idQuery, null, true, false, SchedularID, true);
                replQueryString = "insert into jobsmasterlookup(slno,siteid,schedularid,jobparamid,jobparamvalue) values(" + taskID + "," + sqlLiteral(siteID) + ","
                        + SchedularID + ",388," + sqlLiteral(patchID) + ")";
                sapphire.replicateConfigData(siteID, replQueryString, telantName);

                parameter.remove("SchedularID");
                // The summary row returns to deploy status 3 with its retry counters reset, but
                // only while its status is one of the two listed values. The replicated copy
                // repeats the same filter.
                query = "update pm_deploysummary set deploystatus="
                        + "3"
                        + ", ismasteragentdownload=0 ,maxretrycount=3,retryinterval=15,retrycount=0,Deployresult='Deploy job re-posted' where systemid= :systemID and patchid= :patchID and deploystatus in ( -6 , 12) and siteid= :siteID";
                replQueryString = "update pm_deploysummary set deploystatus=" + "3"
                        + ", ismasteragentdownload=0 ,maxretrycount=3,retryinterval=15,retrycount=0,Deployresult='Deploy job re-posted' where systemid="
                        + sqlLiteral(systemID) + " and patchid=" + sqlLiteral(patchID) + " and deploystatus in ( -6 , 12) and siteid=" + sqlLiteral(siteID);
                parameter.put("systemID", systemID);
                status = iPatchDetails.executeUpdateData(query, parameter);
                sapphire.replicateConfigData(siteID, replQueryString, telantName);
            }
            // Sent once, after every entry has been processed; an exception in the loop skips it.
            SignalClient sc = new SignalClient();
            sc.SendSignal(5001, 4, "0", 4);
        } catch (Exception e) {
            logger.error("Exception occurred at  com.pririnia.itam.service.PatchManagementServiceImpl performOnDemandOperation method" + e.getMessage(), e);

        }
    }

    //To get InstalledPatch  Details 
    @Override
    @Transactional
    public Map<String, Object> getInstalledPatchesDetails(Map<String, String> params, I18n i18n, String userID, String locationIds, String telantName) {

        // Follows the same two-pass pattern as the deploy grid, always with the Windows
        // installed-patches query and no custom columns. Rows are mapped to PatchDeploy without
        // the decoration step. On failure an empty map is returned.
        Map<String, Object> gridData = new LinkedHashMap<>();

        try {
            List<PatchDeploy> patchDeployList = new ArrayList<>();
            Map<String, Object> parameter = new WeakHashMap<>();
            StringBuilder query = patchManagementUtil.getWindowsInstalledPatchesQuery(locationIds, "", params);
            parameter.put("userID", userID);
            parameter.put("siteID", params.get("siteID"));
            parameter.put("rootID", ((params.get("rootID") != null) && !(params.get("rootID")).isEmpty()) ? params.get("rootID") : "2");
            boolean isExcel = (params.get("IsExcel")).equalsIgnoreCase("true");
            List<Map<String, Object>> patchData = iPatchDetails.getPatchDetails(query.toString(), parameter, isExcel, params);
            int size = iPatchDetails.getPatchDetails(query.toString(), parameter, true, params).size();
            patchDeployList = patchManagementUtil.getPatchDeployListData(patchData);

            gridData.put("rows", patchDeployList);

            gridData.put("total", size);
            patchData = null;
            parameter = null;
        } catch (Exception e) {
            logger.error(
                    "Exception occurred at  com.pririnia.itam.service.PatchManagementServiceImpl getInstalledPatchesDetails method" + e.getMessage(), e);

        }
        return gridData;
    }

    @Override
    @Transactional(readOnly = true)
    public List<Map<String, String>> getInclusionDomains(String siteIDs) {
        // finds applicable AD Domains for Inclusion
        String query = "select Distinct concat(i.siteid,'$',i.DomainName),concat(sm.sitename,'-->',i.DomainName)"
                + " from inventorymaster i,sitemaster sm where i.siteid in (:siteID) and i.domainname!='' and i.domainname is not null "
                + "and i.siteid=sm.siteid";

        Map<String, Object> paramsMap = new HashMap<>(1);
        // siteIDs is bound as one value. Because pairs are distinct, a domain seen on many systems
        // of one site appears once.
        paramsMap.put("siteID_1", siteIDs);

        List<Object[]> listOfObj = null;
        listOfObj = (List) nodeoperationsDao.getHqlExecute(query, paramsMap, false, false, listOfObj,
                false);
        List<Map<String, String>> finalList = new ArrayList<>(10);

        for (Object[] objArr : listOfObj) {
            Map<String, String> innerMap = new HashMap<>(1);
            innerMap.put("column1", String.valueOf(objArr[0]));
            // Off the server each label keeps only the text after "-->"; for example, "HQ-->SALES"
            // becomes "SALES". On the server the full label keeps the site name in view.
            String domain = Sapphire.isServer ? String.valueOf(objArr[1]) : String.valueOf(objArr[1]).split("-->")[1];
            innerMap.put("column2", domain);
            finalList.add(innerMap);
        }

        return finalList;
    }

    @Override
    public Map getProfileTypes(I18n i18n) {
        // returns the available profile types
        List<Map<String, String>> profiles = new ArrayList<>(5);
        // Only column1 is filled. The five maps are wrapped under "rows" in translation order.
        Map<String, String> innerMap = new HashMap<>(2);
        innerMap.put("column1", i18n.tr("Range"));
        profiles.add(innerMap);

        innerMap = new HashMap<>(2);
        innerMap.put("column1", i18n.tr("Individual IP"));
        profiles.add(innerMap);

        innerMap = new HashMap<>(2);
        innerMap.put("column1", i18n.tr("Node Level"));
        profiles.add(innerMap);

        innerMap = new HashMap<>(2);
        innerMap.put("column1", i18n.tr("Domain"));
        profiles.add(innerMap);

        innerMap = new HashMap<>(2);
        innerMap.put("column1", i18n.tr("Organization Unit"));
        profiles.add(innerMap);

        Map<String, List<Map<String, String>>> map = new HashMap<>();
        map.put("rows", profiles);

        return map;

    }

    @Override
    @Transactional
    public List<Map<String, String>> getOUTreeForPatchManagement(Map<String, String> params, I18n i18n) {
        // Loads the organization units under the root location
        String searchString = "";
        Map<String, Object> paramsMap = new HashMap<>();
        // The search text loses its double and single quotes and is wrapped in % for a contains
        // match; for example, "sales" becomes "%sales%". A % or _ typed by the user still acts as
        // a LIKE wildcard.
        if (params.get("query") != null && !params.get("query").equals("")) {
            searchString = " and locationname like :search";
            paramsMap.put("search_1", "%" + params.get("query").replace("\"", "").replace("'", "") + "%");
        }
        String query = "SELECT locationID,locationName from Locationviewmaster where locationParent= :parent" + searchString;

        // Only direct children of location 1 are listed.
        paramsMap.put("parent_1", 1);

        List<Object[]> listOfObj = null;
        listOfObj = (List) nodeoperationsDao.getHqlExecute(query, paramsMap, false, false, listOfObj,
                false);
        List<Map<String, String>> result = new ArrayList<>();

        for (Object[] objArr : listOfObj) {
            Map<String, String> innerMap = new HashMap<>();
            innerMap.put("column1", String.valueOf(objArr[0]));
            innerMap.put("column2", String.valueOf(objArr[1]));
            result.add(innerMap);
        }

        return result;
    }

    @Override
    @Transactional(readOnly = true)
    public Locationviewmaster getLocationData(int rootID, int locationID) {
        // Gets location details

        String query = "from Locationviewmaster where rootID= :rootID AND locationID = :locationID";

        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("rootID_1", rootID);
        paramsMap.put("locationID_1", locationID);

        Locationviewmaster location = null;
        // The query names the entity, so the single result is cast straight to Locationviewmaster.
        location = (Locationviewmaster) nodeoperationsDao.getHqlExecute(query, paramsMap, true, true, location,
                false);

        logger.info("Location = " + location);
        return location;
    }

    @Override
    @Transactional(readOnly = true)
    public List<Map<String, String>> getInclusionProfiles(Map<String, String> params) {
        // To get the list of profiles
        List<Map<String, String>> result = new ArrayList<>();
        Map<String, Object> queryParams = new HashMap<>(5);
        String limit = null;
        // Example limits: limitvalue "10, 20" passes as it is, while "10;1" falls back to "0,50".
        // Without limitvalue, limit "25" gives "0,25" and a non-number gives "0,100".
        if (params.get("limitvalue") != null) {
            // only an offset and a row count may go into the limit clause
            limit = params.get("limitvalue").matches("\\s*\\d+\\s*(,\\s*\\d+\\s*)?") ? params.get("limitvalue") : "0,50";
        } else if (params.get("limit") != null) {
            limit = "0," + NumberUtils.toInt(params.get("limit"), 100);
        } else {
            limit = "0,50";
        }
        // Keys read "site$profile". Labels read "siteName-->profileName" and are cut to the
        // profile name off the server.
        String query = "select concat(ipm.siteid,'$',ipm.profileid) as ProfileID, "
                + "concat(sm.sitename,'-->',ipm.ProfileName) as ProfileName "
                + " from imsprofilemaster ipm,sitemaster sm where ipm.SiteID in (:site) and ipm.TableID=13 "
                + "and ipm.siteid=sm.siteid limit " + limit;
        queryParams.put("site_1", params.get("siteID"));
        List<Object[]> listOfObj = null;
        listOfObj = (List) nodeoperationsDao.getHqlExecute(query, queryParams, false, false, listOfObj,
                false);

        for (Object[] objArr : listOfObj) {
            Map<String, String> innerMap = new HashMap<>();
            innerMap.put("column1", String.valueOf(objArr[0]));
            if (Sapphire.isServer) {
                innerMap.put("column2", String.valueOf(objArr[1]));
            } else {
                // Off the server the label keeps only the text after the first "-->".
                innerMap.put("column2", String.valueOf(objArr[1]).split("-->")[1]);
            }
            result.add(innerMap);
        }
        return result;

    }

    @Override
    @Transactional(readOnly = true)
    public List<Map<String, String>> getExclusionProfiles(Map<String, String> params) {
        //get the list of exclusion profiles
        List<Map<String, String>> result = new ArrayList<>();
        Map<String, Object> queryParams = new HashMap<>(5);
        String limit = null;
        // Same limit rules and row shape as getInclusionProfiles, here for TableID 11. The site
        // filter is on sitemaster, which the siteid join makes equal to filtering on the profile's
        // site.
        if (params.get("limitvalue") != null) {
            // only an offset and a row count may go into the limit clause
            limit = params.get("limitvalue").matches("\\s*\\d+\\s*(,\\s*\\d+\\s*)?") ? params.get("limitvalue") : "0,50";
        } else if (params.get("limit") != null) {
            limit = "0," + NumberUtils.toInt(params.get("limit"), 100);
        } else {
            limit = "0,50";
        }
        StringBuilder query = new StringBuilder();
        query.append("select concat(ipm.siteid,'$',ipm.profileid) as ProfileID, ").append("concat(sm.sitename,'-->',ipm.ProfileName) as ProfileName")
                .append(" from imsprofilemaster ipm,sitemaster sm where sm.SiteID in (:site) and ipm.TableID=11")
                .append(" and ipm.siteid=sm.siteid limit ").append(limit);

        queryParams.put("site_1", params.get("siteID"));
        List<Object[]> listOfObj = null;
        listOfObj = (List) nodeoperationsDao.getHqlExecute(query.toString(), queryParams, false, false, listOfObj,
                false);

        for (Object[] objArr : listOfObj) {
            Map<String, String> innerMap = new HashMap<>();
            innerMap.put("column1", String.valueOf(objArr[0]));
            if (Sapphire.isServer) {
                innerMap.put("column2", String.valueOf(objArr[1]));
            } else {
                innerMap.put("column2", String.valueOf(objArr[1]).split("-->")[1]);
            }
            result.add(innerMap);
        }
        return result;

    }

    /**
     * Works in two steps: read the stored profile IDs linked to the given profile, then turn them
     * into "site$profile" keys. pageType 1 reads the scheduled job's lookup values; any other page
     * reads the saved profile values. For example, stored values "4" and "9" give "4,9" and then
     * keys for profiles 4 and 9 of the given sites.
     */
    @Override
    @Transactional(readOnly = true)
    public List<String> getSelectedInclusionProfiles(String profileID, String siteID, int pageType) {
        Map<String, Object> queryParams = new HashMap<>(5);
        // profileID is normalised through getProfileIdOfAllSites before it is bound as :profile.
        profileID = PatchManagementUtil.getProfileIdOfAllSites(profileID, siteID);
        String query = "";
        if (pageType == 1) {
            query = "select distinct jobparamvalue from jobsmasterlookup jl inner join jobsmaster jm "
                    + " on jl.siteid=jm.siteid and jm.schedularid=jl.schedularid "
                    + "where jl.SiteID in(:site) and jl.schedularid in(:profile) and "
                    + " jobparamid in (382,385)";
        } else {
            query = "select ProfileValues from imsprofilevalues where "
                    + "SiteID in (:site) and ProfileID in(:profile) and columnid=69";
        }

        List<String> selectedList = null;
        queryParams.put("site_1", siteID);
        queryParams.put("profile_1", profileID);

        selectedList = (List) nodeoperationsDao.getHqlExecute(query, queryParams, false, false, selectedList, false);
        String profileParam = "";
        for (String profile : selectedList) {
            profileParam += profile + ",";
        }
        // Returns null when nothing is stored. A lone empty stored value leaves just ",", which
        // also counts as nothing selected.
        if (profileParam.equalsIgnoreCase("") || profileParam.equals(",")) {
            return null;
        } else {
            profileParam = profileParam.substring(0, profileParam.length() - 1);
            // The joined IDs go into the IN list as written, so the stored values must be numeric
            // IDs.
            String editQuery = "select concat(sm.siteID,'$',ipm.profileID) as ProfileName  from imsprofilemaster ipm,sitemaster sm where ipm.SiteID in (:site) "
                    + "and ipm.TableID=13 and ipm.siteid=sm.siteid and ipm.profileID in (" + profileParam + ")";

            queryParams.put("site_1", siteID);
            selectedList = (List) nodeoperationsDao.getHqlExecute(editQuery, queryParams, false, false, selectedList, false);
            return selectedList;
        }
    }

    /**
     * Same two-step lookup as getSelectedInclusionProfiles, with the exclusion job parameters and
     * profile column, resolved against TableID 11.
     */
    @Override
    @Transactional(readOnly = true)
    public List<String> getSelectedExclusionProfiles(String profileID, String siteID, int pageType) {
        Map<String, Object> queryParams = new HashMap<>(5);
        String query = "";
        profileID = PatchManagementUtil.getProfileIdOfAllSites(profileID, siteID);
        if (pageType == 1) {
            query = "select distinct jobparamvalue from jobsmasterlookup jl inner join jobsmaster jm "
                    + " on jl.siteid=jm.siteid and jm.schedularid=jl.schedularid "
                    + "where jl.SiteID in(:site) and jl.schedularid in(:profile) and "
                    + " jobparamid in (383,386)";
        } else {
            query = "select ProfileValues from imsprofilevalues where "
                    + "SiteID in (:site) and ProfileID in(:profile) and columnid=70";

        }
        List<String> selectedList = null;
        queryParams.put("site_1", siteID);
        queryParams.put("profile_1", profileID);

        selectedList = (List) nodeoperationsDao.getHqlExecute(query, queryParams, false, false, selectedList, false);
        String profileParam = "";
        for (String profile : selectedList) {
            profileParam += profile + ",";
        }
        if (profileParam.equals("") || profileParam.equals(",")) {
            return null;
        } else {

            profileParam = profileParam.substring(0, profileParam.length() - 1);
            String editQuery = "select concat(sm.siteID,'$',ipm.profileID) as ProfileName  "
                    + "from imsprofilemaster ipm,sitemaster sm where ipm.SiteID in (:site) and ipm.TableID=11 and ipm.siteid=sm.siteid"
                    + " and ipm.profileID in (" + profileParam + ")";

            queryParams.put("site_1", siteID);
            selectedList = (List) nodeoperationsDao.getHqlExecute(editQuery, queryParams, false, false, selectedList, false);
            return selectedList;
        }
    }

    /**
     * Same limit rules and row shape as getInclusionProfiles, here for profiles of TableID 12.
     */
    @Override
    @Transactional(readOnly = true)
    public List<Map<String, String>> getCriticalProfiles(Map<String, String> params) {

        List<Map<String, String>> result = new ArrayList<>();
        Map<String, Object> queryParams = new HashMap<>(5);
        String limit = null;
        if (params.get("limitvalue") != null) {
            // only an offset and a row count may go into the limit clause
            limit = params.get("limitvalue").matches("\\s*\\d+\\s*(,\\s*\\d+\\s*)?") ? params.get("limitvalue") : "0,50";
        } else if (params.get("limit") != null) {
            limit = "0," + NumberUtils.toInt(params.get("limit"), 100);
        } else {
            limit = "0,50";
        }
        StringBuilder query = new StringBuilder();
        query.append("select concat(ipm.siteid,'$',ipm.profileid) as ProfileID, ").append("concat(sm.sitename,'-->',ipm.ProfileName) as ProfileName")
                .append(" from imsprofilemaster ipm,sitemaster sm where sm.SiteID in (:site) and ipm.TableID=12")
                .append(" and ipm.siteid=sm.siteid limit ").append(limit);

        queryParams.put("site_1", params.get("siteID"));
        List<Object[]> listOfObj = null;
        listOfObj = (List) nodeoperationsDao.getHqlExecute(query.toString(), queryParams, false, false, listOfObj,
                false);

        for (Object[] objArr : listOfObj) {
            Map<String, String> innerMap = new HashMap<>();
            innerMap.put("column1", String.valueOf(objArr[0]));
            if (Sapphire.isServer) {
                innerMap.put("column2", String.valueOf(objArr[1]));
            } else {
                innerMap.put("column2", String.valueOf(objArr[1]).split("-->")[1]);
            }
            result.add(innerMap);
        }
        return result;

    }

    /**
     * Same two-step lookup as getSelectedInclusionProfiles, with the critical job parameters and
     * profile column, resolved against TableID 12.
     */
    @Override
    @Transactional(readOnly = true)
    public List<String> getSelectedCriticalProfiles(String profileID, String siteID, int pageType) {
        Map<String, Object> queryParams = new HashMap<>(5);
        profileID = PatchManagementUtil.getProfileIdOfAllSites(profileID, siteID);
        String query = "";
        if (pageType == 1) {
            query = "select distinct jobparamvalue from jobsmasterlookup jl inner join jobsmaster jm "
                    + " on jl.siteid=jm.siteid and jm.schedularid=jl.schedularid "
                    + "where jl.SiteID in(:site) and jl.schedularid in(:profile) and "
                    + " jobparamid in (387,390)";
        } else {
            query = "select ProfileValues from imsprofilevalues where "
                    + "SiteID in (:site) and ProfileID in(:profile) and columnid=71";
        }

        List<String> selectedList = null;
        queryParams.put("site_1", siteID);
        queryParams.put("profile_1", profileID);

        selectedList = (List) nodeoperationsDao.getHqlExecute(query, queryParams, false, false, selectedList, false);
        String profileParam = "";
        for (String profile : selectedList) {
            profileParam += profile + ",";
        }
        if (profileParam.equals("") || profileParam.equals(",")) {
            return null;
        } else {
            profileParam = profileParam.substring(0, profileParam.length() - 1);
            String editQuery = "select concat(sm.siteID,'$',ipm.profileID) as ProfileName  from imsprofilemaster ipm,sitemaster sm where ipm.SiteID in (:site) "
                    + "and ipm.TableID=12 and ipm.siteid=sm.siteid and ipm.profileID in (" + profileParam + ")";
            queryParams.put("site_1", siteID);
            selectedList = (List) nodeoperationsDao.getHqlExecute(editQuery, queryParams, false, false, selectedList, false);
            return selectedList;
        }
    }

    /**
     * Rewrites a range "'start' and 'end'" from 12-hour to 24-hour times. For example, a start
     * ending in 01:30:00 PM comes back ending in 13:30:00, with the date part unchanged. Returns
     * null when either end fails to parse.
     */
    private String timeFormat(String date) {
        try {
            String initialDate;
            String finalDate;
            String initialDateValue;
            String finalDateValue;
            // Parts 0 and 1 are the text before and after the first "and"; their quotes are
            // removed before parsing.
            String[] split = date.split("and");
            initialDate = split[0].replace("'", "").trim();
            finalDate = split[1].replace("'", "").trim();

            SimpleDateFormat innputdateFormat = new SimpleDateFormat("yyyy/MM/dd hh:mm:ss aa");
            SimpleDateFormat outputDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            Date initail24hrsFormatDate = innputdateFormat.parse(initialDate);
            Date final24hrsFormatDate = innputdateFormat.parse(finalDate);
            initialDateValue = outputDateFormat.format(initail24hrsFormatDate);
            // replaceFirst with an empty pattern matches at position 0, so it only prepends a
            // quote.
            initialDateValue = (initialDateValue).replaceFirst("", "'");
            finalDateValue = outputDateFormat.format(final24hrsFormatDate);
            finalDateValue = (finalDateValue).replaceFirst("", "'");

            // The parts are joined with no separator, giving "'start' and 'end'" with every quote
            // in place.
            StringJoiner datevalue = new StringJoiner("");
            datevalue.add(initialDateValue).add("'").add(" and ").add(finalDateValue).add("'");

            return datevalue.toString();

        } catch (ParseException ex) {
            Logger.getLogger(CLASS_NAME).log(Level.SEVERE, null, ex);
        }
        return null;
    }

    /**
     * Quotes one value for literal SQL: it trims, doubles backslashes and single quotes, and wraps
     * the result in quotes. For example, it's becomes 'it''s'. A null value becomes the text
     * 'null', not SQL NULL.
     */
    private static String sqlLiteral(String value) {
        return "'" + String.valueOf(value).trim().replace("\\", "\\\\").replace("'", "''") + "'";
    }

    /**
     * Splits on commas and quotes each trimmed part; for example, "7, 8" gives '7','8'. A value
     * without commas gives one quoted item.
     */
    private static String sqlLiterals(String values) {
        StringJoiner joiner = new StringJoiner(",");
        for (String value : String.valueOf(values).split(",")) {
            joiner.add(sqlLiteral(value));
        }
        return joiner.toString();
    }

    /**
     * Builds the patch scan grid. After the time range is resolved into params, the query from
     * getPatchScanQuery runs with bare parameter names. Windows rows become PatchScanGridDataDTO;
     * other system types become LinuxPatchScanGridDTO. total counts every matching row unless
     * isExcel is set, in which case it is the size of the fetched list.
     */
    @Override
    @Transactional(readOnly = true)
    public Map getPatchScanGridData(Map<String, String> params, int type, I18n i18n) {
        boolean isExcelData = (type != 1);
        String date = "";
        String dateandtime = "";
        if ((params.get("timeScale")) != null && !(params.get("timeScale")).isEmpty()) {
            if ((params.get("timeScale")).equalsIgnoreCase("Current Week") || (params.get("timeScale")).equalsIgnoreCase("Current Month") || (params.get("timeScale")).equalsIgnoreCase("Last Month") || (params.get("timeScale")).equalsIgnoreCase("Last 3 Months") || (params.get("timeScale")).equalsIgnoreCase("Last 6 Months") || (params.get("timeScale")).equalsIgnoreCase("Last Year")) {
                date = getTimeScaleForPatches(params);
                date.replace("-", "/");
                logger.info("************Time Scale Range *********" + date);
                if (date != null) {
                    params.put("timeScale", date);
                }
            } else {
                date = getTimeScaleForPatches(params);
                date.replace("-", "/");
                dateandtime = timeFormat(date);
                if (dateandtime != null) {
                    params.put("timeScale", dateandtime);
                }
                logger.info("************Time Scale Range *********" + dateandtime);

            }
        }

        String query = PatchManagementUtil.getPatchScanQuery(params);
        System.out.println("--------------------------------------" + query);
        Map<String, Object> queryParams = new HashMap<>(4);
        queryParams.put("site", params.get("siteID"));
        queryParams.put("root", params.get("rootID"));
        List patcheScanExcelList = null;
        // The time zone is bound only when the query contains ",:time", as the time columns added
        // by determiningColumnsNamesforPatchScan do.
        if (query.contains(",:time")) {
            queryParams.put("time", params.get("timezone"));
        }
        queryParams.put("user", params.get("userID"));
        List<Map<String, Object>> patchData = iPatchDetails.getPatchDetails(query, queryParams, isExcelData, params);
        List patchScanList = new ArrayList<>();
        // A null type counts as WinPatch. Any value other than WinPatch, in any letter case, is
        // kept and routes to the Linux branch.
        String systemType = (params.get("type")) != null && !((params.get("type")).equalsIgnoreCase("WinPatch")) ? params.get("type") : "WinPatch";
        if (systemType.equalsIgnoreCase("WinPatch")) {
            ObjectMapper mapper = new ObjectMapper();
            patchData.forEach(patchMap -> patchScanList.add(mapper.convertValue(patchMap, PatchScanGridDataDTO.class)));
            // isExcel is tested by presence only, so any value, even "false", selects the export
            // path.
            if (params.get("isExcel") != null) {
                patcheScanExcelList = PatchManagementUtil.getWindowsPatchScanStringValues(patchScanList, i18n, params.get("checksum"));
            } else {
                patchData = iPatchDetails.getPatchDetails(query.toString(), queryParams, true, params);
            }

        } else {
            patchData = iPatchDetails.getPatchDetails(query.toString(), queryParams, isExcelData, params);
            ObjectMapper mapper = new ObjectMapper();
            patchData.forEach(patchMap -> patchScanList.add(mapper.convertValue(patchMap, LinuxPatchScanGridDTO.class)));
            if (params.get("isExcel") != null) {
                patcheScanExcelList = PatchManagementUtil.getLinuxPatchScanStringValues(patchScanList, i18n);
            } else {
                patchData = iPatchDetails.getPatchDetails(query.toString(), queryParams, true, params);
            }

        }
        Map<String, Object> result = new HashMap<>(2);

        // Only the LinPatch export returns the string rows. Windows returns the DTO list even when
        // exporting.
        if (systemType.equalsIgnoreCase("LinPatch") && params.get("isExcel") != null) {
            result.put("rows", patcheScanExcelList);
        } else {
            result.put("rows", patchScanList);
        }
        result.put("total", patchData.size());

        return result;

    }

    @Override
    @Transactional(readOnly = true)
    public Map getClassification(I18n i18n) {
        // Keys are the stored classification names and values their translations, after a leading
        // "All" entry. Empty names are skipped, and the order is alphabetical.
        Map<String, String> result = new LinkedHashMap<>(10);
        String query = "SELECT distinct(UpdateClassification) FROM patch_details where UpdateClassification <> '' order by UpdateClassification";

        List<String> listObj = null;
        listObj = (List) nodeoperationsDao.getHqlExecute(query, null, false, false,
                listObj, false);
        result.put("All", i18n.tr("All"));
        for (String row : listObj) {
            String value = String.valueOf(row);
            result.put(value, i18n.tr(value));
        }
        return result;

    }

    @Override
    @Transactional(readOnly = true)
    public Map getDateTemplates(I18n i18n) {
        Map<String, String> result = new LinkedHashMap<>(10);
        // Templates with sno 6 to 11 form this list, after "All".
        String query = "select Templete from time_table where sno>5 and sno<12";

        List<String> listObj = null;
        listObj = (List) nodeoperationsDao.getHqlExecute(query, null, false, false,
                listObj, false);
        result.put("All", i18n.tr("All"));
        for (String row : listObj) {
            String value = String.valueOf(row);
            result.put(value, i18n.tr(value));
        }
        return result;

    }

    @Override
    @Transactional(readOnly = true)
    public Map getProductList(I18n i18n) {

        Map<String, String> result = new LinkedHashMap<>(10);
        String query = "select distinct(product) from patch_details where length(product)!=0 order by product";
        List<String> listObj = null;
        listObj = (List) nodeoperationsDao.getHqlExecute(query, null, false, false,
                listObj, false);

        result.put("All", i18n.tr("All"));

        for (String row : listObj) {
            String value = String.valueOf(row);
            // Digit codes become names by replacing every occurrence, in the order 0, 1, 2. For
            // example, "2" gives "MAC" and "10" gives "MSEEXE". The mapped text serves as both key
            // and translation input.
            if (value.contains("0")) {
                value = value.replace("0", "EXE");
            }
            if (value.contains("1")) {
                value = value.replace("1", "MSE");
            }
            if (value.contains("2")) {
                value = value.replace("2", "MAC");
            }
            result.put(value, i18n.tr(value));
        }
        return result;
    }

    /**
     * Builds the missing-patches grid. Windows rows need the user's extra columns, and an optional
     * date template, resolved into params first; Linux rows use the query as it is. isExcel,
     * tested by presence, switches rows to the string export list for both systems; otherwise a
     * second run supplies the total.
     */
    @Override
    @Transactional(readOnly = true)
    public Map getMissingPatchesGridData(Map<String, String> params, int type, I18n i18n) {
        boolean isExcelData = (type != 1);
        Map<String, Object> queryParams = new HashMap<>(4);
        queryParams.put("site", params.get("siteID"));
        queryParams.put("root", params.get("rootID"));

        queryParams.put("user", params.get("userID"));
        List missingPatchesList = new ArrayList<>();
        List missingPatchesExcelList = null;
        String systemType = (params.get("type")) != null && !((params.get("type")).equalsIgnoreCase("WinPatch")) ? params.get("type") : "WinPatch";
        List<Map<String, Object>> patchData;
        if (systemType.equalsIgnoreCase("WinPatch")) {
            // Must run before getMissingPatchesQuery, so that params already carries
            // dynamicColumns and customColumns when the builder receives it.
            determineColumnsToDisplay(params);
            String date = "";

            // A missing date or "All" leaves timeScale untouched. Otherwise the range is stored
            // with dashes turned to slashes and without outer quotes.
            if ((params.get("date")) != null && !((params.get("date")).equalsIgnoreCase("All"))) {
                date = getTimeScaleForMissingPatches(params);
                date = date.replace("-", "/");
                logger.info("**********Time Scale Range*******" + date);
                params.put("timeScale", date);

            }
            StringBuilder query = new StringBuilder(PatchManagementUtil.getMissingPatchesQuery(params));

            patchData = iPatchDetails.getPatchDetails(query.toString(), queryParams, isExcelData, params);
            ObjectMapper mapper = new ObjectMapper();
            patchData.forEach(
                    patchMap -> missingPatchesList.add(mapper.convertValue(patchMap, WindowsMissingPatchesGridDTO.class)));
            if (params.get("isExcel") != null) {
                missingPatchesExcelList = patchManagementUtil.getWindowsMissingPatchStringValues(
                        missingPatchesList, i18n);
            } else {
                patchData = iPatchDetails.getPatchDetails(query.toString(), queryParams, true, params);
            }
        } else {
            StringBuilder query = new StringBuilder(PatchManagementUtil.getMissingPatchesQuery(params));

            patchData = iPatchDetails.getPatchDetails(query.toString(), queryParams, isExcelData, params);
            ObjectMapper mapper = new ObjectMapper();
            patchData.forEach(patchMap -> missingPatchesList.add(mapper.convertValue(patchMap, LinuxMissingPatchesGridDTO.class)));
            if (params.get("isExcel") != null) {
                missingPatchesExcelList = patchManagementUtil.getLinuxMissingPatchStringValues(missingPatchesList, i18n);
            } else {
                patchData = iPatchDetails.getPatchDetails(query.toString(), queryParams, true, params);
            }
        }

        Map<String, Object> result = new HashMap<>(2);
        if (params.get("isExcel") != null) {
            result.put("rows", missingPatchesExcelList);
        } else {
            result.put("rows", missingPatchesList);
        }
        result.put("total", patchData.size());
        return result;

    }

    /**
     * Reads the user's stored missing-patch column list: the comma-separated names that
     * determineColumnsToDisplay matches against its cases.
     */
    @Override
    @Transactional(readOnly = true)
    public String getDynamicColumnNamesForMissingPatches(Map<String, String> params) {
        Map<String, Object> queryParams = new LinkedHashMap<>(1);
        StringBuilder query = new StringBuilder();
        query.append("select patchcolumnlookup from servicereqmaster_lookup where username=:userName");
        queryParams.put("userName_1", params.get("userName"));
        String columns = "";
        columns = (String) nodeoperationsDao.getHqlExecute(query.toString(), queryParams, true, false,
                columns, false);
        return columns;
    }

    /**
     * Uses two queries. The template name picks a stored SQL expression, and "SELECT <expression>"
     * evaluates it to two values, the start and the end of the range.
     */
    @Transactional(readOnly = true)
    private String getTimeScaleForMissingPatches(Map<String, String> params) {
        StringBuilder query = new StringBuilder();

        Map<String, Object> queryParams = new LinkedHashMap<>(1);
        query.append("SELECT fromAndToTimes FROM time_table where Templete =:template");
        queryParams.put("template_1", params.get("date"));
        String timeScale = "";
        timeScale = (String) nodeoperationsDao.getHqlExecute(query.toString(), queryParams, true, false,
                timeScale, false);

        query.setLength(0);
        Object[] timeSlots = null;
        // The stored expression text becomes the whole select list, so it must produce two
        // columns.
        query.append("SELECT ").append(timeScale);
        timeSlots = (Object[]) nodeoperationsDao.getHqlExecute(query.toString(), null, true, false,
                timeSlots, false);
        // The values are joined without outer quotes; slots A and B give A' and 'B, leaving the
        // enclosing quotes to the query text that uses them.
        timeScale = timeSlots[0] + "' and '" + timeSlots[1];
        return timeScale;
    }

    /**
     * Writes two entries into params: dynamicColumns, the SQL select list, and customColumns, the
     * field names in grid order. Example: stored "Status,Bulletin ID" appends ",pd.downloadstatus
     * as 'status',ifnull(bulletinid,'--') as 'bulletinID'" to the fixed columns and
     * ",status,bulletinID" to the names.
     */
    @Override
    @Transactional(readOnly = true)
    public void determineColumnsToDisplay(Map<String, String> params) {
        String columns = "";
        String columnNames = ",i.HostName as hostName,i.isvpnclient as isvpnclient,"
                + "i.IPAddress as ipAddress,ifnull(ma.agenttype,'--') as agentType,ifnull(iad.agentVersion, '--') as sapphireIMSAgentVesrion,"
                + "kbarticleid as kbArticle,Title as packageName,Severity as severity,sm.sitename as siteName";

        columns = getDynamicColumnNamesForMissingPatches(params);
        String customColumns = "sno,hostName,ipAddress,agentType,sapphireIMSAgentVesrion,kbArticle,severity,packageName,siteName";
        // patchApprovalStatus is listed when patchType is missing, "All" or "deploy", in any
        // letter case; any other value leaves it out.
        customColumns += (params.get("patchType") != null && !(params.get("patchType")).equalsIgnoreCase("All") && !(params.get("patchType")).equalsIgnoreCase("deploy")) ? "" : ",patchApprovalStatus";

        // A stored name that matches no case, including one with stray spaces, adds nothing to
        // either list.
        for (String column : columns.split(",")) {
            switch (column) {
                case "Size (KB)":
                    columnNames += ",pd.size as 'size'";
                    customColumns += ",size";
                    break;
                case "Status":
                    columnNames += ",pd.downloadstatus as 'status'";
                    customColumns += ",status";
                    break;
                case "Released Date":
                    columnNames += ",dateposted as 'releaseDate'";
                    customColumns += ",releaseDate";
                    break;
                case "Affected Systems":
                    columnNames += ",count(distinct pr.systemid) as 'systemCount'";
                    customColumns += ",systemCount";
                    break;
                case "Bulletin ID":
                    columnNames += ",ifnull(bulletinid,'--') as 'bulletinID'";
                    customColumns += ",bulletinID";
                    break;
                case "Description":
                    columnNames += ",pd.description as 'description'";
                    customColumns += ",description";
                    break;
                case "Classification":
                    columnNames += ",pd.updateClassification as 'classification' ";
                    customColumns += ",classification";
                    break;
                case "Product Type":
                    columnNames += ",pd.product as 'productType'";
                    customColumns += ",productType";
                    break;
            }
        }
        // affectedNodes is appended after every user column, so it is always the last field name.
        customColumns += ",affectedNodes";
        params.put("dynamicColumns", columnNames);
        params.put("customColumns", customColumns);

    }

    @Override
    @Transactional(readOnly = true)
    public Map getLinuxOSTypes(I18n i18n) {

        // Each OS ID maps to its translated type name, in query order.
        String query = " Select osid,ostype From pm_ostype";
        Map<String, String> resultMap = new LinkedHashMap<>();
        List<Object[]> listObj = null;
        listObj = (List) nodeoperationsDao.getHqlExecute(query, null, false, false, listObj, false);
        for (Object[] obj : listObj) {
            resultMap.put(String.valueOf(obj[0]), i18n.tr(String.valueOf(obj[1])));
        }

        return resultMap;
    }

    /**
     * Enables or disables profiles by writing profileStatus, then replicates a literal copy to the
     * siteID parameter for the tenant. WinPatch and ThirdPartyPatch write column 346 of one
     * profile; for example, "3$7" gives site 3 and profile 7. LinPatch sets isEnabled on
     * jobsmaster for every listed ID; for example, "3$7,3$8" gives schedulers '7','8' under the
     * siteID parameter.
     */
    @Override
    @Transactional
    public boolean updatePatchProfileStatus(Map<String, String> params) {
        String query = "";
        String replicationQuery = "";
        Map<String, Object> queryParams = new HashMap<>(3);
        String patchManagementWizardType = "";
        if ((params.get("type")) != null) {
            patchManagementWizardType = params.get("type");
        }
        // Collects the part after '$' of each entry with a trailing comma, which is trimmed off
        // where the list is used. Every entry must contain '$'.
        String[] profileIDs = params.get("profileID").split(",");
        String profiles = "";
        for (String profile : profileIDs) {
            profiles += profile.split("\\$")[1] + ",";
        }
        switch (patchManagementWizardType) {
            case "WinPatch":
                query = "UPDATE imsprofilevalues set profileValues = :enableStatus where siteID= :siteID and profileID=:profileID and columnID=346";
                // The local update takes its site from profileID, while the replicated statement
                // uses the siteID parameter.
                queryParams.put("siteID_1", params.get("profileID").split("\\$")[0]);
                queryParams.put("profileID_1", params.get("profileID").split("\\$")[1]);
                queryParams.put("enableStatus_1", params.get( "profileStatus"));
                replicationQuery = "UPDATE imsprofilevalues set profileValues = " + sqlLiteral(params.get( "profileStatus")) + " where siteID=" + sqlLiteral(params.get( "siteID")) + " and profileID=" + sqlLiteral(params.get("profileID").split("\\$")[1]) + " and columnID=346";
                break;
            case "LinPatch":
                query = " UPDATE jobsmaster set isEnabled=:enableStatus where siteid =:siteID and schedularID in (" + sqlLiterals(profiles.substring(0, profiles.length()-1)) + ")";
                queryParams.put("siteID_1", params.get("siteID"));
                queryParams.put("enableStatus_1", params.get("profileStatus"));
                replicationQuery = "UPDATE jobsmaster set isEnabled=" + sqlLiteral(params.get("profileStatus")) + " where siteid in (" + sqlLiterals(params.get("siteID")) + ") and schedularID in (" + sqlLiterals(profiles.substring(0, profiles.length()-1)) + ")";
                break;
            case "ThirdPartyPatch":
                query = "UPDATE imsprofilevalues set profileValues = :enableStatus where siteID= :siteID and profileID=:profileID and columnID=346";
                queryParams.put("siteID_1", params.get("profileID").split("\\$")[0]);
                queryParams.put("profileID_1", params.get("profileID").split("\\$")[1]);
                queryParams.put("enableStatus_1", params.get( "profileStatus"));
                replicationQuery = "UPDATE imsprofilevalues set profileValues = " + sqlLiteral(params.get( "profileStatus")) + " where siteID=" + sqlLiteral(params.get( "siteID")) + " and profileID=" + sqlLiteral(params.get("profileID").split("\\$")[1]) + " and columnID=346";
                break;
        }
        // The local update and the replication run for every type. The returned boolean reflects
        // only the local update.
        boolean status = nodeoperationsDao.executeUpdateQuery(query, queryParams, false);
        sapphire.replicateConfigData(params.get( "siteID"), replicationQuery, params.get( "tenantName"));
        return status;
    }

    @Override
    @Transactional(readOnly = true)
    public String getDynamicColumnsNamesForPatchScan(Map<String, String> parameters) {
        Map<String, Object> patchScanDynamicQueryParams = new LinkedHashMap<>(1);
        StringBuilder patchScanDynamicColumns = new StringBuilder();
        patchScanDynamicColumns.append("select PatchScanLookup from servicereqmaster_lookup where username=:userName");
        patchScanDynamicQueryParams.put("userName_1", parameters.get("userName"));
        String columns = "";
        columns = (String) nodeoperationsDao.getHqlExecute(patchScanDynamicColumns.toString(),
                patchScanDynamicQueryParams, true, false, columns, false);
        return columns;

    }

    /**
     * Works like determineColumnsToDisplay for the scan grid. The fixed host and agent columns
     * come first, then one SQL expression and one field name per stored name. Both are written
     * back as dynamicColumns and customColumns.
     */
    @Override
    @Transactional(readOnly = true)
    public void determiningColumnsNamesforPatchScan(Map<String, String> parameters) {
        String columns = "";
        String columnNames = "concat(i.siteID,'$',i.systemID) as sno,i.hostname as hostName,i.systemstatus as systemStatus,"
                + "ifnull(iad.agentVersion, '--') as sapphireIMSAgentVesrion,ifnull(ma.agenttype,'--') as agentType,p.Scan_Type as patchscanStatus";

        columns = getDynamicColumnsNamesForPatchScan(parameters);
        String customColumns = "sno,hostName,systemStatusString,agentTypeString,sapphireIMSAgentVesrion";

        for (String column : columns.split(",")) {
            switch (column) {
                case "Missing Patches":
                    // Shows "-" when the system has no patch_report rows at all, and "0" when it
                    // has rows but none missing. The count leaves out Service Packs and Update
                    // Rollups, which the next column counts on their own.
                    columnNames += ",if((select count(distinct r.systemid) from patch_report r inner join inventorymaster i on i.systemid = r.systemid and "
                            + "r.siteid = i.siteid where i.systemid = p.systemid and i.siteid = p.siteid)=0,'-',(select if(count(pd.patchid) = 0,'0',count(pd.patchid)) from patch_details pd, patch_report pr "
                            + "where (pd.UpdateClassification != 'Service Packs' and "
                            + "pd.UpdateClassification !='Update Rollups')and pd.SiteID=p.SiteID and pd.patchid=pr.patchid and pr.Systemid=i.SystemID and pr.Installed=0"
                            + " and pr.SiteID = p.SiteID)) as 'missingPatches'";
                    customColumns += ",missingPatches";
                    break;
                case "Missing Service Packs":
                    columnNames += ",if((select count(distinct r.systemid) from patch_report r inner join inventorymaster i on i.systemid = r.systemid and "
                            + "r.siteid = i.siteid where i.systemid = p.systemid and i.siteid = p.siteid)=0,'-',(select if(count(*) = 0, '0',count(*)) from patch_details pd, patch_report pr "
                            + "where (pd.UpdateClassification='Service Packs' or pd.UpdateClassification='Update Rollups') "
                            + "and pd.SiteID=p.SiteID and pd.patchid=pr.patchid and pr.Systemid=i.SystemID and pr.Installed=0"
                            + " and pr.SiteID = p.SiteID)) as 'missingServicePacks'";
                    customColumns += ",missingServicePacks";
                    break;
                case "Scheduled Time":
                    // The three time columns bind :time, the user's zone, and show empty text for
                    // '--' or empty stored values.
                    columnNames += ",if(p.ScheduleTime='--' or p.ScheduleTime='','',date_format(convert_tz(p.ScheduleTime,@@global.time_zone,:time),"
                            + "'%Y-%m-%d %H:%i:%s')) as 'scheduledTime'";
                    customColumns += ",scheduledTime";
                    break;
                case "Initiated Time":
                    columnNames += ",if(p.InitiatedTime='--' or p.InitiatedTime='','',date_format(convert_tz(p.InitiatedTime,@@global.time_zone,:time),"
                            + "'%Y-%m-%d %H:%i:%s')) as 'initiatedTime'";
                    customColumns += ",initiatedTime";
                    break;
                case "Last Scanned Time":
                    columnNames += ",if(p.LastScanned='--' or p.LastScanned='','',date_format(convert_tz(p.LastScanned,@@global.time_zone,:time),"
                            + "'%Y-%m-%d %H:%i:%s'))as 'lastScanned'";
                    customColumns += ",lastScanned";
                    break;
                case "Scan Result":
                    columnNames += ",p.ScanResult as 'scanResult'";
                    customColumns += ",scanResult";
                    break;
                case "OS Type":
                    columnNames += ",i.OSType as 'osType'";
                    customColumns += ",osType";
                    break;
                case "CAB File":
                    // CAB File is added only when patchType1 is osPatches. patchType1 must be
                    // present whenever this name is stored, or equals throws.
                    if (parameters.get("patchType1").equals("osPatches")) {
                        columnNames += ",p.CheckSum as 'cabFile'";
                        customColumns += ",cabFile";
                    }
                    break;
                case "Scan Type":
                    columnNames += ",p.ScanType as 'patchscanStatus'";
                    customColumns += ",patchscanStatus";
                    break;
            }
        }

        parameters.put("dynamicColumns", columnNames);
        parameters.put("customColumns", customColumns);
    }

    @Override
    @Transactional(readOnly = true)
    public List<String> getTimeScale() {

        // Returns the Type 0 templates in query order. On failure the error is logged and the list
        // collected so far, normally empty, is returned.
        String query = "SELECT Templete FROM time_table where Type=0";
        List<String> timeScale = new ArrayList<>();
        List<String> listObj = null;
        try {
            listObj = (List) nodeoperationsDao.getHqlExecute(query, null, false, false,
                    listObj, false);
            for (String obj : listObj) {
                timeScale.add(obj);
            }
        } catch (Exception e) {
            logger.error(
                    "Exception occurred at  com.pririnia.itam.service.PatchManagementServiceImpl getTimeScale method" + e.getMessage(), e);
        }
        return timeScale;
    }

    /**
     * Maps each column key used for time filtering to its label for the page. type matters only on
     * the scan page, and an unknown pageType yields an empty map.
     */
    @Override
    public Map<String, String> getScanTime(String pageType, String type) {
        Map<String, String> scanTime = new LinkedHashMap<>();
        switch (pageType) {
            case "scan":
                if (type.equals("WinPatch")) {
                    scanTime.put("ScheduleTime", "Scheduled Time");
                    scanTime.put("InitiatedTime", "Initiated Time");
                    scanTime.put("lastScanned", "Last Scanned Time");
                } else {

                    scanTime.put("scanscheduledtime", "Scheduled Time");
                    scanTime.put("scaninitiatedtime", "Initiated Time");
                    scanTime.put("lastscannedtime", "Last Scanned Time");
                }
                break;
            case "windowsDeploy":
                scanTime.put("scheduleTime", "Scheduled Time");
                scanTime.put("initiatedTime", "Initiated Time");
                scanTime.put("completionTime", "Completion Time");
                scanTime.put("time", "Last Attempt Time");
                break;
            case "LinuxDeploy":
                scanTime.put("deployscheduledtime", "Scheduled Time");
                scanTime.put("deployinitiatedtime", "Initiated Time");
                scanTime.put("deploycompletiontime", "Completion Time");
                break;
        }
        return scanTime;

    }

    /**
     * Resolves a timeScale template into "'start' and 'end'" by evaluating the template's stored
     * expression. An empty timeScale gives "". Any exception is logged, and whatever timeScale
     * holds at that point is returned.
     */
    @Transactional(readOnly = true)
    private String getTimeScaleForPatches(Map<String, String> params) {
        StringBuilder query = new StringBuilder();
        Map<String, Object> queryParams = new LinkedHashMap<>(1);
        SimpleDateFormat dateFormat1 = new SimpleDateFormat("yyyy/MM/dd hh:mm:ss aa");
        String timeScale = "";
        Object[] timeSlots = null;
        try {

            if (!(params.get("timeScale").equals(""))) {
                query.append("SELECT fromAndToTimes FROM time_table where Templete =:template");
                queryParams.put("template_1", params.get("timeScale"));
                timeScale = (String) nodeoperationsDao.getHqlExecute(query.toString(), queryParams, true, false,
                        timeScale, false);
                // Each ':' in the stored expression is escaped with a backslash before the
                // expression runs; getTimeScaleForMissingPatches does not escape.
                timeScale = timeScale.replace(":", "\\:");
                query.setLength(0);
                query.append("SELECT ").append(timeScale);
                timeSlots = (Object[]) nodeoperationsDao.getHqlExecute(query.toString(), null, true, false,
                        timeSlots, false);
// Only the first value's type picks the branch, and both values are then formatted the same way.
if (timeSlots[0] instanceof String || timeSlots[0] instanceof String) {
                timeScale = "'" + timeSlots[0].toString() + "' and '" + timeSlots[1].toString() + "'";
                // Dashes stay in place only for scheduleTime on the patchDeploy page. scanTime and
                // pageType are read only on this branch, and both must be present here.
                if(!(params.get("scanTime").equalsIgnoreCase("scheduleTime") && params.get("pageType").equalsIgnoreCase("patchDeploy"))){
                    
                timeScale = timeScale.replace("-", "/");
                }
                } else {
                        // Date values, Timestamp included, are formatted with hh and aa as 12-hour
                        // times such as 01:30:00 PM, the form timeFormat converts.
                        timeScale = "'" + dateFormat1.format(timeSlots[0]) + "' and '" + dateFormat1.format(timeSlots[1]) + "'";
                }
           }

        } catch (Exception e) {
            logger.error(
                    "Exception occurred at  com.pririnia.itam.service.PatchManagementServiceImpl getTimeScaleForScanPatches method" + e.getMessage(), e);

        }

        return timeScale;
    }

    /**
     * Fills profileDetails from a JSON string in which & arrives as the token AMPERSAND. The scan,
     * missingPatch, patchDeploy and installedPatch pages get the common fields and load the stored
     * profile values. scan and patchDeploy also copy their filters. For an existing profile
     * (profileId not 0) they take owner, name, description and access type from the stored values
     * under that page's column IDs. json-lib getString and getInt throw on a missing key, so every
     * key the page type reads must be sent.
     */
    @Override
    @Transactional(readOnly = true)
    public void setProfileDetails(PatchProfile profileDetails, String strParameters) {
        JSONObject parameters = null;
        String pageType = "";
        String type = "";
        Map<Integer, String> profileValueMap = null;
        if (strParameters != null) {
            strParameters = strParameters.replace("AMPERSAND", "&");
            parameters = JSONObject.fromObject(strParameters);
        }

        // A null string arrives here and is reported as a NullPointerException with a message,
        // rather than leaving the profile empty.
        if (parameters == null) {
            throw new NullPointerException("Null pointer exception as json parameters are unable to process");
        }
        pageType = parameters.getString("pageType");
        type = parameters.getString("type");

        if (pageType.equals("scan") || pageType.equals("missingPatch") || pageType.equals("patchDeploy") || pageType.equals("installedPatch")) {
            profileDetails.setSiteId(parameters.getInt("siteId"));
            profileDetails.setCategoryID(parameters.getString("categoryID"));
            profileDetails.setDomainName(parameters.getString("domainName"));
            profileDetails.setOs(parameters.getString("os"));
            profileDetails.setLocationID(parameters.getString("locationID"));
            profileDetails.setTableID(parameters.getInt("tableID"));
            profileDetails.setPageType(parameters.getString("pageType"));
            profileDetails.setProfileId(parameters.getInt("profileId"));
            profileDetails.setType(parameters.getString("type"));
            profileDetails.setOrganizationUnit(parameters.getInt("rootID"));
            profileDetails.setPatchTypeValue(parameters.getString("patchTypeValue"));
            profileDetails.setErrorDescription(parameters.getString("errorDescription"));
            // Other page types leave profileValueMap null, and the switch below has no case for
            // them, so it is never read.
            profileValueMap = this.getProfileConfigMap(parameters.getInt("siteId"), parameters.getInt("profileId"));
        }
        switch (pageType) {
            case "scan":
                profileDetails.setTimeScale(parameters.getString("timeScale"));
                profileDetails.setScanTime(parameters.getString("scanTime"));
                profileDetails.setSearchFilter(parameters.getString("searchFilter"));
                profileDetails.setSearchFilterValue(parameters.getString("searchFilterValue"));
                profileDetails.setCriteriaArr(parameters.getString("criteriaArr"));
                if (type.equals("WinPatch")) {
                    profileDetails.setSystemType(parameters.getString("systemType"));
                }
                if (parameters.getInt("profileId") != 0) {
                    profileDetails.setCreatedBy(profileValueMap.get(PatchProfile.PATCH_SUMMARY_COLUMNIDS.PATCH_CREATED_BY.getColumnId()));
                    profileDetails
                            .setProfileName(profileValueMap.get(PatchProfile.PATCH_SUMMARY_COLUMNIDS.PATCH_PROFILE_NAME.getColumnId()));
                    profileDetails.setDescription(
                            profileValueMap.get(PatchProfile.PATCH_SUMMARY_COLUMNIDS.PATCH_PROFILE_DESCRIPTION.getColumnId()));
                    profileDetails.setAccessType(profileValueMap.get(PatchProfile.PATCH_SUMMARY_COLUMNIDS.ACCESS_TYPE.getColumnId()));
                }
                break;
            case "patchDeploy":
                profileDetails.setTimeScale(parameters.getString("timeScale"));
                profileDetails.setScanTime(parameters.getString("scanTime"));
                profileDetails.setSearchFilter(parameters.getString("searchFilter"));
                profileDetails.setSearchFilterValue(parameters.getString("searchFilterValue"));
                profileDetails.setCriteriaArr(parameters.getString("criteriaArr"));
                if (parameters.getInt("profileId") != 0) {
                    profileDetails.setCreatedBy(profileValueMap.get(PatchProfile.PATCH_DEPLOY_COLUMNIDS.PATCH_CREATED_BY.getColumnId()));
                    profileDetails
                            .setProfileName(profileValueMap.get(PatchProfile.PATCH_DEPLOY_COLUMNIDS.PATCH_PROFILE_NAME.getColumnId()));
                    profileDetails.setDescription(
                            profileValueMap.get(PatchProfile.PATCH_DEPLOY_COLUMNIDS.PATCH_PROFILE_DESCRIPTION.getColumnId()));
                    profileDetails.setAccessType(profileValueMap.get(PatchProfile.PATCH_DEPLOY_COLUMNIDS.ACCESS_TYPE.getColumnId()));
                }
                break;
        }
    }

    /**
     * Saves a custom profile. scan uses table 43 with the scan config map; patchDeploy uses table
     * 44 with the deploy map. Any other page type keeps table 0 and an empty map, so no values are
     * written.
     */
    @Override
    @Transactional
    public void savePatchProfileDetails(PatchProfile profileDetails, String type) {
        int profileId = 0;
        String pageType = "";
        int tableID = 0;
        Map<Integer, String> ConfigMap = new LinkedHashMap<>();
        pageType = profileDetails.getPageType();
        if (pageType.equals("scan")) {
            ConfigMap = profileDetails.getConfigMapPatchScan();
            tableID = 43;
        } else if (pageType.equals("patchDeploy")) {
            ConfigMap = profileDetails.getConfigMapPatchDeploy();
            tableID = 44;
        }
        // A profileId of 0 creates the master row and stores the new ID back on profileDetails, so
        // the values below attach to it; otherwise only the name is updated.
        if (profileDetails.getProfileId() == 0) {
            profileId = nodeoperationsDao.saveImsprofilemaster(tableID, "Patch Profile Custom Queries", profileDetails.getSiteId(),
                    profileDetails.getProfileName());
            profileDetails.setProfileId(profileId);
        } else {
            Map<String, Object> parameters = new WeakHashMap<>();
            parameters.put("siteId_1", profileDetails.getSiteId());
            parameters.put("profileId_1", profileDetails.getProfileId());
            parameters.put("profileName_1", profileDetails.getProfileName());
            nodeoperationsDao.executeUpdateQuery("update Imsprofilemaster ipm set ipm.profileName = :profileName where ipm.siteId = :siteId and ipm.profileId =:profileId", parameters, true);
        }

        // These objects are built here rather than loaded, only to carry the table and profile IDs
        // into the value saves.
        Imstablesmaster imstablesmaster = new Imstablesmaster(tableID, "Patch Profile Custom Queries");
        Imsprofilemaster imsprofilemaster = new Imsprofilemaster(profileDetails.getProfileId(), profileDetails.getSiteId(), imstablesmaster,
                profileDetails.getProfileName());
        for (Map.Entry<Integer, String> entry : ConfigMap.entrySet()) {
            // Type "insert" saves each entry on its own. Any other type calls
            // updateImsprofileValue once per entry, each time with the whole map.
            if (type.equals("insert")) {
                nodeoperationsDao.saveImsprofileValue(entry.getKey(), entry.getValue(), imstablesmaster, imsprofilemaster);
            } else {
                nodeoperationsDao.updateImsprofileValue(profileDetails.getSiteId(), profileDetails.getProfileId(), ConfigMap);
            }
        }
    }

    @Override
    @Transactional
    public void getConfiguredProfiles(Model model, String siteId, int tableId, int columnId, String parentReport, int patchTypeValueColumnId, int accessTypeColumnId,
            int createdByColumnId, String userName, int osTypeColumnId, String osType) {
        // Finds the profiles of the given sites and table whose OS type value equals osType. They
        // are sorted into publicProfiles (access type "0") and privateProfiles (created by
        // userName); all others are dropped. Keys read
        // "site||profile||parentReport||patchType||osType" and values are profile names, both in
        // query order.
        String strQuery = "select ipm.siteId, ipm.profileId, ipm.profileName from Imsprofilevalues ipv"
                + " inner join ipv.imsprofilemaster ipm where ipv.imsprofilemaster.siteId in (:siteId)"
                + " and ipv.imstablesdetail.imstablesmaster.tableId=:tableId and "
                + "(ipv.imstablesdetail.columnId in (:columnId) and ipv.profileValues=:profileValue) ";

        Map<String, Object> parameter = new WeakHashMap<>();
        // siteId is a comma list such as "1,2", turned into integers; a non-numeric part throws
        // NumberFormatException.
        parameter.put("siteId_1", Arrays.stream(siteId.split(",")).map(Integer::valueOf).collect(Collectors.toList()));
        parameter.put("tableId_1", tableId);
        parameter.put("columnId_1", osTypeColumnId);
        parameter.put("profileValue_1", osType);
        List<Object[]> list = null;
        String patchType = "";
        String type = "";
        list = (List) nodeoperationsDao.getHqlExecute(strQuery, parameter, false, true, list, false);
        strQuery = "select ipv.slno from Imsprofilevalues ipv where ipv.imsprofilemaster.siteId=:siteId"
                + " and ipv.imsprofilemaster.profileId=:profileId and ipv.imstablesdetail.columnId=:columnId and ipv.profileValues=:profileValue";
        Map<String, String> publicProfileMap = new LinkedHashMap<>();
        Map<String, String> privateProfileMap = new LinkedHashMap<>();
        // Reassigning list inside the loop does not change what is iterated, because the for-each
        // loop took its iterator from the first result.
        for (Object[] record : list) {
            // One parameter map is refilled before every query, each query overwriting the keys it
            // uses.
            parameter.put("siteId_1", record[0]);
            parameter.put("profileId_1", record[1]);
            parameter.put("columnId_1", accessTypeColumnId);
            parameter.put("profileValue_1", "0");
            list = (List) nodeoperationsDao.getHqlExecute(strQuery, parameter, false, true, list, false);
            String patchQuery = "select profilevalues from imsprofilevalues where columnid ="
                    + ":columnId and siteid =:siteId and profileid = :profileId";
            parameter.put("columnId_1", patchTypeValueColumnId);
            parameter.put("siteId_1", record[0]);
            parameter.put("profileId_1", record[1]);

            // The profile's patch type and OS type values are read for the key, whichever map the
            // profile lands in.
            patchType = (String) nodeoperationsDao.getHqlExecute(patchQuery, parameter, true, false, patchType, false);
            patchQuery = "select profilevalues from imsprofilevalues where columnid ="
                    + ":columnId and siteid =:siteId and profileid = :profileId";
            parameter.put("columnId_1", osTypeColumnId);
            parameter.put("siteId_1", record[0]);
            parameter.put("profileId_1", record[1]);
            type = (String) nodeoperationsDao.getHqlExecute(patchQuery, parameter, true, false, type, false);
            // An empty result means the access-type value is not "0"; the profile is then kept
            // only when its created-by value equals userName.
            if (list == null || list.isEmpty()) {
                parameter.put("siteId_1", record[0]);
                parameter.put("profileId_1", record[1]);
                parameter.put("columnId_1", createdByColumnId);
                parameter.put("profileValue_1", userName);
                list = (List) nodeoperationsDao.getHqlExecute(strQuery, parameter, false, true, list, false);
                if (list != null && !list.isEmpty()) {
                    privateProfileMap.put(record[0] + "||" + record[1] + "||" + parentReport + "||" + patchType + "||" + type, record[2].toString());
                }
            } else {
                publicProfileMap.put(record[0] + "||" + record[1] + "||" + parentReport + "||" + patchType + "||" + type, record[2].toString());
            }
        }
        model.addAttribute("publicProfiles", publicProfileMap);
        model.addAttribute("privateProfiles", privateProfileMap);
    }

    @Override
    @Transactional
    public void getCustomPatchDetails(Map<String, String> params) {
        // A missing or non-numeric ID becomes 0 through NumberUtils.toInt. getCustomProfileParams
        // fills the caller's map in place, and that is this method's only effect.
        int siteId = NumberUtils.toInt(params.get("siteID"));
        int profileId = NumberUtils.toInt(params.get("profileId"));
        params = getCustomProfileParams(siteId, profileId, params);
    }

    /**
     * Loads every stored value of one profile, keyed by column ID; a profile with no values gives
     * an empty map.
     */
    private Map<Integer, String> getProfileConfigMap(int nSiteId, int nProfileId) {
        String strQuery = " from Imsprofilevalues ipv where ipv.imsprofilemaster.siteId=:siteId "
                + "and ipv.imsprofilemaster.profileId=:profileId";
        Map<String, Object> parameters = new WeakHashMap<>();
        parameters.put("siteId_1", nSiteId);
        parameters.put("profileId_1", nProfileId);
        List<Imsprofilevalues> list = null;
        list = (List) nodeoperationsDao.getHqlExecute(strQuery, parameters, false, true, list, false);
        Map<Integer, String> profileValueMap = new HashMap<>();
        for (Imsprofilevalues profileValue : list) {
            profileValueMap.put(profileValue.getImstablesdetail().getColumnId(), profileValue.getProfileValues());
        }
        return profileValueMap;
    }

    /**
     * Copies a saved profile's values into params under the request keys for the scan or
     * patchDeploy page, each from that page's column IDs, and returns the same map. A column
     * missing from the stored values writes null over the request value. A null pageType makes the
     * switch throw NullPointerException; other pages change nothing.
     */
    public Map<String, String> getCustomProfileParams(int siteId, int profileId, Map<String, String> params) {
        String pageType = "";
        Map<Integer, String> profileValueMap = getProfileConfigMap(siteId, profileId);
        pageType = params.get("pageType");

        switch (pageType) {
            case "scan":
                params.put("categoryValue", profileValueMap.get(PatchProfile.PATCH_SUMMARY_COLUMNIDS.PATCH_DEVICE_CATEGORY_ID.getColumnId()));
                params.put("domainValue", profileValueMap.get(PatchProfile.PATCH_SUMMARY_COLUMNIDS.PATCH_DOMAIN_NAME.getColumnId()));
                params.put("osValue", profileValueMap.get(PatchProfile.PATCH_SUMMARY_COLUMNIDS.PATCH_OS.getColumnId()));
                params.put("selectedLocation", profileValueMap.get(PatchProfile.PATCH_SUMMARY_COLUMNIDS.PATCH_LOCATION_ID.getColumnId()));
                // The stored location is written under both selectedLocation and locationID.
                params.put("locationID", profileValueMap.get(PatchProfile.PATCH_SUMMARY_COLUMNIDS.PATCH_LOCATION_ID.getColumnId()));
                params.put("siteID", profileValueMap.get(PatchProfile.PATCH_SUMMARY_COLUMNIDS.SITE_ID.getColumnId()));
                params.put("type", profileValueMap.get(PatchProfile.PATCH_SUMMARY_COLUMNIDS.PATCH_TYPE.getColumnId()));
                params.put("rootID", profileValueMap.get(PatchProfile.PATCH_SUMMARY_COLUMNIDS.ORGANIZATION_UNIT.getColumnId()));
                params.put("scanTime", profileValueMap.get(PatchProfile.PATCH_SUMMARY_COLUMNIDS.PATCH_SCAN_TIME.getColumnId()));
                params.put("timeScale", profileValueMap.get(PatchProfile.PATCH_SUMMARY_COLUMNIDS.PATCH_TIME_SCALE.getColumnId()));
                params.put("systemType", profileValueMap.get(PatchProfile.PATCH_SUMMARY_COLUMNIDS.PATCH_SYSTEM_TYPE.getColumnId()));
                params.put("searchFilter", profileValueMap.get(PatchProfile.PATCH_SUMMARY_COLUMNIDS.SEARCH_FILTER.getColumnId()));
                params.put("searchFilterValue", profileValueMap.get(PatchProfile.PATCH_SUMMARY_COLUMNIDS.SEARCH_FILTER_VALUE.getColumnId()));
                params.put("criteriaArr", profileValueMap.get(PatchProfile.PATCH_SUMMARY_COLUMNIDS.CRITERIA_ARR.getColumnId()));
                params.put("errorDescription", profileValueMap.get(PatchProfile.PATCH_SUMMARY_COLUMNIDS.PATCH_ERROR_DESCRIPTION.getColumnId()));
                // userId and accessType are copied only when the profileId entry is a nonzero
                // number.
                if (params.get("profileId") != null && NumberUtils.toInt(params.get("profileId")) != 0) {
                    params.put("userId", profileValueMap.get(PatchProfile.PATCH_SUMMARY_COLUMNIDS.PATCH_CREATED_BY.getColumnId()));
                    params.put("accessType", profileValueMap.get(PatchProfile.PATCH_SUMMARY_COLUMNIDS.ACCESS_TYPE.getColumnId()));
                }
                break;
            case "patchDeploy":
                params.put("categoryValue", profileValueMap.get(PatchProfile.PATCH_DEPLOY_COLUMNIDS.PATCH_DEVICE_CATEGORY_ID.getColumnId()));
                params.put("domainValue", profileValueMap.get(PatchProfile.PATCH_DEPLOY_COLUMNIDS.PATCH_DOMAIN_NAME.getColumnId()));
                params.put("osValue", profileValueMap.get(PatchProfile.PATCH_DEPLOY_COLUMNIDS.PATCH_OS.getColumnId()));
                params.put("selectedLocation", profileValueMap.get(PatchProfile.PATCH_DEPLOY_COLUMNIDS.PATCH_LOCATION_ID.getColumnId()));
                params.put("locationID", profileValueMap.get(PatchProfile.PATCH_DEPLOY_COLUMNIDS.PATCH_LOCATION_ID.getColumnId()));
                params.put("siteID", profileValueMap.get(PatchProfile.PATCH_DEPLOY_COLUMNIDS.SITE_ID.getColumnId()));
                params.put("type", profileValueMap.get(PatchProfile.PATCH_DEPLOY_COLUMNIDS.PATCH_TYPE.getColumnId()));
                params.put("rootID", profileValueMap.get(PatchProfile.PATCH_DEPLOY_COLUMNIDS.ORGANIZATION_UNIT.getColumnId()));
                params.put("scanTime", profileValueMap.get(PatchProfile.PATCH_DEPLOY_COLUMNIDS.PATCH_SCAN_TIME.getColumnId()));
                params.put("timeScale", profileValueMap.get(PatchProfile.PATCH_DEPLOY_COLUMNIDS.PATCH_TIME_SCALE.getColumnId()));
                params.put("searchFilter", profileValueMap.get(PatchProfile.PATCH_DEPLOY_COLUMNIDS.SEARCH_FILTER.getColumnId()));
                params.put("searchFilterValue", profileValueMap.get(PatchProfile.PATCH_DEPLOY_COLUMNIDS.SEARCH_FILTER_VALUE.getColumnId()));
                params.put("criteriaArr", profileValueMap.get(PatchProfile.PATCH_DEPLOY_COLUMNIDS.CRITERIA_ARR.getColumnId()));
                params.put("errorDescription", profileValueMap.get(PatchProfile.PATCH_DEPLOY_COLUMNIDS.PATCH_ERROR_DESCRIPTION.getColumnId()));
                if (params.get("profileId") != null && NumberUtils.toInt(params.get("profileId")) != 0) {
                    params.put("userId", profileValueMap.get(PatchProfile.PATCH_DEPLOY_COLUMNIDS.PATCH_CREATED_BY.getColumnId()));
                    params.put("accessType", profileValueMap.get(PatchProfile.PATCH_DEPLOY_COLUMNIDS.ACCESS_TYPE.getColumnId()));
                }
                break;
        }
        return params;
    }

    /**
     * Deletes the profile only when it has a created-by value equal to createdBy, under either
     * page's column ID; a profile recorded as created by someone else stays in place. Returns the
     * DAO's boolean.
     */
    @Override
    @Transactional
    public boolean deleteCustomPatchProfile(int siteId, int profileId, String createdBy) {
        String query = "delete from Imsprofilemaster ipm where ipm.siteId = :siteId and ipm.profileId =:profileId"
                + " and ipm.profileId in (select ipv.imsprofilemaster.profileId from Imsprofilevalues ipv where ipv.imstablesdetail.columnId in ("
                + PatchProfile.PATCH_SUMMARY_COLUMNIDS.PATCH_CREATED_BY.getColumnId() + "," + PatchProfile.PATCH_DEPLOY_COLUMNIDS.PATCH_CREATED_BY.getColumnId()
                + ") and ipv.profileValues = :createdBy)";
        Map<String, Object> parameters = new WeakHashMap<>();
        parameters.put("siteId_1", siteId);
        parameters.put("profileId_1", profileId);
        parameters.put("createdBy_1", createdBy);
        return nodeoperationsDao.executeUpdateQuery(query, parameters, true);
    }

    /**
     * Returns true when a profile with this exact name already exists in the site for the page's
     * table. A page type other than scan or patchDeploy looks in table 0.
     */
    @Override
    @Transactional(readOnly = true)
    public boolean PatchManProfileNameValidation(int siteId, String profileName, String pageType) {
        String query = "select profileId from Imsprofilemaster ipm where ipm.siteId = :siteId and ipm.profileName =:profileName and ipm.tableID =:tableID";
        Map<String, Object> parameters = new WeakHashMap<>();
        int profileId = 0;
        int tableID = 0;
        if (pageType.equals("scan")) {
            tableID = 43;
        } else if (pageType.equals("patchDeploy")) {
            tableID = 44;
        }
        parameters.put("siteId_1", siteId);
        parameters.put("profileName_1", profileName);
        parameters.put("tableID_1", tableID);
        profileId = (int) nodeoperationsDao.getHqlExecute(query, parameters, true, false, profileId, true);
        return profileId > 0;
    }

    /**
     * Returns the configuration value stored under the key found in the settingKeyValue entry.
     */
    @Override
    @Transactional(readOnly = true)
    public String gettingPatchScanStatusValue(Map<String, String> settingkeyParameterValue) {
        return configSettingDAO.findBySettingKey(settingkeyParameterValue.get("settingKeyValue"));
    }

    /**
     * Lists the distinct result texts for the error filter. On the scan page they come from the
     * scan summary tables, with Windows OS and third-party sharing one query over their own table.
     * On other pages they are deploy statuses. Linux third-party rows are limited by
     * datacollectiontype 4, and Windows scan rows by 1.
     */
    @Override
    @Transactional(readOnly = true)
    public List<String> getErrorDescriptions(Map<String, String> params) {
        String patchTypeColumn = "";
        String tableName = "";
        String patchType = PatchManagementUtil.gettingPatchTypeValue(params);
        StringBuilder query = new StringBuilder();
        if ((params.get("pageType")).equals("scan")) {

            if (patchType.equalsIgnoreCase("WindowsOspatches")) {
                tableName = " FROM patch_summary p ";
            }

            if (patchType.equalsIgnoreCase("WindowsTppmpatches")) {
                tableName = " FROM tppm_patch_summary p ";
            }
            // The two Windows values collapse into one switch case, but only after tableName has
            // been chosen from the original value.
            if (patchType.equalsIgnoreCase("WindowsOspatches") || patchType.equalsIgnoreCase("WindowsTppmpatches")) {
                patchType = "windowsAndTppmPatches";
            }
            switch (patchType) {
                case "windowsAndTppmPatches":
                    query.append("SELECT DISTINCT p.ScanResult as scanResult").append(tableName).append("inner join inventorymaster i on p.siteid = i.siteid and p.systemid = i.systemid ").append(
                            "inner join sitemaster sm on i.siteid = sm.siteid").append(" where i.datacollectiontype=1").append(" order by scanResult;");
                    break;
                case "LinuxOspatches":
                    query.append("select DISTINCT ").append(" pm.scanstatus as scanResult from pm_scansummary pm ").append(" order by scanResult;");
                    break;
                case "LinuxTppmpatches":
                    query.append("SELECT DISTINCT p.ScanResult as scanResult FROM tppm_patch_summary p ").append(
                            " inner join inventorymaster i on p.siteid = i.siteid and p.systemid = i.systemid inner join sitemaster sm on i.siteid = sm.siteid ").append(
                            " where i.datacollectiontype=4").append(" order by scanResult;");
                    break;
            }

        } else {

            if (patchType.equalsIgnoreCase("WindowsOspatches")) {
                // isTPPM is 0 only for WindowsOspatches; every other patch type filters on 1.
                patchTypeColumn = " where pd.isTPPM=0 ";
            } else {
                patchTypeColumn = " where pd.isTPPM=1 ";
            }
            if (patchType.equalsIgnoreCase("WindowsOspatches") || patchType.equalsIgnoreCase("WindowsTppmpatches")) {
                patchType = "windowsAndTppmPatches";
            }

            switch (patchType) {
                case "windowsAndTppmPatches":
                    query.append("select DISTINCT p.Status as status from patch_jobdetails p ").append(
                            " inner join patch_details pd on pd.siteid=p.siteid and pd.patchid=p.patchid").append(patchTypeColumn).append(" order by status;");
                    break;
                case "LinuxOspatches":
                    query.append("select DISTINCT pmd.DeployResult as DeployResult from pm_deploysummary pmd ").append(" order by DeployResult;");
                    break;
                case "LinuxTppmpatches":

                    query.append("select DISTINCT p.Status as status from patch_jobdetails p ").append(
                            " inner join inventorymaster i on p.siteid = i.siteid and p.systemid = i.systemid inner join sitemaster sm on i.siteid = sm.siteid ").append(
                            " where i.datacollectiontype=4").append(" order by status;");
                    break;
            }

        }
        return (List) nodeoperationsDao.getHqlExecute(query.toString(), null, false, false, null, false);

    }

    /**
     * When no row exists, a fixed fallback timestamp is returned. If the query throws, the error
     * is logged and null is returned.
     */
    @Override
    @Transactional(readOnly = true)
    public Timestamp getLatestCabfiledate(int siteID) {
        String query = "select Date from cabfiledetails where siteid = :siteId";
        Timestamp latestCabFileDate = null;
        Map<String, Object> parameters = new WeakHashMap<>();
        try {
            parameters.put("siteId_1", siteID);
            latestCabFileDate = (Timestamp) nodeoperationsDao.getHqlExecute(query, parameters, true, false, latestCabFileDate, false);
            if (latestCabFileDate == null) {
                latestCabFileDate = Timestamp.valueOf("2020-10-21 15:09:49");
            }
        } catch (Exception e) {
            logger.error("Exception occurred at  com.pririnia.itam.service.PatchManagementServiceImpl getLatestCabfiledate method" + e.getMessage(), e);
        }
        return latestCabFileDate;
    }

    /**
     * When no row exists, a fixed fallback checksum is returned. If the query throws, the error is
     * logged and the empty string is returned.
     */
    @Override
    @Transactional(readOnly = true)
    public String getLatestCabfileChecksum(int siteID) {
        String query = "select Checksum from cabfiledetails where siteid = :siteId";
        String latestCabfileChecksum = "";
        Map<String, Object> parameters = new WeakHashMap<>();
        try {
            parameters.put("siteId_1", siteID);
            latestCabfileChecksum = (String) nodeoperationsDao.getHqlExecute(query, parameters, true, false, latestCabfileChecksum, false);
            if (latestCabfileChecksum == null) {
                latestCabfileChecksum = "c8b56a8430672c05ad70fd2fa6f675a4";
            }
        } catch (Exception e) {
            logger.error("Exception occurred at  com.pririnia.itam.service.PatchManagementServiceImpl getLatestCabfileChecksum method" + e.getMessage(), e);
        }
        return latestCabfileChecksum;
    }

}
