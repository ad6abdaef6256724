/*
 * Tests the saved filter profiles, the policy wizard pages, the scoping of a policy to systems,
 * policy status updates and the vulnerabilities grid, all through the request helpers of
 * PatchManagementControllerTest. Setup reuses its seed data and adds profile rows in
 * imsprofilemaster and imsprofilevalues, a LinPatch policy in jobsmaster and jobsmasterlookup, and
 * CVE rows. Profile tests follow one profile through create, name check, reopen, creator-only
 * update and delete. Write tests read the tables back with value and rows.
 */
package com.pririnia.itam.controller;

import static com.pririnia.itam.controller.PatchManagementControllerTest.json;
import static com.pririnia.itam.controller.PatchManagementControllerTest.mvc;
import static com.pririnia.itam.controller.PatchManagementControllerTest.page;
import static com.pririnia.itam.controller.PatchManagementControllerTest.sheet;
import static com.pririnia.itam.controller.PatchManagementControllerTest.signedIn;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpSession;

import com.sapphireims.itam.dto.PatchProfile;

import testsupport.AppTest;

/** The saved filter profiles, the deployment policy wizard and the vulnerabilities pages. */
class PatchProfilesWizardVulnerabilitiesTest extends AppTest
{
	@BeforeEach
	void data() throws Exception
	{
		// patchData does not touch the cve tables, so they are emptied on the next line.
		PatchManagementControllerTest.patchData();
		// cvescoresets is emptied too, because setup inserts the score row read by the
		// vulnerabilities export.
		clean("cvemaster", "cvekbarticlemap", "cveproductdetails", "cvethreatdetails", "cvescoresets", "cveremediation");
		// inclusion profile 21 (domain corp), exclusion 22 (host-b), critical 23 (system 10); Windows policy 30, Linux policy 40
		exec("insert into imsprofilemaster(ProfileID, SiteID, ProfileName, TableID) values (21,1,'Corp domain',13),(22,1,'Lab hosts',11),(23,1,'Servers',12),(30,1,'Win policy',14)",
				"insert into imsprofilevalues(SiteID, ProfileID, ColumnID, ProfileValues) values (1,21,1,'1$corp'),(1,22,1,'host-b'),(1,23,1,'10'),"
						+ "(1,30,69,'21'),(1,30,70,'22'),(1,30,71,'23'),(1,30,346,'1')",
				"insert into jobsmaster(SchedularID, SiteID, JobName) values (40,1,'Linux policy')",
				"insert into jobsmasterlookup(SiteID, SchedularID, JobParamID, JobParamValue) values (1,40,382,'21'),(1,40,383,'22'),(1,40,387,'23')",
				"insert into cveproductdetails(ProductID, ProductDescription) values (1,'Windows 10'),(2,'MAC Office')",
				"insert into cvemaster(CVEID, CVENumber) values (1,'CVE-2024-0001'),(2,'CVE-2024-0002')",
				"insert into cveremediation(KBID, KBArticle) values (1,'KB100'),(2,'Release Notes')",
				"insert into cvekbarticlemap(CVEID, ProductID, KBID) values (1,1,1),(2,1,2),(2,2,1)",
				"insert into cvethreatdetails values (1,1,'Remote Code Execution','Critical'),(2,1,'Spoofing','Important'),(2,2,'Spoofing','Low')",
				"insert into cvescoresets(CVEID, ProductID, BaseScore, TemporalScore) values (1,1,'9.8','8.5')");
	}

	/**
	 * Posts the full profile form. profileId 0 creates a profile and an existing ID updates it.
	 * The controller redirects, and the outcome message is inside the redirect URL, which is
	 * returned.
	 */
	private static String save(MockHttpSession session, int profileId, String createdBy, String searchValue, String profileName) throws Exception
	{
		return mvc().perform(post("/savePatchProfileDetails.do").session(session).param("siteId", "1").param("profileId", "" + profileId)
				.param("pageType", "patchDeploy").param("type", "WinPatch").param("patchTypeValue", "osPatches").param("organizationUnit", "2")
				.param("locationID", "2").param("categoryID", "All").param("domainName", "All").param("os", "All").param("errorDescription", "failed")
				.param("searchFilter", "i.hostname").param("searchFilterValue", searchValue).param("criteriaArr", "").param("timeScale", "").param("scanTime", "").param("createdBy", createdBy)
				.param("profileName", profileName).param("accessType", "0")).andReturn().getResponse().getRedirectedUrl();
	}

