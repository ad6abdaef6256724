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

/**
 * 
 * PatchManagementUtil : This class holds all the query generation and data manipulation for the grid data.
 * 
 */

@Component
public class PatchManagementUtil {

	private static final Log logger = LogFactory.getLog("teckno.log");
	private static final String CLASS_NAME = "com.pririnia.itam.util.PatchManagemenetUtil";
	private final String FORMAT = "yyyy-MM-dd HH:mm";
	 SimpleDateFormat sdf =new SimpleDateFormat(FORMAT);
	
	
	@Autowired
	private NodeOperationsDAO nodeOperationsDAO;
   ITAMDAO itamDao;
   @Autowired
   private  Sapphire sapphire;
	
	/**
	 * This method generates query for WINDOWS patch deployment grid.
	 * 
	 * @param locationIds This variable denotes the mapped locationID's.
	 * @param coutomizedColumns This variable denotes the customized columns based on selection.
	 * @param params request parameters.
	 * @return StringBuilder
	 * 
	 */

	public StringBuilder getWindowsPatchDeployQuery(String locationIds, String coutomizedColumns,
			Map<String, String> params) {

		StringBuilder query = new StringBuilder();
		/**
		 * collecting the sub-locationIDs based on mapped locationIDs.
		 */

		if (!locationIds.contains(",")) {
			itamDao = new ITAMDAO();
			locationIds = itamDao.getSubLocationIDs(locationIds, params.get("tenantName")).toString();
		}

		try {
			
			 String sort="hostName"; String dir="DESC";String patchTypeColumn="";String errordescriptions=""; 
			 String systemType =" and i.systemId in ( "+ params.get("systems") +" ) ";
			 String titlefortppm="";
			 if (params.containsKey("errorDescription") && !params.get("errorDescription").isEmpty())
		        {
		        	errordescriptions=" and p.Status LIKE '%"+params.get("errorDescription")+"%'";
		        }
			if(params.get("sort")!=null)
			sort=params.get("sort");
	    	if(params.get("dir")!=null)
	    		dir=params.get("dir");
	    	String dataCollectionType ="  ";
	    	String sortbyValue = sort.equalsIgnoreCase("rebootImage") ? "rebootImage" 
	    						: sort.equalsIgnoreCase("systemStatusImage") ? "systemStatus"
	    						: sort.equalsIgnoreCase("statusImage") ? "internalStatus" 
	    						: sort.equalsIgnoreCase("agentTypeString") ? "agenttype" : sort;
			String patchType = gettingPatchTypeValue(params);					
				 if(patchType.equalsIgnoreCase("WindowsOspatches")){
					 patchTypeColumn =" and pd.isTPPM=0 ";
					 dataCollectionType =" and i.datacollectiontype=1 ";
				 }else if(patchType.equalsIgnoreCase("WindowsTppmpatches")){
					 patchTypeColumn =" and pd.isTPPM=1 ";
					 dataCollectionType =" and i.datacollectiontype=1 ";
				  }
					else{
						patchTypeColumn =" and pd.isTPPM=1 ";
						dataCollectionType =" and i.datacollectiontype=4 ";
						titlefortppm=" ,ifnull(p.KBArticleID,'--') as title ";
						coutomizedColumns=coutomizedColumns.replace(",pd.title as 'title'","");
					}
				 
				 if(patchType.equalsIgnoreCase("WindowsOspatches")||patchType.equalsIgnoreCase("WindowsTppmpatches")||patchType.equalsIgnoreCase("LinuxTppmpatches"))
				 {
				 patchType ="windowsAndTppmPatches";
				 }
					switch(patchType){

					case "windowsAndTppmPatches":
						
						

						query.append("select concat(p.siteid,'$',p.patchid) as patchID,p.sno as sno,i.systemid as systemID,concat('<span title=\"',i.ipAddress,'\">',i.hostname,'</span>') as hostName")
	            		.append(",sm.sitename as siteName,sm.siteID as siteID,i.systemstatus as systemStatus,p.kbarticleid as kbArticle,p.internalstatus as internalStatus,if(pa.approvalstatus is null,pd.approvalstatus,pa.approvalstatus) as approvalStatus")
	            		.append(",i.isvpnclient as isvpnclient,i.datacollectiontype as datacollectiontype,ifnull(ma.agenttype,'--') as agentType,ifnull(iad.agentVersion, '--') as agentVersion")
	            		.append(titlefortppm)
		                .append(",concat(jd.schedularid,'$',jd.jobtypeid,'$',jobid) as jobData ")
	            		.append(coutomizedColumns)
						.append(" from patch_jobdetails p  inner join inventorymaster i on i.siteid=p.siteid and i.systemid=p.systemid  inner join patch_details pd ")
						.append("on pd.siteid=p.siteid and pd.patchid=p.patchid  inner join sitemaster sm on sm.siteid=pd.siteid inner join locationviewdetails ld ")
						.append("on i.siteid = ld.siteid and i.systemid = ld.systemid inner join locationviewmaster lm on ld.locationid = lm.locationid inner join ")
						.append("bsmrolebasedsystem_info bsm on i.siteid = bsm.siteid and i.systemid = bsm.systemid and bsm.userid = :userID and bsm.custompoller = 2 ")
						.append("and bsm.rootid = :rootID left join masteragent ma on i.SiteID = ma.SiteID and i.SystemID = ma.SystemID left join imsagentdetails iad on i.SiteID = iad.SiteID and i.SystemID = iad.SystemID ")
						.append("left join patch_approval pa on pa.siteid = p.siteid and pa.systemid = p.systemid and pa.patchid=p.patchid ")
						.append("left join jobstatusdetails jd on p.systemid=jd.systemid and jd.siteid=p.siteid ")
						.append("where i.siteid in ( :siteID) and lm.locationid in (").append(locationIds).append(") ")					
						.append(patchTypeColumn)
						.append(dataCollectionType)
						.append(appendFiltersQuery(params))
						.append(errordescriptions)
						.append(appendFiltersQuery(params))
						.append(appendDashBoardRedirectionFilterQuery(params)).append(" group by p.sno ")
						.append("order by ").append(sortbyValue).append(" ").append(dir);
						break;
					}
				
		} catch (Exception e) {
			logger.error("Exception occurred at  "+CLASS_NAME+" getWindowsAgentQuery method"+e.getMessage(), e);
		}
		return query;
	}

	/**
	 * This method is used to append the images in the specific column based on the column no.
	 * 
	 * @param patchDeployList grid data.
	 * @param i18n This variable denotes the i18n.
	 * 
	 */


	@Transactional
	public void setWindowsPatchDeployImagesAndOtherAttributes( List<PatchDeploy> patchDeployList,I18n i18n,String telantName) {
		try {
			patchDeployList.forEach(listData -> {
				int internalStatus = listData.getInternalStatus();
				
				String str_status_Img = "";String rebootImage = "";
				
				if (listData.getRebootImage()==null)
				{
					listData.setRebootImage("0");
					}
				if (listData.getSeverityImage()==null)
				 {
					listData.setSeverityImage("Unknown");
					 
				}
				
				listData.setDisablecheckbox("disabled");
				int nRebooted=0;
			    	  
				switch (internalStatus) {
				case 1:
					
				case 2:
				case 3:
				case 4:	
					
					
					str_status_Img = "<img src='gray_dot.gif' title='"+i18n.tr("Posted")+"' />";
					break;

				case 5:
					str_status_Img = "<img src='orange_dot.gif' title='"+i18n.tr("In Progress")+"' />";
					rebootImage = " <img src='gray_dot.gif' title='"+i18n.tr("Unknown")+"' />";
					break;
					
				case 6:
					str_status_Img = "<img src='green_dot.gif' title='"+i18n.tr("Success")+"' />";
					
					switch (Integer.parseInt(listData.getRebootImage())) {
					case 0:
						
						rebootImage = "<img src='green_dot.gif' title='"+i18n.tr("Reboot not required")+"' />";
				
						break;
					case 1:
							String selectQuery="select if(Systemboottime is null,0,if(Str_to_date(Completiontime,'%Y/%m/%d %H:%i:%s') <= Systemboottime,1,0)) as output "
									+ " from patch_jobdetails pjd left join operatingsystem os on os.siteid =pjd.siteid and os.systemid =pjd.systemid"
									+ " where pjd.systemid = :systemID and pjd.patchid = :patchID and pjd.siteid= :siteID";
							Map<String, Object> parameter =new WeakHashMap<>();
		    				
		    				  
		    				  parameter.put("systemID_1", listData.getSystemID());
									parameter.put("patchID_1", listData.getPatchID().split("\\$")[1]);
									parameter.put("siteID_1", listData.getSiteID());
									
							int count=0;
							count=(int)nodeOperationsDAO.getHqlExecute(selectQuery,parameter,true,false,count,true);

									if(count==1){

										Map<String, Object> parameter1 =new WeakHashMap<>();
					    				  
										parameter1.put("patchID_1", listData.getPatchID().split("\\$")[1]);
										parameter1.put("systemID_1", listData.getSystemID());
										parameter1.put("siteID_1", listData.getSiteID());


										rebootImage = " <img src='green_dot.gif' title='"+i18n.tr("Reboot Not Required")+"' />";
										String query="update patch_jobdetails set RebootRequired=2, status = 'Patch deploy completed successfully.' where patchid="+listData.getPatchID().split("\\$")[1]+" and systemid= "+listData.getSystemID()+" and siteid = "+listData.getSiteID()+"";
										
										String updateQuery = "update patch_jobdetails set RebootRequired=2, status = 'Patch deploy completed successfully.' where patchid= :patchID and systemid= :systemID and siteid = :siteID";
										nodeOperationsDAO.executeUpdateQuery(updateQuery,parameter1,false);
										listData.setRebootImage("2");
										listData.setStatusDescription("Patch deploy completed successfully.");
										
										sapphire.replicateConfigData(String.valueOf(listData.getSiteID()), query, telantName);
									}   
									else
									{
										rebootImage =  " <img src='red_dot.gif' title='"+i18n.tr("Reboot Required ")+"' />";
									}
						break;
							default:
								rebootImage = " <img src='green_dot.gif' title='"+i18n.tr("Machine rebooted")+"' />";
								break;
						}
					
				break;
				case 12:
					str_status_Img = "<img src='red_dot.gif' title='"+i18n.tr("Deployment Aborted")+"' />";	
					if(listData.getApprovalStatus() == 1)
					listData.setDisablecheckbox("");
					break;
				default:
					str_status_Img = "<img src='red_dot.gif' title='"+i18n.tr("Failed")+"' />";
					rebootImage = " <img src='gray_dot.gif' title='"+i18n.tr("Unknown")+"' />";
					break;
				}
				
				if(internalStatus == -6){
			    	   listData.setDisablecheckbox("");	
			    	  }
				listData.setStatusImage(str_status_Img);
				String systemStatus = "<img src='green_dot.gif' title='"+i18n.tr("Device is currently up")+"'/>";
				if (!listData.getSystemStatus())
					systemStatus = "<img src='red_dot.gif' title='"+i18n.tr("Device is currently down")+"'/>";
				String agentTypeImage="";
				String severityImage="";
				
				if (listData.getSeverityImage().equalsIgnoreCase("Critical"))
				{   
					severityImage = "<img src='Critical.png' title='"+i18n.tr("Critical")+"'/>";
				}
				else if (listData.getSeverityImage().equalsIgnoreCase("Important"))
				{   
					severityImage = "<img src='Error.png' title='"+i18n.tr("Important")+"'/>";
				}
				
				else if (listData.getSeverityImage().equalsIgnoreCase("Moderate"))
				{   
					severityImage = "<img src='Alert.png' title='"+i18n.tr("Moderate")+"'/>";
				}
				
				else {
					severityImage = "<img src='Unknown_small.png' title='"+i18n.tr("Unknown")+"'/>";
				}
				 
				 
				 if (listData.getDatacollectiontype().equalsIgnoreCase("1")) {
					if (listData.getAgentType().equalsIgnoreCase("0")) {
						agentTypeImage = "<img src='Agent.jpg' title='"+i18n.tr("Standlone Agent")+"'/>";
					} else if (listData.getAgentType().equalsIgnoreCase("1")) {
						agentTypeImage = "<img src='Master.png' title='"+i18n.tr("Master Agent")+"'/>";
					} else if (listData.getAgentType().equalsIgnoreCase("2")) {
						agentTypeImage = "<img src='SlaveAgent.png' title='"+i18n.tr("Slave Agent")+"'/>";
					} else {
						agentTypeImage = "<img src='WMI.bmp' title='"+i18n.tr("Agentless")+"'/>";
					}
				} else {
					
					if (listData.getAgentType().equalsIgnoreCase("0")) {
						agentTypeImage = "<img src='Agent.jpg' title='"+i18n.tr("Standlone Agent")+"'/>";
					} else if (listData.getAgentType().equalsIgnoreCase("1")) {
						agentTypeImage = "<img src='Master.png' title='"+i18n.tr("Master Agent")+"'/>";
					} else if (listData.getAgentType().equalsIgnoreCase("2")) {
						agentTypeImage = "<img src='SlaveAgent.png' title='"+i18n.tr("Slave Agent")+"'/>";
					} else {
						agentTypeImage = "<img src='ssh.bmp' title='"+i18n.tr("Agentless")+"'/>";
					}
						}
				 if (Integer.parseInt(listData.getRebootImage())==0) {
					 
					 rebootImage = "<img src='green_dot.gif' title='"+i18n.tr("Reboot not required")+"' />";
				 }
				 else if (Integer.parseInt(listData.getRebootImage())==2) {
					 
					 rebootImage = " <img src='green_dot.gif' title='"+i18n.tr("Machine rebooted")+"' />";
				 }
				 else {
					 
					 rebootImage = " <img src='red_dot.gif' title='"+i18n.tr("Reboot Required ")+"' />";
				 }
				 
				 String kbArticle = listData.getKbArticle();
				 kbArticle = kbArticle.replace("$$TPPM$$", "_");
					
				 if(listData.getKbArticle().contains("$$TPPM$$")){
					 listData.setKbArticle(kbArticle);
				 }
				 
				 
				listData.setRebootImage(rebootImage);
				listData.setSystemStatusImage(systemStatus);
				listData.setAgentTypeString(agentTypeImage);
				listData.setSeverityImage(severityImage);
				listData.setCheckBoxValue(listData.getPatchID()+"||"+listData.getSystemID());
				
				
			});
		} catch (Exception e) {
			logger.error("Exception occurred at  " + CLASS_NAME
					+ " setWindowsPatchDeployImagesAndOtherAttributes method"
					+ e.getMessage(), e);
		}
	}
	
