/*
 * Tests the SoftwareManagement servlet. Each request picks its action by "PageType" or by a flag
 * parameter such as ApproveBlackList, and the tests check the reply text or redirect plus the rows
 * in the software, job, settings and audit tables. Many tests then wipe or overwrite a table and
 * execute the statement the servlet queued in configreplicationqueue. Getting the same row back
 * shows that the queued SQL reproduces the change, including values with apostrophes, backslashes
 * and double quotes. The setup clears the tables and seeds two sites, four management kinds and
 * three titles, one of which contains an apostrophe.
 */
package sapphire.softwaremanagement;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;

import testsupport.AppTest;

class SoftwareManagementTest extends AppTest
{
	@BeforeEach
	void data() throws Exception
	{
		springContext();
		clean("sitemaster", "software_management_master", "software_management_details", "softwaremaster", "softwarecategorisation_rules",
				"operatingsystem_master", "software_executable_master", "swid_master", "configreplicationqueue", "auditlog_configdetail",
				"configsettings", "imsprofilemaster", "imsprofilevalues", "inventorymaster", "installedapps", "agent_xmpp_ackdetail", "jobsmaster",
				"jobsmasterdetail", "jobsmasterlookup", "schedularmaster", "software_meter_policy_master",
				"software_meter_policy_details");
		// Only the TableID 200 rows of lookuptablesdetail are removed; that table is not wiped,
		// and the config-settings test inserts its own extension rows.
		exec("delete from lookuptablesdetail where TableID=200", "insert into sitemaster(SiteID, SiteName) values (1, 'One'), (2, 'Two')",
				"insert into software_management_master values (1, 1), (2, 2), (3, 3), (4, 4)",
				"insert into softwaremaster(Code, SiteID, Description) values (10, 1, 'Word'), (11, 1, 'O''Brien Excel'), (12, 2, 'Visio')");
	}

	/**
	 * Returns the redirect URL when the servlet set one and the body otherwise, so a single helper
	 * covers both kinds of reply.
	 */
	private static String send(String... params) throws Exception
	{
		MockHttpServletResponse response = run(new SoftwareManagement(), request(params));
		return response.getRedirectedUrl() != null ? response.getRedirectedUrl() : response.getContentAsString();
	}

	@Test
	void saveAddsOrReactivatesAValueAndUpdateRenamesAndRemapsIt() throws Exception
	{
		String reply = send("PageType", "Save", "CheckName", "Acme", "ManagementDescription", "Tim's maker", "ManagementType", "1");
		assertTrue(reply.startsWith("ServiceConSuccess.jsp?") && reply.contains("ManagementType=1"), reply);
		// A new value is stored active (status 0) under the chosen ManagementType.
		String id = value("select DetailsID from software_management_details where ManagementValue='Acme' and status=0 and ManagementID=1");
		// Two inserts are queued, and the next line replays only the one for site 1.
		assertEquals("2", value("select count(*) from configreplicationqueue where QueryString like 'insert into software_management_details%'"));
		exec("delete from software_management_details", value("select QueryString from configreplicationqueue where SiteID=1"));
		// The replayed insert restores the same DetailsID and keeps the apostrophe in the
		// description.
		assertEquals(List.of(id + "|Tim's maker|0"), rows("select DetailsID, ManagementDescription, status from software_management_details"));
		// Status 2 is the soft-deleted state, as the Delete test shows.
		exec("update software_management_details set status=2");
		send("PageType", "Save", "CheckName", "Acme", "ManagementDescription", "again", "ManagementType", "1");
		// Saving the same name again reactivates the existing row under its old ID rather than
		// adding a second one.
		assertEquals(List.of(id + "|again|0"), rows("select DetailsID, ManagementDescription, status from software_management_details"));

		exec("update softwaremaster set SoftwareFamilyID=" + id + " where Code=11");
		// ExistingItems lists the titles mapped so far (code 11) and selectedValues the new
		// selection ("codes||sites"). Code 11, which is left out, goes back to family 6, and codes
		// 10 and 12 are mapped and flagged isusermapped=1.
		send("PageType", "Update", "CheckName", "Acme Inc", "ManagementDescription", "m", "ManagementType1", "1", "detailsID", id,
				"ExistingItems", "11||1", "selectedValues", "10,12||1,2");
		assertEquals("Acme Inc", value("select ManagementValue from software_management_details"));
		assertEquals(Arrays.asList("10|" + id + "|1", "11|6|1", "12|" + id + "|1"),
				rows("select Code, SoftwareFamilyID, isusermapped from softwaremaster order by Code"));
		// The replay resets every row to the new ID and then runs the queued statement, which must
		// put the apostrophe title back to 6.
		exec("update softwaremaster set SoftwareFamilyID=" + id, value("select QueryString from configreplicationqueue where SiteID=1 and QueryString like '%SoftwareFamilyID=6,%'"));
		assertEquals("6", value("select SoftwareFamilyID from softwaremaster where Code=11"));
	}

