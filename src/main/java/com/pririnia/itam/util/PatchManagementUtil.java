/*
 * Builds the native SQL and grid metadata of the patch management pages (Windows and Linux patch
 * scan, deploy, missing and installed patches, and CVE vulnerabilities) and turns result rows into
 * display values. Query builders read a map of request parameters, derive the patch type with
 * gettingPatchTypeValue, splice site, location and filter fragments from appendFiltersQuery and
 * appendDashBoardRedirectionFilterQuery into a fixed SELECT, and leave named placeholders such as
 * :userID, :rootID, :user, :root and :time for the caller to bind. The attribute setters walk DTO
 * lists in place, replacing status codes with localized image tags or strings. Many methods catch
 * every exception, log it and return what they had built so far, or null.
 */
package com.pririnia.itam.util;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.pririnia.itam.dao.NodeOperationsDAO;
import com.sapphireims.ims.model.PatchDeploy;
import com.sapphireims.itam.dto.LinuxMissingPatchesGridDTO;
import com.sapphireims.itam.dto.LinuxPatchScanGridDTO;
import com.sapphireims.itam.dto.PatchScanGridDataDTO;
import com.sapphireims.itam.dto.WindowsMissingPatchesGridDTO;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.WeakHashMap;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;
import org.xnap.commons.i18n.I18n;

import sapphire.reports.Sapphire;
import sapphire.softwaremanagement.ITAMDAO;

@Component
public class PatchManagementUtil {

	/**
	 * logger
	 */
	private static final Log logger = LogFactory.getLog("itom.log");
	/**
	 * Text placed at the start of the messages that the catch blocks log.
	 */
	private static final String CLASS_NAME = "com.pririnia.itam.util.PatchManagemenetUtil";
	private final String FORMAT = "yyyy-MM-dd HH:mm";
	SimpleDateFormat sdf = new SimpleDateFormat(FORMAT);
	@Autowired
	private NodeOperationsDAO nodeOperationsDAO;
	/**
	 * Not injected: the instance query builders assign a new ITAMDAO here just before calling
	 * getSubLocationIDs, so its value between calls is whatever the last builder left.
	 */
	ITAMDAO itamDao;
	/**
	 * Used here only to pass the reboot-status update of a deploy row to replicateConfigData for
	 * that row's site.
	 */
	@Autowired
	private Sapphire sapphire;

	/**
	 * @param locationIds
	 * @param coutomizedColumns
	 * @param params
	 * @return
	 */
	public StringBuilder getWindowsPatchDeployQuery(String locationIds, String coutomizedColumns,
			Map<String, String> params) {
		// The returned builder holds the whole statement, or stays empty when an exception is
		// caught and logged below, so callers get no exception from inside the try.
		StringBuilder query = new StringBuilder();
		// A single location ID (no comma) is replaced by the list getSubLocationIDs returns for it
		// and the tenant; a comma list is used as given. This runs before the try, so a failure
		// here reaches the caller.
		if (!locationIds.contains(",")) {
			itamDao = new ITAMDAO();
			locationIds = itamDao.getSubLocationIDs(locationIds, params.get("tenantName")).toString();
		}
		try {
			// Site IDs arrive comma-separated in siteID; with several, each is quoted, so 3,5
			// becomes '3','5', while a single value is spliced as given. A missing siteID throws
			// NullPointerException here, which the catch logs, leaving the builder empty.
			String siteArray[] = params.get("siteID").split(",");
			StringBuilder selectedSiteIds = new StringBuilder();
			String selectedSites = "";
			if (siteArray.length > 1) {
				for (int i = 0; i < siteArray.length; i++) {
					if (i > 0) {
						selectedSiteIds.append(",");
					}
					selectedSiteIds.append("'").append(siteArray[i]).append("'");
				}
			} else {
				// if there is only one site id then owerwrite the entire paramter "siteId"
				selectedSiteIds = selectedSiteIds.append(params.get("siteID"));
			}
			selectedSites = selectedSiteIds.toString();
			// Defaults sort rows by hostName descending; sort is accepted only if it is word
			// characters and dots, and dir only if it is asc or desc in any case, because both are
			// spliced straight into ORDER BY.
			String sort = "hostName", dir = "DESC", patchTypeColumn = "", errordescriptions = "";
			// The systems value is spliced as a raw ID list, e.g. 301,302 gives and i.systemId in
			// ( 301,302 ); an absent key puts the text null inside the list.
			String systemType = " and i.systemId in ( " + params.get("systems") + " ) ";
			String titlefortppm = "";

			// The error text itself is not spliced: the fragment refers to :errorDescription,
			// which the caller has to bind, and LIKE with % on both sides matches it anywhere in
			// p.Status.
			if (params.containsKey("errorDescription") && !params.get("errorDescription").isEmpty()) {
				errordescriptions = " and p.Status LIKE concat('%', :errorDescription, '%')";
			}
			// Sorting by size becomes cast(size as decimal) so sizes order numerically, 90 before
			// 100, instead of as text, where 100 would sort before 90.
			if (params.get("sort") != null && params.get("sort").matches("[\\w.]+")) {
				sort = params.get("sort");
				sort = params.get("sort").equals("size") ? "cast(size as decimal)" : params.get("sort");
			}
			if (params.get("sort") != null && params.get("sort").matches("[\\w.]+")) {
				sort = params.get("sort");
				sort = params.get("sort").equals("size") ? "cast(size as decimal)" : params.get("sort");
			}
			if (params.get("dir") != null && params.get("dir").matches("(?i)asc|desc")) {
				dir = params.get("dir");
			}
			// Stays blank unless one of the patch-type branches below sets the data collection
			// filter.
			String dataCollectionType = "  ";

			// grid column names are mapped to the query columns used for sorting
			String sortbyValue = sort.equalsIgnoreCase("rebootImage") ? "rebootImage"
					: sort.equalsIgnoreCase("systemStatusImage") ? "systemStatus"
							: sort.equalsIgnoreCase("statusImage") ? "internalStatus"
									: sort.equalsIgnoreCase("agentTypeString") ? "agenttype" : sort;

			// gettingPatchTypeValue combines type and patchType1; any result other than the two
			// Windows types takes the else branch, which sets up third-party rows of data
			// collection type 4 with the KB article shown as title.
			String patchType = PatchManagementUtil.gettingPatchTypeValue(params);
			if (patchType.equalsIgnoreCase("WindowsOspatches")) {
				patchTypeColumn = " and pd.isTPPM=0 ";
				dataCollectionType = " and i.datacollectiontype=1 ";

			} else if (patchType.equalsIgnoreCase("WindowsTppmpatches")) {
				patchTypeColumn = " and pd.isTPPM=1 ";
				dataCollectionType = " and i.datacollectiontype=1 ";

			} else {
				patchTypeColumn = " and pd.isTPPM=1 ";
				dataCollectionType = " and i.datacollectiontype=4 ";
				titlefortppm = " ,ifnull(p.KBArticleID,'--') as title ";
				// The custom column pd.title is removed because title now comes from the KB
				// article; the replace matches only this exact text, leading comma and quotes
				// included.
				coutomizedColumns = coutomizedColumns.replace(",pd.title as 'title'", "");
			}
			// Only WindowsOspatches, WindowsTppmpatches and LinuxTppmpatches are renamed to the
			// one case the switch handles; LinuxOspatches or an empty type match no case, and the
			// method returns an empty builder.
			if ((patchType.equalsIgnoreCase("WindowsOspatches") || patchType.equalsIgnoreCase("WindowsTppmpatches")
					|| patchType.equalsIgnoreCase("LinuxTppmpatches"))) {

				patchType = "windowsAndTppmPatches";
			}

			switch (patchType) {

			case "windowsAndTppmPatches":

				// Joins each patch job row to its inventory, patch, site, location and role rows;
				// the inner join on bsmrolebasedsystem_info with :userID and :rootID keeps only
				// systems of that user and root, so the caller must bind both. patchID is
				// site$patch, which the deploy attribute setter splits back. A per-system
				// patch_approval row wins over the patch's default approval, and the GROUP BY on
				// p.sno and p.siteid keeps one row per job row despite several joined job-status
				// rows.
				query.append(
						"select concat(p.siteid,'$',p.patchid) as patchID,p.sno as sno,i.systemid as systemID,concat('<span title=\"',i.ipAddress,'\">',i.hostname,'</span>') as hostName")
						.append(",sm.sitename as siteName,sm.siteID as siteID,i.systemstatus as systemStatus,p.kbarticleid as kbArticle,p.internalstatus as internalStatus,if(pa.approvalstatus is null,pd.approvalstatus,pa.approvalstatus) as approvalStatus")
						.append(",i.isvpnclient as isvpnclient,i.datacollectiontype as datacollectiontype,ifnull(ma.agenttype,'--') as agentType,ifnull(iad.agentVersion, '--') as agentVersion")
						.append(titlefortppm).append(",concat(jd.schedularid,'$',jd.jobtypeid,'$',jobid) as jobData ")
						.append(coutomizedColumns)
						.append(" from patch_jobdetails p  inner join inventorymaster i on i.siteid=p.siteid and i.systemid=p.systemid  inner join patch_details pd ")
						.append("on pd.siteid=p.siteid and pd.patchid=p.patchid  inner join sitemaster sm on sm.siteid=pd.siteid inner join locationviewdetails ld ")
						.append("on i.siteid = ld.siteid and i.systemid = ld.systemid inner join locationviewmaster lm on ld.locationid = lm.locationid inner join ")
						.append("bsmrolebasedsystem_info bsm on i.siteid = bsm.siteid and i.systemid = bsm.systemid and bsm.userid = :userID and bsm.custompoller = 2 ")
						.append("and bsm.rootid = :rootID left join masteragent ma on i.SiteID = ma.SiteID and i.SystemID = ma.SystemID left join imsagentdetails iad on i.SiteID = iad.SiteID and i.SystemID = iad.SystemID ")
						.append("left join patch_approval pa on pa.siteid = p.siteid and pa.systemid = p.systemid and pa.patchid=p.patchid ")
						.append("left join jobstatusdetails jd on p.systemid=jd.systemid and jd.siteid=p.siteid ")
						.append("where i.siteid in (").append(selectedSites).append(")").append(systemType)
						.append(" and lm.locationid in (").append(locationIds).append(") ").append(patchTypeColumn)
						.append(dataCollectionType).append(PatchManagementUtil.appendFiltersQuery(params))
						.append(errordescriptions)
						.append(appendDashBoardRedirectionFilterQuery(params)).append(" group by p.sno,p.siteid order by ")
						.append(sortbyValue).append(" ").append(dir);
				break;

			}
		} catch (Exception e) {
			logger.error("Exception occurred at  " + CLASS_NAME + " getWindowsAgentQuery method" + e.getMessage(), e);
		}
		return query;
	} // end of get Windows Patch Deploy Query Method

	/**
	 * @param patchScanList list of patches in windows patch scan page
	 * @param i18n          for internationalization.
	 */
	public static void setWindowsPatchScanImagesAndOtherAttributes(List<PatchScanGridDataDTO> patchScanList,
			I18n i18n) {

		try {
			// Updates each DTO in place: systemStatus 0 shows the red dot and any other value the
			// green one; agent types 0, 1 and 2 get the standalone, master and slave images and
			// anything else the agentless image. A null status or agent type throws inside the
			// lambda, the catch logs it, and the rows after it stay unchanged.
			patchScanList.forEach((listData) -> {
				String systemStatus = "<img src='green_dot.gif' title='" + i18n.tr("Device is currently up") + "'/>";
				if (listData.getSystemStatus().equalsIgnoreCase("0")) {
					systemStatus = "<img src='red_dot.gif' title='" + i18n.tr("Device is currently down") + "'/>";
				}

				String agentTypeImage = "";
				if (listData.getAgentType().equalsIgnoreCase("0")) {
					agentTypeImage = "<img src='Agent.jpg' title='" + i18n.tr("Standlone Agent") + "'/>";
				} else if (listData.getAgentType().equalsIgnoreCase("1")) {
					agentTypeImage = "<img src='Master.png' title='" + i18n.tr("Master Agent") + "'/>";
				} else if (listData.getAgentType().equalsIgnoreCase("2")) {
					agentTypeImage = "<img src='SlaveAgent.png' title='" + i18n.tr("Slave Agent") + "'/>";
				}

				else {
					agentTypeImage = "<img src='WMI.bmp' title='" + i18n.tr("Agentless") + "'/>";
				}
				listData.setSystemStatusString(systemStatus);
				listData.setAgentTypeString(agentTypeImage);
			});
		} catch (Exception e) {
			logger.error("Exception occurred at  " + CLASS_NAME + " setWindowsPatchScanImagesAndOtherAttributes method"
					+ e.getMessage(), e);
		}

	} // end of setWindowsPatchScanImagesAndOtherAttributes Method