	/**
	 * This query is used for the advance search and the redirection from the Dash Board.
	 * 
	 * @param params request parameters.
	 * @return String
	 * 
	 */
	
	private static String appendFiltersQuery(Map<String, String> params) {
		StringBuilder query = new StringBuilder();

		try {
			query.append("");
			if (params.containsKey("categoryValue")
					&& !params.get("categoryValue").equalsIgnoreCase("All")
					&& !params.get("categoryValue").isEmpty())
				query.append(" and i.deviceCategoryId in (").append(params.get("categoryValue")).append(") ");

			if (params.containsKey("domainValue")
					&& !params.get("domainValue").equalsIgnoreCase("All")
					&& !params.get("domainValue").isEmpty())
				query.append(" and i.domainName in (").append("'").append(params.get("domainValue").replaceAll(",", "','")).append("') ");

			if (params.containsKey("osValue")
					&& !params.get("osValue").equalsIgnoreCase("All")
					&& !params.get("osValue").isEmpty())
				query.append(" and i.ostype in (").append("'").append(params.get("osValue").replaceAll(",", "','")).append("') ");

			if (params.containsKey("searchFilterValue")
					&& params.containsKey("searchFilterValue")
					&& !params.get("searchFilterValue").isEmpty()
					&& !params.get("searchFilterValue").equalsIgnoreCase(""))
				query.append(" and ").append(params.get("searchFilter"))
						.append(" like ").append("'%").append(params.get("searchFilterValue")).append("%'");
			
			if (params.containsKey("criteriaArr")
					&& !params.get("criteriaArr").isEmpty()
					&& !params.get("criteriaArr").isEmpty()) {

				
				String[] allparamString = params.get("criteriaArr").split(",");
				for (String filterParams : allparamString) {
					if(!filterParams.isEmpty()){
						String[] paramValues = filterParams.split("\\|\\=\\=\\|");
						String condition = paramValues[1]
								.equalsIgnoreCase("9") ? "=" : (paramValues[1]
										.equalsIgnoreCase("10") ? "!="
										: (paramValues[1].equalsIgnoreCase("11") ? "like"
												: "not like"));
						if (paramValues[1].equalsIgnoreCase("5") && paramValues[0].equalsIgnoreCase("ma.agenttype")) {
							String agentLessColumnName = paramValues[0].replace("ma.agenttype", "i.isvpnclient");
							String agentLessValue = paramValues[1].replace("5", "0");
							
							query.append(" and ").append(agentLessColumnName).append(" = ").append(agentLessValue).append(" ");

						} else if(paramValues[1].equalsIgnoreCase("0") || paramValues[1].equalsIgnoreCase("1") || paramValues[1].equalsIgnoreCase("2")) {

							query.append(" and ").append(paramValues[0]).append(" = ").append(paramValues[1]).append(" ");
						} else {

							query.append(" and ").append(paramValues[0]).append(" ").append(condition).append(" '");

							if (paramValues[1].equalsIgnoreCase("12") || paramValues[1].equalsIgnoreCase("11"))
							{
								query.append("%");
							}
							query.append(paramValues[2]);
							if (paramValues[1].equalsIgnoreCase("12") || paramValues[1].equalsIgnoreCase("11"))
							{
								query.append("%");
							}
							query.append("' ");
						}
					}

				}
			}

			if (params.containsKey("scanTime") && !params.get("scanTime").isEmpty() && params.containsKey("timeScale") && !params.get("timeScale").isEmpty()) {
				
				String tableSelected = "";
				if(params.get("type").equals("WinPatch"))
					tableSelected = "p";
				else if(params.get("pageType").equals("scan"))
					tableSelected = "pm";
				else
					tableSelected = "pmd";
				
				query.append(" and ").append(tableSelected).append(".").append(params.get("scanTime")).append(" between ").append(params.get("timeScale"));}
		}catch (Exception e) {
			logger.error("Exception occurred at  "+CLASS_NAME+" appendFiltersQuery method" + e.getMessage(),
					e);
		}
		return query.toString();
	}

	/**
	 * This query is used to build the linux patch deploy query.
	 * 
	 * @param locationIds The locationIDs with the specific rootID given by the particular user.
	 * @param params request parameters.
	 * @param mysqlEquiUserTimeZone the user time zone used for the date columns.
	 * 
	 */

	public StringBuilder getLinuxPatchDeployQuery(String locationIds, Map<String, String> params, String mysqlEquiUserTimeZone) {
		
		StringBuilder query = new StringBuilder();
		if (!locationIds.contains(",")) {
			itamDao = new ITAMDAO();
			locationIds = itamDao.getSubLocationIDs(locationIds,params.get("tenantName")).toString();
		}
		
		try {
				
			String sort="hostName";String dir="DESC";String errordescriptions="";
			
			if (params.containsKey("errorDescription") && !params.get("errorDescription").isEmpty())
			{
				errordescriptions=" and pmd.DeployResult LIKE '%"+params.get("errorDescription")+"%'";
			}
			if(params.get("sort")!=null)
				sort=params.get("sort");
	    	if(params.get("dir")!=null)
	    		dir=params.get("dir");
	    	
	    	String sortbyValue = sort.equalsIgnoreCase("systemStatusImage") ? "systemStatus"
					: sort.equalsIgnoreCase("statusImage") ? "deployStatus"
							: sort.equalsIgnoreCase("agentTypeString") ? "agenttype"
									: sort;
			
	    	query.append("select distinct (pmd.patchid) as patchID,i.systemid as systemID,i.hostname as hostName,sm.sitename as siteName,sm.siteID as siteID")
	    		.append(",i.systemstatus as systemStatus,i.isvpnclient as isvpnclient,i.IPAddress as ipAddress,ifnull(ma.agenttype,'--') as agentType,ifnull(iad.agentVersion, '--') as sapphireIMSAgentVesrion,pd.packagename as title,pmd.deploystatus as deployStatus,ifnull(date_format(convert_tz(pmd.deployscheduledtime,@@global.time_zone,'")
	    		.append(mysqlEquiUserTimeZone).append("'),'%Y-%m-%d %H:%i:%s'),'--') as scheduleTime")
	    		.append(",ifnull(date_format(convert_tz(pmd.deployinitiatedtime,@@global.time_zone,'").append(mysqlEquiUserTimeZone).append("'),'%Y-%m-%d %H:%i:%s'),'--') as initiatedTime")
	    		.append(",ifnull(date_format(convert_tz(pmd.deploycompletiontime,@@global.time_zone,'").append(mysqlEquiUserTimeZone).append("'),'%Y-%m-%d %H:%i:%s'),'--') as completionTime,")
				.append("pmd.deployresult as statusDescription")
				.append(",pmd.maxretrycount as maxReTryCount,pmd.retrycount as reTryCount,if(pma.approvalstatus is null, pd.isApproved, pma.approvalstatus) as approvalStatus")
				.append(",ifnull(iad.agentVersion, '--') as agentVersion  ")
				.append("from pm_deploysummary pmd inner join inventorymaster i on  pmd.siteid=i.siteid and pmd.systemid=i.systemid ")
				.append("inner join pm_patchdetails pd on pd.patchid=pmd.patchid and pd.siteid=pmd.siteid  ")
				.append("left join pm_patchapproval pma on pma.siteid = pmd.siteid and pma.systemid = pmd.systemid ")
				.append("inner join sitemaster sm on sm.siteid=pd.siteid ")
				.append("inner join locationviewdetails ld on i.siteid = ld.siteid and i.systemid = ld.systemid ")
				.append("inner join locationviewmaster lm on ld.locationid = lm.locationid ")
				.append("inner join bsmrolebasedsystem_info bsm on i.siteid = bsm.siteid and i.systemid = bsm.systemid and bsm.userid = :userID and bsm.custompoller = 2 ")					
				.append("and bsm.rootid = :rootID ")
				.append("left join masteragent ma on i.SiteID = ma.SiteID and i.SystemID = ma.SystemID ")	
				.append("left join imsagentdetails iad on i.SiteID = iad.SiteID and i.SystemID = iad.SystemID where i.siteid in (:siteID) and ")
				.append("lm.locationid in (").append(locationIds).append(") ").append(appendFiltersQuery(params))
				.append(errordescriptions)
				.append(appendDashBoardRedirectionFilterQuery(params))
				.append(" order by ").append(sortbyValue).append(" ").append(dir);
				
		} catch (Exception e) {
			logger.error("Exception occurred at  "+CLASS_NAME+" getLinuxAgentQuery method" + e.getMessage(),
					e);
		}
		return query;
	}
	
	/**
	 * This method is used to append the string values of data in the grid for linux patch Deployment
	 * 
	 * @param patchDeployList grid data.
	 * @param i18n This variable denotes the i18n.
	 * 
	 */
	
