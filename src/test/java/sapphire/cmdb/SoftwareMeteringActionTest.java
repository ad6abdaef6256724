/*
 * Runs SoftwareMeteringAction directly on mock requests against a seeded database, checking the
 * redirect or text it answers and the rows it writes to profile, policy, audit, job, schedule and
 * replication tables. Each test starts from emptied tables holding two sites, three site-1 systems
 * (4 and 5 Windows, 6 Linux) and three site-1 policies (5 Office, 6 Visio, 7 Paint). Parameters
 * are name/value pairs passed to the request helper. send reduces a reply to its redirect URL, or
 * to its body when there is no redirect. Several tests check that multi-site requests audit and
 * queue each entry under its own site, and one runs two users' requests interleaved on one servlet
 * instance.
 */
package sapphire.cmdb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;

import testsupport.AppTest;

class SoftwareMeteringActionTest extends AppTest
{
	@BeforeEach
	void data() throws Exception
	{
		// Only the call matters here; its result is discarded before the servlet is run outside
		// MockMvc.
		springContext();
		clean("sitemaster", "configsettings", "configreplicationqueue", "auditlog_configdetail", "imsprofilemaster", "imsprofilevalues",
				"inventorymaster", "software_meter_policy_master", "software_meter_policy_details", "softwaremeterstatusrecord", "softwaremeterinfo",
				"softwaremetersummary", "jobsmaster", "jobsmasterdetail", "jobsmasterlookup", "schedularmaster", "inventoryschedulerconfigmaster",
				"inventoryschedulerconfigdetails", "inventoryschedulerdatatable", "software_notification_rules", "notify_detail", "packagemaster",
				"softwaremaster", "installedapps", "product", "software_meter_frequency", "jobnotificationprofile", "automationtask_auditmaster",
				"software_executable_master", "bsmrolebasedsystem_info", "software_management_details");
		// The two last-updated settings start empty, so a test can see a request stamp them with a
		// time.
		exec("insert into sitemaster(SiteID, SiteName) values (1, 'One'), (2, 'Two')",
				"insert into configsettings values ('SWMETERING_PROFILE_LAST_UPDATED_TIME', ''), ('SWMETERING_POLICY_LAST_UPDATED_TIME', '')",
				"insert into inventorymaster(SiteID, SystemID, OSType, DataCollectionType, ManageNode) values (1, 4, 'Windows 10', 1, 1),"
						+ " (1, 5, 'Windows 11', 2, 1), (1, 6, 'Linux', 1, 1)",
				"insert into software_meter_policy_master(policy_id, siteid, policy_name, type) values (5, 1, 'Office', 1), (6, 1, 'Visio', 1), (7, 1, 'Paint', 1)");
	}

	private static MockHttpServletResponse call(MockHttpServletRequest request) throws Exception
	{
		// A new servlet instance for each call, so no state carries between requests made through
		// this helper.
		return run(new SoftwareMeteringAction(), request);
	}

	/** The redirect, or else the text, of the reply. */
	private static String send(String... params) throws Exception
	{
		MockHttpServletResponse response = call(request(params));
		return response.getRedirectedUrl() != null ? response.getRedirectedUrl() : response.getContentAsString();
	}

	@Test
	void rulegenerationAddsAndEditsAMeteringProfile() throws Exception
	{
		// Host profile 3 lists systems 4, 5 and 6 under column 1.
		exec("insert into imsprofilemaster(ProfileID, SiteID, ProfileName, TableID) values (3, 1, 'Hosts', 27)",
				"insert into imsprofilevalues(SiteID, ProfileID, ColumnID, ProfileValues) values (1, 3, 1, '4,5,6')");
		// An empty ruleID creates a new profile; each softwaregrp entry is site$policy.
		assertEquals("RuleList.jsp?SelectedSite=1", send("rulegeneration", "Meter", "Site", "1", "ruleID", "", "softwaregrp", "1$5",
				"softwaregrp", "1$6", "hostProfileID", "3"));
		String id = value("select ProfileID from imsprofilemaster where TableID=20 and ProfileName='Meter'");
		// Column 131 holds the policies, 209 the host profile, 210 status 1, and 211 a stored
		// time, compared with '2000' so that the assertion does not depend on the clock.
		// substring_index drops anything after the first "|".
		assertEquals(List.of("131|5", "131|6", "209|3", "210|1", "211|1"), rows("select ColumnID, if(ColumnID=211, ProfileValues > '2000',"
				+ " substring_index(ProfileValues, '|', 1)) from imsprofilevalues where ProfileID=" + id + " order by ColumnID, ProfileValues"));
		// Of the host profile's three systems, only system 4 gets a status record.
		assertEquals(List.of("1|4|" + id), rows("select SiteID, SystemID, ProfileID from softwaremeterstatusrecord"));
		assertTrue(value("select SettingValue from configsettings where SettingKey='SWMETERING_PROFILE_LAST_UPDATED_TIME'").startsWith("20"));

		// Passing the new ID as ruleID edits the profile, swapping policies 5,6 for 6,7.
		send("rulegeneration", "Meter", "Site", "1", "ruleID", id, "softwaregrp", "1$6", "softwaregrp", "1$7", "hostProfileID", "3");
		assertEquals(List.of("131|6", "131|7", "209|3", "210|1"), rows("select ColumnID, substring_index(ProfileValues, '|', 1) from imsprofilevalues"
				+ " where ProfileID=" + id + " and ColumnID<>211 order by ColumnID, ProfileValues"));
		// The add is audited with "--" placeholders, and the edit with old and new policy names.
		assertEquals(List.of("1|--|--", "2|Office,Visio|Visio,Paint"),
				rows("select ActionType, OldValue, NewValue from auditlog_configdetail where CategoryID=69 order by AuditID"));
		assertEquals("1", value("select count(*) from softwaremeterstatusrecord"));
	}