	@Test
	void swUpdateAndOsUpdateAddSoftwareAndOperatingSystems() throws Exception
	{
		assertEquals("true", send("PageType", "SWUpdate", "CheckName", "O'Brien Tool", "ManagementDescription", "d", "CategoryID", "20",
				"ManufacturerID", "6", "TypeID", "24", "ProductID", "253"));
		assertEquals("2", value("select count(*) from configreplicationqueue where QueryString like 'insert ignore into softwaremaster%'"));
		// The replayed "insert ignore" meets the existing row, so the table still holds the single
		// user-added title.
		exec(value("select QueryString from configreplicationqueue where SiteID=1"));
		assertEquals("O'Brien Tool|d|6|20|24|253|1|1", rows("select Description, SoftwareDescription, SoftwareFamilyID, CategoryID, AccessTypeID,"
				+ " ProductID, isUserAdded, isusermapped from softwaremaster where isUserAdded=1").get(0));
		assertEquals("true", send("PageType", "OSUpdate", "CheckName", "MyOS", "ManagementDescription", "d", "buildNumber", "7", "servicePack", ""));
		assertEquals("true", send("PageType", "OSUpdate", "CheckName", "MyOS2", "ManagementDescription", "d", "buildNumber", "8", "servicePack", "2"));
		// An empty servicePack is stored as null, while "2" is stored as 2.
		assertEquals(List.of("MyOS|7|null|1", "MyOS2|8|2|1"),
				rows("select Name, BuildNumber, ServicePackMajorVersion, AutoDiscovery from operatingsystem_master order by Name"));
	}

	@Test
	void deleteSoftDeletesValuesAndResetsTheirSoftwareToTheDefaults() throws Exception
	{
		exec("insert into software_management_details(DetailsID, ManagementID, ManagementValue) values (30, 2, 'Games')",
				"update softwaremaster set CategoryID=30 where Code in (10, 12)", "insert into softwarecategorisation_rules(CategoryID) values (30)");
		// The redirect returns to the list page for the same ManagementType.
		assertEquals("Software_Management.jsp?ManagementType=2", send("PageType", "Delete", "detailsID", "30", "ManagementType", "2"));
		assertEquals("2", value("select status from software_management_details"));
		// Titles in the deleted category 30 go back to category 20, and so does the categorisation
		// rule.
		assertEquals("20,20,20", value("select group_concat(CategoryID) from softwaremaster"));
		assertEquals("20", value("select CategoryID from softwarecategorisation_rules"));
	}

	@Test
	void nameValidationLooksInValuesOperatingSystemsOrSoftware() throws Exception
	{
		exec("insert into software_management_details(DetailsID, ManagementID, ManagementValue) values (30, 2, 'Games')",
				"insert into operatingsystem_master(Name) values ('MyOS')");
		// "true" means the name is taken by another entry. Games clashes when detailsID is 0 but
		// not when it is row 30 itself; the OS and software checks look in their own tables.
		assertEquals("true", send("PageType", "NameValidation", "CheckName", "Games", "detailsID", "0", "ManagementType", "2"));
		assertEquals("false", send("PageType", "NameValidation", "CheckName", "Games", "detailsID", "30", "ManagementType", "2"));
		assertEquals("true", send("PageType", "NameValidation", "CheckName", "MyOS", "frmCustomOS", "1"));
		assertEquals("true", send("PageType", "NameValidation", "CheckName", "Word", "frmCustomSW", "1"));
		assertEquals("false", send("PageType", "NameValidation", "CheckName", "Paint", "frmCustomSW", "1"));
	}

