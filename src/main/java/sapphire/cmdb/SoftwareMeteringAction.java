/*
 * Drives the software metering, inventory scheduler profile and metering email rule screens from
 * one doPost. An else-if chain tests trigger parameters in a fixed order and runs only the first
 * branch that matches. A request that matches no earlier test and carries none of the five listing
 * parameters falls into the policy save branch, and the final else builds the paged grid listings.
 * All branches share one connection opened for the session's tenant. They also share local state
 * declared at the top of doPost: auditList for insertAuditLog, vector and totalSizeForGrid for
 * grid rows, and returnvalue with returnValueType, which outlive the finally block and pick the
 * reply. Replicated SQL text is built with the private helpers sqlText, sqlNumbers and
 * sqlTextList, getIndexOfSortingParameter turns a grid column name into an ORDER BY position, and
 * getNotificationProfileName supplies names for email rule audits.
 */
package sapphire.cmdb;

import IMSPackage.connection;

import com.pririnia.tkd.model.AuditlogConfigDetail;
import com.sapphireims.service.IConfigSettingService;
import com.sapphireims.service.impl.SpringContextUtil;
import com.sapphireims.util.SapUtil;
import com.brilador.sims.net.SignalLib.SignalClient;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.stream.Collectors;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.json.JSONArray;

import org.apache.commons.lang.math.NumberUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xnap.commons.i18n.I18n;

import sapphire.reports.DomainsVector;
import sapphire.reports.Sapphire;
import sapphire.reports.Sapphire1;
import sapphire.softwaremanagement.ITAMDAO;

/**
 * A servlet whose action is chosen by which request parameter is present. Each write runs locally
 * and is also passed as literal SQL to replicateConfigData for the site. The reply is JSON, a
 * plain AJAX text, or a redirect, depending on returnValueType.
 */
public class SoftwareMeteringAction extends HttpServlet {

    /**
     * Every failure path below logs the exception message and then each stack frame as a separate
     * error line on this named log, so one failure produces many log lines in a row.
     */
    private static final Log logger = LogFactory.getLog("itom.log");

