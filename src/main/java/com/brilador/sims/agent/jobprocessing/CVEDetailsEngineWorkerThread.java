/*
 * Synchronises vulnerability data from the MSRC CVRF service into the local CVE tables, driven by
 * jobs of one job type in jobdetails. run reads two configsettings flags and then goes through a
 * fixed sequence: reset jobs left in progress (first run only), post any due scheduled job, claim
 * one pending job, sync each month that needs it, record the result, and repost failed jobs for
 * retry. A month is synced by fetching its CVRF JSON, adding unseen products to CVEProductDetails,
 * and then writing each vulnerability's CVEMaster row, per-product threats, scores and KB
 * remediation mappings. A mark-and-sweep on the cvekbarticlemap issync column removes mappings for
 * that month that the new document no longer contains. All work shares the one injected JDBC
 * Connection, which run hands to DBConnection.closeConnection when it finishes.
 */
package com.brilador.sims.agent.jobprocessing;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.brilador.sims.agent.cveparser.Branch;
import com.brilador.sims.agent.cveparser.CVEUpdate;
import com.brilador.sims.agent.cveparser.CVEUpdateValue;
import com.brilador.sims.agent.cveparser.CVSSScoreSet;
import com.brilador.sims.agent.cveparser.Item;
import com.brilador.sims.agent.cveparser.Item__1;
import com.brilador.sims.agent.cveparser.MsrcCvrfPojo;
import com.brilador.sims.agent.cveparser.Remediation;
import com.brilador.sims.agent.cveparser.Threat;
import com.brilador.sims.agent.cveparser.Vulnerability;
import com.brilador.sims.agent.database.DBConnection;
import com.brilador.sims.agent.processengine.discovery.Discovery;
import com.brilador.sims.agent.workerthread.WorkerParameters;
import com.brilador.sims.agent.workerthread.WorkerThreadLauncher;

import IMSPackage.connection;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Worker that carries out one CVE sync pass per call to run; the caller is expected to set the
 * connection, site and thread name before starting it.
 */
public class CVEDetailsEngineWorkerThread extends WorkerParameters {
	private String customerName = "ims" ;
    private String threadName = "ims" ;
    private int siteId = 1 ;
    /**
     * The only database handle used by every method here; it must be set before run, and run
     * passes it to DBConnection.closeConnection in its finally block.
     */
    private Connection conn = null;
    private int nModulo = -1;
    private int nRemainder = -1; 
    /**
     * Starts true, so only the first run on an instance resets jobs stuck in status 3; run then
     * sets it to false.
     */
    private boolean bServiceRestarted = true;
    /**
     * Joins two ids into one string, for the scheduler and job id pair and for the product and KB
     * article map key; split calls escape it with a backslash because a bare $ is a regex anchor.
     */
    private final String SEPARATOR = "$";
    /**
     * Value stored in jobdetails.jobtypeid and jobsmasterdetail.jobtypeid for every job this
     * worker posts, claims or retries.
     */
    private final int CVE_SYNC_JOBS = 10068;
    private final int CVE_JOB_CATEGORY_ID = 2112;
    private final int CVE_RETRY_COUNT_ID = 513;
    private final int CVE_RETRY_INTERVAL_ID = 514;
    /**
     * Matched against Threat.getType() in InsertEachVulnerability to choose whether a threat
     * description is stored as impact or as severity.
     */
    private final int CVE_IMPACT_TYPE = 0;
    private final int CVE_SEVERITY_TYPE = 3;
    /**
     * Matched against Remediation.getType() to choose whether the remediation URL is kept as a
     * download URL or as a known URL.
     */
    private final int CVE_DOWNLOAD_URL_TYPE = 2;
    private final int CVE_KNOWN_URL_TYPE = 5;
    /**
     * Name of the imsprofilemaster profile that PostCVESyncRetryJobs reads retry count and retry
     * interval from.
     */
    private final String strGlobalProfileName = "Default global patch profile";
    /**
     * Base of every MSRC request: the Updates('<month>') index that checkCVESyncRequired reads and
     * the /document/<month> path that run builds for the current month.
     */
    private final String strMSRCBaseURL = connection.getSetting("msrc.cvrf.url", "https://api.msrc.microsoft.com/cvrf/v3.0");
    private final String strStatusAlreadyScheduleMsg = "The CVE Sync job is already scheduled.";
    private final String strStatusStartedMsg = "CVE Sync job is posted." ;
    private final String strStatusProgressMsg = "CVE Sync in progress." ;
    private final String strStatusCompleteMsg = "CVE Sync in completed successfully." ;
    private final String strStatusFailedMsg = "Failed to sync CVE data.";
    
    
    public void setCustomer(String customerName) {
        this.customerName = customerName;
    }
    
    public void setConnection(Connection conn) {
        this.conn = conn;
    }
    
    public void setSiteId(int siteId) {
        this.siteId = siteId;
    }
    
    public void setnModulo(int nModulo){
    	this.nModulo = nModulo;
    }
    
    public void setnRemainder(int nRemainder){
    	this.nRemainder = nRemainder;
    }
    
