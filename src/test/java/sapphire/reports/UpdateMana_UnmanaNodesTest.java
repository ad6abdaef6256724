/*
 * Tests the UpdateMana_UnmanaNodes servlet against a live schema. Each test seeds rows and sends a
 * mock request. The "name" parameter, or "discovery" with "type" or "isNotifyIntegrationServer",
 * picks the action, and "uniqueHostName" asks a name question. Each test then checks the redirect
 * or response body and the rows the action left in inventorymaster, auditlog_configdetail, the job
 * tables and configreplicationqueue. The setup wipes every table these actions touch and reseeds
 * them before each test, so no test depends on another's writes. Sapphire.isServer is static and
 * shared, so the one test that changes it puts it back.
 */
package sapphire.reports;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletResponse;

import testsupport.AppTest;

/**
 * Helpers such as clean, exec, request, run, rows and value come from AppTest; request takes its
 * parameters as alternating name and value strings.
 */
class UpdateMana_UnmanaNodesTest extends AppTest
{
	@BeforeEach
	void data() throws Exception
	{
		clean("inventorymaster", "auditlog_configdetail", "configreplicationqueue", "configsettings", "sitemaster", "assetmaster", "assethistory",
				"assetmaildetails", "assetnotification_templatemaster", "schedularmaster", "schedulardetails", "jobsmaster", "jobsmasterdetail",
				"jobsmasterlookup", "automationtask_auditmaster", "pingcollectiondetails", "perfcollectiondetails", "perfinstance_collectiondetails",
				"loganalyzer_eventlogdetail", "inventoryschedulerdatatable", "inventoryschedulerconfigdetails", "hostcredentials", "dcsystemmapping",
				"ondemanddiscoveryrule", "itrulebasedsystems", "bsmrolebasedsystem_info", "locationviewmaster", "locationviewdetails", "activethresholddetails");
		// The five site-1 nodes cover every ManageNode state the audit assertions name: 1 managed
		// and licensed, 0 unmanaged and licensed, -1 managed and unlicensed, -2 unmanaged and
		// unlicensed, -3 deleted. Node 5 alone has an FQDN and differs from its OriginalHostName,
		// and node 8 alone is a VPN client.
		exec("insert into sitemaster(SiteID, SiteName) values (1, 'Main'), (2, 'Branch')",
				"insert into inventorymaster(SystemID, SiteID, HostName, IPAddress, OriginalHostName, FQDN, ManageNode, isVPNClient, DataCollectionType) values "
						+ "(5, 1, 'alpha', '10.0.0.5', 'alpha-orig', 'alpha.corp', 1, 0, 7), (6, 1, 'beta', '10.0.0.6', 'beta-orig', null, 0, 0, 1), "
						+ "(7, 1, 'gamma', '10.0.0.7', 'gamma', null, -1, 0, 1), (8, 1, 'delta', '10.0.0.8', 'delta', null, -2, 1, 1), (9, 1, 'old', '10.0.0.9', 'old', null, -3, 0, 1)");
	}

	/**
	 * Builds a plain, non-delete node action for site 1, where job becomes the "name" parameter,
	 * and adds one "check" value per system ID with the "|--|1" suffix the servlet's checks use.
	 */
	private static MockHttpServletResponse nodes(String job, String... checks) throws Exception
	{
		var request = request("discovery", "no", "deleted", "no", "name", job, "SiteID", "1");
		for (String check : checks) request.addParameter("check", check + "|--|1");
		return run(new UpdateMana_UnmanaNodes(), request);
	}

	/**
	 * Returns the first row of the chosen columns for one site-1 node, with values joined by "|"
	 * as the assertions show. For example, "ManageNode, ConfigPoll" gives "1|0". It fails if the
	 * node does not exist.
	 */
	private static String node(String columns, int systemID) throws Exception
	{
		return rows("select " + columns + " from inventorymaster where SiteID=1 and SystemID=" + systemID).get(0);
	}

	/**
	 * Audit rows come in AuditID order so that whole lists and indexes can be compared; each row
	 * ends with the category and the user ID.
	 */
	private static List<String> audit() throws Exception
	{
		return rows("select EntityID, FieldName, OldValue, NewValue, CategoryID, UserID from auditlog_configdetail order by AuditID");
	}

