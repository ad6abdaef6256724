/*
 * Exercises the patch management pages and grids end to end through MockMvc against a database
 * that is reseeded before every test. patchData empties the tables in TABLES and inserts one fixed
 * set of sites, systems, patches, jobs and scans, and signedIn builds the session attributes the
 * controllers read. page, json and sheet send a GET with that session and return the rendered
 * model, the body as text or the first sheet of an xlsx export. Tests that post changes read the
 * rows back through value and rows from AppTest. The static helpers and patchData are also used by
 * PatchProfilesWizardVulnerabilitiesTest.
 */
package com.pririnia.itam.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.MvcResult;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;

import testsupport.AppTest;

/** The patch deploy, installed, missing patches and patch scan pages and grids. */
class PatchManagementControllerTest extends AppTest
{
	/**
	 * Lists every table that patchData fills or that a test counts, so clean can empty them first.
	 * A table that is missing here keeps rows from earlier tests, and exact counts such as the
	 * configreplicationqueue total would then drift. time_table and the cve tables are not listed,
	 * so the tests that use them empty them themselves.
	 */
	static final String[] TABLES = { "sitemaster", "inventorymaster", "locationviewmaster", "locationviewdetails", "bsmrolebasedsystem_info",
			"masteragent", "imsagentdetails", "patch_details", "patch_downloads", "patch_report", "patch_jobdetails", "patch_summary",
			"tppm_patch_summary", "cabfiledetails", "pm_ostype", "pm_mappedostype", "pm_patchdetails", "pm_scandetails", "pm_scansummary",
			"pm_deploysummary", "pm_patchapproval", "servicereqmaster_lookup", "imsprofilemaster", "imsprofilevalues", "jobsmaster", "jobsmasterdetail",
			"jobsmasterlookup", "configreplicationqueue", "configsettings" };

	/** Site 1: Windows systems 10 (up) and 11 (down), Linux system 20, their patches, scans and deploys. */
	static void patchData() throws Exception
	{
		// Cleaning first lets the fixed IDs below be inserted again without duplicate key clashes.
		clean(TABLES);
		// The rows are set up so that each case shows in the grids. System 11 has SystemStatus 0
		// and its deploy job for patch 100 has InternalStatus -6, while system 10's job has 6.
		// Patch 101 is the only patch_report row whose last column is 1, and the installed grid
		// counts it once. Patch 200 carries the $$TPPM$$ marker and only appears under
		// thirdPartyPatches. The servicereqmaster_lookup row is keyed by the session login 'admin'
		// and holds the extra export columns for each page.
		exec("insert into sitemaster(SiteID, SiteName) values (1,'Site One'),(2,'Site Two')",
				"insert into inventorymaster(SystemID, SiteID, HostName, IPAddress, DomainName, OSType, DataCollectionType, ManageNode, SystemStatus) values"
						+ " (10,1,'win10','host-a','corp','Windows 10',1,1,1),(11,1,'win11','host-b','corp','Windows 11',1,1,0),(20,1,'lin20','host-c','','Ubuntu',4,1,1)",
				"insert into locationviewmaster(LocationID, LocationName, LocationParent, RootID) values (1,'Organization',0,2),(2,'Default',1,2),(3,'Branch',2,2)",
				"insert into locationviewdetails(LocationID, SiteID, SystemID, RootID, Type) values (2,1,10,2,0),(3,1,11,2,0),(2,1,20,2,0)",
				"insert into bsmrolebasedsystem_info(SiteID, SystemID, UserID, CustomPoller, RootID) values (1,10,1,2,2),(1,11,1,2,2),(1,20,1,2,2)",
				"insert into masteragent values (1,10,0),(1,20,1)", "insert into imsagentdetails values (1,10,'5.1')",
				"insert into patch_details values (1,100,'KB100','Win update','d1','MS-01','Security Updates','0','Critical','120',1,0,'2024-01-10',1,'u-100'),"
						+ " (1,101,'KB101','Office fix','d2','MS-02','Critical Updates','1','Important','80',0,0,'2024-02-10',0,'u-101'),"
						+ " (1,200,'7zip$$TPPM$$19','7zip','d3','','Updates','0','Moderate','1',1,1,'2024-03-10',1,'u-200')",
				"insert into patch_downloads values (1,100,'url-100'),(1,101,''),(1,200,'url-200')",
				"insert into patch_report values (1,10,100,0),(1,11,100,0),(1,10,101,1),(1,10,200,0)",
				"insert into patch_jobdetails(SiteID, SystemID, PatchID, KBArticleID, InternalStatus, Status, ScheduleTime, RebootRequired) values"
						+ " (1,10,100,'KB100',6,'Patch deploy completed','2024/01/11 10:00:00',0),(1,11,100,'KB100',-6,'Patch deploy failed','2024/01/11 10:00:00',0),"
						+ " (1,10,200,'7zip$$TPPM$$19',12,'Deployment aborted','2024/01/12 10:00:00',0)",
				"insert into patch_summary(SiteID, SystemID, LastScanned, ScanResult, Status, ScanType, AgentVersion, CheckSum) values"
						+ " (1,10,'2024-01-01 10:00:00','Scan completed',1,0,'5.1','abc'),(1,11,'2024-01-01 10:00:00','Scan failed',-1,1,'5.1','old')",
				"insert into tppm_patch_summary(SiteID, SystemID, LastScanned, ScanResult, Status, ScanType) values (1,10,'2024-01-02 10:00:00','TPPM scan completed',1,1)",
				"insert into cabfiledetails values (1,'2024-01-01 00:00:00','abc')", "insert into pm_ostype values (1,'Ubuntu')",
				"insert into pm_mappedostype values (1,20,1,0)", "insert into pm_patchdetails values (1,500,'openssl','1.1',1,1),(1,501,'curl','8.0',1,0)",
				"insert into pm_scandetails values (1,20,500,0),(1,20,501,0)",
				"insert into pm_scansummary values (1,20,2,'2024-01-01 09:00:00','2024-01-01 09:30:00','2024-01-01 10:00:00','Scan done',1)",
				"insert into pm_deploysummary values (1,20,500,-6,'2024-01-01 09:00:00','2024-01-01 09:30:00','2024-01-01 10:00:00','Deploy failed',3,0,15,0)",
				"insert into servicereqmaster_lookup values ('admin','Schedule Time,Title,Severity','Size (KB),Affected Systems','Missing Patches,Scan Result,CAB File')",
				"insert into configsettings values ('PATCH_SCAN_STATUS','1'),('CVE_DETAILS_SYNC_STATUS','1'),('LINUX_PATCH_SCAN_AND_DEPLOY_STATUS','0'),"
						+ "('THIRDPARTY_PATCHMANAGEMENT_STATUS','0'),('CVE_DETAILS_LAST_SYNC_TIME','0000-00-00 00:00:00')");
	}