	public void setLinuxPatchDeployImagesAndOtherAttributes(List<PatchDeploy> patchDeployList,I18n i18n,String telantName,String mysqlEquiUserTimeZone) {
		try {
			patchDeployList.forEach(listData -> {
				
				String systemStatus = "";String status ="";String disable="";String dateValue="";
				String agentTypeImage="";
				
				if (listData.getSystemStatus())
					systemStatus = "<img src='green_dot.gif' title='"+i18n.tr("Device is currently up")+"' class='domians'/>";
				else
					systemStatus = "<img src='red_dot.gif' title='"+i18n.tr("Device is currently down")+"' class='domians'/>";
				
				if (listData.getAgentType().equalsIgnoreCase("0"))
					agentTypeImage = "<img src='Agent.jpg' title='"+i18n.tr("Standlone Agent")+"'/>";
				else if (listData.getAgentType().equalsIgnoreCase("1"))
					agentTypeImage = "<img src='Master.png' title='"+i18n.tr("Master Agent")+"'/>";
				else if (listData.getAgentType().equalsIgnoreCase("2"))
					agentTypeImage = "<img src='SlaveAgent.png' title='"+i18n.tr("Slave Agent")+"'/>";
				else 
					agentTypeImage = "<img src='ssh.bmp' title='"+i18n.tr("Agentless")+"'/>";
				
				switch(listData.getDeployStatus()){
				
				case -6:	
					status = "<img src='red_dot.gif' title='"+i18n.tr("Deploy failed")+"' />";
					if(listData.getReTryCount() < listData.getMaxReTryCount())
			    		listData.setDisablecheckbox("");
					else if(listData.getMaxReTryCount() >= listData.getReTryCount())
						listData.setDisablecheckbox("disabled");
					break;
					

				case 3:
					status= "<img src='gray_dot.gif' title='"+i18n.tr("Deploy job posted")+"' />";
					break;
					
				case 4:
					status= "<img src='orange_dot.gif' title='"+i18n.tr("Deploy job started")+"' />";
					break;
					
				case 6:
					status= "<img src='green_dot.gif' title='"+i18n.tr("Deploy success")+"' />";
					break;
					
				case 12:
					status = "<img src='red_dot.gif' title='"+i18n.tr("Deployment Aborted")+"' />";	
					if(listData.getApprovalStatus() == 1)
						listData.setDisablecheckbox("");
					
					break;
						
					
					}
				

				listData.setStatusImage(status);
				listData.setAgentTypeString(agentTypeImage);
				listData.setSystemStatusImage(systemStatus);
				listData.setCheckBoxValue(listData.getPatchID()+"||"+listData.getSystemID()+"$"+listData.getSiteID());
				
			});
		} catch (Exception e) {
			logger.error("Exception occurred at  "+CLASS_NAME+" setLinuxPatchDeployImagesAndOtherAttributes method" + e.getMessage(),
					e);
		}
	}
	
	/* Windows:: searchlist
	 *
	 * This method is used to set the approval string value and other approval based values in missing patches grid for windows .
	 */


	public List<WindowsMissingPatchesGridDTO> getWindowsMissingPatchStringValues(List<WindowsMissingPatchesGridDTO> missingPatches,I18n i18n)
	{
		List<WindowsMissingPatchesGridDTO> resultList = new ArrayList<>(100);

		missingPatches.forEach(patches ->
		{
			String kbArticle = patches.getKbArticle();
			kbArticle = kbArticle.replace("$$TPPM$$", "_");
			if(patches.getStatus().equalsIgnoreCase("1"))
			{
				patches.setDownloadStatus(i18n.tr("Downloaded"));
			}
			else
			{
				patches.setDownloadStatus(i18n.tr("Not Downloaded"));
			}
			if(patches.getPatchApprovalStatus() != null && !patches.getPatchApprovalStatus().equalsIgnoreCase("1"))
			{
				if(patches.getPatchApprovalStatus().equalsIgnoreCase("0"))
				{
					patches.setApprovalString(i18n.tr("Waiting for approval"));
				}
				else
				{
					patches.setApprovalString(i18n.tr("Disapproved"));
				}
			}else
			{	
				patches.setApprovalString(i18n.tr("Approved"));
			}	
			if(patches.getKbArticle().contains("$$TPPM$$")){
				 
				 patches.setKbArticle(kbArticle);
			 }
			resultList.add(patches);
		});

		return resultList;

	}
	
	/* Linux:: searchlist
	 *
	 * This method is used to set the approval string value and other approval based values in linux patches grid for linux .
	 */


	public List<LinuxMissingPatchesGridDTO> getLinuxMissingPatchStringValues(List<LinuxMissingPatchesGridDTO> missingPatches,I18n i18n)
	{
		List<LinuxMissingPatchesGridDTO> resultList = new ArrayList<>(100);

		missingPatches.forEach(patches ->
		{
			if(patches.getApprovalStatus() != null && !patches.getApprovalStatus().equalsIgnoreCase("0"))
			{
				if(patches.getApprovalStatus().equalsIgnoreCase("1"))
				{
					patches.setApprovalString(i18n.tr("Approved"));
				}
				else
				{
					patches.setApprovalString(i18n.tr("Disapproved"));
				}
			}else
			{
				patches.setApprovalString(i18n.tr("Waiting for approval"));
			}

			resultList.add(patches);
		});

		return resultList;

	}
	
	/* common
	 *
	 * This method is used to get the header names of parent grid and the third level grid..
	 */
	
	public String[] getHeaderNames(String filterColumns,String viewType,I18n i18n, String pageType){
		
		String[] filterColumnsArray = filterColumns.split(",");
        try{
        	
        	if(pageType.equalsIgnoreCase("Patch Deploy")){
        		for(int i =0; i< filterColumnsArray.length; i++)
				{
					filterColumnsArray[i] = i18n.tr(filterColumnsArray[i]);
				}
        		if(viewType.equalsIgnoreCase("WinPatch")){

            		String[] columnNames = { i18n.tr("Host Name"),i18n.tr("System Status"),i18n.tr("Status"),
            				i18n.tr("System Type"),i18n.tr("Agent Version"),i18n.tr("KB Article")};
            		return (String[]) ArrayUtils.addAll(columnNames, filterColumnsArray);

        		}else{
        			
            		String[] columnNames = { i18n.tr("Host Name"),i18n.tr("System Status"),i18n.tr("Status"),i18n.tr("System Type"),
            				i18n.tr("Agent Version"),i18n.tr("Result"),i18n.tr("Schedule Time"),i18n.tr("Initiated Time"),
            				i18n.tr("Completion Time"),i18n.tr("Title")};

            		return columnNames;
        		}
        		
        	}else{
        			
            	String[] columnNames = { i18n.tr("KB Article"),i18n.tr("Title"),i18n.tr("Size"),i18n.tr("Released Date"),i18n.tr("Installed System Count")};

        		return columnNames;
        		
        	}
        
        }catch(Exception e){
        	logger.error("Exception occurred at  "+CLASS_NAME+" getHeaderNames method" + e.getMessage(),
					e);
        	 return null;
        }
	}
	
	/* common
	 *
	 * This method is used to get the column names of parent grid and the third level grid..
	 */
	
public String[] getColumnNames(String filterColumns,String viewType,I18n i18n, String pageType){
		
		String[] filterColumnsArray = filterColumns.split(",");
        try{
        	
			if(pageType.equalsIgnoreCase("Patch Deploy")){

				if(viewType.equalsIgnoreCase("WinPatch")){
					
					String[] columnNames = {"hostName","systemStatusImage","statusImage","agentTypeString","agentVersion","kbArticle"};
					return (String[]) ArrayUtils.addAll(columnNames, filterColumnsArray);

				}else{

					String[] columnNames = {"hostName","systemStatusImage","statusImage","agentTypeString","agentVersion",
							"statusDescription","scheduleTime","initiatedTime","completionTime","title"};

					return columnNames;
					
				}
			}
			else
			{
        		
            	String[] columnNames = { "kbArticle","title","size","releasedDate","installedSystemCount"};

        		return columnNames;
        		
        	}
        
        }catch(Exception e){
        	logger.error("Exception occurred at  "+CLASS_NAME+" getColumnNames method" + e.getMessage(),
					e);
        	return null;
        }
	}

	/* common:: common
	 *
	 * This method is used to convert the grid rows into PatchDeploy objects.
	 */


	public List<PatchDeploy> getPatchDeployListData(List<Map<String, Object>> patchData)
	{
		List<PatchDeploy> patchDeployList = new ArrayList<>();

		try
		{
			ObjectMapper mapper = new ObjectMapper();

			patchData.forEach(patchMap ->
			{
				patchDeployList.add(mapper.convertValue(patchMap, PatchDeploy.class));
			});

		}catch(Exception e)
		{
			logger.error("Exception occurred at  "+CLASS_NAME+" getPatchDeployListData method" + e.getMessage(),
					e);
			return null;
		}
		return patchDeployList;

	}
	
	/* common
	 *
	 * This method is used in the search fields of advance search
	 */
	public static List<Object> getAdvanceSearchFields(I18n i18n,Map<String, String> params){
		Map<String, String> searchMap = new LinkedHashMap<>();
		List<Object> serachList = new ArrayList<>();
		String rootID = params.get("rootID") == null ? "2" : params.get("rootID");

		searchMap.put("CategorySelected",params.get("categoryValue") == null ? "All" : params.get("categoryValue"));
		searchMap.put("Category", "getCategoriesForAdvanceSearch.do?");
		searchMap.put("DomainSelected",params.get("domainValue") == null ? "All" : params.get("domainValue"));
		searchMap.put("Domain", "getDomainsForAdvanceSearch.do?");
		searchMap.put("OSSelected",params.get("osValue") == null ? "All" : params.get("osValue"));
		searchMap.put("OS", "getOperatingSystemsForAdvanceSearch.do?");
		searchMap.put("Organization UnitSelected",params.get("selectedLocation"));		
		searchMap.put("Organization Unit", "getOrganizationUnitForAdvanceSearch.do?rootID="+rootID);

		serachList.add(searchMap);

		return serachList;
	}
	
	/* common
	 *
	 * This method is used to select the fields in advance search
	 */
	public static Map<String, String> getSelectedFields(Map<String, String> params)
	{

		Map<String, String> selectedFieldsMap = new HashMap<>();

		for (Map.Entry<String, String> entry : params.entrySet())
		{

			switch (entry.getKey().toLowerCase())
			{

			case "category":
				
				selectedFieldsMap.put("category",params.get("category"));

				break;

			case "doamin":

				selectedFieldsMap.put("doamin",params.get("doamin"));

				break;

			case "os":

				selectedFieldsMap.put("os",params.get("os"));

				break;

			case "rootid":

				selectedFieldsMap.put("rootID",params.get("rootID"));
				break;
	
			case "ou":

				selectedFieldsMap.put("ou",params.get("ou"));

				break;
	
			}
		}
		return selectedFieldsMap;
	}
	
	/* common
	 *
	 * This method is used to get the custom filters for linux and windows,Scan and deploy pages
	 */
	public static List<Map<String, String>> getPatchManagementCustomFilters(
			I18n i18n, String page) {

		page = page.toUpperCase();
		switch (page) {
		
		case "PATCHSCAN":
			return getCustomFiltersForPatchManagement(i18n, page);

		case "WINDOWSDEPLOY":
			return getCustomFiltersForPatchManagement(i18n, page);

		default:

			return null;
		}
	}
	
	/* common
	 *
	 * This method is used to get the custom filters for linux and windows,Scan and deploy pages
	 */