	@Test
	void savedProfilesReopenTheDeployPageWithTheirFilters() throws Exception
	{
		// The JSON has no createdBy or organizationUnit keys, yet the form comes back with the
		// session login 'admin' and organization unit 2.
		PatchProfile form = (PatchProfile) mvc().perform(get("/patchManagementProfile.do").session(signedIn()).param("parameters", "{\"pageType\":\"patchDeploy\",\"type\":\"WinPatch\","
				+ "\"siteId\":1,\"categoryID\":\"All\",\"domainName\":\"All\",\"os\":\"All\",\"locationID\":\"2\",\"tableID\":44,\"profileId\":0,\"rootID\":2,"
				+ "\"patchTypeValue\":\"osPatches\",\"errorDescription\":\"failed\",\"timeScale\":\"\",\"scanTime\":\"\",\"searchFilter\":\"i.hostname\","
				+ "\"searchFilterValue\":\"win\",\"criteriaArr\":\"\"}")).andReturn().getModelAndView().getModel().get("profileDetails");
		assertEquals("admin|win|2", form.getCreatedBy() + "|" + form.getSearchFilterValue() + "|" + form.getOrganizationUnit());

		// Success on create is shown by the redirect to PopupSuccess.jsp carrying the message.
		assertTrue(save(signedIn(), 0, "admin", "win", "Failed deploys").startsWith("PopupSuccess.jsp?tabName=Configuration&message=Profile added successfully"));
		// The new profile is found by TableID 44, the tableID sent in the JSON above.
		String id = value("select ProfileID from imsprofilemaster where TableID=44");
		assertEquals("i.hostname", value("select ProfileValues from imsprofilevalues where ColumnID="
				+ PatchProfile.PATCH_DEPLOY_COLUMNIDS.SEARCH_FILTER.getColumnId()));
		// The name check answers "true" for a name already used on the same page type and "false"
		// on another page type.
		assertEquals("true", json("PatchManProfileNameValidation.do?siteId=1&profileName=Failed deploys&pageType=patchDeploy"));
		assertEquals("false", json("PatchManProfileNameValidation.do?siteId=1&profileName=Failed deploys&pageType=scan"));

		Map<String, Object> model = page("patchDeployListView.do?siteID=1&customProfile=Yes&patchType1=osPatches&type=WinPatch&profileId=" + id)
				.getModelAndView().getModel();
		assertEquals("win|failed", model.get("searchFieldValue") + "|" + model.get("selectedErrorDescription"));
		// Each key has the form site||profileID||pageType||patchType||type and maps to the profile
		// name.
		assertEquals("{1||" + id + "||patchDeploy||osPatches||WinPatch=Failed deploys}", "" + model.get("publicProfiles"));
		String grid = json("getPatchDeployGridData.do?siteID=1&IsExcel=false&type=WinPatch&patchType1=osPatches&profileId=" + id);
		// The saved filters, search "win" and error "failed", keep only win11, whose job failed.
		assertTrue(grid.contains("win11") && !grid.contains("win10"), grid);

		// only its creator updates it
		MockHttpSession bob = signedIn();
		// bob copies the admin session and changes only the login.
		bob.setAttribute("login", "bob");
		// Both calls fail, whichever createdBy the form sends. The creator check compares against
		// the profile's stored creator, not this form field.
		assertTrue(save(bob, Integer.parseInt(id), "admin", "win10", "Failed deploys").contains("Profile cannot be updated by anyone else other than creator."));
		assertTrue(save(bob, Integer.parseInt(id), "bob", "win10", "Failed deploys").contains("Profile cannot be updated by anyone else other than creator."));
		// Success on update is shown by the message in the redirect URL.
		assertTrue(save(signedIn(), Integer.parseInt(id), "admin", "win10", "Failed win10").contains("Profile updated successfully"));
		assertEquals("win10", value("select ProfileValues from imsprofilevalues where ColumnID="
				+ PatchProfile.PATCH_DEPLOY_COLUMNIDS.SEARCH_FILTER_VALUE.getColumnId()));
		// the new name in the name check and the saved-filter lists
		assertEquals("true", json("PatchManProfileNameValidation.do?siteId=1&profileName=Failed win10&pageType=patchDeploy"));
		assertEquals("{1||" + id + "||patchDeploy||osPatches||WinPatch=Failed win10}", "" + page("patchDeployListView.do?siteID=1&patchType1=osPatches&type=WinPatch")
				.getModelAndView().getModel().get("publicProfiles"));
		// with all sites selected, the profiles of each
		assertEquals("{1||" + id + "||patchDeploy||osPatches||WinPatch=Failed win10}", "" + page("patchDeployListView.do?siteID=all&patchType1=osPatches&type=WinPatch")
				.getModelAndView().getModel().get("publicProfiles"));

		// only its creator deletes it
		assertEquals("false", mvc().perform(get("/deleteCustomPatchProfile.do?siteId=1&profileId=" + id).session(bob)).andReturn().getResponse().getContentAsString());
		assertEquals("true", json("deleteCustomPatchProfile.do?siteId=1&profileId=" + id));
		assertEquals("false", json("deleteCustomPatchProfile.do?siteId=1&profileId=" + id));
	}