	/**
	 * Does nothing unless both the PATCH_SCAN_STATUS and CVE_DETAILS_SYNC_STATUS settings read as
	 * 1. Job status moves 0 (pending) to 3 (in progress) to 1 (completed) or -1 (failed), and
	 * failed jobs go to PostCVESyncRetryJobs. IOException, NumberFormatException and SQLException
	 * are only logged, and the finally block always runs.
	 */
	public void run() {
		Discovery.logger.info("CVEDetailsEngineWorkerThread:: started for customer :: " + customerName
				+ " SiteID - " + siteId + " threadName - " + threadName);
		try {
			ObjectMapper objMapData = new ObjectMapper();
			boolean bIsPatchManagementEnabled = false;
			boolean bIsCVESyncEnabled = false;
			int nRet = -1;
			int nSchedularID = -1;
			int nJobID = -1;
			String strSchAndJobID = "";
			
			// A missing row or any value other than 1 leaves the flag false.
			try (PreparedStatement pst = conn
					.prepareStatement("Select SettingValue as bIsPatchManagementEnabled from configsettings where settingKey = ?")) {
				pst.setString(1, "" + "PATCH_SCAN_STATUS");
				try (ResultSet rs = pst.executeQuery()) {
					if (rs.next()) {
						if(rs.getInt("bIsPatchManagementEnabled") == 1)
							bIsPatchManagementEnabled =  true;
					}
				}
			}
			
			try (PreparedStatement pst = conn
					.prepareStatement("Select SettingValue as bIsCVESyncEnabled from configsettings where settingKey = ?")) {
				pst.setString(1, "" + "CVE_DETAILS_SYNC_STATUS");
				try (ResultSet rs = pst.executeQuery()) {
					if (rs.next()) {
						if(rs.getInt("bIsCVESyncEnabled") == 1)
							bIsCVESyncEnabled =  true;
					}
				}
			}
			
			// Both flags are required; if either is off, no jobs are reset, posted, processed or
			// retried on this pass.
			if(bIsCVESyncEnabled && bIsPatchManagementEnabled) {
				// Runs once per instance, before jobs are posted or claimed, so a job left in
				// status 3 by an interrupted earlier run becomes pending again and can be claimed
				// below.
				if (bServiceRestarted) {
					bServiceRestarted = false;
	
					Discovery.logger.debug("CVEDetailsEngineWorkerThread:: SapphireIMS Service restarted. "
							+ "So, resetting the pending jobs");
					// Resets only jobs of this job type and site that are still marked in progress
					// (status 3); their status description is cleared.
					try (PreparedStatement pStm = conn.prepareStatement(
							"update jobdetails set status=0, statusdescription=\"\"  "
									+ "where jobtypeid = ? and siteid = ? and status in (3);")) {
						pStm.setInt(1, CVE_SYNC_JOBS);
						pStm.setInt(2, siteId);
						pStm.execute();
					}
				}
				
				/** Posts the due scheduled CVE sync jobs into JobDetails */
				PostScheduledJobs();
				
			    //Check for scheduled job status is pending 
				strSchAndJobID = CheckForCVESyncJobs();
				
				//If job available for processing, proceed with this available job
				if(strSchAndJobID.length() != 0){
					// CheckForCVESyncJobs returns "-1$-1" when no job is due, so the parse gives
					// -1 and the no-jobs branch below runs. It returns an empty string only after
					// an SQL error, in which case the ids stay -1.
					nSchedularID = Integer.parseInt(strSchAndJobID.split("\\" + SEPARATOR)[0]);
					nJobID = Integer.parseInt(strSchAndJobID.split("\\" + SEPARATOR)[1]);
				}
				
				// Process the pending job if one is available; retry jobs are checked afterwards
				if(nSchedularID != -1){
					
					// Marking the claimed job as in progress (3) before the slow HTTP work means
					// the pending-job counts in PostScheduledJobs and PostCVESyncRetryJobs include
					// it while it runs.
					try (PreparedStatement ps = conn.prepareStatement(
							"update jobdetails set status = 3, statusdescription = ? where SchedularID = ? and siteid = ? and jobid = ?")) {
						ps.setString(1, strStatusProgressMsg);
						ps.setInt(2, nSchedularID);
						ps.setInt(3, siteId);
						ps.setInt(4, nJobID);
						ps.execute();
					}
					
					// Builds the current month's key and document URL. For March,
					// getMonth().toString() is "MARCH", the substring is "MAR", and the key
					// becomes "<year>-MAR", with strUpdateURL set to the base URL plus
					// "/document/<year>-MAR".
					LocalDate currentdate = LocalDate.now();
					int ncurrentYear = currentdate.getYear();
					String currentMonth = currentdate.getMonth().toString().substring(0, 3);
					String strCurrentYearnMonth = ncurrentYear + "-" + currentMonth;
					String strUpdateURL = strMSRCBaseURL + "/document/" + strCurrentYearnMonth;
					Map<String, String> mapSyncCVE = new HashMap<>();
					// The map holds only stored months whose MSRC index shows a release at or
					// after their last sync time, with each month's CVRF URL as its value.
					mapSyncCVE = GetMonthnYearForSync();
					// The current month is always synced, even when CVEMonthnYearSync has no row
					// for it yet; a URL already found for it is kept.
					if(mapSyncCVE.get(strCurrentYearnMonth) == null){
						mapSyncCVE.put(strCurrentYearnMonth, strUpdateURL);
					}
					// Each month is handled on its own. After the loop, nRet holds the result from
					// the last month processed, and with no month processed it stays at -1, so the
					// job is recorded as failed.
					for (Map.Entry<String, String> entry : mapSyncCVE.entrySet()) {
						String strURL = entry.getValue();
						
						String strURLContent = getContentsFromURL(strURL);
						// getContentsFromURL returns an empty string on any fetch failure, so that
						// month is skipped and its sync time and KB mappings stay untouched.
						if (strURLContent.length() == 0) continue;
					
					// Jackson readValue throws IOException on JSON that does not match
					// MsrcCvrfPojo, which ends the whole run in the outer catch with the job still
					// in status 3.
					MsrcCvrfPojo MsrcCvrfPojoObj = objMapData.readValue(strURLContent, MsrcCvrfPojo.class);					
					
					// Must run before InsertEachVulnerability, which loads its product number to
					// ProductID map from CVEProductDetails and so needs this document's products
					// to be there already.
					nRet = InsertIntoProductDetails(MsrcCvrfPojoObj);
					if(nRet == -1){
						Discovery.logger.error("CVEDetailsEngineWorkerThread:: Failed to insert into CVE Product details");
					}
					
					// Mark phase: every KB mapping of CVEs whose releasedate equals this month key
					// is cleared to issync 0. InsertEachVulnerability sets issync back to 1 on
					// each mapping it finds again in the document.
					try (PreparedStatement ps = conn.prepareStatement(
							"update cvemaster cm inner join cvekbarticlemap ckm on ckm.cveid = cm.cveid set ckm.issync = 0 where cm.releasedate = ?;")) {
						ps.setString(1, entry.getKey());
						ps.execute();
					}
					// Returns 1 only if every vulnerability was written; any exception inside it
					// gives -1.
					nRet = InsertEachVulnerability(MsrcCvrfPojoObj);
					if(nRet == -1){
						Discovery.logger.error("CVEDetailsEngineWorkerThread:: Failed to parse vulnerability data");
					}
					// Success path: record the sync time for this month and then sweep away its
					// mappings that are still issync 0, meaning the new document no longer lists
					// them.
					if(nRet == 1){
						int nMonthCount = 0;
						try (PreparedStatement ps = conn.prepareStatement(
								"Select Count(MonthYear) as MonthYearCount from CVEMonthnYearSync where MonthYear=?;")) {
							ps.setString(1, entry.getKey());
							try (ResultSet rs = ps.executeQuery()) {
								if (rs.next()) {
									nMonthCount = rs.getInt("MonthYearCount");
								}
							}
						}
						// The count decides between the first insert for a new month key and an
						// update of LastSyncTime for a month already tracked; either way the month
						// is checked by GetMonthnYearForSync on later runs.
						if(nMonthCount == 0 ){
							try (PreparedStatement ps = conn.prepareStatement(
									"Insert into CVEMonthnYearSync (MonthYear,LastSyncTime) values (?,now());")) {
								ps.setString(1, entry.getKey());
								ps.execute();
							}
						}else{
							try (PreparedStatement ps = conn.prepareStatement(
									"update CVEMonthnYearSync set LastSyncTime=now() where MonthYear=?;")) {
								ps.setString(1, entry.getKey());
								ps.execute();
							}
						}
						// Sweep phase: deletes only cvekbarticlemap rows for this month that were
						// not re-marked during InsertEachVulnerability.
						try (PreparedStatement ps = conn.prepareStatement(
								"delete ckm.* from cvemaster cm inner join cvekbarticlemap ckm on ckm.cveid = cm.cveid "
									+ "where cm.releasedate = ? and ckm.issync = 0;")) {
							ps.setString(1, entry.getKey());
							ps.execute();
						}
					}else{
						// Failure path: every mapping for the month is set back to issync 1, so a
						// partial write never leads to deletions and the next sync marks them
						// again.
						try (PreparedStatement ps = conn.prepareStatement(
								"update cvemaster cm inner join cvekbarticlemap ckm on ckm.cveid = cm.cveid set ckm.issync = 1 where cm.releasedate = ?;")) {
							ps.setString(1, entry.getKey());
							ps.execute();
						}
					}
				
					}
					// The final job state depends only on nRet, so a month skipped for empty
					// content does not by itself fail the job.
					if(nRet == -1){
						try (PreparedStatement ps = conn.prepareStatement(
								"update jobdetails set status = -1, statusdescription = ?, finishedtime=now() where SchedularID = ? and siteid = ? and jobid = ?")) {
							ps.setString(1, strStatusFailedMsg);
							ps.setInt(2, nSchedularID);
							ps.setInt(3, siteId);
							ps.setInt(4, nJobID);
							ps.execute();
						}
					}else{
						try (PreparedStatement ps = conn.prepareStatement(
								"update jobdetails set status = 1, statusdescription = ?, finishedtime=now() where SchedularID = ? and siteid = ? and jobid = ?")) {
							ps.setString(1, strStatusCompleteMsg);
							ps.setInt(2, nSchedularID);
							ps.setInt(3, siteId);
							ps.setInt(4, nJobID);
							ps.execute();
						}
						
						// CVE_DETAILS_LAST_SYNC_TIME changes only when the job completes; a failed
						// job leaves it as it was.
						try (PreparedStatement ps = conn.prepareStatement(
								"update configsettings set settingvalue = now() where settingkey = 'CVE_DETAILS_LAST_SYNC_TIME'")) {
							ps.execute();
						}
					}
				}else{
						Discovery.logger.info("CVEDetailsEngineWorkerThread:: Currently no jobs found");
				}
				// Runs after any job handling and also when no job was found, so failed jobs get
				// reposted on every pass while both flags are on.
				PostCVESyncRetryJobs();
			}
			else {
				Discovery.logger.info("CVEDetailsEngineWorkerThread:: Patch Management or CVE sync is not enable. So, not proceeding with sync");
			}
		} catch (IOException | NumberFormatException | SQLException  ex) {
			Discovery.logger.error("Exception caught in CVEDetailsEngineWorkerThread for customer :: " + customerName
					+ " and SiteID :: " + siteId + " with Exception" + ex.getMessage(), ex);
		} finally {
			// Both steps run on every exit path, including the early exit when the flags are off
			// and after a caught exception, so the launcher sees status 0 for this thread name.
			WorkerThreadLauncher.ThreadRunningStatusMap.put(threadName, 0);
			DBConnection.closeConnection(conn);
			
		}		
	}
	