	private static List<Map<String, String>> getCustomFiltersForPatchManagement(I18n i18n, String page)
			 {
		Map<String, String> fieldParams = new HashMap<>();
		List<Map<String, String>> fieldList = new ArrayList<>(10);

		

		switch (page) {

		case "PATCHSCAN":

			fieldParams.put("nameWidth", "8");
			fieldParams.put("fieldID", "System Type");
			fieldParams.put("fieldWidthPercent", "92");
			fieldParams.put("fieldWidth", "200");
			fieldParams.put("fieldURL","getSystemTypesForPatchMangement.do?");
			fieldParams.put("functionCall", "changeSystemType");
			break;

		case "WINDOWSDEPLOY":
			
			fieldParams.put("nameWidth", "8");
			fieldParams.put("fieldID", "Scan Time");
			fieldParams.put("fieldWidthPercent", "92");
			fieldParams.put("fieldWidth", "200");
			fieldParams.put("fieldURL","getScanTime");
			fieldParams.put("functionCall", "changeTimeScale");
			
			break;

		}
		fieldList.add(fieldParams);

		return fieldList;
	}
	
	/* Search result grid
	 *
	 * This method is used to strip the site prefixes from the profile IDs of all sites.
	 */
	
	
	public static String getProfileIdOfAllSites(String editProfileID, String siteID)
	{
		String[] siteArr = siteID.split(",");

		for(int site = 0;site < siteArr.length;site++)
		{
			editProfileID = editProfileID.replace(siteArr[site]+"$","");
		}
		
		return editProfileID;
	}
	
	/* common
	 *
	 * This method is used to system type..
	 */
	
	 public static List<Map<String, String>> getSystemTypes(I18n i18n)
	    {
		    Map<String, String> systemTypes = new HashMap<>(2);
			List<Map<String,String>> fieldList = new ArrayList<>(3);

			systemTypes.put("column2", i18n.tr("Critical Systems"));
			systemTypes.put("column1", "Critical");
			
			fieldList.add(systemTypes);
			
			systemTypes = new HashMap<>(2);
			systemTypes.put("column2", i18n.tr("Normal Systems"));
			systemTypes.put("column1", "Normal");
			fieldList.add(systemTypes);
			
	        return fieldList;
	    }
	 
	 public static String gettingPatchTypeValue(Map<String, String> params){
		 
		 String patchTypeValue ="";String patchType="";String returningPatchTypeValue ="";
		 
		 if(params.get("type")!=null)
		 patchType=params.get("type");
		 if(params.get("patchType1")!=null)
		  patchTypeValue = params.get("patchType1");
		 
		/* To decide what type of data is to be fetched WindowsOspatches,WindowsTppmpatches,LinuxOspatches,LinuxTppmpatches*/
		 
		 if(patchType.equalsIgnoreCase("WinPatch") && patchTypeValue.equalsIgnoreCase("osPatches")){
			 returningPatchTypeValue="WindowsOspatches";
			 return returningPatchTypeValue;
		 }
		 else if(patchType.equalsIgnoreCase("WinPatch") && patchTypeValue.equalsIgnoreCase("thirdPartyPatches")){
			 returningPatchTypeValue="WindowsTppmpatches";
			 return returningPatchTypeValue;
		 }
		 else if(patchType.equalsIgnoreCase("LinPatch") && patchTypeValue.equalsIgnoreCase("osPatches")){
			 returningPatchTypeValue="LinuxOspatches";
			 return returningPatchTypeValue;
		 }
		 else if(patchType.equalsIgnoreCase("LinPatch") && patchTypeValue.equalsIgnoreCase("thirdPartyPatches")){
			 returningPatchTypeValue="LinuxTppmpatches";
			 return returningPatchTypeValue;
		 }
		 return returningPatchTypeValue;
	 }
	 
	 /**
		 * This method is used to build the patch scan query for windows and linux.
		 * 
		 */
	 
	 public static String getPatchScanQuery(Map<String, String> params) {
		 
		    String osType = "", scanResult = "", systemType = "", critical = "";
		    String sort = "hostName", cabfileCheckSumcolumn = "";
		    String dir = "DESC",status = "";
		 String patchTypeColumn ="";
		 String tableName ="";
		 
		 //collecting location id's based on the user associated root ID.
		 
		 StringBuilder locationId = null;
		 ITAMDAO itamDao=new ITAMDAO();
	    	if(params.get("locationID")==null)
	    	{   	
	    		
	    		locationId=itamDao.getSubLocationIDs("2", params.get("tenantName"));
	    		
	    	}
	    	else
	    	{
	    	
	    		locationId=itamDao.getSubLocationIDs(params.get("locationID"),params.get("tenantName"));
	    	}
	    String errordescriptions="";
	    
	    if (params.containsKey("errorDescription") && !params.get("errorDescription").isEmpty())
	        {
	        	if(params.get("type").equals("WinPatch"))
	        		errordescriptions=" and p.ScanResult LIKE '%"+params.get("errorDescription")+"%'";
	        	else
	        	{
	        		if(params.get("patchType1").equals("osPatches"))
		        		errordescriptions=" and pm.ScanStatus LIKE '%"+params.get("errorDescription")+"%'";
	        		else
	        			errordescriptions=" and p.ScanResult LIKE '%"+params.get("errorDescription")+"%'";
	        	}
	        		
	        }
				
	    if(params.get("sort")!=null)
	    {
	    	sort=params.get("sort");
	    }
	    if(params.get("dir")!=null)
	    {
		    dir=params.get("dir");
	    }
	    
			
		 	String patchType = gettingPatchTypeValue(params);
		 	
			StringBuilder query = new StringBuilder();
			
			if(patchType.equalsIgnoreCase("patchType")){
				systemType =" and i.systemId in ( "+ params.get("systems") +" )";
			}
				
				if ( params.get("status")!= null)
				  {
		    	status = " and p.status="+ params.get("status")+ " ";
				  }
			
			
			if(patchType.equalsIgnoreCase("WindowsOspatches")){
				cabfileCheckSumcolumn= ", p.CheckSum as cabFile, p.ScanType as patchscanStatus ";
				patchTypeColumn =" and pd.isTPPM=0 ";
				tableName = " FROM patch_summary p ";
				if (params.get("Dashboard")!= null && params.get("status")!= null)
				  {
		    	status = " and p.status="+ params.get("status")+ " ";
				  }
				if(params.get("systemType")!=null)
				 {
				  systemType="and i.systemId in ( "+ params.get("systems") + " )";
				 }
				
			}
			
			
			if(patchType.equalsIgnoreCase("WindowsTppmpatches")){
				cabfileCheckSumcolumn= ", p.ScanType as patchscanStatus ";
				patchTypeColumn =" and pd.isTPPM=1 ";
				 tableName = " FROM tppm_patch_summary p ";
				 systemType="and i.systemId in ( "+ params.get("systems") + " )";
			}
			
			 if(patchType.equalsIgnoreCase("WindowsOspatches") || patchType.equalsIgnoreCase("WindowsTppmpatches")){
				 patchType ="windowsAndTppmPatches";
			 }
			
					switch(patchType){
					case "windowsAndTppmPatches":
						
						query.append("SELECT  concat(i.siteID,'$',i.systemID) as sno,concat(i.hostname,p.sno) as divID,concat(jd.schedularid,'$',jd.jobtypeid,'$',jobid)as jobData,i.HostName as hostName,i.isvpnclient as isvpnclient,ifnull(iad.agentVersion, '--') as sapphireIMSAgentVesrion,ifnull(ma.agenttype,'--') as agentType,if(p.LastScanned='--' or p.LastScanned='','',date_format(convert_tz(p.LastScanned,@@global.time_zone,:time),'%Y-%m-%d %H:%i:%s'))as lastScanned")
						.append(cabfileCheckSumcolumn)
						.append(",p.ScanResult as scanResult,p.SystemID as systemID,ifnull(pr.missingPatches , '--') as missingPatches,ifnull(pr.missingServicePacks, '--') as missingServicePacks,p.AgentVersion as agentVersion,i.IPAddress as ipAddress,")
						.append(" if(p.ScheduleTime='--' or p.ScheduleTime='','',date_format(convert_tz(p.ScheduleTime,@@global.time_zone,:time),'%Y-%m-%d %H:%i:%s')) as scheduledTime,")
						.append(" if(p.InitiatedTime='--' or p.InitiatedTime='','',date_format(convert_tz(p.InitiatedTime,@@global.time_zone,:time),'%Y-%m-%d %H:%i:%s')) as initiatedTime,i.osType as osType,i.SystemStatus as systemStatus,i.siteid as siteID,sm.sitename as siteName ")
						.append(tableName)
						.append(" inner join inventorymaster i on p.siteid = i.siteid and p.systemid = i.systemid ")
						.append(" LEFT join (Select pr.siteid,pr.systemid,SUM(if(UpdateClassification in('Service Packs','Update Rollups'),1,0)) as missingServicePacks,")
						.append(" SUM(if(UpdateClassification in('Service Packs','Update Rollups'),0,1)) as missingPatches from patch_details pd,")
						.append(" patch_report pr where  pd.SiteID=pr.SiteID ").append(patchTypeColumn).append(" and pd.patchid=pr.patchid and ")
						.append(" pr.Installed=0 group by pr.siteid,pr.systemid) pr on pr.siteid=i.siteid and pr.systemid =i.systemID ")
						.append(" inner join sitemaster sm on i.siteid = sm.siteid ")
						.append(" left join jobstatusdetails jd on p.systemid=jd.systemid and jd.siteid=p.siteid left join masteragent ma on ma.siteid=i.siteid and ma.systemid=i.systemid left join imsagentdetails iad on i.SiteID = iad.SiteID and i.SystemID = iad.SystemID ")
						.append(" inner join locationviewdetails lvd on lvd.siteid = i.siteid and lvd.systemid = i.systemID inner join locationviewmaster lvm on lvd.locationid = lvm.locationid ")
						.append(" inner join bsmrolebasedsystem_info bsi on bsi.SiteID = i.SiteID and bsi.SystemID = i.SystemID and bsi.UserID = :user and bsi.Custompoller = 2 and bsi.RootID = :root")
						.append(" where i.siteid in(:site) and lvd.type=0 and lvd.rootid=:root and i.managenode=1 ").append(systemType)
						.append(" and lvm.locationId in (").append(locationId).append(") ")
						.append(status).append(appendFiltersQuery(params)).append(errordescriptions).append(" and datacollectiontype=1 group by p.sno ")
						.append(" order by ").append(sort).append(" ").append(dir);
						break;
						
					case "LinuxOspatches":
						
						if(params.get("systemType")!=null && !params.get("systemType").equalsIgnoreCase("All")){
							if(params.get("systemType").equalsIgnoreCase("critical"))
								critical = " and pmo.iscriticalsystem=1 ";
							else
								critical = " and pmo.iscriticalsystem=0 ";
						}else {
							critical = " and pmo.iscriticalsystem=0 ";
						}
						
						osType = (params.get("osType")!=null && !params.get("osType").equalsIgnoreCase("All") ? (" and pmo.osid="+params.get("osType")) : "");
					    scanResult = (params.get("status")==null ? "" : (" and pm.scanResult=" + params.get("status")));
						
						query.append("select distinct concat(i.siteID,'$',i.systemID) as sno,i.hostname as hostName,i.IPAddress as ipAddress,i.isvpnclient as isvpnclient,i.systemstatus as systemStatus,ifnull(iad.agentVersion, '--') as sapphireIMSAgentVesrion,ifnull(ma.agenttype,'--') as agentType,pm.missingpatches as 'missingPatches',DATE_FORMAT")
						.append(" (convert_tz(pm.scanscheduledtime,@@global.time_zone,:time),'%Y-%m-%d %H:%i:%s') as scheduledTime,")
						.append(" DATE_FORMAT(convert_tz(pm.scaninitiatedtime,@@global.time_zone,:time),'%Y-%m-%d %H:%i:%s') as initiatedTime,")
						.append(" DATE_FORMAT(convert_tz(pm.lastscannedtime,@@global.time_zone,:time),'%Y-%m-%d %H:%i:%s') as lastScanned,")
						.append(" pm.scanstatus as scanResult,pm.scanresult as scanStatus,po.ostype as osFlavour,pm.siteid as siteID,sm.sitename siteName")
						.append(" from pm_scansummary pm inner join inventorymaster i on i.siteid=pm.siteid and i.systemid=pm.systemid inner join sitemaster sm on i.siteid=sm.siteid")
						.append(" inner join locationviewdetails lvd on lvd.siteid = i.siteid and lvd.systemid = i.systemID inner join locationviewmaster lvm on lvd.locationid = lvm.locationid").
					    append(" left join masteragent ma on i.SiteID = ma.SiteID and i.SystemID = ma.SystemID").
					    append(" left join imsagentdetails iad on i.SiteID = iad.SiteID and i.SystemID = iad.SystemID").
						append(" inner join pm_mappedostype pmo on pmo.siteid=i.siteid and pmo.systemid=i.systemid")
						.append(" inner join pm_ostype po on pmo.osid=po.osid ").
					    append(" inner join bsmrolebasedsystem_info brsi on brsi.siteid=i.siteid and brsi.systemid=i.systemid")
						.append(" where pm.systemid=i.systemid and pm.siteid=i.siteid and pmo.osid=po.osid and i.siteid=pmo.siteid")
						.append(" and pmo.systemid=i.systemid and pm.siteid=sm.siteid and pm.siteid in(:site) and brsi.siteID=i.siteID")
						.append(" AND brsi.systemID=i.systemID AND brsi.userID = :user AND brsi.custompoller = 2 AND brsi.rootid = :root and lvm.locationId in( ")
						.append(locationId).append(") ")
						.append(critical).append(osType).append(scanResult).append(" ").append(appendFiltersQuery(params)).append(errordescriptions).append(" and i.managenode=1 ")
						.append(" order by ").append(sort).append(" ").append(dir);
						break;
						
					case "LinuxTppmpatches":
						
						patchTypeColumn =" and pd.isTPPM=1 ";
						 tableName = " FROM tppm_patch_summary p ";
						
						if(params.get("systemType")!=null && !params.get("systemType").equalsIgnoreCase("All")){
							if(params.get("systemType").equalsIgnoreCase("critical"))
								critical = " and pmo.iscriticalsystem=1 ";
							else
								critical = " and pmo.iscriticalsystem=0 ";
						}else {
							critical = " and pmo.iscriticalsystem=0 ";
						}
						
						osType = (params.get("osType")!=null && !params.get("osType").equalsIgnoreCase("All") ? (" and pmo.osid="+params.get("osType")) : "");
					    scanResult = (params.get("status")==null ? "" : (" and p.ScanResult=" + params.get("status")));
						 query.append("SELECT concat(i.siteID,'$',i.systemID) as sno,concat(i.hostname,p.sno) as divID,concat(jd.schedularid,'$',jd.jobtypeid,'$',jobid)as jobData,i.HostName as hostName,i.isvpnclient as isvpnclient,ifnull(iad.agentVersion, '--') as sapphireIMSAgentVesrion,ifnull(ma.agenttype,'--') as agentType,if(p.LastScanned='--' or p.LastScanned='','',date_format(convert_tz(p.LastScanned,@@global.time_zone,:time),'%Y-%m-%d %H:%i:%s'))as lastScanned")
							.append(",p.ScanResult as scanResult,p.Status as scanStatus,po.ostype as osFlavour,p.SystemID as systemID,ifnull(pr.missingPatches , '--') as missingPatches,ifnull(pr.missingServicePacks, '--') as missingServicePacks,")
							.append(" if(p.ScheduleTime='--' or p.ScheduleTime='','',date_format(convert_tz(p.ScheduleTime,@@global.time_zone,:time),'%Y-%m-%d %H:%i:%s')) as scheduledTime,")
							.append(" if(p.InitiatedTime='--' or p.InitiatedTime='','',date_format(convert_tz(p.InitiatedTime,@@global.time_zone,:time),'%Y-%m-%d %H:%i:%s')) as initiatedTime,i.osType as osType,i.SystemStatus as systemStatus,i.siteid as siteID,sm.sitename as siteName ")
							.append(tableName)
							.append(" inner join inventorymaster i on p.siteid = i.siteid and p.systemid = i.systemid ")
							.append(" LEFT join (Select pr.siteid,pr.systemid,SUM(if(UpdateClassification in('Service Packs','Update Rollups'),1,0)) as missingServicePacks,")
							.append(" SUM(if(UpdateClassification in('Service Packs','Update Rollups'),0,1)) as missingPatches from patch_details pd,")
							.append(" patch_report pr where  pd.SiteID=pr.SiteID ").append(patchTypeColumn).append(" and pd.patchid=pr.patchid and ")
							.append(" pr.Installed=0 group by pr.siteid,pr.systemid) pr on pr.siteid=i.siteid and pr.systemid =i.systemID ")
							.append(" inner join sitemaster sm on i.siteid = sm.siteid ")
							.append(" left join jobstatusdetails jd on p.systemid=jd.systemid and jd.siteid=p.siteid left join masteragent ma on ma.siteid=i.siteid and ma.systemid=i.systemid left join imsagentdetails iad on i.SiteID = iad.SiteID and i.SystemID = iad.SystemID ")
							.append(" inner join locationviewdetails lvd on lvd.siteid = i.siteid and lvd.systemid = i.systemID inner join locationviewmaster lvm on lvd.locationid = lvm.locationid")
							.append(" inner join bsmrolebasedsystem_info bsi on bsi.SiteID = i.SiteID and bsi.SystemID = i.SystemID and bsi.UserID = :user and bsi.Custompoller = 2 and bsi.RootID = :root")
							.append(" inner join pm_mappedostype pmo on pmo.siteid=i.siteid and pmo.systemid=i.systemid ")
							.append(" inner join pm_ostype po on pmo.osid=po.osid ")
							.append(" where i.siteid in(:site) and lvd.type=0 and lvd.rootid=:root and i.managenode=1 ")
							.append(" and lvm.locationId in (").append(locationId).append(") ")
							.append(critical).append(osType).append(scanResult).append(" ").append(appendFiltersQuery(params)).append(errordescriptions)
							.append(" and i.managenode=1 ")
							.append(" and datacollectiontype=4 group by p.sno ")
							.append(" order by ").append(sort).append(" ").append(dir);
						break;
					}

		 return query.toString();
	}
	
	
	 