	/**
	 * @param patchDeployList Assigning Image values to patch deploy data
	 * @param i18n            for internationalization
	 */
	@Transactional
	public void setWindowsPatchDeployImagesAndOtherAttributes(List<PatchDeploy> patchDeployList, I18n i18n,
			String telantName) {

		try {
			// Updates each PatchDeploy in place, setting status, reboot, system, agent and
			// severity images, the KB article text and the checkbox value. Checkboxes start
			// disabled and are enabled only for aborted rows with approval status 1 and for
			// internalStatus -6.
			patchDeployList.forEach((listData) -> {
				int internalStatus = listData.getInternalStatus();
				String str_status_Img = "";
				String rebootImage = "";
				// A missing reboot code counts as 0 (not required), so the Integer.parseInt calls
				// below never see null.
				if (listData.getRebootImage() == null)
					listData.setRebootImage("0");
				if (listData.getSeverityImage() == null)
					listData.setSeverityImage("Unknown");
				listData.setDisablecheckbox("disabled");
				int nRebooted = 0;
				// internalStatus 1 to 4 all fall through to the Posted image; 5 is in progress, 6
				// succeeded and inspects the reboot code, 12 was aborted, and any other value,
				// negatives included, shows Failed.
				switch (internalStatus) {
				case 1:
					// Posted
				case 2:
					// Posted
				case 3:
					// Posted
				case 4:
					str_status_Img = "<img src='gray_dot.gif' title='" + i18n.tr("Posted") + "' />";
					break;
				case 5:
					str_status_Img = "<img src='orange_dot.gif' title='" + i18n.tr("In Progress") + "' />";
					rebootImage = " <img src='gray_dot.gif' title='" + i18n.tr("Unknown") + "' />";
					break;
				case 6:
					str_status_Img = "<img src='green_dot.gif' title='" + i18n.tr("Success") + "' />";
					// For a successful row the stored reboot code decides: 0 means no reboot was
					// needed, 1 that one was required, any other number that the machine rebooted.
					// A non-numeric code throws NumberFormatException, which the outer catch logs,
					// and the rows after it are left untouched.
					switch (Integer.parseInt(listData.getRebootImage())) {
					case 0: // Reboot not required
						rebootImage = "<img src='green_dot.gif' title='" + i18n.tr("Reboot not required") + "' />";
						break;
					case 1: // Reboot Required
						// Yields 1 when the system's boot time is at or after the job's completion
						// time, meaning the machine rebooted after the patch, and 0 when no boot
						// time is recorded or the boot came earlier; Completiontime is text parsed
						// with the year/month/day pattern.
						String selectQuery = "select if(Systemboottime is null,0,if(Str_to_date(Completiontime,'%Y/%m/%d %H:%i:%s') <= Systemboottime,1,0)) as output  from patch_jobdetails pjd left join operatingsystem os on os.siteid =pjd.siteid and os.systemid =pjd.systemid where pjd.systemid = :systemID and pjd.patchid = :patchID and pjd.siteid= :siteID";

						// Keys carry the _1 suffix because NodeOperationsDAO.bindParameters strips
						// the part after the last underscore, so systemID_1 binds :systemID.
						Map<String, Object> parameter = new WeakHashMap<String, Object>();
						parameter.put("systemID_1", listData.getSystemID());
						// The row's patchID is site$patch, e.g. 2$15, so element 1 of the split is
						// the bare patch ID 15.
						parameter.put("patchID_1", listData.getPatchID().split("\\$")[1]);
						parameter.put("siteID_1", listData.getSiteID());
						int rebootedAfterPatch = 0;
						// With unique and asInt the DAO returns the first column as an Integer, or
						// the holder 0 when no row matches or the value is null.
						rebootedAfterPatch = (Integer) nodeOperationsDAO.getHqlExecute(selectQuery, parameter, true, false,
								rebootedAfterPatch, true);

						// A reboot after completion clears the requirement: the database row gets
						// RebootRequired=2 and the success message, and the grid row shows the
						// same.
						if (rebootedAfterPatch == 1) {
							Map<String, Object> parameter1 = new WeakHashMap<String, Object>();
							parameter1.put("patchID_1", listData.getPatchID().split("\\$")[1]);
							parameter1.put("systemID_1", listData.getSystemID());
							parameter1.put("siteID_1", listData.getSiteID());
							rebootImage = " <img src='green_dot.gif' title='"
									+ i18n.tr("Reboot Not Required") + "' />";
							// query carries the IDs as literals because it is the text handed to
							// replicateConfigData for the row's site, while the local update runs
							// the parameterised updateQuery; both have to express the same change.
							String query = "update patch_jobdetails set RebootRequired=2, status "
									+ "= 'Patch deploy completed successfully.' where patchid="
									+ listData.getPatchID().split("\\$")[1] + " and systemid= " + listData.getSystemID()
									+ " and siteid = " + listData.getSiteID();
							String updateQuery = "update patch_jobdetails set RebootRequired=2, status "
									+ "= 'Patch deploy completed successfully.' where patchid= :patchID and systemid= :systemID and siteid = :siteID";
							nodeOperationsDAO.executeUpdateQuery(updateQuery, parameter1, false);
							// Reboot code 2 is what the reboot image below is computed from, so
							// the row shows Machine rebooted.
							listData.setRebootImage("2");
							listData.setStatusDescription("Patch deploy completed successfully.");

							// now update the same
							sapphire.replicateConfigData(String.valueOf(listData.getSiteID()), query, telantName);

						} else {
							rebootImage = " <img src='red_dot.gif' title='"
									+ i18n.tr("Reboot Required ") + "' />";
						}
						break;
					default:
						rebootImage = " <img src='green_dot.gif' title='" + i18n.tr("Machine rebooted") + "' />";
						break;
					}
					break;
				// An aborted deployment becomes selectable again only while its approval status is
				// 1.
				case 12:
					str_status_Img = "<img src='red_dot.gif' title='" + i18n.tr("Deployment Aborted") + "' />";
					// Enable check box in such case.
					if (listData.getApprovalStatus() == 1) {
						listData.setDisablecheckbox("");
					}
					break;
				default:
					str_status_Img = "<img src='red_dot.gif' title='" + i18n.tr("Failed") + "' />";
					rebootImage = " <img src='gray_dot.gif' title='" + i18n.tr("Unknown") + "' />";
					break;
				}
				// -6 reaches the Failed branch above but still leaves the checkbox enabled.
				if (internalStatus == -6)
					listData.setDisablecheckbox("");

				// now setting the All the image and Strings
				listData.setStatusImage(str_status_Img);

				String systemStatus = "<img src='green_dot.gif' title='" + i18n.tr("Device is currently up") + "'/>";
				// getSystemStatus is a boolean on PatchDeploy, whereas the scan DTOs carry the
				// status as text.
				if (!listData.getSystemStatus()) {
					systemStatus = "<img src='red_dot.gif' title='" + i18n.tr("Device is currently down") + "'/>";
				}
				String agentTypeImage = "", severityImage = "";
				// With no severity the image stays empty; any severity other than Critical,
				// Important or Moderate, Low included, gets the Unknown image.
				if (listData.getSeverity() != null) {
					if (listData.getSeverity().equalsIgnoreCase("Critical")) {
						severityImage = "<img src='Critical.png' title='" + i18n.tr("Critical") + "'/>";
					} else if (listData.getSeverity().equalsIgnoreCase("Important")) {
						severityImage = "<img src='Error.png' title='" + i18n.tr("Important") + "'/>";
					} else if (listData.getSeverity().equalsIgnoreCase("Moderate")) {
						severityImage = "<img src='Alert.png' title='" + i18n.tr("Moderate") + "'/>";
					} else {
						severityImage = "<img src='Unknown_small.png' title='" + i18n.tr("Unknown") + "'/>";
					}
				}
				// Rows of data collection type 1 and other rows map agent types 0, 1 and 2 alike;
				// they differ only in the agentless image, WMI for type 1 and ssh otherwise.
				if (listData.getDatacollectiontype().equalsIgnoreCase("1")) {
					if (listData.getAgentType().equalsIgnoreCase("0")) {
						agentTypeImage = "<img src='Agent.jpg' title='" + i18n.tr("Standlone Agent") + "'/>";
					} else if (listData.getAgentType().equalsIgnoreCase("1")) {
						agentTypeImage = "<img src='Master.png' title='" + i18n.tr("Master Agent") + "'/>";
					} else if (listData.getAgentType().equalsIgnoreCase("2")) {
						agentTypeImage = "<img src='SlaveAgent.png' title='" + i18n.tr("Slave Agent") + "'/>";
					}

					else {
						agentTypeImage = "<img src='WMI.bmp' title='" + i18n.tr("Agentless") + "'/>";
					}

				} else if (listData.getAgentType().equalsIgnoreCase("0")) {
					agentTypeImage = "<img src='Agent.jpg' title='" + i18n.tr("Standlone Agent") + "'/>";
				} else if (listData.getAgentType().equalsIgnoreCase("1")) {
					agentTypeImage = "<img src='Master.png' title='" + i18n.tr("Master Agent") + "'/>";
				} else if (listData.getAgentType().equalsIgnoreCase("2")) {
					agentTypeImage = "<img src='SlaveAgent.png' title='" + i18n.tr("Slave Agent") + "'/>";
				}

				else {
					agentTypeImage = "<img src='ssh.bmp' title='" + i18n.tr("Agentless") + "'/>";
				}

				// setting reboot status
				if (Integer.parseInt(listData.getRebootImage()) == 0) {
					rebootImage = "<img src='green_dot.gif' title='" + i18n.tr("Reboot not required") + "' />";
				} else if (Integer.parseInt(listData.getRebootImage()) == 2) {
					rebootImage = " <img src='green_dot.gif' title='" + i18n.tr("Machine rebooted") + "' />";
				} else {
					rebootImage = " <img src='red_dot.gif' title='" + i18n.tr("Reboot Required ") + "' />";
				}

				// TPPM KB articles carry a $$TPPM$$ marker which is shown as "_"
				String kbArticle = listData.getKbArticle();
				// The replaced text is stored only when the marker is present, e.g. 12345$$TPPM$$7
				// becomes 12345_7; a null KB article throws here.
				kbArticle = kbArticle.replace("$$TPPM$$", "_");
				if (listData.getKbArticle().contains("$$TPPM$$")) {
					listData.setKbArticle(kbArticle);
				}

				listData.setRebootImage(rebootImage);
				listData.setSystemStatusImage(systemStatus);
				listData.setAgentTypeString(agentTypeImage);
				listData.setSeverityImage(severityImage);
				// The checkbox value joins the site$patch ID and the system ID with ||, e.g.
				// 2$15||301.
				listData.setCheckBoxValue(listData.getPatchID() + "||" + listData.getSystemID());

			});

		} catch (Exception e) {
			logger.error("Exception occurred at  " + CLASS_NAME + " setWindowsPatchDeployImagesAndOtherAttributes method"
					+ e.getMessage(), e);
		}

	} // end of setWindowsPatchDeployImagesAndOtherAttributes Method

	/**
	 * @param params assigning parameters into searchValues string
	 * @return searchValues
	 */
	private static String appendFiltersQuery(Map<String, String> params) {
		// Builds AND fragments from the filter parameters, each starting with and so it can follow
		// any WHERE condition; with no filters it returns the empty string. It may add criteria
		// keys to params, which the caller must then bind, so params has to be mutable.
		StringBuilder query = new StringBuilder();

		try {

			query.append("");

			// vulnerability search
			if (params.get("vulnerabilitySearchValue") != null && !params.get("vulnerabilitySearchValue").isEmpty()) {
				// vulnerabilitySearchValue is appended as a complete condition, with nothing
				// around it but the leading and.
				query.append(" and ").append(params.get("vulnerabilitySearchValue"));
			}

			// category search
			if (params.containsKey("categoryValue") && !params.get("categoryValue").equalsIgnoreCase("All")
					&& !params.get("categoryValue").isEmpty()) {
				// Category, domain and OS filters are skipped when empty or All; domain and OS
				// lists are quoted item by item, so a,b becomes ('a','b'), while category IDs go
				// in unquoted.
				query.append(" and i.deviceCategoryId in (").append(params.get("categoryValue")).append(") ");
			}
			// Doamin search
			if (params.containsKey("domainValue") && !params.get("domainValue").equalsIgnoreCase("All")
					&& !params.get("domainValue").isEmpty()) {
				query.append(" and i.domainName in (").append("'")
						.append(params.get("domainValue").replaceAll(",", "','")).append("') ");
			}
			// OS search
			if (params.containsKey("osValue") && !params.get("osValue").equalsIgnoreCase("All")
					&& !params.get("osValue").isEmpty()) {
				query.append(" and i.ostype in (").append("'").append(params.get("osValue").replaceAll(",", "','"))
						.append("') ");
			}
			// normal search
			if (params.containsKey("searchFilterValue") && params.containsKey("searchFilterValue")
					&& !params.get("searchFilterValue").isEmpty() && !params.get("searchFilterValue").equalsIgnoreCase("")
					&& String.valueOf(params.get("searchFilter")).matches("[\\w.]+")) {
				// The column named by searchFilter is spliced only if it is word characters and
				// dots; the search text goes through :searchFilterValue and matches anywhere in
				// the column.
				query.append(" and ").append(params.get("searchFilter")).append(" like ")
						.append("concat('%', :searchFilterValue, '%')");

			}
			// advnce filter search
			if (params.containsKey("criteriaArr") && !params.get("criteriaArr").isEmpty()
					&& !params.get("criteriaArr").isEmpty()) {
				// criteriaArr holds comma-separated entries of the form column|==|code, followed
				// by |==|value for codes that compare text; entries whose column is not word
				// characters and dots or that lack the first separator are skipped.
				String[] allparamString = params.get("criteriaArr").split(","), paramValues;
				String condition;
				for (String filterParams : allparamString) {
					if (!filterParams.isEmpty() && filterParams.matches("(?s)[\\w.]+\\|==\\|.*")) {
						paramValues = filterParams.split("\\|\\=\\=\\|", -1);

						// Code 9 is =, 10 is !=, 11 is like, and any other code is not like; codes
						// 11 and 12 also wrap the value in %, so it matches anywhere.
						condition = paramValues[1].equalsIgnoreCase("9") ? "="
								: paramValues[1].equalsIgnoreCase("10") ? "!=" : paramValues[1].equalsIgnoreCase("11")
										? "like" : "not like";

						// Code 5 on ma.agenttype becomes i.isvpnclient = 0; codes 0, 1 and 2 test
						// the column for equality with the code itself and need no value part.
						if (paramValues[1].equalsIgnoreCase("5") && paramValues[0].equalsIgnoreCase("ma.agenttype")) {
							String agentLessColumnName = paramValues[0].replace("ma.agenttype", "i.isvpnclient");
							String agentLessValue = paramValues[1].replace("5", "0");
							query.append(" and ").append(agentLessColumnName).append(" = ").append(agentLessValue)
									.append(" ");
						} else if (paramValues[1].equalsIgnoreCase("0") || paramValues[1].equalsIgnoreCase("1")
								|| paramValues[1].equalsIgnoreCase("2")) {
							query.append(" and ").append(paramValues[0]).append(" = ").append(paramValues[1])
									.append(" ");
						} else {
							// The placeholder is criteria plus the entry's index, so
							// i.hostname|==|11|==|web as the first entry gives and i.hostname like
							// concat('%', :criteria0, '%') with web stored under criteria0.
							// indexOf returns the first match, so two identical entries share one
							// name.
							String criterion = "criteria" + ArrayUtils.indexOf(allparamString, filterParams);
							query.append(" and ").append(paramValues[0]).append(" ").append(condition).append(" concat('");
							if (paramValues[1].equalsIgnoreCase("12") || paramValues[1].equalsIgnoreCase("11")) {
								query.append("%");
							}
							query.append("', :").append(criterion).append(", '");
							params.put(criterion, paramValues[2]);
							if (paramValues[1].equalsIgnoreCase("12") || paramValues[1].equalsIgnoreCase("11")) {
								query.append("%");
							}
							query.append("') ");
						}
					}
				}
			}
			// Time search
			if (params.containsKey("scanTime") && !params.get("scanTime").isEmpty()
					&& params.containsKey("timeScale") && !params.get("timeScale").isEmpty()) {
				// The time column is qualified by the page's alias: p when type is WinPatch, pm on
				// the Linux scan page, pmd otherwise. timeScale follows between directly, so it
				// must hold the whole range expression; a missing type or pageType throws, and the
				// catch returns the fragments built so far.
				String tableSelected = "";
				if (params.get("type").equals("WinPatch")) { // Windows Patch Management
					tableSelected = "p";
				} else if (params.get("pageType").equals("scan")) { // Linux Patch Management Patch Scan page
					tableSelected = "pm";
				}

				else { // Linux Patch Management Patch Deploy page
					tableSelected = "pmd";
				}
				query.append(" and ").append(tableSelected).append(".").append(params.get("scanTime"))
						.append(" between ").append(params.get("timeScale"));
			}

		} catch (Exception e) {
			logger.error("Exception occurred at  " + CLASS_NAME + " appendFiltersQuery method" + e.getMessage(), e);
		}
		return query.toString();
	} // end of appendFiltersQuery Method

	/**
	 * @param locationIds
	 * @param params
	 * @return query for Linux Patch Deploy Grid
	 */
	public StringBuilder getLinuxPatchDeployQuery(String locationIds, Map<String, String> params,
			String mysqlEquiUserTimeZone) {
		// Builds the Linux deploy grid SQL over pm_deploysummary in the same way as the Windows
		// builder: sub-locations are resolved before the try, sort and dir are checked, and
		// several site IDs are quoted.
		StringBuilder query = new StringBuilder();
		if (!locationIds.contains(",")) {
			itamDao = new ITAMDAO();
			locationIds = itamDao.getSubLocationIDs(locationIds, params.get("tenantName")).toString();
		}
		try {
			// Unlike the Windows builders, size is not cast here, so a size sort orders by the
			// column as stored.
			String sort = "hostName", dir = "DESC";
			String systemType = " and i.systemId in ( " + params.get("systems") + " ) ";
			String errordescriptions = "";
			if (params.containsKey("errorDescription") && !params.get("errorDescription").isEmpty()) {
				errordescriptions = " and pmd.DeployResult LIKE concat('%', :errorDescription, '%')";
			}
			if (params.get("sort") != null && params.get("sort").matches("[\\w.]+")) {
				sort = params.get("sort");
			}
			if (params.get("dir") != null && params.get("dir").matches("(?i)asc|desc")) {
				dir = params.get("dir");
			}

			String siteArray[] = params.get("siteID").split(",");
			StringBuilder selectedSiteIds = new StringBuilder();
			String selectedSites = "";
			if (siteArray.length > 1) {
				for (int i = 0; i < siteArray.length; i++) {
					if (i > 0) {
						selectedSiteIds.append(",");
					}
					selectedSiteIds.append("'").append(siteArray[i]).append("'");
				}
			} else {
				// if there is only one site id then owerwrite the entire paramter "siteId"
				selectedSiteIds = selectedSiteIds.append(params.get("siteID"));
			}
			selectedSites = selectedSiteIds.toString();

			// grid column names are mapped to the query columns used for sorting
			String sortbyValue = sort.equalsIgnoreCase("systemStatusImage") ? "systemStatus"
					: sort.equalsIgnoreCase("statusImage") ? "deployStatus"
							: sort.equalsIgnoreCase("agentTypeString") ? "agenttype" : sort;

			// Schedule, initiation and completion times are converted from the server's global
			// zone to mysqlEquiUserTimeZone, spliced as a quoted zone name, and a null time shows
			// --. A per-system pm_patchapproval row wins over the patch's isApproved, and the
			// caller must bind :userID and :rootID.
			query.append(
					"select distinct (pmd.patchid) as patchID,i.systemid as systemID,concat('<span title=\"',i.ipAddress,'\">',i.hostname,'</span>') as hostName,sm.sitename as siteName,sm.siteID as siteID")
					.append(",i.systemstatus as systemStatus,i.isvpnclient as isvpnclient,i.IPAddress as ipAddress,ifnull(ma.agenttype,'--') as agentType,ifnull(iad.agentVersion, '--') as sapphireIMSAgentVesrion,pd.packagename as title,pmd.deploystatus as deployStatus,ifnull(date_format(convert_tz(pmd.deployscheduledtime,@@global.time_zone,'")
					.append(mysqlEquiUserTimeZone).append(
							"'),'%Y-%m-%d %H:%i:%s'),'--') as scheduleTime")
					.append(",ifnull(date_format(convert_tz(pmd.deployinitiatedtime,@@global.time_zone,'")
					.append(mysqlEquiUserTimeZone).append("'),'%Y-%m-%d %H:%i:%s'),'--') as initiatedTime,ifnull(date_format(convert_tz(pmd.deploycompletiontime,@@global.time_zone,'")
					.append(mysqlEquiUserTimeZone).append("'),'%Y-%m-%d %H:%i:%s'),'--') as completionTime,pmd.deployresult as statusDescription")
					.append(",pmd.maxretrycount as maxReTryCount,pmd.retrycount as reTryCount,if(pma.approvalstatus is null, pd.isApproved, pma.approvalstatus) as approvalStatus")
					.append(",ifnull(iad.agentVersion, '--') as agentVersion  ")
					.append("from pm_deploysummary pmd inner join inventorymaster i on  pmd.siteid=i.siteid and pmd.systemid=i.systemid ")
					.append("inner join pm_patchdetails pd on pd.patchid=pmd.patchid and pd.siteid=pmd.siteid  ")
					.append("left join pm_patchapproval pma on pma.siteid = pmd.siteid and pma.systemid = pmd.systemid and pma.patchid = pmd.patchid ")
					.append("inner join sitemaster sm on sm.siteid=pd.siteid ")
					.append("inner join locationviewdetails ld on i.siteid = ld.siteid and i.systemid = ld.systemid ")
					.append("inner join locationviewmaster lm on ld.locationid = lm.locationid ")
					.append("inner join bsmrolebasedsystem_info bsm on i.siteid = bsm.siteid and i.systemid = bsm.systemid and bsm.userid = :userID and bsm.custompoller = 2 ")
					.append("and bsm.rootid = :rootID ")
					.append("left join masteragent ma on i.SiteID = ma.SiteID and i.SystemID = ma.SystemID ")
					.append("left join imsagentdetails iad on i.SiteID = iad.SiteID and i.SystemID = iad.SystemID ")
					.append("where i.siteid in (").append(selectedSiteIds).append(") and ")
					.append("lm.locationid in (").append(locationIds).append(") ").append(systemType)
					.append(PatchManagementUtil.appendFiltersQuery(params)).append(errordescriptions)
					.append(appendDashBoardRedirectionFilterQuery(params)).append(" order by ").append(sortbyValue)
					.append(" ").append(dir);
		} catch (Exception e) {
			logger.error("Exception occurred at  " + CLASS_NAME + " getLinuxAgentQuery method" + e.getMessage(), e);
		}
		return query;
	}