	@Test
	void deleteResetsTheNodeDelinksItsAssetAndClearsItsSchedules() throws Exception
	{
		exec("insert into assetmaster(AssetID, AssetNumber, ItemTypeID, Status, SystemID, SiteID) values (40, 'A-40', 3, 0, 5, 1)",
				"insert into assetnotification_templatemaster(TemplateID, TemplateType, FixedTemplateType) values (12, 1, 2)",
				"insert into schedularmaster(SchedularInfoID, SiteID, SchedularName, isdeletionAllowed) values (30, 1, '5_inventory', 1)",
				"insert into schedulardetails(SchedularInfoID, SiteID, CategoryID, CategoryValue) values (30, 1, 17, '5')",
				"insert into perfcollectiondetails(SystemID, SiteID) values (5, 1)", "insert into pingcollectiondetails(SystemID, SiteID) values (5, 1)");
		// With isServer false the servlet takes the probe path, as the comment further down notes.
		// The finally block restores true even when run throws, because the flag is static and
		// later tests expect the server path.
		Sapphire.isServer = false;
		MockHttpServletResponse response;
		try
		{
			// The delete action is chosen by "deleted"=yes together with the Delete name, and
			// userAddedComment becomes the audit row's UserComment.
			response = run(new UpdateMana_UnmanaNodes(), request("discovery", "no", "deleted", "yes", "name", "Delete", "SiteID", "1", "check", "5|--|1", "userAddedComment", "gone"));
		}
		finally
		{
			Sapphire.isServer = true;
		}
		assertEquals("./Manage_Unmana_Host.jsp?type=Delete&siteid=1&isVPNClient=0", response.getRedirectedUrl());
		// -3 is the deleted state, and DataCollectionStatus 2 matches what the discovery-key reset
		// writes.
		assertEquals("-3|0|-1|2", node("ManageNode, ConfigPoll, DeviceCategoryID, DataCollectionStatus", 5));
		assertEquals("[5|Node Status|Managed and licensed device|Deleted device|27|1]", audit().toString());
		assertEquals("gone", value("select UserComment from auditlog_configdetail"));
		// The asset row is kept but de-linked by setting its SystemID to 0, and a history row
		// records the change.
		assertEquals("0", value("select SystemID from assetmaster where AssetID=40"));
		assertEquals("[Inventory De-link|--|0, |alpha|1]", rows("select ChangeType, OldValue, ChildOf > 0 from assethistory order by HistoryID").toString());
		assertEquals("11|alpha|12", rows("select actionType, OldStatus, NewStatus from assetmaildetails").get(0));
		assertEquals("0", value("select CategoryValue from schedulardetails"));
		// on a probe the node's collected data goes too
		assertEquals("0", value("select count(*) from perfcollectiondetails"));
		assertEquals("0", value("select count(*) from pingcollectiondetails"));
		// The delete is also queued for replication as a DeleteNodeInfo call with site 1, system 5
		// and 0.
		assertTrue(rows("select QueryString from configreplicationqueue where SiteID=1").contains("call  DeleteNodeInfo(1,5,0)"));
	}

	@Test
	void switchesOfManagementDhcpIntelAmtPerformanceAndZombie() throws Exception
	{
		// Node 6 is marked dead in the ping data so that the zombie action later has a flag to
		// clear.
		exec("insert into pingcollectiondetails(SystemID, SiteID, IsNodeDead) values (6, 1, 1)");
		nodes("ManageDevices", "5");
		assertEquals("0", node("ManageNode", 5));
		assertEquals("[5|Node Status|Managed and licensed device|Unmanaged and licensed device|27|1]", audit().toString());
		// EnableDHCP reads its nodes from selected_PollIDs, a comma list in which an entry may
		// carry a "_0" suffix, rather than from "check" parameters.
		run(new UpdateMana_UnmanaNodes(), request("discovery", "no", "deleted", "no", "name", "EnableDHCP", "isConfiguration", "1", "selected_PollIDs", "5|--|1_0,6|--|1"));
		assertEquals("1", node("IsDHCPEnabled", 5));
		nodes("IntelAMTDisable", "5");
		nodes("DisablePerformance", "5");
		// Disabling Intel AMT stores isIntelAMT=1 and disabling performance stores ConfigPoll=0;
		// the two enable calls below reverse both values.
		assertEquals("1|0", node("isIntelAMT, ConfigPoll", 5));
		nodes("IntelAMTEnable", "5");
		nodes("EnablePerformance", "5");
		assertEquals("0|1", node("isIntelAMT, ConfigPoll", 5));
		assertEquals("./Manage_Unmana_Host.jsp?type=AgentZombieNodes&siteid=1&isVPNClient=0", nodes("AgentZombieNodes", "6").getRedirectedUrl());
		// Clearing the zombie flag also stamps DeleteNodeResetTime.
		assertEquals("0|1", rows("select IsNodeDead, DeleteNodeResetTime is not null from pingcollectiondetails").get(0));
		assertEquals("--", node("ErrorDescription", 6));
		// Index 1 is used because the ManageDevices call at the top of this test wrote audit row
		// 0.
		assertEquals("6|Is Zombie Node|Yes|No|27|1", audit().get(1));
	}