	 /* Common:: Linux, Windows
	 *
	 * This method is used to get the search filter drop down data for the patch pages.
	 */
	
	public String getSearchDropDownFilters(String type, String page, I18n i18n){
		
		String filterColumn ="";
		try{
			if(page.equalsIgnoreCase("Patch Deploy"))
			{
				
				if(type.equalsIgnoreCase("WinPatch"))
					filterColumn = "{'column2': '"+i18n.tr("Host Name")+"', 'column1': 'i.hostname'},{'column2': '"+i18n.tr("KB Article")+"', 'column1': 'p.kbarticleid'},{'column2': '"+i18n.tr("Status")+"', "
									+ "'column1': 'p.status'},{'column2': '"+i18n.tr("Bulletin ID")+"', 'column1': 'pd.BulletinID'}";
				
				else
					filterColumn = "{'column2': '"+i18n.tr("Host Name")+"', 'column1': 'i.hostname'},{'column2': '"+i18n.tr("Title")+"', 'column1': 'pd.packagename'}," +
									"{'column2': '"+i18n.tr("Status")+"', 'column1': 'pmd.deployresult'}";
				
			}
			else if(page.equalsIgnoreCase("Installed Patches"))
			{
				
				filterColumn = "{'column2': '"+i18n.tr("Kb Article")+"', 'column1': 'pd.kbarticleid'},{'column2': '"+i18n.tr("Title")+"', 'column1': 'pd.title'}";
				
			}
			else if(page.equalsIgnoreCase("Missing Patches"))
			{
				if(type.equalsIgnoreCase("WinPatch"))
					filterColumn = "{'column2': '"+i18n.tr("KB Article")+"', 'column1': 'pd.kbarticleID'},{'column2': '"+i18n.tr("Status")+"', 'column1': 'pd.downloadstatus'}"
											+ ",{'column2': '"+i18n.tr("Bulletin ID")+"', 'column1': 'pd.bulletinID'},{'column1': 'approvalStatus','column2': '"+i18n.tr("Approval Status")+"'}";
				else
					filterColumn = "{'column2': '"+i18n.tr("Title")+"', 'column1': 'pd.packagename'}";
				
			}
		  
		}catch(Exception e){
			logger.error("Exception occurred at  "+CLASS_NAME+" getSearchDropDownFilters method" + e.getMessage(),
					e);
			
		}
		
		return filterColumn;
		
	}
	 
	 /* Linux patch Scan:: 
	 *
	 * This method is used to get the column and the header names
	 */
	public static String[] getPatchScanPageColumnAndHeaderNamesForLinux(I18n i18n, int type){
		
		if(type == 1){
			
        	String[] columnNames = { "hostName","systemStatusString","agentTypeString","sapphireIMSAgentVesrion","osFlavour","missingPatches", "scheduledTime", "initiatedTime","lastScanned","scanStatusString","scanResult"};
        	return columnNames;
        	
		}else{
			
			String[] headerNames = { i18n.tr("Host Name"),i18n.tr("System Status"),i18n.tr("System Type"),i18n.tr("Agent Version"),i18n.tr("OS Flavor"),i18n.tr("Missing Patches"), 
			i18n.tr("Scheduled Time"), i18n.tr("Initiated Time"),i18n.tr("Last Scanned Time"),i18n.tr("Scan Status"),i18n.tr("Scan Result")};
			return headerNames;
		}

	}
	
	 /* Common:
	 *
	 * This method is used to get the severity values for the missing patches in the linux and windows OS.
	 */
	public static Map<String, String> getSeverityMap(I18n i18n)
	    {
	      Map<String, String> severityMap = new LinkedHashMap<>(5);
	      severityMap.put("All", i18n.tr("All"));
	        severityMap.put("Critical", i18n.tr("Critical"));
	        severityMap.put("Important", i18n.tr("Important"));
	        severityMap.put("Moderate", i18n.tr("Moderate"));
	        severityMap.put("Low", i18n.tr("Low"));
	        severityMap.put("Unknown", i18n.tr("Unknown"));
	        
	        return severityMap;
	    }
	    
	    /* Common:
		 *
		 * This method is used to get the value of the patch type in the missing patches page for OS patches and third party patches.
		 */    
	    public static Map<String, String> getPatchTypeValue(I18n i18n)
	    {
	    	Map<String,String> patchTypeValue = new LinkedHashMap<>(2);
	    	patchTypeValue.put("osPatches", i18n.tr("OS Patches"));
	    	patchTypeValue.put("thirdPartyPatches",i18n.tr("Third Party Patches"));
	    	return patchTypeValue;
	    }

	 /* Common:
		 *
		 * This method is used to get the installed patch query for windows operating system.
		 */
	    public StringBuilder getWindowsInstalledPatchesQuery(String locationIds,String string, Map<String,String> params){
	    	
	    	StringBuilder query = new StringBuilder();
	    	if (!locationIds.contains(",") && params.get("tenantName")!=null) {
				itamDao = new ITAMDAO();
				locationIds = itamDao.getSubLocationIDs(locationIds,params.get("tenantName")).toString();
			}
			
	    	String systemType =" and i.systemId in ( "+ params.get("systems") +" ) ";
			try{
				
				String sort="hostName"; String dir="DESC";
			 	
				if(params.get("sort")!=null)
			    	sort=params.get("sort");
			    	
			    if(params.get("dir")!=null)
			    	dir=params.get("dir");
			    	
			    query.append("select i.HostName as hostName,i.IPAddress as ipAddress,i.isvpnclient as isvpnclient,ifnull(ma.agenttype,'--') as agentType,ifnull(iad.agentVersion, '--') as sapphireIMSAgentVesrion,pd.kbarticleid as kbArticle,pd.title as title,pd.size as size,pd.dateposted as releasedDate,group_concat(i.systemid) as ")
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
			    .append("where i.siteid in ( :siteID) and i.managenode=1 and pr.installed=1 ")
			    .append("and lm.locationid in (").append(locationIds).append(") ")
			    .append(systemType)
			    .append(appendFiltersQuery(params))
			    .append(appendDashBoardRedirectionFilterQuery(params)).append(" group by pd.siteid,pd.patchid order by ").append(sort).append(" ").append(dir);
			    
			    
			}catch(Exception e){
				logger.error("Exception occurred at  "+CLASS_NAME+" getWindowsInstalledPatchesQuery method" + e.getMessage(),
						e);
				
			}
	    	return query;
	    	
	    }
	 /* Common:: Windows, Linux
		 *
		 * This method is used to append the dashboard based filters for the particular query.
		 */
	    