	/**
	 * @param patchDeployList
	 * @param i18n
	 * 
	 *               Assign images for all the status columns in Linux patch deploy Grid
	 */
	public void setLinuxPatchDeployImagesAndOtherAttributes(List<PatchDeploy> patchDeployList, I18n i18n,
			String telantName, String mysqlEquiUserTimeZone) {

		try {
			// Updates each PatchDeploy in place with system, agent and status images and the
			// checkbox value; agent types 0, 1 and 2 get their images and anything else the ssh
			// agentless image.
			patchDeployList.forEach((listData) -> {
				String systemStatus = "", status = "", disable = "", dateValue = "", agentTypeImage = "";
				if (listData.getSystemStatus()) {
					systemStatus = "<img src='green_dot.gif' title='" + i18n.tr("Device is currently up")
							+ "' class='domians'/>";
				} else {
					systemStatus = "<img src='red_dot.gif' title='" + i18n.tr("Device is currently down")
							+ "' class='domians'/>";
				}
				if (listData.getAgentType().equalsIgnoreCase("0")) {
					agentTypeImage = "<img src='Agent.jpg' title='" + i18n.tr("Standlone Agent") + "'/>";
				} else if (listData.getAgentType().equalsIgnoreCase("1")) {
					agentTypeImage = "<img src='Master.png' title='" + i18n.tr("Master Agent") + "'/>";
				} else if (listData.getAgentType().equalsIgnoreCase("2")) {
					agentTypeImage = "<img src='SlaveAgent.png' title='" + i18n.tr("Slave Agent") + "'/>";
				}

				else {
					agentTypeImage = "<img src='ssh.bmp' title='" + i18n.tr("Agentless") + "'/>";
				}

				// deployStatus 3 is posted, 4 started, 6 succeeded, -6 and -3 failed and 12
				// aborted; any other status leaves the status image empty, as the switch has no
				// default branch.
				switch (listData.getDeployStatus()) {
				case 3: // patch deploy job posted
					status = "<img src='gray_dot.gif' title='" + i18n.tr("Deploy job posted") + "' />";
					break;
				case 4: // patch deploy job started
					status = "<img src='orange_dot.gif' title='" + i18n.tr("Deploy job started") + "' />";
					break;
				case 6: // patch deploy success
					status = "<img src='green_dot.gif' title='" + i18n.tr("Deploy success") + "' />";
					break;
				case -6: // patch deploy failed
				case -3:
					status = "<img src='red_dot.gif' title='" + i18n.tr("Deploy failed") + "' />";
					// A failed deployment stays selectable while retries remain, e.g. retry 1 of
					// at most 3; when the retry count equals the maximum the checkbox is disabled,
					// and above it the checkbox is left as it was.
					if (listData.getReTryCount() < listData.getMaxReTryCount()) {
						listData.setDisablecheckbox("");
					} else if (listData.getMaxReTryCount() >= listData.getReTryCount()) {
						listData.setDisablecheckbox("disabled");
					}
					break;
				case 12: // deployment aborted
					// Enable check box in such case.
					status = "<img src='red_dot.gif' title='" + i18n.tr("Deployment Aborted") + "' />";
					if (listData.getApprovalStatus() == 1) {
						listData.setDisablecheckbox("");
					}
				}
				// now setting the All the image and Strings
				listData.setStatusImage(status);
				listData.setAgentTypeString(agentTypeImage);
				listData.setSystemStatusImage(systemStatus);
				// The Linux checkbox value adds the site after the system, e.g. 15||301$2.
				listData.setCheckBoxValue(listData.getPatchID() + "||" + listData.getSystemID() + "$"
						+ listData.getSiteID());
			});
		} catch (Exception e) {
			logger.error("Exception occurred at  " + CLASS_NAME
					+ " setLinuxPatchDeployImagesAndOtherAttributes method" + e.getMessage(), e);
		}
	} // end of setLinuxPatchDeployImagesAndOtherAttributes Method

	/**
	 * @param missingPatches
	 * @param i18n
	 * @return list of patches which are not installed in windows.
	 */
	public List<WindowsMissingPatchesGridDTO> getWindowsMissingPatchStringValues(
			List<WindowsMissingPatchesGridDTO> missingPatches, I18n i18n) {
		// Returns a new list holding the same DTO objects, each updated in place; 100 is only the
		// initial capacity.
		List<WindowsMissingPatchesGridDTO> resultList = new ArrayList<>(100);
		missingPatches.forEach((patches) -> {
			String kbArticle = patches.getKbArticle();
			kbArticle = kbArticle.replace("$$TPPM$$", "_");
			// Download status 1 shows Downloaded and any other non-null value Not Downloaded; null
			// leaves the download status unset.
			if (patches.getStatus() != null) {
				if (patches.getStatus().equalsIgnoreCase("1")) {
					// 1 Downloaded
					patches.setDownloadStatus(i18n.tr("Downloaded"));
				} else {
					// 0 Not Downloaded
					patches.setDownloadStatus(i18n.tr("Not Downloaded"));
				}
			}
			// A missing approval counts as approved, 0 as waiting for approval, and any other
			// value as disapproved.
			if (patches.getPatchApprovalStatus() == null || patches.getPatchApprovalStatus().equalsIgnoreCase("1")) {
				patches.setApprovalString(i18n.tr("Approved"));
			}

			else if (patches.getPatchApprovalStatus().equalsIgnoreCase("0")) {
				patches.setApprovalString(i18n.tr("Waiting for approval"));
			} else {
				patches.setApprovalString(i18n.tr("Disapproved"));
			}
			if (patches.getKbArticle().contains("$$TPPM$$")) {
				patches.setKbArticle(kbArticle);
			}
			// Product type 0 or null is EXE, 1 is MSE and anything else MAC, the same codes
			// getMissingPatchesQuery filters with.
			if (patches.getProductType() == null || patches.getProductType().equalsIgnoreCase("0")) {
				patches.setProductType(i18n.tr("EXE"));
			} else if (patches.getProductType().equalsIgnoreCase("1")) {
				patches.setProductType(i18n.tr("MSE"));
			} else {
				patches.setProductType(i18n.tr("MAC"));
			}
			resultList.add(patches);
		});
		return resultList;
	}

	/**
	 * @param missingPatches
	 * @param i18n
	 * @return list of patches which are not installed in Linux.
	 */
	public List<LinuxMissingPatchesGridDTO> getLinuxMissingPatchStringValues(
			List<LinuxMissingPatchesGridDTO> missingPatches, I18n i18n) {
		List<LinuxMissingPatchesGridDTO> resultList = new ArrayList<>(100);
		missingPatches.forEach((patches) -> {
			// Here a missing approval counts as waiting, unlike the Windows list where it counts
			// as approved; 1 is approved and any other value disapproved.
			if (patches.getApprovalStatus() == null || patches.getApprovalStatus().equalsIgnoreCase("0")) {
				patches.setApprovalString(i18n.tr("Waiting for approval"));
			}

			else if (patches.getApprovalStatus().equalsIgnoreCase("1")) {
				patches.setApprovalString(i18n.tr("Approved"));
			} else {
				patches.setApprovalString(i18n.tr("Disapproved"));
			}
			resultList.add(patches);
		});
		return resultList;
	}

	/**
	 * @param filterColumns
	 * @param viewType
	 * @param i18n
	 * @param pageType
	 * @return header names for all Patch management pages
	 */
	public String[] getHeaderNames(String filterColumns, String viewType, I18n i18n, String pageType) {
		// Headers line up index by index with getColumnNames for the same arguments; only the
		// Windows deploy page appends the custom filter columns, translated, after six fixed
		// headers. filterColumns is split before the try, so a null there reaches the caller,
		// while an exception inside returns null.
		String[] filterColumnsArray = filterColumns.split(",");
		try {

			if (pageType.equalsIgnoreCase("Patch Deploy")) {

				// for localization
				for (int i = 0; i < filterColumnsArray.length; i++) {
					filterColumnsArray[i] = i18n.tr(filterColumnsArray[i]);
				}

				if (viewType.equalsIgnoreCase("WinPatch")) {
					String[] columnNames = { i18n.tr("Host Name"), i18n.tr("System Status"), i18n.tr("Status"),
							i18n.tr("System Type"), i18n.tr("Agent Version"), i18n.tr("KB Article") };

					// The cast works because addAll builds its result with the first array's
					// component type, String.
					return (String[]) ArrayUtils.addAll(columnNames, filterColumnsArray);
				} else {
					String[] columnNames = { i18n.tr("Host Name"), i18n.tr("System Status"), i18n.tr("Status"),
							i18n.tr("System Type"), i18n.tr("Agent Version"), i18n.tr("Result"),
							i18n.tr("Schedule Time"), i18n.tr("Initiated Time"), i18n.tr("Completion Time"),
							i18n.tr("Title") };

					return columnNames;
				}
			} else if (pageType.equalsIgnoreCase("Vulnerabilities")) {

				String[] columnNames = { i18n.tr("CVE Number"), i18n.tr("Product"), i18n.tr("Impact"),
						i18n.tr("Severity"), i18n.tr("Base Score"), i18n.tr("Temporal Score"), i18n.tr("KB Article") };

				return columnNames;
			} else {

				String[] columnNames = { i18n.tr("KB Article"), i18n.tr("Title"), i18n.tr("Size"),
						i18n.tr("Released Date"), i18n.tr("Installed System Count") };

				return columnNames;
			}
		} catch (Exception e) {
			logger.error("Exception occurred at  " + CLASS_NAME + " getHeaderNames method" + e.getMessage(), e);

			return null;
		}
	}

	/**
	 * @param filterColumns
	 * @param viewType
	 * @param i18n
	 * @param pageType
	 * @return column names of all patch management pages
	 */
	public String[] getColumnNames(String filterColumns, String viewType, I18n i18n, String pageType) {
		// Names are the DTO fields the grid reads, in the same order as getHeaderNames; the
		// Windows deploy page appends the custom filter columns untranslated.
		String[] filterColumnsArray = filterColumns.split(",");
		try {
			if (pageType.equalsIgnoreCase("Patch Deploy")) {
				if (viewType.equalsIgnoreCase("WinPatch")) {
					String[] columnNames = { "hostName", "systemStatusImage", "statusImage", "agentTypeString",
							"agentVersion", "kbArticle" };

					return (String[]) ArrayUtils.addAll(columnNames, filterColumnsArray);
				} else {
					String[] columnNames = { "hostName", "systemStatusImage", "statusImage", "agentTypeString",
							"agentVersion", "statusDescription", "scheduleTime", "initiatedTime", "completionTime",
							"title" };

					return columnNames;
				}
			} else if (pageType.equalsIgnoreCase("Vulnerabilities")) {
				String[] columnNames = { "cvenumber", "product", "impact", "severity", "baseScore", "temporalScore",
						"kbarticle" };
				return columnNames;
			} else {
				String[] columnNames = { "kbArticle", "title", "size", "releasedDate", "installedSystemCount" };

				return columnNames;
			}
		} catch (Exception e) {
			logger.error("Exception occurred at  " + CLASS_NAME + " getColumnNames method" + e.getMessage(), e);

			return null;
		}
	}

	/**
	 * @param patchData
	 * @return patchDeployList which consists of images, string , and process the
	 *         patch deploy data
	 */
	public List<PatchDeploy> getPatchDeployListData(List<Map<String, Object>> patchData) {
		List<PatchDeploy> patchDeployList = new ArrayList<>();
		try {
			// Each row map becomes a PatchDeploy through Jackson's convertValue, keyed by the
			// query's column aliases; if any conversion throws, the method returns null rather
			// than the partial list.
			ObjectMapper mapper = new ObjectMapper();
			patchData.forEach((patchMap) -> {
				PatchDeploy patchDeploy = mapper.convertValue(patchMap, PatchDeploy.class);
				patchDeployList.add(patchDeploy);
			});
		} catch (Exception e) {
			logger.error("Exception occurred at  " + CLASS_NAME + " getPatchDeployListData method" + e.getMessage(), e);
			return null;
		}
		return patchDeployList;
	}

	/**
	 * @param i18n
	 * @param params
	 * @return serachList
	 */
	public static List<Object> getAdvanceSearchFields(I18n i18n, Map<String, String> params) {

		// Builds one ordered map describing the four advanced-search fields, each with its
		// selected value (All when absent) and the URL that loads its options; LinkedHashMap keeps
		// this insertion order, and the list holds this one map.
		Map<String, String> searchMap = new LinkedHashMap<String, String>();
		List<Object> serachList = new ArrayList<Object>();
		// type defaults to WinPatch and rootID to 2 when the request leaves them out.
		String type = params.get("type") == null ? "WinPatch" : params.get("type");
		String rootID = params.get("rootID") == null ? "2" : params.get("rootID");
		searchMap.put("CategorySelected", params.get("categoryValue") == null ? "All" : params.get("categoryValue"));
		searchMap.put("Category", "getCategoriesForAdvanceSearch.do?");
		searchMap.put("DomainSelected", params.get("domainValue") == null ? "All" : params.get("domainValue"));
		searchMap.put("Domain", "getPatchManagementDomainsForAdvanceSearch.do?type=" + type);
		searchMap.put("OSSelected", params.get("osValue") == null ? "All" : params.get("osValue"));
		searchMap.put("OS", "getPatchManagementOperatingSystemsForAdvanceSearch.do?type=" + type);
		searchMap.put("Organization UnitSelected", params.get("selectedLocation"));
		searchMap.put("Organization Unit", "getOrganizationUnitForAdvanceSearch.do?rootID=" + rootID);
		serachList.add(searchMap);
		return serachList;
	} // end of getAdvanceSearchFields Method

	public static Map<String, String> getSelectedFields(Map<String, String> params) {
		// Keeps only category, doamin, os, rootID and ou, matching keys in any case and reading
		// each value back under that exact spelling; all other keys are dropped.
		Map<String, String> selectedFieldsMap = new HashMap<String, String>();
		for (Map.Entry<String, String> entry : params.entrySet()) {

			switch (entry.getKey().toLowerCase()) {
			case "category":
				selectedFieldsMap.put("category", params.get("category"));
				break;
			case "doamin":
				selectedFieldsMap.put("doamin", params.get("doamin"));
				break;
			case "os":
				selectedFieldsMap.put("os", params.get("os"));
				break;
			case "rootid":
				selectedFieldsMap.put("rootID", params.get("rootID"));
				break;
			case "ou":
				selectedFieldsMap.put("ou", params.get("ou"));
				break;
			default:
				break;
			}
		}
		return selectedFieldsMap;
	}
	// end of getSelectedFields Method.

	/**
	 * @param i18n
	 * @param page
	 * @return Custom filters for mentioned pages.
	 */
	public static List<Map<String, String>> getPatchManagementCustomFilters(I18n i18n, String page) {

		// Page names are matched in upper case, so patchScan and PATCHSCAN both work; any other
		// page returns null, and a null page throws.
		page = page.toUpperCase();

		switch (page) {

		case "PATCHSCAN":
			return getCustomFiltersForPatchManagement(i18n, page);

		case "WINDOWSDEPLOY":
			return getCustomFiltersForPatchManagement(i18n, page);

		}
		return null;
	}

