/*
 * Tests the BuiltInThresholdOperations servlet by posting form parameters. The first pair picks
 * the job: checkThreshold, systemThreshold, activate, deActivate, delete or edit, or an add when
 * the first pair is make. A fixture seeds two sites, their pollers, parameters and systems, one
 * threshold master row per site and notification groups before every test. Assertions read back
 * the threshold tables, the audit log and each site's replication queue, with every row's columns
 * joined by "|". Several tests first activate and then clear the audit log or the queue, so the
 * later assertions see only the job under test.
 */
package sapphire.reports;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletResponse;

import testsupport.AppTest;

/** The jobs of /BuiltInThresholdOperations. Site 1's probe is virtual (the procedure runs here), site 2's is not. */
class BuiltInThresholdOperationsTest extends AppTest
{
	/**
	 * Runs before every test. The seed threshold 1 (parameter 10, formula '>', levels 60/70/90)
	 * exists on both sites: on site 1 with IsDefaultThresholdConsider 1 and ErrorNotifyID 5, and
	 * on site 2 with 2 and no notification.
	 */
	@BeforeEach
	void data() throws Exception
	{
		// The queue and audit log are among the cleared tables, so index lookups such as
		// queued(1).get(2) and exact audit lists count only what the test itself causes.
		clean("sitemaster", "pollermaster", "pollerdetail", "thresholdmaster", "thresholddetail", "thresholdsystems", "activethresholddetails",
				"datamaster", "inventorymaster", "imsprofilemaster", "imsprofilevalues", "notify_detail", "baseline_sysinfo",
				"auditlog_configdetail", "configreplicationqueue");
		// Poller 4 is instance-based and poller 3 is not. Parameter 20 is the only one flagged for
		// availability. Systems 101 and 102 on site 1 carry device category 4, and the 'exceeded'
		// and 'normal' profile values come back as the unresolved and resolved templates after an
		// activate.
		exec("insert into sitemaster(SiteID, SiteName, IsVirtualProbe) values (1, 'Main', 1), (2, 'Branch', 0)",
				"insert into pollermaster(PollerID, IsInstanceBased) values (3, 0), (4, 1)",
				"insert into pollerdetail(ParamID, PollerID, Parameter, Description, IsConsiderForAvailability) values (10, 3, 'CPU Usage', 'CPU in %', 0), "
						+ "(20, 3, 'Ping', 'Ping reply', 1), (30, 4, 'Disk Usage', 'Disk in %', 0)",
				"insert into thresholdmaster(ThresholdID, ParamID, pollid, classid, SiteID, IsDefaultThresholdConsider, Formula, Info, Warning, Error, "
						+ "InfoNotifyID, WarningNotifyID, ErrorNotifyID, InfoTicketGenID, WarningTicketGenID, ErrorTicketGenID) values "
						+ "(1, 10, 3, 7, 1, 1, '>', '60', '70', '90', 0, 0, 5, 0, 0, 0), (1, 10, 3, 7, 2, 2, '>', '60', '70', '90', 0, 0, 0, 0, 0, 0)",
				"insert into datamaster values (101, 1, 10), (102, 1, 10), (101, 1, 20), (101, 1, 30), (102, 1, 30), (201, 2, 10)",
				"insert into inventorymaster(SystemID, SiteID, HostName, DeviceCategoryID) values (101, 1, 'host-a', 4), (102, 1, 'host-b', 4), (201, 2, 'host-c', 1)",
				"insert into imsprofilemaster(ProfileID, SiteID, ProfileName) values (1, 1, 'Should Not Exceed')",
				"insert into imsprofilevalues(SiteID, ProfileID, ColumnID, ProfileValues) values (1, 1, 185, 'exceeded'), (1, 1, 184, 'normal')",
				"insert into notify_detail values (5, 1, 'Admins'), (6, 1, 'Operators')");
	}

	/**
	 * Parameters come as alternating names and values. The first pair tells the servlet which job
	 * to run.
	 */
	private static MockHttpServletResponse post(String... params) throws Exception
	{
		return run(new BuiltInThresholdOperations(), request(params));
	}

