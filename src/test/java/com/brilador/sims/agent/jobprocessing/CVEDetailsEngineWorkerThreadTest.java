/*
 * Tests the CVE sync job by running the agent's worker launcher once per step and reading back
 * what happens in the database. Each step checks the newest jobdetails row's status, retry count
 * and description, and some steps also check the CVE tables. Every test begins with the same daily
 * job: schedule 7, job 5, and a task of type 10068. From there a test changes the settings, adds
 * month rows to cvemonthnyearsync, or adds prior jobdetails rows. This lets it cover the sync
 * being off, a normal sync, a sync with nothing to download, and the retry and repost path.
 */
package com.brilador.sims.agent.jobprocessing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.io.File;
import java.util.Arrays;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.brilador.sims.agent.workerthread.WorkerThreadLauncher;
import com.sun.net.httpserver.HttpServer;

import stubs.msrc.MsrcCvrfServer;
import testsupport.AppTest;

/** The agent's CVE worker, started as the agent starts it, against the MSRC stand-in serving src/test/resources/cvrf. */
class CVEDetailsEngineWorkerThreadTest extends AppTest
{
	/**
	 * Shared by the whole class: the HTTP server is started once before all tests and stopped
	 * after them.
	 */
	private static HttpServer msrc;

	@BeforeAll
	static void startMsrc() throws Exception
	{
		// Port 0 lets the system pick a free port, so the URL on the next line is built from the
		// address the server actually bound.
		msrc = MsrcCvrfServer.start(new File("src/test/resources/cvrf"), 0);
		System.setProperty("msrc.cvrf.url", "http://" + msrc.getAddress().getHostString() + ":" + msrc.getAddress().getPort() + "/cvrf/v3.0");
	}

	@AfterAll
	static void stopMsrc()
	{
		msrc.stop(0);
		System.clearProperty("msrc.cvrf.url");
	}

	/** A daily CVE sync job (schedule 7 from 2024-01-01, never submitted), with patch management and CVE sync on. */
	@BeforeEach
	void job() throws Exception
	{
		// Tables are emptied so that each test sees only the rows set up here. The replace into
		// configsettings also sets CVE_DETAILS_LAST_SYNC_TIME back to '' for the check in the
		// first test.
		clean("jobsmaster", "jobsmasterdetail", "jobdetails", "schedularmaster", "imsprofilemaster", "imsprofilevalues", "cvemonthnyearsync",
				"cveproductdetails", "cvemaster", "cvethreatdetails", "cvescoresets", "cveremediation", "cvekbarticlemap");
		exec("replace into configsettings (SettingKey, SettingValue) values ('PATCH_SCAN_STATUS', '1'), ('CVE_DETAILS_SYNC_STATUS', '1'), ('CVE_DETAILS_LAST_SYNC_TIME', '')",
				"insert into schedularmaster (SchedularInfoID, SiteID, SchedularName, ScheduleType, ScheduleValue, StartTime) values (7, 1, 'CVE Sync', 'daily', '1', '2024-01-01 00:00:00')",
				"insert into jobsmaster (SchedularID, SiteID, JobName, JobScheduledType, SchedularInfoID) values (5, 1, 'CVE Sync Job', 1, 7)",
				"insert into jobsmasterdetail (SiteID, SchedularID, JobTypeID) values (1, 5, 10068)");
	}

	/**
	 * A single pass of the launcher. After main returns, the CVE worker's entry in
	 * ThreadRunningStatusMap must be 0. The method returns "Status RetryCount StatusDescription"
	 * of the newest jobdetails row, or null when there is none, as the sync-off case shows.
	 */
	private static String run() throws Exception
	{
		WorkerThreadLauncher.main(new String[0]);
		assertEquals(0, WorkerThreadLauncher.ThreadRunningStatusMap.get("CVEDetailsEngineWorkerThread"));
		return value("select concat(Status, ' ', RetryCount, ' ', StatusDescription) from jobdetails order by JobID desc");
	}

	@Test
	void oneRunPostsTheDueJobAndFillsTheCVETablesFromEachMonth() throws Exception
	{
		exec("update configsettings set SettingValue = '0' where SettingKey = 'CVE_DETAILS_SYNC_STATUS'");
		// With CVE_DETAILS_SYNC_STATUS set to 0, no jobdetails row is written.
		assertEquals(null, run());
		// Both months start with LastSyncTime 2024-01-01 00:00:00, so the check below that both
		// are later than 2024-01-01 proves each month was synced.
		exec("update configsettings set SettingValue = '1' where SettingKey = 'CVE_DETAILS_SYNC_STATUS'",
				"insert into cvemonthnyearsync values ('2024-JAN', '2024-01-01 00:00:00'), ('2024-FEB', '2024-01-01 00:00:00')");
		assertEquals("1 0 CVE Sync in completed successfully.", run());
		// Posting the job sets both LastSubmittedTime and ScheduledTime of job 5 to today.
		assertEquals("1", value("select count(*) from jobsmaster where LastSubmittedTime = current_date() and ScheduledTime = current_date()"));
		// CVE-2024-0101 appears once for each of its two products, each with its own KB. KnownURL
		// is a help page for one product and a catalog search for the others. Scores come through
		// a left join, so a product without a score row would still be listed.
		assertEquals(Arrays.asList(
				"CVE-2024-0101|Windows 10 Version 1809 for x64-based Systems|Security Feature Bypass|Important|8.1|7.1|KB5034127|https://support.microsoft.com/help/5034127",
				"CVE-2024-0101|Windows Server 2022|Security Feature Bypass|Important|8.1|7.1|KB5034129|https://catalog.update.microsoft.com/v7/site/Search.aspx?q=KB5034129",
				"CVE-2024-0202|Microsoft Office 2019 for 64-bit editions|Remote Code Execution|Critical|9.8|8.5|KB5002537|https://catalog.update.microsoft.com/v7/site/Search.aspx?q=KB5002537"),
				rows("select cm.CVENumber, cpd.ProductDescription, ctd.impact, ctd.Severity, css.baseScore, css.TemporalScore, cr.kbarticle, cr.KnownURL "
						+ "from cvemaster cm join cvekbarticlemap ckm on cm.cveid = ckm.cveid join cveproductdetails cpd on ckm.productid = cpd.productid "
						+ "join cvethreatdetails ctd on ctd.cveid = ckm.cveid and ctd.productid = ckm.productid "
						+ "left join cvescoresets css on css.cveid = ckm.cveid and css.productid = ckm.productid join cveremediation cr on cr.kbid = ckm.kbid order by 1, 2"));
		assertEquals("2", value("select count(*) from cvemonthnyearsync where LastSyncTime > '2024-01-01'"));
		assertNotEquals("", value("select SettingValue from configsettings where SettingKey = 'CVE_DETAILS_LAST_SYNC_TIME'"));
		// the next run finds the job done for today and the months unchanged since
		assertEquals("1 0 CVE Sync in completed successfully.", run());
		// Still a single jobdetails row, so the second run posted no new job.
		assertEquals("1", value("select count(*) from jobdetails"));
	}