	    private String appendDashBoardRedirectionFilterQuery(Map<String, String> params){
	    	
	    	StringBuilder query = new StringBuilder();
	    			
			try{
				
    			if(params.containsKey("productType") && !params.get("productType").isEmpty()){
				   	
					query.append(" and ( pd.UpdateClassification ='Service Packs' OR pd.UpdateClassification ='Update Rollups' )");
				   }
				
				if(params.containsKey("product") && !params.get("product").isEmpty()){
				   	
					query.append(" and pd.product ='").append(params.get("product")).append("' ");
				   }
				if(params.containsKey("internalstatus") && !params.get("internalstatus").isEmpty()){
					if(params.get("type").equalsIgnoreCase("WinPatch")){

						query.append(" and p.internalstatus=").append(params.get("internalstatus")).append(" ");
					}
					else{

						query.append(" and pmd.deploystatus=").append(params.get("internalstatus")).append(" ");
					}
				}
				 
			}catch(Exception e){
				
				logger.error("Exception occurred at  "+CLASS_NAME+" getWindowsInstalledPatchesQuery method" + e.getMessage(),
						e);
			}
	    	
	    	return query.toString();
	    }

	    
	    /* Common:: Windows, Linux
		 *
		 * This method is used to build the missing patches query.
		 */
	    