	/**
	 * @param i18n
	 * @param page
	 * @return Custom filters based on the page name.
	 */
	private static List<Map<String, String>> getCustomFiltersForPatchManagement(I18n i18n, String page) {

		Map<String, String> fieldParams = new HashMap<String, String>();

		List<Map<String, String>> fieldList = new ArrayList<Map<String, String>>(10);

		// PATCHSCAN gets a System Type dropdown loaded from a URL and WINDOWSDEPLOY a Scan Time
		// field whose fieldURL names an HTML file; any other page would yield one empty map.
		switch (page) {

		case "PATCHSCAN":
			fieldParams.put("nameWidth", "8");
			fieldParams.put("fieldID", "System Type");
			fieldParams.put("fieldWidthPercent", "92");
			fieldParams.put("fieldWidth", "200");
			fieldParams.put("fieldURL", "getSystemTypesForPatchMangement.do?");
			fieldParams.put("functionCall", "changeSystemType");
			break;// System Type Filter

		case "WINDOWSDEPLOY":
			fieldParams.put("nameWidth", "8");
			fieldParams.put("fieldID", "Scan Time");
			fieldParams.put("fieldWidthPercent", "92");
			fieldParams.put("fieldWidth", "200");
			fieldParams.put("fieldURL", "getScanTime"); // the html file name not actual url
			fieldParams.put("functionCall", "changeTimeScale");
			break;
		}
		fieldList.add(fieldParams);

		return fieldList;
	}// end of getCustomFiltersForPatchManagement Method.

	/**
	 * @param editProfileID
	 * @param siteID
	 * @return profile id for changing the selected sites eith the corresponding
	 *         profile ids which are selected
	 */
	public static String getProfileIdOfAllSites(String editProfileID, String siteID) {
		// Removes each site's site$ prefix in turn, e.g. editProfileID 3$10,5$12 with siteID 3,5
		// gives 10,12.
		String[] siteArr = siteID.split(",");
		for (int site = 0; site < siteArr.length; site++) {
			editProfileID = editProfileID.replace(siteArr[site] + "$", "");
		}
		return editProfileID;
	}

	/**
	 * @param i18n
	 * @return systemTypes arraylist for filter in Patch scan grid(critical or
	 *         normal systems only)
	 */
	public static List<Map<String, String>> getSystemTypes(I18n i18n) {
		// Two option maps, column1 the value and column2 the translated label; Critical and Normal
		// are the values getPatchScanQuery compares systemType with, ignoring case.
		Map<String, String> systemTypes = new HashMap<>(2);
		List<Map<String, String>> fieldList = new ArrayList<Map<String, String>>(3);

		systemTypes.put("column2", i18n.tr("Critical Systems"));
		systemTypes.put("column1", "Critical");
		fieldList.add(systemTypes);
		systemTypes = new HashMap<>(2);
		systemTypes.put("column2", i18n.tr("Normal Systems"));
		systemTypes.put("column1", "Normal");
		fieldList.add(systemTypes);
		return fieldList;
	}

	/**
	 * @param params
	 * @return returning the patchType value which helps in building the query in
	 *         patch scan grid window.
	 */
	public static String gettingPatchTypeValue(Map<String, String> params) {
		// Maps type (WinPatch or LinPatch) and patchType1 (osPatches or thirdPartyPatches), both
		// ignoring case, to one of four names, e.g. LinPatch with thirdPartyPatches gives
		// LinuxTppmpatches; any other combination, missing keys included, gives the empty string.
		String patchTypeValue = "", patchType = "", returningPatchTypeValue = "";

		if (params.get("type") != null) {
			patchType = params.get("type");
		}
		if (params.get("patchType1") != null) {
			patchTypeValue = params.get("patchType1");
		}

		if (patchType.equalsIgnoreCase("WinPatch") && patchTypeValue.equalsIgnoreCase("osPatches")) {
			returningPatchTypeValue = "WindowsOspatches";
			return returningPatchTypeValue;
		} else if (patchType.equalsIgnoreCase("WinPatch") && patchTypeValue.equalsIgnoreCase("thirdPartyPatches")) {
			returningPatchTypeValue = "WindowsTppmpatches";
			return returningPatchTypeValue;
		} else if (patchType.equalsIgnoreCase("LinPatch") && patchTypeValue.equalsIgnoreCase("osPatches")) {
			returningPatchTypeValue = "LinuxOspatches";
			return returningPatchTypeValue;
		} else if (patchType.equalsIgnoreCase("LinPatch") && patchTypeValue.equalsIgnoreCase("thirdPartyPatches")) {
			returningPatchTypeValue = "LinuxTppmpatches";
			return returningPatchTypeValue;
		}
		return returningPatchTypeValue;
	}
	/**
	 * Returns the patch scan grid SQL for the type from gettingPatchTypeValue: the two Windows
	 * types share one SELECT over patch_summary or tppm_patch_summary, Linux OS reads
	 * pm_scansummary and Linux third-party tppm_patch_summary; an empty type gives the empty
	 * string. No exception is caught here, and the caller binds :time, :user and :root.
	 */
	public static String getPatchScanQuery(Map<String, String> params) {

		String osType = "";
		String scanResult = "";
		String systemType = "";
		String critical = "";
		String sort = "hostName";
		String cabfileCheckSumcolumn = "";
		String dir = "DESC";
		String status = "", patchTypeColumn = "", tableName = "";
		String errordescriptions = "";
		StringBuilder locationId = null;

		// siteID must be present; several IDs are quoted one by one, e.g. 3,5 gives '3','5', while
		// a single ID is spliced as given.
		String siteArray[] = params.get("siteID").split(",");
		StringBuilder selectedSiteIds = new StringBuilder();
		String selectedSites = "";
		if (siteArray.length > 1) {
			for (int i = 0; i < siteArray.length; i++) {
				if (i > 0) {
					selectedSiteIds.append(",");
				}
				selectedSiteIds.append("'").append(siteArray[i]).append("'");
			}
		} else {
			// if there is only one site id then owerwrite the entire paramter "siteId"
			selectedSiteIds = selectedSiteIds.append(params.get("siteID"));
		}
		selectedSites = selectedSiteIds.toString();

		// A new ITAMDAO resolves the sub-locations of locationID, or of location 2 when none is
		// given.
		ITAMDAO itamDao = new ITAMDAO();
		if (params.get("locationID") == null)
			locationId = itamDao.getSubLocationIDs("2", params.get("tenantName"));
		else
			locationId = itamDao.getSubLocationIDs(params.get("locationID"), params.get("tenantName"));

		// The error column depends on the page: p.ScanResult for WinPatch, pm.ScanStatus for Linux
		// OS patches and p.ScanResult otherwise; type, and patchType1 for Linux, must be present
		// whenever errorDescription is.
		if (params.containsKey("errorDescription") && !params.get("errorDescription").isEmpty()) {
			if (params.get("type").equals("WinPatch")) {
				errordescriptions = " and p.ScanResult LIKE concat('%', :errorDescription, '%')";
			} else {
				if (params.get("patchType1").equals("osPatches")) {
					errordescriptions = " and pm.ScanStatus LIKE concat('%', :errorDescription, '%')";
				}

				else {
					errordescriptions = " and p.ScanResult LIKE concat('%', :errorDescription, '%')";
				}
			}
		}
		if (params.get("sort") != null && params.get("sort").matches("[\\w.]+")) {
			sort = params.get("sort");
		}

		// grid column names are mapped to the query columns used for sorting
		String sortbyValue = sort.equalsIgnoreCase("agentTypeString") ? "agenttype"
				: sort.equalsIgnoreCase("systemStatusString") ? "systemStatus" : sort;

		if (params.get("dir") != null && params.get("dir").matches("(?i)asc|desc")) {
			dir = params.get("dir");
		}
		String patchType = PatchManagementUtil.gettingPatchTypeValue(params);
		StringBuilder query = new StringBuilder();
		// The systems filter ends up on Linux OS and Windows third-party scans, on Windows OS
		// scans only when a systemType parameter is present, and not on Linux third-party scans.
		if (patchType.equalsIgnoreCase("patchType") || patchType.equalsIgnoreCase("LinuxOspatches")) {

			systemType = " and i.systemId in ( " + params.get("systems") + " )";
		}

		// status is spliced as p.status=<value>, e.g. 1 gives and p.status=1; the Linux cases use
		// their own scanResult filter instead.
		if (params.get("status") != null) {
			status = " and p.status=" + params.get("status") + " ";
		}

		// Windows OS scans also return the CAB checksum and scan type, which
		// getWindowsPatchScanStringValues turns into text; Windows third-party scans return only
		// the scan type.
		if (patchType.equalsIgnoreCase("WindowsOspatches")) {
			cabfileCheckSumcolumn = ", p.CheckSum as cabFile, p.ScanType as patchscanStatus ";
			patchTypeColumn = " and pd.isTPPM=0 ";
			tableName = " FROM patch_summary p ";
			if (params.get("Dashboard") != null && params.get("status") != null) {
				status = " and p.status=" + params.get("status") + " ";
			}
			if (params.get("systemType") != null) {
				systemType = "and i.systemId in ( " + params.get("systems") + " )";
			}
		}
		if (patchType.equalsIgnoreCase("WindowsTppmpatches")) {
			cabfileCheckSumcolumn = ", p.ScanType as patchscanStatus ";
			patchTypeColumn = " and pd.isTPPM=1 ";
			tableName = " FROM tppm_patch_summary p ";
			systemType = "and i.systemId in ( " + params.get("systems") + " )";
		}
		if ((patchType.equalsIgnoreCase("WindowsOspatches") || patchType.equalsIgnoreCase("WindowsTppmpatches"))) {

			patchType = "windowsAndTppmPatches";
		}

		switch (patchType) {
		case "windowsAndTppmPatches":

			// The subquery counts each system's uninstalled patches of the chosen isTPPM value,
			// putting Service Packs and Update Rollups in missingServicePacks and the rest in
			// missingPatches; a system without any shows --. Times stored as -- or empty show
			// empty, others are converted to the :time zone. Only managed nodes of data collection
			// type 1 in type-0 location views under :root are listed, one row per summary row.
			query.append(
					"SELECT  concat(i.siteID,'$',i.systemID) as sno,concat(i.hostname,p.sno) as divID,concat(jd.schedularid,'$',jd.jobtypeid,'$',jobid)as jobData,i.HostName as hostName,i.isvpnclient as isvpnclient,ifnull(iad.agentVersion, '--') as sapphireIMSAgentVesrion,ifnull(ma.agenttype,'--') as agentType,if(p.LastScanned='--' or p.LastScanned='','',date_format(convert_tz(p.LastScanned,@@global.time_zone,:time),'%Y-%m-%d %H:%i:%s'))as lastScanned")
					.append(cabfileCheckSumcolumn)
					.append(",p.ScanResult as scanResult,p.SystemID as systemID,ifnull(pr.missingPatches , '--') as missingPatches,ifnull(pr.missingServicePacks, '--') as missingServicePacks,p.AgentVersion as agentVersion,i.IPAddress as ipAddress,")

					.append(" if(p.ScheduleTime='--' or p.ScheduleTime='','',date_format(convert_tz(p.ScheduleTime,@@global.time_zone,:time),'%Y-%m-%d %H:%i:%s')) as scheduledTime,")
					.append(" if(p.InitiatedTime='--' or p.InitiatedTime='','',date_format(convert_tz(p.InitiatedTime,@@global.time_zone,:time),'%Y-%m-%d %H:%i:%s')) as initiatedTime,i.osType as osType,i.SystemStatus as systemStatus,i.siteid as siteID,sm.sitename as siteName ")
					.append(tableName)
					.append(" inner join inventorymaster i on p.siteid = i.siteid and p.systemid = i.systemid ")
					.append(" LEFT join (Select pr.siteid,pr.systemid,SUM(if(UpdateClassification in('Service Packs','Update Rollups'),1,0)) as missingServicePacks,")
					.append(" SUM(if(UpdateClassification in('Service Packs','Update Rollups'),0,1)) as missingPatches from patch_details pd,")
					.append(" patch_report pr where  pd.SiteID=pr.SiteID ").append(patchTypeColumn)
					.append(" and pd.patchid=pr.patchid and ").append(" pr.Installed=0 group by pr.siteid,pr.systemid) pr on pr.siteid=i.siteid and pr.systemid =i.systemID ")

					.append(" inner join sitemaster sm on i.siteid = sm.siteid ")
					.append(" left join jobstatusdetails jd on p.systemid=jd.systemid and jd.siteid=p.siteid left join masteragent ma on ma.siteid=i.siteid and ma.systemid=i.systemid left join imsagentdetails iad on i.SiteID = iad.SiteID and i.SystemID = iad.SystemID ")
					.append(" inner join locationviewdetails lvd on lvd.siteid = i.siteid and lvd.systemid = i.systemID inner join locationviewmaster lvm on lvd.locationid = lvm.locationid ")
					.append(" inner join bsmrolebasedsystem_info bsi on bsi.SiteID = i.SiteID and bsi.SystemID = i.SystemID and bsi.UserID = :user and bsi.Custompoller = 2 and bsi.RootID = :root")

					.append(" where i.siteid in(").append(selectedSites)
					.append(") and lvd.type=0 and lvd.rootid=:root and i.managenode=1 ").append(systemType)
					.append(" and lvm.locationId in (").append(locationId).append(") ").append(status)

					.append(PatchManagementUtil.appendFiltersQuery(params)).append(errordescriptions)
					.append(" and datacollectiontype=1 group by p.sno,p.siteid ").append(" order by ")
					.append(sortbyValue).append(" ").append(dir);
			break;
		case "LinuxOspatches":
			// systemType critical or normal, in any case, keeps iscriticalsystem 1 or 0; All, an
			// absent key or any other value keeps both.
			if (params.get("systemType") != null && !params.get("systemType").equalsIgnoreCase("All")
					&& params.get("systemType").equalsIgnoreCase("critical"))
				critical = " and pmo.iscriticalsystem=1 ";
			else if (params.get("systemType") != null && !params.get("systemType").equalsIgnoreCase("All")
					&& params.get("systemType").equalsIgnoreCase("normal"))
				critical = " and pmo.iscriticalsystem=0 ";
			else
				critical = " and pmo.iscriticalsystem in (0,1) ";
			// osType All or absent adds no filter; otherwise it is spliced as the osid value.
			osType = params.get("osType") == null || params.get("osType").equalsIgnoreCase("All") ? ""
					: " and pmo.osid=" + params.get("osType");

			scanResult = params.get("status") == null ? "" : " and pm.scanResult=" + params.get("status");

			// Reads pm_scansummary directly, with the OS flavour from pm_mappedostype and
			// pm_ostype; pm.scanstatus comes back as scanResult and pm.scanresult as scanStatus,
			// the number getLinuxPatchScanStringValues turns into its message.
			query.append(
					"select distinct concat(i.siteID,'$',i.systemID) as sno,i.hostname as hostName,i.IPAddress as ipAddress,i.isvpnclient as isvpnclient,i.systemstatus as systemStatus,ifnull(iad.agentVersion, '--') as sapphireIMSAgentVesrion,ifnull(ma.agenttype,'--') as agentType,pm.missingpatches as 'missingPatches',DATE_FORMAT")
					.append(" (convert_tz(pm.scanscheduledtime,@@global.time_zone,:time),'%Y-%m-%d %H:%i:%s') as scheduledTime,")
					.append(" DATE_FORMAT(convert_tz(pm.scaninitiatedtime,@@global.time_zone,:time),'%Y-%m-%d %H:%i:%s') as initiatedTime,")
					.append(" DATE_FORMAT(convert_tz(pm.lastscannedtime,@@global.time_zone,:time),'%Y-%m-%d %H:%i:%s') as lastScanned,")
					.append(" pm.scanstatus as scanResult,pm.scanresult as scanStatus,po.ostype as osFlavour,pm.siteid as siteID,sm.sitename siteName")
					.append(" from pm_scansummary pm inner join inventorymaster i on i.siteid=pm.siteid and i.systemid=pm.systemid inner join sitemaster sm on i.siteid=sm.siteid")
					.append(" inner join locationviewdetails lvd on lvd.siteid = i.siteid and lvd.systemid = i.systemID inner join locationviewmaster lvm on lvd.locationid = lvm.locationid")
					.append(" left join masteragent ma on i.SiteID = ma.SiteID and i.SystemID = ma.SystemID")
					.append(" left join imsagentdetails iad on i.SiteID = iad.SiteID and i.SystemID = iad.SystemID")
					.append(" inner join pm_mappedostype pmo on pmo.siteid=i.siteid and pmo.systemid=i.systemid")
					.append(" inner join pm_ostype po on pmo.osid=po.osid ")
					.append(" inner join bsmrolebasedsystem_info brsi on brsi.siteid=i.siteid and brsi.systemid=i.systemid")
					.append(" where pm.systemid=i.systemid and pm.siteid=i.siteid and pmo.osid=po.osid and i.siteid=pmo.siteid")
					.append(" and pmo.systemid=i.systemid and pm.siteid=sm.siteid and pm.siteid in(").append(selectedSites)
					.append(") and brsi.siteID=i.siteID")
					.append(" AND brsi.systemID=i.systemID AND brsi.userID = :user AND brsi.custompoller = 2 AND brsi.rootid = :root ")
					.append(systemType).append(" and lvm.locationId in( ").append(locationId).append(") ")
					.append(critical).append(osType).append(scanResult).append(" ")
					.append(PatchManagementUtil.appendFiltersQuery(params)).append(errordescriptions)
					.append(" and i.managenode=1 ").append(" order by ").append(sortbyValue).append(" ").append(dir);

			break;
		case "LinuxTppmpatches":

			// Linux third-party scans reuse the Windows SELECT shape over tppm_patch_summary with
			// isTPPM=1, add the OS flavour and criticality joins, keep data collection type 4 and
			// group by p.sno alone.
			patchTypeColumn = " and pd.isTPPM=1 ";
			tableName = " FROM tppm_patch_summary p ";
			if (params.get("systemType") != null
					&& !params.get("systemType").equalsIgnoreCase("All")
					&& params.get("systemType").equalsIgnoreCase("critical"))
				critical = " and pmo.iscriticalsystem=1 ";
			else if (params.get("systemType") != null && !params.get("systemType").equalsIgnoreCase("All")
					&& params.get("systemType").equalsIgnoreCase("normal"))
				critical = " and pmo.iscriticalsystem=0 ";
			else
				critical = " and pmo.iscriticalsystem in (0,1) ";
			osType = params.get("osType") == null || params.get("osType").equalsIgnoreCase("All") ? ""
					: " and pmo.osid=" + params.get("osType");
			scanResult = params.get("status") == null ? "" : " and p.ScanResult=" + params.get("status");
			query.append(
					"SELECT concat(i.siteID,'$',i.systemID) as sno,concat(i.hostname,p.sno) as divID,concat(jd.schedularid,'$',jd.jobtypeid,'$',jobid)as jobData,i.HostName as hostName,i.isvpnclient as isvpnclient,ifnull(iad.agentVersion, '--') as sapphireIMSAgentVesrion,ifnull(ma.agenttype,'--') as agentType,if(p.LastScanned='--' or p.LastScanned='','',date_format(convert_tz(p.LastScanned,@@global.time_zone,:time),'%Y-%m-%d %H:%i:%s'))as lastScanned")
					.append(",p.ScanResult as scanResult,p.Status as scanStatus,po.ostype as osFlavour,p.SystemID as systemID,ifnull(pr.missingPatches , '--') as missingPatches,ifnull(pr.missingServicePacks, '--') as missingServicePacks,")

					.append(" if(p.ScheduleTime='--' or p.ScheduleTime='','',date_format(convert_tz(p.ScheduleTime,@@global.time_zone,:time),'%Y-%m-%d %H:%i:%s')) as scheduledTime,")
					.append(" if(p.InitiatedTime='--' or p.InitiatedTime='','',date_format(convert_tz(p.InitiatedTime,@@global.time_zone,:time),'%Y-%m-%d %H:%i:%s')) as initiatedTime,i.osType as osType,i.SystemStatus as systemStatus,i.siteid as siteID,sm.sitename as siteName ")
					.append(tableName)
					.append(" inner join inventorymaster i on p.siteid = i.siteid and p.systemid = i.systemid ")
					.append(" LEFT join (Select pr.siteid,pr.systemid,SUM(if(UpdateClassification in('Service Packs','Update Rollups'),1,0)) as missingServicePacks,")
					.append(" SUM(if(UpdateClassification in('Service Packs','Update Rollups'),0,1)) as missingPatches from patch_details pd,")
					.append(" patch_report pr where  pd.SiteID=pr.SiteID ").append(patchTypeColumn)
					.append(" and pd.patchid=pr.patchid and ").append(" pr.Installed=0 group by pr.siteid,pr.systemid) pr on pr.siteid=i.siteid and pr.systemid =i.systemID ")
					.append(" inner join sitemaster sm on i.siteid = sm.siteid ")
					.append(" left join jobstatusdetails jd on p.systemid=jd.systemid and jd.siteid=p.siteid left join masteragent ma on ma.siteid=i.siteid and ma.systemid=i.systemid left join imsagentdetails iad on i.SiteID = iad.SiteID and i.SystemID = iad.SystemID ")
					.append(" inner join locationviewdetails lvd on lvd.siteid = i.siteid and lvd.systemid = i.systemID inner join locationviewmaster lvm on lvd.locationid = lvm.locationid")
					.append(" inner join bsmrolebasedsystem_info bsi on bsi.SiteID = i.SiteID and bsi.SystemID = i.SystemID and bsi.UserID = :user and bsi.Custompoller = 2 and bsi.RootID = :root")
					.append(" inner join pm_mappedostype pmo on pmo.siteid=i.siteid and pmo.systemid=i.systemid ")
					.append(" inner join pm_ostype po on pmo.osid=po.osid ").append(" where i.siteid in(")
					.append(selectedSites).append(") and lvd.type=0 and lvd.rootid=:root and i.managenode=1 ")
					.append(" and lvm.locationId in (").append(locationId).append(") ").append(critical).append(osType)
					.append(scanResult).append(" ").append(PatchManagementUtil.appendFiltersQuery(params))
					.append(errordescriptions).append(" and i.managenode=1 ")
					.append(" and datacollectiontype=4 group by p.sno ").append(" order by ")
					.append(sortbyValue).append(" ").append(dir);
			break;
		// An empty patch type lands here, and the method returns the empty string.
		default:
			break;
		}
		return query.toString();
	}