	@Test
	void eachRequestReadsItsOwnUsersSession() throws Exception
	{
		exec("insert into imsprofilemaster(ProfileID, SiteID, ProfileName, TableID) values (8, 1, 'Meter', 20), (9, 1, 'Night', 20)");
		SoftwareMeteringAction servlet = new SoftwareMeteringAction();
		MockHttpServletRequest second = request("UpdateProfileStatus", "1", "ruleID", "1$9");
		second.getSession().setAttribute("LOGGEDUSERID", "2");
		second.getSession().setAttribute("TELANTNAME", tenant());
		MockHttpServletRequest first = request("UpdateProfileStatus", "1", "ruleID", "1$8");
		// user 2's request runs on the same servlet while user 1's is reading its session
		first.setSession(new MockHttpSession()
		{
			boolean ran;

			@Override
			public Object getAttribute(String name)
			{
				if (name.equals("LANGUAGE_UNICODE") && !ran)
				{
					ran = true;
					try { run(servlet, second); } catch (Exception e) { throw new IllegalStateException(e); }
				}
				return super.getAttribute(name);
			}
		});
		run(servlet, first);
		// Each audit row carries its own request's user: profile 8 by user 1, profile 9 by user 2.
		assertEquals(List.of("8|1", "9|2"), rows("select EntityID, UserID from auditlog_configdetail order by EntityID"));
	}

	@Test
	void profileChecksAnswerWhetherNamesProfilesAndRegistrationsExist() throws Exception
	{
		exec("insert into imsprofilemaster(ProfileID, SiteID, ProfileName, TableID) values (8, 1, 'Meter', 20)",
				"insert into softwaremeterstatusrecord values (1, 4, 8, 1, 0), (2, 4, 9, 1, 1)");
		// Meter answers true on site 1, where that profile exists, and false on site 2, where it
		// does not.
		assertEquals("true", send("UniqueRulename", "Meter", "site", "1"));
		assertEquals("false", send("UniqueRulename", "Meter", "site", "2"));
		assertEquals("false", send("IsSoftwareGroupPresent", "1", "SelectedSite", "1"));
		assertEquals("true", send("IsSoftwareGroupPresent", "1", "SelectedSite", "2"));
		assertEquals(",true,false", send("IsRuleDeletionAllowed", "1", "SelectedGroups", "1||7,1||8,2||9"));
	}

	@Test
	void deleteruleAndUpdateProfileStatusChangeMeteringProfiles() throws Exception
	{
		exec("insert into imsprofilemaster(ProfileID, SiteID, ProfileName, TableID) values (8, 1, 'Meter', 20)",
				"insert into imsprofilevalues(SiteID, ProfileID, ColumnID, ProfileValues) values (1, 8, 210, '1'), (1, 8, 211, '')",
				"insert into softwaremeterstatusrecord(SiteID, SystemID, ProfileID) values (1, 4, 8)");
		// Status column 210 flips from 1 to 0, column 211 is stamped with a time, and the change
		// is audited as Enabled to Disabled.
		assertEquals("true", send("UpdateProfileStatus", "1", "ruleID", "1$8"));
		assertEquals(List.of("210|0", "211|1"), rows("select ColumnID, if(ColumnID=211, ProfileValues > '2000', ProfileValues) from imsprofilevalues order by ColumnID"));
		assertEquals("Enabled|Disabled", rows("select OldValue, NewValue from auditlog_configdetail where CategoryID=69").get(0));

		// Deleting the rule also removes its status records and leaves a delete audit (action 3)
		// carrying the profile name.
		assertEquals("RuleList.jsp?SelectedSite=1", send("deleterule", "1", "selectedSite", "1", "softwaregrp", "1$8"));
		assertEquals("0", value("select count(*) from imsprofilemaster"));
		assertEquals("0", value("select count(*) from softwaremeterstatusrecord"));
		assertEquals("3|Meter", rows("select ActionType, EntityName from auditlog_configdetail order by AuditID desc").get(0));
	}

