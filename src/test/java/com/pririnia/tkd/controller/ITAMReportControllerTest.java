/*
 * Drives the ITAM report endpoints through MockMvc against a Spring web context and a seeded
 * database, checking the JSON or true/false text each endpoint answers and the rows it leaves
 * behind. One MockMvc is built for the whole class. Every test starts from emptied tables holding
 * three sites, two users, user 1's roles, five reports (IDs 1 to 5) with their access rows, and a
 * fresh session logged in as user 1. The call helper posts form parameters in that session and
 * returns the body, and names pulls report_name out of grid rows so that row order can be compared
 * as a list.
 */
package com.pririnia.tkd.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import testsupport.AppTest;

class ITAMReportControllerTest extends AppTest
{
	/**
	 * Joins the parts of a selected column or filter definition; a loaded report is expected to
	 * give back the same joined text.
	 */
	static final String SEP = "||1D5A6At0Rd1||";
	static MockMvc mvc;
	/**
	 * Replaced before each test, so attributes a call stores (such as the export list) do not leak
	 * into the next test.
	 */
	MockHttpSession session;

	@BeforeAll
	static void app()
	{
		mvc = MockMvcBuilders.webAppContextSetup(springContext()).build();
	}

	@BeforeEach
	void data() throws Exception
	{
		// Empties every table the tests read or write, so the seeded IDs stay fixed and later row
		// counts start from a known base.
		clean("configsettings", "sitemaster", "usermgmt_restrictedsites", "userdetails", "usermgmt_master", "usermgmt_userroles", "saved_reports",
				"inventory_faultmanagement_reportmaster", "inventory_faultmanagement_reportdetails", "reports_access_master", "reporttable_lookup",
				"servicedesk_dashlets", "inventorymaster", "pollermaster", "pollerdetail", "perf_poller", "baseline_sysinfo", "pollercategorydetails",
				"resource_details", "resourcepollermapping");
		// User 1 has roles 5 and 7, site 3 is restricted for user 1, report 3 is user 1's own,
		// report 4 has no access rows and report 5 is of type 27, so type-13 grids for user 1 see
		// only reports 1 to 3.
		exec("insert into configsettings values ('MODULES_Enabled','3'),('THIRD_PARTY_INTEGRATION','0')",
				"insert into sitemaster(SiteID,SiteName) values (1,'Main'),(2,'Branch'),(3,'Hidden')",
				"insert into usermgmt_restrictedsites values (1,3)",
				"insert into userdetails values (1,'admin',0),(2,'bob',0)", "insert into usermgmt_master values (1,'Admin'),(2,'Bob')",
				"insert into usermgmt_userroles values (1,5,0),(1,7,1)",
				"insert into inventory_faultmanagement_reportmaster(ReportID,Name,IsInbuiltReport,ReportType,report_created_by) values "
						+ "(1,'Zeta',1,13,2),(2,'Alpha',0,13,2),(3,'Mine',0,13,1),(4,'Secret',0,13,2),(5,'Chart',0,27,2)",
				"insert into reports_access_master(reportid,table_type,access_type,access_value,access_permission) values "
						+ "(1,0,2,0,1),(2,0,1,5,1),(2,0,1,5,3),(1,1,3,7,1),(2,1,2,1,3),(3,1,2,1,3)");
		// The controller reads the logged user, tenant, language and time zone from these
		// attribute names; LOGGEDUSERID is stored as text.
		session = new MockHttpSession();
		session.setAttribute("LOGGEDUSERID", "1");
		session.setAttribute("TELANTNAME", tenant());
		session.setAttribute("LANGUAGE_UNICODE", "en");
		session.setAttribute("MYSQL_USER_TIMEZONE", "+00:00");
	}

	/**
	 * Params are name/value pairs taken two at a time, so an odd count makes params[i + 1] throw;
	 * call(url, "a", "1", "b", "2") sets a=1 and b=2. The body is returned whatever the status.
	 */
	String call(String url, String... params) throws Exception
	{
		MockHttpServletRequestBuilder request = post(url).session(session);
		for (int i = 0; i < params.length; i += 2) request.param(params[i], params[i + 1]);
		return mvc.perform(request).andReturn().getResponse().getContentAsString();
	}