	/** The first row, its columns joined with "|". */
	private static String row(String sql) throws Exception
	{
		// List.get(0) throws when the query returns nothing, so an absent row fails the test
		// rather than comparing against null.
		return rows(sql).get(0);
	}

	private static List<String> queued(int site) throws Exception
	{
		// Ordering by ID gives the statements in the order they were queued, so tests can index
		// into them or replay them.
		return rows("select QueryString from configreplicationqueue where SiteID=" + site + " order by ID");
	}

	@Test
	void checkThresholdAnswersWhetherADefaultThresholdExists() throws Exception
	{
		// The answer carries two Row-Value cells. For make 7 the model is the parameter itself,
		// and the seed threshold on parameter 10 gives 1 and 1.
		String xml = post("checkThreshold", "1", "make", "7", "model", "10", "siteID", "1").getContentAsString();
		assertTrue(xml.contains("<Row-Value>1</Row-Value><Row-Value>1</Row-Value>"), xml);
		// With make 2, model2 names the parameter. No threshold or parameter 11 is seeded, so the
		// first value drops to 0 while the second stays 1.
		xml = post("checkThreshold", "1", "make", "2", "model", "3", "model2", "11", "siteID", "1").getContentAsString();
		assertTrue(xml.contains("<Row-Value>0</Row-Value><Row-Value>1</Row-Value>"), xml);
	}

	@Test
	void systemThresholdDeletesTheSystemThresholds() throws Exception
	{
		// A system threshold 50 on site 1, bound to system '101' alone.
		exec("insert into thresholddetail(ThresholdNumber, ThresholdID, SiteID, ScopeID, ThresholdCaption) values (50, 1, 1, 1, 'Host A CPU')",
				"insert into thresholdsystems values (50, '101', 1, 0)");
		MockHttpServletResponse response = post("systemThreshold", "1", "check", "50,1", "siteID", "1");
		assertEquals("./SystemTresholds_List?sitedetails=1", response.getRedirectedUrl());
		// Both the detail row and its system row are gone.
		assertEquals("0|0", row("select concat((select count(*) from thresholddetail), '|', (select count(*) from thresholdsystems))"));
		assertEquals(List.of("1|80|50|3|Host A CPU"), rows("select SiteID, CategoryID, EntityID, ActionType, EntityName from auditlog_configdetail"));
		// This is the third statement queued for site 1. It relies on the fixture leaving the
		// queue empty and on the order in which the job queues its statements.
		assertEquals("delete from activethresholddetails where ThresholdNumber='50'", queued(1).get(2));
	}

	@Test
	void activateCreatesTheBuiltInThresholdOnEachSite() throws Exception
	{
		// siteID is a comma list. The job runs once for each site, and the redirect echoes the
		// list back unchanged.
		MockHttpServletResponse response = post("activate", "1", "check", "1", "siteID", "1,2");
		assertEquals("./BuiltInThreshold_List?sitedetails=1,2", response.getRedirectedUrl());
		assertEquals("1|1", row("select group_concat(IsThresholdActive separator '|') from thresholdmaster"));
		List<String> details = rows("select ThresholdNumber, SiteID, ScopeID, Formula, Error, AlertTag, UnResolved_Template, Resolved_Template, TriggerData from thresholddetail order by SiteID");
		assertEquals(2, details.size());
		// Site 1's detail takes ScopeID 3, the master's formula and error level, the parameter
		// Description as alert tag, and the profile values as templates.
		assertTrue(details.get(0).endsWith("|1|3|>|90|CPU in %|exceeded|normal|ALL"), details.get(0));
		// Threshold numbers are generated, so they are read back from the rows instead of being
		// assumed.
		String n1 = details.get(0).split("\\|")[0], n2 = details.get(1).split("\\|")[0];
		assertEquals(List.of(n1 + "|ALL|1", n2 + "|ALL|2"), rows("select ThresholdNumber, SystemInfo, SiteID from thresholdsystems order by SiteID"));
		// the procedure runs here only for site 1, whose probe is virtual; site 2's probe gets the call
		assertEquals(List.of(n1 + "|1|101|host-a", n1 + "|1|102|host-b"), rows("select ThresholdNumber, SiteID, MonitoringID, HostName from activethresholddetails order by MonitoringID"));
		// Site 2's probe is not virtual, so its population arrives as a queued call carrying the
		// site, the new threshold number and the site again as text.
		assertTrue(queued(2).contains("call populateActivethresholddetails(2," + n2 + ",'2')"), queued(2).toString());
		// Each site gets its own audit row, recording the status change under action type 2 and
		// named after the parameter.
		assertEquals(List.of("1|Status|Not Active|Active|2|CPU Usage", "2|Status|Not Active|Active|2|CPU Usage"),
				rows("select SiteID, FieldName, OldValue, NewValue, ActionType, EntityName from auditlog_configdetail order by SiteID"));
	}