	@Test
	void ruleUnRegistrationPostsAnUnregistrationJob() throws Exception
	{
		// Entries are split by "||" and fields by "|&&|", with the rule ID first, the system ID
		// third and the rule name last.
		MockHttpServletRequest request = request("RuleUnRegistration", "1", "SelectedSite", "1", "SelectedData", "||8|&&|x|&&|4|&&|Meter||8|&&|x|&&|5|&&|Meter");
		HashMap<String, String> hosts = new HashMap<String, String>();
		hosts.put("1", "4,5");
		// Maps site 1 to hosts 4 and 5; the job details below follow this map.
		request.getSession().setAttribute("SITEBASEDHOSTS", hosts);
		assertEquals("true", call(request).getContentAsString());
		// One hidden job named after the rule plus _unregistration, at priority 3000.
		assertEquals(List.of("Meter_unregistration|3000|0"), rows("select JobName, JobPriority, IsVisible from jobsmaster"));
		assertEquals(List.of("338|8"), rows("select JobParamID, JobParamValue from jobsmasterlookup"));
		// One type-10058 detail row per host in the session's site map.
		assertEquals(List.of("10058|4", "10058|5"), rows("select JobTypeID, SystemID from jobsmasterdetail order by SystemID"));
	}

	@Test
	void ruleUnRegistrationOfTwoRulesOnTwoSitesPostsAJobPerRuleAndSite() throws Exception
	{
		exec("insert into inventorymaster(SiteID, SystemID) values (2, 7)");
		// No SITEBASEDHOSTS is set here, and system 7 on site 2 gives the second site a host.
		assertEquals("true", send("RuleUnRegistration", "1", "SelectedSite", "1,2", "SelectedData", "||8|&&|x|&&|4|&&|Meter||9|&&|x|&&|7|&&|Night"));
		// One job per rule per site, four in all, created rule by rule as the SchedularID order
		// shows.
		assertEquals(List.of("1|Meter_unregistration|8", "2|Meter_unregistration|8", "1|Night_unregistration|9", "2|Night_unregistration|9"),
				rows("select j.SiteID, JobName, JobParamValue from jobsmaster j join jobsmasterlookup l on l.SiteID=j.SiteID and l.SchedularID=j.SchedularID"
						+ " order by j.SchedularID"));
		// Each site's detail rows join to two jobs of that site.
		assertEquals(List.of("1|2", "2|2"), rows("select d.SiteID, count(j.SchedularID) from jobsmasterdetail d left join jobsmaster j"
				+ " on j.SiteID=d.SiteID and j.SchedularID=d.SchedularID group by d.SiteID"));
		// The replication queue holds a detail insert for each job, matched by site and scheduler
		// ID, two per site.
		assertEquals(List.of("1", "1", "2", "2"), rows("select j.SiteID from configreplicationqueue q join jobsmaster j on q.SiteID=j.SiteID"
				+ " and q.QueryString like concat('insert into jobsmasterdetail%values(', j.SiteID, ',', j.SchedularID, ',%') order by j.SiteID"));
	}

	@Test
	void siteListsAuditAndQueueEachEntryForItsOwnSite() throws Exception
	{
		exec("insert into software_meter_policy_master(policy_id, siteid, policy_name, type) values (8, 2, 'Word', 1)",
				"insert into imsprofilemaster(ProfileID, SiteID, ProfileName, TableID) values (8, 1, 'Meter', 20), (9, 2, 'Night', 20)");
		send("deletegroup", "1", "selectedSite", "1,2", "softwaregrp", "1$5", "softwaregrp", "2$8");
		send("deleterule", "1", "selectedSite", "1,2", "softwaregrp", "1$8", "softwaregrp", "2$9");
		// Policies (category 68) and profiles (category 69) are audited under the site of each
		// entry, not under the first selected site.
		assertEquals(List.of("1|68|Office", "2|68|Word", "1|69|Meter", "2|69|Night"), rows("select SiteID, CategoryID, EntityName from auditlog_configdetail order by AuditID"));
		assertEquals(List.of("1", "2"), rows("select SiteID from configreplicationqueue where QueryString like '%SWMETERING_POLICY%' order by SiteID"));
		// Emptied so that the check below sees only UpdateGroup's entries.
		exec("delete from configreplicationqueue");
		send("UpdateGroup", "1", "selectedSite", "1,2", "softwareid", "10", "deleteData", "a.exe", "datacount", "1", "completeData", "b.exe%%P%%D",
				"softwaregrpid", "10");
		// Each queued query ends with its own site, either as SiteID=n or as ",n)", giving two
		// entries per site.
		assertEquals(List.of("1|1", "1|1", "2|1", "2|1"), rows("select SiteID, QueryString like concat('%SiteID=', SiteID) or QueryString like"
				+ " concat('%,', SiteID, ')') from configreplicationqueue order by SiteID"));
	}