	    public static String getMissingPatchesQuery(Map<String,String> params){
	 	   
	 	   	StringBuilder query = new StringBuilder();
	 	   	
			//collecting sub location id's based on the user associated root ID.
			StringBuilder locationId = null;
			ITAMDAO itamDao=new ITAMDAO();
			if(params.get("locationID")==null)
			{
			
				locationId=itamDao.getSubLocationIDs("2", params.get("tenantName"));
			}
			else
			{
				
				locationId=itamDao.getSubLocationIDs(params.get("locationID"),params.get("tenantName"));
			}
			
			String	type = params.get("type") != null && !params.get("type").equalsIgnoreCase("WinPatch") ? params.get("type") : "WinPatch";
		 	
		String 	sort = "patchID"; String dir="DESC";
			if(params.get("sort")!=null)
		    	sort=params.get("sort");
		    if(params.get("dir")!=null)
		    	dir=params.get("dir");

		    String critical ="",approveColumn="",approvalWhereClause="",patchTypeOs="",approvalStatus ="",approvalColumn="",criticalJoin="",criticalWhereClause="",dashBoardLocate="",systemIds ="";
		    String datacollectiontype="";
		    String dynamicColumns="";
		    
		    String patchType = gettingPatchTypeValue(params);
		    
		    if(patchType.equalsIgnoreCase("WindowsOspatches") ){
		    	patchTypeOs =" and pd.isTPPM in(0) ";
		    	datacollectiontype =" and i.datacollectiontype=1 ";
		    	dynamicColumns = params.get("dynamicColumns");
		    }
		    
		    if(patchType.equalsIgnoreCase("WindowsTppmpatches")){
		    	patchTypeOs =" and pd.isTPPM in(1) ";
		    	datacollectiontype =" and i.datacollectiontype=1 ";
		    	dynamicColumns = params.get("dynamicColumns");
		    }
		    
		    if(patchType.equalsIgnoreCase("WindowsOspatches") || patchType.equalsIgnoreCase("WindowsTppmpatches")){
				 patchType ="windowsAndTppmPatches";
			 }
		    
        	
				switch(patchType){
				
				case "windowsAndTppmPatches":
			   	 

				
		    if (params.get("systems") != null) {
				systemIds = " and i.systemId in (" + params.get("systems") + ")";
			}
		    
			if (params.get("patchType").equalsIgnoreCase("deploy")
					&& params.get("systemType").equalsIgnoreCase("normal")) {

				approvalColumn = ",pd.ApprovalStatus as patchApprovalStatus ";
				approvalStatus = " and pd.ApprovalStatus=1 ";
			}

			if (params.get("patchType") != null
					&& !params.get("patchType").equalsIgnoreCase("All")) {
				if (params.get("patchType").equalsIgnoreCase("approve")) {
					if (params.get("approvalStatus") != null){
						approvalStatus = " and pd.ApprovalStatus= "
								+ params.get("approvalStatus") + " ";
						}
					 else {
						approvalStatus = " and pd.ApprovalStatus in (0,2) ";
					}
					 
					if(params.get("systemType") != null && !params.get("systemType").equalsIgnoreCase("All")){
						if(params.get("systemType").equalsIgnoreCase("critical")){

							approvalColumn = ",pd.ApprovalStatus as patchApprovalStatus ";
						}else{
							
							approvalColumn = ",pd.ApprovalStatus as patchApprovalStatus ";
						}
						
					}else{
						
						approvalColumn = ",pd.ApprovalStatus as patchApprovalStatus ";
					}
					
					 
				
				} else {
					approvalStatus = approvalStatus
							+ " and pd.approvalstatus=1 ";

					if (params.get("systemType") != null
							&& !params.get("systemType").equalsIgnoreCase(
									"All")) {
						if (params.get("systemType").equalsIgnoreCase(
								"critical")) {
							
							approvalColumn = ",pd.ApprovalStatus as patchApprovalStatus ";
						}
					} else {
						
						approvalColumn = ",pd.ApprovalStatus as patchApprovalStatus ";
					}
				}
			} else {
				if (params.get("approvalStatus") != null) {

					approvalStatus = " and pd.ApprovalStatus= "
							+ params.get("approvalStatus") + " ";
				}

				if (params.get("systemType") != null
						&& !params.get("systemType").equalsIgnoreCase("All")) {
					if (params.get("systemType")
							.equalsIgnoreCase("critical")) {
						
						approvalColumn = ",pd.ApprovalStatus as patchApprovalStatus ";
					} else {
						
						approvalColumn = ",pd.ApprovalStatus as patchApprovalStatus ";
					}
				} else {
					
					approvalColumn = ",pd.ApprovalStatus as patchApprovalStatus ";

				}
			}
			String date="", classification ="", product ="", severity ="",orderBy=" DatePosted ",searchValues="";

			if(params.get("sort") != null)
			{
				orderBy = params.get("sort");
			}
			
			if(params.get("dir") != null)
			{
				dir = params.get("dir");
			}
			
			
			if(params.get("date") !=null && !params.get("date").equalsIgnoreCase("All"))
			{
			   date = " and DatePosted between "+"'"+params.get("timeScale")+"'";
			}
			
			if(params.get("severity") !=null && !params.get("severity").equalsIgnoreCase("All"))
			{
				String paramvalue = params.get("severity");
				if(paramvalue.equalsIgnoreCase("Unknown"))
					paramvalue ="";
				 severity = " and severity='"+paramvalue+"'";
			}
				
			
            if(params.get("Dashboard") != null)
            {   
            	 // for System type based on the products 
            	 if(params.get("product") != null && params.get("servicePackUpdateRollup") ==null){
            		 
            	   dashBoardLocate = " and !locate(pd.product,i.ostype) and pd.UpdateClassification !='Service Packs' ";
                 }
            	 
            	 if(params.get("missingType")  != null && params.get("missingType").equalsIgnoreCase("os")){
                	
                	dashBoardLocate = " and locate(pd.product,i.ostype) and pd.UpdateClassification !='Service Packs' ";
                  }
            	 
                if(params.get("Dashboard").equalsIgnoreCase("yes")){
                	
                	
        			if(params.get("ApprovalStatus") != null && params.get("ApprovalStatus").equalsIgnoreCase("1"))
        			{
        				approvalStatus = approvalStatus + " and pd.ApprovalStatus=1 ";
        			}
        			else if(params.get("ApprovalStatus") != null && params.get("ApprovalStatus").equalsIgnoreCase("0"))
        			{
        				approvalStatus = approvalStatus + " and pd.ApprovalStatus=0 ";
        			}
        			else if(params.get("ApprovalStatus") != null && params.get("ApprovalStatus").equalsIgnoreCase("2"))
        			{
        				approvalStatus = approvalStatus + " and pd.ApprovalStatus=2 ";
        			}else{
        				approvalStatus= approvalStatus + " and pd.ApprovalStatus in(0,1,2) ";
        			}
        			
        			if(params.get("systemType") != null && !params.get("systemType").equalsIgnoreCase("All")){
						if(!params.get("systemType").equalsIgnoreCase("critical")){	
							
							approvalColumn = ",pd.ApprovalStatus as patchApprovalStatus ";
						}
					}else{
						
						approvalColumn = ",pd.ApprovalStatus as patchApprovalStatus ";
					}
        			
        			if (params.get("categoryValue") != null)
        			{
        				
        				dashBoardLocate = " and i.DeviceCategoryID="+params.get("categoryValue")+" and pr.installed=0 ";
        				approvalStatus =" and pd.ApprovalStatus in (0,1,2) ";
        			}
        			
        			if(params.get("servicePackUpdateRollup") !=null && params.get("packType") !=null){
        				
      	        	    dashBoardLocate = " and locate(pd.product,i.ostype) and (pd.UpdateClassification='"+params.get("packType")+"' OR pd.UpdateClassification='Update Rollups') ";
        			}
        			
                }else{
                	
                	approvalStatus = approvalStatus + " and pd.ApprovalStatus=1 ";
                }
                
            }
            
            if(params.get("product") !=null && !params.get("product").equalsIgnoreCase("All")){
        	   
      	        	product=product.replace("+"," ");
      	        	product= " and Product='"+params.get("product")+"'";
			}
                                              
			
			if(params.get("classification") !=null && !params.get("classification").equalsIgnoreCase("All")){
      	        	
      	        	classification = " and UpdateClassification='"+params.get("classification")+"'";
			}
			
			 if(params.get("kbarticleID") != null && params.get("kbarticleID").equalsIgnoreCase("")){
	        	   
     	        	searchValues=params.get("");
     	        	searchValues=searchValues.replace("'","");
     	        	searchValues=searchValues.replace("\"","");
     	        	searchValues = " and pd.kbarticleID like %'"+searchValues+"'% ";
			  }
			 
			 if(params.get("bulletinID") != null && params.get("bulletinID").equalsIgnoreCase("")){
	        	   
     	        	searchValues=params.get("bulletinID");
     	        	searchValues=searchValues.replace("'","");
     	        	searchValues=searchValues.replace("\"","");
     	        	searchValues = " and pd.bulletinID like %'"+searchValues+"'% ";
			  }
			 
			 if(params.get("status") != null && params.get("status").equalsIgnoreCase("")){
	        	   
     	        	searchValues=params.get("status");
     	        	searchValues=searchValues.replace("'","");
     	        	searchValues=searchValues.replace("\"","");
     	        	searchValues = " and pd.downloadstatus="+searchValues+" ";
			  }
			 
			 query.append("SELECT  concat(pd.siteid,'$',pd.PatchID) as sno,group_concat(pr.systemid) as 'affectedNodes',pr.systemid ")
			 		.append(dynamicColumns)
	    			.append(approvalColumn)
					.append(" from patch_details pd ")
					.append(" inner join patch_report pr on pd.siteid=pr.siteid and pd.patchid=pr.patchid inner join sitemaster sm on sm.siteid=pd.siteid")
					.append(" inner join inventorymaster i on i.siteid=pr.siteid and i.systemid=pr.systemid")
					.append(" inner join locationviewdetails lvd on lvd.siteid=i.siteid and lvd.systemid=i.systemid")
					.append(" inner join locationviewmaster lvm on lvm.locationid=lvd.locationid")
					.append(" left join masteragent ma on ma.siteid=i.siteid and ma.systemid=i.systemid")
					.append(" left join imsagentdetails iad on ma.siteid=iad.siteid and ma.systemid = iad.systemid")
					.append(" inner join bsmrolebasedsystem_info bsi  on i.siteid = bsi.siteid and i.systemID=bsi.systemid")
					.append(" and bsi.userid = :user and bsi.custompoller = 2 and bsi.rootid = :root")
					.append(criticalJoin)
					.append(" where  pr.installed = 0 and i.siteid in (:site) ")
					.append(criticalWhereClause)
					.append(approvalStatus)
					.append(" and i.managenode=1 ")
					.append(systemIds)
					.append(" and lvd.locationid in(").append(locationId).append(") ")
					.append(datacollectiontype)
					.append(searchValues).append(" ")
					.append(dashBoardLocate)
					.append(date)
					.append(severity)
					.append(product)
					.append(patchTypeOs)
					.append(classification)
					.append(appendFiltersQuery(params))
					.append(" group by pd.patchid,pd.siteid order by ")
					.append(orderBy)
					.append(" ")
					.append(dir);	
					
					
					 break;

				case "LinuxOspatches":
					
		            if(params.get("patchType") !=null && !params.get("patchType").equalsIgnoreCase("All")){

						if(params.get("patchType").equalsIgnoreCase("deploy"))
						{
							if(params.get("systemType") == null || params.get("systemType").equalsIgnoreCase("All")){
								approvalWhereClause = " and pd.IsApproved =1 ";
							}
							if (params.get("systemType").equalsIgnoreCase("critical"))
							{

								critical = " left join pm_patchapproval pa on pd.patchid=pa.patchid and pd.siteid=pa.siteid and pa.systemid = i.systemid ";
								approveColumn = ",if(pa.siteid is null,'0', pa.approvalstatus) as approvalStatus ";
								approvalWhereClause = " and pa.ApprovalStatus = 1 ";
								
							}
							else
							{

								approveColumn = ", pd.isapproved as approvalStatus ";
								approvalWhereClause = " and pd.IsApproved = 1 ";
							}

						}
						else {
							
							if(params.get("systemType") != null && !params.get("systemType").equalsIgnoreCase("All")){
								
								if(params.get("systemType").equalsIgnoreCase("critical")){
									
									approveColumn =",if(pa.siteid is null,'0', pa.approvalstatus) as approvalStatus ";
									critical = " inner join pm_patchapproval pa on pd.patchid=pa.patchid and pd.siteid=pa.siteid and pa.systemid = i.systemid ";
									approvalWhereClause = " and (pa.siteID is null or pa.ApprovalStatus = 2) ";
									
								}else{
									
									approveColumn = ", pd.isapproved as approvalStatus ";
									approvalWhereClause = " and pd.IsApproved in (0,2) ";
								}
							}else{
								approveColumn = ", pd.isapproved as approvalStatus ";
								approvalWhereClause = " and pd.IsApproved =0 ";
							}
						}
		            }
					else
					{
						if(params.get("systemType") == null || params.get("systemType").equalsIgnoreCase("All"))
						
							approveColumn = ", pd.isapproved as approvalStatus ";
							if (params.get("systemType").equalsIgnoreCase("critical"))
							{
								critical = " left join pm_patchapproval pa on pd.patchid=pa.patchid and pd.siteid=pa.siteid and pa.systemid = i.systemid ";
								approveColumn = ",if(pa.siteid is null,'0', pa.approvalstatus) as approvalStatus ";
								approvalWhereClause = " and (pa.siteID is null and pa.ApprovalStatus in(0,1,2)) ";
							}
							else
							{
								approveColumn = ", pd.isapproved as approvalStatus ";
								approvalWhereClause = " and pd.IsApproved in (0,1,2) ";
							}
					}
		            String osType= params.get("osType")!=null && !params.get("osType").equalsIgnoreCase("All") ? (" and pmo.osid="+params.get("osType")) : "";
		            String productType= params.get("product")==null ? "" : (" and pd.packageName='" + params.get("product")+"'");
		            query.append("select distinct concat(pd.patchid,'$',pd.siteID) as sno,pd.patchid as patchID,i.HostName as hostName,i.isvpnclient as isvpnclient,ifnull(iad.agentVersion, '--') as sapphireIMSAgentVesrion,ifnull(ma.agenttype,'--') as agentType,pd.packagename as packageName")
		            .append(",pd.version as patchVersion,po.ostype as osType,pd.siteid as siteID,group_concat(distinct pm.systemid) as affectedNodes, count(distinct pm.systemid) as systemCount")
		            .append(approveColumn)
		            .append(" from pm_patchdetails pd inner join pm_scandetails pm on pd.patchid=pm.patchid and pd.siteid=pm.siteid")
		            .append(" inner join pm_mappedostype pmo on pmo.siteid=pd.siteid inner join pm_ostype po on pd.osid=po.osid ")
		            .append(" inner join inventorymaster i on i.systemid = pm.systemid and i.siteid = pm.siteid and i.systemid  = pmo.systemid")
		            .append(" inner join locationviewdetails lvd on i.siteid = lvd.siteid and i.systemid = lvd.systemid ")
		            .append(" inner join locationviewmaster lvm on lvd.locationid = lvm.locationid ")
		            .append(" left join masteragent ma on ma.siteid = i.siteid and ma.systemid=i.systemid left join imsagentdetails iad on i.SiteID = iad.SiteID and i.SystemID = iad.SystemID ")
		            .append(" inner join bsmrolebasedsystem_info brsi on brsi.siteID=i.siteID AND brsi.systemID=i.systemID AND brsi.userID =:user")
		            .append(" AND brsi.custompoller = 2 AND brsi.rootid =:root ")
		            .append(critical)
		            .append(" where pd.siteid in (:site) ")
		            .append(productType)
		            .append(" and pm.IsInstalled = 0 and i.managenode=1 and lvm.locationID in ").append("(").append(locationId).append(") ")
		            .append(approvalWhereClause)
		            .append(osType).append(" ")
		            .append(appendFiltersQuery(params))
		            .append(" group by pd.patchid,pd.siteid ")
					.append(" order by ")
					.append(sort)
					.append(" ")
					.append(dir);
			    
			    break;
				
				case "LinuxTppmpatches":
					patchTypeOs = " and pd.isTPPM in(1) ";
					datacollectiontype =" and i.datacollectiontype=4 ";
					dynamicColumns = ",i.HostName as hostName,i.isvpnclient as isvpnclient,i.IPAddress as ipAddress,ifnull(ma.agenttype,'--') as agentType,ifnull(iad.agentVersion, '--') as sapphireIMSAgentVesrion,kbarticleid as kbArticle,UpdateID as patchVersion,Title as packageName,sm.sitename as siteName,count(distinct pr.systemid) as 'systemCount' ";
					
						
					if(params.get("patchType").equalsIgnoreCase("deploy") && params.get("systemType").equalsIgnoreCase("normal")){
					 
					  approvalColumn = ",pd.ApprovalStatus as approvalStatus ";
					   approvalStatus = " and pd.ApprovalStatus=1 ";
					}
					
					if(params.get("patchType") != null && !params.get("patchType").equalsIgnoreCase("All")){
						if(params.get("patchType").equalsIgnoreCase("approve")){
							if(params.get("approvalStatus") != null) {

								approvalStatus = " and pd.ApprovalStatus= "+params.get("approvalStatus")+" ";
								}
							 else {

								approvalStatus=" and pd.ApprovalStatus in (0,2) ";
							}
							 
							if(params.get("systemType") != null && !params.get("systemType").equalsIgnoreCase("All")){
								if(params.get("systemType").equalsIgnoreCase("critical")){

									approvalColumn=",pd.ApprovalStatus as approvalStatus ";
								}else{

									approvalColumn=",pd.ApprovalStatus as approvalStatus ";
								}

							}else{

								approvalColumn=",pd.ApprovalStatus as approvalStatus ";
							}


						} else {

							approvalStatus=approvalStatus + " and pd.approvalstatus=1 ";

							if(params.get("systemType") != null && !params.get("systemType").equalsIgnoreCase("All")){
								if(params.get("systemType").equalsIgnoreCase("critical")){
								
									approvalColumn=",pd.ApprovalStatus as approvalStatus ";
								}
							}else{
								
								approvalColumn=",pd.ApprovalStatus as approvalStatus ";
							}							
						}
					}else{
					
						
						if(params.get("approvalStatus") != null) {
	                    
						  approvalStatus = " and pd.ApprovalStatus= "+ params.get("approvalStatus")+" ";
						 }
						if(params.get("systemType") != null && !params.get("systemType").equalsIgnoreCase("All")){
							if(params.get("systemType").equalsIgnoreCase("critical")){
								
								approvalColumn = ",pd.ApprovalStatus as approvalStatus ";
							}else{
								
								approvalColumn = ",pd.ApprovalStatus as approvalStatus ";
							}
						
						}else{
							
							approvalColumn = ",pd.ApprovalStatus as approvalStatus ";
						}
					}
					query.append("SELECT concat(pd.siteid,'$',pd.PatchID) as sno,group_concat(pr.systemid) as 'affectedNodes',pr.systemid ")
				       .append(dynamicColumns)
					   .append(approvalColumn)
					   .append(" from patch_details pd ")
			           .append(" inner join patch_report pr on pd.siteid=pr.siteid and pd.patchid=pr.patchid inner join sitemaster sm on sm.siteid=pd.siteid")
			           .append(" inner join inventorymaster i on i.siteid=pr.siteid and i.systemid=pr.systemid")
			           .append(" inner join locationviewdetails lvd on lvd.siteid=i.siteid and lvd.systemid=i.systemid")
			           .append(" inner join locationviewmaster lvm on lvm.locationid=lvd.locationid")
				       .append(" left join masteragent ma on ma.siteid=i.siteid and ma.systemid=i.systemid")
				       .append(" left join imsagentdetails iad on ma.siteid=iad.siteid and ma.systemid = iad.systemid")
				       .append(" inner join bsmrolebasedsystem_info bsi  on i.siteid = bsi.siteid and i.systemID=bsi.systemid")
			           .append(" and bsi.userid = :user and bsi.custompoller = 2 and bsi.rootid = :root")
					   .append(" where  pr.installed = 0 and i.siteid in (:site) ")
			           .append(approvalStatus)
					   .append(" and i.managenode=1 ")
					   .append(" and lvd.locationid in(").append(locationId).append(") ")
					   .append(datacollectiontype)
					   .append(appendFiltersQuery(params))
					   .append(" group by pd.patchid,pd.siteid ");
			    
				}
	 	   
	 	   return query.toString();
	    }
	    
	    public static String replaceDynamicColumns(Map<String, String> params)
		{
			
			String[] columnNames = params.get("customColumns").split(",");
			StringBuilder columns = new StringBuilder();
			
			for(int i = 0; i < columnNames.length; i++)
			{
				columns.append("'").append(columnNames[i]).append("',");
			}
			
			return columns.toString().substring(0, columns.length() - 1);
		}
	    