	@Test
	void licenceRemovalMakesNodesUnlicensed() throws Exception
	{
		// Removing a licence keeps the managed or unmanaged half of the state: 1 becomes -1 and 0
		// becomes -2.
		nodes("LicenseDevices", "5", "6");
		assertEquals("-1", node("ManageNode", 5));
		assertEquals("-2", node("ManageNode", 6));
		assertEquals(Arrays.asList("5|Node Status|Managed and licensed device|Managed and unlicensed device|27|1",
				"6|Node Status|Unmanaged and licensed device|Unmanaged and unlicensed device|27|1"), audit());
		// Only the unmanaged node 6 is checked for a DeleteNodeInfo(1,6,3) call in the queue.
		assertTrue(rows("select QueryString from configreplicationqueue").contains("call  DeleteNodeInfo(1,6,3)"));
	}

	@Test
	void theLicenceSourceRefusesSoNodesStayUnlicensedAndRestoredNodesComeBackUnlicensed() throws Exception
	{
		// no node of the site holds a licence: a count of 0 allows none
		exec("update inventorymaster set ManageNode=-1 where ManageNode in (0, 1)");
		// The agent variant redirects with isVPNClient=1, while the plain variant redirects with
		// 0.
		assertEquals("./Manage_Unmana_Host.jsp?type=UnLicenseDevices&siteid=1&isVPNClient=0", nodes("UnLicenseDevices", "7").getRedirectedUrl());
		assertEquals("./Manage_Unmana_Host.jsp?type=AgentUnLicenseDevices&siteid=1&isVPNClient=1", nodes("AgentUnLicenseDevices", "8").getRedirectedUrl());
		assertEquals("-1", node("ManageNode", 7));
		assertEquals("-2", node("ManageNode", 8));
		// No audit row is written because neither node's state changed.
		assertTrue(audit().isEmpty());

		// Restoring the deleted node 9 gives it -2 (unmanaged and unlicensed), a
		// DataCollectionType of -1 and a new DiscoveredTime.
		nodes("DeleteDevices", "9");
		assertEquals("-2|-1|1", node("ManageNode, DataCollectionType, DiscoveredTime is not null", 9));
		assertEquals("[9|Node Status|Deleted device|Unmanaged and unlicensed device|27|1]", audit().toString());
	}

	@Test
	void inventoryAndAgentLogJobsArePostedPerSite() throws Exception
	{
		var request = request("discovery", "no", "deleted", "no", "name", "GetInventoryData", "SiteID", "1", "check", "5|--|1", "check", "6|--|1", "software", "0");
		// One job is posted for site 1, with one detail row per checked node.
		assertEquals("./Manage_Unmana_Host.jsp?type=GetInventoryData&siteid=1&isVPNClient=0", run(new UpdateMana_UnmanaNodes(), request).getRedirectedUrl());
		assertEquals("[Get Inventory Data|1|1]", rows("select JobDescription, SiteID, SelectedSites from jobsmaster").toString());
		assertEquals("[10070|5, 10070|6]", rows("select JobTypeID, SystemID from jobsmasterdetail order by TaskID").toString());
		// Only node 6's lookup parameters are listed; they run from 601 to 606, and the last one
		// holds the job owner.
		assertEquals("[601|1, 602|0, 603|1, 604|1, 605|1, 606|admin]",
				rows("select JobParamID, JobParamValue from jobsmasterlookup l join jobsmasterdetail d using (TaskID) where d.SystemID=6 order by JobParamID").toString());

		// The job tables are cleared so that the second job's rows can be compared on their own.
		clean("jobsmaster", "jobsmasterdetail", "jobsmasterlookup");
		request = request("discovery", "no", "deleted", "no", "name", "GetAgentsLogs", "SiteID", "1", "check", "5|--|1", "platfromSelf", "1", "automationSelf", "1");
		run(new UpdateMana_UnmanaNodes(), request);
		assertEquals("[10071|5]", rows("select JobTypeID, SystemID from jobsmasterdetail").toString());
		assertEquals("[611|1, 612|0, 613|1, 614|0]", rows("select JobParamID, JobParamValue from jobsmasterlookup order by JobParamID").toString());
		// The detail insert is also queued for replication to site 1.
		assertTrue(rows("select QueryString from configreplicationqueue where SiteID=1").stream().anyMatch(q -> q.startsWith("insert into jobsmasterdetail(TaskID,")));
	}