	@Test
	void deActivateRemovesTheBuiltInThreshold() throws Exception
	{
		post("activate", "1", "check", "1", "siteID", "1");
		// Clearing the log and the queue after the activate leaves only the deactivate's entries
		// for the assertions that follow.
		clean("auditlog_configdetail", "configreplicationqueue");
		MockHttpServletResponse response = post("deActivate", "1", "check", "1", "siteID", "1");
		assertEquals("./BuiltInThreshold_List?sitedetails=1", response.getRedirectedUrl());
		assertEquals("0", value("select IsThresholdActive from thresholdmaster where SiteID=1"));
		assertEquals("0|0", row("select concat((select count(*) from thresholddetail), '|', (select count(*) from thresholdsystems))"));
		assertEquals(List.of("Active|Not Active"), rows("select OldValue, NewValue from auditlog_configdetail"));
		// The fourth statement queued for site 1 removes the active systems of the generated
		// threshold number, whatever its value.
		assertTrue(queued(1).get(3).startsWith("delete from activethresholddetails where ThresholdNumber="), queued(1).toString());
	}

	@Test
	void deleteDropsTheThresholdButKeepsTheShippedOnes() throws Exception
	{
		post("activate", "1", "check", "1", "siteID", "1,2");
		clean("auditlog_configdetail");
		MockHttpServletResponse response = post("delete", "1", "check", "1", "siteID", "1,2");
		assertEquals("./BuiltInThreshold_List?sitedetails=1,2", response.getRedirectedUrl());
		// The site 1 row, with IsDefaultThresholdConsider 1, is reset to 0 and deactivated. The
		// site 2 row, with 2, stays active and keeps its flag, yet its detail rows are still
		// removed below.
		assertEquals(List.of("1|0|0", "2|1|2"), rows("select SiteID, IsThresholdActive, IsDefaultThresholdConsider from thresholdmaster order by SiteID"));
		assertEquals("0|0", row("select concat((select count(*) from thresholddetail), '|', (select count(*) from thresholdsystems))"));
		// Deletion is audited once per site with FieldName "--" and action type 3.
		assertEquals(List.of("1|--|3", "2|--|3"), rows("select SiteID, FieldName, ActionType from auditlog_configdetail order by SiteID"));
	}