	/**
	 * Creates a jobdetails row when the scheduler entry for this job type is due. It reads the
	 * first scheduled entry ordered by scheduled time and last submitted time, asks the
	 * GetNextScheduleTime database function whether it is due, and, if so, advances the scheduler
	 * times and inserts either a pending job or an already-completed duplicate. It returns 1 on
	 * every normal path and -1 after a caught exception.
	 */
	private int PostScheduledJobs() {
		Discovery.logger.info("CVEDetailsEngineWorkerThread:: PostScheduledJobs:: Entry");
		try {
			int nSchedularID = 0;
			String strLastSubmittedTime = "";
			int nSchedularInfoID = 0;
			String strNextScheduledTime = "";
			int nTimeValid = -1;
			int nPendingJobCount = -1;
			int nOperationID = -1;
				
			
			// Only the first row is used. With no matching scheduler, nSchedularInfoID stays 0 and
			// the method returns before calling GetNextScheduleTime.
			try (PreparedStatement ps = conn.prepareStatement(
					"select distinct j.schedularID as schedularID, j.LastSubmittedTime as LastSubmittedTime, "
							+ "j.SchedularInfoID as SchedularInfoID from jobsmaster j  "
							+ "inner join jobsmasterdetail jml on j.schedularid = jml.schedularid and j.siteid = jml.siteid  "
							+ "where (jml.jobtypeid = ?) and (jml.schedularid=j.schedularid)  and j.JobScheduledType = 1 and "
							+ "j.SiteID = ?  order by j.scheduledtime,j.LastSubmittedTime;")) {
				ps.setInt(1, CVE_SYNC_JOBS);
				ps.setInt(2, siteId);
				try (ResultSet rs = ps.executeQuery()) {
					if (rs.next()) {
						nSchedularID = rs.getInt("SchedularID");
						strLastSubmittedTime = rs.getString("LastSubmittedTime");
						nSchedularInfoID = rs.getInt("SchedularInfoID");
					}
				}
			}
			
			//If No CVE Sync job is scheduled, will exit early
			if(nSchedularInfoID == 0) return 1;
			
			// The function returns "<next schedule time>|<validity flag>"; if it returns no row,
			// the string stays empty and reading index 1 of the split result throws
			// ArrayIndexOutOfBoundsException, which the catch does not handle.
			try (PreparedStatement ps = conn
					.prepareStatement("select GetNextScheduleTime(?, ?, 1, ?) as NextScheduleTime")) {
				ps.setInt(1, nSchedularInfoID);
				ps.setString(2, strLastSubmittedTime);
				ps.setInt(3, siteId);
				try (ResultSet rs = ps.executeQuery()) {
					if (rs.next()) {
						strNextScheduledTime = rs.getString("NextScheduleTime");
					}
				}
			}
			
			// Result is "<next schedule time>|<validity flag>"
			nTimeValid = Integer.parseInt(strNextScheduledTime.split("\\|")[1]);
			// The time part is kept so it can be written back as both LastSubmittedTime and
			// ScheduledTime.
			strNextScheduledTime = strNextScheduledTime.split("\\|")[0];
	
			// Flags -1 and 2 and any value other than 0 or 1 all return 1 without writing
			// anything.
			if (nTimeValid == -1) {
				return 1;
			}
	
			//If Start time is not breached, exit early.
			if (nTimeValid == 2) {
				Discovery.logger.info("CVEDetailsEngineWorkerThread:: PostScheduledJob:: CVE Sync time not breached yet");
				return 1;
			}
	
			else if ((nTimeValid == 1) || (nTimeValid == 0)) {
				/* Updating scheduledtime and LastSubmittedTime in JobsMaster */
				try (PreparedStatement ps = conn
						.prepareStatement("update jobsmaster set LastSubmittedTime = ?, ScheduledTime=? where "
								+ "SchedularID=? and siteid = ?")) {
					// Writing the same time into both columns moves the next GetNextScheduleTime
					// call forward from this occurrence, so a due occurrence is posted only once.
					ps.setString(1, strNextScheduledTime);
					ps.setString(2, strNextScheduledTime);
					ps.setInt(3, nSchedularID);
					ps.setInt(4, siteId);
					ps.execute();
				}
	
				/* Checking whether a pending or running cve sync job exists. If it exists, the new job is recorded as completed with the "already scheduled" description. */
				try (PreparedStatement ps = conn.prepareStatement(
						"Select Count(jobtypeid) as PendingJobCount from jobdetails where jobtypeid=? "
								+ "and siteid = ? and status in (0,3);")) {
					// Counts jobs of this type that are pending (0) or in progress (3) for the
					// site.
					ps.setInt(1, CVE_SYNC_JOBS);
					ps.setInt(2, siteId);
					try (ResultSet rs = ps.executeQuery()) {
						if (rs.next()) {
							nPendingJobCount = rs.getInt("PendingJobCount");
						}
					}
				}
	
				// The new OperationID is the table-wide maximum plus one. On an empty table MAX
				// returns NULL, getInt reads it as 0, and the new job gets OperationID 1.
				try (PreparedStatement ps = conn
						.prepareStatement("select max(operationid) as outputvalue from jobdetails");
						ResultSet rs = ps.executeQuery()) {
					if (rs.next()) {
						nOperationID = rs.getInt("outputvalue");
					}
				}
				// Setting the current OpertaionId.
				nOperationID++;
                
				// When another sync job is already pending or running, the occurrence is still
				// recorded, but as an already finished row (status 1, FinishedTime set) with the
				// already-scheduled message, so only one sync job can be pending at a time.
				if (nPendingJobCount != 0) {
					try (PreparedStatement ps = conn
							.prepareStatement("insert into JobDetails (SiteID, SchedularID, OperationID, JobTypeID,"
									+ "JobCategoryID, JobPriority,SystemID,ScheduleTime,SubmissionTime,FinishedTime,Status"
									+ ",StatusDescription)  values (?,?,?,?,?,3000,1,now(),now(),now(),1,?)")) {
						ps.setInt(1, siteId);
						ps.setInt(2, nSchedularID);
						ps.setInt(3, nOperationID);
						ps.setInt(4, CVE_SYNC_JOBS);
						ps.setInt(5, CVE_JOB_CATEGORY_ID);
						ps.setString(6, strStatusAlreadyScheduleMsg);
						ps.execute();
					}
					return 1;
				} else {
					// Otherwise the job is inserted as pending (status 0) with ScheduleTime now(),
					// which CheckForCVESyncJobs will accept on this same run.
					try (PreparedStatement ps = conn
							.prepareStatement("insert into JobDetails (SiteID, SchedularID, OperationID, JobTypeID,"
									+ "JobCategoryID, JobPriority,SystemID,ScheduleTime,SubmissionTime,Status"
									+ ",StatusDescription)  values (?,?,?,?,?,3000,1,now(),now(),0,?)")) {
						ps.setInt(1, siteId);
						ps.setInt(2, nSchedularID);
						ps.setInt(3, nOperationID);
						ps.setInt(4, CVE_SYNC_JOBS);
						ps.setInt(5, CVE_JOB_CATEGORY_ID);
						ps.setString(6, strStatusStartedMsg);
						ps.execute();
					}
				}
				return 1;
			} else{
				return 1;
			}
		}catch (NumberFormatException | SQLException e) {
			Discovery.logger.error("Exception caught in CVEDetailsEngineWorkerThread::PostScheduledJob with Exception"
					+ e.getMessage(), e);
		}
		return -1;
	}
	