	/**
	 * Builds a new MockMvc on every call over the shared Spring context. The only state that lasts
	 * between requests is the database.
	 */
	static MockMvc mvc()
	{
		return MockMvcBuilders.webAppContextSetup(springContext()).build();
	}

	/** A session as the sign-in sets it, on the test database. */
	static MockHttpSession signedIn()
	{
		// Each call returns a new session, so nothing one request stores in it reaches the next.
		MockHttpSession session = new MockHttpSession();
		// User ID 1 matches the UserID in the seeded bsmrolebasedsystem_info rows for systems 10,
		// 11 and 20.
		session.setAttribute("LOGGEDUSERID", "1");
		// The controllers read this login as the lookup key for the chosen export columns and as
		// the creator name that the profile tests check.
		session.setAttribute("login", "admin");
		session.setAttribute("TELANTNAME", tenant());
		session.setAttribute("LANGUAGE_UNICODE", "en");
		// A zero offset keeps the shown times equal to the stored ones, so the time-range filters
		// match the literal values in the data.
		session.setAttribute("MYSQL_USER_TIMEZONE", "+00:00");
		return session;
	}

	static MvcResult page(String url) throws Exception
	{
		// Prefixes the path with "/" and attaches a fresh signed-in session. A failing request
		// still returns its result, so callers must assert on the content.
		return mvc().perform(get("/" + url).session(signedIn())).andReturn();
	}

	static String json(String url) throws Exception
	{
		// Tests search this raw JSON text for substrings instead of parsing it.
		return page(url).getResponse().getContentAsString();
	}