	@Test
	void policySaveAndEditWriteThePolicyAndItsProcesses() throws Exception
	{
		// AllFileDetails is comma-separated processes of name|&&|enabled|&&|version|&&|user-added.
		// softwareOrSuite 0 becomes is_suite 0, and LoggedInUserOrAllSystemCapture 1 becomes
		// IsUserAccount 1.
		assertEquals("SoftwareMeterList.jsp?SelectedSite=1", send("selectedSite", "1", "manufacturer_Name", "Acme", "software_Name", "1|-@@-|Tool",
				"pagetype", "Save", "description", "d", "datacount", "2", "AllFileDetails", "tool.exe|&&|1|&&|10|&&|1,run.exe|&&|0|&&|2|&&|0",
				"softwareOrSuite", "0", "LoggedInUserOrAllSystemCapture", "1"));
		String id = value("select policy_id from software_meter_policy_master where policy_name='Tool'");
		assertEquals("Acme|d|1|0|1|1", rows("select manufacturer, description, is_normalized, is_suite, type, IsUserAccount from software_meter_policy_master"
				+ " where policy_id=" + id).get(0));
		assertEquals(List.of("run.exe|0|0|2", "tool.exe|1|1|10"), rows("select process_name, is_metering_enabled, is_user_added, version"
				+ " from software_meter_policy_details order by process_name"));

		// Editing replaces the whole process list, and R&D.exe keeps its ampersand, with an empty
		// version stored as empty text.
		send("selectedSite", "1", "software_Name", "1|-@@-|Tool", "pagetype", "Edit", "policy_ID", id, "description", "e", "datacount", "2",
				"AllFileDetails", "new.exe|&&|1|&&|3|&&|1,R&D.exe|&&|0|&&||&&|0", "softwareOrSuite", "0", "LoggedInUserOrAllSystemCapture", "0");
		assertEquals("e|0", rows("select description, IsUserAccount from software_meter_policy_master where policy_id=" + id).get(0));
		assertEquals(List.of("new.exe|1|3", "R&D.exe|0|"), rows("select process_name, is_metering_enabled, version from software_meter_policy_details"
				+ " order by process_name"));
		// The edit's audit lists the old and new process names as comma-joined lists.
		assertEquals(List.of("1|--|--", "2|tool.exe,run.exe|new.exe,R&D.exe"), rows("select ActionType, OldValue, NewValue from auditlog_configdetail order by AuditID"));
	}

	@Test
	void grouprelationAndDeletegroupCheckAndDeletePolicies() throws Exception
	{
		// Policy 5 is in profile 8's column 131 (with a date suffix), and policies 6 and 7 are in
		// column 323.
		exec("insert into imsprofilevalues(SiteID, ProfileID, ColumnID, ProfileValues) values (1, 8, 131, '5|2024-01-01'), (1, 9, 323, '6,7')");
		// Without blackList the check looks at column 131, so 5 is found and 6,7 is not; with
		// blackList it looks at column 323, so 7 is found and 5 is not.
		assertEquals("true", send("grouprelation", "1$5,1$6"));
		assertEquals("false", send("grouprelation", "1$6,1$7"));
		assertEquals("true", send("grouprelation", "1$7", "blackList", "true"));
		assertEquals("false", send("grouprelation", "1$5", "blackList", "true"));
		// Policies 5 and 6 are removed even though policy 5 is still listed in a profile.
		assertEquals("SoftwareMeterList.jsp?SelectedSite=1", send("deletegroup", "1", "selectedSite", "1", "softwaregrp", "1$5", "softwaregrp", "1$6"));
		assertEquals(List.of("7"), rows("select policy_id from software_meter_policy_master"));
		assertEquals(List.of("Office", "Visio"), rows("select EntityName from auditlog_configdetail where CategoryID=68 and ActionType=3 order by EntityID"));
	}

	@Test
	void processRowsAreReplacedEditedAndChecked() throws Exception
	{
		exec("insert into softwaremeterinfo(SoftwareCode, ProcessName, SiteID) values (10, 'a.exe', 1), (10, 'b.exe', 1)");
		// Two entries with "%%"-separated fields; "--" is stored as empty text, and b.exe, which
		// is not named, keeps its nulls.
		assertEquals("SoftwareMeterList.jsp?SelectedSite=1", send("UpdateGroup", "1", "selectedSite", "1", "softwareid", "10", "deleteData", "a.exe",
				"datacount", "2", "completeData", "c.exe%%Prod%%--||xd.exe%%--%%Desc", "softwaregrpid", "10"));
		assertEquals(List.of("b.exe|null|null", "c.exe|Prod|", "d.exe||Desc"),
				rows("select ProcessName, ProductName, Description from softwaremeterinfo order by ProcessName"));
		// Product name and description are trimmed before they are stored.
		assertEquals("SoftwareGroupFileEdit.jsp?status=true", send("updatefile", "b.exe", "selectedSite", "1", "softwarecode", "10", "productname", " P ",
				"description", "D "));
		assertEquals("P|D", rows("select ProductName, Description from softwaremeterinfo where ProcessName='b.exe'").get(0));
		// UniqueFile answers true for the existing b.exe and false for the deleted a.exe;
		// UniqueSoftware answers true for code 10, which has rows, and false for 11.
		assertEquals("true", send("UniqueFile", "b.exe", "SoftwareId", "10", "SelectedSite", "1"));
		assertEquals("false", send("UniqueFile", "a.exe", "SoftwareId", "10", "SelectedSite", "1"));
		assertEquals("true", send("UniqueSoftware", "10", "selectedSite", "1"));
		assertEquals("false", send("UniqueSoftware", "11", "selectedSite", "1"));
		// Adds type-2 rows for the same names, to show that deletes and edits reach only type-1
		// rows.
		exec("insert into softwaremeterinfo(SoftwareCode, ProcessName, SiteID, Type) values (10, 'b.exe', 1, 2), (10, 'c.exe', 1, 2)");
		send("UpdateGroup", "1", "selectedSite", "1", "softwareid", "10", "deleteData", "c.exe", "datacount", "", "softwaregrpid", "10");
		send("updatefile", "b.exe", "selectedSite", "1", "softwarecode", "10", "productname", "Q", "description", "E");
		// c.exe keeps its type-2 row after the delete, and only b.exe's type-1 row takes Q.
		assertEquals(List.of("b.exe|1|Q", "b.exe|2|null", "c.exe|2|null", "d.exe|1|"),
				rows("select ProcessName, Type, ProductName from softwaremeterinfo order by ProcessName, Type"));
	}