	@Test
	void moveToRemapsSoftwareExecutablesAndSwidTags() throws Exception
	{
		exec("update softwaremaster set CategoryID=21, ProductID=254", "update softwaremaster set CategoryID=22 where Code=11",
				"insert into software_executable_master(SiteID, FileCode, SoftwareCode) values (1, 5, 11)",
				"insert into swid_master(SiteID, Swid_Code, SoftwareCode) values (1, 7, 11)");
		// selectedItems entries are "code||site" joined by "|--|". Family and access type are
		// overwritten, while categoryID1 and productID1 of 0 leave each row's own category (21 or
		// 22) and product 254 in place.
		assertEquals("true", send("PageType", "MoveTo", "softwareFamilyID1", "8", "categoryID1", "0", "accessTypeID1", "25", "productID1", "0",
				"selectedItems", "10||1|--|11||1"));
		assertEquals(List.of("10:8:21:25:254:1", "11:8:22:25:254:1"),
				rows("select concat_ws(':', Code, SoftwareFamilyID, CategoryID, AccessTypeID, ProductID, isusermapped) from softwaremaster where SiteID=1 order by Code"));
		// The replay proves that the queued update for the apostrophe title sets its family back
		// to 8.
		exec("update softwaremaster set SoftwareFamilyID=6", value("select QueryString from configreplicationqueue where SiteID=1 and QueryString like 'UPDATE softwaremaster%Brien%'"));
		assertEquals("8", value("select SoftwareFamilyID from softwaremaster where Code=11"));
		// Executable file 5 moves to the code of the title named Word (10) and is flagged as
		// user-mapped.
		assertEquals("true", send("PageType", "MoveExeTo", "softwareName", "Word", "selectedItems", "5||1"));
		assertEquals("10:1", value("select concat(SoftwareCode, ':', isusermapped) from software_executable_master"));
		assertEquals("true", send("PageType", "MoveSWIDTo", "softwareName", "Word", "selectedItems", "7||1"));
		assertEquals("10:1", value("select concat(SoftwareCode, ':', UserID) from swid_master"));
		assertTrue(value("select group_concat(QueryString) from configreplicationqueue").contains("update swid_master set Softwarecode = 10"));
	}

	@Test
	void aRequestServedWhileAnotherRunsKeepsItsOwnUser() throws Exception
	{
		exec("insert into software_executable_master(SiteID, FileCode, SoftwareCode) values (1, 5, 11)");
		SoftwareManagement servlet = new SoftwareManagement();
		MockHttpServletRequest other = request("PageType", "NameValidation", "CheckName", "Word", "frmCustomSW", "1");
		other.getSession().setAttribute("LOGGEDUSERID", "2");
		other.getSession().setAttribute("TELANTNAME", tenant());
		MockHttpServletRequest mine = request("PageType", "MoveExeTo", "softwareName", "Word", "selectedItems", "5||1");
		// This session runs the other request on the same servlet instance while the first request
		// is reading LANGUAGE_UNICODE. The nested request happens partway through the first,
		// before the first one writes anything.
		mine.setSession(new MockHttpSession()
		{
			@Override
			public Object getAttribute(String name)
			{
				try
				{
					if (name.equals("LANGUAGE_UNICODE")) run(servlet, other);
				}
				catch (Exception e)
				{
					// getAttribute cannot throw checked exceptions, so failures from the nested
					// run are wrapped.
					throw new IllegalStateException(e);
				}
				return super.getAttribute(name);
			}
		});
		run(servlet, mine);
		// The mapping flag stays 1 rather than the nested request's user 2, which shows the first
		// request kept its own user after the nested one finished.
		assertEquals("10:1", value("select concat(SoftwareCode, ':', isusermapped) from software_executable_master"));
	}