	/**
	 * Returns the search dropdown options as comma-joined objects in single quotes, column1 the
	 * column that appendFiltersQuery accepts as searchFilter (word characters and dots) and
	 * column2 the translated label; a page not listed returns the empty string.
	 */
	public String getSearchDropDownFilters(String type, String page, I18n i18n) {
		String filterColumn = "";
		try {
			if (page.equalsIgnoreCase("Patch Deploy")) {

				if (type.equalsIgnoreCase("WinPatch")) {
					filterColumn = "{'column2': '" + i18n.tr("Host Name") + "', 'column1': 'i.hostname'},"

							+ "{'column2': '" + i18n.tr("KB Article") + "', 'column1': 'p.kbarticleid'},"

							+ "{'column2': '" + i18n.tr("Status") + "', 'column1': 'p.status'},"

							+ "{'column2': '" + i18n.tr("Bulletin ID") + "', 'column1': 'pd.BulletinID'}";

				} else {
					filterColumn = "{'column2': '" + i18n.tr("Host Name") + "', 'column1': 'i.hostname'},"

							+ "{'column2': '" + i18n.tr("Title") + "', 'column1': 'pd.packagename'},"

							+ "{'column2': '" + i18n.tr("Status") + "', 'column1': 'pmd.deployresult'}";

				}
			}

			else if (page.equalsIgnoreCase("Installed Patches")) {

				filterColumn = "{'column2': '" + i18n.tr("Kb Article") + "', 'column1': 'pd.kbarticleid'},"

						+ "{'column2': '" + i18n.tr("Title") + "', 'column1': 'pd.title'}";
			}

			else if (page.equalsIgnoreCase("Missing Patches")) {

				if (type.equalsIgnoreCase("WinPatch")) {
					filterColumn = "{'column2': '" + i18n.tr("KB Article") + "', 'column1': 'pd.kbarticleID'},"

							+ "{'column2': '" + i18n.tr("Status") + "', 'column1': 'pd.downloadstatus'},"

							+ "{'column2': '" + i18n.tr("Bulletin ID") + "', 'column1': 'pd.bulletinID'},"

							+ "{'column1': 'approvalStatus'," + "'column2': '" + i18n.tr("Approval Status") + "'}";
				}

				else {
					filterColumn = "{'column2': '" + i18n.tr("Title") + "', 'column1': 'pd.packagename'}";
				}

			}
		} catch (Exception e) {
			logger.error("Exception occurred at  " + CLASS_NAME + " getSearchDropDownFilters method" + e.getMessage(),
					e);
		}
		return filterColumn;
	}

	/**
	 * @param i18n
	 * @param type
	 * @return column names for Patch scan pages
	 */
	public static String[] getPatchScanPageColumnAndHeaderNamesForLinux(I18n i18n, int type) {

		// type 1 gives grid field names and any other value the translated headers, aligned index
		// by index, from hostName with Host Name to scanResult with Scan Result.
		if (type == 1) {
			String[] columnNames = { "hostName", "systemStatusString", "agentTypeString", "sapphireIMSAgentVesrion",
					"osFlavour", "missingPatches", "scheduledTime", "initiatedTime", "lastScanned", "scanStatusString",
					"scanResult" };

			return columnNames;
		} else {
			String[] headerNames = { i18n.tr("Host Name"), i18n.tr("System Status"), i18n.tr("System Type"),
					i18n.tr("Agent Version"), i18n.tr("OS Flavor"), i18n.tr("Missing Patches"), i18n.tr("Scheduled Time"),
					i18n.tr("Initiated Time"), i18n.tr("Last Scanned Time"), i18n.tr("Scan Status"), i18n.tr("Scan Result") };

			return headerNames;
		}
	}

	/**
	 * @param i18n
	 * @return map of values for the severity filter in Patch Management
	 */
	public static Map<String, String> getSeverityMap(I18n i18n) {

		// Ordered from All to Unknown, keyed by the values getMissingPatchesQuery compares
		// severity with; there All adds no filter and Unknown matches an empty severity.
		Map<String, String> severityMap = new LinkedHashMap<String, String>(5);

		severityMap.put("All", i18n.tr("All"));
		severityMap.put("Critical", i18n.tr("Critical"));
		severityMap.put("Important", i18n.tr("Important"));
		severityMap.put("Moderate", i18n.tr("Moderate"));
		severityMap.put("Low",i18n.tr("Low"));
		severityMap.put("Unknown", i18n.tr("Unknown"));
		return severityMap;
	}

	public static Map<String, String> getPatchTypeValue(I18n i18n) {

		// Keys are the two patchType1 values gettingPatchTypeValue recognises, in display order.
		Map<String, String> patchTypeValue = new LinkedHashMap<String, String>(2);
		patchTypeValue.put("osPatches", i18n.tr("OS Patches"));
		patchTypeValue.put("thirdPartyPatches", i18n.tr("Third Party Patches"));
		return patchTypeValue;
	}

	/**
	 * @param locationIds
	 * @param string
	 * @param params
	 * @return Installed Patches Query In Windows
	 */
	public StringBuilder getWindowsInstalledPatchesQuery(String locationIds, String string,
			Map<String, String> params) {
		StringBuilder query = new StringBuilder();
		// Sub-locations are resolved only when a tenantName is given; otherwise a single location
		// ID is used as given.
		if (!locationIds.contains(",") && params.get("tenantName") != null) {
			itamDao = new ITAMDAO();
			locationIds = itamDao.getSubLocationIDs(locationIds, params.get("tenantName")).toString();
		}

		String systemType = " and i.systemId in ( " + params.get("systems") + " ) ";
		try {
			// The default order is the release date, newest first; a size sort is cast to decimal
			// so it orders numerically.
			String sort = "releasedDate", dir = "DESC";
			if (params.get("sort") != null && params.get("sort").matches("[\\w.]+")) {
				sort = params.get("sort").equals("size") ? "cast(size as decimal)" : params.get("sort");
			}
			if (params.get("dir") != null && params.get("dir").matches("(?i)asc|desc")) {
				dir = params.get("dir");
			}

			String siteArray[] = params.get("siteID").split(",");
			StringBuilder selectedSiteIds = new StringBuilder();
			String selectedSites = "";
			if (siteArray.length > 1) {
				for (int i = 0; i < siteArray.length; i++) {
					if (i > 0) {
						selectedSiteIds.append(",");
					}
					selectedSiteIds.append("'").append(siteArray[i]).append("'");
				}
			} else {
				// if there is only one site id then owerwrite the entire paramter "siteId"
				selectedSiteIds = selectedSiteIds.append(params.get("siteID"));
			}
			selectedSites = selectedSiteIds.toString();

			// One row per patch and site among installed patches (pr.installed=1): group_concat
			// lists the IDs of the systems that have it and count gives installedSystemCount,
			// while host and agent columns come from one system of the group. The caller binds
			// :userID and :rootID.
			query.append(
					"select i.HostName as hostName,i.IPAddress as ipAddress,i.isvpnclient as isvpnclient,ifnull(ma.agenttype,'--') as agentType,ifnull(iad.agentVersion, '--') as sapphireIMSAgentVesrion,pd.kbarticleid as kbArticle,pd.title as title,pd.size as size,pd.dateposted as releasedDate,group_concat(i.systemid) as ")
					.append("systemIDString,pd.updateid as updateId,pd.siteid as siteID,sm.sitename as siteName,count(i.systemid) as installedSystemCount ")
					.append("from patch_details pd inner join patch_report pr on pd.siteid=pr.siteid and pd.patchid=pr.patchid ")
					.append("inner join inventorymaster i on i.siteid=pr.siteid and i.systemid=pr.systemid ")
					.append("inner join sitemaster sm on sm.siteid=pd.siteid ")
					.append("inner join locationviewdetails ld on i.siteid = ld.siteid and i.systemid = ld.systemid ")
					.append("inner join locationviewmaster lm on ld.locationid = lm.locationid ")
					.append("inner join bsmrolebasedsystem_info bsm on i.siteid = bsm.siteid and i.systemid = bsm.systemid and bsm.userid = :userID ")
					.append("and bsm.custompoller = 2 and bsm.rootid = :rootID ")
					.append("left join masteragent ma on i.SiteID = ma.SiteID and i.SystemID = ma.SystemID ")
					.append("left join imsagentdetails iad on i.SiteID = iad.SiteID and i.SystemID = iad.SystemID ")

					.append("where i.siteid in (").append(selectedSites)
					.append(") and i.managenode=1 and pr.installed=1 ").append("and lm.locationid in (")
					.append(locationIds).append(") ").append(" AND ld.type=0 ").append(systemType)
					.append(PatchManagementUtil.appendFiltersQuery(params))
					.append(appendDashBoardRedirectionFilterQuery(params)).append(" group by pd.siteid,pd.patchid order by ")
					.append(sort).append(" ").append(dir);
		} catch (Exception e) {
			logger.error(
					"Exception occurred at  " + CLASS_NAME + " getWindowsInstalledPatchesQuery method" + e.getMessage(),
					e);
		}
		return query;
	}

	private String appendDashBoardRedirectionFilterQuery(Map<String, String> params) {

		// Adds the dashboard drill-down filters; like appendFiltersQuery, every fragment starts
		// with and, and an absent or empty key adds nothing.
		StringBuilder query = new StringBuilder();

		try {
			// product type
			if (params.containsKey("productType") && !params.get("productType").isEmpty()) {
				// Any non-empty productType limits rows to Service Packs and Update Rollups.
				query.append(
						" and ( pd.UpdateClassification ='Service Packs' OR pd.UpdateClassification ='Update Rollups' )");
			}
			// product
			if (params.containsKey("product") && !params.get("product").isEmpty()) {
				// With product set, installedType os keeps patches whose product's first comma
				// part occurs in the system's OS type, a productType keeps the product as named,
				// and otherwise patches for products other than the OS are kept. A missing
				// installedType, or a missing productType on the second test, throws, and the
				// catch returns the fragments built so far.
				if (!params.get("installedType").isEmpty() && params.get("installedType").equalsIgnoreCase("os")) {
					query.append(" and locate(substring_index(pd.Product,',',1),i.ostype) and pd.product ='")
							.append(params.get("product")).append("' ");
				} else if (!params.get("productType").isEmpty()) {
					query.append(" and pd.product ='").append(params.get("product")).append("' ");
				} else {
					query.append(" and !locate(substring_index(pd.Product,',',1),i.ostype) and pd.product ='")
							.append(params.get("product")).append("' ");
				}
			}

			// Internal status
			if (params.containsKey("internalstatus") && !params.get("internalstatus").isEmpty()) {
				// For WinPatch, -6 expands to the failure group (-3,-11,-6,11) and 4 to the posted
				// group (1,2,3,4), the codes the deploy grid shows as Posted; other values match
				// exactly. Other types compare pmd.deploystatus with the value.
				if (params.get("type").equalsIgnoreCase("WinPatch")) {
					if (params.get("internalstatus").equals("-6")) {
						query.append(" and p.internalstatus in ").append("(-3,-11,-6,11)").append(" ");
					}

					else if (params.get("internalstatus").equals("4")) {
						query.append(" and p.internalstatus in ").append("(1,2,3,4)").append(" ");
					} else {
						query.append(" and p.internalstatus=").append(params.get("internalstatus")).append(" ");
					}

				} else {
					query.append(" and pmd.deploystatus=").append(params.get("internalstatus")).append(" ");
				}
			}

		} catch (Exception e) {
			logger.error(
					"Exception occurred at  " + CLASS_NAME + " getWindowsInstalledPatchesQuery method" + e.getMessage(),
					e);
		}

		return query.toString();

	}