	/**
	 * Keeps the array's order, so sorting and paging can be asserted with list equality.
	 */
	static List<String> names(JSONArray rows)
	{
		List<String> names = new ArrayList<String>();
		for (Object row : rows) names.add(((JSONObject) row).getString("report_name"));
		return names;
	}

	@Test
	void reportGridSortsPagesSearchesAndExportsOnlyAccessibleReports() throws Exception
	{
		// Sorting names descending over the visible Zeta, Mine and Alpha and cutting at limit 2
		// gives Zeta, Mine; totalCount still counts all 3 visible rows.
		JSONObject page = JSONObject.fromObject(call("/itamReportGridData.do", "reportTypeID", "13", "sort", "report_name", "dir", "DESC", "start", "0", "limit", "2"));
		assertEquals(Arrays.asList("Zeta", "Mine"), names(page.getJSONArray("data")));
		assertEquals(3, page.getInt("totalCount"));
		// Only Alpha contains "ph". Its two role-5 access rows give permissions "1,3",
		// IsInbuiltReport 0 shows as Custom Report, and creator 2 is shown by the login name in
		// userdetails.
		JSONObject row = JSONObject.fromObject(call("/itamReportGridData.do", "reportTypeID", "13", "searchCategoryID", "1", "searchText", "ph")).getJSONArray("data").getJSONObject(0);
		assertEquals("Alpha|1,3|Custom Report|bob", row.getString("report_name") + "|" + row.getString("report_access_permissions") + "|"
				+ row.getString("type_of_report") + "|" + row.getString("report_created_by"));
		// Report type 2 is served from saved_reports filtered by asset module rather than from the
		// inventory report master.
		exec("insert into saved_reports(Sno,ReportTitle,ReportTemplete,AssetModuleID) values (1,'Assets','GENERIC_ASSET',4),(4,'Other','GENERIC_ASSET',4)");
		assertEquals(Arrays.asList("Assets"), names(JSONObject.fromObject(call("/itamReportGridData.do", "reportTypeID", "2", "assetModuleID", "4")).getJSONArray("data")));

		// The export call answers an empty object and leaves the full unpaged list in the session,
		// here in ReportID order 1, 2, 3.
		assertEquals("{}", call("/itamReportExcelData.do", "reportTypeID", "13"));
		assertEquals(Arrays.asList("Zeta", "Alpha", "Mine"), names((JSONArray) session.getAttribute("ITAM_REPORT_LIST_VIEW_QUERY_DATA")));
	}

	@Test
	void lookupLists() throws Exception
	{
		// Hosts are spread over all three sites so that the restricted site 3 can be seen to drop
		// out.
		exec("insert into inventorymaster(SystemID,SiteID,HostName,OSType) values (1,1,'a','Windows'),(2,2,'b','Linux'),(3,3,'c','AIX')",
				"insert into inventory_faultmanagement_reporttypes values (3,2,'Disk Reports'),(3,1,'Performance Reports'),(2,1,'Patches')");
		// "All" comes first, and site 3 is missing because it is restricted for user 1.
		assertEquals("{\"All\":\"All\",\"1\":\"Main\",\"2\":\"Branch\"}", call("/itamReportMapValues.do", "requestID", "6"));
		// Only the OS types on sites 1 and 2 are listed, so AIX on site 3 is left out.
		assertEquals("{\"Linux\":\"Linux\",\"Windows\":\"Windows\"}", call("/itamReportMapValues.do", "requestID", "8", "criteriaID", "4", "siteID", "1,2"));
		// Only the rows whose first column is 3 are listed, keyed by their second column, so
		// Patches is left out.
		assertEquals("{\"1\":\"Performance Reports\",\"2\":\"Disk Reports\"}", call("/itamReportMapValues.do", "requestID", "13"));
		assertEquals("{\"2\":\"Bob\"}", call("/itamReportMapValues.do", "requestID", "15"));
		// Only the start is pinned, because the rest of this list is not seeded by the test.
		assertTrue(call("/itamReportMapValues.do", "requestID", "2").startsWith("{\"1\":\"Inventory Summary Reports\",\"5\""));
		// An unknown requestID answers an empty object rather than an error.
		assertEquals("{}", call("/itamReportMapValues.do", "requestID", "99"));
		// This table is not in the per-test clean list, so the test empties it itself.
		clean("inventory_faultmanagement_reporttypes");
	}