	@Test
	void profilesAndCategoriesAreMapped() throws Exception
	{
		// Profile 4 has two enabled inventory types, so mapping two nodes yields 2 × 2 = 4 rows in
		// inventoryschedulerdatatable.
		exec("insert into inventoryschedulerconfigdetails(SiteID, ConfigProfileID, InventoryType, ScheduleType, isEnabled) values (1, 4, 1, 1, 1), (1, 4, 2, 1, 1)");
		// Nodes arrive here as a single comma-separated systemId value, and the profile ID travels
		// in categoryName.
		var response = run(new UpdateMana_UnmanaNodes(), request("discovery", "no", "deleted", "no", "name", "MapInventoryProfiles", "systemId", "5|--|1,6|--|1", "categoryName", "4"));
		assertEquals("./InventorySchedulePopup.jsp?saved=yes&SystemMapProfile=yes", response.getRedirectedUrl());
		assertEquals("4|1", node("configprofileid, usermappedprofile", 6));
		assertEquals("4", value("select count(*) from inventoryschedulerdatatable where SystemID in (5, 6)"));

		response = run(new UpdateMana_UnmanaNodes(), request("discovery", "no", "deleted", "no", "name", "MapSystemCategory", "systemId", "5|--|1", "categoryName", "9"));
		assertEquals("./ChangeDeviceCategory.jsp?saved=yes", response.getRedirectedUrl());
		assertEquals("9", node("DeviceCategoryID", 5));
	}