	/**
	 * Returns the missing patches grid SQL: the two Windows types share a SELECT over
	 * patch_details and patch_report with pr.installed=0, Linux OS reads pm_patchdetails and Linux
	 * third-party patch_details; an empty type matches no case and gives the empty string.
	 * Approval filters depend on patchType (approve, deploy, All) and systemType. No exception is
	 * caught here, and the caller binds :user and :root, plus :product and :classification when
	 * those filters are on.
	 */
	public static String getMissingPatchesQuery(Map<String, String> params) {

		String critical = "";
		StringBuilder query = new StringBuilder();
		StringBuilder locationId = null;
		String systemIds = "", datacollectiontype = "";
		// A new ITAMDAO resolves the sub-locations of locationID, or of location 2 when none is
		// given.
		ITAMDAO itamDao = new ITAMDAO();
		if (params.get("locationID") == null)
			locationId = itamDao.getSubLocationIDs("2", params.get("tenantName"));
		else
			locationId = itamDao.getSubLocationIDs(params.get("locationID"), params.get("tenantName"));
		String type = params.get("type") == null || params.get("type").equalsIgnoreCase("WinPatch") ? "WinPatch"
				: params.get("type");

		// The Linux OS case orders by sort; the Windows case orders by orderBy, which defaults to
		// DatePosted, and Linux third-party adds no ORDER BY.
		String sort = "patchID", dir = "DESC";
		if (params.get("sort") != null && params.get("sort").matches("[\\w.]+")) {
			sort = params.get("sort");
		}
		if (params.get("dir") != null && params.get("dir").matches("(?i)asc|desc")) {
			dir = params.get("dir");
		}
		String approveColumn = "", approvalWhereClause = "", patchTypeOs = "", approvalStatus = "",
				approvalColumn = "", criticalJoin = "", criticalWhereClause = "", dashBoardLocate = "";
		String dynamicColumns = "", servicePackUpdateRollupFilter = "";
		String patchType = gettingPatchTypeValue(params);
		// siteID must be present; several IDs are quoted one by one, a single ID is spliced as
		// given.
		String siteArray[] = params.get("siteID").split(",");
		StringBuilder selectedSiteIds = new StringBuilder();
		String selectedSites = "";
		if (siteArray.length > 1) {
			for (int i = 0; i < siteArray.length; i++) {
				if (i > 0) {
					selectedSiteIds.append(",");
				}
				selectedSiteIds.append("'").append(siteArray[i]).append("'");
			}
		} else {
			// if there is only one site id then owerwrite the entire paramter "siteId"
			selectedSiteIds = selectedSiteIds.append(params.get("siteID"));
		}
		selectedSites = selectedSiteIds.toString();

		// Windows OS keeps isTPPM 0, Windows third-party keeps isTPPM 1 with a non-empty download
		// URL; both take their grid columns from dynamicColumns, which must begin with a comma
		// because it follows pr.systemid directly.
		if (patchType.equalsIgnoreCase("WindowsOspatches")) {
			patchTypeOs = " and pd.isTPPM in(0) ";
			datacollectiontype = " and i.datacollectiontype=1 ";
			dynamicColumns = params.get("dynamicColumns");
		}
		if (patchType.equalsIgnoreCase("WindowsTppmpatches")) {
			patchTypeOs = " and pd.isTPPM in(1) and pds.DownloadURL !='' ";
			datacollectiontype = " and i.datacollectiontype=1 ";
			dynamicColumns = params.get("dynamicColumns");
		}

		if ((patchType.equalsIgnoreCase("WindowsOspatches") || patchType.equalsIgnoreCase("WindowsTppmpatches"))) {

			patchType = "windowsAndTppmPatches";
		}

		switch (patchType) {
		case "windowsAndTppmPatches":

			if (params.get("systems") != null) {
				systemIds = " and i.systemId in (" + params.get("systems") + ")";
			}
			// deploy with normal systems first requires approved patches; the branches below may
			// replace or extend this condition.
			if ("deploy".equalsIgnoreCase(params.get("patchType"))
					&& "normal".equalsIgnoreCase(params.get("systemType"))) {
				approvalColumn = ",pd.ApprovalStatus as patchApprovalStatus ";
				approvalStatus = " and pd.ApprovalStatus=1 ";
			}

			if (params.get("patchType") != null && !params.get("patchType").equalsIgnoreCase("All")) {
				// approve lists patches still open: the given approvalStatus, else 0 and 2; any
				// other patchType value appends approvalstatus=1. In the non-approve
				// normal-systems case no patchApprovalStatus column is set here, and
				// getWindowsMissingPatchStringValues shows rows without it as Approved.
				if (params.get("patchType").equalsIgnoreCase("approve")) {

					if (params.get("approvalStatus") != null) {
						approvalStatus = " and pd.ApprovalStatus= " + params.get("approvalStatus") + " ";
					} else {
						approvalStatus = " and pd.ApprovalStatus in (0,2) ";
					}

					if (params.get("systemType") == null || params.get("systemType").equalsIgnoreCase("All")) {
						approvalColumn = ",pd.ApprovalStatus as patchApprovalStatus ";
					} else if (params.get("systemType").equalsIgnoreCase("critical")) {
						approvalColumn = ",pd.ApprovalStatus as patchApprovalStatus ";
					} else {
						approvalColumn = ",pd.ApprovalStatus as patchApprovalStatus ";
					}

				} else {
					if (params.get("systemType") == null || params.get("systemType").equalsIgnoreCase("All")) {
						approvalStatus += " and pd.approvalstatus=1 ";
						approvalColumn = ",pd.ApprovalStatus as patchApprovalStatus ";
					} else if (params.get("systemType").equalsIgnoreCase("critical")) {
						approvalStatus += " and pd.approvalstatus=1 ";
						approvalColumn = ",pd.ApprovalStatus as patchApprovalStatus ";
					} else {
						approvalStatus += " and pd.approvalstatus=1 ";
					}
				}

			} else {
				// With patchType absent or All, a given approvalStatus filters exactly and is
				// spliced unquoted.
				if (params.get("approvalStatus") != null) {
					approvalStatus = " and pd.ApprovalStatus= " + params.get("approvalStatus") + " ";
				}
				if (params.get("systemType") == null || params.get("systemType").equalsIgnoreCase("All")) {
					approvalColumn = ",pd.ApprovalStatus as patchApprovalStatus ";
				} else if (params.get("systemType").equalsIgnoreCase("critical")) {
					approvalColumn = ",pd.ApprovalStatus as patchApprovalStatus ";
				} else {
					approvalColumn = ",pd.ApprovalStatus as patchApprovalStatus ";
				}

			}

			String date = "", classification = "", product = "", severity = "", orderBy = " DatePosted ",
					searchValues = "";

			// size sorts numerically through a decimal cast; any other accepted sort name is used
			// as given.
			if (params.get("sort") != null && params.get("sort").matches("[\\w.]+")) {
				orderBy = params.get("sort").equals("size") ? "cast(pd.size as decimal)" : params.get("sort");

			}
			if (params.get("dir") != null && params.get("dir").matches("(?i)asc|desc")) {
				dir = params.get("dir");
			}

			if (params.get("date") != null && !params.get("date").equalsIgnoreCase("All")) {
				// Only the opening quote is written here, so timeScale must supply the rest of the
				// between range, closing quote included.
				date = "  and date_format(DatePosted,'%Y/%m/%d') between  '" + params.get("timeScale") + "'";
			}

			if (params.get("severity") != null && !params.get("severity").equalsIgnoreCase("All")) {
				// Unknown is turned into an empty severity, matching rows whose severity is empty
				// text.
				String paramvalue = params.get("severity");
				if (paramvalue.equalsIgnoreCase("Unknown"))
					paramvalue = "";
				severity = " and severity='" + paramvalue + "'";
			}
			// to get data from the dashboard for patch compliance.
			if (params.get("Dashboard") != null) {
				// From the dashboard, product without servicePackUpdateRollup keeps non-OS patches
				// and missingType os keeps OS patches, both excluding Service Packs. Dashboard yes
				// filters by ApprovalStatus 1, 0 or 2, or all three; any other value keeps
				// approved only. A categoryValue then replaces both the locate filter and the
				// approval filter, and servicePackUpdateRollup with packType replaces the locate
				// filter again, so the order of these checks decides the outcome.
				if (params.get("product") != null && params.get("servicePackUpdateRollup") == null) {
					dashBoardLocate = " and !locate(substring_index(pd.Product,',',1),i.ostype) and pd.UpdateClassification !='Service Packs' ";
				}
				if (params.get("missingType") != null && params.get("missingType").equalsIgnoreCase("os")) {
					dashBoardLocate = " and locate(substring_index(pd.Product,',',1),i.ostype) and pd.UpdateClassification !='Service Packs' ";
				}
				if (params.get("Dashboard").equalsIgnoreCase("yes")) {
					if ((params.get("ApprovalStatus") != null)
							&& (params.get("ApprovalStatus").equalsIgnoreCase("1"))) {
						approvalStatus += " and pd.ApprovalStatus=1 ";
					} else if ((params.get("ApprovalStatus") != null)
							&& (params.get("ApprovalStatus").equalsIgnoreCase("0"))) {
						approvalStatus += " and pd.ApprovalStatus=0 ";
					}

					else if ((params.get("ApprovalStatus") != null)
							&& (params.get("ApprovalStatus").equalsIgnoreCase("2"))) {
						approvalStatus += " and pd.ApprovalStatus=2 ";
					}

					else {
						approvalStatus += " and pd.ApprovalStatus in(0,1,2) ";
					}
				} else {
					approvalStatus += " and pd.ApprovalStatus=1 ";
				}
				if (params.get("systemType") == null || params.get("systemType").equalsIgnoreCase("All")) {
					approvalColumn = ",pd.ApprovalStatus as patchApprovalStatus ";
				} else if (!params.get("systemType").equalsIgnoreCase("critical")) {
					approvalColumn = ",pd.ApprovalStatus as patchApprovalStatus ";
				}

				if (params.get("categoryValue") != null) {
					dashBoardLocate = " and i.DeviceCategoryID=" + params.get("categoryValue") + " and pr.installed=0 ";
					approvalStatus = " and pd.ApprovalStatus in (0,1,2) ";
				}
				if (params.get("servicePackUpdateRollup") != null && params.get("packType") != null) {
					dashBoardLocate = " and locate(substring_index(pd.Product,',',1),i.ostype) and (pd.UpdateClassification='"
							+ params.get("packType") + "' OR pd.UpdateClassification='Update Rollups') ";
				}
			}

			if (params.get("product") != null && !params.get("product").equalsIgnoreCase("All")) {
				product = product.replace("+", " ");
				// EXE, MSE and MAC map to Product 0, 1 and 2, the codes
				// getWindowsMissingPatchStringValues shows back as those names; any other product
				// name binds to :product.
				if (params.get("product").equals("EXE"))
					product = " and Product='0'";
				else if (params.get("product").equals("MSE"))
					product = " and Product='1'";
				else if (params.get("product").equals("MAC"))
					product = " and Product='2'";
				else
					product = " and Product=:product";
			}

			// The classification value is bound through :classification rather than spliced.
			if (params.get("classification") != null && !params.get("classification").equalsIgnoreCase("All")) {
				classification = " and UpdateClassification=:classification";
			}

			// kbarticleID, bulletinID and status each overwrite searchValues, so when several are
			// given status wins over bulletinID, which wins over kbarticleID; quotes are stripped
			// from the text before it is spliced.
			if (params.get("kbarticleID") != null && !params.get("kbarticleID").equalsIgnoreCase("")) {
				searchValues = params.get("kbarticleID").replace("\'", "").replace("\"", "");
				searchValues = " and pd.kbarticleID like '%" + searchValues + "%' ";
			}

			if (params.get("bulletinID") != null && !params.get("bulletinID").equalsIgnoreCase("")) {
				searchValues = params.get("bulletinID").replace("\'", "").replace("\"", "");
				searchValues = " and pd.bulletinID like '%" + searchValues + "%' ";
			}

			if (params.get("status") != null && !params.get("status").equalsIgnoreCase("")) {
				searchValues = params.get("status").replace("\'", "").replace("\"", "");
				searchValues = " and pd.downloadstatus=" + searchValues + " ";
			}

			if (params.get("servicePackUpdateRollup") != null
					&& params.get("servicePackUpdateRollup").equalsIgnoreCase("yes")
					&& params.get("packType") == null) {
				// Applies only when packType is absent; with a packType the dashboard branch above
				// already filters the classification.
				servicePackUpdateRollupFilter = " and ( pd.UpdateClassification ='Service Packs' OR pd.UpdateClassification ='Update Rollups' ) ";
			}

			// Rows group per patch and site; affectedNodes lists the systems missing the patch and
			// pr.systemid is one of them. Rows are ordered by orderBy and dir, then severity
			// ascending.
			query.append(
					"SELECT  concat(pd.siteid,'$',pd.PatchID) as sno,group_concat(pr.systemid) as 'affectedNodes',pr.systemid ")
					.append(dynamicColumns).append(approvalColumn).append(" from patch_details pd ")
					.append(" inner join patch_report pr on pd.siteid=pr.siteid and pd.patchid=pr.patchid inner join sitemaster sm on sm.siteid=pd.siteid")
					.append(" inner join patch_downloads pds on pd.siteid=pds.SiteID and pd.patchid=pds.patchid ")
					.append(" inner join inventorymaster i on i.siteid=pr.siteid and i.systemid=pr.systemid")
					.append(" inner join locationviewdetails lvd on lvd.siteid=i.siteid and lvd.systemid=i.systemid")
					.append(" inner join locationviewmaster lvm on lvm.locationid=lvd.locationid")
					.append(" left join masteragent ma on ma.siteid=i.siteid and ma.systemid=i.systemid")
					.append(" left join imsagentdetails iad on ma.siteid=iad.siteid and ma.systemid = iad.systemid")
					.append(" inner join bsmrolebasedsystem_info bsi  on i.siteid = bsi.siteid and i.systemID=bsi.systemid")
					.append(" and bsi.userid = :user and bsi.custompoller = 2 and bsi.rootid = :root")
					.append(criticalJoin).append(" where  pr.installed = 0 and i.siteid in (").append(selectedSites)
					.append(")").append(criticalWhereClause).append(approvalStatus).append(" and i.managenode=1 ")
					.append(systemIds).append(" and lvd.locationid in(").append(locationId).append(") ")
					.append(datacollectiontype).append(searchValues).append(" ").append(dashBoardLocate).append(date)
					.append(severity).append(product).append(patchTypeOs).append(classification)
					.append(PatchManagementUtil.appendFiltersQuery(params)).append(servicePackUpdateRollupFilter)

					.append(" group by pd.patchid,pd.siteid order by ").append(orderBy).append(" ").append(dir)
					.append(" ,severity asc ");
			break;
		case "LinuxOspatches":
			// For Linux OS patches, approval is per system on critical systems (pm_patchapproval)
			// and per patch otherwise (isApproved). deploy lists approved patches, any other
			// non-All patchType lists unapproved ones (0 or 2, or no approval row on critical
			// systems), and All lists every approval state; systemType narrows to critical (1),
			// normal (0) or both.
			if (params.get("patchType") != null && !params.get("patchType").equalsIgnoreCase("All")) {
				if (params.get("patchType").equalsIgnoreCase("deploy")) {
					if (params.get("systemType") == null || params.get("systemType").equalsIgnoreCase("All"))

					{
						approveColumn = ",ifnull(if(pmo.iscriticalsystem = 0,pd.isapproved,pa.approvalstatus),0) as 'approvalStatus' ";
						critical = " left join pm_patchapproval pa on pd.patchid=pa.patchid and pd.siteid=pa.siteid and pa.systemid = i.systemid ";
						approvalWhereClause = " and (pd.IsApproved =1 or pa.approvalstatus=1)  and pmo.IsCriticalSystem in (1,0) ";

					} else if (params.get("systemType").equalsIgnoreCase("critical")) {
						critical = " inner join pm_patchapproval pa on pd.patchid=pa.patchid and pd.siteid=pa.siteid and pa.systemid = i.systemid ";
						approveColumn = ",pa.approvalstatus as approvalStatus ";
						approvalWhereClause = " and pa.ApprovalStatus = 1  and pmo.IsCriticalSystem = 1";
					} else {
						approveColumn = ", pd.isapproved as approvalStatus ";

						approvalWhereClause = " and pd.IsApproved = 1 and pmo.IsCriticalSystem = 0 ";

					}

				} else {
					if (params.get("systemType") == null || params.get("systemType").equalsIgnoreCase("All")) {
						approveColumn = ", pd.isapproved as approvalStatus ";
						critical = " left join pm_patchapproval pa on pd.patchid=pa.patchid and pd.siteid=pa.siteid and pa.systemid = i.systemid ";

						approvalWhereClause = " and if(pmo.IsCriticalSystem=0,pd.IsApproved in (0,2),(pa.siteid is null or pa.ApprovalStatus = 2)) and pmo.IsCriticalSystem in (1,0) ";

					} else if (params.get("systemType").equalsIgnoreCase("critical")) {
						approveColumn = ",if(pa.siteid is null,'0', pa.approvalstatus) as approvalStatus ";
						critical = " left join pm_patchapproval pa on pd.patchid=pa.patchid and pd.siteid=pa.siteid and pa.systemid = i.systemid ";
						approvalWhereClause = " and (pa.siteID is null or pa.ApprovalStatus = 2) and pmo.IsCriticalSystem = 1 ";
					} else {
						approveColumn = ", pd.isapproved as approvalStatus ";

						approvalWhereClause = " and pd.IsApproved in (0,2) and pmo.IsCriticalSystem = 0 ";

					}

				}

			} else {
				// The systems list filters here only when patchType is absent or All.
				if (params.get("systems") != null) {
					systemIds = " and i.systemId in (" + params.get("systems") + ")";
				}
				if (params.get("systemType") == null || params.get("systemType").equalsIgnoreCase("All")) {
					approveColumn = ",ifnull(if(pmo.iscriticalsystem = 0,pd.isapproved,pa.approvalstatus),0) as 'approvalStatus' ";
					critical = " left join pm_patchapproval pa on pd.patchid=pa.patchid and pd.siteid=pa.siteid and pa.systemid = i.systemid ";
					approvalWhereClause = " and pmo.IsCriticalSystem in (1,0) ";
				} else if (params.get("systemType").equalsIgnoreCase("critical")) {
					approveColumn = ",ifnull(if(pmo.iscriticalsystem = 0,pd.isapproved,pa.approvalstatus),0) as 'approvalStatus' ";
					critical = " left join pm_patchapproval pa on pd.patchid=pa.patchid and pd.siteid=pa.siteid and pa.systemid = i.systemid ";

					approvalWhereClause = " and  pd.isapproved in(0,1,2) and pmo.IsCriticalSystem = 1 ";

				} else {
					approveColumn = ", pd.isapproved as 'approvalStatus' ";

					approvalWhereClause = " and pd.IsApproved in (0,1,2) and pmo.IsCriticalSystem = 0 ";

				}
			}

			// osType All or absent adds no filter; any product value, All included, adds the
			// :product filter on the package name.
			String osType = params.get("osType") == null || params.get("osType").equalsIgnoreCase("All") ? ""
					: " and pmo.osid=" + params.get("osType");
			String productType = params.get("product") == null ? ""
					: " and pd.packageName=:product";
			// One row per patch and site, with the distinct affected systems listed and counted
			// and the approval column chosen above, ordered by sort and dir.
			query.append(
					"select distinct concat(pd.patchid,'$',pd.siteID) as sno,pd.patchid as patchID,i.HostName as hostName,i.isvpnclient as isvpnclient,ifnull(iad.agentVersion, '--') as sapphireIMSAgentVesrion,ifnull(ma.agenttype,'--') as agentType,pd.packagename as packageName")
					.append(",pd.version as patchVersion,po.ostype as osType,pd.siteid as siteID,group_concat(distinct pm.systemid) as affectedNodes, count(distinct pm.systemid) as systemCount")
					.append(approveColumn)
					.append(" from pm_patchdetails pd inner join pm_scandetails pm on pd.patchid=pm.patchid and pd.siteid=pm.siteid")
					.append(" inner join pm_mappedostype pmo on pmo.siteid=pd.siteid inner join pm_ostype po on pd.osid=po.osid ")
					.append(" inner join inventorymaster i on i.systemid = pm.systemid and i.siteid = pm.siteid and i.systemid  = pmo.systemid")
					.append(" inner join locationviewdetails lvd on i.siteid = lvd.siteid and i.systemid = lvd.systemid ")
					.append(" inner join locationviewmaster lvm on lvd.locationid = lvm.locationid ")
					.append(" left join masteragent ma on ma.siteid = i.siteid and ma.systemid=i.systemid left join imsagentdetails iad on i.SiteID = iad.SiteID and i.SystemID = iad.SystemID ")
					.append(" inner join bsmrolebasedsystem_info brsi on brsi.siteID=i.siteID AND brsi.systemID=i.systemID AND brsi.userID =:user")
					.append(" AND brsi.custompoller = 2 AND brsi.rootid =:root ").append(critical)
					.append(" where pd.siteid in (").append(selectedSites).append(")").append(productType)
					.append(" and pm.IsInstalled = 0 and i.managenode=1 and lvm.locationID in ").append("(")
					.append(locationId).append(") ")
					.append(systemIds).append(approvalWhereClause).append(osType).append(" ")
					.append(PatchManagementUtil.appendFiltersQuery(params)).append(" group by pd.patchid,pd.siteid ")
					.append(" order by ").append(sort).append(" ").append(dir);

			break;

		case "LinuxTppmpatches":
			// Linux third-party patches use the Windows third-party approval rules over
			// patch_details, but with grid columns fixed here instead of taken from
			// dynamicColumns, data collection type 4 and no ORDER BY.
			patchTypeOs = " and pd.isTPPM in(1) ";
			datacollectiontype = " and i.datacollectiontype=4 ";

			dynamicColumns = ",i.HostName as hostName,i.isvpnclient as isvpnclient,i.IPAddress as ipAddress,ifnull(ma.agenttype,'--') as agentType,ifnull(iad.agentVersion, '--') as sapphireIMSAgentVesrion,kbarticleid as kbArticle,UpdateID as patchVersion,Title as packageName,sm.sitename as siteName,count(distinct pr.systemid) as 'systemCount' ";

			if ("deploy".equalsIgnoreCase(params.get("patchType"))
					&& "normal".equalsIgnoreCase(params.get("systemType"))) {
				approvalColumn = ",pd.ApprovalStatus as approvalStatus ";
				approvalStatus = " and pd.ApprovalStatus=1 ";
			}

			if (params.get("patchType") != null && !params.get("patchType").equalsIgnoreCase("All")) {
				if (params.get("patchType").equalsIgnoreCase("approve")) {

					if (params.get("approvalStatus") != null) {
						approvalStatus = " and pd.ApprovalStatus= " + params.get("approvalStatus") + " ";
					} else {
						approvalStatus = " and pd.ApprovalStatus in (0,2) ";
					}

					if (params.get("systemType") == null || params.get("systemType").equalsIgnoreCase("All")) {
						approvalColumn = ",pd.ApprovalStatus as approvalStatus ";
					} else if (params.get("systemType").equalsIgnoreCase("critical")) {
						approvalColumn = ",pd.ApprovalStatus as approvalStatus ";
					} else {
						approvalColumn = ",pd.ApprovalStatus as approvalStatus ";
					}
				} else {
					if (params.get("systemType") == null || params.get("systemType").equalsIgnoreCase("All")) {
						approvalStatus += " and pd.approvalstatus=1 ";
						approvalColumn = ",pd.ApprovalStatus as approvalStatus ";
					} else if (params.get("systemType").equalsIgnoreCase("critical")) {
						approvalStatus += " and pd.approvalstatus=1 ";
						approvalColumn = ",pd.ApprovalStatus as approvalStatus ";
					} else {
						approvalStatus += " and pd.approvalstatus=1 ";
					}
				}

			} else {
				if (params.get("approvalStatus") != null) {
					approvalStatus = " and pd.ApprovalStatus= " + params.get("approvalStatus") + " ";
				}
				if (params.get("systemType") == null || params.get("systemType").equalsIgnoreCase("All")) {
					approvalColumn = ",pd.ApprovalStatus as approvalStatus ";
				} else if (params.get("systemType").equalsIgnoreCase("critical")) {
					approvalColumn = ",pd.ApprovalStatus as approvalStatus ";
				} else {
					approvalColumn = ",pd.ApprovalStatus as approvalStatus ";
				}

			}

			query.append("SELECT concat(pd.siteid,'$',pd.PatchID) as sno,group_concat(pr.systemid) as 'affectedNodes',pr.systemid ")
					.append(dynamicColumns).append(approvalColumn).append(" from patch_details pd ")

					.append(" inner join patch_report pr on pd.siteid=pr.siteid and pd.patchid=pr.patchid inner join sitemaster sm on sm.siteid=pd.siteid")
					.append(" inner join inventorymaster i on i.siteid=pr.siteid and i.systemid=pr.systemid")
					.append(" inner join locationviewdetails lvd on lvd.siteid=i.siteid and lvd.systemid=i.systemid")
					.append(" inner join locationviewmaster lvm on lvm.locationid=lvd.locationid")
					.append(" left join masteragent ma on ma.siteid=i.siteid and ma.systemid=i.systemid")
					.append(" left join imsagentdetails iad on ma.siteid=iad.siteid and ma.systemid = iad.systemid")
					.append(" inner join bsmrolebasedsystem_info bsi  on i.siteid = bsi.siteid and i.systemID=bsi.systemid")
					.append(" and bsi.userid = :user and bsi.custompoller = 2 and bsi.rootid = :root")
					.append(" where  pr.installed = 0 and  i.siteid in (").append(selectedSites).append(")")
					.append(approvalStatus).append(" and i.managenode=1 ").append(" and lvd.locationid in(")
					.append(locationId).append(") ")

					.append(datacollectiontype).append(PatchManagementUtil.appendFiltersQuery(params))

					.append(" group by pd.patchid,pd.siteid ");
			break;

		}
		return query.toString();
	}