	@Test
	void wizardPagesAndTheirProfileLists() throws Exception
	{
		assertEquals("PatchManagementList", page("getEnablingPatchManagementWizardPage.do?type=WinPatch").getModelAndView().getViewName());
		// LINUX_PATCH_SCAN_AND_DEPLOY_STATUS is '0' in configsettings, so the LinPatch page
		// carries this message. The text is matched exactly, double space included.
		assertEquals("The Linux Patch Management Feature is  turned Off",
				page("getEnablingPatchManagementWizardPage.do?type=LinPatch").getModelAndView().getModel().get("linuxPatchManagementFeatureTurnedOff"));
		assertEquals("ThirdPartyPatchManagementList", page("getEnablingPatchManagementWizardPage.do?type=ThirdPartyPatch").getModelAndView().getViewName());

		// profileid has the form site$profileID. Policy 30 links columns 69, 70 and 71 to profiles
		// 21, 22 and 23.
		Map<String, Object> win = page("getPatchManagementWizardAdd.do?type=WinPatch&SelectedSite=1&profileid=1$30").getModelAndView().getModel();
		assertEquals("[1$21]|[1$22]|[1$23]", win.get("selectedInclusion") + "|" + win.get("selectedExclusion") + "|" + win.get("selectedCritical"));
		assertEquals("ThirdPartyPatchManagement", page("getPatchManagementWizardAdd.do?type=ThirdPartyPatch&SelectedSite=1").getModelAndView().getViewName());
		// The LinPatch policy reads its profiles from jobsmasterlookup param IDs 382 and 387.
		Map<String, Object> lin = page("getLinuxPatchManagementWizardAdd.do?SelectedSite=1&profileid=1$40").getModelAndView().getModel();
		assertEquals("[1$21]|[1$23]", lin.get("selectedInclusion") + "|" + lin.get("selectedCritical"));

		// Only profile 21 is expected in the inclusion list, and each label joins the site name
		// and profile name with "-->".
		assertEquals("{\"rows\":[{\"column1\":\"1$21\",\"column2\":\"Site One-->Corp domain\"}]}", json("getInclusionProfiles.do?siteID=1"));
		assertTrue(json("getExclusionProfiles.do?siteID=1&limit=10").contains("Site One-->Lab hosts"));
		// The exclusion and critical lists take their paging in different parameters: limit and
		// limitvalue.
		assertTrue(json("getCriticalProfiles.do?siteID=1&limitvalue=0,5").contains("Site One-->Servers"));
		assertTrue(json("getProfileListForWizard.do").contains("{\"column1\":\"Organization Unit\"}"));
		// The option value pairs site and domain as 1$corp, the same form stored in profile 21.
		assertTrue(json("getDomainsForInclusionProfile.do?selectedSite=1").contains("{\"column1\":\"1$corp\",\"column2\":\"Site One-->corp\"}"));
		assertTrue(json("getOUTreeForPatchManagement.do?query=Def").contains("{\"column1\":\"2\",\"column2\":\"Default\"}"));
	}