	    public static List getDynamicColumnOrderForMissingPatches(Map<String, String> params, I18n i18n)
		{
			
			String[] columnNames = params.get("customColumns").split(",");
			
			List orderedDynamicColumns = new LinkedList<>();
			Map<String, String> columnDetailsMap;

			for (String columnName : columnNames)
			{
				columnDetailsMap = new HashMap<>();
				
				switch(columnName)
				{
				case "size":
					columnDetailsMap.put("dataIndex", "size");
					columnDetailsMap.put("name", i18n.tr("Size (KB)"));
					columnDetailsMap.put("align", "right");
					columnDetailsMap.put("sortable", "false");
					columnDetailsMap.put("width", "150");
					orderedDynamicColumns.add(columnDetailsMap);
					break;
					
				case "status":
					columnDetailsMap.put("name", i18n.tr("Status"));
					columnDetailsMap.put("align", "center");
					columnDetailsMap.put("sortable", "false");
					columnDetailsMap.put("width", "150");
					columnDetailsMap.put("renderer", "renderDownloadStatus");
					orderedDynamicColumns.add(columnDetailsMap);
					break;
					
				case "releaseDate":
					columnDetailsMap.put("dataIndex", "releaseDate");
					columnDetailsMap.put("align", "left");
					columnDetailsMap.put("name", i18n.tr("Released Date"));
					columnDetailsMap.put("sortable", "true");
					columnDetailsMap.put("width", "200");
					orderedDynamicColumns.add(columnDetailsMap);
					break;
					
				case "systemCount":
					columnDetailsMap.put("dataIndex", "systemCount");
					columnDetailsMap.put("align", "right");
					columnDetailsMap.put("renderer", "renderSystemCount");
					columnDetailsMap.put("sortable", "false");
					columnDetailsMap.put("width", "200");
					columnDetailsMap.put("name", i18n.tr("Affected Systems"));
					orderedDynamicColumns.add(columnDetailsMap);
					break;
					
				case "bulletinID":
					columnDetailsMap.put("dataIndex", "bulletinID");
					columnDetailsMap.put("align", "right");
					columnDetailsMap.put("sortable", "true");
					columnDetailsMap.put("width", "200");
					columnDetailsMap.put("name", i18n.tr("Bulletin ID"));
					orderedDynamicColumns.add(columnDetailsMap);
					break;
					
				case "description":
					columnDetailsMap.put("dataIndex", "description");
					columnDetailsMap.put("align", "left");
					columnDetailsMap.put("sortable", "false");
					columnDetailsMap.put("width", "300");
					columnDetailsMap.put("name", i18n.tr("Description"));
					orderedDynamicColumns.add(columnDetailsMap);
					break;
					
				case "classification":
					columnDetailsMap.put("dataIndex", "classification");
					columnDetailsMap.put("align", "left");
					columnDetailsMap.put("sortable", "false");
					columnDetailsMap.put("width", "200");
					columnDetailsMap.put("name", i18n.tr("Classification"));
					orderedDynamicColumns.add(columnDetailsMap);
					break;
					
				case "productType":
					columnDetailsMap.put("dataIndex", "productType");
					columnDetailsMap.put("align", "left");
					columnDetailsMap.put("sortable", "false");
					columnDetailsMap.put("width", "200");
					columnDetailsMap.put("name", i18n.tr("Product Type"));
					orderedDynamicColumns.add(columnDetailsMap);
					break;
				}
			}
			return orderedDynamicColumns;
		}
		
		public static String getMissingPatchesColumnNames(Map<String, String> params)
		{
			String[] columnNames = params.get("customColumns").split(",");
			String columns = "kbArticle,packageName,severity,approvalString";
			
			for(String col : columnNames)
			{
				switch(col)
				{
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
		}
		
		/* Linux:: Missing patches
		* This is used for the column and header names to be displayed in the grid for the MISSING patches 
		* 
		*/
		
		public String[] getLinuxColumnAndHeaderNames(I18n i18n, int type){
			
			if(type == 1){
				
				String[] columnNames = { "packageName", "patchVersion","approvalString","osType", "systemCount"};
				
				return columnNames;
				
			}else
			{
				String[] headerNames = { i18n.tr("Title"),i18n.tr("Version"), i18n.tr("Approval Status"), i18n.tr("OS Flavour"),i18n.tr("Affected Systems")};
				return headerNames;
						
			}
			
		}
	    
	    
	    public static String getmissingColumnsNamesForPatchScan(Map<String, String> parameters){
			
			String[] columnNames = parameters.get("customColumns").split(",");
			String columns = "hostName,systemStatusString,agentTypeString,sapphireIMSAgentVesrion";
			
			for(String col : columnNames){
				
				switch(col){
				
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
		}
	 
	 
	 public static List getDynamicColumnOrderForPatchScan(Map<String, String> params, I18n i18n)
		{
			
			String[] columnNames = params.get("customColumns").split(",");
	    
			List orderedDynamicColumns = new LinkedList<>();
			Map<String, String> columnDetailsMap;
			
			for(int i = 0; i < columnNames.length; i++)
			{
				columnDetailsMap = new HashMap<>();

				switch(columnNames[i].toUpperCase())
				{
				case "MISSINGPATCHES":
					columnDetailsMap.put("dataIndex", "missingPatches");
					columnDetailsMap.put("name", i18n.tr("Missing Patches"));
					columnDetailsMap.put("align", "right");
					columnDetailsMap.put("renderer", "renderMissingPatch");
					columnDetailsMap.put("sortable", "false");
					columnDetailsMap.put("width", "150");
					orderedDynamicColumns.add(columnDetailsMap);
					break;

				case "MISSINGSERVICEPACKS":
					columnDetailsMap.put("dataIndex", "missingServicePacks");
					columnDetailsMap.put("name", i18n.tr("Missing Service Packs"));
					columnDetailsMap.put("renderer", "renderMissingServicepack");
					columnDetailsMap.put("align", "right");
					columnDetailsMap.put("sortable", "false");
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
					columnDetailsMap.put("sortable", "false");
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
					
				case "CABFILE" :
					columnDetailsMap.put("renderer", "renderCabfilechecksum");
					columnDetailsMap.put("align", "left");
					columnDetailsMap.put("sortable", "false");
					columnDetailsMap.put("name", i18n.tr("CAB File"));
					columnDetailsMap.put("width", "90");
					orderedDynamicColumns.add(columnDetailsMap);
					break;
					
				case "PATCHSCANSTATUS" :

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
		}


	 public static List<LinuxPatchScanGridDTO> getLinuxPatchScanStringValues(List<LinuxPatchScanGridDTO> patchScanList, I18n i18n){

		 List<LinuxPatchScanGridDTO> resultList = new ArrayList<>(100);
		 patchScanList.forEach(patches -> {

			 if(patches.getSystemStatus().equalsIgnoreCase("true")){
				 patches.setSystemStatusString(i18n.tr("Device is currently up"));
			 }else{
				 patches.setSystemStatusString(i18n.tr("Device is currently down"));
			 }
			 if(patches.getAgentType().equalsIgnoreCase("0")){
				 patches.setAgentTypeString(i18n.tr("Standalone Agent"));
			 }else if(patches.getAgentType().equalsIgnoreCase("1")){
				 patches.setAgentTypeString(i18n.tr("Master Agent"));
			 }else if(patches.getAgentType().equalsIgnoreCase("2")){
				 patches.setAgentTypeString(i18n.tr("Slave Agent"));
			 }else{
				 patches.setAgentTypeString(i18n.tr("Agentless"));
			 }
			 if(patches.getScanStatus() == 1){
				 patches.setScanStatusString(i18n.tr("The scan job completed successfully"));
			 }else if(patches.getScanStatus() == -1){
				 patches.setScanStatusString(i18n.tr("Job failed"));
			 }else{
				 patches.setScanStatusString(i18n.tr("New scan job posted"));
			 }
			 resultList.add(patches);
		 });
		 return resultList;
	    
	   }
	 
	 public static List<PatchScanGridDataDTO> getWindowsPatchScanStringValues(List<PatchScanGridDataDTO> patchScanList, I18n i18n,String latestchecksum){

		 List<PatchScanGridDataDTO> resultList = new ArrayList<>(100);
		 patchScanList.forEach(patches -> {

			 if(patches.getSystemStatus().equalsIgnoreCase("true")){
				 patches.setSystemStatusString(i18n.tr("Device is currently up"));
			 }else{
				 patches.setSystemStatusString(i18n.tr("Device is currently down"));
			 }
			 if(patches.getAgentType().equalsIgnoreCase("0")){
				 patches.setAgentTypeString(i18n.tr("Standalone Agent"));
			 }else if(patches.getAgentType().equalsIgnoreCase("1")){
				 patches.setAgentTypeString(i18n.tr("Master Agent"));
			 }else if(patches.getAgentType().equalsIgnoreCase("2")){
				 patches.setAgentTypeString(i18n.tr("Slave Agent"));
			 }else{
				 patches.setAgentTypeString(i18n.tr("Agentless"));
			 }
			 if(patches.getCabFile()!= null && !patches.getCabFile().isEmpty()){
				 
			 if(patches.getPatchscanStatus().equalsIgnoreCase("0")){
				 if(patches.getCabFile().equals(latestchecksum))
				 patches.setCabFile(i18n.tr("Up to date"));
				 else
			     patches.setCabFile(i18n.tr("Out of date"));
			 }
			 else 
				 patches.setCabFile(i18n.tr("No CAB file"));
			 }
			 else 
				 patches.setCabFile(i18n.tr("No CAB file"));
			 if(patches.getPatchscanStatus().equalsIgnoreCase("0")){
				 patches.setPatchscanStatus(i18n.tr("Offline patch scan"));
			 }else {
				 patches.setPatchscanStatus(i18n.tr("Online patch scan"));
			 }
			 
			 resultList.add(patches);
		 });
		 return resultList;
	    
	   }
	 
	 public Map<String, String> parseRequestParam(String confValues) {

			Map<String, String> params = new HashMap<>();
			String key;
			String val;
			StringTokenizer strTokValues = new StringTokenizer(confValues, ",");

			while (strTokValues.hasMoreTokens()) {
				String tokVal = strTokValues.nextToken();
				String[] subTok = tokVal.split("=");

				if (subTok.length > 0 && subTok.length <= 2) {
					try {
						key = subTok[0];
					} catch (Exception ex) {
						return null;
					}
					try {
						val = subTok[1];

					} catch (Exception ex) {
						val = "";
					}

					params.put(key, val);
				} else {
					params = null;
					break;
				}
			}

			return params;
		}
	 
		/**
	     * Installed Patches:: Windows
	     * This method is used to set the Windows install patch string values 
	     * 
	     * @param patchdeployList grid data.
	     * @param i18n This variable denotes the i18n.
	     */
		public static List<PatchDeploy> getInstalledPatchStringValues(List<PatchDeploy> patchdeployList, I18n i18n){

			 List<PatchDeploy> resultList = new ArrayList<>(100);
			 patchdeployList.forEach(patches -> {

				 String kbArticle = patches.getKbArticle();
				 kbArticle = kbArticle.replace("$$TPPM$$", "_");
				 
                 if(patches.getAgentType().equalsIgnoreCase("0")){

                     patches.setAgentTypeString(i18n.tr("Standalone Agent"));

                 }else if(patches.getAgentType().equalsIgnoreCase("1")){

                     patches.setAgentTypeString(i18n.tr("Master Agent"));

                 }else if(patches.getAgentType().equalsIgnoreCase("2")){

                     patches.setAgentTypeString(i18n.tr("Slave Agent"));

                 }else {

                     patches.setAgentTypeString(i18n.tr("Agentless"));
                 }
                 
                 if(patches.getKbArticle().contains("$$TPPM$$")){
        			 
        			 patches.setKbArticle(kbArticle);
        		 }
     			 
                 resultList.add(patches);
			 });
			 return resultList;
		    
		   }


}