	/**
	 * @param params
	 * @return customized Columns queries
	 */
	public static String replaceDynamicColumns(Map<String, String> params) {
		// Quotes each custom column name and joins them, e.g. size,status gives 'size','status';
		// the last character cut off is the trailing comma. A missing customColumns throws
		// NullPointerException.
		String columnNames[] = params.get("customColumns").split(",");
		StringBuilder columns = new StringBuilder();
		for (int i = 0; i < columnNames.length; i++) {
			columns.append("'").append(columnNames[i]).append("',");
		}
		return columns.toString().substring(0, columns.length() - 1);
	} // end of replaceDynamicColumns

	/**
	 * @param params
	 * @return Customized Columns for Missing Patches
	 */
	public static List getDynamicColumnOrderForMissingPatches(Map<String, String> params, I18n i18n) {
		// One grid column descriptor per recognised custom column, in the given order; names match
		// exactly, unlike the patch scan version, and unknown ones are skipped.
		String columnNames[] = params.get("customColumns").split(",");

		List orderedDynamicColumns = new LinkedList<>();
		Map<String, String> columnDetailsMap;
		for (String columnName : columnNames) {
			columnDetailsMap = new HashMap<>();
			switch (columnName) {
			case "size":
				columnDetailsMap.put("dataIndex", "size");
				columnDetailsMap.put("name", i18n.tr("Size (KB)"));
				columnDetailsMap.put("align", "center");
				columnDetailsMap.put("sortable", "true");
				columnDetailsMap.put("width", "150");
				orderedDynamicColumns.add(columnDetailsMap);
				break;
			case "status":
				columnDetailsMap.put("dataIndex", "status");
				columnDetailsMap.put("name", i18n.tr("Status"));
				columnDetailsMap.put("align", "center");
				columnDetailsMap.put("sortable", "true");
				columnDetailsMap.put("width", "150");
				columnDetailsMap.put("renderer", "renderDownloadStatus");
				orderedDynamicColumns.add(columnDetailsMap);
				break;
			case "releaseDate":
				columnDetailsMap.put("dataIndex", "releaseDate");
				columnDetailsMap.put("align", "center");
				columnDetailsMap.put("name", i18n.tr("Released Date"));
				columnDetailsMap.put("sortable", "true");
				columnDetailsMap.put("width", "200");
				orderedDynamicColumns.add(columnDetailsMap);
				break;
			case "systemCount":
				columnDetailsMap.put("dataIndex", "systemCount");
				columnDetailsMap.put("align", "center");
				columnDetailsMap.put("renderer", "renderSystemCount");
				columnDetailsMap.put("sortable", "true");
				columnDetailsMap.put("width", "200");
				columnDetailsMap.put("name", i18n.tr("Affected Systems"));
				orderedDynamicColumns.add(columnDetailsMap);
				break;
			case "bulletinID":
				columnDetailsMap.put("dataIndex", "bulletinID");
				columnDetailsMap.put("align", "center");
				columnDetailsMap.put("sortable", "true");
				columnDetailsMap.put("width", "200");
				columnDetailsMap.put("name", i18n.tr("Bulletin ID"));
				orderedDynamicColumns.add(columnDetailsMap);
				break;
			case "description":
				columnDetailsMap.put("dataIndex", "description");
				columnDetailsMap.put("align", "center");
				columnDetailsMap.put("sortable", "false");
				columnDetailsMap.put("width", "300");
				columnDetailsMap.put("name", i18n.tr("Description"));
				orderedDynamicColumns.add(columnDetailsMap);
				break;
			case "classification":
				columnDetailsMap.put("dataIndex", "classification");
				columnDetailsMap.put("align", "center");
				columnDetailsMap.put("sortable", "false");
				columnDetailsMap.put("width", "200");
				columnDetailsMap.put("name", i18n.tr("Classification"));
				orderedDynamicColumns.add(columnDetailsMap);
				break;
			case "productType":
				columnDetailsMap.put("dataIndex", "productType");
				columnDetailsMap.put("align", "center");
				columnDetailsMap.put("sortable", "false");
				columnDetailsMap.put("renderer", "renderProductType");
				columnDetailsMap.put("width", "200");
				columnDetailsMap.put("name", i18n.tr("Product Type"));
				orderedDynamicColumns.add(columnDetailsMap);
				break;
			}
		}
		return orderedDynamicColumns;
	} // end of getDynamicColumnOrderForMissingPatches Method

	/**
	 * @param params
	 * @return customColumn names
	 */
	public static String getMissingPatchesColumnNames(Map<String, String> params) {
		// Starts from four fixed fields and appends each recognised custom column; status becomes
		// downloadStatus, the field getWindowsMissingPatchStringValues fills.
		String columnNames[] = params.get("customColumns").split(",");
		String columns = "kbArticle,packageName,severity,approvalString";
		for (String col : columnNames) {
			switch (col) {
			case "size":
				columns += ",size";
				break;
			case "status":
				columns += ",downloadStatus";
				break;
			case "releaseDate":
				columns += ",releaseDate";
				break;
			case "systemCount":
				columns += ",systemCount";
				break;
			case "bulletinID":
				columns += ",bulletinID";
				break;
			case "description":
				columns += ",description";
				break;
			case "classification":
				columns += ",classification";
				break;
			case "productType":
				columns += ",productType";
				break;
			}
		}
		return columns;
	} // end of getMissingPatchesColumnNames Method

	/**
	 * @param i18n
	 * @param type
	 * @return columnNames or headerNames based of type value
	 */
	public String[] getLinuxColumnAndHeaderNames(I18n i18n, int type) {

		// type 1 gives field names and any other value the translated headers, aligned index by
		// index; approvalString is the field getLinuxMissingPatchStringValues fills.
		if (type == 1) { // for columnNames

			String[] columnNames = { "packageName", "patchVersion", "approvalString", "osType", "systemCount" };

			return columnNames;
		} else {// for header Names

			String[] headerNames = { i18n.tr("Title"), i18n.tr("Version"), i18n.tr("Approval Status"),
					i18n.tr("OS Flavour"), i18n.tr("Affected Systems") };

			return headerNames;
		}
	} // end of getLinuxColumnAndHeaderNames Method

	/**
	 * @param parameters
	 * @return for customizedColumnName for Patch scan pages
	 */
	public static String getmissingColumnsNamesForPatchScan(Map<String, String> parameters) {
		// Four fixed fields, then the recognised custom columns in the given order, matched
		// exactly; lastScanned,foo adds only lastScanned.
		String columnNames[] = parameters.get("customColumns").split(",");
		String columns = "hostName,systemStatusString,agentTypeString,sapphireIMSAgentVesrion";
		for (String col : columnNames) {
			switch (col) {
			case "missingPatches":
				columns += ",missingPatches";
				break;
			case "missingServicePacks":
				columns += ",missingServicePacks";
				break;
			case "scheduledTime":
				columns += ",scheduledTime";
				break;
			case "initiatedTime":
				columns += ",initiatedTime";
				break;
			case "lastScanned":
				columns += ",lastScanned";
				break;
			case "scanResult":
				columns += ",scanResult";
				break;
			case "osType":
				columns += ",osType";
				break;
			case "cabFile":
				columns += ",cabFile";
				break;

			case "patchscanStatus":
				columns += ",patchscanStatus";
				break;
			}
		}
		return columns;
	} // end of getmissingColumnsNamesForPatchScan Method