	/** The cells of the xlsx answer, row by row joined with "|". */
	static List<String> sheet(MockHttpServletResponse response) throws Exception
	{
		List<String> rows = new ArrayList<>();
		// try-with-resources closes the workbook. The whole response body is read as one xlsx
		// file.
		try (XSSFWorkbook workbook = new XSSFWorkbook(new ByteArrayInputStream(response.getContentAsByteArray())))
		{
			Sheet sheet = workbook.getSheetAt(0);
			for (Row row : sheet)
			{
				StringBuilder cells = new StringBuilder();
				// getStringCellValue throws on numeric cells, so this helper needs exports that
				// write every cell as text. The row iterator also skips undefined cells, which
				// would shift the columns that follow them.
				row.forEach(cell -> cells.append(cells.length() > 0 ? "|" : "").append(cell.getStringCellValue()));
				rows.add(cells.toString());
			}
		}
		return rows;
	}

	/**
	 * Reseeding before each test keeps every test independent of the order they run in.
	 */
	@BeforeEach
	void data() throws Exception
	{
		patchData();
	}

	@Test
	void patchDeployPageAndGridShowTheDeployJobs() throws Exception
	{
		Map<String, Object> model = page("patchDeployListView.do?siteID=1").getModelAndView().getModel();
		assertEquals("Patch Deploy", model.get("pageType"));
		// Only the two OS patch job statuses are expected here. The 'Deployment aborted' status of
		// the third-party job is left out.
		assertEquals(List.of("Patch deploy completed", "Patch deploy failed"), model.get("OSPerrorDescription"));
		assertTrue(String.valueOf(model.get("subTabNavigationBar")).contains("Vulnerabilities=vulnerabilityDetailsListView.do"), "" + model);
		assertTrue(String.valueOf(model.get("siteSelectBox")).contains("<option value=\"1\" selected>Site One</option>"));

		String win = json("getPatchDeployGridData.do?siteID=1&IsExcel=false&type=WinPatch&patchType1=osPatches");
		// The total is 2 because patch 100 has a job on systems 10 and 11. The check box value has
		// the form site$patch||system, here "1$100||11", and the redeploy test posts exactly this
		// value back.
		assertTrue(win.contains("\"total\":2") && win.contains("\"checkBoxValue\":\"1$100||11\"") && win.contains("title='Failed'"), win);
		String tppm = json("getPatchDeployGridData.do?siteID=1&IsExcel=false&type=WinPatch&patchType1=thirdPartyPatches");
		// The stored '7zip$$TPPM$$19' is expected to come out with its marker replaced by an
		// underscore.
		assertTrue(tppm.contains("\"kbArticle\":\"7zip_19\"") && tppm.contains("\"total\":1"), tppm);
		String linux = json("getPatchDeployGridData.do?siteID=1&IsExcel=false&type=LinPatch&patchType1=osPatches");
		// In the LinPatch grid the check box value orders its parts as patch||system$site, the
		// reverse of the WinPatch form.
		assertTrue(linux.contains("\"title\":\"openssl\"") && linux.contains("\"checkBoxValue\":\"500||20$1\""), linux);

		MockHttpServletResponse excel = page("getPatchDeployGridData.do?siteID=1&IsExcel=true&type=WinPatch&patchType1=osPatches").getResponse();
		assertEquals("attachment; filename=Patch Deploy Status.xlsx", excel.getHeader("Content-disposition"));
		List<String> rows = sheet(excel);
		assertEquals("Host Name|System Status|Status|System Type|Agent Version|KB Article|Schedule Time|Title|Severity", rows.get(0));
		// The sheet has one header row and one row for each of the two deploy jobs.
		assertEquals(3, rows.size());
	}

	@Test
	void redeployPostsTheFailedPatchesAgain() throws Exception
	{
		mvc().perform(post("/performOnDemendRedeploy.do").session(signedIn()).param("patchsystemIDS", "1$100||11")
				.param("type", "WinPatch").param("patchType1", "osPatches"));
		// Only system 11's row is expected to change; system 10's completed job keeps its values.
		assertEquals("3/Patch deploy job is posted.", value("select concat(InternalStatus,'/',Status) from patch_jobdetails where SystemID=11"));

		mvc().perform(post("/performOnDemendRedeploy.do").session(signedIn()).param("patchsystemIDS", "500||20$1")
				.param("type", "LinPatch").param("patchType1", "osPatches"));
		// A LinPatch redeploy creates a scheduler job instead of updating patch_jobdetails. The
		// job name is built from patch 500 and system 20.
		assertEquals(List.of("1|Ondemand_ReDeploy_500_20_|500"), rows("select SiteID, JobName, JobPriority from jobsmaster"));
		assertEquals(List.of("10065|20"), rows("select JobTypeID, SystemID from jobsmasterdetail"));
		assertEquals(List.of("388|500"), rows("select JobParamID, JobParamValue from jobsmasterlookup"));
		assertEquals("3/Deploy job re-posted", value("select concat(DeployStatus,'/',DeployResult) from pm_deploysummary"));
		// The two posts together queue five statements for replication to the site.
		assertEquals("5", value("select count(*) from configreplicationqueue"));
		// the statement queued for the site runs there
		exec("delete from jobsmaster", value("select QueryString from configreplicationqueue where QueryString like 'insert into jobsmaster %'"));
		// The job the queued statement recreates must be scheduled after the current time.
		assertEquals("1", value("select count(*) from jobsmaster where ScheduledTime > now()"));
	}