	/**
	 * Returns the scheduler and job id of one pending job of this type whose schedule time has
	 * passed, joined by SEPARATOR, for example "7$42". It returns "-1$-1" when no row qualifies
	 * and an empty string if the query throws.
	 */
	private String CheckForCVESyncJobs() {
		Discovery.logger.info("CVEDetailsEngineWorkerThread:: CheckForCVESyncJobs:: Entry");
		int  nSchedularID = -1;
		int  nJobID = -1;
		String strSchAndJobID = "";
		try {
			// The query has no ORDER BY, so when several jobs qualify, the row picked is whichever
			// the database returns first.
			try (PreparedStatement ps = conn.prepareStatement(
					"Select SchedularID, JobID from jobdetails where jobtypeid = ? and siteid = ? and status = 0 "
							+ "and now() >= scheduletime;")) {
				ps.setInt(1, CVE_SYNC_JOBS);
				ps.setInt(2, siteId);
				
				try (ResultSet rs = ps.executeQuery()) {
					if (rs.next()) {
						nSchedularID = rs.getInt("Schedularid");
						nJobID = rs.getInt("JobID");
					}
				}
			}
			// Built from the initial -1 values when no row was read, which run parses as "no job".
			strSchAndJobID = nSchedularID + SEPARATOR + nJobID;
		}catch (SQLException e) {
			Discovery.logger.error("Exception caught in CVEDetailsEngineWorkerThread::PostScheduledJob with Exception"
					+ e.getMessage(), e);
		}
		return strSchAndJobID;
	}
	
	
	/**
	 * Returns month key to CVRF URL for each month already in CVEMonthnYearSync that MSRC shows as
	 * updated since its LastSyncTime. A month whose index cannot be fetched or parsed is left out.
	 * After an SQL error, the map contains whatever was added before the failure.
	 */
	private Map<String, String> GetMonthnYearForSync() {
		Discovery.logger.info("CVEDetailsEngineWorkerThread:: GetMonthnYearForSync:: Entry");
		Map<String, String> mapMonthnYear = new HashMap<String, String>();
		Map<String, String> mapSyncRequired = new HashMap<String, String>();
		try {
			
			try (PreparedStatement ps = conn.prepareStatement(
					"Select monthyear, lastsynctime from CVEMonthnYearSync;")) {
				try (ResultSet rs = ps.executeQuery()) {
					while(rs.next()) {
						mapMonthnYear.put(rs.getString("monthyear"), rs.getString("lastsynctime"));
					}
				}
			}
			// One HTTP request is made per tracked month, so the number of calls grows with the
			// rows in CVEMonthnYearSync.
			for (Map.Entry<String, String> entry : mapMonthnYear.entrySet()) {
				String strURL = strMSRCBaseURL + "/Updates('" + entry.getKey() + "')";
				
				// An empty result means nothing was released at or after the last sync, so the
				// month is not added.
				String strAPIURL = checkCVESyncRequired(strURL,entry.getValue());
				if(strAPIURL.length() > 0){
					mapSyncRequired.put(entry.getKey(), strAPIURL);
				}
			}
			return mapSyncRequired;
		}catch (SQLException e) {
			Discovery.logger.error("Exception caught in CVEDetailsEngineWorkerThread::GetMonthnYearForSync with Exception"
					+ e.getMessage(), e);
		}
		return mapSyncRequired;
	}
	