	/**
	 * Builds the five inventory types' fields after the extra params: hw runs once with a full
	 * date-time, cd is custom, the others are daily, and ft alone is disabled.
	 */
	private static String[] schedule(String... extra)
	{
		List<String> params = new java.util.ArrayList<String>(List.of(extra));
		for (String p : new String[] { "hw", "sw", "cd", "ft", "extsw" })
		{
			boolean once = p.equals("hw");
			params.addAll(List.of(p + "Enable", p.equals("ft") ? "0" : "1", p + "SchedulerInfoID", "", p + "sheduleRepeat", once ? "once" : p.equals("cd") ? "custom" : "daily",
					p + "Sched", "1", p + "poll", "30", p + "datetime", once ? "2030-01-01 10:00:00" : "2030-01-01 08:00"));
		}
		return params.toArray(new String[0]);
	}

	@Test
	void inventoryScheduleCreatesAndEditsProfiles() throws Exception
	{
		exec("insert into inventoryschedulerconfigmaster values (1, 1, 'Default', 1)");
		// profileid 0 creates a profile for systems 4 and 5.
		assertEquals("InventoryScheduler_List.jsp?SelectedSite=1", send(schedule("inventorySchedule", "edit", "SelectedSite", "1", "profileid", "0",
				"profilename", "Nightly", "ProfileList", "4,5")));
		String id = value("select ConfigProfileID from inventoryschedulerconfigmaster where ConfigProfileName='Nightly'");
		// Systems 4 and 5 take the new profile, while 6 stays on default profile 1.
		assertEquals(List.of(id, id, "1"), rows("select configprofileid from inventorymaster order by SystemID"));
		// One detail row per inventory type in hw, sw, cd, ft, extsw order: only type 1 keeps the
		// once time, type 3 keeps the 30 poll interval, and disabled ft stores 0.
		assertEquals(List.of("1|0|0|2030-01-01 10:00:00|1", "2|1|0||1", "3|2|30||1", "4|0|0||0", "5|1|0||1"),
				rows("select InventoryType, ScheduleType, InventoryPollInterval, if(InventoryOnceScheduleTime > 0, InventoryOnceScheduleTime, ''), isEnabled"
						+ " from inventoryschedulerconfigdetails order by InventoryType"));
		assertEquals("2", value("select count(*) from schedularmaster where SchedularName='Nightly'"));
		// Each mapped system gets one data-table row per inventory type, five each.
		assertEquals(List.of("4|5", "5|5"), rows("select SystemID, count(*) from inventoryschedulerdatatable group by SystemID"));

		// Renames the profile, maps system 6 in and moves system 5 out.
		send(schedule("inventorySchedule", "edit", "SelectedSite", "1", "profileid", id, "profilename", "Daily", "ProfileList", "4,6", "scheduleType", "1",
				"newProfileSelected", "6", "removedProfile", "5"));
		assertEquals("Daily", value("select ConfigProfileName from inventoryschedulerconfigmaster where ConfigProfileID=" + id));
		// The removed system 5 falls back to default profile 1.
		assertEquals(List.of(id, "1", id), rows("select configprofileid from inventorymaster order by SystemID"));
		assertEquals(List.of("4|5", "6|5"), rows("select SystemID, count(*) from inventoryschedulerdatatable group by SystemID"));
		// "0" when the name belongs to the profile being edited, and "1" for a new profile.
		assertEquals("0", send("inventorySchedule", "isNameExist", "profilename", "Daily", "profileid", id, "SelectedSite", "1"));
		assertEquals("1", send("inventorySchedule", "isNameExist", "profilename", "Daily", "profileid", "0", "SelectedSite", "1"));
	}