	@Test
	void deployGridsFilterByARangeAndKeepOneRowPerDeploy() throws Exception
	{
		// Moves system 11's job off the chosen day. The time_table template stores its range as an
		// SQL fragment with two timestamp() calls. The approval rows approve patch 500 and not
		// 501.
		exec("update patch_jobdetails set ScheduleTime='2024/01/10 10:00:00' where SystemID=11", "delete from time_table",
				"insert into time_table(Sno, Templete, FromAndToTimes) values (1, 'Jan 11', 'timestamp(''2024-01-11''), timestamp(''2024-01-11 23:00'')')",
				"insert into pm_patchapproval values (1,20,500,1),(1,20,501,0)");
		String range = json("getPatchDeployGridData.do?siteID=1&IsExcel=false&type=WinPatch&patchType1=osPatches&scanTime=scheduleTime&timeScale=Jan 11");
		// Only win10's job falls inside the 'Jan 11' range, so the total drops from 2 to 1.
		assertTrue(range.contains("win10") && range.contains("\"total\":1"), range);
		String linux = json("getPatchDeployGridData.do?siteID=1&IsExcel=false&type=LinPatch&patchType1=osPatches");
		// pm_deploysummary has one row, and joining the two approval rows must not repeat it.
		assertTrue(linux.contains("\"total\":1"), linux);
	}

	@Test
	void searchesTakeTextWithAnApostrophe() throws Exception
	{
		// The apostrophes are doubled only inside these SQL literals; the request values below use
		// single apostrophes.
		exec("update inventorymaster set HostName='O''Brien-pc' where SystemID=11", "update patch_jobdetails set Status='Failed: can''t reach host' where SystemID=11",
				"update pm_deploysummary set DeployResult='Failed: can''t lock dpkg'", "update patch_summary set ScanResult='Failed: can''t connect' where SystemID=11");
		String deploy = "getPatchDeployGridData.do?siteID=1&IsExcel=false&type=WinPatch&patchType1=osPatches";
		String scan = "getPatchScanListGridData.do?siteID=1&rootID=2&type=WinPatch&patchType1=osPatches";
		// These cover four search paths: the search box, a criteriaArr entry of the form
		// column|==|9|==|value, and the error description filter on the deploy grid and on the
		// scan grid.
		for (String url : List.of(deploy + "&searchFilter=i.hostname&searchFilterValue=O'Brien", deploy + "&criteriaArr=i.hostname|==|9|==|O'Brien-pc",
				deploy + "&errorDescription=can't", scan + "&errorDescription=can't"))
		{
			String grid = json(url);
			assertTrue(grid.contains("O'Brien-pc") && grid.contains("\"total\":1"), url + grid);
		}
		assertTrue(json("getPatchDeployGridData.do?siteID=1&IsExcel=false&type=LinPatch&patchType1=osPatches&errorDescription=can't").contains("\"total\":1"));

		// The cve tables are not in TABLES, so they are emptied here before the inserts.
		clean("cvemaster", "cvekbarticlemap", "cveproductdetails", "cvethreatdetails", "cveremediation");
		exec("insert into cveproductdetails(ProductID, ProductDescription) values (1,'Bob''s Suite'),(2,'Windows 10')", "insert into cvemaster(CVEID, CVENumber) values (1,'CVE-2024-0001')",
				"insert into cveremediation(KBID, KBArticle) values (1,'KB100')", "insert into cvekbarticlemap(CVEID, ProductID, KBID) values (1,1,1),(1,2,1)",
				"insert into cvethreatdetails values (1,1,'Spoofing','Low'),(1,2,'Spoofing','Low')");
		// 'Bob''s Suite' and 'Windows 10' both map to KB100, but only the matching product row is
		// expected.
		String cve = json("getvulnerabilityDetailsGridData.do?siteID=1&searchFilter=Product&searchFilterValue=Bob's");
		assertTrue(cve.contains("Bob's Suite") && cve.contains("\"total\":1"), cve);
	}