	/**
	 * Gives failed (status -1) sync jobs another attempt, up to the retry count in the global
	 * patch profile. For each scheduler that has a failed job, it either closes the newest
	 * retryable failed job as already scheduled, when another sync job is pending or running, or
	 * reschedules it for later. SQL errors are logged and stop the loop.
	 */
	private void PostCVESyncRetryJobs() {
		
		Discovery.logger.info("CVEDetailsEngineWorkerThread:: PostCVESyncRetryJobs:: Entry");
		try {
			int nSchedularid = -1;
			// The join can return the same scheduler once per matching detail or job row, and each
			// returned row leads to at most one update below.
			try (PreparedStatement ps = conn
					.prepareStatement("select jm.SchedularID as Schedularid from jobsmaster jm, jobsmasterdetail jd, "
					+ " jobdetails j where jm.schedularid=jd.schedularid and j.schedularid=jm.schedularid and "
					+ " j.jobtypeid = ? and j.status=-1 and jm.siteID = ?")) {
				ps.setInt(1, CVE_SYNC_JOBS);
				ps.setInt(2, siteId);
				try (ResultSet rs = ps.executeQuery()) {
					while (rs.next()) {
						nSchedularid = rs.getInt("Schedularid");
						// getInt returns 0 for a NULL SchedularID, and such rows are skipped.
						if(nSchedularid == 0) {
							Discovery.logger.info("CVEDetailsEngineWorkerThread:: PostCVESyncRetryJobs:: No retry jobs to process");
							continue;
						
						}
						int nRetryCount = 0;
						int nRetryInterval = 0;
						try (PreparedStatement ps1 = conn.prepareStatement(
								"select iv.ProfileValues as outputvalue from Imsprofilevalues iv, imsprofilemaster im "
										+ "where columnid = ? and iv.profileid=im.profileid and im.profilename=?"
										+ " and im.siteid = ?;")) {
							ps1.setInt(1, CVE_RETRY_COUNT_ID);
							ps1.setString(2, strGlobalProfileName);
							ps1.setInt(3, siteId);
							try (ResultSet rs1 = ps1.executeQuery()) {
								if (rs1.next()) {
									nRetryCount = rs1.getInt("outputvalue");
								}
							}
						}
						// A missing or zero profile value falls back to 2 attempts. Since the
						// updates require RetryCount < nRetryCount, a job starting at RetryCount 0
						// is reposted at 0 and at 1 and then no longer qualifies.
						if (nRetryCount == 0) {
							nRetryCount = 2;
						}
						
						try (PreparedStatement ps2 = conn.prepareStatement(
								"select iv.ProfileValues as outputvalue from Imsprofilevalues iv, imsprofilemaster im"
										+ " where columnid = ? and iv.profileid=im.profileid and im.profilename=? "
										+ "and im.siteid = ?;")) {
							ps2.setInt(1, CVE_RETRY_INTERVAL_ID);
							ps2.setString(2, strGlobalProfileName);
							ps2.setInt(3, siteId);
							try (ResultSet rs2 = ps2.executeQuery()) {
								if (rs2.next()) {
									nRetryInterval = rs2.getInt("outputvalue");
								}
							}
						}
	
						// A missing or zero interval falls back to 1, used below as a number of
						// hours.
						if (nRetryInterval == 0) {
							nRetryInterval = 1;
						}
						// The pending and running count is read again for each scheduler row, so a
						// repost made earlier in this loop counts as pending for later rows.
						int nCount = 0;
						try (PreparedStatement ps3 = conn.prepareStatement(
								"select count(jobtypeid) as outputvalue from jobdetails where jobtypeid=? and siteid = ? "
										+ "and status in(0,3);")) {
							ps3.setInt(1, CVE_SYNC_JOBS);
							ps3.setInt(2, siteId);
							try (ResultSet rs3 = ps3.executeQuery()) {
								if (rs3.next()) {
									nCount = rs3.getInt("outputvalue");
								}
							}
						}
						// With a sync job already pending or running, the newest failed job under
						// the retry limit is set to status 1 with the already-scheduled message
						// instead of being reposted, which stops it from being picked up on later
						// passes.
						if (nCount > 0) {
							try (PreparedStatement ps4 = conn.prepareStatement(
									"update jobdetails set status=1 ,"
											+ " finishedtime=now(),"
											+ " statusdescription=?  where SchedularID = ? and RetryCount < ? and "
											+ "status = -1 and siteid = ? order by jobid desc limit 1")) {
								ps4.setString(1, strStatusAlreadyScheduleMsg);
								ps4.setInt(2, nSchedularid);
								ps4.setInt(3, nRetryCount);
								ps4.setInt(4, siteId);
								ps4.execute();
							}
						} else {
							// Otherwise that job goes back to pending with ScheduleTime = now +
							// interval hours and RetryCount increased by one. With interval 1,
							// CheckForCVESyncJobs will not pick it up until an hour has passed.
							try (PreparedStatement ps5 = conn.prepareStatement(
									"update jobdetails set ScheduleTime = DATE_ADD(NOW(), INTERVAL ? HOUR), "
											+ "Status=0,"
											+ " RetryCount= RetryCount+1, "
											+ " StatusDescription='Job-Reposted' where SchedularID = ? and "
											+ "RetryCount < ?  and status = -1 and siteid = ? order by jobid desc limit 1")) {
								ps5.setInt(1, nRetryInterval);
								ps5.setInt(2, nSchedularid);
								ps5.setInt(3, nRetryCount);
								ps5.setInt(4, siteId);
								ps5.execute();
							}
						}
					}
				}
			}
		}catch (SQLException e) {
			Discovery.logger.error("Exception caught in CVEDetailsEngineWorkerThread::PostCVESyncRetryJobs With Exception"
					+ e.getMessage(), e);
		}
	}
	
	/**
	 * Fetches one month's Updates index and returns the CVRF URL of the last listed update whose
	 * CurrentReleaseDate is at or after strLastSyncTime, or an empty string if none is. Any
	 * exception, including a date that does not parse, is logged and returns whatever URL had been
	 * found up to that point.
	 */
	private String checkCVESyncRequired(String strUpdateURL, String strLastSyncTime) {
		Discovery.logger.info("CVEDetailsEngineWorkerThread:: checkCVESyncRequired:: Entry");
		
		String strURL = "";
		ObjectMapper objMapData = new ObjectMapper();
		try {
			String strURLContent = getContentsFromURL(strUpdateURL);
		
			if (strURLContent.length() > 0) {
				CVEUpdate CVEUpdateObj = objMapData.readValue(strURLContent, CVEUpdate.class);
				List<CVEUpdateValue> listUpdateValue = CVEUpdateObj.getValue();
				// If several updates qualify, each overwrites strURL, so the one listed last wins.
				for (CVEUpdateValue updateValue : listUpdateValue) {
					// 'Z' is a quoted literal and no time zone is set, so both formats use the
					// default zone and only the layout changes: "...-15T08:00:00Z" becomes "...-15
					// 08:00:00".
					SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
					SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					Date dReleasedate = inputFormat.parse(updateValue.getCurrentReleaseDate());
					String strCurrentReleaseDate = outputFormat.format(dReleasedate);
					// Both sides are fixed-width "yyyy-MM-dd HH:mm:ss" text, so string order
					// matches time order. A null strLastSyncTime makes compareTo throw
					// NullPointerException, which the catch handles.
					if (strCurrentReleaseDate.compareTo(strLastSyncTime) >= 0){
						//CurrenDate>LastSyncTime || CurrentDate=LastSyncTime. So,we need to sync CVE data for that day
						strURL = updateValue.getCvrfUrl();
					}
				}
			}
		}catch (Exception e) {
			Discovery.logger.error("Exception caught in CVEDetailsEngineWorkerThread::checkCVESyncRequired With Exception"
					+ e.getMessage(), e);
		}
		return strURL;
	}
	