	@Test
	void approveBlackListSetsTheUninstallPackage() throws Exception
	{
		// A numeric PackID is stored as the uninstall package and marked approved.
		assertEquals("Approved successfully", send("ApproveBlackList", "1", "PackID", "42", "AutoApprove", "1", "code", "10", "siteID", "1"));
		assertEquals("42:1", value("select concat(UnInstallationPackageIDOrString, ':', Approveforuninstallation) from softwaremaster where Code=10"));
		send("ApproveBlackList", "1", "PackID", "C:\\O'Brien\\uninst.exe /S", "AutoApprove", "1", "code", "11", "siteID", "1");
		assertEquals("C:\\O'Brien\\uninst.exe /S", value("select UnInstallationPackageIDOrString from softwaremaster where Code=11"));
		// The most recently queued statement restores the path with its backslashes and apostrophe
		// intact.
		exec("update softwaremaster set UnInstallationPackageIDOrString=null", value("select QueryString from configreplicationqueue order by ID desc"));
		assertEquals("C:\\O'Brien\\uninst.exe /S", value("select UnInstallationPackageIDOrString from softwaremaster where Code=11"));
	}

	@Test
	void updateConfigSettingsSavesTheSettingsAndPostsTheBaselineJob() throws Exception
	{
		// Node 4 runs Windows and has the approved blacklisted title 13 with package 42. Node 5
		// runs Linux. Profile 3 lists both nodes, and table 200 maps extensions 1 and 2.
		exec("insert into configsettings values ('BLACKLIST_SOFTWARE_UNINSTALLATION', '0'), ('BLACKLIST_SOFTWARE_ALERT_STATUS', '0'),"
				+ " ('BLACKLIST_ALERT_TITLE', 'x'), ('BLACKLIST_ALERT_MSG', 'y'), ('SOFTWARE_BASELINE_STATUS', '0')",
				"insert into softwaremaster(Code, SiteID, Description, UnInstallationPackageIDOrString, Approveforuninstallation) values (13, 1, 'Bad', '42', 1)",
				"insert into installedapps(SiteID, SystemID, Code) values (1, 4, 13)", "insert into agent_xmpp_ackdetail(SiteID, SystemID, `value`, Status) values (1, 4, 24, 1)",
				"insert into inventorymaster(SiteID, SystemID, OSType) values (1, 4, 'Windows 10'), (1, 5, 'Linux')",
				"insert into imsprofilemaster(ProfileID, SiteID, ProfileName, TableID) values (3, 1, 'Hosts', 27)",
				"insert into imsprofilevalues(SiteID, ProfileID, ColumnID, ProfileValues) values (1, 3, 1, '4,5')",
				"insert into lookuptablesdetail(TableID, Value, Meaning) values (200, 1, '.exe'), (200, 2, '.msi')");
		assertEquals("Updated successfully", send("UpdateConfigSettings", "1", "configSetting", "1", "swBlackListAlertSettingStatus", "1",
				"swBlackListAlertTitle", "Blocked \"setup\"", "swBlackListAlertMessage", "M", "siteID", "1", "enableSchedulerBlockValue", "1", "sheduleRepeat", "daily",
				"Sched", "1", "datetime", "2030-01-01 10:00", "enable", "1", "priority", "5", "softwarefileextvalues", "1,2", "schedularInfoID", "0",
				"schedularid", "0", "inclusionlistValues", "1$3"));
		// The five settings, read in key order, take the posted values.
		assertEquals("M,Blocked \"setup\",1,1,1", value("select group_concat(SettingValue order by SettingKey) from configsettings"));
		exec("update configsettings set SettingValue=''", value("select QueryString from configreplicationqueue where SiteID=1 and QueryString like '%BLACKLIST_ALERT_TITLE%'"));
		assertEquals("Blocked \"setup\"", value("select SettingValue from configsettings where SettingKey='BLACKLIST_ALERT_TITLE'"));
		// The uninstall job goes to node 4, the only node with title 13, with package 42 as its
		// key.
		assertEquals("4:10059:42", value("select concat_ws(':', SystemID, JobTypeID, UniqueKey) from jobsmasterdetail where JobTypeID<>10069"));
		// The node's pending acknowledgement with value 24 is reset to 0.
		assertEquals("0", value("select Status from agent_xmpp_ackdetail"));
		// The baseline job (type 10069) is posted for node 4 only, and its key joins parameter 596
		// to the chosen extension IDs 1,2.
		assertEquals("Baseline Software Collection Job:4:596|@@|1,2", rows("select concat_ws(':', m.JobName, d.SystemID, d.UniqueKey) from jobsmaster m"
				+ " join jobsmasterdetail d on d.SchedularID=m.SchedularID and d.JobTypeID=10069").get(0));
		assertEquals("596:596|@@|1,2;597:3", rows("select group_concat(concat(JobParamID, ':', JobParamValue) order by JobParamID separator ';') from jobsmasterlookup").get(0));
		// Seven audit rows are written under category 74.
		assertEquals("7", value("select count(*) from auditlog_configdetail where CategoryID=74"));
	}