	@Test
	void editOfAnActiveThresholdUpdatesMasterDetailAndActiveSystems() throws Exception
	{
		// A second threshold on the availability parameter 20, inactive, with formula '!'.
		exec("insert into thresholdmaster(ThresholdID, ParamID, pollid, classid, SiteID, IsAvailabilityConsider, Formula, ErrorNotifyID) values (2, 20, 3, 7, 1, 1, '!', 0)");
		// Repeating check activates both thresholds in one request.
		post("activate", "1", "check", "1", "check", "2", "siteID", "1");
		// Active systems are cleared as well, so the count at the end reflects only the two edits.
		clean("auditlog_configdetail", "configreplicationqueue", "activethresholddetails");
		// not availability
		MockHttpServletResponse response = post("edit", "1", "ThresholdID", "1", "siteID", "1", "ParamID", "10", "isActive", "1", "isAvailConsider", "0",
				"id1", "0", "name", "CPU", "alertMessage", "CPU high", "tolerence_count", "3", "info", "50", "warning", "75", "error", "95",
				"info_notify", "6", "error_notify", "5", "tolerence_min", "5");
		assertTrue(response.getRedirectedUrl().startsWith("./ServiceConSuccess.jsp?Perf=yes&genericmessage=yes&tabName=Threshold&message=Fields updated successfully"));
		// id1 0 turns the formula into '<', where id1 1 gives '>'. info_notify 6 lands in
		// InfoNotifyID, and IsThresholdConsider becomes 1.
		assertEquals("<|50|75|95|6|1", row("select concat_ws('|', Formula, Info, Warning, Error, InfoNotifyID, IsThresholdConsider) from thresholdmaster where ThresholdID=1 and SiteID=1"));
		// tolerence_count feeds TolerenceCount and tolerence_min feeds ToleranceInterval. Formula
		// and Info follow the master onto the detail.
		assertEquals("<|50|CPU high|CPU|3|5", row("select concat_ws('|', Formula, Info, AlertTag, ThresholdCaption, TolerenceCount, ToleranceInterval) from thresholddetail where ThresholdID=1"));
		// Notification changes are audited by group name: empty becomes Operators, the name of
		// group 6. Level changes keep their numbers, so Error 90 becomes 95.
		assertTrue(rows("select FieldName, OldValue, NewValue from auditlog_configdetail").containsAll(List.of("Info Notify To||Operators", "Error|90|95")));
		// availability
		post("edit", "1", "ThresholdID", "2", "siteID", "1", "ParamID", "20", "isActive", "1", "isAvailConsider", "1", "avail", "1",
				"name", "Ping", "alertMessage", "Ping up", "error_notify", "6");
		// An availability edit with avail 1 sets the formula '^'. Info is stored as 0, since no
		// info was posted.
		assertEquals("^|6|0", row("select concat_ws('|', Formula, ErrorNotifyID, Info) from thresholdmaster where ThresholdID=2"));
		assertEquals("^|6|Ping up", row("select concat_ws('|', Formula, ErrorNotifyID, AlertTag) from thresholddetail where ThresholdID=2"));
		// Both active thresholds are populated again after their edits.
		assertEquals("2", value("select count(distinct ThresholdNumber) from activethresholddetails"));
		// Each edit of an active threshold queues one detail update and one populate call, giving
		// 4 for the two edits.
		assertEquals(4, queued(1).stream().filter(q -> q.startsWith("update thresholddetail") || q.startsWith("call populate")).count());
	}

	@Test
	void editOfAnInactiveThresholdUpdatesTheMasterOnly() throws Exception
	{
		exec("insert into thresholdmaster(ThresholdID, ParamID, pollid, classid, SiteID, IsAvailabilityConsider, Formula, ErrorNotifyID) values (2, 20, 3, 7, 1, 1, '!', 0)");
		// isActive 0 touches only the master: avail 1 gives '^' and ErrorNotifyID 6, and no detail
		// row exists to update.
		MockHttpServletResponse response = post("edit", "1", "ThresholdID", "2", "siteID", "1", "ParamID", "20", "isActive", "0", "isAvailConsider", "1", "avail", "1", "error_notify", "6");
		assertTrue(response.getRedirectedUrl().startsWith("./ServiceConSuccess.jsp?"));
		assertEquals("^|6", row("select concat_ws('|', Formula, ErrorNotifyID) from thresholdmaster where ThresholdID=2"));
		// For several sites, each error_notify value is "group$site". So 5$1 gives site 1 group 5,
		// and 6$2 gives site 2 group 6.
		post("edit", "1", "ThresholdID", "1", "siteID", "1,2", "ParamID", "10", "isActive", "0", "isAvailConsider", "0", "id1", "1",
				"info", "55", "warning", "80", "error", "97", "error_notify", "5$1", "error_notify", "6$2");
		assertEquals(List.of("1|>|55|80|97|5|1", "2|>|55|80|97|6|1"),
				rows("select SiteID, Formula, Info, Warning, Error, ErrorNotifyID, IsThresholdConsider from thresholdmaster where ThresholdID=1 order by SiteID"));
		assertEquals("0", value("select count(*) from thresholddetail"));
		// The exact text of the first statement queued for site 1, including its trailing space.
		// ErrorTicketGenID '0' is written although no ticket profile was posted.
		assertEquals(List.of("update thresholdmaster set Formula='^', ErrorNotifyID='6', ErrorTicketGenID='0' where ThresholdID='2' and SiteID='1' "), queued(1).subList(0, 1));
		assertTrue(rows("select FieldName from auditlog_configdetail where EntityID=1").contains("Error"));
	}