	@Test
	void installedPatchesPageAndGrid() throws Exception
	{
		assertEquals("installedPatches", page("InstalledPatchesListView.do?siteID=1").getModelAndView().getViewName());
		String grid = json("getinstalledPatchesGridData.do?siteID=1&IsExcel=false&type=WinPatch");
		// KB101 is installed on system 10 only, and it is the only installed patch.
		assertTrue(grid.contains("\"kbArticle\":\"KB101\"") && grid.contains("\"installedSystemCount\":\"1\"") && grid.contains("\"total\":1"), grid);
	}

	@Test
	void missingPatchesPageAndGrids() throws Exception
	{
		Map<String, Object> model = page("patchManagementMissingPatches.do?siteID=1").getModelAndView().getModel();
		assertEquals("MissingPatches", ((Map<?, ?>) model.get("params")).get("pageType"));
		assertTrue(String.valueOf(model.get("productMap")).contains("EXE=EXE, MSE=MSE"), "" + model.get("productMap"));

		String win = json("getMissingPatchesGridData.do?siteID=1&rootID=2&type=WinPatch&patchType1=osPatches&patchType=All&systemType=All");
		// The systemCount of 2 is patch 100, which is missing on systems 10 and 11. Patch 101 is
		// excluded by its report value 1, and patch 200 by being third-party.
		assertTrue(win.contains("\"systemCount\":\"2\"") && win.contains("\"total\":1"), win);
		String linux = json("getMissingPatchesGridData.do?siteID=1&rootID=2&type=LinPatch&patchType1=osPatches&patchType=All&systemType=All");
		// Both LinPatch packages have pm_scandetails rows for system 20, so the total is 2.
		assertTrue(linux.contains("\"packageName\":\"curl\"") && linux.contains("\"total\":2"), linux);
		// patchType and systemType are optional
		assertTrue(json("getMissingPatchesGridData.do?siteID=1&rootID=2&type=WinPatch&patchType1=osPatches").contains("\"total\":1"));

		// the headers line up with the columns the user chose
		List<String> rows = sheet(page("getMissingPatchesGridData.do?siteID=1&rootID=2&type=WinPatch&patchType1=osPatches&patchType=All&systemType=All&isExcel=true")
				.getResponse());
		// The first four headers are fixed. "Size (KB)" and "Affected Systems" come from the admin
		// row in servicereqmaster_lookup, and the data cells follow the same order.
		assertEquals(List.of("KB Article|Title|Severity|Approval Status|Size (KB)|Affected Systems", "KB100|Win update|Critical|Approved|120|2"), rows);
	}

	@Test
	void missingPatchesFilterByKbBulletinAndStatus() throws Exception
	{
		// Marks patch 101 as missing on system 11 as well, so both OS patches appear.
		exec("insert into patch_report values (1,11,101,0)");
		String url = "getMissingPatchesGridData.do?siteID=1&rootID=2&type=WinPatch&patchType1=osPatches&patchType=All&systemType=All";
		assertTrue(json(url).contains("\"total\":2"));
		// An empty kbarticleID acts as no filter.
		assertTrue(json(url + "&kbarticleID=").contains("\"total\":2"));
		exec("update patch_details set UpdateClassification='Driver''s Updates', Product='Bob''s Suite' where PatchID=101");
		// Each filter on its own narrows the grid to KB101. "B101" and "S-02" show that KB and
		// bulletin filters match substrings.
		for (String filter : List.of("&kbarticleID=B101", "&bulletinID=S-02", "&status=0", "&classification=Driver's Updates", "&product=Bob's Suite"))
		{
			String grid = json(url + filter);
			assertTrue(grid.contains("KB101") && grid.contains("\"total\":1"), filter + grid);
		}
	}