	/**
	 * Returns the response body with each line followed by "\n", or an empty string if any step
	 * fails. Callers treat empty as "skip". IOException can still be thrown by in.close() in the
	 * catch or finally block.
	 */
	private static String getContentsFromURL(String strURL) throws IOException {
		
		String strData = "";
		InputStreamReader in = null;
		HttpURLConnection http = null;
		try {
			URL url = new URL(strURL);
			http = (HttpURLConnection) url.openConnection();
			// The request is sent on the getResponseCode call, and its result is only logged; the
			// body is read below through getContent.
			http.setRequestProperty("Accept", "application/json");
	
			Discovery.logger.info("getContentsForURL::Response Code : " + http.getResponseCode() + ","
					+ "URL - " + strURL);
	
			in = new InputStreamReader((InputStream) http.getContent());
			BufferedReader buff = new BufferedReader(in);
			String line;
			StringBuilder builder = new StringBuilder();
			// readLine strips line endings, so each line gets "\n" appended again; a body without
			// a trailing newline gains one.
			do {
				line = buff.readLine();
				if (line != null) builder.append(line).append("\n");
			} while (line != null);
			buff.close();
	
			strData = builder.toString();
	
			if (http instanceof HttpURLConnection) {
				// Disconnect the connection
				http.disconnect();
			}
		} catch (Exception e) {
			// Anything already read is dropped on failure, so partial content is never returned.
			strData = "";
			if (in != null) {
				in.close();
				in = null;
			}
			
			if(http instanceof HttpURLConnection) {
				//Disconnect the connection
				http.disconnect();
			}

			Discovery.logger.error("Exception in getContentsForURL::" + e.getMessage(), e);
		}
		finally {
			// On the success path, buff.close() has already closed this reader, so closing it here
			// again has no effect on the result.
			if (in != null) {
				in.close();
				in = null;
			}
			if(http instanceof HttpURLConnection) {
				//Disconnect the connection
				http.disconnect();
			}

		}
		return strData;
	}
	
	/**
	 * Walks the CVRF product tree three levels deep (branch, then family item, then product item)
	 * and inserts each product that is not already present. The family name comes from the middle
	 * level and the product number and description from the leaf. It returns 1 after the whole
	 * tree is walked and -1 on any exception; rows inserted before an exception stay in place.
	 */
	private int InsertIntoProductDetails(MsrcCvrfPojo MsrcCvrfPojoObj) {
		Discovery.logger.info("CVEDetailsEngineWorkerThread:: InsertIntoProductDetails:: Entry");
		try {
			List<Branch> CVEProductData ;
			CVEProductData = MsrcCvrfPojoObj.getProductTree().getBranch();
			// A null branch or item list throws NullPointerException, which the catch reports as
			// -1.
			for (Branch CVEProductObj : CVEProductData) {
				List<Item> listBranchValue = CVEProductObj.getItems();
				for (Item listBranchData : listBranchValue) {
					List<Item__1> listValue = listBranchData.getItems();
					for (Item__1 productItem : listValue) {
						int nProductCount = 0;
						try (PreparedStatement ps = conn.prepareStatement(
								"Select Count(*) as ProductCount from CVEProductDetails where ProductNumber=? "
								+ "and ProductFamily=? and ProductDescription=?;")) {
							ps.setString(1, productItem.getProductID());
							ps.setString(2, listBranchData.getName());
							ps.setString(3, productItem.getValue());
							try (ResultSet rs = ps.executeQuery()) {
								if (rs.next()) {
									nProductCount = rs.getInt("ProductCount");
								}
							}
						}
						// A product is treated as new only if no row has the same number, family
						// and description, so a product number with a changed description gets a
						// second row.
						if (nProductCount == 0 ){
							try (PreparedStatement ps = conn.prepareStatement(
									"Insert into CVEProductDetails (ProductNumber,ProductFamily,"
									+ "ProductDescription) values (?,?,?);")) {
								ps.setString(1, productItem.getProductID());
								ps.setString(2, listBranchData.getName());
								ps.setString(3, productItem.getValue());
								ps.execute();
							}
						}else{
							Discovery.logger.debug("CVEDetailsEngineWorkerThread::InsertIntoProductDetails:: Already productid available");
						}
					}
				}
			}
			return 1;
		}catch(Exception e) {
			Discovery.logger.error("Exception in CVEDetailsEngineWorkerThread::InsertIntoProductDetails::" + e.getMessage(), e);
		}
		return -1;
	}
	
