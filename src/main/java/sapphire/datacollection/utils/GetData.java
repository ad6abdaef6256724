package sapphire.datacollection.utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import sapphire.softwaremanagement.ITAMDAO;

/** Posts the agents' on-demand collection jobs: one job per site, one task per system, the choices as the task's parameters. */
public class GetData
{
	/** On-demand inventory collection; parameters: hardware, software, custom data, file trawl, extended software (1 collect, 0 not), requested by. */
	static final String INVENTORY_JOB_TYPE = "10070";
	static final String[] INVENTORY_PARAMS = { "601", "602", "603", "604", "605", "606" };

	/** Collection of the agents' own logs; parameters: platform, inventory, automation, performance logs (1 collect, 0 not). */
	static final String AGENT_LOG_JOB_TYPE = "10071";
	static final String[] AGENT_LOG_PARAMS = { "611", "612", "613", "614" };

	/** Collects the inventories chosen in checkInvlist {hw, sw, custom, filetrawl, extsw, user} from the "system|--|site" list. */
	public void getInventoryData(String[] checklist, String siteID, String[] checkInvlist, String telantName)
	{
		postJobs(checklist, "Get_Inventory_Data", "Get Inventory Data", INVENTORY_JOB_TYPE, INVENTORY_PARAMS, checkInvlist, telantName);
	}

	/** Collects the chosen agent logs from the "system|--|site" list. */
	public void postAgentLogJob(String[] checklist, String siteID, int platform, int inventory, int automation, int performance, String telantName)
	{
		postJobs(checklist, "Get_Agent_Logs", "Get Agent Logs", AGENT_LOG_JOB_TYPE, AGENT_LOG_PARAMS,
				new String[] { platform + "", inventory + "", automation + "", performance + "" }, telantName);
	}

	private void postJobs(String[] checklist, String jobName, String jobDesc, String jobTypeID, String[] paramIDs, String[] paramValues, String telantName)
	{
		ITAMDAO itam = new ITAMDAO();
		String curentDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		Map<String, List<String>> siteSystems = new LinkedHashMap<String, List<String>>();
		for (String check : checklist)
		{
			String[] ids = check.split("\\|\\-\\-\\|");
			siteSystems.computeIfAbsent(ids[1], k -> new ArrayList<String>()).add(ids[0]);
		}
		for (Map.Entry<String, List<String>> site : siteSystems.entrySet())
		{
			HashMap<String, String> jobsMasterData = new HashMap<String, String>();
			jobsMasterData.put("SiteID", site.getKey());
			jobsMasterData.put("JobName", jobName + "_" + curentDate);
			jobsMasterData.put("JobDescription", jobDesc);
			jobsMasterData.put("JobScheduledType", "0");
			jobsMasterData.put("ScheduledTime", curentDate);
			jobsMasterData.put("SelectedSites", site.getKey());
			int schedularID = itam.populateJobsMaster(jobsMasterData, telantName);
			if (schedularID == 0)
			{
				continue;
			}
			for (String systemID : site.getValue())
			{
				HashMap<String, String> jobsMasterDetailData = new HashMap<String, String>();
				jobsMasterDetailData.put("SiteID", site.getKey());
				jobsMasterDetailData.put("SchedularID", schedularID + "");
				jobsMasterDetailData.put("JobTypeID", jobTypeID);
				jobsMasterDetailData.put("SystemID", systemID);
				int taskID = itam.populateJobsMasterDetail(jobsMasterDetailData, telantName);

				HashMap<String, String> jobsMasterLookupData = new HashMap<String, String>();
				jobsMasterLookupData.put("SiteID", site.getKey());
				jobsMasterLookupData.put("SchedularID", schedularID + "");
				jobsMasterLookupData.put("TaskID", taskID + "");
				for (int i = 0; i < paramIDs.length; i++)
				{
					jobsMasterLookupData.put("JobParamID", paramIDs[i]);
					jobsMasterLookupData.put("JobParamValue", paramValues[i]);
					itam.populateJobsMasterLookup(jobsMasterLookupData, telantName);
				}
			}
		}
	}
}