	@Test
	void editOfAnInactiveThresholdAuditsOnlyTheChangedFieldsWithTheirOldValues() throws Exception
	{
		exec("insert into thresholdmaster(ThresholdID, ParamID, pollid, classid, SiteID, IsAvailabilityConsider, Formula, ErrorNotifyID, ErrorTicketGenID) values (2, 20, 3, 7, 1, 1, '!', 0, 0)");
		// Info 60 and Warning 70 equal the seed, so only Error is audited, with its old value 90.
		post("edit", "1", "ThresholdID", "1", "siteID", "1", "ParamID", "10", "isActive", "0", "isAvailConsider", "0", "id1", "1",
				"info", "60", "warning", "70", "error", "95", "error_notify", "5");
		// avail 0 keeps the '!' already stored, so the only audited change is the notification,
		// from none to Operators.
		post("edit", "1", "ThresholdID", "2", "siteID", "1", "ParamID", "20", "isActive", "0", "isAvailConsider", "1", "avail", "0", "error_notify", "6");
		assertEquals(List.of("1|Error|90|95", "2|Notification To||Operators"), rows("select EntityID, FieldName, OldValue, NewValue from auditlog_configdetail order by AuditID"));
	}

	@Test
	void addWithAnotherMakeCreatesTheParameterThreshold() throws Exception
	{
		// Make 7 lies outside 1 to 6, so model 30 is the parameter. error_notify arrives as one
		// comma list of "group$site" pairs, and siteID lists site 2 first.
		MockHttpServletResponse response = post("make", "7", "model", "30", "siteID", "2,1", "check_value", "1", "id1", "1", "info", "70", "warning", "80",
				"error", "90", "error_notify", "5$1,6$2", "tolerence_count", "2", "consecutive_value", "1");
		assertEquals("./BuiltInThreshold_List?sitedetails=2,1", response.getRedirectedUrl());
		List<String> masters = rows("select ThresholdID, SiteID, Formula, Error, ErrorNotifyID, IsDefaultThresholdConsider, IsThresholdActive from thresholdmaster where ParamID=30 order by SiteID");
		// New rows on both sites are created with the default flag 1 and activated, because
		// check_value is 1.
		assertTrue(masters.get(0).endsWith("|1|>|90|5|1|1") && masters.get(1).endsWith("|2|>|90|6|1|1"), masters.toString());
		String id1 = masters.get(0).split("\\|")[0];
		String detail = row("select concat_ws('|', ThresholdNumber, Formula, AlertTag, ThresholdCaption, ErrorNotifyID, TriggerData) from thresholddetail where SiteID=1");
		// On an add, both the alert tag and the caption take the Parameter name, not its
		// Description.
		assertTrue(detail.endsWith("|>|Disk Usage|Disk Usage|5|ALL"), detail);
		String n1 = detail.split("\\|")[0];
		// Site 1's queued insert quotes the caption and alert tag and carries ScopeID 3 and
		// formula '>'.
		assertTrue(queued(1).stream().anyMatch(q -> q.startsWith("insert into thresholddetail") && q.contains(",3,'Disk Usage','Disk Usage', '5',") && q.contains(",'>',")), queued(1).toString());
		assertEquals(List.of(n1 + "|101", n1 + "|102"), rows("select ThresholdNumber, MonitoringID from activethresholddetails order by MonitoringID"));
		// The add is audited with action type 1 under the new ThresholdID.
		assertEquals(List.of("1|" + id1 + "|--|1|Disk Usage"), rows("select SiteID, EntityID, FieldName, ActionType, EntityName from auditlog_configdetail where SiteID=1"));
		// an availability threshold added inactive can be activated later
		post("make", "7", "model", "20", "siteID", "1", "avail", "0", "error_notify", "5");
		String id = value("select ThresholdID from thresholdmaster where ParamID=20");
		assertEquals("!|0", row("select concat_ws('|', Formula, IsThresholdActive) from thresholdmaster where ParamID=20"));
		post("activate", "1", "check", id, "siteID", "1");
		// Activating it afterwards takes the alert tag from the Description, 'Ping reply'.
		assertEquals("!|Ping reply", row("select concat_ws('|', Formula, AlertTag) from thresholddetail where ThresholdID=" + id));
	}