	/**
	 * Writes every titled vulnerability of one CVRF document: its CVEMaster row, then per-product
	 * threat details, CVSS score sets and KB remediation mappings. Only products already in
	 * CVEProductDetails can be resolved. The first exception stops the loop and returns -1, and
	 * rows already written stay in place.
	 */
	private int InsertEachVulnerability(MsrcCvrfPojo MsrcCvrfPojoObj) {
		Discovery.logger.info("CVEDetailsEngineWorkerThread:: InsertEachVulnerability:: Entry");
		try {
			// Loaded once per document. If a product number occurs in more than one row, the row
			// read last sets its ProductID in the map.
			Map<String, Integer> mapProductDetails = new ConcurrentHashMap<String, Integer>(); //ProductNumber - ProductID (Primary Key)
			Map<Integer, CVEThreatDetails> mapCVEThreats = new ConcurrentHashMap<Integer, CVEThreatDetails>();
			
			//Get Product Numbers and their product IDs from DB.
			try (PreparedStatement ps = conn.prepareStatement(
					"Select ProductID, ProductNumber from CVEProductDetails;")) {		
				try (ResultSet rs = ps.executeQuery()) {
					while(rs.next()) {
						mapProductDetails.put(rs.getString("ProductNumber"), rs.getInt("ProductID"));
					}
				}
			} 
			
			// The document alias is stored as releaseDate on new CVEMaster rows; run's mark and
			// sweep select rows by comparing releasedate with the month key.
			String strReleaseMonth = MsrcCvrfPojoObj.getDocumentTracking().getIdentification().getAlias().getValue();
			List<Vulnerability> CVEVulnerabilityObj ;
				CVEVulnerabilityObj = MsrcCvrfPojoObj.getVulnerability();
				for (Vulnerability SingleVulnerabilityData : CVEVulnerabilityObj) {
					// Threat details are collected per vulnerability
					mapCVEThreats.clear();
					// getTitle() is dereferenced before the check below, so a vulnerability
					// without a title object throws and ends the method with -1.
					String strCVENumber = "";
					strCVENumber = SingleVulnerabilityData.getCve();
					String strTitle = "";
						strTitle = SingleVulnerabilityData.getTitle().getValue();
					
					// Untitled vulnerabilities are skipped completely, so they get no CVEMaster
					// row and their existing KB mappings are not marked as present.
					if(strTitle == null || strTitle.length() == 0) continue;
					
					int nCVEID = 0;
					try (PreparedStatement ps = conn.prepareStatement(
							"Select CVEID from CVEMaster where CVENumber=?;")) {
						ps.setString(1, strCVENumber);
						try (ResultSet rs = ps.executeQuery()) {
							if (rs.next()) {
								nCVEID = rs.getInt("CVEID");
							}
						}
					}
					
					// An existing CVE keeps its first releaseDate; only new CVE numbers get this
					// document's alias.
					if(nCVEID == 0) {
						try (PreparedStatement ps = conn.prepareStatement(
								"Insert into CVEMaster (CVENumber,releaseDate) values (?,?);",Statement.RETURN_GENERATED_KEYS)) {
							ps.setString(1, strCVENumber);
							ps.setString(2, strReleaseMonth);
							ps.executeUpdate();
							try (ResultSet rs1 = ps.getGeneratedKeys()) {
								if (rs1.next()) {
									nCVEID = rs1.getInt(1);
								}
							}
						}
					}
					
					List<Threat> CVEThreatObj;
					CVEThreatObj = SingleVulnerabilityData.getThreats();
					
					// Merges all threats into one impact and severity pair per ProductID. For an
					// impact threat, the fallthrough also puts the same description into the
					// severity field of the temporary object.
					for (Threat CVEThreatData : CVEThreatObj) {
						CVEThreatDetails CVEThreatDetailsObj = new CVEThreatDetails(); 
						boolean isImpactData = false;
						// Impact data falls through to also set the severity
						switch (CVEThreatData.getType()) {
						
						case CVE_IMPACT_TYPE: {
							CVEThreatDetailsObj.setStrImpact(CVEThreatData.getDescription().getValue());
							isImpactData = true;
						}
						case CVE_SEVERITY_TYPE:{
								
							CVEThreatDetailsObj.setStrSeverity(CVEThreatData.getDescription().getValue());
							break;
						}
						}
	                      
						// A product number not in CVEProductDetails gives a null ProductID;
						// ConcurrentHashMap rejects null keys, so containsKey throws and the
						// method returns -1.
						for(String temp : CVEThreatData.getProductID()) {
							Integer nProductID = mapProductDetails.get(temp);
							// For a product already seen, only the field of the current threat
							// type is updated: an impact threat replaces the impact, a severity
							// threat replaces the severity, and other types change nothing.
							if(mapCVEThreats.containsKey(nProductID)) {
								if(isImpactData)
									mapCVEThreats.get(nProductID).setStrImpact(CVEThreatDetailsObj.getStrImpact());
								else if(CVEThreatData.getType() == CVE_SEVERITY_TYPE)
									mapCVEThreats.get(nProductID).setStrSeverity(CVEThreatDetailsObj.getStrSeverity());
									
							}
							else {
								// A new entry copies both fields from the temporary object, so a
								// product first seen on an impact threat starts with that
								// description as both impact and severity.
								CVEThreatDetails CVEProductThreat = new CVEThreatDetails();
								CVEProductThreat.setStrImpact(CVEThreatDetailsObj.getStrImpact());
								CVEProductThreat.setStrSeverity(CVEThreatDetailsObj.getStrSeverity());
								mapCVEThreats.put(nProductID, CVEProductThreat);
							}
						}
					}
					// Threat rows are insert-only: an existing CVEID and ProductID pair keeps its
					// stored impact and severity even if the new document differs.
					for (Map.Entry<Integer, CVEThreatDetails> entry : mapCVEThreats.entrySet()) {
						int nProductCount = 0;
						try (PreparedStatement ps = conn.prepareStatement(
								"Select Count(ProductID) as ProductCount from cvethreatdetails where ProductID=? and CVEID=?;")) {
							ps.setInt(1, entry.getKey());
							ps.setInt(2, nCVEID);
							try (ResultSet rs = ps.executeQuery()) {
								if (rs.next()) {
									nProductCount = rs.getInt("ProductCount");
								}
							}
						}
						// Checked per CVEID and ProductID, so repeating the same CVE in another
						// month's document adds no duplicate.
						if (nProductCount == 0 ){
							try (PreparedStatement ps = conn.prepareStatement(
									"Insert into cvethreatdetails (CVEID,ProductID,Impact,Severity) values (?,?,?,?);")) {
								ps.setInt(1, nCVEID);
								ps.setInt(2, entry.getKey());
								ps.setString(3, entry.getValue().getStrImpact());
								ps.setString(4, entry.getValue().getStrSeverity());
								ps.execute();
							}
						}else{
							Discovery.logger.debug("CVEDetailsEngineWorkerThread::InsertIntoProductDetails:: Already productid available in cvethreatdetails");
						}
					}
					
					List<CVSSScoreSet> CVECVSScoreSetObj;
					CVECVSScoreSetObj = SingleVulnerabilityData.getCVSSScoreSets();
					
					// Scores are also insert-only per CVEID and ProductID; the first score set
					// seen for a product is the one kept.
					for (CVSSScoreSet CVESCVSSocreSetData : CVECVSScoreSetObj) {
						for(String temp : CVESCVSSocreSetData.getProductID()) {
							// A ProductID lookup that returns null is unboxed by setInt below and
							// throws NullPointerException, ending the method with -1.
							Integer nProductID = mapProductDetails.get(temp);
							int nProductCount = 0;
							try (PreparedStatement ps = conn.prepareStatement(
									"Select Count(ProductID) as ProductCount from cvescoresets where ProductID=? and CVEID=?;")) {
								ps.setInt(1, nProductID);
								ps.setInt(2, nCVEID);
								try (ResultSet rs = ps.executeQuery()) {
									if (rs.next()) {
										nProductCount = rs.getInt("ProductCount");
									}
								}
							}
							if (nProductCount == 0 ){
								try (PreparedStatement ps = conn.prepareStatement(
										"Insert into cvescoresets (CVEID, productid, BaseScore, TemporalScore, VectorID) values (?,?,?,?,?);")) {
									ps.setInt(1, nCVEID);
									ps.setInt(2, nProductID);
									// Both scores are passed through toString, so a missing
									// temporal score throws instead of writing NULL.
									ps.setString(3, CVESCVSSocreSetData.getBaseScore().toString());
									ps.setString(4, CVESCVSSocreSetData.getTemporalScore().toString());
									ps.setString(5, CVESCVSSocreSetData.getVector());
									ps.execute();
								}
							}else{
								Discovery.logger.debug("CVEDetailsEngineWorkerThread::InsertIntoProductDetails:: Already productid available in cvescoresets");
							}
							
						}
					}
					
					List<Remediation> CVERemediationObj;
					CVERemediationObj = SingleVulnerabilityData.getRemediations();
					// Keyed by "<ProductID>$<KB article>" so that download and known-URL
					// remediations for the same product and article merge into one row.
					Map<String, CVERemediation> mapCVERemediation = new ConcurrentHashMap<String, CVERemediation>();
					for(Remediation CVERemediationData : CVERemediationObj) {
						CVERemediation CVERemediationValue = new CVERemediation();
						boolean isDownloadURL = false;
						// The remediation description is used as the KB article text; the type
						// then chooses which URL fields are filled.
						CVERemediationValue.setStrKBArticle(CVERemediationData.getDescription().getValue());
						// Download remediations fall through to also set the known URL
						switch (CVERemediationData.getType()) {
						
						case CVE_DOWNLOAD_URL_TYPE: {
							isDownloadURL = true;
							CVERemediationValue.setStrDownloadURL(CVERemediationData.getUrl());
							CVERemediationValue.setStrDownloadName(CVERemediationData.getSubType());
						}
						case CVE_KNOWN_URL_TYPE:{
							CVERemediationValue.setStrKnownURL(CVERemediationData.getUrl());
							break;
						}
						}
						
						// strtemp is reused: it starts as the product number from the document and
						// is replaced by the merge key.
						for(String strtemp : CVERemediationData.getProductID()) {
							Integer nProductID = mapProductDetails.get(strtemp);
							// For ProductID 17 and article "12345" the key is "17$12345". An
							// unknown product gives "null$12345", which parseInt later rejects,
							// returning -1.
							strtemp =nProductID + SEPARATOR + CVERemediationValue.getStrKBArticle();
							// For an existing key, a download remediation fills the download URL,
							// and any other type replaces the known URL with its own value; the
							// download name is set only when the entry is created.
							if(mapCVERemediation.containsKey(strtemp)) {
								
								if(isDownloadURL)
									mapCVERemediation.get(strtemp).setStrDownloadURL(CVERemediationValue.getStrDownloadURL());
								else
									mapCVERemediation.get(strtemp).setStrKnownURL(CVERemediationValue.getStrKnownURL());
							}
							else {
								CVERemediation CVEProductRemediation = new CVERemediation();
								CVEProductRemediation.setStrKBArticle(CVERemediationValue.getStrKBArticle());
								CVEProductRemediation.setStrDownloadURL(CVERemediationValue.getStrDownloadURL());
								CVEProductRemediation.setStrDownloadName(CVERemediationValue.getStrDownloadName());
								CVEProductRemediation.setStrKnownURL(CVERemediationValue.getStrKnownURL());
								mapCVERemediation.put(strtemp, CVEProductRemediation);
							}
						}
					}
					// Each merged entry is resolved to a cveremediation KBID, reusing a matching
					// row or inserting one, and then linked to the CVE and product with issync set
					// to 1 so the sweep in run keeps it.
					for (Map.Entry<String, CVERemediation> entry : mapCVERemediation.entrySet()) {
						int KBID = 0;
						String strKBArticle = "";
						// An all-digit article gets a "KB" prefix, so "12345" is stored as
						// "KB12345"; text that is empty or non-numeric is stored unchanged.
						if(entry.getValue().getStrKBArticle() != null && (entry.getValue().getStrKBArticle().length() != 0)
								&& entry.getValue().getStrKBArticle().chars().allMatch( Character::isDigit ))
							strKBArticle = "KB" + entry.getValue().getStrKBArticle();
						else
							strKBArticle = entry.getValue().getStrKBArticle();
						
						// The ProductID is read back from the key, since the map value does not
						// store it.
						int nProductID = Integer.parseInt(entry.getKey().split("\\"+SEPARATOR)[0]);
						
						// <=> is MySQL's null-safe equality, so a remediation with no download
						// name or URL matches a stored row whose columns are NULL.
						try (PreparedStatement ps = conn.prepareStatement(
								"Select KBID from cveremediation where KBArticle=? and DownloadName<=>? "
								+ "and KnownURL<=>? and DownloadURL<=>?;")) {
							ps.setString(1, strKBArticle);
							ps.setString(2, entry.getValue().getStrDownloadName());
							ps.setString(3, entry.getValue().getStrKnownURL());
							ps.setString(4, entry.getValue().getStrDownloadURL());
							try (ResultSet rs = ps.executeQuery()) {
								if (rs.next()) {
									KBID = rs.getInt("KBID");
								}
							}
						}
						// A KBID of 0 means no matching remediation exists yet; it is created and
						// its generated key is used for the mapping.
						if(KBID == 0) {
							try (PreparedStatement ps = conn.prepareStatement(
									"Insert into cveremediation (KBArticle, DownloadName, KnownURL, DownloadURL) values (?,?,?,?);",Statement.RETURN_GENERATED_KEYS)) {
								ps.setString(1, strKBArticle);
								ps.setString(2, entry.getValue().getStrDownloadName());
								ps.setString(3, entry.getValue().getStrKnownURL());
								ps.setString(4, entry.getValue().getStrDownloadURL());
								ps.executeUpdate();
								try (ResultSet rs1 = ps.getGeneratedKeys()) {
									if (rs1.next()) {
										KBID = rs1.getInt(1);
									}
								}
							}
							
							// INSERT IGNORE skips a duplicate mapping without error, and this
							// insert does not set issync.
							try (PreparedStatement ps = conn.prepareStatement(
									"Insert ignore into cvekbarticlemap (CVEID, productid, KbID) values (?,?,?);")) {
								ps.setInt(1, nCVEID);
								ps.setInt(2, nProductID);
								ps.setInt(3, KBID);
								ps.execute();
							}
						}else{
							// For an existing remediation, the mapping is either created with
							// issync 1 or re-marked as 1; this is the step that saves it from the
							// sweep after a successful month.
							int nCount = -1;
							try (PreparedStatement ps = conn.prepareStatement(
									"Select Count(*) as KBCount from cvekbarticlemap where CVEID=? and productid=? and KbID=?;")) {
								ps.setInt(1, nCVEID);
								ps.setInt(2, nProductID);
								ps.setInt(3, KBID);
								try (ResultSet rs = ps.executeQuery()) {
									if (rs.next()) {
										nCount = rs.getInt("KBCount");
									}
								}
							}
							if(nCount == 0) {
								try (PreparedStatement ps = conn.prepareStatement(
										"Insert into cvekbarticlemap (CVEID, productid, KbID,issync) values (?,?,?,1);")) {
									ps.setInt(1, nCVEID);
									ps.setInt(2, nProductID);
									ps.setInt(3, KBID);
									ps.execute();
								}
							}
							else {
								try (PreparedStatement ps = conn.prepareStatement(
										"update cvekbarticlemap set issync = 1 where CVEID=? and productid=? and KbID=?")) {
									ps.setInt(1, nCVEID);
									ps.setInt(2, nProductID);
									ps.setInt(3, KBID);
									ps.execute();
								}
							}
						}
					}
				}
			// Reached only when every vulnerability was processed without an exception; run then
			// records the month's sync time and runs the sweep.
			return 1;
		}catch(Exception e) {
			Discovery.logger.error("Exception in CVEDetailsEngineWorkerThread::InsertIntoProductDetails::" + e.getMessage(), e);
		}
		return -1;
		
	}

	/**
	 * The name is written into log lines and used in the finally block of run as the key in
	 * WorkerThreadLauncher.ThreadRunningStatusMap.
	 */
	public void setThreadName(String threadName) {
		this.threadName = threadName;
	}
}