    /**
     * Hands the same request and response objects to doPost, so a GET receives the same JSON,
     * plain text or redirect reply that a POST with those parameters would receive.
     */
    @Override
    public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // GET is handled exactly as POST, so every branch, including the writing ones, is
        // reachable by GET.
        this.doPost(request, response);
    }

    /**
     * Runs at most one branch: the first whose trigger parameter is present, in the order tested
     * below. The reply chosen by returnValueType is written only after the finally block has
     * closed the statements and the connection.
     */
    @Override
    public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // sapphireObj queues replicated SQL by tenant name in the branches that replicate.
        // sapphireObj1 is used only by the policy save branch, whose replication calls pass the
        // open connection instead of the tenant name.
        Sapphire sapphireObj = new Sapphire();
        Sapphire1 sapphireObj1 = new Sapphire1();
        // The connection and the three statement variables are declared outside the try so the
        // finally block can close them. Result sets are not closed there, so each branch closes
        // its own rs and rs1 after reading them.
        Connection conn = null;
        PreparedStatement pstmt = null;
        PreparedStatement pstmt1 = null;
        PreparedStatement pstmt2 = null;
        ResultSet rs = null;
        ResultSet rs1 = null;
        AuditlogConfigDetail alcd = null;
        // Collects the audit entries of this request. Several branches hand it to insertAuditLog
        // once near their end, while the email rule status and email rule delete branches write it
        // and clear it once per site.
        List<AuditlogConfigDetail> auditList = new ArrayList();
        // A third Sapphire1 instance supplies the client address below and later writes the audit
        // list with insertAuditLog on this request's connection.
        Sapphire1 sapphire1 = new Sapphire1();
        // This address goes into every AuditlogConfigDetail built in this method. The uninstall
        // branch reads its own address through SapUtil for the automation audit rows it writes.
        String ipAddress = sapphire1.getClientIp(request);
        // Reassigned just before each replicateConfigData call with the literal SQL to queue. A
        // few branches also use it to hold statement text that is then passed to prepareStatement
        // and run locally.
        String queryString = "";
        // Reply body for AjaxCall branches that do not set their own value. Both catch blocks
        // replace it with "error", and the updatefile redirect copies it into its status
        // parameter.
        String returnvalue = "false";
        // Holds one of the keywords "JSON", "AjaxCall" or "unusedsoftwares", compared without
        // regard to case after the finally block. Any other value is a page path with its query
        // string, which the final else redirects to.
        String returnValueType = "";
        String selectedSite = "";
        String str_SMJobTypeID = "10019";
        // The DAO supplies setting reads and writes for the usage settings, the site and id
        // splitting in siteIDAndProfileIDSeparator used by several branches, and the profile
        // removal called by deleterule.
        ITAMDAO itam = new ITAMDAO();// Getting object of ITAMDAO
        // getSession() creates a session when none exists. In that case every attribute read below
        // returns null, and userID becomes 0.
        HttpSession session = request.getSession();// Session Object
        // Object to get the selected language files from I18N and translate it
        I18n i18n = Sapphire.LANGUAGE_MAP.get(session.getAttribute("LANGUAGE_UNICODE"));
        // NumberUtils.toInt gives 0 for a missing or non-numeric LOGGEDUSERID, so audit rows then
        // carry user 0.
        int userID = NumberUtils.toInt((String) session.getAttribute("LOGGEDUSERID"));
        String timeZone = (String) session.getAttribute("USER_TIMEZONE");
        // The user's MySQL time zone name is bound into CONVERT_TZ. The scheduler branches convert
        // submitted once-times from it to the server zone, and the listing queries convert stored
        // times from the server zone into it for display.
        String mysqlTimezone = (String) session.getAttribute("MYSQL_USER_TIMEZONE");
        // The tenant name selects the database for this connection and for every replication call.
        String telantName = (String) session.getAttribute("TELANTNAME");
        // Holds one DomainsVector per grid row for the listing branches. After the try,
        // JSONArray.fromObject turns the whole Vector into the rows array of the JSON reply.
        Vector vector = new Vector();
        // Filled from FOUND_ROWS() in the listing branches and reported as the grid total.
        int totalSizeForGrid = 0;
        // Every step from the bean lookup to the end of the chosen branch runs inside this try, so
        // a failure anywhere lands in one of the two catch blocks and then in the reply code
        // below.
        try {
        	//Mapping interface for configsettings
        	IConfigSettingService configSettingService = (IConfigSettingService) SpringContextUtil.getBeanByName(
        			"configSettingService",Sapphire.applicationScope);
        	//connection returning of reports database
        	conn = (new connection()).getConnection(telantName);
            // creating new rule in Software Management -- Software Metering
            if (request.getParameter("rulegeneration") != null) {
                // Only this branch reads the site from the parameter "Site". Later statements
                // parse it with Integer.valueOf, which throws for a non-numeric value and sends
                // the request to the error reply.
                selectedSite = request.getParameter("Site");
                // The user is redirected to the rule list after saving.
                returnValueType = "RuleList.jsp?SelectedSite=" + selectedSite;
                // Stays empty when hostProfileID is absent. The same string is passed whole to the
                // GetSystembasedschedularid procedure as its host list.
                String hostIDs = "";
                // Filled from the procedure's session variable, then replaced by the result of the
                // inventorymaster check below, and finally split into one status row per system.
                String systemIDs = "";
                // Taken from ruleID when editing, or from the generated key when adding. Every
                // imsProfileValues and softwaremeterstatusrecord row written below carries this
                // id.
                int profileID = 0;
                // The rule name is the value of the rulegeneration parameter itself.
                String str_RuleName = request.getParameter("rulegeneration");
                // Each softwaregrp value is "x$policyId", and only the part after the first '$' is
                // used, e.g. "3$12" gives "12". A value without '$' throws, and the outer catch
                // reports an error.
                String[] str_Groups = request.getParameterValues("softwaregrp");
                if (request.getParameter("hostProfileID") != null) {
                    hostIDs = request.getParameter("hostProfileID");
                }
                // An empty hostProfileID gives a one-element array holding "", so one column 209
                // row with an empty value is inserted.
                String[] host_ProfilrID_Groups = hostIDs.split(",");
                String id = "";
                // Set from the database's now() rather than the JVM clock, then appended to each
                // new column 131 value, so the stored text is the policy id, a '|' and this time.
                String currentTime = "";
                // Holds the count(*) result as text for one policy id. It is reset to empty at the
                // top of each loop turn before the query fills it again.
                String totalrecords = "";
                //Stored previous profiles and newly profiles of rules
                ArrayList existingProfileValues = new ArrayList();
                // After the inserts the two lists are compared. Ids in existingProfileValues that
                // are missing from newProfileValues lose their column 131 rows, both locally and
                // in the queued text.
                ArrayList newProfileValues = new ArrayList();
                //converting current database time
                pstmt2 = conn.prepareStatement("select now()");
                rs = pstmt2.executeQuery();
                if (rs.next()) {
                	currentTime = rs.getString(1);
                }
                rs.close();
                pstmt2.close();
                //Query update current date time to lastupdatedtime for identifying ruleschanged  
                configSettingService.updateSettingKey("SWMETERING_PROFILE_LAST_UPDATED_TIME", 
                		new Timestamp(new Date().getTime()).toString());
                // The local setting is written through configSettingService with the JVM clock,
                // while the queued text contains now(). The two stored values therefore come from
                // different clocks.
                queryString = "UPDATE configsettings SET SettingValue=now() WHERE SettingKEY=\"SWMETERING_PROFILE_LAST_UPDATED_TIME\"";
                //Add query in replicationtable for update latest date time in SWMETERING_PROFILE_LAST_UPDATED_TIME
                sapphireObj.replicateConfigData(selectedSite, queryString, telantName);
                //check rule is edited or added
                if (request.getParameter("ruleID") != null && !request.getParameter("ruleID").equals("")) {
                    // ruleID must be an integer. parseInt throws otherwise, and by then the
                    // setting update above has already been written and queued for replication.
                    String ruleid = request.getParameter("ruleID");
                    profileID = Integer.parseInt(ruleid);
                    // Holds the comma-joined policy names read before any change. It becomes the
                    // old value of the audit entry, which is written only when the names differ
                    // after the save.
                    String oldProfilesName="";
                    // The policy names are captured before any change so the audit entry can show
                    // old and new names.
                    try (PreparedStatement ps = conn.prepareStatement("select Group_concat(policy_name) from software_meter_policy_master where policy_id in(select SUBSTRING_INDEX(ProfileValues,'|',1)"
                    		+ "from imsProfileValues where siteid=? and profileid=? and columnid=131) and siteid=?")) {
                    	// The site is bound twice: once for the imsProfileValues subquery and once
                    	// to keep policy master rows to the same site. The profile id is the
                    	// middle value.
                    	ps.setString(1, selectedSite);
                    	ps.setInt(2, profileID);
                    	ps.setString(3, selectedSite);
                    	// The try-with-resources blocks close their result set and statement even
                    	// when reading fails. The shared pstmt variables are instead closed by
                    	// hand after each use.
                    	try (ResultSet res = ps.executeQuery()) {
                    		if(res.next()) {
                    			oldProfilesName = res.getString(1);
                    		}
                    	}
                    }
                    //delete the records from softwarematerstatusrecord
                    queryString = "Delete from softwaremeterstatusrecord where siteid=" + sqlNumbers(selectedSite) + " and profileid=" + profileID + "";
                    // Status records are removed here and rebuilt at the end of the branch from
                    // the resolved system list.
                    pstmt = conn.prepareStatement("Delete from softwaremeterstatusrecord where siteid=? and profileid=?");
                    // The local delete binds site and profile as parameters, while the queued text
                    // built just above carries the same values as literals after sqlNumbers.
                    pstmt.setString(1, selectedSite);
                    pstmt.setInt(2, profileID);
                    pstmt.executeUpdate();
                    pstmt.close();
                    //add the delete query to replicationtable
                    sapphireObj.replicateConfigData(selectedSite, queryString, telantName);
                    //delete all the profile values except the profile status (210) and the policies (131)
                    queryString = "DELETE FROM imsProfileValues WHERE ProfileID=" + profileID + " AND columnid!=210 AND columnid!=131 AND SiteID=" + sqlNumbers(selectedSite);
                    // Host rows (209) and the column 211 timestamp are removed too. Both are
                    // written again after this if/else, for edits and new profiles alike.
                    pstmt = conn.prepareStatement("DELETE FROM imsProfileValues WHERE ProfileID=?  AND columnid!=210 AND columnid!=131 AND SiteID=?");
                    pstmt.setInt(1, profileID);
                    pstmt.setString(2, selectedSite);
                    pstmt.executeUpdate();
                    pstmt.close();
                    sapphireObj.replicateConfigData(selectedSite, queryString, telantName);
                    // get the exsiting profile values 
                    pstmt = conn.prepareStatement("select SUBSTRING_INDEX(ProfileValues,'|',1) from imsProfileValues where siteid=? and profileid=? and columnid=?");
                    pstmt.setString(1, selectedSite);
                    pstmt.setInt(2, profileID);
                    // The column id is bound as the string "131". MySQL converts it when comparing
                    // with the numeric column, so the match equals that of the literal 131 used in
                    // the replicated text.
                    pstmt.setString(3, "131");
                    rs = pstmt.executeQuery();
                    while (rs.next()) {
                        existingProfileValues.add(rs.getString(1));
                    }
                    rs.close();
                    pstmt.close();
                    //insert only the policies that are not saved yet
                    pstmt = conn.prepareStatement("select count(*) from imsProfileValues where siteid=? and profileid=? and columnid=? and find_in_set(SUBSTRING_INDEX(ProfileValues,'|',1), ?)");
                    // Site, profile and column stay bound for the whole loop. Only the fourth
                    // value, the policy id searched for, is set again on each turn.
                    pstmt.setString(1, selectedSite);
                    pstmt.setInt(2, profileID);
                    pstmt.setString(3, "131");
                    // insert query
                    pstmt1 = conn.prepareStatement("INSERT INTO imsProfileValues (SiteID,ProfileID,ColumnID,ProfileValues) VALUES (?,?,?,?)");
                    // The insert shares the same fixed site, profile and column bindings, so each
                    // loop turn sets only the stored value before it executes.
                    pstmt1.setString(1, selectedSite);
                    pstmt1.setInt(2, profileID);
                    pstmt1.setString(3, "131");
                    // For groups "3$12" and "3$15" where 12 is already saved, only 15 is inserted
                    // and replicated. Both 12 and 15 are added to newProfileValues, so neither is
                    // removed later.
                    for (int i = 0; i < str_Groups.length; i++) {
                        totalrecords = "";
                        id = str_Groups[i].split("\\$")[1];
                        //adding the new re-profileids to list 
                        newProfileValues.add(id);
                        // find_in_set with a single id as its list matches only a stored id equal
                        // to it, so "12" does not match a stored "112".
                        pstmt.setString(4, id);
                        rs = pstmt.executeQuery();
                        if (rs.next()) {
                            totalrecords = rs.getString(1);
                        }
                        rs.close();
                        // count(*) always returns a row, so "0" means this policy id is not yet
                        // stored for the profile.
                        if (totalrecords.equals("0")) {
                            // For policy id 15 the stored value is "15|" followed by the database
                            // time read at the start of this branch.
                            pstmt1.setString(4, id + "|" + currentTime);
                            pstmt1.executeUpdate();
                            // The replicated insert embeds the same currentTime text, so the
                            // replica stores the identical id and time value rather than a time of
                            // its own.
                            queryString = "insert into imsProfileValues(SiteID,ProfileID,ColumnID,ProfileValues) values(" + sqlNumbers(selectedSite) + "," + profileID + ",131,\"" + sqlText(id) + "|" + currentTime + "\")";
                            sapphireObj.replicateConfigData(selectedSite, queryString, telantName);
                        }
                    }
                    pstmt.close();
                    pstmt1.close();
                    pstmt2 = conn.prepareStatement("delete from imsProfileValues where siteid=? and profileid=? and columnid=? and find_in_set(SUBSTRING_INDEX(ProfileValues,'|',1), ?)");
                    pstmt2.setString(1, selectedSite);
                    pstmt2.setInt(2, profileID);
                    pstmt2.setString(3, "131");
                    //get the difference of profileids like old profile value - new profilevalue
                    for (int i = 0; i < existingProfileValues.size(); i++) {
                        // Matching is by string equality on the stored id text. Ids no longer
                        // submitted lose their column 131 row.
                        if (!newProfileValues.contains(existingProfileValues.get(i))) {
                            // setObject receives the String from the list, so it binds as text,
                            // just like the other find_in_set lists in this branch.
                            pstmt2.setObject(4, existingProfileValues.get(i));
                            pstmt2.executeUpdate();
                            // The replicated delete matches the same id part with find_in_set and
                            // SUBSTRING_INDEX, so local and replica remove the same rows.
                            queryString = "delete from imsProfileValues where siteid=" + sqlNumbers(selectedSite) + " and profileid=" + profileID + " and columnid=131 and find_in_set(SUBSTRING_INDEX(ProfileValues,'|',1), '" + sqlText(existingProfileValues.get(i).toString()) + "')";
                            sapphireObj.replicateConfigData(selectedSite, queryString, telantName);
                        }
                    }
                    pstmt2.close();
                    String newProfilesName="";
                    // Read after the inserts and deletes, so the audit's new value reflects the
                    // policy set now stored for this profile.
                    try (PreparedStatement ps = conn.prepareStatement("select Group_concat(policy_name) from software_meter_policy_master where policy_id in(select SUBSTRING_INDEX(ProfileValues,'|',1)"
                    		+ "from imsProfileValues where siteid=? and profileid=? and columnid=131) and siteid=?")) {
                    	ps.setString(1, selectedSite);
                    	ps.setInt(2, profileID);
                    	ps.setString(3, selectedSite);
                    	try (ResultSet res = ps.executeQuery()) {
                    		if (res.next()) {
                    			newProfilesName = res.getString(1);
                    		}
                    	}
                    }
                    // Only a change in the concatenated policy names creates an audit entry.
                    if(!oldProfilesName.equals(newProfilesName)) {
                    	// Category 69 is passed for metering profiles throughout this file, 68 for
                    	// policies, 70 for settings and 71 for email rules.
                    	alcd = new AuditlogConfigDetail(NumberUtils.toInt(selectedSite),
    							69,
    							profileID, "Software Metering Profile",
    							oldProfilesName, 
    							newProfilesName, userID,
    							ipAddress, 2,str_RuleName);
    					// The entry records action 2 with the old and new name lists for this
    					// profile. The rule name from the request becomes its last field.
    					auditList.add(alcd);
                    }
                } else {
                    PreparedStatement statement = pstmt2;
                    //Inserting the Profile Name and Table 
                    pstmt2 = conn.prepareStatement("INSERT INTO imsProfileMaster (SiteID,ProfileName,TableID) VALUES (?,?,?)", Statement.RETURN_GENERATED_KEYS);
                    // The same TableID 20 filter appears in the profile listing, the rule name
                    // check and the IsSoftwareGroupPresent check, so profiles saved here are the
                    // ones those queries find.
                    pstmt2.setInt(1, Integer.valueOf(selectedSite));
                    pstmt2.setString(2, str_RuleName);
                    pstmt2.setString(3, "20");
                    pstmt2.executeUpdate();
                    // profileID stays 0 if no key is returned.
                    rs = pstmt2.getGeneratedKeys();
                    if (rs.next()) {
                        profileID = rs.getInt(1);
                    }
                    rs.close();
                    pstmt2.close();
                    // The replicated insert carries the generated ProfileID explicitly, so
                    // replicas hold the same id as the local row. Every later row for this profile
                    // refers to that id.
                    queryString = "INSERT INTO imsProfileMaster (ProfileID,SiteID,ProfileName,TableID) VALUES (" + profileID + "," + selectedSite + ",\"" + sqlText(str_RuleName) + "\",20)";
                    sapphireObj.replicateConfigData(selectedSite, queryString, telantName);
                    //Inserting the data into ims profile values table 
                    pstmt2 = conn.prepareStatement("INSERT INTO imsProfileValues (SiteID,ProfileID,ColumnID,ProfileValues) VALUES (?,?,?,?)");
                    pstmt2.setInt(1, Integer.valueOf(selectedSite));
                    pstmt2.setInt(2, profileID);
                    pstmt2.setString(3, "131");
                    // On add, every submitted policy id is inserted without the existence check
                    // used when editing, since the new profile has no column 131 rows yet.
                    for (int i = 0; i < str_Groups.length; i++) {
                        id = str_Groups[i].split("\\$")[1];
                        pstmt2.setString(4, id + "|" + currentTime);
                        pstmt2.executeUpdate();
                        queryString = "insert into imsProfileValues(SiteID,ProfileID,ColumnID,ProfileValues) values(" + selectedSite + "," + profileID + ",131,\"" + sqlText(id) + "|" + currentTime + "\")";
                        sapphireObj.replicateConfigData(selectedSite, queryString, telantName);
                    }
                    // The prepared insert is reused: site and profile stay bound, and only the
                    // column and value change.
                    pstmt2.setString(3, "210");
                    //adding the profile as enabled
                    pstmt2.setString(4, "1");
                    // Only the add path writes column 210. An edit keeps the row that the delete
                    // filter spared, so saving a profile does not change whether it is enabled.
                    pstmt2.executeUpdate();
                    queryString = "insert into imsProfileValues(SiteID,ProfileID,ColumnID,ProfileValues) values(" + selectedSite + "," + profileID + ",210,1)";
                    sapphireObj.replicateConfigData(selectedSite, queryString, telantName);
                    pstmt2.close();
                    // The ninth argument is 1 here, where a profile is created. It is 2 in the
                    // entries for edits and toggles and 3 in the entries for deletions elsewhere
                    // in this method, and both values are "--" for an add.
                    alcd = new AuditlogConfigDetail(NumberUtils.toInt(selectedSite),
							69,
							profileID, "Software Metering Profile",
							"--", 
							"--", userID,
							ipAddress, 1, str_RuleName);
					auditList.add(alcd);
                }
                // This runs for both edit and add. The edit path removed the old 209 and 211 rows,
                // so they are not duplicated.
                pstmt2 = conn.prepareStatement("INSERT INTO imsProfileValues (SiteID,ProfileID,ColumnID,ProfileValues) VALUES (?,?,?,?)");
                pstmt2.setInt(1, Integer.valueOf(selectedSite));
                pstmt2.setInt(2, profileID);
                pstmt2.setString(3, "209");
                //inserting the hosts 
                for (int i = 0; i < host_ProfilrID_Groups.length; i++) {
                    id = host_ProfilrID_Groups[i];
                    pstmt2.setString(4, id);
                    pstmt2.executeUpdate();
                    queryString = "insert into imsProfileValues(SiteID,ProfileID,ColumnID,ProfileValues) values(" + selectedSite + "," + profileID + ",209," + sqlNumbers(id) + ")";
                    sapphireObj.replicateConfigData(selectedSite, queryString, telantName);
                }
                pstmt2.close();
                // Column 211 holds the database now() at save time, and UpdateProfileStatus
                // refreshes it.
                pstmt2 = conn.prepareStatement("INSERT INTO imsProfileValues (SiteID,ProfileID,ColumnID,ProfileValues) VALUES (?,?,?,now())");
                // now() is written into both the local statement and the queued text, so the value
                // is computed by whichever database runs each statement.
                pstmt2.setInt(1, Integer.valueOf(selectedSite));
                pstmt2.setInt(2, profileID);
                pstmt2.setString(3, "211");
                pstmt2.executeUpdate();
                pstmt2.close();
                queryString = "insert into imsProfileValues(SiteID,ProfileID,ColumnID,ProfileValues) values(" + selectedSite + "," + profileID + ",211,now())";
                sapphireObj.replicateConfigData(selectedSite, queryString, telantName);
                // The procedure writes its result into the session variable @Addmeteringsystems,
                // which the next statement reads. MySQL session variables belong to one
                // connection, so both statements must run on this same conn.
                pstmt = conn.prepareStatement("call GetSystembasedschedularid(4,?,?,00,'1',@Addmeteringsystems)");
                // The site and the whole comma host list go in as text. The remaining procedure
                // arguments are fixed literals in the call text.
                pstmt.setString(1, selectedSite);
                pstmt.setString(2, hostIDs);
                pstmt.execute();
                pstmt.close();
                pstmt = conn.prepareStatement("select @Addmeteringsystems");
                rs = pstmt.executeQuery();
                // A variable select returns one row, so this loop simply keeps the value of that
                // row.
                while (rs.next()) {
                    systemIDs = rs.getString(1);
                }
                rs.close();
                pstmt.close();
                // The procedure result may be NULL or the literal text "null"; both mean no
                // systems.
                if (systemIDs != null && !systemIDs.trim().equals("") && !systemIDs.trim().equalsIgnoreCase("null")) {
                    // validating agent
                    pstmt = conn.prepareStatement("select distinct group_concat(systemid) from inventorymaster where siteid=? and datacollectiontype=1 and managenode=1 and find_in_set(systemid, ?)");
                    // The check keeps only listed systems on this site with datacollectiontype 1
                    // and managenode 1, joined back into one comma list by group_concat.
                    pstmt.setString(1, selectedSite);
                    pstmt.setString(2, systemIDs);
                    rs = pstmt.executeQuery();
                    if (rs.next() && rs.getString(1) != null) {
                        systemIDs = rs.getString(1);
                    }
                    rs.close();
                    pstmt.close();
                    // One status row per system, e.g. "4,7" gives two rows.
                    if (!systemIDs.equals("")) {
                        // For "4,7" this gives two entries, each written as one
                        // softwaremeterstatusrecord row for this profile and queued for the site.
                        String[] systemIDsArray = systemIDs.split(",");
                        pstmt1 = conn.prepareStatement("insert into softwaremeterstatusrecord(siteid,systemid,profileid) values(?,?,?)");
                        pstmt1.setString(1, selectedSite);
                        // Site and profile are bound once before the loop. Only the system id is
                        // bound again for each row.
                        pstmt1.setInt(3, profileID);
                        for (String str_SystemID : systemIDsArray) {
                            queryString = "insert into softwaremeterstatusrecord(siteid,systemid,profileid) values(" + selectedSite + "," + str_SystemID + "," + profileID + ")";
                            pstmt1.setString(2, str_SystemID);
                            pstmt1.executeUpdate();
                            sapphireObj.replicateConfigData(selectedSite, queryString, telantName);
                        }
                        pstmt1.close();
                    }
                }
                // The audit entries are written only after all profile writes succeed.
                sapphire1.insertAuditLog(auditList, conn);

            } // Validating file name unique or not
            else if (request.getParameter("UniqueFile") != null) {
                // AjaxCall makes the reply code write returnvalue as the whole response body
                // instead of redirecting.
                returnValueType = "AjaxCall";
                selectedSite = request.getParameter("SelectedSite");
                String softwareid = "";
                String filename = "";
                filename = request.getParameter("UniqueFile");
                softwareid = request.getParameter("SoftwareId");
                // Only rows with Type=1 count as taken, and a match needs the same software code,
                // process name and site.
                pstmt = conn.prepareStatement("SELECT ProcessName FROM softwaremeterinfo WHERE softwareCode=? AND ProcessName=? AND Type=1 AND SiteId=?");
                pstmt.setString(1, softwareid);
                pstmt.setString(2, filename);
                pstmt.setString(3, selectedSite);
                rs = pstmt.executeQuery();

                // "true" means the file name is already taken for this software code on this site.
                if (rs.next()) {
                    returnvalue = "true";
                } else {
                    returnvalue = "false";
                }
                rs.close();
                pstmt.close();
            } // to check whether delete allowed or not if rule in MOF registered.
            else if (request.getParameter("IsRuleDeletionAllowed") != null) {
                returnValueType = "AjaxCall";
                selectedSite = request.getParameter("SelectedSite");
                // Starts empty so each site's result can be appended. If the map has no entries,
                // the check after the loop turns it into "false".
                returnvalue = "";

                String profileID = "";
                // Entries are "site||profile". "1||5,1||6,2||9" gives the map {1:"5,6", 2:"9"},
                // and the query runs once per site.
                String[] site_ProfileIDArr = request.getParameter("SelectedGroups").split(",");
                Map<String, String> map = new HashMap<String, String>();
                // separating site id and profile id
                for (int i = 0; i < site_ProfileIDArr.length; i++) {
                    // An entry without "||" gives a one-element array. Reading index 1 then
                    // throws, which sends the request to the error reply.
                    String[] SiteIDwithProfileID = site_ProfileIDArr[i].split("\\|\\|");
                    // The first entry of a site starts its id list and later entries append to it,
                    // so ids keep the order in which the request listed them.
                    if (!map.containsKey(SiteIDwithProfileID[0])) {
                        profileID = SiteIDwithProfileID[1];
                        map.put(SiteIDwithProfileID[0], profileID);
                    } else {
                        profileID = map.get(SiteIDwithProfileID[0]);
                        profileID = profileID + "," + SiteIDwithProfileID[1];
                        map.put(SiteIDwithProfileID[0], profileID);
                    }
                }
                // A site answers true when any of its listed profiles has a status row with
                // MofRegistrationStatus 1 and MofUnRegistrationStatus other than 1.
                pstmt = conn.prepareStatement("SELECT ProfileID FROM SoftwareMeterStatusRecord WHERE SiteId =? AND  find_in_set (ProfileID, ?)"
                        + " AND MofRegistrationStatus = 1 AND MofUnRegistrationStatus != 1 ");
                Set keyset = map.keySet();
                Iterator ite = keyset.iterator();
                while (ite.hasNext()) {
                    Object obj = ite.next();
                    //Executing the query for each site
                    pstmt.setObject(1, obj);
                    pstmt.setString(2, map.get(obj));
                    rs = pstmt.executeQuery();
                    // The reply holds one ",true" or ",false" per site, in HashMap key order, with
                    // the leading comma kept, e.g. ",true,false". With no sites the reply is
                    // "false".
                    if (rs.next()) {
                        returnvalue = returnvalue + ",true";
                    } else {
                        returnvalue = returnvalue + ",false";
                    }
                    rs.close();
                }
                pstmt.close();
                if (returnvalue.equals("")) {
                    returnvalue = "false";
                }
            } // Validating Software group Name present or not
            else if (request.getParameter("IsSoftwareGroupPresent") != null) {
                returnValueType = "AjaxCall";
                selectedSite = request.getParameter("SelectedSite");
                // Any profile with TableID 20 on the site is enough for the answer. The profile
                // ids themselves are not read.
                pstmt = conn.prepareStatement("SELECT DISTINCT profileid FROM imsprofilemaster WHERE siteid=? AND tableid=20");
                pstmt.setString(1, selectedSite);
                rs = pstmt.executeQuery();
                // The answers are inverted relative to the parameter name. "false" means at least
                // one profile with TableID 20 exists for the site, and "true" means none does.
                if (rs.next()) {
                    returnvalue = "false";
                } else {
                    returnvalue = "true";
                }
                rs.close();
                pstmt.close();
            } //validating the software id is there or not in softwaremeterinfo table
            else if (request.getParameter("UniqueSoftware") != null) {
                returnValueType = "AjaxCall";
                // The site parameter name differs between branches ("SelectedSite",
                // "selectedSite", "site"). Callers must send the exact name each branch reads.
                selectedSite = request.getParameter("selectedSite");
                String softwareid = "";
                softwareid = request.getParameter("UniqueSoftware");
                // "true" means the software code already has Type=1 rows in softwaremeterinfo for
                // this site.
                pstmt = conn.prepareStatement("SELECT DISTINCT softwareCode FROM softwaremeterinfo WHERE softwareCode=? AND Type=1 AND siteid=?");
                pstmt.setString(1, softwareid);
                pstmt.setString(2, selectedSite);
                rs = pstmt.executeQuery();
                if (rs.next()) {
                    returnvalue = "true";
                } else {
                    returnvalue = "false";
                }
                rs.close();
                pstmt.close();
            } //Validating Rulename present or not in imsprofilemaster
            else if (request.getParameter("UniqueRulename") != null) {
                returnValueType = "AjaxCall";
                String rulename = "";
                // The site comes from "site" here.
                selectedSite = request.getParameter("site");
                rulename = request.getParameter("UniqueRulename");
                // Names are compared with =, so whether "Rule" and "rule" count as the same name
                // follows the ProfileName column's collation.
                pstmt = conn.prepareStatement("SELECT ProfileName FROM imsProfileMaster WHERE ProfileName=? AND SiteId=? AND TableID =20 ");
                pstmt.setString(1, rulename);
                pstmt.setString(2, selectedSite);
                rs = pstmt.executeQuery();
                if (rs.next()) {
                    returnvalue = "true";
                } else {
                    returnvalue = "false";
                }
                rs.close();
                pstmt.close();
            } //deleting softwaremetering rules
            else if (request.getParameter("deleterule") != null) {
                // The redirect and the setting replication use this site. Each deletion below uses
                // the site written inside its own entry instead.
                selectedSite = request.getParameter("selectedSite");
                returnValueType = "RuleList.jsp?SelectedSite=" + selectedSite;
                String profileid = "";
                // Each entry is "site$profile", e.g. "1$5".
                String[] profile = request.getParameterValues("softwaregrp");
                //Query update current date time to lastupdatedtime for identifying ruleschanged
                configSettingService.updateSettingKey("SWMETERING_PROFILE_LAST_UPDATED_TIME", 
                		new Timestamp(new Date().getTime()).toString());
                queryString = "UPDATE configsettings SET SettingValue=now() WHERE SettingKEY=\"SWMETERING_PROFILE_LAST_UPDATED_TIME\"";
                //Add query in replicationtable for update latest date time in SWMETERING_PROFILE_LAST_UPDATED_TIME
                sapphireObj.replicateConfigData(selectedSite, queryString, telantName);
                //delete the records from softwarematerstatusrecord
                pstmt = conn.prepareStatement("delete from softwaremeterstatusrecord where siteid=? and profileid=?");
                // profileid collects the raw "site$profile" entries, e.g. "1$5,2$9", and is passed
                // whole to deleteIMSProfileIDs.
                for (String id : profile) {
                    if (profileid.equals("")) {
                        profileid = id;
                    } else {
                        profileid = profileid + "," + id;
                    }
                    String ploicyName="";
                    // The name is read before deletion so the audit can name the profile.
                    try (PreparedStatement ps = conn.prepareStatement("select profilename from "
                    		+ "imsprofilemaster where siteid=? and profileid=?")) {
                    	// id.split is repeated for each use. An entry without '$' throws here,
                    	// before anything for it is deleted, while earlier entries have already
                    	// been removed and queued.
                    	ps.setString(1, id.split("\\$")[0]);
                    	ps.setString(2, id.split("\\$")[1]);
                    	try (ResultSet res = ps.executeQuery()) {
                    		if(res.next()) {
                    			ploicyName = res.getString(1);
                    		}
                    	}
                    }
                    // The status delete reuses one prepared statement across all entries, binding
                    // site and profile again for each one.
                    pstmt.setString(1, id.split("\\$")[0]);
                    pstmt.setString(2, id.split("\\$")[1]);
                    pstmt.executeUpdate();
                    queryString = "Delete from softwaremeterstatusrecord where siteid=" + sqlNumbers(id.split("\\$")[0]) + " and profileid=" + sqlNumbers(id.split("\\$")[1]) + "";
                    // Replication goes to the site named in the entry, not to selectedSite.
                    sapphireObj.replicateConfigData(id.split("\\$")[0], queryString, telantName);
                    alcd = new AuditlogConfigDetail(NumberUtils.toInt(id.split("\\$")[0]),
							69,
							NumberUtils.toInt(id.split("\\$")[1]), "Software Metering Profile",
							"--", 
							"--", userID,
							ipAddress, 3, ploicyName);
					auditList.add(alcd);
                }
                // The audit list is written before deleteIMSProfileIDs removes the profile rows,
                // so the audits are already recorded when that call runs.
                sapphire1.insertAuditLog(auditList, conn);
                pstmt.close();
                boolean result = false;
                // deleting the form ims profile table
                itam.deleteIMSProfileIDs(profileid, telantName);
                returnvalue = "true";
            } //Deregistring the Rules
            else if (request.getParameter("RuleUnRegistration") != null) {
                selectedSite = request.getParameter("SelectedSite");
                returnValueType = "AjaxCall";
                returnvalue = "false";
                
                // Records are split on "||" and fields on "|&&|". Field 0 is the rule id, 2 the
                // system id and 3 the rule name; field 1 is not read.
                String selecetedData = request.getParameter("SelectedData");
                // Both patterns escape '|' and '&' because String.split takes a regular
                // expression. Unescaped, "||" would be two empty alternatives and would match
                // between every pair of characters.
                String record_Regexp = "\\|\\|";
                String data_Regexp = "\\|\\&\\&\\|";
                String str_IsVisible = "0";
                // Fixed values for every unregistration jobsmaster row: IsVisible 0, JobPriority
                // 3000, NotifyID 0 and IsTask 1.
                String str_priority = "3000";
                String str_notify = "0";
                // Holds the generated jobsmaster key of the current rule, which the lookup row and
                // siteSchedularIDs then carry for the site.
                String str_SchedularID = "";
                String str_isTask = "1";
                String str_RuleName = "";
                String Unreg_SystemID = "";
                String Unreg_RuleID = "";
                String Unreg_RuleName = "";
                // Maps each site to the scheduler id of the rule being handled, so detail rows of
                // later records of the same rule attach to that rule's job on each site.
                HashMap siteSchedularIDs = new HashMap();

                String[] records = selecetedData.split(record_Regexp);
                // Rule ids that already have their jobs in this request. Because the records are
                // sorted, a rule's records are adjacent and its jobs are made once.
                HashSet Unreg_RuleID_Set = new HashSet();
                // Arrays.sort orders the records as text, so rule "10" sorts before rule "9".
                // Records of one rule still end up together because each starts with its rule id
                // followed by the field separator.
                String PreviousRule = "";
                //sort the RuleID'S of Records
                Arrays.sort(records);

                // Index 0 is never processed. When SelectedData begins with "||", split gives an
                // empty first element, and the empty string always sorts to index 0.
                for (int j = 1; j < records.length; j++) {
                    // Each processed record needs at least four fields, because indexes 0, 2 and 3
                    // are read below.
                    String[] Unreg_Data = records[j].split(data_Regexp);
                    // signal MOF each time the records move on to the next rule
                    if (j != 1 && !(PreviousRule.equalsIgnoreCase(Unreg_Data[0]))) {
                        SignalClient sc = new SignalClient();
                        //Send signal to MOF for processing the records based on Job ID.                    
                        sc.SendSignal(5001, 0x05);
                    }
                    // One jobsmaster row is made per rule id and site. Later records of the same rule
                    // reuse each site's SchedularID.
                    if (!(Unreg_RuleID_Set.contains(Unreg_Data[0]))) {
                        Unreg_RuleID_Set.add(Unreg_Data[0]);
                        // For a record with rule id 7, system id 12 and rule name R1, the job name
                        // becomes "R1_unregistration".
                        Unreg_RuleName = Unreg_Data[3] + "_unregistration";
                        Unreg_RuleID = Unreg_Data[0];
                        PreviousRule = Unreg_RuleID;
                        str_RuleName = Unreg_RuleName;
                        // Each selected site gets its own job and lookup row for the rule, so two
                        // sites give two jobsmaster rows for one rule.
                        String[] tempsite = selectedSite.split(",");
                        for (int i = 0; i < tempsite.length; i++) {
                            HashMap hostsite = new HashMap();
                            // SITEBASEDHOSTS is a session map keyed by site id. A site missing
                            // from it gets no new jobsmaster row in this pass.
                            if (request.getSession().getAttribute("SITEBASEDHOSTS") != null) {
                                hostsite = (HashMap) request.getSession().getAttribute("SITEBASEDHOSTS");
                            }
                            // The site is trimmed for this lookup only. The untrimmed value is
                            // what the inserts below bind and queue.
                            if (hostsite.containsKey(tempsite[i].trim())) {
                                queryString = "insert into jobsmaster (SiteID, JobName, JobPriority, JobScheduledType, ScheduledTime, "
                                        + "NotifyID, IsTask, IsVisible) values(?, ?, ?,0, now(), ?, ?,?)";
                                // RETURN_GENERATED_KEYS lets the new SchedularID be read back and
                                // reused as an explicit key in the replicated insert.
                                pstmt = conn.prepareStatement(queryString, PreparedStatement.RETURN_GENERATED_KEYS);
                                pstmt.setString(1, tempsite[i]);
                                pstmt.setString(2, str_RuleName);
                                pstmt.setString(3, str_priority);
                                pstmt.setString(4, str_notify);
                                pstmt.setString(5, str_isTask);
                                pstmt.setString(6, str_IsVisible);
                                pstmt.executeUpdate();
                                rs = pstmt.getGeneratedKeys();
                                if (rs.next()) {
                                    str_SchedularID = rs.getString(1);
                                }
                                rs.close();
                                pstmt.close();
                                // The replicated insert carries the local SchedularID, so the job,
                                // lookup and detail rows queued for the replica share the same
                                // key.
                                queryString = "insert into jobsmaster (SchedularID, SiteID, JobName, JobPriority, JobScheduledType, "
                                        + "ScheduledTime, NotifyID, IsTask,IsVisible) values("
                                        + str_SchedularID + ", " + sqlNumbers(tempsite[i]) + ", \"" + sqlText(str_RuleName) + "\", " + str_priority + ",0,now(), "
                                        + str_notify + ", " + str_isTask + "," + str_IsVisible + ")";
                                sapphireObj.replicateConfigData(tempsite[i], queryString, telantName);
                            }
                            //lookup table mapped the data for ruleIDs
                            String JobParamID = "338";
                            // JobParamID 338 ties the rule id to the job. The stored value is the
                            // rule id from the record's first field.
                            queryString = "insert into jobsmasterlookup (SiteID,SchedularID,"
                                    + "JobParamID,JobParamValue) VALUES(" + sqlNumbers(tempsite[i]) + "," + str_SchedularID + ","
                                    + JobParamID + "," + sqlNumbers(Unreg_RuleID) + ")";
                            //add the data into local database
                            pstmt = conn.prepareStatement("insert into jobsmasterlookup (SiteID,SchedularID,"
                                    + "JobParamID,JobParamValue) VALUES(?,?,?,?)");
                            pstmt.setString(1, tempsite[i]);
                            pstmt.setString(2, str_SchedularID);
                            pstmt.setString(3, JobParamID);
                            pstmt.setString(4, Unreg_RuleID);
                            pstmt.executeUpdate();
                            pstmt.close();
                            sapphireObj.replicateConfigData(tempsite[i], queryString, telantName);
                            // The map entry is written for every site on the first record of a
                            // rule, including sites that got no new jobsmaster row.
                            siteSchedularIDs.put(tempsite[i], str_SchedularID);
                        }
                    }
                    String[] tempSite = selectedSite.split(",");
                    // Each record adds one detail row per site with job type 10058 and the
                    // record's system id.
                    for (int i = 0; i < tempSite.length; i++) {
                        //jobsmaster details mapped to systems
                        str_SMJobTypeID = "10058";
                        Unreg_SystemID = Unreg_Data[2];
                        // Every site was put into siteSchedularIDs when this record's rule was
                        // first seen, so the lookup returns that rule's scheduler id.
                        String siteSchedularID = (String) siteSchedularIDs.get(tempSite[i]);
                        queryString = "insert into jobsmasterdetail(SiteID, SchedularID, JobTypeID, SystemID) "
                                + "values(" + sqlNumbers(tempSite[i]) + "," + siteSchedularID + "," + str_SMJobTypeID + "," + sqlNumbers(Unreg_SystemID) + ")";
                        // One detail row is written per record and site, so three processed
                        // records of one rule on two sites give six jobsmasterdetail rows.
                        pstmt = conn.prepareStatement("insert into jobsmasterdetail(SiteID, SchedularID, JobTypeID, SystemID) "
                                + "values(?,?,?,?)");
                        pstmt.setString(1, tempSite[i]);
                        pstmt.setString(2, siteSchedularID);
                        pstmt.setString(3, str_SMJobTypeID);
                        pstmt.setString(4, Unreg_SystemID);
                        pstmt.executeUpdate();
                        pstmt.close();
                        sapphireObj.replicateConfigData(tempSite[i], queryString, telantName);
                    }
                }
                // The site host map serves one unregistration request. It is set to null so a
                // later request does not reuse it.
                if (request.getSession().getAttribute("SITEBASEDHOSTS") != null) {
                    request.getSession().setAttribute("SITEBASEDHOSTS", null);
                }
                // This final signal covers the last rule handled by the loop.
                SignalClient sc = new SignalClient();
                //Send signal to MOF for processing the records based on Job ID.
                sc.SendSignal(5001, 0x05);
                // Reaching this line means every record was written. An exception earlier leaves
                // "error" from a catch block instead.
                returnvalue = "true";
            } // checking whether the policies are used in any profile
            else if (request.getParameter("grouprelation") != null) {
                returnValueType = "AjaxCall";
                // grouprelation carries the site and policy ids to check.
                // siteIDAndProfileIDSeparator turns it into one id list per site.
                String groupid = request.getParameter("grouprelation");
                int matched = 0;
                HashMap<Integer, ArrayList<String>> sitePolicy = itam.siteIDAndProfileIDSeparator(groupid);
                Set<Integer> keys = sitePolicy.keySet();
                String query = "";
                // string query contains query for black listed groups or non black listed groups
                if (request.getParameter("blackList") != null && request.getParameter("blackList").equals("true")) {
                    // The two queries use find_in_set in opposite directions. Here the single
                    // policy id is searched inside the ProfileValues list of column 323. Below,
                    // the id part of a column 131 value is searched inside the given list.
                    query = "SELECT ProfileID FROM imsProfileValues WHERE ColumnID=323 AND  find_in_set(?, ProfileValues) AND SiteID=?";
                } else {
                    // Column 131 values are the id, '|' and a time, so only the part before '|' is
                    // searched in the given list.
                    query = "SELECT ProfileID FROM imsProfileValues WHERE ColumnID=131 AND  find_in_set(SUBSTRING_INDEX(ProfileValues,'|',1), ?) AND SiteID=?";
                }
                // One prepared query serves every site and id. Both parameters are bound again
                // before each execution.
                pstmt = conn.prepareStatement(query);
                for (Integer key : keys) {
                    ArrayList<String> policy_IDsArray = sitePolicy.get(key);
                    for (String policy_ID : policy_IDsArray) {
                        pstmt.setString(1, policy_ID);
                        // The key is the site id from the separator's map and is bound as an
                        // integer.
                        pstmt.setInt(2, key);
                        rs = pstmt.executeQuery();
                        if (rs.next()) {
                            matched++;
                        }
                        rs.close();
                        // The search stops at the first profile that uses any given policy. "true"
                        // only says that some use exists.
                        if (matched > 0) {
                            break;
                        }
                    }
                    if (matched > 0) {
                        break;
                    }
                }
                pstmt.close();
                // "false" means no profile on the checked sites uses any of the listed policies.
                if (matched > 0) {
                    returnvalue = "true";
                } else {
                    returnvalue = "false";
                }
            } // Deleting the software metering policies
            else if (request.getParameter("deletegroup") != null) {
                selectedSite = request.getParameter("selectedSite");
            	//Query update current date time to lastupdatedtime for identifying ruleschanged
                configSettingService.updateSettingKey("SWMETERING_POLICY_LAST_UPDATED_TIME",
                		(new Timestamp((new Date()).getTime())).toString());
                queryString = "UPDATE configsettings SET SettingValue=now() WHERE SettingKEY=\"SWMETERING_POLICY_LAST_UPDATED_TIME\"";
                //Add query in replicationtable for update latest date time in SWMETERING_POLICY_LAST_UPDATED_TIME
                sapphireObj.replicateConfigData(selectedSite, queryString, telantName);
                // After the deletion the user returns to the policy list for the site named in
                // selectedSite.
                returnValueType = "SoftwareMeterList.jsp?SelectedSite=" + selectedSite;
                String profileIDsArry = "";
                String[] groupid = request.getParameterValues("softwaregrp");
                // Joins the checked values with commas, so two checked values become a two-item
                // list for siteIDAndProfileIDSeparator.
                for (int i = 0; i < groupid.length; i++) {
                    if (i == 0) {
                        profileIDsArry = groupid[i];
                    } else {
                        profileIDsArry = profileIDsArry + "," + groupid[i];
                    }
                }
                HashMap<Integer, ArrayList<String>> sitePolicy = itam.siteIDAndProfileIDSeparator(profileIDsArry);
                Set<Integer> keys = sitePolicy.keySet();
                // Type=1 limits the delete to policies of this type, matching the listing filter.
                pstmt = conn.prepareStatement("DELETE FROM software_meter_policy_master WHERE FIND_IN_SET(policy_id, ?) AND Siteid=? AND Type=1");
                for (Integer key : keys) {
                	// For a site with ids ["12","15"] this gives "12,15", which is bound whole as
                	// the FIND_IN_SET list.
                	String policy_IDs = sitePolicy.get(key).stream().collect(Collectors.joining(","));
                	String ploicyName="";
                	// The policy name is read for each id before the delete runs, so the audit
                	// entry can still name the policy.
                	for(String policyid:policy_IDs.split(",")) {
                		try (PreparedStatement ps = conn.prepareStatement("select policy_name from software_meter_policy_master where policy_id=? and siteid=?")) {
                			// toInt turns a non-numeric id into 0, so such an entry looks up
                			// policy 0 and is audited under id 0.
                			ps.setInt(1, NumberUtils.toInt(policyid));
                			ps.setInt(2, key);
                			try (ResultSet res = ps.executeQuery()) {
                				if (res.next()) {
                					ploicyName = res.getString(1);
                				}
                			}
                		}
                		// Action 3, with "--" for both old and new values, is recorded for each
                		// deleted policy.
                		alcd = new AuditlogConfigDetail(key,
        							68,
        							NumberUtils.toInt(policyid), "Software Metering Policy",
        							"--", 
        							"--", userID,
        							ipAddress, 3, ploicyName);
						auditList.add(alcd);
                	}
                    // sqlNumbers keeps only digits and separators, so the replicated IN list
                    // matches the FIND_IN_SET list bound locally.
                    queryString = "DELETE FROM software_meter_policy_master WHERE policy_id IN(" + sqlNumbers(policy_IDs) + ") AND Type=1 AND Siteid=" + key;
                    // The local delete uses FIND_IN_SET over the raw list, while the replicated
                    // text uses an IN list. Both are limited to this site and Type=1.
                    pstmt.setString(1, policy_IDs);
                    pstmt.setInt(2, key);
                    pstmt.executeUpdate();
                    // Replication goes to each site key from the separator map, not to
                    // selectedSite.
                    sapphireObj.replicateConfigData(key + "", queryString, telantName);

                }
                pstmt.close();
                sapphire1.insertAuditLog(auditList, conn);
            } //Softwaremeter policiy added or updated
            else if (request.getParameter("UpdateGroup") != null) {
                selectedSite = request.getParameter("selectedSite");
                returnValueType = "SoftwareMeterList.jsp?SelectedSite=" + selectedSite;
                // "All" is replaced by the site list that getAllSitesList returns for the
                // logged-in user.
                if (selectedSite.equalsIgnoreCase("All")) {
                    Sapphire tempObj = new Sapphire();
                    // The returned list is split on commas just below, and each entry receives the
                    // same edit.
                    selectedSite = tempObj.getAllSitesList((String) request.getSession().getAttribute("LOGGEDUSERID"), true, telantName);
                }
                String softwarecode = request.getParameter("softwareid");
                String profilename = "";
                String[] tempSite = selectedSite.split(",");
                // Each site receives the same deletions and inserts, so "All" copies one edit to
                // every site in the list.
                for (int i = 0; i < tempSite.length; i++) {
                    // "nodata" means nothing is removed. Otherwise the value is a comma list of
                    // process names, e.g. "a.exe,b.exe", which becomes IN ('a.exe','b.exe') in the
                    // replicated text.
                    profilename = request.getParameter("deleteData");
                    // When deleteData names files, the listed process names are removed for this
                    // site before the new rows are inserted.
                    if (!profilename.equals("nodata")) {
                        //softwaremeterinfo deleted using softwarecode
                        queryString = "DELETE FROM SoftwareMeterInfo WHERE  ProcessName IN ("
                                + sqlTextList(profilename) + ") AND SoftwareCode=" + sqlNumbers(softwarecode) + " AND Type=1 AND SiteID=" + sqlNumbers(tempSite[i]);
                        //deleting the processes data using software code
                        pstmt = conn.prepareStatement("DELETE FROM SoftwareMeterInfo WHERE  find_in_set ( ProcessName,?)"
                                + " AND SoftwareCode=? AND Type=1 AND SiteID=?");
                        // find_in_set matches each listed process name exactly, which is the same
                        // set the IN list of the replicated text names.
                        pstmt.setString(1, profilename);
                        pstmt.setString(2, softwarecode);
                        pstmt.setString(3, tempSite[i]);
                        pstmt.executeUpdate();
                        pstmt.close();
                        sapphireObj.replicateConfigData(tempSite[i], queryString, telantName);
                    }
                    String datacount = "";
                    datacount = request.getParameter("datacount");
                    if (!datacount.equals("") && datacount != null) {
                        String complteData = "";
                        String filename = "";
                        String productname = "";
                        String description = "";
                        // recCount only sizes the row array. The rows actually written are the
                        // tokens found in completeData.
                        int recCount = Integer.parseInt(datacount);
                        int j = 0;
                        // filedata is sized from datacount. More rows than datacount throw
                        // ArrayIndexOutOfBoundsException, which the outer catch turns into an
                        // error after earlier rows were already written.
                        String[] filedata = new String[recCount];
                        complteData = request.getParameter("completeData");
                        // Each character of "||" and "%%" is a delimiter on its own, and empty
                        // tokens are dropped. Empty fields therefore arrive as "--" and are turned
                        // back into "" below.
                        StringTokenizer st = new StringTokenizer(complteData, "||");
                        // softwaregrpid names the software code for every inserted row and is
                        // parsed to an int once per row below.
                        String softwareID = request.getParameter("softwaregrpid");
                        String data = "";
                        int countrows = 0;
                        int countcol = 0;
                        while (st.hasMoreTokens()) {
                            countrows++;
                            filedata[j++] = st.nextToken();
                            StringTokenizer st1 = new StringTokenizer(filedata[j - 1], "%%");
                            countcol = 0;

                            // The first token is the file name, the second the product name and
                            // the third the description. productname and description are not reset
                            // between rows, so a row with only a file name keeps the previous
                            // row's values.
                            while (st1.hasMoreTokens()) {
                                data = st1.nextToken();
                                if (data.equals("--")) {
                                    data = "";
                                }
                                //Storing the data into variables
                                if (++countcol == 1) {
                                    filename = data;
                                    // From the second row on, the first character of the file name
                                    // is removed, e.g. "xb.exe" becomes "b.exe".
                                    if (countrows > 1) {
                                        filename = filename.substring(1, filename.length());
                                    }
                                }
                                if (countcol == 2) {
                                    productname = data;
                                }
                                if (countcol == 3) {
                                    description = data;
                                }
                            }
                            //Inserting into database
                            int swID = Integer.parseInt(softwareID);
                            queryString = "INSERT INTO softwaremeterinfo ( SoftwareCode,ProcessName,ProductName,Description,siteid)"
                                    + " VALUES (" + swID + ",\"" + sqlText(filename) + "\",\"" + sqlText(productname) + "\",\"" + sqlText(description) + "\"," + sqlNumbers(tempSite[i]) + ")";
                            pstmt = conn.prepareStatement("INSERT INTO softwaremeterinfo ( SoftwareCode,ProcessName,ProductName,"
                                    + "Description,siteid) VALUES (?,?,?,?,?)");
                            pstmt.setInt(1, swID);
                            pstmt.setString(2, filename);
                            pstmt.setString(3, productname);
                            pstmt.setString(4, description);
                            pstmt.setString(5, tempSite[i]);
                            pstmt.executeUpdate();
                            pstmt.close();
                            // Each row is queued for this site right after its local insert, so a
                            // failure part way leaves the earlier rows both saved and queued.
                            sapphireObj.replicateConfigData(tempSite[i], queryString, telantName);
                        }
                    }
                }

            } //updating file names
            else if (request.getParameter("updatefile") != null) {
                selectedSite = request.getParameter("selectedSite");
                // The status here is a placeholder; the final redirect rebuilds it from
                // returnvalue.
                returnValueType = "SoftwareGroupFileEdit.jsp?status=false";
                request.getParameter("groupname");
                // The parameter value is the process name itself. Its row is deleted and then
                // inserted again with the new product name and description.
                String updatefile = request.getParameter("updatefile");
                String softwareID = request.getParameter("softwarecode");
                String productname = request.getParameter("productname");
                // trim throws for a missing productname or description, and the redirect then
                // carries status=error.
                productname = productname.trim();
                String description = request.getParameter("description");
                description = description.trim();
                //deleting the software and filename
                queryString = "DELETE FROM softwaremeterinfo WHERE SoftwareCode=" + sqlNumbers(softwareID) + " AND ProcessName='" + sqlText(updatefile) + "' AND Type=1 AND SiteID=" + sqlNumbers(selectedSite);
                // The delete keys on software code, process name, Type=1 and site, so only that
                // one file entry is replaced.
                pstmt = conn.prepareStatement("DELETE FROM softwaremeterinfo WHERE SoftwareCode=? AND ProcessName=? AND Type=1 AND SiteID=?");
                pstmt.setString(1, softwareID);
                pstmt.setString(2, updatefile);
                pstmt.setString(3, selectedSite);
                pstmt.executeUpdate();
                pstmt.close();
                sapphireObj.replicateConfigData(selectedSite, queryString, telantName);
                // Only the insert uses the parsed number. The delete above bound the raw text of
                // softwarecode.
                int swID = Integer.parseInt(softwareID);
                //updated new details into database
                queryString = "INSERT INTO softwaremeterinfo ( SoftwareCode,ProcessName,ProductName,Description,SiteID)"
                        + " VALUES (" + swID + ",\"" + sqlText(updatefile) + "\",\"" + sqlText(productname) + "\",\"" + sqlText(description) + "\"," + sqlNumbers(selectedSite) + ")";
                pstmt = conn.prepareStatement("INSERT INTO softwaremeterinfo ( SoftwareCode,ProcessName,ProductName,"
                        + "Description,SiteID) VALUES (?,?,?,?,?)");
                pstmt.setInt(1, swID);
                pstmt.setString(2, updatefile);
                pstmt.setString(3, productname);
                pstmt.setString(4, description);
                pstmt.setString(5, selectedSite);
                pstmt.executeUpdate();
                pstmt.close();
                sapphireObj.replicateConfigData(selectedSite, queryString, telantName);
                returnvalue = "true";
            } // saving inventory scheduler profiles (inventory types: hw=1, sw=2, cd=3, ft=4, extsw=5)
            else if (request.getParameter("inventorySchedule") != null && request.getParameter("inventorySchedule").equalsIgnoreCase("edit")) {
                selectedSite = request.getParameter("SelectedSite");
                // profileid "0" or absent means a new profile. Any other value names the profile
                // to edit on each selected site.
                String profileid = request.getParameter("profileid");
                String profilename = request.getParameter("profilename");
                // Comma list of system ids to move onto this profile. Only managed systems not
                // mapped by hand are changed.
                String hostProfiles = request.getParameter("ProfileList");
                // In the edit path only "1" saves the five per-type schedules. Any other value
                // updates the name and the system mapping alone.
                String scheduleType = request.getParameter("scheduleType");
                // Only letters, digits and commas are accepted; anything else becomes "0".
                if (selectedSite == null || !selectedSite.matches("^[A-Za-z0-9,]+$")) {
                    selectedSite = "0";
                }
                returnValueType = "InventoryScheduler_List.jsp?SelectedSite=" + selectedSite;
                // Passed to Sapphire.multiScheduleSaving: it is set to 1 on the edit path and
                // stays 0 on the add path.
                int isEdit = 0;
                int ischange = 0;
                // A profileid other than "0" edits that profile on every selected site; otherwise
                // a new profile is created per site.
                if (profileid != null && !profileid.equalsIgnoreCase("0")) {
                    String[] individualSite = selectedSite.split(",");
                    for (int k = 0; k < individualSite.length; k++) {
                        // The replicated text runs sqlText on the name and sqlNumbers on the ids,
                        // while the local update binds the raw values.
                        queryString = "Update inventoryschedulerconfigmaster set ConfigProfileName='" + sqlText(profilename) + "' where siteid=" + sqlNumbers(individualSite[k]) + " and ConfigProfileID=" + sqlNumbers(profileid);
                        // As in several branches, the replication query is queued before the local
                        // statement executes.
                        sapphireObj.replicateConfigData(individualSite[k], queryString, telantName);
                        pstmt = conn.prepareStatement("Update inventoryschedulerconfigmaster set ConfigProfileName=? where siteid=? and ConfigProfileID=?");
                        pstmt.setString(1, profilename);
                        pstmt.setString(2, individualSite[k]);
                        pstmt.setString(3, profileid);
                        pstmt.executeUpdate();
                        pstmt.close();

                        isEdit = 1;
                        // Only systems with UserMappedProfile=0 and managenode=1 are moved, so
                        // hand-mapped systems keep their profile.
                        queryString = "update inventorymaster set configprofileid=" + sqlNumbers(profileid) + " where siteid=" + sqlNumbers(individualSite[k]) + " and systemid in ("
                                + sqlNumbers(hostProfiles) + ") and UserMappedProfile=0 and managenode=1";
                        sapphireObj.replicateConfigData(individualSite[k], queryString, telantName);
                        // find_in_set over hostProfiles lets one bound string stand for the whole
                        // system list, matching the IN list of the replicated text.
                        pstmt = conn.prepareStatement("update inventorymaster set configprofileid=? where siteid=? and  find_in_set (systemid, ?)"
                                + " and UserMappedProfile=0 and managenode=1");
                        pstmt.setString(1, profileid);
                        pstmt.setString(2, individualSite[k]);
                        pstmt.setString(3, hostProfiles);
                        pstmt.executeUpdate();
                        pstmt.close();

                        // Only the edit path checks this gate. The add path below saves all five
                        // schedules for every new profile.
                        if (scheduleType.equalsIgnoreCase("1")) {
                            // The position in this array fixes InventoryType 1 to 5. Request
                            // fields are named with the prefix, e.g. "hwEnable",
                            // "hwSchedulerInfoID", "hwsheduleRepeat", "hwSched", "hwpoll",
                            // "hwdatetime".
                            String[] schArray = {"hw", "sw", "cd", "ft", "extsw"};
                            // Each pass handles one inventory type for this site and profile,
                            // writing its detail row and then its mapping call.
                            for (int j = 0; j < schArray.length; j++) {

                                // Declared inside the loop, so each inventory type starts from
                                // zero and takes nothing from the previous type.
                                int return_SchedInfoID = 0, int_SchedulerInfoID = 0, schedulerType = 0, InventoryType = 0, isEnabled = 0;
                                String InventoryPollInterval = "0";
                                String InventoryOnceScheduleTime = "0000-00-00 00:00:00";
                                if (schArray[j].equalsIgnoreCase("hw")) {
                                    InventoryType = 1;
                                } else if (schArray[j].equalsIgnoreCase("sw")) {
                                    InventoryType = 2;
                                } else if (schArray[j].equalsIgnoreCase("cd")) {
                                    InventoryType = 3;
                                } else if (schArray[j].equalsIgnoreCase("ft")) {
                                    InventoryType = 4;
                                } else if (schArray[j].equalsIgnoreCase("extsw")) {
                                    InventoryType = 5;
                                }
                                // A missing or non-numeric Enable field throws, ending the request
                                // after earlier sites were already written.
                                isEnabled = Integer.parseInt(request.getParameter(schArray[j] + "Enable"));
                                // An empty SchedulerInfoID is treated as 0. Any other value must
                                // parse as an integer, or the request ends in the error reply.
                                if (request.getParameter(schArray[j] + "SchedulerInfoID").equals("")) {
                                    int_SchedulerInfoID = 0;
                                } else {
                                    int_SchedulerInfoID = Integer.parseInt(request.getParameter(schArray[j] + "SchedulerInfoID"));
                                }
                                // A repeat other than once or custom saves type 1 with a scheduler
                                // info id. "custom" saves type 2 with the poll interval. "once" or
                                // no repeat keeps type 0 with the datetime. A disabled type keeps
                                // all the zero defaults.
                                if (isEnabled == 1) {
                                    // The repeat test reads sheduleRepeat, spelled as the request
                                    // sends it. An enabled type with no repeat falls to the once
                                    // case and saves its datetime field.
                                    if (request.getParameter(schArray[j] + "sheduleRepeat") != null
                                            && !request.getParameter(schArray[j] + "sheduleRepeat").equalsIgnoreCase("once")
                                            && !request.getParameter(schArray[j] + "sheduleRepeat").equalsIgnoreCase("custom")) {
                                        // A Sched of "0" or no Sched keeps the existing scheduler
                                        // info id without saving it again.
                                        if (request.getParameter(schArray[j] + "Sched") != null
                                                && !request.getParameter(schArray[j] + "Sched").equals("0")) {
                                            // The id returned by multiScheduleSaving replaces the
                                            // submitted one and is stored as this type's
                                            // SchedulerInfoID.
                                            return_SchedInfoID = Sapphire.multiScheduleSaving(int_SchedulerInfoID, isEdit, profilename, request, conn, individualSite[k], schArray[j]);
                                        } else {
                                            return_SchedInfoID = int_SchedulerInfoID;
                                        }
                                        InventoryPollInterval = "0";
                                        schedulerType = 1;
                                    } else if (request.getParameter(schArray[j] + "sheduleRepeat") != null
                                            && request.getParameter(schArray[j] + "sheduleRepeat").equalsIgnoreCase("custom")) {
                                        // The custom poll interval is stored as submitted text.
                                        // The replicated text wraps it in quotes after sqlText.
                                        InventoryPollInterval = request.getParameter(schArray[j] + "poll");
                                        schedulerType = 2;
                                    } else {
                                        // A once schedule keeps type 0 and the submitted datetime,
                                        // which the update converts from the user's zone.
                                        InventoryOnceScheduleTime = request.getParameter(schArray[j] + "datetime");
                                    }
                                }
                                // A once-time is converted from the user's MySQL time zone to the
                                // server's global zone. The zero-date sentinel is passed through
                                // as is instead of going through CONVERT_TZ. For example, 10:00 in
                                // a zone one hour ahead of the server is stored as 09:00.
                                queryString = "Update inventoryschedulerconfigdetails set SchedulerInfoID =" + return_SchedInfoID + ", "
                                        + "InventoryPollInterval='" + sqlText(InventoryPollInterval) + "', InventoryOnceScheduleTime=if('" + sqlText(InventoryOnceScheduleTime) + "'='0000-00-00 00:00:00','0000-00-00 00:00:00',"
                                        + "date_format(CONVERT_TZ('" + sqlText(InventoryOnceScheduleTime) + "','" + sqlText(mysqlTimezone) + "',@@global.time_zone),'%Y-%m-%d %H:%i:%s')),"
                                        + " LastSubmittedTime=now(), ScheduleType=" + schedulerType + ", isEnabled=" + isEnabled + " where siteid=" + sqlNumbers(individualSite[k])
                                        + " and configprofileid=" + sqlNumbers(profileid) + " and inventorytype=" + InventoryType;

                                pstmt = conn.prepareStatement("Update inventoryschedulerconfigdetails set SchedulerInfoID =?, "
                                        + "InventoryPollInterval=?, InventoryOnceScheduleTime=if(?='0000-00-00 00:00:00','0000-00-00 00:00:00',"
                                        + "date_format(CONVERT_TZ(?,?,@@global.time_zone),'%Y-%m-%d %H:%i:%s')),"
                                        + " LastSubmittedTime=now(), ScheduleType=?, isEnabled=? where siteid=? and configprofileid=? and inventorytype=?");
                                // Parameter positions follow the ? marks: scheduler id, poll, the
                                // once-time twice, the zone, type and enabled flag, then site,
                                // profile and inventory type in the WHERE.
                                pstmt.setInt(1, return_SchedInfoID);
                                pstmt.setString(2, InventoryPollInterval);
                                // The same time is bound twice because it appears twice in the
                                // statement: once in the sentinel test and once in CONVERT_TZ.
                                pstmt.setString(3, InventoryOnceScheduleTime);
                                pstmt.setString(4, InventoryOnceScheduleTime);
                                // The user's zone is the CONVERT_TZ source, and the server's
                                // global zone is the target.
                                pstmt.setString(5, mysqlTimezone);
                                pstmt.setInt(6, schedulerType);
                                pstmt.setInt(7, isEnabled);
                                pstmt.setString(8, individualSite[k]);
                                pstmt.setString(9, profileid);
                                pstmt.setInt(10, InventoryType);
                                pstmt.executeUpdate();
                                pstmt.close();
                                sapphireObj.replicateConfigData(individualSite[k], queryString, telantName);
                                // The mode passed first is chosen below from newProfileSelected
                                // and the Sched flag. With a new selection and Sched 1 it is 3;
                                // with no selection and Sched 1 it is 2 with '0'; with a selection
                                // and Sched 0 it is 1. Any other pair closes the statement without
                                // running it.
                                pstmt = conn.prepareStatement("call DynamicSystemProfilemappingforInventory(?,?,?,?,?)");
                                pstmt.setInt(1, 3);
                                pstmt.setString(2, individualSite[k]);
                                // newProfileSelected is bound as text. The mode 2 case below binds
                                // "0" in its place before executing.
                                pstmt.setString(3, request.getParameter("newProfileSelected"));
                                pstmt.setString(4, profileid);
                                pstmt.setInt(5, InventoryType);

                                // Sched "1" with a selection maps the selected systems with mode
                                // 3. The selection and the Sched flag are read again for each
                                // inventory type.
                                if (!request.getParameter("newProfileSelected").equals("") && request.getParameter(schArray[j] + "Sched").equals("1")) {
                                    queryString = "call DynamicSystemProfilemappingforInventory(3," + sqlNumbers(individualSite[k]) + ",'" + sqlText(request.getParameter("newProfileSelected")) + "',"
                                            + sqlNumbers(profileid) + ",'" + InventoryType + "')";
                                    sapphireObj.replicateConfigData(individualSite[k], queryString, telantName);
                                    // As in the other two cases, the replication text is queued
                                    // before the local call runs.
                                    pstmt.executeUpdate();
                                } else if (request.getParameter("newProfileSelected").equals("") && request.getParameter(schArray[j] + "Sched").equals("1")) {
                                    queryString = "call DynamicSystemProfilemappingforInventory(2," + sqlNumbers(individualSite[k]) + "," + "'0'," + sqlNumbers(profileid) + ",'" + InventoryType + "')";
                                    sapphireObj.replicateConfigData(individualSite[k], queryString, telantName);
                                    pstmt.setInt(1, 2);
                                    pstmt.setString(3, "0");
                                    pstmt.executeUpdate();
                                } else if (!request.getParameter("newProfileSelected").equals("") && request.getParameter(schArray[j] + "Sched").equals("0")) {
                                    queryString = "call DynamicSystemProfilemappingforInventory(1," + sqlNumbers(individualSite[k]) + ",'" + sqlText(request.getParameter("newProfileSelected")) + "',"
                                            + sqlNumbers(profileid) + ",'" + InventoryType + "')";
                                    sapphireObj.replicateConfigData(individualSite[k], queryString, telantName);
                                    pstmt.setInt(1, 1);
                                    pstmt.executeUpdate();
                                }
                                // The statement is closed whether or not one of the three cases
                                // executed it.
                                pstmt.close();
                            }
                        }
                        // Systems removed from this profile that are not hand-mapped return to
                        // profile 1 and are remapped for types '1,2,3,4,5'.
                        if (request.getParameter("removedProfile") != null && !request.getParameter("removedProfile").equals("")) {
                            // Only systems from removedProfile that still hold this profile and
                            // are not mapped by hand are collected.
                            pstmt = conn.prepareStatement("select systemid from inventorymaster where siteid=? and  find_in_set(systemid,?) and usermappedprofile=0 and configprofileid=?");
                            pstmt.setString(1, individualSite[k]);
                            pstmt.setString(2, request.getParameter("removedProfile"));
                            pstmt.setString(3, profileid);
                            rs = pstmt.executeQuery();
                            String systemIds = "";
                            // Builds "4,7" from rows 4 and 7. That string feeds the IN list, the
                            // find_in_set update and both procedure calls.
                            while (rs.next()) {
                                if (systemIds.equals("")) {
                                    systemIds = rs.getString(1);
                                } else {
                                    systemIds = systemIds + "," + rs.getString(1);
                                }
                            }
                            rs.close();
                            pstmt.close();
                            if (systemIds.length() > 0) {
                                // The IN list here uses ids read from inventorymaster rather than
                                // text from the request.
                                queryString = "update inventorymaster set configprofileid=1 where siteid=" + sqlNumbers(individualSite[k]) + " and systemid in (" + systemIds + ")";
                                sapphireObj.replicateConfigData(individualSite[k], queryString, telantName);
                                pstmt = conn.prepareStatement("update inventorymaster set configprofileid=1 where siteid=? and  find_in_set (systemid,?)");
                                pstmt.setString(1, individualSite[k]);
                                pstmt.setString(2, systemIds);
                                pstmt.executeUpdate();
                                pstmt.close();
                                queryString = "call DynamicSystemProfilemappingforInventory(1," + sqlNumbers(individualSite[k]) + ",'" + systemIds + "',1," + "'1,2,3,4,5')";
                                sapphireObj.replicateConfigData(individualSite[k], queryString, telantName);
                                // Mode 1 with target profile 1 and all five types remaps the
                                // systems just reset to profile 1, matching the text queued just
                                // above.
                                pstmt = conn.prepareStatement("call DynamicSystemProfilemappingforInventory(1,?,?,1," + "'1,2,3,4,5')");
                                pstmt.setString(1, individualSite[k]);
                                pstmt.setString(2, systemIds);
                                pstmt.executeUpdate();
                                pstmt.close();
                            }
                        }
                    }
                } else {
                    if (selectedSite.equalsIgnoreCase("All")) {
                        Sapphire tempObj = new Sapphire();
                        // The add path passes false to getAllSitesList, where UpdateGroup passes
                        // true. Either way the result is split on commas below.
                        selectedSite = tempObj.getAllSitesList((String) request.getSession().getAttribute("LOGGEDUSERID"), false, telantName);
                    }
                    selectedSite.split(",");
                    // One new ConfigProfileID is created per site, so "1,2" gives two profiles
                    // with the same name.
                    String[] tempSiteIDs = selectedSite.split(",");
                    String configProfileid = "";
                    // Each site gets its own generated ConfigProfileID. After the loop, profileid
                    // holds the last site's id.
                    for (int k = 0; k < tempSiteIDs.length; k++) {
                        // inserting new profile into db
                        pstmt = conn.prepareStatement("Insert into inventoryschedulerconfigmaster (SiteID, ConfigProfileName, IsEnabled) values (?,?,1)",
                                PreparedStatement.RETURN_GENERATED_KEYS);
                        pstmt.setString(1, tempSiteIDs[k]);
                        pstmt.setString(2, profilename);
                        pstmt.executeUpdate();
                        rs = pstmt.getGeneratedKeys();
                        if (rs.next()) {
                            configProfileid = rs.getString(1);
                            profileid = configProfileid;
                        }
                        rs.close();
                        pstmt.close();
                        // The replicated insert carries the generated ConfigProfileID, so the
                        // replica uses the same key as the local row.
                        queryString = "Insert into inventoryschedulerconfigmaster (SiteID, ConfigProfileID, ConfigProfileName, IsEnabled) values("
                                + sqlNumbers(tempSiteIDs[k]) + "," + configProfileid + ",'" + sqlText(profilename) + "',1)";
                        sapphireObj.replicateConfigData(tempSiteIDs[k], queryString, telantName);

                        // Systems are moved only on this site. The single site id goes into an IN
                        // list in the replicated text and into find_in_set locally.
                        queryString = "update inventorymaster set configprofileid=" + profileid + " where siteid in ("
                                + sqlNumbers(tempSiteIDs[k]) + ") and systemid in (" + sqlNumbers(hostProfiles) + ") and UserMappedProfile=0 and managenode=1";
                        sapphireObj.replicateConfigData(tempSiteIDs[k], queryString, telantName);
                        pstmt1 = conn.prepareStatement("update inventorymaster set configprofileid=? where find_in_set(siteid,?) "
                                + "and  find_in_set (systemid,?) and UserMappedProfile=0 and managenode=1");
                        pstmt1.setString(1, profileid);
                        pstmt1.setString(2, tempSiteIDs[k]);
                        pstmt1.setString(3, hostProfiles);
                        pstmt1.executeUpdate();
                        pstmt1.close();

                        // Same five prefixes in the same order as the edit path, so InventoryType
                        // 1 to 5 lines up with the same request fields in both.
                        String[] schArray = {"hw", "sw", "cd", "ft", "extsw"};
                        for (int j = 0; j < schArray.length; j++) {
                            int return_SchedInfoID = 0, int_SchedulerInfoID = 0, schedulerType = 0, InventoryType = 0, isEnabled = 0;
                            String InventoryPollInterval = "0";
                            String InventoryOnceScheduleTime = "0000-00-00 00:00:00";
                            if (schArray[j].equalsIgnoreCase("hw")) {
                                InventoryType = 1;
                            } else if (schArray[j].equalsIgnoreCase("sw")) {
                                InventoryType = 2;
                            } else if (schArray[j].equalsIgnoreCase("cd")) {
                                InventoryType = 3;
                            } else if (schArray[j].equalsIgnoreCase("ft")) {
                                InventoryType = 4;
                            } else if (schArray[j].equalsIgnoreCase("extsw")) {
                                InventoryType = 5;
                            }
                            // Each of the five Enable fields must be an integer for every site.
                            // Otherwise parseInt throws, and later sites are not created.
                            isEnabled = Integer.parseInt(request.getParameter(schArray[j] + "Enable"));
                            if (request.getParameter(schArray[j] + "SchedulerInfoID").equals("")) {
                                int_SchedulerInfoID = 0;
                            } else {
                                int_SchedulerInfoID = Integer.parseInt(request.getParameter(schArray[j] + "SchedulerInfoID"));
                            }
                            if (isEnabled == 1) {
                                if (request.getParameter(schArray[j] + "sheduleRepeat") != null && !request.getParameter(schArray[j] + "sheduleRepeat").equalsIgnoreCase("once")
                                        && !request.getParameter(schArray[j] + "sheduleRepeat").equalsIgnoreCase("custom")) {
                                    // When creating, schedules are always saved with isEdit 0, and
                                    // the Sched flag is not checked.
                                    return_SchedInfoID = Sapphire.multiScheduleSaving(int_SchedulerInfoID, isEdit, profilename, request, conn, tempSiteIDs[k], schArray[j]);
                                    InventoryPollInterval = "0";
                                    schedulerType = 1;
                                } else if (request.getParameter(schArray[j] + "sheduleRepeat") != null && request.getParameter(schArray[j] + "sheduleRepeat").equalsIgnoreCase("custom")) {
                                    InventoryPollInterval = request.getParameter(schArray[j] + "poll");
                                    schedulerType = 2;
                                } else {
                                    InventoryOnceScheduleTime = request.getParameter(schArray[j] + "datetime");
                                }

                            }
                            // Each inventory type gets its own detail row. Its generated Sno is
                            // copied into the replicated insert so replicas keep the same key.
                            pstmt = conn.prepareStatement("Insert into inventoryschedulerconfigdetails "
                                    + "(SiteID, ConfigProfileID, InventoryType, SchedulerInfoID, InventoryPollInterval, InventoryOnceScheduleTime, LastSubmittedTime, ScheduleType, isEnabled) "
                                    + "values(?,?,?,?,?,if(?='0000-00-00 00:00:00','0000-00-00 00:00:00',date_format(CONVERT_TZ(?,?,@@global.time_zone),'%Y-%m-%d %H:%i:%s')),now(),?,?)",
                                    PreparedStatement.RETURN_GENERATED_KEYS);
                            pstmt.setString(1, tempSiteIDs[k]);
                            // configProfileid is this site's new id, which profileid also holds
                            // after the insert above.
                            pstmt.setString(2, configProfileid);
                            pstmt.setInt(3, InventoryType);
                            pstmt.setInt(4, return_SchedInfoID);
                            pstmt.setString(5, InventoryPollInterval);
                            pstmt.setString(6, InventoryOnceScheduleTime);
                            pstmt.setString(7, InventoryOnceScheduleTime);
                            pstmt.setString(8, mysqlTimezone);
                            pstmt.setInt(9, schedulerType);
                            pstmt.setInt(10, isEnabled);
                            pstmt.executeUpdate();
                            rs = pstmt.getGeneratedKeys();
                            String sno = "";
                            if (rs.next()) {
                                sno = rs.getString(1);
                            }
                            rs.close();
                            pstmt.close();
                            queryString = "Insert into inventoryschedulerconfigdetails "
                                    + "(Sno, SiteID, ConfigProfileID, InventoryType, SchedulerInfoID, InventoryPollInterval, InventoryOnceScheduleTime, LastSubmittedTime, ScheduleType, isEnabled) "
                                    + "values(" + sno + "," + sqlNumbers(tempSiteIDs[k]) + "," + configProfileid + "," + InventoryType + "," + return_SchedInfoID + "," + sqlNumbers(InventoryPollInterval)
                                    + ",if('" + sqlText(InventoryOnceScheduleTime) + "'='0000-00-00 00:00:00','0000-00-00 00:00:00',date_format(CONVERT_TZ('" + sqlText(InventoryOnceScheduleTime) + "','"
                                    + sqlText(mysqlTimezone) + "',@@global.time_zone),'%Y-%m-%d %H:%i:%s')),now()," + schedulerType + "," + isEnabled + ")";
                            sapphireObj.replicateConfigData(tempSiteIDs[k], queryString, telantName);
                        }
                        // The new profile is mapped with mode 2 and '0' for all five inventory
                        // types.
                        queryString = "call DynamicSystemProfilemappingforInventory(2," + sqlNumbers(tempSiteIDs[k]) + ","
                                + "'0'," + profileid + ",'1,2,3,4,5')";
                        sapphireObj.replicateConfigData(tempSiteIDs[k], queryString, telantName);
                        // '1,2,3,4,5' names every InventoryType used above, so the call maps the
                        // new profile for all five types at once.
                        pstmt = conn.prepareStatement("call DynamicSystemProfilemappingforInventory(2,?,'0',?,'1,2,3,4,5')");
                        pstmt.setString(1, tempSiteIDs[k]);
                        pstmt.setString(2, profileid);
                        pstmt.executeUpdate();
                        pstmt.close();
                    }
                }
                // This update has no site filter. It is replicated to and run for each selected
                // site in turn, with one MOF signal per site. A once-time 60 seconds in the past
                // still matches; one 3 minutes in the past does not.
                String[] tempSiteIDs = selectedSite.split(",");
                // The loop runs once per entry of selectedSite, which by now has passed the
                // letter, digit and comma filter or been replaced by the site list.
                for (int i = 0; i < tempSiteIDs.length; i++) {
                	//Updating the inventory scheduler and adding to replication table  
                    queryString = "update   inventoryschedulerdatatable isdt inner join inventorymaster i  on isdt.systemid =i.systemid inner"
                            + " join inventoryschedulerconfigdetails iscd on i.configprofileid =iscd.configprofileid and "
                            + "isdt.inventorytype =iscd.inventorytype set isdt.scheduletime =iscd.InventoryOnceScheduleTime, "
                            + "iscd.lastsubmittedtime =now(),isdt.isscheduled =1 where iscd.schedulerinfoid = 0 and iscd.ScheduleType = 0 "
                            + "and iscd.InventoryOnceScheduleTime >= now() -interval 120 second;";
                    // Here, as in the edit path's other updates, the text is queued before the
                    // local run.
                    sapphireObj.replicateConfigData(tempSiteIDs[i], queryString, telantName);
                   //Updating the inventory scheduler query executed 
                    pstmt = conn.prepareStatement(queryString);
                    pstmt.executeUpdate();
                    pstmt.close();
                    SignalClient sc = new SignalClient();
    				sc.SendSignal(5001, 0x05);
                }
            } // validating host profiles name present or not
            else if (request.getParameter("inventorySchedule") != null && request.getParameter("inventorySchedule").equalsIgnoreCase("isNameExist")) {
                // The reply is this count, so any value other than "0" means another profile of
                // the site already uses the name.
                int isExists = 0;
                String profileName = request.getParameter("profilename");
                String profileID = request.getParameter("profileid");
                String siteID = request.getParameter("SelectedSite");
                //Checks whether the configprofile already exist or not
                pstmt = conn.prepareStatement("select count(ConfigProfileID) from inventoryschedulerconfigmaster where "
                        + "ConfigProfileName =? and SiteID = ? and ConfigProfileID!=?");
                pstmt.setString(1, profileName);
                pstmt.setString(2, siteID);
                // The third value excludes the profile being edited, so saving a profile under its
                // own name counts as free.
                pstmt.setString(3, profileID);
                rs = pstmt.executeQuery();
                if (rs.next()) {
                    isExists = rs.getInt(1);
                }
                rs.close();
                pstmt.close();
                // The reply is the count as text; "0" means the name is free.
                returnvalue = isExists + "";
                returnValueType = "AjaxCall";
            } // deleting profiles 
            else if (request.getParameter("inventorySchedule") != null && request.getParameter("inventorySchedule").equalsIgnoreCase("delete")) {
                selectedSite = request.getParameter("SelectedSite");
                if (selectedSite == null || !selectedSite.matches("^[A-Za-z0-9,]+$")) {
                    selectedSite = "0";
                }
                returnValueType = "InventoryScheduler_List.jsp?SelectedSite=" + selectedSite;
                String configID = "";
                // The accessmodules values are joined with commas and then split by site in
                // siteIDAndProfileIDSeparator.
                String[] preferences = request.getParameterValues("accessmodules");
                for (String id : preferences) {
                    if (configID.equals("")) {
                        configID = id;
                    } else {
                        configID = configID + "," + id;
                    }
                }
                // The separator returns a map from site id to id list, and both loops below walk
                // it.
                HashMap<Integer, ArrayList<String>> siteIDConfigID = itam.siteIDAndProfileIDSeparator(configID);
                Set<Integer> keys = siteIDConfigID.keySet();
                for (Integer key : keys) {
                    ArrayList<String> configIdsArray = siteIDConfigID.get(key);
                    for (int i = 0; i < configIdsArray.size(); i++) {
                        String systemIds = "";
                        // The systems are collected before the profile is reset, so the procedure
                        // can remap exactly these systems.
                        pstmt = conn.prepareStatement("select systemid from inventorymaster where siteid=? and configprofileid=?");
                        // The systems are read with the site bound as an integer key and the
                        // profile id as text.
                        pstmt.setInt(1, key);
                        pstmt.setString(2, configIdsArray.get(i));
                        rs = pstmt.executeQuery();
                        while (rs.next()) {
                            if (systemIds.equals("")) {
                                systemIds = rs.getString(1);
                            } else {
                                systemIds = systemIds + "," + rs.getString(1);
                            }
                        }
                        rs.close();
                        pstmt.close();
                        // setting the default profile to inventory master
                        pstmt = conn.prepareStatement(
                                "update inventorymaster set configprofileid=1, usermappedprofile=0 where siteid=? and configprofileid=?");
                        // Clearing usermappedprofile lets the edit, add and unmap branches, which
                        // filter on usermappedprofile=0, move these systems later.
                        pstmt.setInt(1, key);
                        pstmt.setString(2, configIdsArray.get(i));
                        pstmt.executeUpdate();
                        pstmt.close();
                        
                        queryString = "update inventorymaster set configprofileid=1, usermappedprofile=0 where siteid=" + key
                                + " and configprofileid=" + sqlNumbers(configIdsArray.get(i));
                        sapphireObj.replicateConfigData(key + "", queryString, telantName);
                        // remapping the systems to the default profile
                        pstmt = conn.prepareStatement("call DynamicSystemProfilemappingforInventory(1,?,?,1,'1,2,3,4,5')");
                        pstmt.setInt(1, key);
                        // With no systems on the profile, the procedure still runs and receives an
                        // empty list.
                        pstmt.setString(2, systemIds);
                        pstmt.executeUpdate();
                        pstmt.close();
                        // The system list in this text comes from inventorymaster rows read above,
                        // not from the request.
                        queryString = "call DynamicSystemProfilemappingforInventory(1," + key + ",'" + systemIds + "',1," + "'1,2,3,4,5')";
                        sapphireObj.replicateConfigData(key + "", queryString, telantName);
                        queryString = "delete from inventoryschedulerconfigmaster where configprofileid = "
                                + sqlNumbers(configIdsArray.get(i)) + " and siteid=" + key;
                        //profile deleting for individual sites
                        pstmt = conn.prepareStatement("delete from inventoryschedulerconfigmaster where configprofileid = ? and siteid=?");
                        pstmt.setString(1, configIdsArray.get(i));
                        pstmt.setInt(2, key);
                        // The replication query is queued before the local delete runs. If the
                        // delete throws, the replayed query is already recorded.
                        sapphireObj.replicateConfigData(key + "", queryString, telantName);
                        pstmt.executeUpdate();
                        pstmt.close();
                    }
                }
            } // enabling profilename from UI
            else if (request.getParameter("inventorySchedule") != null && request.getParameter("inventorySchedule").equalsIgnoreCase("enable")) {
                selectedSite = request.getParameter("SelectedSite");
                if (selectedSite == null || !selectedSite.matches("^[A-Za-z0-9,]+$")) {
                    selectedSite = "0";
                }
                returnValueType = "InventoryScheduler_List.jsp?SelectedSite=" + selectedSite;
                String[] preferences = request.getParameterValues("accessmodules");
                String configID = "";
                for (String id : preferences) {
                    if (configID.equals("")) {
                        configID = id;
                    } else {
                        configID = configID + "," + id;
                    }
                }
                HashMap<Integer, ArrayList<String>> siteIDConfigID = itam.siteIDAndProfileIDSeparator(configID);
                Set<Integer> keys = siteIDConfigID.keySet();
                // One prepared update serves every site and id pair. Both parameters are bound
                // again each time, and the statement is closed after both loops.
                pstmt = conn.prepareStatement("update inventoryschedulerconfigmaster set isenabled=1 where configprofileid =? and siteid=?");
                for (Integer key : keys) {
                    ArrayList<String> configIdsArray = siteIDConfigID.get(key);
                    for (int i = 0; i < configIdsArray.size(); i++) {
                        pstmt.setString(1, configIdsArray.get(i));
                        pstmt.setInt(2, key);
                        pstmt.executeUpdate();
                        // Each enabled id is queued for its own site key, one replicated update
                        // per id.
                        queryString = "update inventoryschedulerconfigmaster set isenabled=1 where configprofileid = " + sqlNumbers(configIdsArray.get(i)) + " and siteid=" + key;
                        sapphireObj.replicateConfigData(key + "", queryString, telantName);
                    }
                }
                pstmt.close();
            } // disabling profiles from UI
            else if (request.getParameter("inventorySchedule") != null && request.getParameter("inventorySchedule").equalsIgnoreCase("disable")) {
                selectedSite = request.getParameter("SelectedSite");
                if (selectedSite == null || !selectedSite.matches("^[A-Za-z0-9,]+$")) {
                    selectedSite = "0";
                }
                returnValueType = "InventoryScheduler_List.jsp?SelectedSite=" + selectedSite;
                String[] preferences = request.getParameterValues("accessmodules");
                String configID = "";
                for (String id : preferences) {
                    if (configID.equals("")) {
                        configID = id;
                    } else {
                        configID = configID + "," + id;
                    }
                }
                HashMap<Integer, ArrayList<String>> siteIDConfigID = itam.siteIDAndProfileIDSeparator(configID);
                Set<Integer> keys = siteIDConfigID.keySet();
                // Mirror of the enable branch with isenabled=0. It splits the same accessmodules
                // values in the same way.
                pstmt = conn.prepareStatement("update inventoryschedulerconfigmaster set isenabled=0 where configprofileid = ? and siteid=?");
                for (Integer key : keys) {
                    ArrayList<String> configIdsArray = siteIDConfigID.get(key);
                    for (int i = 0; i < configIdsArray.size(); i++) {
                        pstmt.setString(1, configIdsArray.get(i));
                        pstmt.setInt(2, key);
                        pstmt.executeUpdate();
                        queryString = "update inventoryschedulerconfigmaster set isenabled=0 where configprofileid = "+ sqlNumbers(configIdsArray.get(i)) +" and siteid = "+ key;
                        sapphireObj.replicateConfigData(key +"", queryString, telantName);
                    }
                }
                pstmt.close();
            } // unmapping systems from their profile
            else if (request.getParameter("inventorySchedule") != null && request.getParameter("inventorySchedule").equalsIgnoreCase("unmap")) {
                // Starts empty and is not changed in this branch, so a successful unmap replies
                // with an empty body.
                returnvalue = "";
                returnValueType = "AjaxCall";
                String unmappedSystems = "";
                // selectedSite is not filtered here. It is bound in the local statements and
                // passed through sqlNumbers in the replicated text.
                selectedSite = request.getParameter("SelectedSite");
                if (request.getParameter("unmappedSystems") != null) {
                    unmappedSystems = request.getParameter("unmappedSystems");
                }
                String[] tempSiteIDs = selectedSite.split(",");
                for (int i = 0; i < tempSiteIDs.length; i++) {
                    // With no unmappedSystems nothing changes, and the reply is an empty string.
                    if (unmappedSystems.length() > 0) {
                        String systemids = "";
                        // Only systems not mapped by hand are collected, which matches the reset
                        // below.
                        pstmt = conn.prepareStatement("Select systemid from inventorymaster where siteid=? and  find_in_set (systemid,?) and usermappedprofile=0");
                        pstmt.setString(1, tempSiteIDs[i]);
                        pstmt.setString(2, unmappedSystems);
                        rs = pstmt.executeQuery();
                        // Builds the comma list of systems that will be reset, used afterwards for
                        // the remap call.
                        while (rs.next()) {
                            if (systemids.length() > 0) {
                                systemids = systemids + "," + rs.getString(1);
                            } else {
                                systemids = rs.getString(1);
                            }
                        }
                        rs.close();
                        pstmt.close();
                        //updating the inventory master
                        queryString = "Update inventorymaster set configprofileid=1 where siteid=" + sqlNumbers(tempSiteIDs[i])
                                + " and systemid in (" + sqlNumbers(unmappedSystems) + ") and usermappedprofile=0";
                        sapphireObj.replicateConfigData(tempSiteIDs[i], queryString, telantName);
                        // This reset uses the request's list and usermappedprofile=0, so it
                        // touches the same systems the select above collected.
                        pstmt = conn.prepareStatement("Update inventorymaster set configprofileid=1 where siteid=? and  find_in_set (systemid,?) and usermappedprofile=0");
                        pstmt.setString(1, tempSiteIDs[i]);
                        pstmt.setString(2, unmappedSystems);
                        pstmt.executeUpdate();
                        pstmt.close();
                        // The remap call runs only when the select found systems. The reset above
                        // runs whenever unmappedSystems is not empty.
                        if (systemids.length() > 0) {
                            queryString = "call DynamicSystemProfilemappingforInventory(1," + sqlNumbers(tempSiteIDs[i]) + ",'" + systemids + "',1," + "'1,2,3,4,5')";
                            sapphireObj.replicateConfigData(tempSiteIDs[i], queryString, telantName);
                            pstmt = conn.prepareStatement("call DynamicSystemProfilemappingforInventory(1,?,?,1," + "'1,2,3,4,5')");
                            pstmt.setString(1, tempSiteIDs[i]);
                            pstmt.setString(2, systemids);
                            pstmt.executeUpdate();
                            pstmt.close();
                        }
                    }
                }
            } // updating the software metering settings
            else if (request.getParameter("usagefrequency") != null) {
                // siteID is only the site recorded in the audit entries. The settings themselves
                // are written without any site.
                int siteID = 0;

                if (request.getParameter("SelectedSite") != null) {
                    // SelectedSite must be an integer when present; without it the audit entries
                    // use site 0.
                    siteID = Integer.parseInt(request.getParameter("SelectedSite"));
                }
                // When "default" is present, fixed values are written instead of the submitted
                // ones, with a single audit entry.
                if (request.getParameter("default") == null) {
                    String setting = request.getParameter("configSetting");
                    String samTimeInterval = request.getParameter("samTimeInterval");
                    String purgesamTimeInterval = request.getParameter("purgesamTimeInterval");
                    String meteringDays = request.getParameter("meteringDays");
                    String freqCount = request.getParameter("freqCount");
                    String rarelyCount = request.getParameter("rarelyCount");
                    String uninstallValue = request.getParameter("uninstallValue");
                    String graceDyas = request.getParameter("graceDays");
                    
                    // Each stored value is read before any write, so every audit entry compares
                    // the request against what was saved.
                    String oldsetting = itam.getSettingvalue("SOFTWARE_METER_STATUS",telantName);
					String oldsamTimeInterval = itam.getSettingvalue("SOFTWARE_METER_COLLECTION_TIME",telantName);
					String oldpurgesamTimeInterval = itam.getSettingvalue("SOFTWARE_METER_DATA_PURGE_INTERVAL",telantName);
					String oldmeteringDays = itam.getSettingvalue("SOFTWARE_USAGE_SAMPLE_TIME",telantName);
					String oldfreqCount = itam.getSettingvalue("SOFTWARE_USAGE_FREQUENTLY",telantName);
					String oldrarelyCount = itam.getSettingvalue("SOFTWARE_USAGE_RARELY",telantName);
					String olduninstallValue = itam.getSettingvalue("SOFTWARE_AUTO_APPROVE_UNINSTALLATION",telantName);
					String oldgraceDyas = itam.getSettingvalue("SOFTWARE_UNINSTALL_GRACE_PERIOD",telantName);

					// Values are compared as text. Enable flags are shown as Disabled when toInt
					// gives 0 (for "0" or non-numeric text) and as Enabled otherwise.
					if(!setting.equals(oldsetting)){
						alcd = new AuditlogConfigDetail(siteID, 70, 0, "Software Metering Settings", NumberUtils.toInt(oldsetting)
    							 == 0 ? "Disabled"  : "Enabled", NumberUtils.toInt(setting)
    							 == 0 ? "Disabled"  : "Enabled" , userID,
    							ipAddress, 2,"Software metering feature");
						auditList.add(alcd);
					}
					
					// Numeric settings are audited with their raw old and new text, for example
					// "60" to "90" for the collection interval.
					if(!oldsamTimeInterval.equals(samTimeInterval)){
						alcd = new AuditlogConfigDetail(siteID, 70, 0, "Software Metering Settings", oldsamTimeInterval, 
								samTimeInterval, userID,
      							ipAddress, 2,"Data collection interval");
        				auditList.add(alcd);
					}
					
					if(!oldpurgesamTimeInterval.equals(purgesamTimeInterval)){
						alcd = new AuditlogConfigDetail(siteID, 70, 0, "Software Metering Settings", oldpurgesamTimeInterval, 
								purgesamTimeInterval, userID,
      							ipAddress, 2,"Data purge interval");
        				auditList.add(alcd);
					}
					
					if(!oldmeteringDays.equals(meteringDays)){
						alcd = new AuditlogConfigDetail(siteID, 70, 0, "Software Metering Settings", oldmeteringDays,
								meteringDays, userID,
      							ipAddress, 2,"Sample data period");
        				auditList.add(alcd);
					}

					if(!oldfreqCount.equals(freqCount)){
						alcd = new AuditlogConfigDetail(siteID, 70, 0, "Software Metering Settings", oldfreqCount, 
								freqCount, userID,
      							ipAddress, 2,"Frequently Used : Usage count greater than or equal to");
        				auditList.add(alcd);
					}
					
					if(!oldrarelyCount.equals(rarelyCount)){
						alcd = new AuditlogConfigDetail(siteID, 70, 0, "Software Metering Settings", oldrarelyCount, 
								rarelyCount, userID,
      							ipAddress, 2,"Rarely Used : Usage count less than or equal to\t");
        				auditList.add(alcd);
					}
					
					if(!olduninstallValue.equals(uninstallValue)){
						alcd = new AuditlogConfigDetail(siteID, 70, 0, "Software Metering Settings", NumberUtils.toInt(olduninstallValue)
   							 == 0 ? "Disabled"  : "Enabled", NumberUtils.toInt(uninstallValue)
   							 == 0 ? "Disabled"  : "Enabled" , userID,
     							ipAddress, 2,"Auto uninstallation of unused software");
       				auditList.add(alcd);
					}
					
					if(!oldgraceDyas.equals(graceDyas)){
						alcd = new AuditlogConfigDetail(siteID, 70, 0, "Software Metering Settings", oldgraceDyas,
								graceDyas, userID,
    							ipAddress, 2,"Grace period to trigger uninstallation");
      				auditList.add(alcd);
					}
                    
                    // The settings are written after the audit entries are collected, and the
                    // audit is inserted once at the end.
                    itam.setSettingValue(setting, "SOFTWARE_METER_STATUS",telantName);
                    // Each setting is written by its own ITAMDAO call with the tenant name, not
                    // through this request's connection.
                    itam.setSettingValue(samTimeInterval, "SOFTWARE_METER_COLLECTION_TIME",telantName);
                    itam.setSettingValue(purgesamTimeInterval, "SOFTWARE_METER_DATA_PURGE_INTERVAL",telantName);
                    itam.setSettingValue(meteringDays, "SOFTWARE_USAGE_SAMPLE_TIME",telantName);
                    itam.setSettingValue(freqCount, "SOFTWARE_USAGE_FREQUENTLY",telantName);
                    itam.setSettingValue(rarelyCount, "SOFTWARE_USAGE_RARELY",telantName);
                    itam.setSettingValue(uninstallValue, "SOFTWARE_AUTO_APPROVE_UNINSTALLATION",telantName);
                    itam.setSettingValue(graceDyas, "SOFTWARE_UNINSTALL_GRACE_PERIOD",telantName);
                } else {
                	//Restored to default values stored in configsettings 
                    itam.setSettingValue("1", "SOFTWARE_METER_STATUS",telantName);
                    // Restoring writes one summary audit entry with "--" as the old value, instead
                    // of one entry per changed setting.
                    itam.setSettingValue("60", "SOFTWARE_METER_COLLECTION_TIME",telantName);
                    itam.setSettingValue("180", "SOFTWARE_METER_DATA_PURGE_INTERVAL",telantName);
                    itam.setSettingValue("90", "SOFTWARE_USAGE_SAMPLE_TIME",telantName);
                    itam.setSettingValue("50", "SOFTWARE_USAGE_FREQUENTLY",telantName);
                    itam.setSettingValue("10", "SOFTWARE_USAGE_RARELY",telantName);
                    itam.setSettingValue("0", "SOFTWARE_AUTO_APPROVE_UNINSTALLATION",telantName);
                    itam.setSettingValue("7", "SOFTWARE_UNINSTALL_GRACE_PERIOD",telantName);
                    alcd = new AuditlogConfigDetail(siteID, 70, 0, 
                    		"Software Metering Settings", "--", "Restored to Defaults", userID,
                			ipAddress, 2,"Settings");
      				auditList.add(alcd);
                }
                // All collected entries are written with one call on this connection; the list is
                // empty when no setting changed.
                sapphire1.insertAuditLog(auditList, conn);
                returnValueType = "AjaxCall";
                returnvalue = "true";
            } //updating the profileactivestatus
            else if (request.getParameter("UpdateProfileStatus") != null) {
                // ruleID carries the site and profile ids to toggle, split into one id list per
                // site.
                HashMap<Integer, ArrayList<String>> sitePolicy = itam.siteIDAndProfileIDSeparator(request.getParameter("ruleID"));
                Set<Integer> keys = sitePolicy.keySet();
                String query = "";
                String replicateQuery = "";
                // The setting is updated locally with plain SQL once, then replicated once per
                // site below.
                pstmt = conn.prepareStatement("UPDATE configsettings SET SettingValue=now() WHERE SettingKEY=?");
                // The setting key is bound here, while the replicated text below quotes it as a
                // literal.
                pstmt.setString(1, "SWMETERING_PROFILE_LAST_UPDATED_TIME");
                pstmt.executeUpdate();
                pstmt.close();
                for (Integer key : keys) {
                    // For ids ["5","9"] this gives "5,9", used by the per-profile audit loop and
                    // by both updates for the site.
                    String profileid = sitePolicy.get(key).stream().collect(Collectors.joining(","));
                  //Query to update latest date time in SWMETERING_PROFILE_LAST_UPDATED_TIME
                    replicateQuery = "UPDATE configsettings SET SettingValue=now() WHERE SettingKEY=\"SWMETERING_PROFILE_LAST_UPDATED_TIME\"";
    				// The setting update is queued once per site in the map, while the local
    				// update above ran once for the whole request.
    				sapphireObj.replicateConfigData(key+"", replicateQuery, telantName);
                    for(String profileids : profileid.split(",")) {
                    	String ploicyName="";
                    	try (PreparedStatement ps = conn.prepareStatement("select profilename from "
                    			+ "imsprofilemaster where siteid=? and profileid=?")) {
                    		ps.setInt(1, key);
                    		ps.setString(2, profileids);
                    		try (ResultSet res = ps.executeQuery()) {
                    			if (res.next()) {
                    				ploicyName = res.getString(1);
                    			}
                    		}
                    	}
                    	// Stays 0 when the profile has no column 210 row, so such a profile is
                    	// audited as Disabled to Enabled.
                    	int oldIsEnabled = 0;
						try (PreparedStatement ps = conn.prepareStatement("select profilevalues from "
								+ "imsProfileValues where siteid=? and profileid=? and "
								+ "columnid=210")) {
							ps.setInt(1, key);
							ps.setString(2, profileids);
							try (ResultSet res = ps.executeQuery()) {
								if(res.next()) {
									// toInt gives 0 for non-numeric text, so such a stored value
									// is audited as Disabled.
									oldIsEnabled = NumberUtils.toInt(res.getString(1));
								}
							}
						}
						// The expected new value mirrors "!(select profilevalues)" in the update
						// below. 0 becomes 1 and any non-zero value becomes 0, so a stored 2 is
						// audited as Enabled to Disabled.
						int newIsEnabled = oldIsEnabled==0?1:0;
						alcd = new AuditlogConfigDetail(key,
    							69,
    							NumberUtils.toInt(profileids), "Software Metering Profile",
    							oldIsEnabled 
    							 == 0 ? "Disabled"  : "Enabled", newIsEnabled 
    							 == 0 ? "Disabled"  : "Enabled", userID,
    							ipAddress, 2, ploicyName);
						auditList.add(alcd);
                    }
                    // The replicated text uses an IN list while the local statement uses
                    // find_in_set. Both receive the same comma list, e.g. "5,9".
                    query = "update imsprofilevalues set profilevalues = !(select profilevalues)  where  profileid in("+sqlNumbers(profileid)+") and siteid="+key+" and columnid=210";
                    // !(select profilevalues) negates the row's current value, so running the
                    // toggle twice returns a profile to its first state.
                    pstmt1 = conn.prepareStatement("update imsprofilevalues set profilevalues = !(select profilevalues)  where  find_in_set(profileid, ?) and find_in_set(siteid, ?) and columnid=210");
                    pstmt1.setString(1, profileid);
                    // The single site id is bound as the find_in_set list, so it matches that site
                    // exactly.
                    pstmt1.setInt(2, key);
                    int status = pstmt1.executeUpdate();
                    pstmt1.close();
                    sapphireObj.replicateConfigData(key+"", query, telantName);

                    // Column 211 is refreshed to now() for every toggled profile.
                    query = "update imsprofilevalues set profilevalues=now() where profileid in("+sqlNumbers(profileid)+") and siteid in("+key+") and columnid=211";
                    // The column 211 refresh runs after the toggle and uses the same profile list
                    // and site.
                    pstmt1 = conn.prepareStatement("update imsprofilevalues set profilevalues=now() where  find_in_set(profileid, ?) and find_in_set(siteid, ?) and columnid=211");
                    pstmt1.setString(1, profileid);
                    pstmt1.setInt(2, key);
                    status = pstmt1.executeUpdate();
                    pstmt1.close();
                    sapphireObj.replicateConfigData(key+"", query, telantName);
                }
                sapphire1.insertAuditLog(auditList, conn);
                returnValueType = "AjaxCall";
                returnvalue = "true";
            } //changing the status of rules
            else if (request.getParameter("UpdateEmailRuleStatus") != null) {
                HashMap<Integer, ArrayList<String>> sitePolicy = itam.siteIDAndProfileIDSeparator(request.getParameter("ruleID"));
                Set<Integer> keys = sitePolicy.keySet();
                for (Integer key : keys) {
                     // Joins the site's rule ids, e.g. ["3","8"] to "3,8", for the audit loop and
                     // for the single toggle update.
                     String emailRuleIDs = sitePolicy.get(key).stream().collect(Collectors.joining(","));
                     for(String profileids : emailRuleIDs.split(",")) {
 						String ploicyName = "";
 						int oldIsEnabled = 0;
 						try (PreparedStatement ps = conn.prepareStatement("select rulename,IsEnabled from"
 								+ " software_notification_rules where siteid=? and NotificationRuleID=?")) {
 							ps.setInt(1, key);
 							ps.setString(2, profileids);
 							try (ResultSet res = ps.executeQuery()) {
 								if (res.next()) {
 									ploicyName = res.getString(1);
 									// IsEnabled is read as text and converted with toInt, so a
 									// non-numeric value counts as 0.
 									oldIsEnabled = NumberUtils.toInt(res.getString(2));
 								}
 							}
 						}
 						// This follows the "!(select IsEnabled)" flip below: 0 goes to 1, anything
 						// else goes to 0.
 						int newIsEnabled = oldIsEnabled==0?1:0;
 						alcd = new AuditlogConfigDetail(key,
     							71,
     							NumberUtils.toInt(profileids), " Email Notification Rules",
     							oldIsEnabled == 0 ? "Disabled" : "Enabled", newIsEnabled == 0 ? "Disabled" : "Enabled", userID,
     							ipAddress, 2, ploicyName);
 						auditList.add(alcd);
 					}
 					 // The entries for a site are written and the list cleared before that site's
 					 // toggle runs, so the insertAuditLog after the loop receives an empty list.
 					 sapphire1.insertAuditLog(auditList, conn);
 					 auditList.clear();
                     // The rule toggle runs on this connection only. No replicated text is built
                     // for it.
                     pstmt1 = conn.prepareStatement("update software_notification_rules set IsEnabled = !(select IsEnabled) "
                            + "where find_in_set(siteid, ?) and find_in_set(NotificationRuleID, ?)");
                     // The site key is bound as the find_in_set list for siteid, so it matches
                     // only that site.
                     pstmt1.setInt(1, key);
                     pstmt1.setString(2, emailRuleIDs);
                     pstmt1.executeUpdate();
                     pstmt1.close();
                }
                sapphire1.insertAuditLog(auditList, conn);
                returnValueType = "AjaxCall";
                returnvalue = "true";
            } //validating rule present or not in Notification rules
            else if (request.getParameter("isRuleNameExists") != null) {
                returnValueType = "AjaxCall";
                // count without GROUP BY returns exactly one row, so this default is replaced by
                // the count text.
                String isExists = "0";
                selectedSite = request.getParameter("selectedSite");
                String ruleName = request.getParameter("ruleName");
                String ruleID = request.getParameter("ruleID");
                pstmt = conn.prepareStatement("select count(RuleName) from software_notification_rules where RuleName =? and SiteID=? and NotificationRuleID!=?");
                pstmt.setString(1, ruleName);
                pstmt.setString(2, selectedSite);
                // NotificationRuleID!= excludes the rule being edited. The reply is the count as
                // text.
                pstmt.setString(3, ruleID);
                rs = pstmt.executeQuery();
                if (rs.next()) {
                    // The count is read as text and sent back unchanged, for example "2" when two
                    // other rules of the site use the name.
                    isExists = rs.getString(1);
                }
                rs.close();
                pstmt.close();
                returnvalue = isExists;
            } //adding the rules
            else if (request.getParameter("notificationRuleADD") != null) {
                selectedSite = request.getParameter("selectedSite");
                returnValueType = "MeteringNotificationRule.jsp?SelectedSite="+selectedSite;
                
                String pageType = "";
                pageType = request.getParameter("pagetype");
                String ruleName = "";
                String ruleDescription = "";
                // Defaults apply when a parameter is absent: rule type "1" and notify id "0".
                // Name, description and value default to empty text.
                String ruleType = "1";
                String notifyID = "0";
                String ruleValue = "";
                
                //stored the data into variables for add and update
                if (request.getParameter("ruleName") != null) {
                    ruleName = request.getParameter("ruleName");
                }
                if (request.getParameter("description") != null) {
                    ruleDescription = request.getParameter("description");
                }
                if (request.getParameter("ruleType") != null) {
                    ruleType = request.getParameter("ruleType");
                }
                if (request.getParameter("notifyID") != null) {
                    notifyID = request.getParameter("notifyID");
                }
                if (request.getParameter("selectedCodes") != null && !request.getParameter("selectedCodes").equals("")) {
                    ruleValue = request.getParameter("selectedCodes");
                    // selectedCodes may arrive with commas URL-encoded as %2C; they are turned
                    // back into commas.
                    ruleValue = ruleValue.replaceAll("%2C", ",");
                }
                
                // "save" inserts and "update" updates. Any other pagetype writes no rule, and the
                // audit list stays empty. AlertType 1 matches the listing filter.
                if (pageType.equalsIgnoreCase("save")) {//saving the data
                	int profileids = 0;
                    // The generated NotificationRuleID becomes the id of the add audit entry.
                    // profileids stays 0 if no key is returned.
                    pstmt = conn.prepareStatement("insert into software_notification_rules(SiteID,RuleName,Description,RuleType,RuleValue,NotifyID,AlertType)"
                            + " values(?,?,?,?,?,?,1)",PreparedStatement.RETURN_GENERATED_KEYS);

                    pstmt.setString(1, selectedSite);
                    pstmt.setString(2, ruleName);
                    pstmt.setString(3, ruleDescription);
                    pstmt.setString(4, ruleType);
                    pstmt.setString(5, ruleValue);
                    pstmt.setString(6, notifyID);
                    pstmt.executeUpdate();
                    ResultSet res = pstmt.getGeneratedKeys();
                    if(res.next()){
                    	profileids = res.getInt(1);
                    }
                    res.close();
                    pstmt.close();
                    
                    alcd = new AuditlogConfigDetail(NumberUtils.toInt(selectedSite),
							71,
							profileids, " Email Notification Rules",
							"--",
							"--", userID,
							ipAddress, 1, ruleName);
					auditList.add(alcd);
                    
                } else if (pageType.equalsIgnoreCase("update")) {//updating data
                	String ruleID = request.getParameter("ruleID");
                	// The old values start empty, so if no row matches, each new field that is not
                	// empty is audited as a change.
                	String oldRuleName = "";
                	String oldRuleDescription = "";
                	String oldRuleType = "";
                	String oldRuleValue = "";
                	String oldNotifyID = "";
                	// The columns are read by position (3 to 7) from select *. RuleName,
                	// Description, RuleType, RuleValue and NotifyID must stay in those positions
                	// of software_notification_rules.
                	try (PreparedStatement ps = conn.prepareStatement("select * from "
                			+ "software_notification_rules where siteid=? and NotificationRuleID=?")) {
                		// The site is bound as an integer here and as text in the update below.
                		// The rule id is bound as text in both.
                		ps.setInt(1, NumberUtils.toInt(selectedSite));
                		ps.setString(2, ruleID);
                		try(ResultSet res = ps.executeQuery()){
                			if(res.next()){
                				oldRuleName = res.getString(3);
                				oldRuleDescription = res.getString(4);
                				oldRuleType = res.getString(5);
                				oldRuleValue = res.getString(6);
                				oldNotifyID = res.getString(7);
                			}
                		}
                	}
                	// Each of the five fields is compared on its own, so one save can add up to
                	// five audit entries, all carrying the new rule name.
                	if(!oldRuleName.equals(ruleName)) {
                		alcd = new AuditlogConfigDetail(NumberUtils.toInt(selectedSite),
    							71,
    							NumberUtils.toInt(ruleID), "Rule Name",
    							oldRuleName,
    							ruleName, userID,
    							ipAddress, 2, ruleName);
    					auditList.add(alcd);
                	}
                	if(!oldRuleDescription.equals(ruleDescription)) {
                		alcd = new AuditlogConfigDetail(NumberUtils.toInt(selectedSite),
    							71,
    							NumberUtils.toInt(ruleID), "Rule Description",
    							oldRuleDescription,
    							ruleDescription, userID,
    							ipAddress, 2, ruleName);
    					auditList.add(alcd);
                	}
                	// For example, a change from "1" to "3" is audited as All Software to Specific
                	// Software.
                	if(!oldRuleType.equals(ruleType)) {
                		alcd = new AuditlogConfigDetail(NumberUtils.toInt(selectedSite),
    							71,
    							NumberUtils.toInt(ruleID), "Rule Type",
    							NumberUtils.toInt(oldRuleType)
    							 == 1 ? "All Software"  : NumberUtils.toInt(oldRuleType)
      							 == 2 ? "Commercial Software" : "Specific Software",
    							 NumberUtils.toInt(ruleType)
    							 == 1 ? "All Software"  : NumberUtils.toInt(ruleType)
       							 == 2 ? "Commercial Software" : "Specific Software" , 
    							userID,
    							ipAddress, 2, ruleName);
    					auditList.add(alcd);
                	}
                	// Profile names instead of ids are audited, looked up in notify_detail for the
                	// selected site.
                	if(!oldNotifyID.equals(notifyID)) {
                		// The two lookups run on this connection before the update, so the old id
                		// still names its profile.
                		alcd = new AuditlogConfigDetail(NumberUtils.toInt(selectedSite),
    							71,
    							NumberUtils.toInt(ruleID), "Notification Profile",
    							getNotificationProfileName(oldNotifyID,conn,selectedSite),
    							getNotificationProfileName(notifyID,conn,selectedSite), userID,
    							ipAddress, 2, ruleName);
    					auditList.add(alcd);
                	}
                    // The update writes all five fields even when only some changed. It runs on
                    // this connection only, with no replicated text.
                    pstmt = conn.prepareStatement("update software_notification_rules set "
                            + "RuleName=?,Description=?,RuleType=?,RuleValue=?,NotifyID=? "
                            + "where siteid=? and NotificationRuleID=?");

                    pstmt.setString(1, ruleName);
                    pstmt.setString(2, ruleDescription);
                    pstmt.setString(3, ruleType);
                    pstmt.setString(4, ruleValue);
                    pstmt.setString(5, notifyID);
                    pstmt.setString(6, selectedSite);
                    pstmt.setString(7, ruleID);
                    pstmt.executeUpdate();

                    pstmt.close();
                }
                sapphire1.insertAuditLog(auditList, conn);
            } //deleting rules
            else if (request.getParameter("deleteEmailrule") != null) {
                selectedSite = request.getParameter("selectedSite");
                returnValueType = "MeteringNotificationRule.jsp?SelectedSite="+selectedSite;
                String ruleID = "";
                // Each softwaregrp value is joined into one list and then split again by site
                // through siteIDAndProfileIDSeparator.
                String[] ruleIDArry = request.getParameterValues("softwaregrp");
                for (String id : ruleIDArry) {
                    if (ruleID.equals("")) {
                        ruleID = id;
                    } else {
                        ruleID = ruleID + "," + id;
                    }
                }
                HashMap<Integer, ArrayList<String>> siteIDruleID = itam.siteIDAndProfileIDSeparator(ruleID);
                Set<Integer> keys = siteIDruleID.keySet();
                for (Integer key : keys) {
                     // The rule ids of one site are joined for both the audit loop and the single
                     // delete.
                     String emailRuleIDs = siteIDruleID.get(key).stream().collect(Collectors.joining(","));
                     for(String profileids : emailRuleIDs.split(",")) {
 						String ploicyName = "";
 						try (PreparedStatement ps = conn.prepareStatement("select rulename from"
 								+ " software_notification_rules where siteid=? and NotificationRuleID=?")) {
 							ps.setInt(1, key);
 							ps.setString(2, profileids);
 							try (ResultSet res = ps.executeQuery()) {
 								if (res.next()) {
 									ploicyName = res.getString(1);
 								}
 							}
 						}
 						// The audit entry is collected before the rule is deleted, while its name
 						// can still be read.
 						alcd = new AuditlogConfigDetail(key,
    							71,
    							NumberUtils.toInt(profileids), "Email Notification Rules",
    							"--", 
    							"--", userID,
    							ipAddress, 3, ploicyName);
    					auditList.add(alcd);
 					 }
 					// Writing and clearing the list per site means a failure at a later site
 					// leaves the earlier sites' audits and deletes in place.
 					sapphire1.insertAuditLog(auditList, conn);
 					auditList.clear();
                    // find_in_set removes all listed rule ids of the site in one statement. No
                    // replicated text is built for it.
                    pstmt = conn.prepareStatement("Delete from software_notification_rules where siteid=? and find_in_set(NotificationRuleID, ?)");
                    pstmt.setInt(1, key);
                    pstmt.setString(2, emailRuleIDs);
                    pstmt.executeUpdate();
                    pstmt.close();
                }
            } //creating package for software meters
            else if (request.getParameter("MeteringPackageCreation") != null) {
            	String packageName = "";
                String packageDesc = "";
                String applicationName = "";
                String applicationVersion = "";
                String unInstallParam = "";
                String siteID = "";
                String query = "";
                int pkgID = 0;
                if (request.getParameter("packageName") != null) {
                    packageName = request.getParameter("packageName");
                }
                if (request.getParameter("description") != null) {
                    packageDesc = request.getParameter("description");
                }
                if (request.getParameter("applicationName") != null) {
                    applicationName = request.getParameter("applicationName");
                }
                if (request.getParameter("applicationVersion") != null) {
                    applicationVersion = request.getParameter("applicationVersion");
                }
                if (request.getParameter("unInstallParam") != null) {
                    unInstallParam = request.getParameter("unInstallParam");
                }
                if (request.getParameter("siteID") != null) {
                    siteID = request.getParameter("siteID");
                }
                // The next PackageID is the site's maximum plus one, e.g. 41 gives 42. With no
                // packages, max is NULL, getInt returns 0 and the id becomes 1.
                pstmt = conn.prepareStatement("select max(packageid) from packagemaster where siteid =?");
                // The maximum is taken per site, so two sites can each hold a package with the
                // same PackageID.
                pstmt.setString(1, siteID);
                rs = pstmt.executeQuery();
                if (rs.next()) {
                    pkgID = rs.getInt(1) + 1;
                }
                rs.close();
                pstmt.close();
                // The replicated insert carries the computed PackageID, so the replica stores the
                // same id.
                query = "insert into packagemaster(siteid,Name,Description,Parameter,MsiOrExe,"
                        + "FileCopyOrFolderCopy,CreationTime,ApplicationName,ApplicationVersion,PackageID)"
                        + " values(" + sqlNumbers(siteID) + ",'" + sqlText(packageName) + "','" + sqlText(packageDesc) + "','" + sqlText(unInstallParam) + "',5,0,"
                        + "now(),'" + sqlText(applicationName) + "','" + sqlText(applicationVersion) + "'," + pkgID + ")";
                pstmt = conn.prepareStatement("insert into packagemaster(siteid,Name,Description,Parameter,MsiOrExe,"
                        + "FileCopyOrFolderCopy,CreationTime,ApplicationName,ApplicationVersion,PackageID)"
                        + " values(?,?,?,?,?,?,"
                        + "now(),?,?,?)");
                pstmt.setString(1, siteID);
                pstmt.setString(2, packageName);
                pstmt.setString(3, packageDesc);
                pstmt.setString(4, unInstallParam);
                // MsiOrExe 5 and FileCopyOrFolderCopy 0 are fixed for packages created here, in
                // the local and the replicated insert alike.
                pstmt.setString(5, "5");
                pstmt.setString(6, "0");
                pstmt.setString(7, applicationName);
                pstmt.setString(8, applicationVersion);
                pstmt.setInt(9, pkgID);
                pstmt.executeUpdate();
                // Here the local insert runs before the text is queued, and the statement is
                // closed afterwards.
                sapphireObj.replicateConfigData(siteID, query, telantName);
                pstmt.close();
                returnValueType = "AjaxCall";
                returnvalue = "true";
            }//updating the package
            else if (request.getParameter("MeteringPackageCreationEdit") != null ) {
            	String packageDesc = "";
                String siteID = "";
                // PackageID is "0" when the parameter is absent, and the update then targets
                // package 0 of the site.
                String pkgID = "0";
                String query = "";
                String unInstallParam ="";
                if (request.getParameter("unInstallParam") != null) {
                	unInstallParam = request.getParameter("unInstallParam");
                }
                if (request.getParameter("siteID") != null) {
                    siteID = request.getParameter("siteID");
                }
                if (request.getParameter("description") != null) {
                    packageDesc = request.getParameter("description");
                }
                if (request.getParameter("packageID") != null) {
                    pkgID = request.getParameter("packageID");
                }
                // The replicated update quotes description and parameter with sqlText and filters
                // site and id through sqlNumbers.
                query = "update packagemaster set Description='" + sqlText(packageDesc) + "' , Parameter='"+sqlText(unInstallParam)+"', ModificationTime=now() where SiteID=" + sqlNumbers(siteID) + " and PackageID=" + sqlNumbers(pkgID) + "";
                // Editing changes only description, parameter and modification time.
                pstmt = conn.prepareStatement("update packagemaster set Description=?, Parameter=?, ModificationTime=now() where SiteID=? and PackageID=?");
                pstmt.setString(1, packageDesc);
                pstmt.setString(2, unInstallParam);
                pstmt.setString(3, siteID);
                pstmt.setString(4, pkgID);
                pstmt.executeUpdate();
                pstmt.close();
                sapphireObj.replicateConfigData(siteID, query, telantName);
                returnValueType = "AjaxCall";
                returnvalue = "true";
            } //uninstallation of software from the systems
            else if (request.getParameter("uninstallSoftware") != null) {
                // softwaregrp carries every selected record. Each record is a field list separated
                // by "|--|" and is split by site below.
                String selectedIds = request.getParameter("softwaregrp");
                // In this branch selectedSite is used only for the siteId value of the success
                // redirect.
                selectedSite = request.getParameter("selectedSite");
                int userid = 0;
                // In the replicated audit text each backslash of the login name becomes four
                // characters, e.g. one backslash turns into four.
                String userName = (String) session.getAttribute("login");
                // This address, not ipAddress from Sapphire1, goes into the automation audit rows
                // and their replicated text.
                String IPAddress = SapUtil.getRemoteAddress(request);
                if (request.getParameter("loggedUSERID") != null) {
                    // The job owner id comes from the request parameter loggedUSERID, not from the
                    // session userID used for audits.
                    userid = Integer.parseInt(request.getParameter("loggedUSERID"));
                }
                // Reset to "0" for each site and each package, so one job's schedule id does not
                // carry into the next job.
                String str_SchedularInfoID = "0";
                // Without sheduleRepeat the type stays empty, which counts as not "once" in every
                // test below.
                String str_scheduleType = "";
                String str_priority = "3000";
                // Retry count "0" and interval "15" apply when RetryCount or RetryInterval is
                // absent. Both go into every jobsmaster row this branch creates.
                String retryCount = "0";
                String retryInterval = "15";
				//getting the schedule data
                if (request.getParameter("sheduleRepeat") != null) {
                    str_scheduleType = request.getParameter("sheduleRepeat");
                }
                //getting notification profile IDS and site ids
                String checkNotify = "0";
                if (request.getParameter("checkNotify") != null) {
                    checkNotify = request.getParameter("checkNotify");
                }
                // Maps each site to one notification profile id. Sites without an entry use notify
                // id 0 in their jobs.
                HashMap<Integer, Integer> siteIDNotifyID = new HashMap();
                // Each Notify entry is "site$notifyId", e.g. "1$4". A later entry for the same
                // site overwrites an earlier one.
                if (checkNotify.equals("1") && request.getParameterValues("Notify") != null) {
                    String[] notifyProfileIDs = request.getParameterValues("Notify");
                    for (int i = 0; i < notifyProfileIDs.length; i++) {
                        // Both parts must be integers. parseInt throws otherwise, and the request
                        // ends in the error reply.
                        Integer nSiteID = Integer.parseInt(notifyProfileIDs[i].split("\\$")[0]);
                        Integer notifyID = Integer.parseInt(notifyProfileIDs[i].split("\\$")[1]);
                        siteIDNotifyID.put(nSiteID, notifyID);
                    }
                    int jobNotifyId = 0;
                    // One OperationID, max plus one, is shared by the rows of all sites.
                    pstmt = conn.prepareStatement("select ifnull(max(operationID),0) from JobNotificationProfile");
                    rs = pstmt.executeQuery();
                    if (rs.next()) {
                        jobNotifyId = rs.getInt(1);
                    }
                    rs.close();
                    pstmt.close();
                    // ifnull gives 0 on an empty table, so the first OperationID is 1. With a
                    // maximum of 8, the next is 9.
                    jobNotifyId++;
                    pstmt = conn.prepareStatement("Insert into JobNotificationProfile(OperationID, SiteID, NotifyID) values (?,?,?)");
                    // OperationID is bound once. Site and notify id are bound again for each map
                    // entry.
                    pstmt.setInt(1, jobNotifyId);
                    Set<Integer> keys = siteIDNotifyID.keySet();
                    for (Integer siteID : keys) {
                        int notifyID = siteIDNotifyID.get(siteID);
                        pstmt.setInt(2, siteID);
                        pstmt.setInt(3, notifyID);
                        pstmt.executeUpdate();
                        // The replicated text writes the same OperationID, so all sites'
                        // notification rows share one operation.
                        queryString = "Insert into JobNotificationProfile(OperationID, SiteID, NotifyID) values (" + jobNotifyId + "," + siteID + "," + notifyID + ")";
                        sapphireObj.replicateConfigData(siteID + "", queryString, telantName);
                    }
                    pstmt.close();
                }
                if (request.getParameter("RetryCount") != null) {
                    retryCount = request.getParameter("RetryCount");
                }
                if (request.getParameter("RetryInterval") != null) {
                    retryInterval = request.getParameter("RetryInterval");
                }
                // categorizing site and systems for uninstallation msi and non msi type
                HashMap<Integer, ArrayList<String>> sitePolicy = itam.siteIDAndProfileIDSeparator(selectedIds);
                // Keys have the form "site$$package", e.g. "3$$42", and collect the system ids
                // that share one package-based job built after the site loop.
                HashMap< String, ArrayList<String>> nonMSI = new HashMap();
                Set<Integer> keys = sitePolicy.keySet();
                for (Integer key : keys) {
                    ArrayList<String> listData = sitePolicy.get(key);
                    int msiCount = 0;
                    // Reset per site. The first MSI record's job key is stored here and reused by
                    // the site's later MSI records.
                    String str_SchedularIDMSI = "";
                    str_SchedularInfoID = "0";
                    //notification profileId
                    int notifyID = 0;
                    if (siteIDNotifyID.get(key) != null) {
                        notifyID = siteIDNotifyID.get(key);
                    }
                    for (int i = 0; i < listData.size(); i++) {
                        // Records are split on the literal "|--|". Field 1 is compared with "2"
                        // below, and a record needs at least four fields.
                        String[] data = listData.get(i).toString().split("\\|\\-\\-\\|");
                        // data[0] = system id, data[2] = package id, data[3] = software code
                        Calendar cal = Calendar.getInstance();
                        SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                        String curentDate = df1.format(cal.getTime());
                        //insert non msi type into non msi hashmap
                        if (!data[1].equals("2") && !data[2].equals("0")) {
                            // A record takes the package path only when field 1 is not "2" and its
                            // package id is not "0". Every other record takes the MSI path below.
                            if (nonMSI.containsKey(key + "$$" + data[2])) {
                                ArrayList<String> systems = nonMSI.get(key + "$$" + data[2]);
                                systems.add(data[0]);
                                nonMSI.put(key + "$$" + data[2], systems);
                            } else {
                                ArrayList<String> systems = new ArrayList<>();
                                systems.add(data[0]);
                                nonMSI.put(key + "$$" + data[2], systems);
                            }
                            // Non-MSI records get schedularid "1" in software_meter_frequency.
                            pstmt1 = conn.prepareStatement("update software_meter_frequency set schedularid=? where siteid=? and systemid=? and softwarecode=?");
                            pstmt1.setString(1, "1");
                            pstmt1.setInt(2, key);
                            pstmt1.setString(3, data[0]);
                            pstmt1.setString(4, data[3]);
                            pstmt1.executeUpdate();
                            pstmt1.close();
                        } else {
                            // msiCount is reset for each site, so the first MSI record of a site
                            // creates that site's single MSI job. Every later MSI record of the
                            // site attaches to the same job id.
                            if (msiCount == 0) {
                                //unistalling commands for all MSI systems
                                String str_RuleName = "SM_Uninstall_MSI_" + curentDate;
                                String jobDesc = "Software Metering Unused Software Uninstall MSI type";
                                // Exactly one jobsmaster insert runs for each combination.
                                // enable=1 with a repeat other than once uses this recurring
                                // insert; enable=1 with once uses the scheduled-time insert; any
                                // other enable uses the zero-date insert.
                                if (request.getParameter("enable").equals("1") && !str_scheduleType.equalsIgnoreCase("once")) {
                                    //schedule saving
                                    int return_ScheInfoID = Sapphire.scheduleSaving(0, 0, str_RuleName, request, conn, key + "");
                                    // scheduleSaving gets 0 for its two leading ids plus the job
                                    // name, and its returned id becomes the recurring job's
                                    // SchedularInfoID.
                                    str_SchedularInfoID = return_ScheInfoID + "";
                                }
                                // The recurring insert uses JobScheduledType 1 and
                                // LastSubmittedTime now(). The other two inserts use type 0 with a
                                // ScheduledTime.
                                if (!str_scheduleType.equalsIgnoreCase("once") && request.getParameter("enable").equals("1")) {
                                    queryString = "insert into jobsmaster(SiteID,JobName,JobDescription,JobPriority,JobScheduledType,LastSubmittedTime,"
                                    		+ "SchedularInfoID,UserID,SelectedSites,NotifyID,maxretrycount,JobRetryTimeInterval) "
                                    		+ "values(?,?,?,?,1,now(),?,?,?,?,?,?)";
                                    PreparedStatement statement = pstmt;
                                    pstmt = conn.prepareStatement(queryString, Statement.RETURN_GENERATED_KEYS);
                                    pstmt.setInt(1, key);
                                    pstmt.setString(2, str_RuleName);
                                    pstmt.setString(3, jobDesc);
                                    pstmt.setString(4, str_priority);
                                    pstmt.setString(5, str_SchedularInfoID);
                                    pstmt.setInt(6, userid);
                                    pstmt.setString(7, key + "");
                                    pstmt.setInt(8, notifyID);
									pstmt.setString(9, retryCount);
                                    pstmt.setString(10, retryInterval);
                                    pstmt.executeUpdate();
                                    rs = pstmt.getGeneratedKeys();
                                    if (rs.next()) {
                                        str_SchedularIDMSI = rs.getString(1);
                                    }
                                    rs.close();
                                    pstmt.close();
                                    queryString = "insert into jobsmaster (SchedularID,SiteID,JobName,JobPriority,JobScheduledType,"
                                            + "LastSubmittedTime,SchedularInfoID,UserID,SelectedSites,JobDescription,NotifyID,maxretrycount,JobRetryTimeInterval) values("
                                            + str_SchedularIDMSI + ", " + key + ", \"" + sqlText(str_RuleName) + "\"," + sqlNumbers(str_priority) + ",1,now(),"
                                            + str_SchedularInfoID + ", " + userid + ", " + key + ",\"" + jobDesc + "\"," + notifyID + "," + sqlNumbers(retryCount) + "," + sqlNumbers(retryInterval) + ")";
                                    //adding job to master servers
                                    sapphireObj.replicateConfigData(key + "", queryString, telantName);
                                }
                                
                                //adding the job to master server
                                queryString = "insert into jobsmaster (SiteID,JobName,JobDescription,JobPriority,JobScheduledType,ScheduledTime,UserID,SelectedSites,NotifyID,maxretrycount,JobRetryTimeInterval) values(?,?,?,?,?,?,?,?,?,?,?)";
                                PreparedStatement statement = pstmt;
                                // This statement is prepared for each site's first MSI record, but
                                // it runs only when the repeat is once or enable is not "1". In
                                // the recurring case it is closed without executing.
                                pstmt = conn.prepareStatement(queryString, Statement.RETURN_GENERATED_KEYS);
                                pstmt.setInt(1, key);
                                pstmt.setString(2, str_RuleName);
                                pstmt.setString(3, jobDesc);
                                if (str_scheduleType.equalsIgnoreCase("once") && request.getParameter("enable").equals("1")) {//once schedule
                                    // The submitted datetime is stored as sent. Unlike the
                                    // inventory scheduler, no time zone conversion is applied
                                    // here.
                                    String str_scheduleTime = request.getParameter("datetime");
                                    // str_priority is overwritten with the request's priority and
                                    // is not reset. The value carries over to the jobs of later
                                    // sites and to every non-MSI job created below.
                                    str_priority = request.getParameter("priority");
                                    // The once insert stores the request's priority and the
                                    // datetime with JobScheduledType 0.
                                    pstmt.setString(4, str_priority);
                                    pstmt.setInt(5, 0);
                                    pstmt.setString(6, str_scheduleTime);
                                    pstmt.setInt(7, userid);
                                    pstmt.setString(8, key + "");
                                    pstmt.setInt(9, notifyID);
									pstmt.setString(10, retryCount);
                                    pstmt.setString(11, retryInterval);
                                    pstmt.executeUpdate();
                                    rs = pstmt.getGeneratedKeys();
                                    if (rs.next()) {
                                        str_SchedularIDMSI = rs.getString(1);
                                    }
                                    rs.close();
                                    // The replicated once insert puts the datetime inside double
                                    // quotes after sqlText and passes the priority through
                                    // sqlNumbers.
                                    queryString = "insert into jobsmaster (SchedularID,SiteID,JobName,JobPriority,JobScheduledType,"
                                            + "ScheduledTime,UserID,SelectedSites,JobDescription,NotifyID,maxretrycount,JobRetryTimeInterval)" +
                                            " values(" + str_SchedularIDMSI + ", " + key + ", \"" + sqlText(str_RuleName) + "\", " + sqlNumbers(str_priority) + ",0, "
                                            + "\"" + sqlText(str_scheduleTime) + "\", " + userid + ", " + key + ",\"" + jobDesc + "\"," + notifyID + "," + sqlNumbers(retryCount) + "," + sqlNumbers(retryInterval) + ")";
                                    //adding job to master servers
                                    sapphireObj.replicateConfigData(key + "", queryString, telantName);
                                }
                                // Any enable value other than "1", for example "0", creates the
                                // job with the zero-date ScheduledTime.
                                if (!request.getParameter("enable").equals("1")) {
                                    pstmt.setString(4, str_priority);
                                    pstmt.setInt(5, 0);
                                    pstmt.setString(6, "0000-00-00 00:00:00");
                                    pstmt.setInt(7, userid);
                                    pstmt.setString(8, key + "");
                                    pstmt.setInt(9, notifyID);
									pstmt.setString(10, retryCount);
                                    pstmt.setString(11, retryInterval);
                                    pstmt.executeUpdate();
                                    rs = pstmt.getGeneratedKeys();
                                    if (rs.next()) {
                                        str_SchedularIDMSI = rs.getString(1);
                                    }
                                    rs.close();
                                    queryString = "insert into jobsmaster (SchedularID,SiteID,JobName,JobPriority,JobScheduledType,"
                                            + "ScheduledTime,UserID,SelectedSites,JobDescription,NotifyID,maxretrycount,JobRetryTimeInterval)" +
                                            " values(" + str_SchedularIDMSI + ", " + key + ", \"" + sqlText(str_RuleName) + "\", " + sqlNumbers(str_priority) + ",0, "
                                            + "\"0000-00-00 00:00:00\", " + userid + ", " + key + ",\"" + jobDesc + "\"," + notifyID + "," + sqlNumbers(retryCount) + "," + sqlNumbers(retryInterval) + ")";
                                    //adding job to master servers
                                    sapphireObj.replicateConfigData(key + "", queryString, telantName);
                                }
                                pstmt.close();
                                int AuditID = 0;
                                //entering the values of itautomation task
                                PreparedStatement statement1 = pstmt;
                                // The audit row uses job type 10002, the same type as the MSI
                                // detail rows.
                                pstmt = conn.prepareStatement("insert into AutomationTask_AuditMaster(SiteID,SchedularID,JobName,JobOwner, SubmissionTime,TaskState,IPAddress,JobTypeID,userid)"
                                            + "values(?,?,?,?,now(),0,?,?,?)", Statement.RETURN_GENERATED_KEYS);
                                pstmt.setInt(1, key);
                                pstmt.setString(2, str_SchedularIDMSI);
                                pstmt.setString(3, str_RuleName);
                                pstmt.setString(4, userName);
                                pstmt.setString(5, IPAddress);
                                // Job type 10002 is bound as text here and written as a literal in
                                // the replicated text.
                                pstmt.setString(6, "10002");
                                pstmt.setInt(7, userid);
                                pstmt.executeUpdate();

                                rs1 = pstmt.getGeneratedKeys();

                                if (rs1.next()) {
                                    AuditID = rs1.getInt(1);
                                }
                                rs1.close();
                                pstmt.close();
                                //replication
                                queryString = "insert into AutomationTask_AuditMaster(AuditID,SiteID,SchedularID,JobName, JobOwner, SubmissionTime,TaskState,IPAddress,userid,JobTypeID"
                                        + ")values(" + AuditID + "," + key + "," + str_SchedularIDMSI + ",\"" + str_RuleName + "\",\"" + userName.replace("\\", "\\\\\\\\") + "\",now(),0,\"" + IPAddress + "\","
                                        + userid + ",10002)";
                                //adding job to master servers
                                sapphireObj.replicateConfigData(key + "", queryString, telantName);
                                // After the increment, the site's later MSI records skip job
                                // creation and only attach to str_SchedularIDMSI.
                                msiCount++;
                            }
                            //sending command if system having MSI
                            pstmt1 = conn.prepareStatement("update software_meter_frequency set schedularid=? where siteid=? and systemid=? and softwarecode=?");
                            // MSI records store the site's MSI job key in
                            // software_meter_frequency, where package-path records store "1".
                            pstmt1.setString(1, str_SchedularIDMSI);
                            pstmt1.setInt(2, key);
                            pstmt1.setString(3, data[0]);
                            pstmt1.setString(4, data[3]);
                            pstmt1.executeUpdate();
                            pstmt1.close();
                            String softwareName = "";
                            String unInstallString = "";
                            String version = "";
                            //validating the softwaremaster and software 
                            pstmt1 = conn.prepareStatement("select p.name,p.IdentifyingNumber,p.version from softwaremaster sm "
								+ "inner join installedapps ia "
								+ "on sm.siteid=ia.siteid and sm.code=ia.code "
								+ "inner join product p on p.siteid=ia.siteid and "
								+ "p.systemid=ia.systemid and sm.Description=p.Name "
								+ "where sm.siteid=? and sm.code=? and p.systemid=? group by sm.Description");
                            pstmt1.setInt(1, key);
                            pstmt1.setString(2, data[3]);
                            pstmt1.setString(3, data[0]);
                            // The product row is matched on site, software code and system, and
                            // grouped by description, so one row per software name comes back.
                            rs1 = pstmt1.executeQuery();
                            
                            // Without a matching product row, no detail or lookup rows are written
                            // for this system, though its frequency row already names the job.
                            if (rs1.next()) {
                                softwareName = rs1.getString(1);
                                unInstallString = rs1.getString(2);
                                version = rs1.getString(3);
                              //adding the job details in jobmasterdetails
                                String uniquekey = data[0] + "|&&|2|@@|" + unInstallString + "|&&|3|@@|" + softwareName + "|&&|4|@@|" + version;
                                // For system 12 with identifying number U, name N and version 1.0,
                                // the key built above reads "12|&&|2|@@|U|&&|3|@@|N|&&|4|@@|1.0".
                                String taskID = "";
                                PreparedStatement statement = pstmt;
                                pstmt = conn.prepareStatement("insert into jobsmasterdetail(SiteID,SchedularID,JobTypeID,SystemID,UniqueKey,Criteria,CriteriaValue)"
                                        + " values(?,?,?,?,?,?,?)", Statement.RETURN_GENERATED_KEYS);
                                
                                pstmt.setInt(1, key);
                                pstmt.setString(2, str_SchedularIDMSI);
                                // The detail row uses job type 10002 and "4" for both Criteria and
                                // CriteriaValue, the same values as its replicated text.
                                pstmt.setString(3, "10002");
                                pstmt.setString(4, data[0]);
                                pstmt.setString(5, uniquekey);
                                pstmt.setString(6, "4");
                                pstmt.setString(7, "4");
                                pstmt.executeUpdate();

                                rs = pstmt.getGeneratedKeys();
                                if (rs.next()) {
                                    // The detail row's TaskID links the three lookup rows below
                                    // and is copied into the replicated inserts.
                                    taskID = rs.getString(1);
                                }
                                rs.close();
                                pstmt.close();
                                //replication.
                                queryString = "insert into jobsmasterdetail(TaskID,SiteID,SchedularID,JobTypeID,SystemID,UniqueKey,Criteria,CriteriaValue) values(" + taskID + "," + key + "," + str_SchedularIDMSI + ",10002,"
                                        + sqlNumbers(data[0]) + ",\"" + sqlText(uniquekey) + "\",4,4)";
                                //adding job to master servers
                                sapphireObj.replicateConfigData(key + "", queryString, telantName);
                                //adding the parameters (uninstall string, software name and version)
                                pstmt = conn.prepareStatement("insert into jobsmasterlookup(SiteID,SchedularID,JobParamID,JobParamValue,TaskID)"
                                        + " values(?,?,?,?,?)");
                                pstmt.setInt(1, key);
                                pstmt.setString(2, str_SchedularIDMSI);
                                // One lookup row per parameter (2, 3, 4), tied to the detail row
                                // by TaskID.
                                pstmt.setInt(3, 2);
                                pstmt.setString(4, unInstallString);
                                pstmt.setString(5, taskID);

                                pstmt.executeUpdate();
                                pstmt.setInt(3, 3);
                                pstmt.setString(4, softwareName);
                                pstmt.executeUpdate();
                                pstmt.setInt(3, 4);
                                pstmt.setString(4, version);
                                pstmt.executeUpdate();
                                pstmt.close();
                                //replication.
                                queryString = "insert into jobsmasterlookup(SiteID,SchedularID,JobParamID,JobParamValue,TaskID) values("
                                        + key + "," + str_SchedularIDMSI + ",2,\"" + sqlText(unInstallString) + "\"," + taskID + ")," + "("
                                        + key + "," + str_SchedularIDMSI + ",3,\"" + sqlText(softwareName) + "\"," + taskID + ")," + "("
                                        + key + "," + str_SchedularIDMSI + ",4,\"" + sqlText(version) + "\"," + taskID + ")";
                                //adding job to master servers
                                sapphireObj.replicateConfigData(key + "", queryString, telantName);
                            }
                            // The result set and query are closed for each MSI record, whether or
                            // not a product row was found.
                            rs1.close();
                            pstmt1.close();
                        }
                    }
                }
                // Each "site$$package" key yields one job, one audit row, and detail plus lookup
                // rows for every collected system.
                Set<String> nonMSIkeys = nonMSI.keySet();
                //NON_MSI type
                for (String siteIDPackageID : nonMSIkeys) {
                    //sending package uninstalliatio command
                    String nonMSISiteid = siteIDPackageID.split("\\$\\$")[0];
                    // Splitting on "$$" gives the site id at index 0 and the package id at index
                    // 1.
                    String nonMSIPackgeID = siteIDPackageID.split("\\$\\$")[1];
                    //Uninstallation of non msi type softwares
                    String str_SchedularIDEXE = "";
                    String exetaskID = "";
                    String applicationName = "";
                    String applicationVersion = "";
                    String silentParam = "";
                    str_SchedularInfoID = "0";
                    Calendar cal = Calendar.getInstance();
                    SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    String curentDate = df1.format(cal.getTime());
                    int notifyID = 0;
                    // The site part of the key is parsed back to an Integer to find the notify id
                    // that the first loop stored.
                    if (siteIDNotifyID.get(Integer.parseInt(nonMSISiteid)) != null) {
                        notifyID = siteIDNotifyID.get(Integer.parseInt(nonMSISiteid));
                    }
                    // This default name uses the "site$$package" key. It is replaced by the
                    // application name and version when the package row is found.
                    String str_RuleName = "SM_Uninstall_" + siteIDPackageID + "_" + curentDate;
                    // For application "Tool" version "2", the name becomes "SM_Uninstall_Tool_2_"
                    // followed by the timestamp.
                    String jobDesc = "Software Metering Unused Software Uninstall Non MSI type";
                    //getting the application name and version of the package
                    pstmt = conn.prepareStatement("select applicationname,applicationversion from packagemaster where packageid=? and siteid=?");
                    pstmt.setString(1, nonMSIPackgeID);
                    pstmt.setString(2, nonMSISiteid);
                    rs = pstmt.executeQuery();
                    if (rs.next()) {
                        str_RuleName = "SM_Uninstall_" + rs.getString(1) + "_" + rs.getString(2) + "_" + curentDate;
                    }
                    rs.close();
                    pstmt.close();
                    //schedule saving
                    if (request.getParameter("enable").equals("1") && !str_scheduleType.equalsIgnoreCase("once")) {
                        // Schedules are saved for the package's site, so each non-MSI job gets its
                        // own schedule id.
                        int return_ScheInfoID = Sapphire.scheduleSaving(0, 0, str_RuleName, request, conn, nonMSISiteid);
                        str_SchedularInfoID = return_ScheInfoID + "";
                    }
                    if (!str_scheduleType.equalsIgnoreCase("once") && request.getParameter("enable").equals("1")) {
                        queryString = "insert into jobsmaster(SiteID,JobName,JobDescription,JobPriority,JobScheduledType,LastSubmittedTime,"
                                        + "SchedularInfoID,UserID,SelectedSites,NotifyID,maxretrycount,JobRetryTimeInterval) values(?,?,?,?,1,now(),?,?,?,?,?,?)";
                        PreparedStatement statement = pstmt;
                        pstmt = conn.prepareStatement(queryString, Statement.RETURN_GENERATED_KEYS);
                        pstmt.setString(1, nonMSISiteid);
                        pstmt.setString(2, str_RuleName);
                        pstmt.setString(3, jobDesc);
                        pstmt.setString(4, str_priority);
                        pstmt.setString(5, str_SchedularInfoID);
                        pstmt.setInt(6, userid);
                        pstmt.setString(7, nonMSISiteid);
                        pstmt.setInt(8, notifyID);
                        pstmt.setString(9, retryCount);
                        pstmt.setString(10, retryInterval);
                        pstmt.executeUpdate();
                        rs = pstmt.getGeneratedKeys();
                        if (rs.next()) {
                            str_SchedularIDEXE = rs.getString(1);
                        }
                        rs.close();
                        pstmt.close();
                        // The replicated recurring insert carries the generated SchedularID, so
                        // the replica's job uses the local key.
                        queryString = "insert into jobsmaster (SchedularID,SiteID,JobName,JobPriority,JobScheduledType,"
                                + "LastSubmittedTime,SchedularInfoID,UserID,SelectedSites,JobDescription,NotifyID,maxretrycount,JobRetryTimeInterval) values(" + str_SchedularIDEXE + ", " + nonMSISiteid + ", \"" + sqlText(str_RuleName) + "\"," + sqlNumbers(str_priority) + ",1,now()"
                                + "," + str_SchedularInfoID + ", " + userid + ", " + nonMSISiteid + ",\"" + jobDesc + "\"," + notifyID + "," + sqlNumbers(retryCount) + "," + sqlNumbers(retryInterval) + " )";
                        //adding job to master servers
                        sapphireObj.replicateConfigData(nonMSISiteid, queryString, telantName);
                    }
                    
                    queryString = "insert into jobsmaster (SiteID,JobName,JobDescription,JobPriority,JobScheduledType,ScheduledTime,UserID,SelectedSites,NotifyID,maxretrycount,JobRetryTimeInterval) values(?,?,?,?,?,?,?,?,?,?,?)";
                    PreparedStatement statement = pstmt;
                    // As in the MSI path, this statement runs only for a once repeat with enable
                    // "1", or for an enable other than "1".
                    pstmt = conn.prepareStatement(queryString, Statement.RETURN_GENERATED_KEYS);
                    pstmt.setString(1, nonMSISiteid);
                    pstmt.setString(2, str_RuleName);
                    pstmt.setString(3, jobDesc);
                    if (str_scheduleType.equalsIgnoreCase("once") && request.getParameter("enable").equals("1")) {
                        String str_scheduleTime = request.getParameter("datetime");
                        str_priority = request.getParameter("priority");
                        pstmt.setString(4, str_priority);
                        pstmt.setInt(5, 0);
                        pstmt.setString(6, str_scheduleTime);
                        pstmt.setInt(7, userid);
                        pstmt.setString(8, nonMSISiteid);
                        pstmt.setInt(9, notifyID);
                        pstmt.setString(10, retryCount);
                        pstmt.setString(11, retryInterval);
                        pstmt.executeUpdate();
                        rs = pstmt.getGeneratedKeys();
                        if (rs.next()) {
                            str_SchedularIDEXE = rs.getString(1);
                        }
                        rs.close();
                        queryString = "insert into jobsmaster (SchedularID,SiteID,JobName,JobPriority,JobScheduledType,"
                                + "ScheduledTime,UserID,SelectedSites,JobDescription,NotifyID,maxretrycount,JobRetryTimeInterval)" +
                                " values(" + str_SchedularIDEXE + ", " + nonMSISiteid + ", \"" + sqlText(str_RuleName) + "\", " + sqlNumbers(str_priority) + ",0, \"" + sqlText(str_scheduleTime) + "\", " + userid + ", " + nonMSISiteid + ",\"" + jobDesc + "\"," + notifyID + "," + sqlNumbers(retryCount) + "," + sqlNumbers(retryInterval) + " )";
                        //adding job to master servers
                        sapphireObj.replicateConfigData(nonMSISiteid, queryString, telantName);
                    }
                    if (!request.getParameter("enable").equals("1")) {
                        pstmt.setString(4, str_priority);
                        pstmt.setInt(5, 0);
                        pstmt.setString(6, "0000-00-00 00:00:00");
                        pstmt.setInt(7, userid);
                        pstmt.setString(8, nonMSISiteid);
                        pstmt.setInt(9, notifyID);
                        pstmt.setString(10, retryCount);
                        pstmt.setString(11, retryInterval);
                        pstmt.executeUpdate();
                        rs = pstmt.getGeneratedKeys();
                        if (rs.next()) {
                            str_SchedularIDEXE = rs.getString(1);
                        }
                        rs.close();
                        queryString = "insert into jobsmaster (SchedularID,SiteID,JobName,JobPriority,JobScheduledType,"
                                + "ScheduledTime,UserID,SelectedSites,JobDescription,NotifyID,maxretrycount,JobRetryTimeInterval)" +
                                " values(" + str_SchedularIDEXE + ", " + nonMSISiteid + ", \"" + sqlText(str_RuleName) + "\", " + sqlNumbers(str_priority) + ",0, \"0000-00-00 00:00:00\", " + userid + ", " + nonMSISiteid + ",\"" + jobDesc + "\"," + notifyID + "," + sqlNumbers(retryCount) + "," + sqlNumbers(retryInterval) + " )";
                        //adding job to master servers
                        sapphireObj.replicateConfigData(nonMSISiteid, queryString, telantName);
                    }
                    pstmt.close();
                    int AuditID = 0;
                    //entering the values of itautomation task	
                    PreparedStatement statement1 = pstmt;
                    // Unlike the MSI audit row, this insert sets no userid column, and its job
                    // type is 10059.
                    pstmt = conn.prepareStatement("insert into AutomationTask_AuditMaster(SiteID,SchedularID,JobName,JobOwner, SubmissionTime,TaskState,IPAddress,JobTypeID)"
                            + "values(?,?,?,?,now(),0,?,?)", Statement.RETURN_GENERATED_KEYS);
                    pstmt.setString(1, nonMSISiteid);
                    pstmt.setString(2, str_SchedularIDEXE);
                    pstmt.setString(3, str_RuleName);
                    pstmt.setString(4, userName);
                    pstmt.setString(5, IPAddress);
                    pstmt.setString(6, "10059");
                    pstmt.executeUpdate();
                    rs1 = pstmt.getGeneratedKeys();
                    if (rs1.next()) {
                        AuditID = rs1.getInt(1);
                    }
                    rs1.close();
                    pstmt.close();
                    //replication
                    queryString = "insert into AutomationTask_AuditMaster(AuditID,SiteID,SchedularID,JobName, JobOwner, SubmissionTime,TaskState,IPAddress,JobTypeID"
                            + ")values(" + AuditID + "," + nonMSISiteid + "," + str_SchedularIDEXE + ",\"" + sqlText(str_RuleName) + "\",\"" + userName.replace("\\", "\\\\\\\\") + "\",now(),0,\"" + IPAddress + "\",10059)";
                    //adding job to master servers
                    sapphireObj.replicateConfigData(nonMSISiteid, queryString, telantName);
                    // The package row is read again, now with its parameter column, to build the
                    // job's key and lookup values.
                    pstmt1 = conn.prepareStatement("select applicationname,applicationversion,parameter from packagemaster where packageid=? and siteid=?");
                    pstmt1.setString(1, nonMSIPackgeID);
                    pstmt1.setString(2, nonMSISiteid);
                    rs1 = pstmt1.executeQuery();
                    // Without a package row, no detail rows are written. The jobsmaster and audit
                    // rows for this job already exist at this point.
                    if (rs1.next()) {
                        applicationName = rs1.getString(1);
                        applicationVersion = rs1.getString(2);
                        silentParam = rs1.getString(3);
                        // Double quotes are removed from the silent parameter before it goes into
                        // the key and the lookup row.
                        if (silentParam.contains("\"")) {
                            silentParam = silentParam.replace("\"", "");
                        }

                        // The numbers are the JobParamIDs of the four lookup rows inserted per
                        // system. App "A", version "2" and parameter "/S" give
                        // "340|@@|A|&&|341|@@|2|&&|342|@@|/S|&&|483|@@|0".
                        String uniqueKey = "340|@@|" + applicationName + "|&&|341|@@|" + applicationVersion + "|&&|342|@@|" + silentParam + "|&&|483|@@|0";
                        // Every system collected for this site and package receives the same
                        // unique key and the same four lookup values.
                        ArrayList<String> systemList = nonMSI.get(siteIDPackageID);
                        // Each system gets one detail row and four lookup rows. Unlike the MSI
                        // path, the lookup rows here carry no TaskID.
                        for (String IDs : systemList) {
                            PreparedStatement statement2 = pstmt;
                            pstmt = conn.prepareStatement("insert into jobsmasterdetail (SiteID, SchedularID, JobTypeID, SystemID, UniqueKey, Criteria,CriteriaValue)"
                                + " values(?,?,?,?,?,?,?)", Statement.RETURN_GENERATED_KEYS);
                            pstmt.setString(1, nonMSISiteid);
                            pstmt.setString(2, str_SchedularIDEXE);
                            // Job type 10059 is used for package-based detail rows, matching the
                            // audit row written above for this job.
                            pstmt.setString(3, "10059");
                            pstmt.setString(4, IDs);
                            
                            pstmt.setString(5, uniqueKey);
                            pstmt.setString(6, "4");
                            pstmt.setString(7, "4");
                            pstmt.executeUpdate();
                            rs = pstmt.getGeneratedKeys();
                            if (rs.next()) {
                                exetaskID = rs.getString(1);
                            }
                            rs.close();
                            pstmt.close();
                            // The replicated detail insert names TaskID explicitly, using the key
                            // generated locally.
                            queryString = "insert into jobsmasterdetail(TaskID,SiteID,SchedularID,JobTypeID,SystemID,UniqueKey,Criteria,CriteriaValue)"
                            		 + " values(" + exetaskID + "," + nonMSISiteid + "," + str_SchedularIDEXE + ",10059,"
                                    + sqlNumbers(IDs) + ",\"" + sqlText(uniqueKey) + "\",4,4)";
                            //adding job to master servers
                            sapphireObj.replicateConfigData(nonMSISiteid, queryString, telantName);
                            pstmt = conn.prepareStatement("insert into jobsmasterlookup(SiteID,SchedularID,JobParamID,JobParamValue)"
                                    + " values(?,?,?,?)");
                            pstmt.setString(1, nonMSISiteid);
                            pstmt.setString(2, str_SchedularIDEXE);
                            // The four rows carry JobParamIDs 340, 341, 342 and 483. The last one
                            // binds the integer 0 with setInt in place of text.
                            pstmt.setInt(3, 340);
                            pstmt.setString(4, applicationName);
                            pstmt.executeUpdate();
                            pstmt.setInt(3, 341);
                            pstmt.setString(4, applicationVersion);
                            pstmt.executeUpdate();
                            pstmt.setInt(3, 342);
                            pstmt.setString(4, silentParam);
                            pstmt.executeUpdate();
                            pstmt.setInt(3, 483);
                            pstmt.setInt(4, 0);
                            pstmt.executeUpdate();

                            pstmt.close();
                            //replication.
                            queryString = "insert into jobsmasterlookup(SiteID,SchedularID,JobParamID,JobParamValue) values("
                                    + nonMSISiteid + "," + str_SchedularIDEXE + ",340,\"" + sqlText(applicationName) + "\"),"
                                    + "(" + nonMSISiteid + "," + str_SchedularIDEXE + ",341,\"" + sqlText(applicationVersion) + "\"),"
                                    + "(" + nonMSISiteid + "," + str_SchedularIDEXE + ",342,\"" + sqlText(silentParam) + "\"),"
                                    + "(" + nonMSISiteid + "," + str_SchedularIDEXE + ",483,0)";
                            //adding job to master servers
                            sapphireObj.replicateConfigData(nonMSISiteid, queryString, telantName);
                        }
                    }
                    rs1.close();
                    // Each package key closes its own result set and query before the next key is
                    // handled.
                    pstmt1.close();
                }
                // A successful run redirects to the popup with a message; the final else handles
                // other branches.
                returnValueType = "unusedsoftwares";
                returnvalue = "true";
            } // create and updating softwaremeteringpolicy
            else if (request.getParameter("SoftwareMeterPolicy") == null && request.getParameter("SoftwareMeterProfile") == null && request.getParameter("SoftwareMeterExeList") == null 
            			 && request.getParameter("SoftwareMeterReader") == null && request.getParameter("SoftwareMeterEmailRule") == null) {
				// This is the only branch that turns auto-commit off. Elsewhere each statement
				// stands on its own, so a failure part way leaves earlier local writes and queued
				// replication queries in place. The catch blocks roll back only when auto-commit
				// is off.
				conn.setAutoCommit(false);
				// This branch uses selectedSite as the only site for the policy, its detail rows
				// and their replication.
				selectedSite = request.getParameter("selectedSite");
				String manufacturer_Name = request.getParameter("manufacturer_Name");
				String software_Name = request.getParameter("software_Name");
				// Only "Save", in any letter case, creates a policy. Any other value edits the
				// policy named by policy_ID.
				String pageType = request.getParameter("pagetype");
				// description and datacount are required; a missing value throws and the
				// transaction is rolled back.
				String description = request.getParameter("description").trim();
				int recCount = Integer.parseInt(request.getParameter("datacount"));
				String complteData = request.getParameter("AllFileDetails");
				// softwareOrSuite is stored as is_suite. The policy export shows 0 as Software and
				// any other value as Suite, except rows whose process name is "--".
				String softwareOrSuite = request.getParameter("softwareOrSuite");
				// LoggedInUserOrAllSystemCapture is stored as IsUserAccount on both save and edit.
				String isUserAccount = request.getParameter("LoggedInUserOrAllSystemCapture");
            	returnValueType = "SoftwareMeterList.jsp?SelectedSite="+selectedSite;
				String filename = "";
				String productname = "";
				String MeteringEnabled = "1";
				String versionName = "";
				int j = 0;
			    int countcol = 0;
			    int customOrBuiltIn = 0;
				int policy_ID = 0;
				// Sized from datacount. More rows in AllFileDetails than datacount throw
				// ArrayIndexOutOfBoundsException, which rolls back this branch's writes.
				String[] filedata = new String[recCount];
				// Fields are separated by the whole "|&&|", so a file name may hold '&' and an empty
				// field (e.g. no version) keeps its place. Rows are separated by ",", e.g.
				// "a.exe|&&|1|&&|10|&&|1".
				StringTokenizer st = new StringTokenizer(complteData, ",");
				String data = "";
				//Query update current date time to lastupdatedtime for identifying ruleschanged 
				configSettingService.updateSettingKey("SWMETERING_POLICY_LAST_UPDATED_TIME",
						(new Timestamp((new Date()).getTime())).toString());
				queryString = "UPDATE configsettings SET SettingValue=now() WHERE SettingKEY=\"SWMETERING_POLICY_LAST_UPDATED_TIME\"";
				//Add query in replicationtable for update latest date time in SWMETERING_POLICY_LAST_UPDATED_TIME
				sapphireObj.replicateConfigData(selectedSite, queryString, telantName);
				// policy_ID must be an integer when sent. On Save it is replaced by the generated
				// key below.
				if (request.getParameter("policy_ID") != null) {
					policy_ID = Integer.parseInt(request.getParameter("policy_ID"));
				}
				String executableNames = "";
				// On an edit, collects the submitted file names, each with a leading comma, for
				// comparison with the names read before the delete.
				String newFileName = "";
				if (pageType.equalsIgnoreCase("Save")) {
					
					// Type 1 is written as a literal, matching the Type=1 filter of the policy
					// listing and the policy deletion.
					pstmt = conn.prepareStatement("INSERT INTO software_meter_policy_master(siteid,"
							+ "manufacturer,policy_name,description,is_normalized,is_suite,type,IsUserAccount)"
							+ " VALUES(?,?,?,?,?,?,1,?)",Statement.RETURN_GENERATED_KEYS);
					pstmt.setString(1, selectedSite);
					pstmt.setString(2, manufacturer_Name);
					// software_Name is "normalized|-@@-|name", e.g. "1|-@@-|Office" gives
					// is_normalized 1 and policy name Office.
					pstmt.setString(3, software_Name.split("\\|-@@-\\|")[1]);
					pstmt.setString(4, description);
					pstmt.setString(5, software_Name.split("\\|-@@-\\|")[0]);
					pstmt.setString(6, softwareOrSuite);
					pstmt.setString(7, isUserAccount);
					pstmt.executeUpdate();
					// policy_ID takes the generated key, and every detail row inserted below then
					// belongs to the new policy.
					rs = pstmt.getGeneratedKeys();
					if (rs.next()) {
						policy_ID = rs.getInt(1);
					}
					rs.close();
					pstmt.close();
					// The replicated insert names policy_id with the generated key and writes the
					// two halves of software_Name as separate columns.
					queryString = "INSERT INTO software_meter_policy_master(policy_id,siteid,manufacturer,policy_name,description,"
							+"is_normalized,is_suite,type,isUserAccount) "
							+" VALUES("+policy_ID+","+sqlNumbers(selectedSite)+",\""+sqlText(manufacturer_Name)+"\",\""+sqlText(software_Name.split("\\|-@@-\\|")[1])+"\",\""+sqlText(description)+"\","
							+sqlNumbers(software_Name.split("\\|-@@-\\|")[0])+","+sqlNumbers(softwareOrSuite)+",1,"+sqlNumbers(isUserAccount)+")";
					// This replication call takes the open connection instead of the tenant name.
					sapphireObj1.replicateConfigData(selectedSite, queryString, conn);
					// The new policy is audited with action 1, "--" for both values, and the
					// policy name as the last field.
					alcd = new AuditlogConfigDetail(NumberUtils.toInt(selectedSite),
							68,
							policy_ID, "Software Metering Policy",
							"--",
							"--", userID,
							ipAddress, 1, software_Name.split("\\|-@@-\\|")[1]);
					auditList.add(alcd);
				} else {
					// Editing changes only description and isUserAccount. The detail rows are
					// deleted and inserted again below.
					pstmt = conn.prepareStatement("UPDATE software_meter_policy_master SET description=?,isUserAccount=? WHERE siteid=? AND policy_id=? AND type=1");
					pstmt.setString(1, description);
					pstmt.setString(2, isUserAccount);
					pstmt.setString(3, selectedSite);
					// The edit is limited to the site, the id and type=1, so a policy of another
					// type is not changed.
					pstmt.setInt(4, policy_ID);
					pstmt.executeUpdate();
					pstmt.close();
					queryString = "UPDATE software_meter_policy_master SET description=\""+sqlText(description)+"\",isUserAccount="+sqlNumbers(isUserAccount)+" WHERE siteid="
							+sqlNumbers(selectedSite)+" AND policy_id="+policy_ID+" AND type=1";
					sapphireObj1.replicateConfigData(selectedSite, queryString, conn);
					// The old executable names are captured before the detail rows are deleted so
					// the audit can show them.
					try (PreparedStatement ps = conn.prepareStatement("select group_concat(process_name) from software_meter_policy_details "
							+ "where policy_id=? and siteid=?")) {
						ps.setInt(1, policy_ID);
						ps.setInt(2, NumberUtils.toInt(selectedSite));
						try (ResultSet res = ps.executeQuery()) {
							if (res.next()) {
								executableNames = res.getString(1);
							}
						}
					}
					// All detail rows of the policy are removed, and the loop below writes the
					// submitted rows, so the policy ends with exactly the rows sent.
					pstmt = conn.prepareStatement("DELETE FROM software_meter_policy_details WHERE siteid=? AND policy_id=?");
					pstmt.setString(1, selectedSite);
					pstmt.setInt(2, policy_ID);
					pstmt.executeUpdate();
					pstmt.close();
					queryString = "DELETE FROM software_meter_policy_details WHERE siteid="
							+sqlNumbers(selectedSite)+" AND policy_id="+policy_ID;
					sapphireObj1.replicateConfigData(selectedSite, queryString, conn);
				}
				// One prepared insert serves every row. All six parameters are bound again for
				// each row.
				pstmt = conn.prepareStatement("INSERT INTO software_meter_policy_details(siteid,"
						+ "policy_id,process_name,is_metering_enabled,is_user_added,version)"
						+ " VALUES(?,?,?,?,?,?)");
				while (st.hasMoreTokens()) {
					filedata[j++] = st.nextToken();
					// The limit -1 keeps trailing empty fields, so "a.exe|&&|1|&&||&&|1" still
					// gives four fields with an empty version.
					Iterator<String> st1 = Arrays.asList(filedata[j - 1].split("\\|&&\\|", -1)).iterator();
					countcol = 0;
					// The field variables are not reset per row. A row with fewer than four fields
					// keeps the earlier row's version or metering flag.
					while (st1.hasNext()) {
						data = st1.next();
						if (++countcol == 1) {
							filename = data;
						}
						if (countcol == 2) {
							// The second field must be an integer. Anything else throws and rolls
							// back the whole save.
							customOrBuiltIn = Integer.parseInt(data);
						}
						if(countcol == 3){
							versionName = data;
						}
						if (countcol == 4) {
							MeteringEnabled = data;
						}
					}
					pstmt.setString(1, selectedSite);
					pstmt.setInt(2, policy_ID);
					pstmt.setString(3, filename);
					pstmt.setString(4, MeteringEnabled);
					pstmt.setInt(5, customOrBuiltIn);
					pstmt.setString(6, versionName);
					pstmt.executeUpdate();
					queryString = "INSERT INTO software_meter_policy_details(siteid,policy_id,process_name,is_metering_enabled,is_user_added,version) "
							+" VALUES("+sqlNumbers(selectedSite)+","+policy_ID+",\""+sqlText(filename)+"\","+sqlNumbers(MeteringEnabled)+","+customOrBuiltIn+",'"+sqlText(versionName)+"')";
					// Each detail row is queued through sapphireObj1 with the open connection,
					// like the other replication calls of this branch.
					sapphireObj1.replicateConfigData(selectedSite, queryString, conn);
					if (!pageType.equalsIgnoreCase("Save")) {
						newFileName = newFileName + "," + filename;
					}
				}
				if (!pageType.equalsIgnoreCase("Save")) {
					// The loop puts a comma before each name, so ",a.exe,b.exe" loses its first
					// character here and becomes "a.exe,b.exe".
					if(newFileName.startsWith(",")) {
						newFileName =newFileName.substring(1, newFileName.length());
					}
					if(newFileName.endsWith(",")) {
						newFileName =newFileName.substring(0, newFileName.length()-1);
					}
					// This is a plain string comparison, so the same names in another order count
					// as a change.
					if (!executableNames.equals(newFileName)) {
						alcd = new AuditlogConfigDetail(NumberUtils.toInt(selectedSite),
								68,
								policy_ID, "Software Metering Policy",
								executableNames, 
								newFileName, userID,
								ipAddress, 2, software_Name.split("\\|-@@-\\|")[1]);
						auditList.add(alcd);
					}
				}
				// insertAuditLog receives this connection while auto-commit is still off, before
				// the commit below.
				sapphire1.insertAuditLog(auditList, conn);
				pstmt.close();
				// The commit runs only after all detail rows and the audit call; any exception
				// before it rolls back in the catch.
				conn.commit();
            } // getting data for showing the data in  Software Meter List
            	else {
				String limitCondition = "";
				// Holds the export query stored in the session. This servlet never executes it.
				String excellQuery="";
				String exportColumns = "";
				// startIndex and limitIndex start at 0 and 15, but they are used only when a
				// "limit" parameter is present.
				int startIndex = 0;
				// Without a "limit" parameter no LIMIT clause is added, and no JSON is written at
				// the end.
				int limitIndex = 15;
                if (request.getParameter("limit") != null) {
                    String start = request.getParameter("start");
                    String limit = request.getParameter("limit");
                    if (start != null) {
                        // start and limit must be integers when present. parseInt throws
                        // otherwise, and the request takes the error reply.
                        startIndex = Integer.parseInt(start);
                    }
                    if (limit != null) {
                        limitIndex = Integer.parseInt(limit);
                    }
                    // start=30 with limit=15 gives " limit 30,15". Both are parsed as ints, so
                    // only numbers reach the query.
                    limitCondition = " limit " + startIndex + "," + limitIndex;
                }
                String orderByColumn = "1";
                // desc is the default order for every listing unless a branch below changes it.
                String direction = "desc";
                if (request.getParameter("dir") != null) {
                    direction = request.getParameter("dir");
                }
                // only asc or desc may reach the ORDER BY clause
                if (!direction.equalsIgnoreCase("asc") && !direction.equalsIgnoreCase("desc")) {
                    direction = "desc";
                }
                if (request.getParameter("sort") != null) {
                    // Only the column position computed from the name is placed in ORDER BY, never
                    // the raw parameter.
                    int index = getIndexOfSortingParameter(request.getParameter("sort"));
                    // The grid's column name becomes its 1-based position, so sort "who" with dir
                    // "asc" gives ORDER BY 4 asc.
                    orderByColumn = index + "";
                }
				selectedSite = request.getParameter("selectedSite");
				// site ids are concatenated into the queries, so keep only ids and separators
				if (selectedSite != null) {
					selectedSite = selectedSite.replaceAll("[^A-Za-z0-9,]", "");
				}
				// Each listing branch fills vector and totalSizeForGrid. Every listing except the
				// executable list also stores an export query and its column titles in the
				// session.
				if (request.getParameter("SoftwareMeterPolicy") != null) {
					// Policies sort by the first column ascending unless a sort is requested.
					if (request.getParameter("sort") == null) {
						orderByColumn = "1";
						direction = "asc";
					}
					// The export query is kept in the session text without paging. The site list
					// is concatenated into it, which is why selectedSite was filtered above.
					excellQuery = "SELECT smpm.policy_name,smpm.description,IF(smpd.process_name='--','--',"
							+ "IF(smpm.is_suite=0,'"+i18n.tr("Software")+"','"+i18n.tr("Suite")+"'))," 
							+"site.sitename "
							+" FROM software_meter_policy_master smpm INNER JOIN software_meter_policy_details smpd " 
							+" ON smpm.siteid=smpd.siteid AND smpm.policy_id=smpd.policy_id "
							+" INNER JOIN sitemaster site ON smpm.siteid=site.siteid "
							+" WHERE smpm.siteid IN("+selectedSite+") AND smpm.type=1" 
							+" GROUP BY smpm.siteid,smpm.policy_id ORDER BY "
							+orderByColumn+"  "+direction;
					// SQL_CALC_FOUND_ROWS followed by SELECT FOUND_ROWS() on the same connection
					// gives the row count without the LIMIT. No other statement may run between
					// the two.
					pstmt = conn.prepareStatement("SELECT SQL_CALC_FOUND_ROWS smpm.policy_name,IF(smpm.Description IS NULL OR LENGTH(TRIM(smpm.description))=\"\", '--', smpm.description) AS description,smpm.is_suite,smpm.siteid,smpm.policy_id,site.sitename,\n" + 
							" IF(smpd.process_name='--','1','0') AS 'is_default' " + 
							" FROM software_meter_policy_master smpm INNER JOIN software_meter_policy_details smpd " + 
							" ON smpm.siteid=smpd.siteid AND smpm.policy_id=smpd.policy_id " + 
							" INNER JOIN sitemaster site ON smpm.siteid=site.siteid " + 
							" WHERE FIND_IN_SET(smpm.siteid, ?) AND smpm.type=1" + 
							" GROUP BY smpm.siteid,smpm.policy_id ORDER BY "
							+ orderByColumn + "  " + direction + " " + limitCondition);
					// The filtered site list is bound as the FIND_IN_SET list, so "1,3" lists the
					// policies of sites 1 and 3.
					pstmt.setString(1, selectedSite);
					rs = pstmt.executeQuery();
					while (rs.next()) {
						// The order of the DomainsVector arguments sets the grid columns the
						// client reads.
						DomainsVector form = new DomainsVector(i18n.tr(rs.getString(1)),i18n.tr(rs.getString(2)),rs.getString(3),rs.getString(4),rs.getString(5), rs.getString(6), rs.getString(7));vector.add(form);
					}
					rs.close();
					pstmt.close();
					pstmt = conn.prepareStatement("SELECT FOUND_ROWS()");
					rs = pstmt.executeQuery();
					if (rs.next()) {
						totalSizeForGrid = rs.getInt(1);
					}
					rs.close();
					pstmt.close();
					// Each export pair is replaced on every listing call, so the session holds the
					// query of the grid shown last.
					if (session.getAttribute("SAVEDSOFTWARES") != null) {
						session.removeAttribute("SAVEDSOFTWARES");
					}
					session.setAttribute("SAVEDSOFTWARES", excellQuery);
					exportColumns = i18n.tr("Policy Name")+","+i18n.tr("Description")+","+i18n.tr("Type");
					if (session.getAttribute("MAINGROUPLISTCOLUMNS") != null) {
						session.removeAttribute("MAINGROUPLISTCOLUMNS");
					}
					session.setAttribute("MAINGROUPLISTCOLUMNS", exportColumns);
				} 
				else if (request.getParameter("SoftwareMeterProfile") != null) {
					// The export lists the status as translated text, while the grid query below
					// returns an image tag for it.
					excellQuery = "SELECT pm.ProfileName,if(pv.profilevalues=1,'" + i18n.tr("Enabled") + "','" + i18n.tr("Disabled") + "'),sm.sitename as sitename \n" + 
							"FROM imsProfileMaster pm inner join sitemaster sm on sm.siteid=pm.siteid\n" + 
							"inner join imsprofilevalues pv on pv.siteid=pm.siteid and pv.profileid=pm.profileid and pv.columnid=210\n" + 
							"WHERE pm.tableid=20 AND find_in_set(pm.SiteID, '"+selectedSite+"') order by " + orderByColumn + " " + direction;
					pstmt = conn.prepareStatement("SELECT SQL_CALC_FOUND_ROWS pm.ProfileName," + 
							"if(pv.profilevalues=1,'<img src=\\'green_dot.gif\\' title=\\'" + i18n.tr("Enabled") + "\\' />','<img src=\\'gray_dot.gif\\' title=\\'" + i18n.tr("Disabled") + "\\' />')," + 
							"pm.SiteID,pm.ProfileID,sm.sitename \n" + 
							"FROM imsProfileMaster pm inner join sitemaster sm on sm.siteid=pm.siteid\n" + 
							"inner join imsprofilevalues pv on pv.siteid=pm.siteid and pv.profileid=pm.profileid and pv.columnid=210\n" + 
							"WHERE pm.tableid=20 AND find_in_set(pm.SiteID, ?) order by "
							+ orderByColumn + " " + direction + " " + limitCondition);
					pstmt.setString(1, selectedSite);
					rs = pstmt.executeQuery();
					// Profile rows have five grid columns: name, status image, site id, profile id
					// and site name.
					while (rs.next()) {
						DomainsVector form = new DomainsVector(rs.getString(1),rs.getString(2),rs.getString(3),rs.getString(4),rs.getString(5));vector.add(form);
					}
					rs.close();
					pstmt.close();
					pstmt = conn.prepareStatement("SELECT FOUND_ROWS()");
					rs = pstmt.executeQuery();
					if (rs.next()) {
						totalSizeForGrid = rs.getInt(1);
					}
					rs.close();
					pstmt.close();
					if (session.getAttribute("SAVEDRULES") != null) {
						session.removeAttribute("SAVEDRULES");
					}
					session.setAttribute("SAVEDRULES", excellQuery);

					exportColumns = i18n.tr("Profile Name")+","+i18n.tr("Profile Status");
					if (session.getAttribute("RULELISTCOLUMNS") != null) {
						session.removeAttribute("RULELISTCOLUMNS");
					}
					session.setAttribute("RULELISTCOLUMNS", exportColumns);
				} 
				else if (request.getParameter("SoftwareMeterExeList") != null) {
					String systemID = request.getParameter("systemID");
					String fileName = request.getParameter("fileName");
					// The raw parameter is read again here, but it is only used as a bound
					// parameter.
					selectedSite = request.getParameter("selectedSite");
					String subquery = "";
					String softwareCode = request.getParameter("softwareCode");
					// The software code is concatenated only when it is all digits; "--" or empty
					// adds no join.
					if (!softwareCode.equals("--") && !softwareCode.equals("") && NumberUtils.isDigits(softwareCode)) {
						// The join matches softwaremaster on the given code, so only executions of
						// that software are listed.
						subquery = " INNER JOIN softwaremaster sm ON i.SiteID=sm.siteid AND sm.code=sem.softwarecode and sm.code=" + softwareCode;
					}
					pstmt = conn.prepareStatement("SELECT SQL_CALC_FOUND_ROWS date_format(Convert_TZ(sms.CreationDate,@@global.time_zone,?), '%Y-%m-%d %H:%i:%s'),sms.User\n" + 
							"FROM  software_executable_master sem\n" + 
							"INNER JOIN softwaremetersummary sms ON sem.SiteID= sms.siteid AND sem.FileCode=sms.FileCode\n" + 
							"INNER JOIN inventorymaster i ON i.SiteID=sms.siteid AND i.SystemID=sms.systemid " + subquery + " \n" + 
							"WHERE i.managenode=1 and i.systemid=? and sem.fileName=? and i.siteid=? AND sms.Type=1 order by "
							+ orderByColumn + " " + direction + " " + limitCondition);
					// Parameters follow the ? marks: the zone in the SELECT first, then system,
					// file name and site in the WHERE.
					pstmt.setString(1, mysqlTimezone);
					pstmt.setString(2, systemID);
					pstmt.setString(3, fileName);
					pstmt.setString(4, selectedSite);
					rs = pstmt.executeQuery();
					while (rs.next()) {
						// Each row gives two grid columns: the creation time converted to the
						// user's zone, and the user.
						DomainsVector form = new DomainsVector(rs.getString(1),rs.getString(2));
						vector.add(form);
					}
					rs.close();
					pstmt.close();
					// After the count is read, this listing stores no export query in the session,
					// unlike the other listings.
					pstmt = conn.prepareStatement("SELECT FOUND_ROWS()");
					rs = pstmt.executeQuery();
					if (rs.next()) {
						totalSizeForGrid = rs.getInt(1);
					}
					rs.close();
					pstmt.close();
				} 
				else if (request.getParameter("SoftwareMeterReader") != null) {
					// The reader list sorts ascending unless a sort is requested.
					if (request.getParameter("sort") == null) {direction = "asc";}
					String subQuery = "";
					String softwareFamilyIDsubQuery = "";
					String softwareName = "";
					String softwarefamilyID = request.getParameter("softwareFamilyID");
					String suiteOrSoftware = "";
					// A value of "0" is treated like an absent one. Only "1" selects the suite
					// query below.
					if(request.getParameter("suiteOrSoftware") != null && !request.getParameter("suiteOrSoftware").equals("0")) {
						suiteOrSoftware = request.getParameter("suiteOrSoftware");
					}
					if (request.getParameter("softwareName") != null) {
						softwareName = request.getParameter("softwareName");
						if(!softwareName.equalsIgnoreCase("unknown") && !softwareName.trim().equals("")){
							// Backslashes and single quotes are doubled before the name goes into
							// the literal. "unknown" or a blank name adds no filter.
							subQuery = " and sm.Description='" + softwareName.replace("\\", "\\\\").replace("'", "''") + "'";
						}
					}
					// The family id is concatenated only when it is all digits and not -1.
					if(softwarefamilyID != null && !softwarefamilyID.equalsIgnoreCase("-1") && !softwarefamilyID.trim().equals("")
							&& NumberUtils.isDigits(softwarefamilyID)){
						softwareFamilyIDsubQuery = " INNER JOIN software_management_details smd on smd.DetailsID=sm.SoftwareFamilyID and smd.managementid=1 and smd.DetailsID="+softwarefamilyID;
					}
					// The logged-in user id limits every reader query to systems listed for that
					// user in bsmrolebasedsystem_info.
					String loggedUserID = (String) session.getAttribute("LOGGEDUSERID");
					// "unknown" lists executables with SoftwareCode 0, grouped by product name.
					if(softwareName.equalsIgnoreCase("unknown")){
						// The unknown export groups executables with SoftwareCode 0 by site and
						// product name, with the user id and zone written as literals.
						excellQuery = "Select '"+i18n.tr("Unknown")+"','"+i18n.tr("Unknown")+"' as product,if(sem.productName='','"+i18n.tr("Unknown")+"',sem.productName),'--',"
                    			+"Count(Distinct sms.SystemID) as UsedSystemCount,COUNT(sms.SystemID) frequency,"
                    			+"date_format(Convert_TZ(MAX(sms.creationdate),@@global.time_zone,'"+mysqlTimezone+"'), '%Y-%m-%d %H:%i'),"
                    			+"site.sitename as sitename \n" 
                    			+"FROM inventorymaster i\n"
                    			+"INNER JOIN bsmrolebasedsystem_info brsi ON brsi.siteID=i.siteID AND brsi.systemID=i.systemID "
                    			+"AND brsi.userID="+loggedUserID+" AND brsi.custompoller = 2 AND brsi.rootid = 0 "
                    			+"inner join softwaremetersummary sms ON i.SiteID= sms.siteid and i.systemid=sms.systemid\n"
                    			+"inner join  software_executable_master sem on sms.siteid=sem.siteid and sem.FileCode=sms.FileCode "
                    			+"AND sem.SoftwareCode =0\n" 
                    			+ "INNER JOIN sitemaster site on site.siteid=sem.siteid \n"
                    			+"where i.siteid in("+selectedSite+") and i.managenode=1 AND sms.Type=1 \n"
                    			+"GROUP BY i.siteid,sem.ProductName\n"
                    			+"order by "+ orderByColumn + " " + direction;
						// The grid query uses untranslated 'Unknown' labels, and the row mapping
						// below passes them through i18n.tr.
						pstmt = conn.prepareStatement("Select SQL_CALC_FOUND_ROWS 'Unknown','Unknown' as product,if(sem.productName='',"
        							+ "'Unknown',sem.productName),'--',Count(Distinct sms.SystemID) as UsedSystemCount,COUNT(sms.SystemID)"
        							+ " frequency,date_format(Convert_TZ(MAX(sms.creationdate),@@global.time_zone,?), '%Y-%m-%d %H:%i'),"
        							+ "site.sitename,sem.siteid \n" 
                            		+ "FROM inventorymaster i\n"
                            		+ "INNER JOIN bsmrolebasedsystem_info brsi ON brsi.siteID=i.siteID AND brsi.systemID=i.systemID "
                            		+ "AND brsi.userID=? AND brsi.custompoller = 2 AND brsi.rootid = 0 "
                            		+ "inner join softwaremetersummary sms ON i.SiteID= sms.siteid and i.systemid=sms.systemid\n"
                            		+ "inner join  software_executable_master sem on sms.siteid=sem.siteid and sem.FileCode=sms.FileCode "
                            		+ "AND sem.SoftwareCode =0\n" 
                            		+ "INNER JOIN sitemaster site on site.siteid=sem.siteid \n"
                            		+ "where find_in_set(i.siteid, ?) and i.managenode=1 AND sms.Type=1 \n"
                            		+ "GROUP BY i.siteid,sem.ProductName\n"
                            		+ "order by "+ orderByColumn + " " + direction + " " + limitCondition);
						// The three ? marks take the zone, the user and the site list, in the
						// order they appear.
						pstmt.setString(1, mysqlTimezone);
						pstmt.setString(2, loggedUserID);
						pstmt.setString(3, selectedSite);
						exportColumns = i18n.tr("Software Name")+","+i18n.tr("Product")+","+i18n.tr("Product Name")+","+i18n.tr("Installed Systems Count")+","
								+ i18n.tr("Used Systems Count")+","+i18n.tr("Usage Frequency")+","+i18n.tr("Last Used Time");
					} else if(suiteOrSoftware.equals("1")){
						// Suite rows come from installed apps whose code equals their suite code,
						// joined with usage counted over all members of the suite. HAVING
						// frequency>0 keeps only suites used at least once.
						excellQuery = "SELECT suite.`Description`,(Select Managementvalue from software_management_details "
								+ "where Managementid = 4 and Detailsid = suite.Productid) as Product,suite.installedcount,usedsystems AS usedsystems,"
								+ "comp.frequency AS frequency,LastUsedTime as LastUsedTime,site.sitename as sitename "
								+ "FROM "
								+ "(SELECT sm.`Description`,ia.siteid,ia.`SuiteCode`,COUNT(ia.`SystemID`) AS installedcount,sm.Productid as ProductID "
								+ "FROM softwaremaster sm "
								+ "INNER JOIN installedapps ia ON ia.siteid =sm.`SiteID` AND ia.`Code` =sm.`Code` AND ia.code =ia.`SuiteCode` "
								+ "INNER JOIN inventorymaster i ON i.siteid=ia.siteid AND i.systemid=ia.systemid "
								+ "INNER JOIN bsmrolebasedsystem_info brsi ON brsi.siteID=i.siteID AND brsi.systemID=i.systemID "
								+ "AND brsi.userID="+loggedUserID+" AND brsi.custompoller = 2 AND brsi.rootid = 0  WHERE i.managenode=1 and ia.suitecode > 0 "
								+ "and i.siteid in("+selectedSite+") "+subQuery+" GROUP BY ia.`SiteID`,ia.`SuiteCode`) suite "
								+ "INNER JOIN sitemaster site ON site.siteid=suite.siteid "
								+ "LEFT JOIN "
								+ "(SELECT comp.siteid,comp.SuiteCode,sms.`FileCode`,sms.`SystemID`,sms.creationdate,"
								+ "count(sms.systemid) as frequency,count(Distinct sms.systemid) as usedsystems,\n "
								+ "date_format(Convert_TZ(MAX(sms.creationdate),@@global.time_zone,'"+mysqlTimezone+"'), '%Y-%m-%d %H:%i') as LastUsedTime "
								+ "FROM (SELECT DISTINCT comp.siteid,CODE,comp.`SuiteCode` "
								+ "FROM installedapps comp INNER JOIN inventorymaster i ON i.siteid=comp.siteid AND i.systemid=comp.systemid "
								+ "INNER JOIN bsmrolebasedsystem_info brsi ON brsi.siteID=i.siteID AND brsi.systemID=i.systemID AND brsi.userID="+loggedUserID+" "
								+ "AND brsi.custompoller = 2 AND brsi.rootid = 0 WHERE i.managenode=1 ) Comp LEFT "
								+ "JOIN software_executable_master sem ON sem.SiteID= comp.siteid AND comp.code =sem.softwarecode "
								+ "LEFT JOIN "
								+ "( select sms.* from softwaremetersummary sms "
								+ "INNER JOIN bsmrolebasedsystem_info brsi ON brsi.siteID=sms.siteID AND brsi.systemID=sms.systemID AND brsi.userID="+loggedUserID+" "
								+ "AND brsi.custompoller = 2 AND brsi.rootid = 0 ) sms ON  sms.SiteID=sem.SiteID AND sem.filecode=sms.filecode "
								+ "AND sms.Type=1 "
								+ " WHERE comp.suiteCode > 0 and comp.siteid in("+selectedSite+") "
								+ " GROUP BY comp.siteid,comp.suitecode "
								+ ")comp ON suite.siteid=comp.siteid and suite.suitecode = comp.suitecode GROUP BY suite.siteid,suite.suitecode HAVING frequency>0 "
								+ "order by "+ orderByColumn + " " + direction;
						pstmt = conn.prepareStatement("SELECT SQL_CALC_FOUND_ROWS suite.`Description`,(Select Managementvalue from software_management_details "
								+ "where Managementid = 4 and Detailsid = suite.Productid) as Product,'--' as 'productname',suite.installedcount,usedsystems AS usedsystems,"
								+ "comp.frequency AS frequency,LastUsedTime as LastUsedTime,site.sitename,suite.siteid  "
								+ " FROM "
								+ "(SELECT sm.`Description`,ia.siteid,ia.`SuiteCode`,COUNT(ia.`SystemID`) AS installedcount,sm.Productid as ProductID "
								+ "FROM softwaremaster sm "
								+ "INNER JOIN installedapps ia ON ia.siteid =sm.`SiteID` AND ia.`Code` =sm.`Code` AND ia.code =ia.`SuiteCode` "
								+ "INNER JOIN inventorymaster i ON i.siteid=ia.siteid AND i.systemid=ia.systemid "
								+ "INNER JOIN bsmrolebasedsystem_info brsi ON brsi.siteID=i.siteID AND brsi.systemID=i.systemID "
								+ "AND brsi.userID=? AND brsi.custompoller = 2 AND brsi.rootid = 0  WHERE i.managenode=1 and ia.suitecode > 0 "
								+ "and i.siteid in("+selectedSite+") "+subQuery+" GROUP BY ia.`SiteID`,ia.`SuiteCode`) suite "
								+ "INNER JOIN sitemaster site ON site.siteid=suite.siteid "
								+ "LEFT JOIN "
								+ "(SELECT comp.siteid,comp.SuiteCode,sms.`FileCode`,sms.`SystemID`,sms.creationdate ,"
								+ "count(sms.systemid) as frequency,count(Distinct sms.systemid) as usedsystems,\n "
								+ "date_format(Convert_TZ(MAX(sms.creationdate),@@global.time_zone,?), '%Y-%m-%d %H:%i') as LastUsedTime "
								+ "FROM (SELECT DISTINCT comp.siteid,CODE,comp.`SuiteCode` "
								+ "FROM installedapps comp INNER JOIN inventorymaster i ON i.siteid=comp.siteid AND i.systemid=comp.systemid "
								+ "INNER JOIN bsmrolebasedsystem_info brsi ON brsi.siteID=i.siteID AND brsi.systemID=i.systemID AND brsi.userID=? "
								+ "AND brsi.custompoller = 2 AND brsi.rootid = 0 WHERE i.managenode=1 ) Comp LEFT "
								+ "JOIN software_executable_master sem ON sem.SiteID= comp.siteid AND comp.code =sem.softwarecode "
								+ "LEFT JOIN "
								+ "( select sms.* from softwaremetersummary sms "
								+ "INNER JOIN bsmrolebasedsystem_info brsi ON brsi.siteID=sms.siteID AND brsi.systemID=sms.systemID AND brsi.userID=? "
								+ "AND brsi.custompoller = 2 AND brsi.rootid = 0 ) sms ON  sms.SiteID=sem.SiteID AND sem.filecode=sms.filecode "
								+ "AND sms.Type=1 "
								+ " WHERE comp.suiteCode > 0 and comp.siteid in("+selectedSite+") "
								+ "  GROUP BY comp.siteid,comp.suitecode "
								+ ")comp ON suite.siteid=comp.siteid and suite.suitecode = comp.suitecode GROUP BY suite.siteid,suite.suitecode HAVING frequency>0 "
								+ "order by "+ orderByColumn + " " + direction + " " + limitCondition);
						// The four ? marks take user, zone, user and user, in that order. The site
						// list is concatenated into the text.
						pstmt.setString(1, loggedUserID);
						pstmt.setString(2, mysqlTimezone);
						pstmt.setString(3, loggedUserID);
						pstmt.setString(4, loggedUserID);
						exportColumns = i18n.tr("Software Name")+","+i18n.tr("Product")+","+i18n.tr("Installed Systems Count")+","
								+ i18n.tr("Used Systems Count")+","+i18n.tr("Usage Frequency")+","+i18n.tr("Last Used Time");
					} else{
						// The ORDER BY and LIMIT at the end apply to the whole UNION ALL result,
						// so known and unknown rows are sorted and paged together.
						String QUERY = "SELECT SQL_CALC_FOUND_ROWS Description, Product,productName,"
								+ " (select COUNT(DISTINCT ia.siteid,ia.systemid) from installedapps ia INNER JOIN bsmrolebasedsystem_info brsi "
								+ "ON brsi.siteID=ia.siteID AND brsi.systemID=ia.systemID AND brsi.userID=? AND brsi.custompoller = 2 AND brsi.rootid = 0 "
								+ "where ia.siteid=x.siteid and ia.code=x.code ) as InstalledCount,"
								+ "UsedSystemCount, frequency, c1, sitename, siteid\n"
								+ " from (select sm.code,sm.Description,"
								+ "(Select Managementvalue from software_management_details where Managementid = 4 and Detailsid = Sm.Productid) as Product,"
								+ "if(sem.productName='','Unknown',sem.productName) as productName,\n"
								+ " count( distinct sms.systemid) as UsedSystemCount,\n"
								+ " COUNT(sms.SystemID) frequency,date_format(Convert_TZ(MAX(sms.creationdate),@@global.time_zone,?), '%Y-%m-%d %H:%i') as c1,"
								+ "site.sitename,sem.siteid \n" 
								+ " FROM softwaremaster sm\n"
								+ " INNER JOIN software_executable_master sem ON sem.SiteID= sm.siteid AND sm.code =sem.softwarecode\n"
								+ " INNER JOIN softwaremetersummary sms ON  sms.SiteID=sem.SiteID and sem.filecode=sms.filecode\n" 
								+ " INNER JOIN inventorymaster i on i.siteid=sem.siteid and i.systemid=sms.systemid \n"
		                        + " INNER JOIN bsmrolebasedsystem_info brsi ON brsi.siteID=i.siteID AND brsi.systemID=i.systemID "
		                        + "AND brsi.userID=? AND brsi.custompoller = 2 AND brsi.rootid = 0 "
								+"INNER JOIN sitemaster site on site.siteid=i.siteid \n" +
								"INNER JOIN installedapps ai ON ai.siteid=i.siteid AND ai.systemid=i.systemid AND "
								+ "sm.`code`=ai.`code` AND ai.`SuiteCode`=0 "
								+ "and ai.siteid in ("+selectedSite.replaceAll("'","")+")\n"
								+ " where sem.softwarecode !=0 and i.siteid in("+selectedSite.replaceAll("'","")+") " 
								+"and i.managenode=1 AND sms.Type=1 \n"
								+ " group by i.siteid,sm.Code)X\n"
								+ " UNION ALL\n"
								+ " SELECT 'Unknown','Unkown' as Product,if(sem.productName='','Unknown',sem.productName),'--',"
								+ "Count(Distinct sms.SystemID) as UsedSystemCount,COUNT(sms.SystemID) frequency,"
								+"date_format(Convert_TZ(MAX(sms.creationdate),@@global.time_zone,?), '%Y-%m-%d %H:%i'),"
								+"site.sitename,sem.siteid \n"
								+ " FROM inventorymaster i\n" 
								+ " INNER JOIN bsmrolebasedsystem_info brsi ON brsi.siteID=i.siteID "
								+ "AND brsi.systemID=i.systemID AND brsi.userID=? AND brsi.custompoller = 2 AND brsi.rootid = 0 "
								+ "INNER JOIN softwaremetersummary sms ON i.SiteID= sms.siteid and i.systemid=sms.systemid\n"
								+ " INNER JOIN  software_executable_master sem on sms.siteid=sem.siteid and sem.FileCode=sms.FileCode "
								+ "AND sem.SoftwareCode =0\n" 
								+ " INNER JOIN sitemaster site on site.siteid=sem.siteid \n"
								+ " where i.siteid in("+selectedSite.replaceAll("'","")+") and i.managenode=1 AND sms.Type=1 \n"
								+ " GROUP BY i.siteid,sem.ProductName \n"
								+ " order by "+ orderByColumn + " " + direction + " " + limitCondition;

						// The union with unknown executables is used only without name and family
						// filters. With a filter, only known software is listed.
						if(subQuery.equals("") && softwareFamilyIDsubQuery.equals("")){
							// The export variant of the union writes the user id and zone as
							// literals, since it is stored as plain text.
							excellQuery = "Select SQL_CALC_FOUND_ROWS Description, Product,productName,"
									+ " (select COUNT(DISTINCT ia.siteid,ia.systemid) from installedapps "
									+ "ia INNER JOIN bsmrolebasedsystem_info brsi ON brsi.siteID=ia.siteID AND brsi.systemID=ia.systemID "
									+ "AND brsi.userID="+loggedUserID+" AND brsi.custompoller = 2 AND brsi.rootid = 0 "
									+ "where ia.siteid=x.siteid and ia.code=x.code ) as InstalledCount,"
									+ "UsedSystemCount, frequency, c1, sitename, siteid\n"
									+ " from (select sm.code,sm.Description,"
									+ "(Select Managementvalue from software_management_details "
									+ "where Managementid = 4 and Detailsid = Sm.Productid) as Product,"
									+ "if(sem.productName='','"+i18n.tr("Unknown")+"',sem.productName) "
									+ "as productName,\n"
									+ " count( distinct sms.systemid) as UsedSystemCount,\n"
									+ " COUNT(sms.SystemID) frequency,date_format(Convert_TZ(MAX(sms.creationdate),@@global.time_zone,'"+mysqlTimezone+"'), "
									+ "'%Y-%m-%d %H:%i') as c1,"
									+ "site.sitename,sem.siteid \n"
									+ " FROM softwaremaster sm\n"
									+ " INNER JOIN software_executable_master sem ON sem.SiteID= sm.siteid AND sm.code =sem.softwarecode\n" 
									+ " INNER JOIN softwaremetersummary sms ON  sms.SiteID=sem.SiteID and sem.filecode=sms.filecode\n" 
									+ " INNER JOIN inventorymaster i on i.siteid=sem.siteid and i.systemid=sms.systemid \n"
			                        + " INNER JOIN bsmrolebasedsystem_info brsi ON brsi.siteID=i.siteID AND brsi.systemID=i.systemID "
			                        + "AND brsi.userID="+loggedUserID+" AND brsi.custompoller = 2 AND brsi.rootid = 0 "
			                        + "INNER JOIN sitemaster site on site.siteid=i.siteid \n" +
									"INNER JOIN installedapps ai ON ai.siteid=i.siteid AND ai.systemid=i.systemid AND sm.`code`=ai.`code`"+
									" AND ai.`SuiteCode`=0 \n"
									+ " where sem.softwarecode !=0 and i.siteid in( "+selectedSite.replaceAll("'","")+" ) and i.managenode=1 AND sms.Type=1 \n"
									+ " group by i.siteid,sm.Code)X\n"
									+ " UNION ALL\n"
									+ " SELECT '"+i18n.tr("Unknown")+"','"+i18n.tr("Unknown")+"' as Product,if(sem.productName='','"
									+i18n.tr("Unknown")+"',sem.productName),'--',"
									+ "Count(Distinct sms.SystemID) as UsedSystemCount,COUNT(sms.SystemID) frequency,"
									+"date_format(Convert_TZ(MAX(sms.creationdate),@@global.time_zone,'"+mysqlTimezone+"'), "
									+ "'%Y-%m-%d %H:%i'),site.sitename,sem.siteid \n" 
									+ " FROM inventorymaster i\n"
									+ " INNER JOIN bsmrolebasedsystem_info brsi ON brsi.siteID=i.siteID AND brsi.systemID=i.systemID "
									+ "AND brsi.userID="+loggedUserID+" AND brsi.custompoller = 2 AND brsi.rootid = 0 "
									+ "INNER JOIN softwaremetersummary sms ON i.SiteID= sms.siteid and i.systemid=sms.systemid\n"
									+ " INNER JOIN  software_executable_master sem on sms.siteid=sem.siteid and sem.FileCode=sms.FileCode "
									+ "AND sem.SoftwareCode =0\n" 
									+ " INNER JOIN sitemaster site on site.siteid=sem.siteid \n"
									+ " where i.siteid in("+selectedSite.replaceAll("'","")+") and i.managenode=1 AND sms.Type=1 \n"
									+ " GROUP BY i.siteid,sem.ProductName\n"
									+ "order by "+ orderByColumn + " " + direction;

							// The combined query is prepared only when neither the name filter nor
							// the family filter is set.
							pstmt = conn.prepareStatement(QUERY);
							// The five bound values follow the order of the ? marks in QUERY:
							// user, zone, user, zone, user.
							pstmt.setString(1, loggedUserID);
							pstmt.setString(2, mysqlTimezone);
							pstmt.setString(3, loggedUserID);
							pstmt.setString(4, mysqlTimezone);
							pstmt.setString(5, loggedUserID);
							exportColumns = i18n.tr("Software Name")+","+i18n.tr("Product")+","+i18n.tr("Product Name")+","+i18n.tr("Installed Systems Count")+","
									+ i18n.tr("Used Systems Count")+","+i18n.tr("Usage Frequency")+","+i18n.tr("Last Used Time");
						} else{
							excellQuery = "select sm.Description,"
									+ "(Select Managementvalue from software_management_details where Managementid = 4 and Detailsid = Sm.Productid)"
									+ " as Product,"
									+ "if(sem.productName='','"+i18n.tr("Unknown")+"',sem.productName),(select COUNT(DISTINCT ia.siteid,ia.systemid) from installedapps"
									+ " ia INNER JOIN bsmrolebasedsystem_info brsi ON brsi.siteID=ia.siteID AND brsi.systemID=ia.systemID "
									+ "AND brsi.userID="+loggedUserID+" AND brsi.custompoller = 2 AND brsi.rootid = 0  where ia.siteid=i.siteid and ia.code=sm.code )"
									+ " as InstalledCount,\n"
									+ "count( distinct sms.systemid) as UsedSystemCount,\n"
									+ "COUNT(sms.SystemID) frequency,date_format(Convert_TZ(MAX(sms.creationdate),@@global.time_zone,'"+mysqlTimezone+"'), '%Y-%m-%d %H:%i'),"
									+"site.sitename \n"
									+"FROM softwaremaster sm\n"
									+"INNER JOIN software_executable_master sem ON sem.SiteID= sm.siteid AND sm.code =sem.softwarecode\n"
									+"INNER JOIN softwaremetersummary sms ON  sms.SiteID=sem.SiteID and sem.filecode=sms.filecode\n"
									+"INNER JOIN inventorymaster i on i.siteid=sem.siteid and i.systemid=sms.systemid \n"
			                        + "INNER JOIN bsmrolebasedsystem_info brsi ON brsi.siteID=i.siteID AND brsi.systemID=i.systemID "
			                        + "AND brsi.userID="+loggedUserID+" AND brsi.custompoller = 2 AND brsi.rootid = 0 "
									+"INNER JOIN sitemaster site on site.siteid=i.siteid "+softwareFamilyIDsubQuery+" \n"
									+"INNER JOIN installedapps ai ON ai.siteid=i.siteid AND ai.systemid=i.systemid AND sm.`code`=ai.`code`"
									+" AND ai.`SuiteCode`=0 \n"
									+ "where sem.softwarecode !=0 and i.siteid in("+selectedSite+") and i.managenode=1 AND sms.Type=1 "
									+ subQuery
									+ " \n"
									+ "group by i.siteid,sm.Code order by "
									+ orderByColumn + " " + direction;

							// This query adds the family join and the name filter, and lists only
							// known software.
							pstmt = conn.prepareStatement("select SQL_CALC_FOUND_ROWS sm.Description,"
									+ "(Select Managementvalue from software_management_details "
									+ "where Managementid = 4 and Detailsid = Sm.Productid) as Product,"
									+ "if(sem.productName='','Unknown',sem.productName),"
									+ "(select COUNT(DISTINCT ia.siteid,ia.systemid) from installedapps "
									+ "ia INNER JOIN bsmrolebasedsystem_info brsi ON brsi.siteID=ia.siteID AND brsi.systemID=ia.systemID "
									+ "AND brsi.userID=? AND brsi.custompoller = 2 AND brsi.rootid = 0  "
									+ "where ia.siteid=i.siteid and ia.code=sm.code ) as InstalledCount,\n"
									+ "count( distinct sms.systemid) as UsedSystemCount,\n"
									+ "COUNT(sms.SystemID) frequency,date_format(Convert_TZ(MAX(sms.creationdate),"
									+ "@@global.time_zone,?), '%Y-%m-%d %H:%i'),"
									+ "site.sitename,sem.siteid \n"
									+ "FROM softwaremaster sm\n"
									+ "INNER JOIN software_executable_master sem ON sem.SiteID= sm.siteid AND sm.code =sem.softwarecode\n"
									+ "INNER JOIN softwaremetersummary sms ON  sms.SiteID=sem.SiteID and sem.filecode=sms.filecode\n"
									+ "INNER JOIN inventorymaster i on i.siteid=sem.siteid and i.systemid=sms.systemid \n"
			                        + "INNER JOIN bsmrolebasedsystem_info brsi ON brsi.siteID=i.siteID AND brsi.systemID=i.systemID "
			                        + "AND brsi.userID=? AND brsi.custompoller = 2 AND brsi.rootid = 0 "
			                        + "INNER JOIN sitemaster site on site.siteid=i.siteid "+softwareFamilyIDsubQuery+" \n"
									+ "INNER JOIN installedapps ai ON ai.siteid=i.siteid AND ai.systemid=i.systemid AND sm.`code`=ai.`code`"
									+ " AND ai.`SuiteCode`=0 \n"
									+ "where sem.softwarecode !=0 and find_in_set(i.siteid, ?) "
									+ "and i.managenode=1 AND sms.Type=1 "
									+subQuery
									+ " \n"
									+ "group by i.siteid,sm.Code order by "+ orderByColumn + " " + direction + " " + limitCondition);
							pstmt.setString(1, loggedUserID);
							pstmt.setString(2, mysqlTimezone);
							pstmt.setString(3, loggedUserID);
							pstmt.setString(4, selectedSite);
							exportColumns = i18n.tr("Software Name")+","+i18n.tr("Product")+","+i18n.tr("Product Name")+","+i18n.tr("Installed Systems Count")+","
									+ i18n.tr("Used Systems Count")+","+i18n.tr("Usage Frequency")+","+i18n.tr("Last Used Time");
						}
					}
					// Every reader variant returns nine columns in this order: name, product,
					// product name, installed count, used systems, frequency, last used time, site
					// name and site id.
					rs = pstmt.executeQuery();
                    while (rs.next()) {
                        // Column 7 is formatted as a date. Columns 1 and 3 are passed twice, once
                        // translated and once raw.
                        DomainsVector form = new DomainsVector(i18n.tr(rs.getString(1)),i18n.tr(rs.getString(2)), i18n.tr(rs.getString(3)),rs.getString(4), rs.getString(5), rs.getString(6), Sapphire.getFormatedDate(rs.getString(7)), rs.getString(8), rs.getString(9),rs.getString(1),rs.getString(3));vector.add(form);
                    }
                    rs.close();
                    pstmt.close();
                    pstmt = conn.prepareStatement("SELECT FOUND_ROWS()");
                    rs = pstmt.executeQuery();
                    if (rs.next()) {
                        totalSizeForGrid = rs.getInt(1);
                    }
                    rs.close();
                    pstmt.close();
                    if (session.getAttribute("SOFTWAREMETERLISTING") != null) {
                        session.removeAttribute("SOFTWAREMETERLISTING");
                    }
                    // The export text is stored even when the query returned no rows.
                    session.setAttribute("SOFTWAREMETERLISTING", excellQuery);
                    if (session.getAttribute("SOFTWAREMETERLISTING_COLUMNS") != null) {
                        session.removeAttribute("SOFTWAREMETERLISTING_COLUMNS");
                    }
                    session.setAttribute("SOFTWAREMETERLISTING_COLUMNS", exportColumns);
				} else if(request.getParameter("SoftwareMeterEmailRule") != null) {
					// The parameter is read again and filtered again below before it goes into the
					// export text.
					selectedSite = request.getParameter("selectedSite");
					// site ids are concatenated into the export query, so keep only ids and separators
					if (selectedSite != null) {
						selectedSite = selectedSite.replaceAll("[^A-Za-z0-9,]", "");
					}
					// Rule types map 1 to All Software, 2 to Commercial Software and anything else
					// to Specific Software.
					excellQuery = "select snr.RuleName,if(snr.Description='','--',snr.Description),"
							+ "if(snr.IsEnabled=1,'"+i18n.tr("Enabled")+"','"+i18n.tr("Disabled")+"'),"
							+ "if(snr.RuleType=1,'"+i18n.tr("All Software")+"',"
							+ "if(snr.RuleType=2,'"+i18n.tr("Commercial Software")+"','"+i18n.tr("Specific Software")+"')),sm.sitename as sitename "
							+ "from software_notification_rules snr INNER JOIN Sitemaster sm on snr.siteid=sm.siteid "
							+ "where find_in_set(snr.siteid, '"+selectedSite+"') order by " + orderByColumn + " " + direction;
					// The grid receives the raw RuleType and image tags for the status, while the
					// export has text labels.
					pstmt = conn.prepareStatement("select SQL_CALC_FOUND_ROWS snr.RuleName,if(snr.Description='','--',snr.Description)," + 
							"if(snr.IsEnabled=1,'<img src=\\'green_dot.gif\\' title=\\'" + i18n.tr("Enabled") + "\\' />','<img src=\\'gray_dot.gif\\' title=\\'" + i18n.tr("Disabled") + "\\' />')," + 
							"snr.RuleType,snr.siteid,snr.NotificationRuleID,sm.sitename from software_notification_rules snr INNER JOIN Sitemaster sm on snr.siteid=sm.siteid "
							+ "where find_in_set(snr.siteid, ?) and snr.AlertType=1 "
							+ " order by "+ orderByColumn + " " + direction + " " + limitCondition);
					// The filtered site list is bound as the find_in_set list. AlertType=1 matches
					// the value written by the add branch.
					pstmt.setString(1, selectedSite);
					rs = pstmt.executeQuery();
					while (rs.next()) {
						// Email rule rows have seven grid columns: name, description, status
						// image, raw rule type, site id, rule id and site name.
						DomainsVector form = new DomainsVector(rs.getString(1),rs.getString(2),
								rs.getString(3), rs.getString(4),rs.getString(5) , rs.getString(6), rs.getString(7));vector.add(form);
					}
					rs.close();
					pstmt.close();
					pstmt = conn.prepareStatement("SELECT FOUND_ROWS()");
					rs = pstmt.executeQuery();
					if (rs.next()) {
						totalSizeForGrid = rs.getInt(1);
					}
					rs.close();
					pstmt.close();
					if(session.getAttribute("METERINGEMAILRULEDATA") != null) {
						session.removeAttribute("METERINGEMAILRULEDATA");
					}

					session.setAttribute("METERINGEMAILRULEDATA", excellQuery);
					if(session.getAttribute("METERINGEMAILRULECOLUMNS") != null) {
						session.removeAttribute("METERINGEMAILRULECOLUMNS");
					}
					exportColumns = i18n.tr("Rule Name")+","+i18n.tr("Rule Description")+","+i18n.tr("Rule Status")+","+i18n.tr("Rule Type");
					session.setAttribute("METERINGEMAILRULECOLUMNS", exportColumns);
				}
				// Set only after the listing completes, so a failed listing never reaches the JSON
				// writer.
				returnValueType = "JSON";
            }
            }catch (SQLException e) {
                try {
                    // A rollback is attempted only when auto-commit is off, which happens only in
                    // the policy save branch.
                    if (conn != null && !conn.getAutoCommit()) {
                        conn.rollback();
                    }
                } catch (SQLException ex) {
                    logger.error("In SoftwareMeteringAction.java :: connection rollback error" +e.getMessage());
                }
                // AjaxCall callers receive "error", and redirect branches still redirect to their
                // page.
                returnvalue = "error";
                // The catch does not rethrow, so the reply code below still runs and reports the
                // failure through returnvalue.
                logger.error("In SoftwareMeteringAction.java :: "+e.getMessage());
                StackTraceElement[] stackTrace = null;
                stackTrace = e.getStackTrace();
                for (int i = 0; i < stackTrace.length; i++) {
                    logger.error(stackTrace[i].toString());
                }
            }catch (Exception e) {
                // Non-SQL exceptions, such as failed number parsing or missing parameters, follow
                // the same rollback and error path.
                try {
                    if (conn != null && !conn.getAutoCommit()) {
                        conn.rollback();
                    }
                } catch (SQLException ex) {
                    logger.error("In SoftwareMeteringAction.java :: connection rollback error" +e.getMessage());
                }
                returnvalue = "error";
                logger.error("In SoftwareMeteringAction.java :: "+e.getMessage());
                StackTraceElement[] stackTrace = null;
                stackTrace = e.getStackTrace();
                for (int i = 0; i < stackTrace.length; i++) {
                    logger.error(stackTrace[i].toString());
                }
            } finally {
                try {
                    // Only the last statement held in each variable is closed here; statements
                    // replaced earlier were closed where they were replaced.
                    if (pstmt != null) {
                        pstmt.close();
                    }
                    if (pstmt1 != null) {
                        pstmt1.close();
                    }
                    if (pstmt2 != null) {
                        pstmt2.close();
                    }
                    // The connection is closed in this finally block before the reply is written,
                    // so the reply code below does no database work.
                    if (conn != null) {
                        conn.close();
                    }
                } catch (Exception e) {
                	logger.error("In finally catch of SoftwareMeteringAction.java :: "+e.getMessage());
                    StackTraceElement[] stackTrace = null;
                    stackTrace = e.getStackTrace();
                    for (int i = 0; i < stackTrace.length; i++) {
                        logger.error(stackTrace[i].toString());
                    }
                }
            }
		if(returnValueType.equalsIgnoreCase("JSON")){
			// JSON is written only when "limit" was sent; otherwise the response stays empty.
			if (request.getParameter("limit") != null) {
				// JSONArray.fromObject builds each row object from the bean properties of its
				// DomainsVector.
				JSONArray jsonArray = JSONArray.fromObject(vector);
				int jsonSize = totalSizeForGrid;
				// The total is reported as at least 1, so no rows gives {total:1,rows:[]}.
				if(jsonSize == 0) {
					jsonSize = 1;
				}
				// The body is a parenthesised object literal with unquoted keys, e.g.
				// ({total:3,rows:[...]}), and the client has to parse that form.
				String requestList = "({total:" + jsonSize+ ",rows:" + jsonArray + "})";
				//format type of the requestedList
				response.setCharacterEncoding("UTF-8");
				response.setContentType("application/json");
				PrintWriter out = response.getWriter();
				//write list on stream
				out.write(requestList);
				// flush stream
				out.flush();
			}
		}else if (returnValueType.equalsIgnoreCase("AjaxCall")) {
			//Writing the ajax validation
			response.getWriter().write(returnvalue);
		} else if(returnValueType.equalsIgnoreCase("unusedsoftwares")){
			//Getting the redirection of bulk uninstalliation
			response.sendRedirect("PopupSuccess.jsp?message=" + 
					i18n.tr("Uninstall job posted successfully, Please check ITAutomation Task for the job status") + "&siteId=" + 
					selectedSite + "&paramValue=softwareMeetering&tabName=" + i18n.tr("Schedule Uninstallation"));
		} else {
			//redirecting to the result page
			if (request.getParameter("updatefile") != null) {
				// For updatefile the status is "true" on success or "error" after an exception,
				// e.g. SoftwareGroupFileEdit.jsp?status=true.
				returnValueType = "SoftwareGroupFileEdit.jsp?status=" + returnvalue;
			}
			// Every other branch redirects to the page path it stored, e.g.
			// RuleList.jsp?SelectedSite=3.
			response.sendRedirect(returnValueType);
		}
    }

    /**
     * converting string to index value
     *
     * @param sortParam
     * @return
     */
    public int getIndexOfSortingParameter(String sortParam) {
        // The result is a 1-based column position: "SNo" gives 1 and "title" gives 3. A name not
        // in the list gives 0 because indexOf returns -1.
        ArrayList<String> dm = new ArrayList<String>(Arrays.asList("SNo", "domainName", "title", "who", "when", "id", "id1", "id2"));
        // A new list is built on each call. "id2", the last name, gives 8.
        return dm.indexOf(sortParam) + 1;
    }
    
    /**
     * Returns "" when the site has no notify_detail row for the id.
     */
    public String getNotificationProfileName(String notifyID,Connection conn,String selectedSite) throws SQLException{
    	String notificitationProfileName ="";
    	try (PreparedStatement ps = conn.prepareStatement("select displayname from notify_detail "
    			+ "where siteid=? and notifyid=?")) {
    		// The site is bound first and the notify id second, both as text, matching the two ?
    		// marks.
    		ps.setString(1, selectedSite);
    		ps.setString(2, notifyID);
    		try (ResultSet res = ps.executeQuery()) {
    			if (res.next()) {
    				notificitationProfileName = res.getString(1);
    			}
    		}
    	}
    	// The notification rule update calls this twice, for the old and the new id, on the open
    	// connection before it updates the rule.
    	return notificitationProfileName;
    }

    /**
     * escaping a value placed inside a quoted literal of a replicated query
     */
    private static String sqlText(String value) {
        // A null value comes back as null, and string concatenation then writes the four letters
        // null into the replicated text.
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first, so the backslashes added before quotes are not doubled
        // again: O'Neil becomes O\'Neil and a\b becomes a\\b.
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\"", "\\\"");
    }

    /**
     * keeping only digits, dots and separators of a numeric value or id list placed in a replicated query
     */
    private static String sqlNumbers(String value) {
        if (value == null) {
            return null;
        }
        // Everything except digits, commas and dots is dropped, so "1, 2" becomes "1,2" and "7a"
        // becomes "7".
        return value.replaceAll("[^0-9,.]", "");
    }

    /**
     * turning a comma separated list into quoted literals for a replicated query
     */
    private static String sqlTextList(String value) {
        if (value == null) {
            return null;
        }
        StringBuilder list = new StringBuilder();
        // Items are not trimmed, so "a, b" yields 'a',' b' with the space kept inside the second
        // literal.
        for (String item : value.split(",")) {
            if (list.length() > 0) {
                list.append(",");
            }
            // For "a.exe,b'x.exe" the result is 'a.exe','b\'x.exe': each item is escaped by
            // sqlText and wrapped in single quotes.
            list.append("'").append(sqlText(item)).append("'");
        }
        return list.toString();
    }
}