	@Test
	void addLoadCheckNameAndUpdateAReport() throws Exception
	{
		// A column is four parts: alias, display name, column and table.
		String column = String.join(SEP, "OS", "Operating System", "OSType", "inventorymaster");
		// A filter is seven parts; "Win+10" is stored as "Win 10" (parameter 8), while loading
		// gives back the joined text as sent.
		String filter = String.join(SEP, "F1", "", "OSType", "inventorymaster", "like", "AND", "Win+10");
		// selectedNodeList is sent twice: "1,2&&hostA" pairs two node IDs with one host. The
		// access entry is type&&value&&permission, matching the stored 2|0|1.
		MockHttpServletRequestBuilder add = post("/addITAMReport.do").session(session).param("reportTitle", "New").param("reportDescription", "d")
				.param("reportTypeID_Hidden", "13").param("subReportTypeID", "1").param("reportFromTime", "2024-01-01 10:00:00")
				.param("reportToTime", "2024-01-02 10:00:00").param("selectedNodeList", "1,2&&hostA", "2&&hostB")
				.param("reportSelectedFields", column).param("reportAdvFilterDetailData", filter).param("reportAccessList", "2&&0&&1");
		assertEquals("true", mvc.perform(add).andReturn().getResponse().getContentAsString());
		String id = value("select ReportID from inventory_faultmanagement_reportmaster where Name='New'");
		assertEquals(Arrays.asList("New|d|13|1"), rows("select Name,Description,ReportType,report_created_by from inventory_faultmanagement_reportmaster where ReportID=" + id));
		// Detail rows are keyed by parameter ID: 11 repeats hostA once for each of nodes 1 and 2,
		// 12 holds the node IDs, 20 joins the time range with " and ", and 30 holds the sub-type.
		assertEquals(Arrays.asList("1|Host Name", "1|Operating System", "2|HostName", "2|OSType", "3|inventorymaster", "3|inventorymaster", "4|0", "4|OS",
				"5|like", "6|OSType", "7|AND", "8|Win 10", "9|F1", "10|inventorymaster", "11|hostA", "11|hostA", "11|hostB", "12|1", "12|2",
				"20|2024-01-01 10:00:00 and 2024-01-02 10:00:00", "30|1"),
				rows("select ParameterID,ParameterValue from inventory_faultmanagement_reportdetails where ReportID=" + id + " order by 1,2"));
		assertEquals(Arrays.asList("2|0|1"), rows("select access_type,access_value,access_permission from reports_access_master where table_type=0 and reportid=" + id));

		JSONObject loaded = JSONObject.fromObject(call("/getITAMReportData.do", "reportID", id));
		assertEquals("New|13|1|2024-01-01 10:00:00", loaded.getString("reportTitle") + "|" + loaded.getInt("reportTypeID_Hidden") + "|"
				+ loaded.getInt("subReportTypeID") + "|" + loaded.getString("reportFromTime"));
		// Sorted first, because the order of the loaded node list is not asserted; each node ID
		// comes back paired with its host.
		assertEquals(Arrays.asList("1&&hostA", "2&&hostA", "2&&hostB"), Arrays.asList(loaded.getJSONArray("selectedNodeList").stream().sorted().toArray()));
		assertEquals(column, loaded.getJSONArray("reportSelectedFields").getString(0));
		assertEquals(filter, loaded.getJSONArray("reportAdvFilterDetailData").getString(0));

		// With reportID 0 the existing name New answers true, while excluding the report's own ID
		// answers false.
		assertEquals("true", call("/checkITAMReportName.do", "requestID", "2", "reportTitle", "New", "reportID", "0"));
		assertEquals("false", call("/checkITAMReportName.do", "requestID", "2", "reportTitle", "New", "reportID", id));
		assertEquals("true", call("/checkITAMReportName.do", "requestID", "1", "reportID", id));

		// The update sends no columns, filters or times, so only its sub-type and node rows should
		// remain.
		MockHttpServletRequestBuilder update = post("/updateITAMReport.do").session(session).param("reportID", id).param("reportTitle", "Renamed")
				.param("reportTypeID_Hidden", "13").param("subReportTypeID", "4").param("selectedNodeList", "All&&").param("reportAccessList", "1&&5&&3");
		assertEquals("true", mvc.perform(update).andReturn().getResponse().getContentAsString());
		assertEquals("Renamed", value("select Name from inventory_faultmanagement_reportmaster where ReportID=" + id));
		// Ordering by ID shows the replaced detail rows in write order: sub-type 4, then All.
		assertEquals(Arrays.asList("30|4", "12|All"), rows("select ParameterID,ParameterValue from inventory_faultmanagement_reportdetails where ReportID=" + id + " order by ID"));
		assertEquals(Arrays.asList("1|5|3"), rows("select access_type,access_value,access_permission from reports_access_master where table_type=0 and reportid=" + id));
	}