	@Test
	void inventoryScheduleEnablesDisablesUnmapsAndDeletesProfiles() throws Exception
	{
		exec("insert into inventoryschedulerconfigmaster values (1, 1, 'Default', 1), (9, 1, 'Nightly', 1)",
				"insert into inventoryschedulerconfigdetails(SiteID, ConfigProfileID, InventoryType, isEnabled) values (1, 1, 1, 1), (1, 9, 1, 1)",
				"update inventorymaster set configprofileid=9");
		// accessmodules is site$profile; disabling clears the master row's IsEnabled.
		assertEquals("InventoryScheduler_List.jsp?SelectedSite=1", send("inventorySchedule", "disable", "SelectedSite", "1", "accessmodules", "1$9"));
		assertEquals("0", value("select IsEnabled from inventoryschedulerconfigmaster where ConfigProfileID=9"));
		send("inventorySchedule", "enable", "SelectedSite", "1", "accessmodules", "1$9");
		assertEquals("1", value("select IsEnabled from inventoryschedulerconfigmaster where ConfigProfileID=9"));
		// Unmap answers an empty body, moves system 4 to profile 1, and gives it a row for the
		// default profile's enabled type 1.
		assertEquals("", send("inventorySchedule", "unmap", "SelectedSite", "1", "unmappedSystems", "4"));
		assertEquals(List.of("1", "9", "9"), rows("select configprofileid from inventorymaster order by SystemID"));
		assertEquals(List.of("4|1"), rows("select SystemID, InventoryType from inventoryschedulerdatatable"));
		// Deleting profile 9 moves its systems to profile 1, giving three data-table rows in all.
		send("inventorySchedule", "delete", "SelectedSite", "1", "accessmodules", "1$9");
		assertEquals(List.of("1"), rows("select ConfigProfileID from inventoryschedulerconfigmaster"));
		assertEquals(List.of("1", "1", "1"), rows("select configprofileid from inventorymaster order by SystemID"));
		assertEquals("3", value("select count(*) from inventoryschedulerdatatable"));
	}

	@Test
	void unmapAndDeleteGiveTheSystemsTheDefaultExtswSchedule() throws Exception
	{
		exec("insert into inventoryschedulerconfigmaster values (1, 1, 'Default', 1), (9, 1, 'Nightly', 1)",
				"insert into inventoryschedulerconfigdetails(SiteID, ConfigProfileID, InventoryType, isEnabled) values (1, 1, 5, 1)",
				"insert into inventoryschedulerdatatable(SiteID, SystemID, InventoryType, IsScheduled) values (1, 4, 5, 0), (1, 5, 5, 0), (1, 6, 5, 0)",
				"update inventorymaster set configprofileid=9");
		send("inventorySchedule", "unmap", "SelectedSite", "1", "unmappedSystems", "4");
		send("inventorySchedule", "delete", "SelectedSite", "1", "accessmodules", "1$9");
		// Rows for type 5 that were unscheduled become scheduled once unmap and delete put the
		// systems on the default profile, which has type 5 enabled.
		assertEquals(List.of("4|1", "5|1", "6|1"), rows("select SystemID, IsScheduled from inventoryschedulerdatatable where InventoryType=5 order by SystemID"));
	}

	@Test
	void usagefrequencySavesOrRestoresTheMeteringSettings() throws Exception
	{
		String[] keys = { "SOFTWARE_METER_STATUS", "SOFTWARE_METER_COLLECTION_TIME", "SOFTWARE_METER_DATA_PURGE_INTERVAL", "SOFTWARE_USAGE_SAMPLE_TIME",
				"SOFTWARE_USAGE_FREQUENTLY", "SOFTWARE_USAGE_RARELY", "SOFTWARE_AUTO_APPROVE_UNINSTALLATION", "SOFTWARE_UNINSTALL_GRACE_PERIOD" };
		// Every key starts at '1', so only the values a request changes are audited.
		for (String key : keys) exec("insert into configsettings values ('" + key + "', '1')");
		assertEquals("true", send("usagefrequency", "1", "SelectedSite", "1", "configSetting", "0", "samTimeInterval", "30", "purgesamTimeInterval", "1",
				"meteringDays", "1", "freqCount", "1", "rarelyCount", "1", "uninstallValue", "1", "graceDays", "2"));
		// The settings follow the request: status 0, sample time 30, grace period 2, and the rest
		// 1.
		assertEquals("0,30,1,1,1,1,1,2", String.join(",", rows("select SettingValue from configsettings where SettingKey in ('" + String.join("','", keys)
				+ "') order by field(SettingKey, '" + String.join("','", keys) + "')")));
		// Only the three changed values are audited; status is shown as Enabled to Disabled.
		assertEquals(List.of("Enabled|Disabled", "1|30", "1|2"), rows("select OldValue, NewValue from auditlog_configdetail order by AuditID"));
		// default 1 restores the built-in values instead of reading the sent fields.
		assertEquals("true", send("usagefrequency", "1", "SelectedSite", "1", "default", "1"));
		// ORDER BY field keeps the results in the keys array's order.
		assertEquals("1,60,180,90,50,10,0,7", String.join(",", rows("select SettingValue from configsettings where SettingKey in ('" + String.join("','", keys)
				+ "') order by field(SettingKey, '" + String.join("','", keys) + "')")));
	}