	@Test
	void aMonthRevisedInTheAfternoonIsSyncedWithEachProductsOwnSeverityAndRemediationAndAResyncAddsNoRemediation() throws Exception
	{
		// The month is revised at noon. Each loop pass sets LastSyncTime back to that value and
		// Status back to 0, so the second pass syncs the month a second time.
		exec("insert into cvemonthnyearsync values ('2024-MAR', '2024-03-12 12:00:00')");
		for (int sync = 0; sync < 2; sync++)
		{
			exec("update cvemonthnyearsync set LastSyncTime = '2024-03-12 12:00:00'", "update jobdetails set Status = 0");
			assertEquals("1 0 CVE Sync in completed successfully.", run());
			// Product 11568 rates Critical and 11923 Important. KB5035845 carries a different
			// KnownURL for each of them. KB5035857 applies only to 11923 and has a null
			// DownloadURL.
			assertEquals(Arrays.asList(
					"11568|Critical|KB5035845|https://support.microsoft.com/help/5035845|https://catalog.update.microsoft.com/v7/site/Search.aspx?q=KB5035845",
					"11923|Important|KB5035845|https://catalog.update.microsoft.com/v7/site/Search.aspx?q=KB5035845|https://catalog.update.microsoft.com/v7/site/Search.aspx?q=KB5035845",
					"11923|Important|KB5035857|https://support.microsoft.com/help/5035857|null"),
					rows("select cpd.ProductNumber, ctd.Severity, cr.KBArticle, cr.KnownURL, cr.DownloadURL from cvekbarticlemap ckm "
							+ "join cveproductdetails cpd on ckm.productid = cpd.productid join cvethreatdetails ctd on ctd.cveid = ckm.cveid and ctd.productid = ckm.productid "
							+ "join cveremediation cr on cr.kbid = ckm.kbid order by 1, 3"));
			// Still three remediation rows after the second pass, so the resync added none.
			assertEquals("3", value("select count(*) from cveremediation"));
		}
	}

	@Test
	void aJobWithNothingDownloadedFailsAndTheRetryStepPostsItAgainAnHourLater() throws Exception
	{
		// With no month rows there is nothing to download. The job fails and is reposted with
		// RetryCount 1, set between 59 and 60 minutes ahead, and cvemaster stays empty.
		assertEquals("0 1 Job-Reposted", run());
		assertEquals("1", value("select count(*) from jobdetails where ScheduleTime between now() + interval 59 minute and now() + interval 1 hour"));
		assertEquals("0", value("select count(*) from cvemaster"));
	}

	@Test
	void theRetryStepClosesAFailedJobWhileAnotherSyncIsPendingAndStopsAtTheProfileRetryCount() throws Exception
	{
		// A StartTime in 2099 keeps the schedule from posting a job of its own. Job 1 failed (-1)
		// now, while job 2 of the same type is still pending a day ahead.
		exec("update schedularmaster set StartTime = '2099-01-01 00:00:00'",
				"insert into imsprofilemaster (ProfileID, SiteID, ProfileName) values (3, 1, 'Default global patch profile')",
				"insert into imsprofilevalues (SiteID, ProfileID, ColumnID, ProfileValues) values (1, 3, 513, '1'), (1, 3, 514, '3')",
				"insert into jobdetails (JobID, SiteID, SchedularID, JobTypeID, ScheduleTime, Status, RetryCount) values (1, 1, 5, 10068, now(), -1, 0), "
						+ "(2, 1, 5, 10068, now() + interval 1 day, 0, 0)");
		run();
		// The failed job is closed with Status 1 rather than reposted, because job 2 is still
		// pending.
		assertEquals("1 0 The CVE Sync job is already scheduled.", value("select concat(Status, ' ', RetryCount, ' ', StatusDescription) from jobdetails where JobID = 1"));

		exec("update jobdetails set Status = -1, RetryCount = 0 where JobID = 2");
		assertEquals("0 1 Job-Reposted", run());
		// Job 2's repost time is more than two hours from now.
		assertEquals("1", value("select count(*) from jobdetails where JobID = 2 and ScheduleTime > now() + interval 2 hour"));
		exec("update jobdetails set Status = -1 where JobID = 2");
		// The next failure, at RetryCount 1, is left at -1 with the count unchanged, so the job is
		// not posted again.
		assertEquals("-1 1 Job-Reposted", run());
	}
}