	@Test
	void aChartReportKeepsItsChartSettingsAndAFailedAddLeavesNoRows() throws Exception
	{
		// A type-27 chart report stores its query ID, chart type, display type and value type as
		// parameters 16, 18, 19 and 31 before the node rows.
		assertEquals("true", call("/addITAMReport.do", "reportTitle", "Chart2", "reportTypeID_Hidden", "27", "customQueryID", "4", "chartType", "pie",
				"chartDisplayType", "1", "chartValueType", "2", "selectedNodeList", "All&&"));
		assertEquals(Arrays.asList("16|4", "18|pie", "19|1", "31|2", "12|All"), rows("select d.ParameterID,d.ParameterValue from inventory_faultmanagement_reportdetails d "
				+ "join inventory_faultmanagement_reportmaster m on m.ReportID=d.ReportID where m.Name='Chart2' order by d.ID"));
		// a column without its four parts fails after the master, node and time rows were written
		assertEquals("false", call("/addITAMReport.do", "reportTitle", "Broken", "reportTypeID_Hidden", "13", "subReportTypeID", "2",
				"reportTimeScale", "Today", "selectedNodeList", "1&&hostA", "reportSelectedFields", "OS", "reportAccessList", "2&&0&&1"));
		// No Broken master row is left, only Chart2's 5 detail rows exist, and the 6 seeded access
		// rows are unchanged, so the partial writes were undone.
		assertEquals("0", value("select count(*) from inventory_faultmanagement_reportmaster where Name='Broken'"));
		assertEquals("5", value("select count(*) from inventory_faultmanagement_reportdetails"));
		assertEquals("6", value("select count(*) from reports_access_master"));
	}

	@Test
	void deleteRemovesOnlyReportsTheUserMayDeleteAndAFailureRollsBackAll() throws Exception
	{
		// Saved reports 2 and 3 each have a lookup row and a dashlet, so that deleting one can be
		// told apart from the other.
		exec("insert into saved_reports(Sno,ReportTitle,ReportTemplete) values (2,'Policy','GENERIC_POLICY_ANALYZER'),(3,'Custom','GENERIC_ASSET_INV_CUSTOM')",
				"insert into reporttable_lookup values (2),(3)", "insert into servicedesk_dashlets values (2),(3)");
		// Alpha by role 5, Mine as its creator; Secret not
		assertEquals("true", call("/deleteITAMReports.do", "reportTypeID", "13", "reportIDs", "2,3,4"));
		// Alpha and Mine are gone, while Secret, which has no access row for user 1, remains.
		assertEquals(Arrays.asList("Zeta", "Secret", "Chart"), rows("select Name from inventory_faultmanagement_reportmaster order by ReportID"));
		assertEquals("0", value("select count(*) from reports_access_master where table_type=0 and reportid=2"));
		// a policy analyzer report (type 12) is a saved report: the inventory report of the same ID stays
		exec("insert into inventory_faultmanagement_reportmaster(ReportID,Name,ReportType,report_created_by) values (2,'Alpha',13,1)");
		assertEquals("true", call("/deleteITAMReports.do", "reportTypeID", "12", "reportIDs", "2"));
		// Only saved report 3 and its lookup, dashlet and table_type 1 access row remain.
		assertEquals("3", value("select group_concat(Sno) from saved_reports"));
		assertEquals(Arrays.asList("3|3|3"), rows("select (select group_concat(ReportID) from reporttable_lookup),(select group_concat(ReportID) from servicedesk_dashlets),"
				+ "(select group_concat(reportid) from reports_access_master where table_type=1 and access_type=2)"));
		assertEquals("Alpha", value("select Name from inventory_faultmanagement_reportmaster where ReportID=2"));

		// The trigger makes deleting ReportID 3 fail, so the two-report delete below breaks after
		// report 2 has been handled.
		exec("create trigger itam_delete_fails before delete on inventory_faultmanagement_reportmaster for each row begin "
				+ "if old.ReportID=3 then signal sqlstate '45000'; end if; end");
		try
		{
			// Restores Mine and gives Alpha an access row, so a rollback of Alpha's deletion can
			// be observed.
			exec("insert into inventory_faultmanagement_reportmaster(ReportID,Name,ReportType,report_created_by) values (3,'Mine',13,1)",
					"insert into reports_access_master(reportid,table_type,access_type,access_value,access_permission) values (2,0,2,1,3)");
			assertEquals("false", call("/deleteITAMReports.do", "reportTypeID", "13", "reportIDs", "2,3"));
			// Both reports and Alpha's access row are still present, so report 2's delete was
			// undone along with the failed one.
			assertEquals(Arrays.asList("2|Alpha", "3|Mine"), rows("select ReportID,Name from inventory_faultmanagement_reportmaster where ReportID in (2,3)"));
			assertEquals("1", value("select count(*) from reports_access_master where table_type=0 and reportid=2"));
		}
		finally
		{
			// Dropped in finally so that a failed assertion cannot leave a trigger that blocks
			// later deletes of ReportID 3.
			exec("drop trigger itam_delete_fails");
		}
	}