	@Test
	void emailRulesAreSavedUpdatedToggledAndDeleted() throws Exception
	{
		exec("insert into notify_detail values (3, 1, 'Admins')");
		// %2C is a URL-encoded comma, and the codes are stored as "10,11".
		assertEquals("MeteringNotificationRule.jsp?SelectedSite=1", send("notificationRuleADD", "1", "selectedSite", "1", "pagetype", "save",
				"ruleName", "Alert", "description", "d", "ruleType", "2", "notifyID", "0", "selectedCodes", "10%2C11"));
		String id = value("select NotificationRuleID from software_notification_rules");
		// The leading rule ID is cut off, since it is assigned by the database.
		assertEquals("1|Alert|d|2|10,11|0|1|1", rows("select * from software_notification_rules").get(0).substring(id.length() + 1));
		// "1" when the name exists on another rule, and "0" when the match is the rule itself.
		assertEquals("1", send("isRuleNameExists", "1", "selectedSite", "1", "ruleName", "Alert", "ruleID", "0"));
		assertEquals("0", send("isRuleNameExists", "1", "selectedSite", "1", "ruleName", "Alert", "ruleID", id));

		send("notificationRuleADD", "1", "selectedSite", "1", "pagetype", "update", "ruleID", id, "ruleName", "Alert", "description", "d",
				"ruleType", "1", "notifyID", "3");
		// Changing to rule type 1 without selectedCodes stores an empty rule value.
		assertEquals("1||3", rows("select RuleType, RuleValue, NotifyID from software_notification_rules").get(0));
		// Each changed field is audited under a readable label, with types and notify profiles
		// shown by name.
		assertEquals(List.of("Rule Type|Commercial Software|All Software", "Notification Profile||Admins"),
				rows("select FieldName, OldValue, NewValue from auditlog_configdetail where ActionType=2 order by AuditID"));

		exec("insert into software_notification_rules(NotificationRuleID, SiteID, RuleName) values (99, 2, 'Other')");
		// Entries are site$rule, so the toggle reaches a rule on site 2 as well, with one Enabled
		// audit each.
		assertEquals("true", send("UpdateEmailRuleStatus", "1", "ruleID", "1$" + id + ",2$99"));
		assertEquals(List.of("0", "0"), rows("select IsEnabled from software_notification_rules"));
		assertEquals("2", value("select count(*) from auditlog_configdetail where OldValue='Enabled'"));
		assertEquals("MeteringNotificationRule.jsp?SelectedSite=1", send("deleteEmailrule", "1", "selectedSite", "1", "softwaregrp", "1$" + id,
				"softwaregrp", "2$99"));
		assertEquals("0", value("select count(*) from software_notification_rules"));
		assertEquals(List.of("Alert", "Other"), rows("select EntityName from auditlog_configdetail where ActionType=3 order by AuditID"));
	}

	@Test
	void meteringPackagesAreCreatedAndEdited() throws Exception
	{
		exec("insert into packagemaster(PackageID, SiteID, Name) values (41, 1, 'Old')");
		assertEquals("true", send("MeteringPackageCreation", "1", "packageName", "Pkg", "description", "d", "applicationName", "App",
				"applicationVersion", "2", "unInstallParam", "/S", "siteID", "1"));
		// The new package takes ID 42, the next after the existing 41, with MsiOrExe 5 and
		// FileCopyOrFolderCopy 0.
		assertEquals("42|Pkg|d|/S|5|0|App|2", rows("select PackageID, Name, Description, Parameter, MsiOrExe, FileCopyOrFolderCopy, ApplicationName,"
				+ " ApplicationVersion from packagemaster where PackageID=42").get(0));
		assertEquals("true", send("MeteringPackageCreationEdit", "1", "packageID", "42", "siteID", "1", "description", "e", "unInstallParam", "/Q"));
		// Editing stamps ModificationTime.
		assertEquals("e|/Q|1", rows("select Description, Parameter, ModificationTime is not null from packagemaster where PackageID=42").get(0));
	}

	@Test
	void uninstallSoftwarePostsMsiAndNonMsiJobs() throws Exception
	{
		exec("insert into softwaremaster(Code, SiteID, Description) values (10, 1, 'Tool'), (11, 1, 'Other')",
				"insert into installedapps(SiteID, SystemID, Code) values (1, 4, 10), (1, 5, 11)",
				"insert into product(SiteID, SystemID, Name, IdentifyingNumber, Version) values (1, 4, 'Tool', '{GUID}', '1.0')",
				"insert into software_meter_frequency values (1, 4, 10, 0), (1, 5, 11, 0)",
				"insert into packagemaster(PackageID, SiteID, Name, Parameter, ApplicationName, ApplicationVersion) values (42, 1, 'Pkg', '\"/S\"', 'App', '2')");
		// Each softwaregrp entry is site$system|--|kind|--|package|--|code. System 4 uninstalls
		// code 10 through its product GUID, and system 5 uses package 42.
		String reply = send("uninstallSoftware", "1", "softwaregrp", "1$4|--|2|--|0|--|10,1$5|--|1|--|42|--|11", "selectedSite", "1", "loggedUSERID", "1",
				"sheduleRepeat", "once", "enable", "1", "datetime", "2030-01-01 10:00:00", "priority", "500", "checkNotify", "1", "Notify", "1$3");
		assertTrue(reply.startsWith("PopupSuccess.jsp?message=") && reply.contains("siteId=1"), reply);
		// The last 16 characters of each job name are cut off, since they vary from run to run.
		assertEquals(List.of("SM_Uninstall_App_2_|500|3", "SM_Uninstall_MSI_|500|3"),
				rows("select left(JobName, length(JobName) - 16), JobPriority, NotifyID from jobsmaster order by JobName"));
		// The MSI job (10002) carries the GUID, name and version, while the package job (10059)
		// carries the application, version and the parameter with its quotes removed.
		assertEquals(List.of("10002|4|4|&&|2|@@|{GUID}|&&|3|@@|Tool|&&|4|@@|1.0", "10059|5|340|@@|App|&&|341|@@|2|&&|342|@@|/S|&&|483|@@|0"),
				rows("select JobTypeID, SystemID, UniqueKey from jobsmasterdetail order by JobTypeID"));
		assertEquals("2,3,4,340,341,342,483", value("select group_concat(JobParamID order by JobParamID) from jobsmasterlookup"));
		assertEquals("10002,10059", value("select group_concat(JobTypeID order by JobTypeID) from automationtask_auditmaster"));
		assertEquals("1|1|3", rows("select * from jobnotificationprofile").get(0));
		// Both frequency rows are given a nonzero SchedularID.
		assertEquals("0", value("select count(*) from software_meter_frequency where SchedularID=0"));
	}