	@Test
	void hostNameChangesLocallyAndPostsTheTargetJob() throws Exception
	{
		// The servlet reads its AES key file from the aes.keyfile property, and a fresh temporary
		// path keeps each run's key separate.
		Path key = Files.createTempDirectory("aes").resolve("aes.key");
		System.setProperty("aes.keyfile", key.toString());
		exec("insert into activethresholddetails(ThresholdNumber, SiteID, MonitoringID, HostName) values (1, 1, 5, 'alpha')");
		var response = run(new UpdateMana_UnmanaNodes(), request("discovery", "no", "deleted", "no", "name", "ResetHostName", "changeHost", "1", "systemId", "5",
				"Siteid", "1", "oldHostName", "alpha", "changeType1", "1", "changeType2", "1", "localhostName", "web01", "targethostName", "web01",
				"userName", "root", "passWord", "s3cret"));
		// The property is cleared straight after the call so that it cannot leak into other tests.
		System.clearProperty("aes.keyfile");
		// changeType1 and changeType2 ask for both the local and the target rename, and the
		// redirect reports both.
		assertEquals("./changeHostName.jsp?saved=yes&retunMessage=local,target", response.getRedirectedUrl());
		assertEquals("web01|1", node("HostName, HostNameUpdateStatus", 5));
		assertTrue(value("select JobName from jobsmaster where JobDescription='Host Label Change' and IsTask=1").startsWith("Host_Label_Change_From_alpha_to_web01_"));
		// The target rename is posted as a task with job type 17041 for node 5 and criteria 4.
		assertEquals("17041|5|4", rows("select JobTypeID, SystemID, Criteria from jobsmasterdetail").get(0));
		List<String> lookup = rows("select JobParamValue from jobsmasterlookup order by JobParamID");
		assertEquals(Arrays.asList("web01", "root"), lookup.subList(0, 2));
		// The third lookup value is Base64 text: a 16-byte IV followed by AES/CBC/PKCS5 ciphertext
		// under the Base64 key in the key file. Decrypting it must give back the submitted
		// password.
		byte[] sealed = Base64.getDecoder().decode(lookup.get(2));
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Base64.getDecoder().decode(Files.readString(key).trim()), "AES"), new IvParameterSpec(sealed, 0, 16));
		assertEquals("s3cret", new String(cipher.doFinal(sealed, 16, sealed.length - 16)));
		assertEquals("17041|admin|127.0.0.1|1", rows("select JobTypeID, JobOwner, IPAddress, userid from automationtask_auditmaster").get(0));
		// the server leaves the threshold's host name to the probe
		assertEquals("alpha", value("select HostName from activethresholddetails"));
		// a name too long for the column is not saved, and the page says so
		response = run(new UpdateMana_UnmanaNodes(), request("discovery", "no", "deleted", "no", "name", "ResetHostName", "changeHost", "1", "systemId", "5",
				"Siteid", "1", "oldHostName", "web01", "changeType1", "1", "localhostName", "w".repeat(256)));
		// The failure redirect also appears when an action cannot run.
		assertEquals("./HelpDeskFailure.jsp?param=mana_unmana", response.getRedirectedUrl());
		// Node 5 keeps the name from the first call, so nothing was written.
		assertEquals("web01", node("HostName", 5));
	}

	@Test
	void hostNameIsResetByTheHostNameOption() throws Exception
	{
		// With no HOSTNAME_OPTION setting, the reset fails.
		assertEquals("./HelpDeskFailure.jsp?param=mana_unmana", nodes("ResetHostName", "5").getRedirectedUrl());
		exec("insert into configsettings values ('HOSTNAME_OPTION', '2')", "update inventorymaster set HostNameUpdateStatus=1");
		nodes("ResetHostName", "5", "6");
		// Option 2 takes the FQDN when there is one and otherwise the OriginalHostName: node 5 has
		// alpha.corp, node 6 has a null FQDN and gets beta-orig. Both statuses return to 0.
		assertEquals("alpha.corp|0", node("HostName, HostNameUpdateStatus", 5));
		assertEquals("beta-orig|0", node("HostName, HostNameUpdateStatus", 6));
	}

	@Test
	void integrationServerNotificationIsResetInItsThreeForms() throws Exception
	{
		// The dashboard form sends plain system IDs with no site suffix and gets the text
		// "success" back.
		var response = run(new UpdateMana_UnmanaNodes(), request("discovery", "yes", "isNotifyIntegrationServer", "1", "fromInventoryDashboard", "1", "checked", "5,6", "SiteID", "1"));
		assertEquals("success", response.getContentAsString());
		// Only the checked nodes 5 and 6 are reset, and node 7 keeps 1.
		assertEquals("0,0,1", value("select group_concat(IsInvNotified order by SystemID) from inventorymaster where SystemID in (5, 6, 7)"));

		// Clearing a single node with isBulkNotify=0 returns a JSON result.
		response = run(new UpdateMana_UnmanaNodes(), request("discovery", "yes", "isNotifyIntegrationServer", "1", "isBulkNotify", "0", "checked", "7|--|1"));
		assertEquals("{\"result\":true}", response.getContentAsString());
		assertEquals("0", node("IsInvNotified", 7));

		// All nodes start as notified, managed and running Windows. Location 101, under root 100,
		// holds nodes 5 and 6, and rule 3 has node 6 at status 1 and node 5 at status 0.
		exec("update inventorymaster set IsInvNotified=1, ManageNode=1, OSType='Windows'",
				"insert into bsmrolebasedsystem_info(SiteID, SystemID, UserID, CustomPoller, RootID) values (1, 5, 1, 2, 100), (1, 6, 1, 2, 100), (1, 7, 1, 2, 100)",
				"insert into locationviewmaster(LocationID, LocationName, LocationParent) values (100, 'HQ', 0), (101, 'Floor', 100)",
				"insert into locationviewdetails(LocationID, SiteID, SystemID, RootID, Type) values (101, 1, 5, 100, 0), (101, 1, 6, 100, 0)",
				"insert into itrulebasedsystems(RuleID, SiteID, SystemID, Status) values (3, 1, 6, 1), (3, 1, 5, 0)");
		response = run(new UpdateMana_UnmanaNodes(), request("discovery", "yes", "isNotifyIntegrationServer", "1", "isBulkNotify", "1", "SiteID", "1,2",
				"rootID", "100", "LocationID", "100", "OSType", "Windows", "baselinerules", "3", "search", "et"));
		assertEquals("{\"result\":true}", response.getContentAsString());
		// Only node 6 is reset. It is the only node that is in location 101, has rule 3 status 1
		// and has a host name containing "et" (beta).
		assertEquals("1,0,1", value("select group_concat(IsInvNotified order by SystemID) from inventorymaster where SystemID in (5, 6, 7)"));
	}

	@Test
	void discoveryKeyResetQueuesRediscoveryAndAnswersTheHostNames() throws Exception
	{
		exec("insert into perfcollectiondetails(SystemID, SiteID, PerfCollectionStatus, PerfErrorDescription) values (5, 1, 1, 'x')",
				"insert into hostcredentials(SystemID, SiteID, DatacollectionType, CredentialProfileID) values (5, 1, 7, 21), (7, 1, 1, 22)",
				"insert into dcsystemmapping(DCID, SystemID, SiteID, IsCustomPoller) values (3, 5, 1, 0), (4, 7, 1, 0)");
		// Type "no" resets the discovery key for the checked nodes, and the XML reply lists their
		// host names.
		var response = run(new UpdateMana_UnmanaNodes(), request("discovery", "yes", "type", "no", "checked", "5|--|1,7|--|1"));
		assertEquals("text/xml", response.getContentType());
		assertTrue(response.getContentAsString().contains("<Row-Value>alpha,gamma</Row-Value>"), response.getContentAsString());
		// Node 7 goes from -1 to 0, and its data collection is marked 2.
		assertEquals("0|2", node("ManageNode, DataCollectionStatus", 7));
		assertEquals("2|", rows("select PerfCollectionStatus, PerfErrorDescription from perfcollectiondetails").get(0));
		// One on-demand discovery rule is written per node, carrying its IP, credential profile
		// and collector DCID. DiscoveryType is 1 for node 5, whose credentials have type 7, and 0
		// for node 7, whose credentials have type 1.
		assertEquals("[1|10.0.0.5|21|3|1, 1|10.0.0.7|22|4|0]",
				rows("select SiteID, IPAddress, CredentialProfileID, DCID, DiscoveryType from ondemanddiscoveryrule order by RuleID").toString());
		// The audit row has an empty old value and "Yes" as the new one.
		assertEquals("5|Reset Discovery Key||Yes|27|1", audit().get(0));

		response = run(new UpdateMana_UnmanaNodes(), request("discovery", "yes", "type", "1", "checked", "6|--|1"));
		// The type 1 reply for node 6 is the literal "unmanged", spelled as the servlet writes it.
		assertTrue(response.getContentAsString().contains("<Row-Value>unmanged</Row-Value>"));
		assertEquals("2|1", node("DataCollectionStatus, DataCollectionTime is null", 6));
	}

	@Test
	void discoveryKeyResetGivesANodeWithoutMappingTheDefaultCollector() throws Exception
	{
		exec("insert into hostcredentials(SystemID, SiteID, DatacollectionType, CredentialProfileID) values (5, 1, 7, 21)",
				"insert into dcsystemmapping(DCID, SystemID, SiteID, IsCustomPoller) values (5, 5, 1, 0)");
		// Node 6 has no credentials and no collector mapping, so its rule gets profile 0 and DCID
		// 1, while node 5 keeps its own profile 21 and DCID 5.
		run(new UpdateMana_UnmanaNodes(), request("discovery", "yes", "type", "no", "checked", "5|--|1,6|--|1"));
		assertEquals("[10.0.0.5|21|5, 10.0.0.6|0|1]", rows("select IPAddress, CredentialProfileID, DCID from ondemanddiscoveryrule order by RuleID").toString());
	}

	@Test
	void uniqueHostNameTellsWhetherAnotherNodeOfTheSiteHasIt() throws Exception
	{
		// The reply is "1" when another node of the site already holds the name: beta belongs to
		// node 6, so asking for node 5 clashes, and asking for node 6 itself gives "0".
		assertEquals("1", run(new UpdateMana_UnmanaNodes(), request("uniqueHostName", "1", "hostName", "beta", "siteId", "1", "systemId", "5")).getContentAsString());
		assertEquals("0", run(new UpdateMana_UnmanaNodes(), request("uniqueHostName", "1", "hostName", "beta", "siteId", "1", "systemId", "6")).getContentAsString());
	}
}