	@Test
	void pollerParameterAndSystemLists() throws Exception
	{
		// Parameter 102 is the only one flagged for availability, and poller 30 reaches site 1
		// only through resource 500.
		exec("insert into pollermaster(PollerID,PollerType) values (1,'CPU'),(2,'Memory'),(22,'Ping'),(30,'Web')",
				"insert into pollerdetail(ParamID,PollerID,Parameter,IsConsiderForAvailability) values (101,1,'CPU Usage',0),(102,1,'Up',1),(201,2,'Memory Usage',0),(301,30,'Response',0)",
				"insert into perf_poller values (1,1),(2,2),(22,1)", "insert into baseline_sysinfo values (101,1,10,0),(201,2,11,0),(301,1,500,1)",
				"insert into pollercategorydetails values (30,67),(2,12)", "insert into inventorymaster(SystemID,SiteID,HostName,IPAddress) values (10,1,'hostA','ip-a')",
				"insert into resource_details values (500,'web1',1)", "insert into resourcepollermapping values (500,30)");
		// Type 1 lists CPU and Memory for sites 1 and 2, while type 2 lists the resource-mapped
		// poller Web.
		assertEquals("{\"1\":\"CPU\",\"2\":\"Memory\"}", call("/itamReportPollerList.do", "type", "1", "siteId", "1,2"));
		assertEquals("{\"30\":\"Web\"}", call("/itamReportPollerList.do", "type", "2", "siteId", "1,2"));
		// An unknown type gives the text "null" rather than an empty object.
		assertEquals("null", call("/itamReportPollerList.do", "type", "9", "siteId", "1"));
		// Category IDs 67 and 12 select pollers 30 and 2 through pollercategorydetails.
		assertEquals("{\"30\":\"Web\",\"2\":\"Memory\"}", call("/itamPollerList.do", "type", "6", "param", "67,12"));
		// Parameter 102 ("Up"), the one flagged for availability, is not listed.
		assertEquals("{\"101\":\"CPU Usage\",\"201\":\"Memory Usage\"}", call("/itamParameterList.do", "type", "1", "pollerId", "1,2"));
		assertEquals("{\"301\":\"Response\"}", call("/itamParameterList.do", "type", "3", "pollerId", "30", "siteId", "1"));
		// The ID joins site and system with "$", and the label shows the site name, an arrow, then
		// the host with its IP in parentheses.
		assertEquals("[{\"systemId\":\"1$10\",\"HostName\":\"Main -- > hostA(ip-a)\"}]", call("/itamReportSystems.do", "type", "1", "param", "101", "siteId", "1,2"));
		assertEquals("[{\"resourceId\":\"1$500\",\"resourcename\":\"Main -- > web1\"}]", call("/itamReportSystems.do", "type", "2", "param", "301", "siteId", "1"));
	}
}