	@Test
	void gridsAnswerTheirRowsAsJson() throws Exception
	{
		exec("insert into software_meter_policy_details(siteid, policy_id, process_name) values (1, 5, 'a.exe'), (1, 6, 'b.exe')",
				"insert into imsprofilemaster(ProfileID, SiteID, ProfileName, TableID) values (8, 1, 'Meter', 20)",
				"insert into imsprofilevalues(SiteID, ProfileID, ColumnID, ProfileValues) values (1, 8, 210, '1')",
				"insert into software_notification_rules(SiteID, RuleName, Description, RuleType) values (1, 'Alert', '', 2)",
				"insert into softwaremaster(Code, SiteID, Description) values (10, 1, 'Tool')", "insert into installedapps(SiteID, SystemID, Code) values (1, 4, 10)",
				"insert into software_executable_master(SiteID, FileCode, FileName, SoftwareCode, ProductName) values (1, 7, 'tool.exe', 10, 'ToolPro')",
				"insert into softwaremetersummary values (1, 4, 7, '2024-05-01 10:00:00', 'bob', 1), (1, 4, 7, '2024-05-02 10:00:00', 'amy', 1)",
				"insert into bsmrolebasedsystem_info values (1, 4, 1, 2, 0)", "insert into software_management_details values (253, 4, 'Unknown', '', 0)",
				"update software_meter_policy_master set description='Café' where policy_id=6");
		String json = send("SoftwareMeterPolicy", "1", "selectedSite", "1", "limit", "15", "start", "0");
		// Replies are wrapped as ({total:N,rows:[...]}), sorted by name ascending by default. A
		// null description shows as "--", and Café passes through unchanged.
		assertTrue(json.startsWith("({total:2,rows:[{") && json.contains("\"SNo\":\"Office\"") && json.contains("\"domainName\":\"--\"")
				&& json.contains("\"domainName\":\"Café\"")
				&& json.indexOf("Office") < json.indexOf("Visio"), json);
		json = send("SoftwareMeterPolicy", "1", "selectedSite", "1", "limit", "15", "sort", "SNo", "dir", "desc");
		assertTrue(json.indexOf("Visio") < json.indexOf("Office"), json);
		json = send("SoftwareMeterProfile", "1", "selectedSite", "1", "limit", "15");
		// Status 1 in column 210 shows the green dot, and "when" carries the site name.
		assertTrue(json.contains("\"SNo\":\"Meter\"") && json.contains("green_dot.gif") && json.contains("\"when\":\"One\""), json);
		json = send("SoftwareMeterEmailRule", "1", "selectedSite", "1", "limit", "15");
		assertTrue(json.contains("\"SNo\":\"Alert\"") && json.contains("\"who\":\"2\""), json);
		json = send("SoftwareMeterExeList", "1", "selectedSite", "1", "systemID", "4", "fileName", "tool.exe", "softwareCode", "10", "limit", "15",
				"sort", "domainName", "dir", "desc");
		// Sorting domainName descending puts bob first; the default order puts the later run,
		// amy's, first.
		assertTrue(json.startsWith("({total:2,") && json.indexOf("bob") < json.indexOf("amy") && json.contains("\"SNo\":\"2024-05-01 10:00:00\""), json);
		json = send("SoftwareMeterExeList", "1", "selectedSite", "1", "systemID", "4", "fileName", "tool.exe", "softwareCode", "10", "limit", "15");
		assertTrue(json.indexOf("amy") < json.indexOf("bob"), json);
		json = send("SoftwareMeterReader", "1", "selectedSite", "1", "limit", "15");
		// Last-run times are formatted as day-month name-year hour:minute.
		assertTrue(json.contains("\"SNo\":\"Tool\"") && json.contains("\"title\":\"ToolPro\"") && json.contains("\"who\":\"1\"")
				&& json.contains("\"id\":\"2\"") && json.contains("\"id1\":\"02-May-2024 10:00\""), json);
		// Without a limit the grid answers an empty body.
		assertEquals("", send("SoftwareMeterPolicy", "1", "selectedSite", "1"));
	}
}