	@Test
	void patchScanPagesAndGrids() throws Exception
	{
		Map<String, Object> model = page("patchManagementScan.do?siteID=1").getModelAndView().getModel();
		// The page model's checksum is the value stored in cabfiledetails.
		assertEquals("abc", model.get("checksum"));
		assertEquals(List.of("Scan completed", "Scan failed"), model.get("OSPerrorDescription"));
		assertEquals("Patch_Scan_List", page("getLinuxPatchScan.do?siteID=1&type=LinPatch").getModelAndView().getViewName());

		String win = json("getPatchScanListGridData.do?siteID=1&rootID=2&type=WinPatch&patchType1=osPatches");
		// Both WinPatch systems have a patch_summary row, so both are listed.
		assertTrue(win.contains("\"hostName\":\"win10\"") && win.contains("\"total\":2"), win);
		String linux = json("getPatchScanListGridData.do?siteID=1&rootID=2&type=LinPatch&patchType1=osPatches");
		// The missing count for system 20 comes from its two pm_scandetails rows.
		assertTrue(linux.contains("\"osFlavour\":\"Ubuntu\"") && linux.contains("\"missingPatches\":\"2\""), linux);
		assertTrue(json("getSystemTypesForPatchMangement.do").contains("{\"column1\":\"Critical\",\"column2\":\"Critical Systems\"}"));

		List<String> rows = sheet(page("getPatchScanListGridData.do?siteID=1&rootID=2&type=WinPatch&patchType1=osPatches&isExcel=true&checksum=abc")
				.getResponse());
		// Row 2 holds win10. Its CheckSum 'abc' equals the checksum passed in, and the last cell
		// reads "Up to date".
		assertEquals("win10|Device is currently up|Standalone Agent|5.1|1|Scan completed|Up to date", rows.get(2));
	}

	@Test
	void thirdPartyAndDashboardScans() throws Exception
	{
		// Marks system 20 as critical, gives it a third-party scan summary, and reorders the
		// admin's scan columns.
		exec("update pm_mappedostype set IsCriticalSystem=1", "insert into tppm_patch_summary(SiteID, SystemID, ScanResult) values (1,20,'Linux TPPM scan')",
				"update servicereqmaster_lookup set PatchScanLookup='Missing Patches,CAB File,Scan Result'");
		assertTrue(json("getPatchScanListGridData.do?siteID=1&rootID=2&type=LinPatch&patchType1=thirdPartyPatches&systemType=All").contains("lin20"));
		// The Dashboard model value is rebuilt from the request parameters as a query-string
		// fragment.
		assertEquals("&Dashboard=yes&status=1", page("getLinuxPatchScan.do?siteID=1&type=LinPatch&Dashboard=yes&status=1").getModelAndView().getModel().get("Dashboard"));

		List<String> rows = sheet(page("getPatchScanListGridData.do?siteID=1&rootID=2&type=WinPatch&patchType1=thirdPartyPatches&isExcel=true").getResponse());
		// The WinPatch third-party export shows the scan result from tppm_patch_summary. CAB File
		// is chosen in the lookup but has no column in this export.
		assertEquals(List.of("Host Name|System Status|System Type|Agent Version|Missing Patches|Scan Result", "win10|Device is currently up|Standalone Agent|5.1|1|TPPM scan completed"), rows);
	}

	@Test
	void criticalSystemsAreThoseACriticalProfileNames() throws Exception
	{
		// 'host-b' is system 11's IPAddress, so profile 7 picks win11 as critical.
		exec("insert into imsprofilemaster(ProfileID, SiteID, ProfileName, TableID) values (7,1,'Servers',12)",
				"insert into imsprofilevalues(SiteID, ProfileID, ColumnID, ProfileValues) values (1,7,1,'host-b')");
		String critical = json("getPatchScanListGridData.do?siteID=1&rootID=2&type=WinPatch&patchType1=osPatches&systemType=Critical");
		assertTrue(critical.contains("win11") && !critical.contains("win10"), critical);
		String normal = json("getPatchScanListGridData.do?siteID=1&rootID=2&type=WinPatch&patchType1=osPatches&systemType=Normal");
		assertTrue(normal.contains("win10") && !normal.contains("win11"), normal);
	}

	@Test
	void deployGridFiltersScheduleTimeByATimeScaleOfTexts() throws Exception
	{
		// This time the range is stored as two quoted 12-hour texts instead of timestamp() calls,
		// and the expected result matches the test above.
		exec("update patch_jobdetails set ScheduleTime='2024/01/10 10:00:00' where SystemID=11", "delete from time_table",
				"insert into time_table(Sno, Templete, FromAndToTimes) values (1, 'Jan 11', '''2024-01-11 12:00:00 AM'', ''2024-01-11 11:00:00 PM''')");
		String range = json("getPatchDeployGridData.do?siteID=1&IsExcel=false&type=WinPatch&patchType1=osPatches&scanTime=scheduleTime&timeScale=Jan 11");
		assertTrue(range.contains("win10") && range.contains("\"total\":1"), range);
	}
}