	@Test
	void addWithAMakeOfOneToSixCreatesThePollerThreshold() throws Exception
	{
		// availability, on two sites, the notification given as id$site
		post("make", "3", "model", "3", "model2", "20", "siteID", "1,2", "check_value", "1", "avail", "1", "error_notify", "5$1,6$2", "error_ticketgenid", "0");
		// avail 1 gives '^' and sets IsAvailabilityConsider. Each site gets the group named for
		// it.
		assertEquals(List.of("1|^|5|1|1", "2|^|6|1|1"), rows("select SiteID, Formula, ErrorNotifyID, IsAvailabilityConsider, IsThresholdActive from thresholdmaster where ParamID=20 order by SiteID"));
		assertEquals(List.of("1|3|^|Ping|5", "2|3|^|Ping|6"), rows("select SiteID, ScopeID, Formula, AlertTag, ErrorNotifyID from thresholddetail order by SiteID"));
		// a device category: one threshold per system, on the system's host name
		clean("thresholddetail", "thresholdsystems", "activethresholddetails", "configreplicationqueue");
		// DeviceCategory 4 picks systems 101 and 102 on site 1. Each gets its own detail with
		// ScopeID 1 and its host name as TriggerData.
		MockHttpServletResponse response = post("make", "2", "model", "3", "model2", "10", "siteID", "1", "check_value", "1", "id1", "1",
				"info", "65", "warning", "75", "error", "85", "error_notify", "5", "DeviceCategory", "4");
		assertEquals("./BuiltInThreshold_List?sitedetails=1", response.getRedirectedUrl());
		assertEquals(List.of("1|>|85|host-a|101", "1|>|85|host-b|102"), rows("select d.ScopeID, d.Formula, d.Error, d.TriggerData, s.SystemInfo "
				+ "from thresholddetail d join thresholdsystems s on s.ThresholdNumber=d.ThresholdNumber order by s.SystemInfo"));
		assertEquals("2", value("select count(*) from activethresholddetails"));
		// The queued insert for host-a carries ScopeID 1 and the host name, so the site rebuilds
		// the same per-system row.
		assertTrue(queued(1).stream().anyMatch(q -> q.contains(",1,'host-a',100,")), queued(1).toString());
		assertEquals(List.of("1|1|--|1|CPU Usage"), rows("select SiteID, EntityID, FieldName, ActionType, EntityName from auditlog_configdetail"));
		// an instance-based poller: scope of the system, on all its instances
		clean("thresholddetail", "thresholdsystems");
		// Poller 4 is instance-based. Each system keeps ScopeID 1, but its TriggerData becomes
		// ALL.
		post("make", "4", "model", "4", "model2", "30", "siteID", "1", "check_value", "1", "id1", "1", "error", "90", "DeviceCategory", "4");
		assertEquals(List.of("1|ALL|101", "1|ALL|102"), rows("select d.ScopeID, d.TriggerData, s.SystemInfo "
				+ "from thresholddetail d join thresholdsystems s on s.ThresholdNumber=d.ThresholdNumber order by s.SystemInfo"));
		// no device category: all systems of the site
		clean("thresholddetail", "thresholdsystems");
		// With no DeviceCategory, one site-wide detail is made: ScopeID 3, SystemInfo ALL, and
		// formula '<' because id1 is 0.
		post("make", "2", "model", "3", "model2", "10", "siteID", "2", "check_value", "1", "id1", "0", "error", "5");
		assertEquals(List.of("3|<|ALL|ALL|2"), rows("select d.ScopeID, d.Formula, d.TriggerData, s.SystemInfo, s.SiteID "
				+ "from thresholddetail d join thresholdsystems s on s.ThresholdNumber=d.ThresholdNumber"));
	}