	@Test
	void updateProfileStatusAndDeleteIMSProfileIdsChangeBlacklistProfiles() throws Exception
	{
		exec("insert into configsettings values ('BLACKLIST_PROFILE_LAST_UPDATED_TIME', '')",
				"insert into imsprofilemaster(ProfileID, SiteID, ProfileName, TableID) values (3, 1, 'Black', 21)",
				"insert into imsprofilevalues(SiteID, ProfileID, ColumnID, ProfileValues) values (1, 3, 173, '1'), (1, 3, 176, '1')");
		// ruleID takes the "site$profile" form. Status 0 writes 0 into both of the profile's
		// values, audits Enabled to Disabled and stamps the last-updated setting.
		assertEquals("Updated successfully", send("UpdateProfileStatus", "1", "ruleID", "1$3", "profileStatus", "0"));
		assertEquals("0,0", value("select group_concat(ProfileValues) from imsprofilevalues"));
		assertEquals("Profile State:Enabled:Disabled", value("select concat_ws(':', FieldName, OldValue, NewValue) from auditlog_configdetail where CategoryID=77"));
		assertTrue(!value("select SettingValue from configsettings").isEmpty());

		assertEquals("true", send("deleteIMSProfileIds", "1", "profileIDs", "1$3"));
		// Deleting removes the profile and adds a second audit row under category 77.
		assertEquals("0", value("select count(*) from imsprofilemaster"));
		assertEquals("2", value("select count(*) from auditlog_configdetail where CategoryID=77"));
	}

	@Test
	void softwareInstallBlockerSavesThePolicyAndItsProcesses() throws Exception
	{
		// configuredFileList entries are "installer type|-@@-|process name" joined by "|--|", and
		// success returns an empty body.
		assertEquals("", send("softwareInstallBlocker", "1", "siteID", "1", "policy_Name", "Block \"Games\"", "configuredFileList", "1|-@@-|setup.exe|--|2|-@@-|a.msi"));
		String id = value("select policy_id from software_meter_policy_master where type=2 and policy_name='Block \"Games\"'");
		// Replaying the queued insert restores the same policy ID and keeps the double quotes in
		// the name.
		exec("delete from software_meter_policy_master", value("select QueryString from configreplicationqueue where QueryString like 'INSERT INTO software_meter_policy_master%'"));
		assertEquals(List.of(id + "|1|Block \"Games\"|2"), rows("select policy_id, siteid, policy_name, type from software_meter_policy_master"));
		assertEquals(List.of(id + "|setup.exe|1", id + "|a.msi|2"), rows("select policy_id, process_name, installer_type from software_meter_policy_details"));
		// Saving a policy of the same name replaces its process list and keeps the policy ID.
		send("softwareInstallBlocker", "1", "siteID", "1", "policy_Name", "Block \"Games\"", "configuredFileList", "1|-@@-|x.exe");
		assertEquals(List.of(id + "|x.exe|1"), rows("select policy_id, process_name, installer_type from software_meter_policy_details"));
	}
}