	@Test
	void aPolicyCoversItsInclusionProfilesLessItsExclusions() throws Exception
	{
		// Both WinPatch systems are in domain corp, but exclusion profile 22 names system 11's
		// IPAddress, so only win10 stays. System 10 is critical through profile 23, so the Normal
		// filter returns nothing.
		String all = json("getPatchScanListGridData.do?siteID=1&rootID=2&type=WinPatch&patchType1=osPatches&ConfiguredRuleId=1$30&systemType=All");
		assertTrue(all.contains("win10") && !all.contains("win11"), all);
		assertTrue(json("getPatchScanListGridData.do?siteID=1&rootID=2&type=WinPatch&patchType1=osPatches&ConfiguredRuleId=1$30&systemType=Normal")
				.contains("\"total\":0"));
		// over two sites, the systems of both
		exec("insert into inventorymaster(SystemID, SiteID, HostName, DomainName, DataCollectionType, ManageNode) values (30,2,'win30','corp',1,1)",
				"insert into locationviewdetails(LocationID, SiteID, SystemID, RootID, Type) values (2,2,30,2,0)", "insert into bsmrolebasedsystem_info values (2,30,1,2,2)",
				"insert into patch_summary(SiteID, SystemID) values (2,30)", "insert into imsprofilemaster values (24,2,'Corp domain',13)",
				"insert into imsprofilevalues(SiteID, ProfileID, ColumnID, ProfileValues) values (2,24,1,'corp'),(2,30,69,'24')");
		// The inserts above add system 30 at site 2, covered through profile 24, which policy 30
		// at site 2 links in column 69. With siteID=1,2 the grid covers both sites.
		String two = json("getPatchScanListGridData.do?siteID=1,2&rootID=2&type=WinPatch&patchType1=osPatches&ConfiguredRuleId=1$30&systemType=All");
		assertTrue(two.contains("win10") && two.contains("win30") && !two.contains("win11"), two);
	}

	@Test
	void statusUpdateEnablesOrDisablesAPolicy() throws Exception
	{
		// A WinPatch policy stores its status in column 346 of imsprofilevalues.
		mvc().perform(post("/patchManagementStatusUpdate.do").session(signedIn()).param("type", "WinPatch").param("profileID", "1$30")
				.param("profileStatus", "0").param("siteID", "1"));
		assertEquals("0", value("select ProfileValues from imsprofilevalues where ProfileID=30 and ColumnID=346"));
		// A LinPatch policy stores its status in jobsmaster.IsEnabled instead.
		mvc().perform(post("/patchManagementStatusUpdate.do").session(signedIn()).param("type", "LinPatch").param("profileID", "1$40")
				.param("profileStatus", "0").param("siteID", "1"));
		assertEquals("0", value("select IsEnabled from jobsmaster where SchedularID=40"));
		// Each call queues one replication statement.
		assertEquals("2", value("select count(*) from configreplicationqueue"));
		// two Linux policies at once: the statement queued for the site switches both
		exec("insert into jobsmaster(SchedularID, SiteID, JobName) values (41,1,'Linux policy 2')");
		// profileID takes a comma-separated list of site$ID pairs.
		mvc().perform(post("/patchManagementStatusUpdate.do").session(signedIn()).param("type", "LinPatch").param("profileID", "1$40,1$41")
				.param("profileStatus", "0").param("siteID", "1"));
		// Sets both jobs back to enabled and then runs only the latest queued statement. Both
		// ending at 0 shows that one statement switches every listed policy.
		exec("update jobsmaster set IsEnabled=1", value("select QueryString from configreplicationqueue order by ID desc"));
		assertEquals(List.of("0", "0"), rows("select IsEnabled from jobsmaster"));
	}

	@Test
	void vulnerabilitiesPageAndGrid() throws Exception
	{
		Map<String, Object> model = page("vulnerabilityDetailsListView.do?siteID=1").getModelAndView().getModel();
		// CVE_DETAILS_LAST_SYNC_TIME holds an all-zero time, and the page shows "No data
		// available".
		assertEquals("No data available", model.get("syncTime"));
		assertTrue(String.valueOf(model.get("getCVESearchFilterValues")).contains("column1=KBArticle"), "" + model);

		// No siteID is sent here.
		String grid = json("getvulnerabilityDetailsGridData.do?type=WinPatch&IsExcel=false");
		assertTrue(grid.contains("\"cvenumber\":\"CVE-2024-0001\"") && grid.contains("\"kbarticle\":\"--\"") && grid.contains("\"total\":2"), grid);
		// The Impact filter matches part of a text, so "Spoof" finds 'Spoofing'.
		assertTrue(json("getvulnerabilityDetailsGridData.do?type=WinPatch&IsExcel=false&searchFilter=Impact&searchFilterValue=Spoof").contains("\"total\":1"));
		List<String> rows = sheet(page("getvulnerabilityDetailsGridData.do?type=WinPatch&IsExcel=true").getResponse());
		// Row 1 is the first data row. Its scores come from the cvescoresets row for CVE 1 and
		// product 1.
		assertEquals("CVE-2024-0001|Windows 10|Remote Code Execution|Critical|9.8|8.5|KB100", rows.get(1));
	}
}