	@Test
	void addWithAMakeOfOneToSixKeepsTheTicketProfileAndTheSite() throws Exception
	{
		// availability: the error ticket profile given, per site as id$site
		post("make", "3", "model", "3", "model2", "20", "siteID", "1,2", "avail", "1", "error_notify", "5$1,6$2", "error_ticketgenid", "7$1", "error_ticketgenid", "8$2");
		assertEquals(List.of("1|7", "2|8"), rows("select SiteID, ErrorTicketGenID from thresholdmaster where ParamID=20 order by SiteID"));
		// For a single site, a bare value without "$site" is taken as is.
		post("make", "3", "model", "3", "model2", "20", "siteID", "1", "avail", "1", "error_notify", "5", "error_ticketgenid", "9");
		assertEquals("9", value("select ErrorTicketGenID from thresholdmaster where ParamID=20 and SiteID=1"));
		// a device category: only the systems of the chosen site, though site 2 uses the same SystemIDs
		exec("insert into inventorymaster(SystemID, SiteID, HostName, DeviceCategoryID) values (202, 2, 'host-d', 4), (103, 1, 'host-e', 4), (103, 2, 'host-f', 1)",
				"insert into datamaster values (202, 2, 10), (103, 2, 10)");
		post("make", "2", "model", "3", "model2", "10", "siteID", "1", "check_value", "1", "id1", "1", "error", "85", "DeviceCategory", "4");
		// host-d and host-f from site 2 get no detail. host-e gets a detail but no system row,
		// which the left join shows as null.
		assertEquals(List.of("host-a|101", "host-b|102", "host-e|null"), rows("select d.TriggerData, s.SystemInfo "
				+ "from thresholddetail d left join thresholdsystems s on s.ThresholdNumber=d.ThresholdNumber order by d.TriggerData"));
	}

	@Test
	void theQueuedStatementsGiveTheSiteTheSameRows() throws Exception
	{
		// a caption, alert tag or template as typed, with an apostrophe or a double quote
		post("activate", "1", "check", "1", "siteID", "1");
		// The caption, alert message and template contain an apostrophe or double quotes, so the
		// queued statements must quote them for replay.
		post("edit", "1", "ThresholdID", "1", "siteID", "1", "ParamID", "10", "isActive", "1", "isAvailConsider", "0", "id1", "1",
				"name", "O'Brien CPU", "alertMessage", "CPU \"high\"", "unresolveTemp", "it's exceeded", "error", "95");
		post("make", "7", "model", "30", "siteID", "1", "check_value", "1", "id1", "1", "error", "90", "resolveTemp", "disk's fine");
		List<String> tables = List.of("thresholdmaster", "thresholddetail", "thresholdsystems", "activethresholddetails"), here = new ArrayList<String>(), there = new ArrayList<String>();
		// Ordering every table by its first three columns makes the two snapshots comparable row
		// for row.
		for (String table : tables) here.addAll(rows("select * from " + table + " where SiteID=1 order by 1, 2, 3"));
		assertTrue(here.stream().anyMatch(r -> r.contains("|CPU \"high\"|O'Brien CPU|") && r.contains("|it's exceeded|")), here.toString());
		// the site has the shipped threshold; it runs the queue
		exec("delete from thresholdmaster where ParamID=30", "delete from thresholddetail", "delete from thresholdsystems", "delete from activethresholddetails");
		exec(queued(1).toArray(new String[0]));
		for (String table : tables) there.addAll(rows("select * from " + table + " where SiteID=1 order by 1, 2, 3"));
		// The replayed rows must match those written locally, quoted text included.
		assertEquals(here, there);
	}

	@Test
	void aRequestThatFailsAnswersWithAnError() throws Exception
	{
		// an availability edit without the availability chosen
		assertEquals(500, post("edit", "1", "ThresholdID", "1", "siteID", "1", "ParamID", "20", "isActive", "1", "isAvailConsider", "1").getStatus());
	}
}