	/**
	 * @param params
	 * @return Customized Columns for Patch Scan Grid
	 */
	public static List getDynamicColumnOrderForPatchScan(Map<String, String> params, I18n i18n) {
		// Names are matched in upper case, so missingpatches and missingPatches both give the
		// Missing Patches column; the CAB File descriptor carries a renderer but no dataIndex.
		String columnNames[] = params.get("customColumns").split(",");

		List orderedDynamicColumns = new LinkedList<>();
		Map<String, String> columnDetailsMap;
		for (int i = 0; i < columnNames.length; i++) {
			columnDetailsMap = new HashMap<>();

			switch (columnNames[i].toUpperCase()) {
			case "MISSINGPATCHES":
				columnDetailsMap.put("dataIndex", "missingPatches");
				columnDetailsMap.put("name", i18n.tr("Missing Patches"));
				columnDetailsMap.put("align", "right");
				columnDetailsMap.put("renderer", "renderMissingPatch");
				columnDetailsMap.put("sortable", "true");
				columnDetailsMap.put("width", "150");
				orderedDynamicColumns.add(columnDetailsMap);
				break;
			case "MISSINGSERVICEPACKS":
				columnDetailsMap.put("dataIndex", "missingServicePacks");
				columnDetailsMap.put("name", i18n.tr("Missing Service Packs"));
				columnDetailsMap.put("renderer", "renderMissingServicepack");
				columnDetailsMap.put("align", "right");
				columnDetailsMap.put("sortable", "true");
				columnDetailsMap.put("width", "150");
				orderedDynamicColumns.add(columnDetailsMap);
				break;
			case "SCHEDULEDTIME":
				columnDetailsMap.put("dataIndex", "scheduledTime");
				columnDetailsMap.put("align", "left");
				columnDetailsMap.put("name", i18n.tr("Scheduled Time"));
				columnDetailsMap.put("sortable", "true");
				columnDetailsMap.put("width", "180");
				orderedDynamicColumns.add(columnDetailsMap);
				break;
			case "INITIATEDTIME":
				columnDetailsMap.put("dataIndex", "initiatedTime");
				columnDetailsMap.put("align", "left");
				columnDetailsMap.put("name", i18n.tr("Initiated Time"));
				columnDetailsMap.put("renderer", "renderInitiatedTime");
				columnDetailsMap.put("sortable", "true");
				columnDetailsMap.put("width", "180");
				orderedDynamicColumns.add(columnDetailsMap);
				break;
			case "LASTSCANNED":
				columnDetailsMap.put("dataIndex", "lastScanned");
				columnDetailsMap.put("align", "left");
				columnDetailsMap.put("sortable", "false");
				columnDetailsMap.put("name", i18n.tr("Last Scanned Time"));
				columnDetailsMap.put("width", "180");
				orderedDynamicColumns.add(columnDetailsMap);
				break;
			case "SCANRESULT":
				columnDetailsMap.put("dataIndex", "scanResult");
				columnDetailsMap.put("align", "left");
				columnDetailsMap.put("sortable", "false");
				columnDetailsMap.put("name", i18n.tr("Scan Result"));
				columnDetailsMap.put("width", "150");
				orderedDynamicColumns.add(columnDetailsMap);
				break;
			case "OSTYPE":
				columnDetailsMap.put("dataIndex", "osType");
				columnDetailsMap.put("align", "left");
				columnDetailsMap.put("sortable", "false");
				columnDetailsMap.put("name", i18n.tr("OS Type"));
				columnDetailsMap.put("width", "180");
				orderedDynamicColumns.add(columnDetailsMap);
				break;

			case "CABFILE":
				columnDetailsMap.put("renderer", "renderCabfilechecksum");
				columnDetailsMap.put("align", "left");
				columnDetailsMap.put("sortable", "true");
				columnDetailsMap.put("name", i18n.tr("CAB File"));
				columnDetailsMap.put("width", "90");
				orderedDynamicColumns.add(columnDetailsMap);
				break;
			case "PATCHSCANSTATUS":
				columnDetailsMap.put("dataIndex", "patchscanStatus");
				columnDetailsMap.put("renderer", "renderpatchScanStatus");
				columnDetailsMap.put("align", "left");
				columnDetailsMap.put("sortable", "true");
				columnDetailsMap.put("name", i18n.tr("Scan Type"));
				columnDetailsMap.put("width", "120");
				orderedDynamicColumns.add(columnDetailsMap);
				break;
			}

		}
		return orderedDynamicColumns;

	} // end of getDynamicColumnOrderForPatchScan Method

	/**
	 * @param patchScanList
	 * @param i18n
	 * @return patchScanList with string values in Linux Patch Scan Grid
	 */
	public static List<LinuxPatchScanGridDTO> getLinuxPatchScanStringValues(List<LinuxPatchScanGridDTO> patchScanList,
			I18n i18n) {
		// System status true or 1, in any case, is up and anything else down; scan status 1
		// completed, -1 failed and any other value newly posted. A null status or agent type
		// throws, and nothing here catches it.
		List<LinuxPatchScanGridDTO> resultList = new ArrayList<>(100);
		patchScanList.forEach((patches) -> {
			if (patches.getSystemStatus().equalsIgnoreCase("true") || patches.getSystemStatus().equalsIgnoreCase("1")) {
				patches.setSystemStatusString(i18n.tr("Device is currently up"));
			} else {
				patches.setSystemStatusString(i18n.tr("Device is currently down"));
			}
			if (patches.getAgentType().equalsIgnoreCase("0")) {
				patches.setAgentTypeString(i18n.tr("Standalone Agent"));
			} else if (patches.getAgentType().equalsIgnoreCase("1")) {
				patches.setAgentTypeString(i18n.tr("Master Agent"));
			} else if (patches.getAgentType().equalsIgnoreCase("2")) {
				patches.setAgentTypeString(i18n.tr("Slave Agent"));
			}

			else {
				patches.setAgentTypeString(i18n.tr("Agentless"));
			}
			if (patches.getScanStatus() == 1) {
				patches.setScanStatusString(i18n.tr("The scan job completed successfully"));
			}

			else if (patches.getScanStatus() == -1) {
				patches.setScanStatusString(i18n.tr("Job failed"));
			} else {
				patches.setScanStatusString(i18n.tr("New scan job posted"));
			}

			resultList.add(patches);
		});
		return resultList;
	} // end of getLinuxPatchScanStringValues method

	/**
	 * @param patchScanList
	 * @param i18n
	 * @param latestchecksum
	 * @return patchScanList with string values in Windows Patch Scan Grid
	 */
	public static List<PatchScanGridDataDTO> getWindowsPatchScanStringValues(List<PatchScanGridDataDTO> patchScanList,
			I18n i18n, String latestchecksum) {
		// cabFile holds the checksum from the Windows OS scan query; for offline scans
		// (patchscanStatus 0) it is compared with latestchecksum to show Up to date or Out of
		// date, while online scans or an empty checksum show No CAB file. patchscanStatus is
		// replaced by its text afterwards, so the CAB check has to run first.
		List<PatchScanGridDataDTO> resultList = new ArrayList<>(100);
		patchScanList.forEach((patches) -> {
			if (patches.getSystemStatus().equalsIgnoreCase("true") || patches.getSystemStatus().equalsIgnoreCase("1")) {
				patches.setSystemStatusString(i18n.tr("Device is currently up"));
			} else {
				patches.setSystemStatusString(i18n.tr("Device is currently down"));
			}
			if (patches.getAgentType().equalsIgnoreCase("0")) {
				patches.setAgentTypeString(i18n.tr("Standalone Agent"));
			} else if (patches.getAgentType().equalsIgnoreCase("1")) {
				patches.setAgentTypeString(i18n.tr("Master Agent"));
			} else if (patches.getAgentType().equalsIgnoreCase("2")) {
				patches.setAgentTypeString(i18n.tr("Slave Agent"));
			}

			else {
				patches.setAgentTypeString(i18n.tr("Agentless"));
			}
			if (patches.getCabFile() == null || patches.getCabFile().isEmpty()) {
				patches.setCabFile(i18n.tr("No CAB file"));
			} else if (patches.getPatchscanStatus().equalsIgnoreCase("0")) {
				if (patches.getCabFile().equals(latestchecksum)) {
					patches.setCabFile(i18n.tr("Up to date"));

				} else {
					patches.setCabFile(i18n.tr("Out of date"));
				}

			} else {

				patches.setCabFile(i18n.tr("No CAB file"));

			}
			if (patches.getPatchscanStatus().equalsIgnoreCase("0")) {
				patches.setPatchscanStatus(i18n.tr("Offline patch scan"));
			} else {
				patches.setPatchscanStatus(i18n.tr("Online patch scan"));
			}

			resultList.add(patches);
		});
		return resultList;
	} // end of getWindowsPatchScanStringValues method

	/**
	 * @param confValues
	 * @return data which are used for executing other patch management functions with given values
	 */
	public Map<String, String> parseRequestParam(String confValues) {
		// Splits comma-separated key=value pairs, e.g. type=WinPatch,sort=hostName gives two
		// entries; a token without = maps its key to the empty string, a token such as a=b=c or a
		// bare = makes the whole result null, and a later duplicate key overwrites an earlier one.
		String key, val, tokVal;
		StringTokenizer strTokValues = new StringTokenizer(confValues, ",");
		Map<String, String> params = new HashMap<>();
		while (strTokValues.hasMoreTokens()) {
			tokVal = strTokValues.nextToken();
			String[] subTok = tokVal.split("=");
			if (subTok.length > 0 && subTok.length <= 2) { // Its valid entry, so process it.
				try {
					key = subTok[0];
				} catch (Exception ex) { // Bad key
					return null;
				}

				try {
					val = subTok[1];
				} catch (Exception ex) { // Bad Value
					val = "";
				}

				params.put(key, val); // Add to HashMap.

			} else {
				return null;
			}
		}
		return params;
	}// end of parseRequestParam Method

	/**
	 * @param patchdeployList
	 * @param i18n
	 * @return patchdeployList with agent type strings and TPPM KB articles resolved
	 */

	public static List<PatchDeploy> getInstalledPatchStringValues(List<PatchDeploy> patchdeployList, I18n i18n) {

		// Gives the same agent type texts as the scan lists; the KB article marker becomes _ only
		// on rows that carry it, and a null KB article throws.
		List<PatchDeploy> resultList = new ArrayList<>(100);

		patchdeployList.forEach((patches) -> {

			String kbArticle = patches.getKbArticle();
			kbArticle = kbArticle.replace("$$TPPM$$", "_");

			if (patches.getAgentType().equalsIgnoreCase("0")) {
				patches.setAgentTypeString(i18n.tr("Standalone Agent"));
			} else if (patches.getAgentType().equalsIgnoreCase("1")) {
				patches.setAgentTypeString(i18n.tr("Master Agent"));
			} else if (patches.getAgentType().equalsIgnoreCase("2")) {
				patches.setAgentTypeString(i18n.tr("Slave Agent"));
			}

			else {
				patches.setAgentTypeString(i18n.tr("Agentless"));
			}

			// TPPM KB articles carry a $$TPPM$$ marker which is shown as "_"
			if (patches.getKbArticle().contains("$$TPPM$$")) {
				patches.setKbArticle(kbArticle);
			}
			resultList.add(patches);
		});
		return resultList;
	} // end of getInstalledPatchStringValues method

	/**
	 * @param params
	 * @return CVE details Query for Vulnerabilities
	 */
	public String getVulnerabilityDetialsQuery(Map<String, String> params) {
		// Lists one row per CVE, product and KB mapping, leaving out products whose description
		// contains MAC; a missing impact, severity or score shows --, as does a remediation KB
		// that does not start with KB and contain a digit. The aliases are the field names
		// getColumnNames gives for the Vulnerabilities page, and sorting defaults to cvenumber
		// ascending.
		StringBuilder query = new StringBuilder();
		try {
			String dir = "ASC", sort = "cvenumber";
			if (params.get("sort") != null && params.get("sort").matches("[\\w.]+")) {
				sort = params.get("sort");
			}
			if (params.get("dir") != null && params.get("dir").matches("(?i)asc|desc")) {
				dir = params.get("dir");
			}
			query.append(
					"select cm.CVENumber as cvenumber, cpd.ProductDescription as product, ifnull(ctd.impact,'--') as impact, ")
					.append("ifnull(ctd.Severity, '--') as severity,ifnull(css.baseScore, '--') as baseScore, ifnull(css.TemporalScore, '--') as temporalScore, ")
					.append("if(cr.kbarticle like 'KB%'  and cr.kbarticle REGEXP '[0-9]' ,cr.kbarticle,'--') as kbarticle from cvemaster cm ")
					.append("inner join cvekbarticlemap ckm on cm.cveid = ckm.cveid ")
					.append("inner join cveproductdetails cpd on ckm.productid = cpd.productid  ")
					.append("inner join cvethreatdetails ctd on ctd.cveid = ckm.cveid and ctd.productid = ckm.productid  ")
					.append("left join cvescoresets css on css.cveid = ckm.cveid and css.productid = ckm.productid ")

					.append("inner join cveremediation cr on cr.kbid = ckm.kbid ")
					.append(" where cpd.ProductDescription not like '%MAC%' ")
					.append(PatchManagementUtil.appendCVEFilter(params)).append(" order by ").append(sort).append(" ")
					.append(dir);
		} catch (Exception e) {
			logger.error(
					"Exception occurred at  " + CLASS_NAME + " getVulnerabilityDetialsQuery method" + e.getMessage(), e);
		}

		return query.toString();
	}

	/**
	 * @param params
	 * @return search filter Query
	 */
	private static String appendCVEFilter(Map<String, String> params) {
		// searchFilter picks the column by its display label, e.g. Product filters
		// cpd.ProductDescription; an unknown label adds nothing, and a null label throws in the
		// switch, which the catch logs before returning the empty string.
		StringBuilder query = new StringBuilder();
		try {
			if (params.containsKey("searchFilterValue") && params.containsKey("searchFilterValue")
					&& !params.get("searchFilterValue").isEmpty()
					&& !params.get("searchFilterValue").equalsIgnoreCase("")) {
				String searchFilterType = params.get("searchFilter");
				query.append("");
				switch (searchFilterType) {
				case "CVE Number":
					query.append(" and cm.CVENumber ").append(" like ").append("concat('%', :searchFilterValue, '%')");
					break;
				case "Product":
					query.append(" and cpd.ProductDescription ").append(" like ").append("concat('%', :searchFilterValue, '%')");
					break;
				case "Impact":
					query.append(" and ctd.impact ").append(" like ").append("concat('%', :searchFilterValue, '%')");
					break;
				case "Severity":
					query.append(" and ctd.Severity ").append(" like ").append("concat('%', :searchFilterValue, '%')");
					break;
				case "Base Score":
					query.append(" and css.BaseScore ").append(" like ").append("concat('%', :searchFilterValue, '%')");
					break;
				case "Temporal Score":
					query.append(" and css.TemporalScore ").append(" like ").append("concat('%', :searchFilterValue, '%')");
					break;
				case "KBArticle":
					query.append(" and cr.KBArticle ").append(" like ").append("concat('%', :searchFilterValue, '%')");
					break;

				}
			}
		} catch (Exception e) {
			logger.error("Exception occurred at  " + CLASS_NAME + " appendCVEFilter method" + e.getMessage(), e);
		}
		return query.toString();
	} // end of appendCVEFilter method

	/**
	 * @param params
	 * @return cve search filters
	 */
	@Transactional(readOnly = true)
	public List<Map<String, String>> getCVESearchFilterValues(Map<String, String> params) {
		// Reads the search options of one lookup table ordered by Value: Meaning becomes the label
		// column2 and StringValue the value column1. The key tableId_1 binds :tableId through
		// NodeOperationsDAO's suffix rule.
		String query = "select Meaning, StringValue from  lookuptablesdetail where TableID = :tableId order by Value asc";
		Map<String, Object> paramsMap = new HashMap<String, Object>(1);
		paramsMap.put("tableId_1", "196");
		List<Object[]> listOfObj = null;
		// With unique false the DAO returns the row list itself, possibly empty, never the holder.
		listOfObj = (List<Object[]>) nodeOperationsDAO.getHqlExecute(query, paramsMap, false, false, listOfObj, false);
		List<Map<String, String>> finalList = new ArrayList<>(10);
		Map<String, String> innerMap;
		// Each row is an Object[] of the two selected columns; String.valueOf turns a null column
		// into the text null.
		for (Object[] objArr : listOfObj) {
			innerMap = new HashMap<>(1);
			innerMap.put("column2", String.valueOf(objArr[0]));
			innerMap.put("column1", String.valueOf(objArr[1]));
			finalList.add(innerMap);
		}
		return finalList;
	} // end of getCVESearchFilterValues method
}
