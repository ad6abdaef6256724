/*
 * Applies operations chosen by the "name", "deleted" and "discovery" request parameters to a list
 * of devices, each posted as "systemId|--|siteId", in the tenant database named by the session's
 * TELANTNAME. For most changes doPost runs a prepared statement on its own connection, then
 * rebuilds the same statement as literal SQL with sqlId and sqlLiteral and hands it, with the site
 * id, to Sapphire.replicateConfigData. Status changes are collected as AuditlogConfigDetail
 * entries and written in one insertAuditLog call at the end of a branch;
 * getNodeOperationDeviceOldStatus supplies the prior status for deletions. assetDelink opens a
 * separate connection of its own, while the status lookup uses the caller's. Most branches end in
 * a redirect; the notify, rediscovery and host name check paths write text, JSON or XML instead.
 */
package sapphire.reports;

import IMSPackage.connection;

import com.pririnia.security.encryption.EncryptionUtil;
import com.pririnia.tkd.model.AuditlogConfigDetail;
import com.sapphireims.util.SapUtil;

import java.io.IOException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.json.JSONObject;

import org.apache.commons.lang.math.NumberUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import sapphire.datacollection.utils.GetData;
import sapphire.softwaremanagement.ITAMDAO;
import sapphire.ui.SapphireConfigsettings;

/**
 * Servlet whose doGet and doPost share one handler; it keeps no per-request state in fields, so
 * each request works with its own connection and statements.
 */
public class UpdateMana_UnmanaNodes extends HttpServlet {

	private static final long serialVersionUID = 1L;
	
	
	/**
	 * Audit config id passed as the second argument of each AuditlogConfigDetail built here, so
	 * all node operation audit rows share it.
	 */
	public static final int nodeOpeartionAuditID = 27 ;//NodeOpertaionAuditConfig 
	/**
	 * GET requests reach the same handler as POST, so every parameter read below may also arrive
	 * in the query string.
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
		doPost(request, response);
	}

	/**
	 * Dispatches on request parameters, runs the chosen operation device by device, then answers
	 * with a redirect or a written body. Exceptions not handled inside a branch are logged with
	 * their stack trace and end in a redirect to HelpDeskFailure.jsp. The statements are held in
	 * the shared locals below so that the finally block can close whichever of them were opened,
	 * along with the connection, on every path.
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
		Log logger = LogFactory.getLog("teckno.log");
		
		Connection conn = null;
		PreparedStatement pstmt = null;
		PreparedStatement pstmt1 = null;
		PreparedStatement pstmt2 = null;		
		PreparedStatement pstmt3 = null;
		PreparedStatement pstmt4 = null;
		PreparedStatement pstmt5 = null;
		PreparedStatement pstmt6 = null;
		PreparedStatement pstmt7 = null;
		PreparedStatement pstmt8 = null;
		
		ResultSet rs = null;
		ResultSet rs1 = null;
		CallableStatement cs = null;
		CallableStatement cs1 = null;
		
		int i_mutex = 0;
		Sapphire sapp = new Sapphire() ;
		ITAMDAO itam = new ITAMDAO();
		try {
			getServletContext();
			HttpSession session = request.getSession(true);
			// The tenant name selects the database for getConnection here and is passed on to the
			// replication, license, GetData and DAO calls below.
			String telantName = (String)request.getSession().getAttribute("TELANTNAME");
			conn = new connection().getConnection(telantName);
			// A session without a login is treated as "admin"; this name only reaches GetData
			// through the inventory option array.
			String username=(String)session.getAttribute("login");
			if (username==null) {
			username="admin";
			}
			
			// An Expires date of 0 marks the response as already expired, so browsers fetch it
			// again instead of reusing a cached copy.
			response.setDateHeader( "Expires", 0 );
			String selectedoption=request.getParameter("deleted");
			String discovery=request.getParameter("discovery");
			// Each entry has the form "systemId|--|siteId"; the regex escapes the pipes and
			// dashes, so "105|--|3" splits into ids[0]="105" and ids[1]="3". Branches that loop
			// over this array throw NullPointerException when no "check" values were posted, and
			// the outer catch turns that into the failure redirect.
			String[] checklist=request.getParameterValues("check");
			request.getParameterValues("Sys_id");
			String Manage=request.getParameter("name");
			String SiteId = request.getParameter("SiteID");
			String retunMessage="";
			int isVPNClient=0;
			
			// Only the two agent license variants count as VPN clients; the flag filters the
			// licensed-node count and is echoed in the final redirect.
			if( ((Manage != null) && ( Manage.equals("AgentLicenseDevices") || Manage.equals("AgentUnLicenseDevices"))  )  ){	
				isVPNClient=1;
			}
			
			/*
			 *  Node Operation Audit  *
			 */
			List<AuditlogConfigDetail> auditObjList =null;	
			AuditlogConfigDetail auditObj = null;
			int loggedUserID = 0;
			String loggedIPAddress = "";
			String userAddedComment = "";
			
			// requests carrying uniqueHostName only check whether a host name is already in use
			if(request.getParameter("uniqueHostName")==null) {
				// Audit context is prepared only for node operations, not for the host name check
				// in the else branch at the end.
				Sapphire1 sapp1 = new Sapphire1();
				auditObjList = new ArrayList<AuditlogConfigDetail> ();	
				// NumberUtils.toInt yields 0 when the session has no numeric LOGGEDUSERID, so
				// audit rows then carry user 0; the same value also filters the bulk notify
				// update.
				loggedUserID= NumberUtils.toInt((String) session.getAttribute("LOGGEDUSERID"));
				loggedIPAddress=sapp1.getClientIp(request);
				if(request.getParameter("userAddedComment")!=null){	
					userAddedComment=request.getParameter("userAddedComment").trim();
					// Comments of 256 characters or more are cut to their first 255, so a
					// 300-character note is stored as 255 characters.
					if(userAddedComment.length()>=256){
						userAddedComment=userAddedComment.substring(0, 255);
					}
				}
				
				
				// A missing "discovery" parameter throws here and ends in the failure redirect;
				// any value other than "no", ignoring case, goes to the notify or rediscovery
				// handling further down.
				if (discovery.equalsIgnoreCase("no")){ 		
					
					// Deletion resets each device's inventory row to ManageNode -3 and clears its
					// collected identity fields, delinks its active asset, zeroes the category 17
					// values of its deletable schedulers and runs DeleteNodeInfo, each step
					// mirrored through replicateConfigData.
					if (selectedoption.equalsIgnoreCase("yes")) {
						
						// The four statements are prepared once here and rebound with each
						// device's ids inside the loop.
						pstmt1=conn.prepareStatement("update inventorymaster set BIOSSerialNo=null,ErrorDescription=\"\", MacID = null, OSType = null, DataCollectionStatus=2, DataCollectionTime = null, DataCollectionAttemptTime = null, ConfigPoll=0, IsDHCPEnabled = 0, IsDomainController = 0, IsVirtualMachine = 0, ManageNode = -3, DeviceCategoryID = -1, OriginalDevicecategoryID=-1, DeviceID = -1 where SystemID = ? and SiteID = ? ");
						
						pstmt2=conn.prepareStatement("select AssetID,AssetNumber,ItemTypeID from assetmaster where status=0 and SystemId = ? and siteid = ?");
						
						pstmt3 = conn.prepareStatement("SELECT schedularinfoid FROM schedularmaster where schedularname like ? and isdeletionAllowed =1 and siteid = ?");
						
						pstmt4 = conn.prepareStatement("Update schedulardetails set CategoryValue = '0' where schedularinfoid = ? and siteid = ? and categoryID =17");
						
			
						for(int i=0;i<checklist.length;i++) {
							String[] ids= checklist[i].split("\\|\\-\\-\\|");
							
							// created for node operation audit log  
							auditObj = new AuditlogConfigDetail(NumberUtils.toInt(ids[1]),nodeOpeartionAuditID, NumberUtils.toInt(ids[0]), "Node Status", getNodeOperationDeviceOldStatus(conn, ids[1], ids[0]), "Deleted device", loggedUserID, loggedIPAddress,2, "", 0, userAddedComment);
							// The entry above is built before the update below runs, so
							// getNodeOperationDeviceOldStatus still sees the previous ManageNode;
							// after the update the row holds -3, which maps to an empty old value.
							// Its arguments go site first, then system, matching that method's
							// parameter order.
							auditObjList.add(auditObj);
							
							
							// Literal twin of pstmt1 for replication: sqlId keeps a numeric system
							// id bare and quotes anything else, while the site id is inserted as
							// received. Example: ids {"105","3"} give "... where SystemID=105 and
							// SiteID=3 ".
							String tempupdatequery="update inventorymaster set BIOSSerialNo=null,ErrorDescription=\"\", MacID = null, OSType = null, DataCollectionStatus=2, DataCollectionTime = null, DataCollectionAttemptTime = null, ConfigPoll=0, IsDHCPEnabled = 0, IsDomainController = 0, IsVirtualMachine = 0, ManageNode = -3, DeviceCategoryID = -1, OriginalDevicecategoryID=-1, DeviceID = -1 where SystemID="+sqlId(ids[0])+" and SiteID="+ids[1]+" ";
							
							pstmt1.setString(1, ids[0]);
							pstmt1.setInt(2, Integer.parseInt(ids[1]));
							
							int status = pstmt1.executeUpdate();
							
							// The local row count held in status is overwritten here and not
							// checked, so replication is sent whether or not the local update
							// matched a row.
							status = sapp.replicateConfigData(ids[1],tempupdatequery,telantName);
							
							pstmt2.setString(1, ids[0]);
							pstmt2.setInt(2, Integer.parseInt(ids[1]));
							rs = pstmt2.executeQuery();
							// Only the first active asset row for the system is delinked; any
							// further rows stay as they are.
							if(rs.next()) {
								// assetDelink opens its own connection and logs its own failures
								// without throwing, so a failed delink does not stop the rest of
								// this device's deletion.
								assetDelink(ids[0],ids[1],rs.getString(1),rs.getString(3),(String) request.getSession().getAttribute("LOGGEDUSERID"),telantName);
							}
							rs.close();
							
							// Matches this site's deletable schedulers whose names begin with the
							// system id; for id 105 the pattern is "105_%".
							pstmt3.setString(1, ids[0]+"_%");
							pstmt3.setInt(2, Integer.parseInt(ids[1]));
							rs=pstmt3.executeQuery();
							// Each matching scheduler is updated locally and then replicated, with
							// its id copied straight from the result set into the literal text.
							while (rs.next()) {
								tempupdatequery="Update schedulardetails set CategoryValue = '0' where schedularinfoid ="+rs.getString(1)+" and siteid ="+ids[1]+" and categoryID =17";
								
								pstmt4.setString(1, rs.getString(1));
								pstmt4.setInt(2, Integer.parseInt(ids[1]));
								
								status=pstmt4.executeUpdate();  
								status = sapp.replicateConfigData(ids[1],tempupdatequery,telantName);
							}
							rs.close();
							// When Sapphire.isServer is set, DeleteNodeInfo is not called locally;
							// the call text below is replicated in both cases. A new
							// CallableStatement is prepared and closed for each device.
							if (!Sapphire.isServer){
								cs = conn.prepareCall("{call  DeleteNodeInfo(?,?,?)}"); 
								cs.setString(1,ids[1]);
								cs.setString(2,ids[0]);
								cs.setInt(3,0);
								cs.execute();
								cs.close();
							}
							
							String tempprocedure="call  DeleteNodeInfo("+ids[1]+","+sqlId(ids[0])+",0)";
							
							status = sapp.replicateConfigData(ids[1],tempprocedure,telantName);
						}
						
						// Closed here after the loop; the finally block closes them again, which
						// JDBC treats as a no-op on an already closed statement.
						pstmt1.close();
						pstmt2.close();
						pstmt3.close();
						pstmt4.close();
						
						// The audit rows for all devices are written once at the end, so an
						// exception part way through the loop leaves the devices already changed
						// without audit rows.
						if(!auditObjList.isEmpty()) {
							sapp1.insertAuditLog(auditObjList, conn);//for log only
						}
					} else {
						

						// Manage is dereferenced without a null check in this branch, so a missing
						// "name" parameter ends in the failure redirect.
						if(Manage.equals("ManageDevices")){
							
							// Sets ManageNode to 0 whatever its current value is; the audit text
							// records a move from managed-licensed to unmanaged-licensed without
							// reading the row first.
							pstmt = conn.prepareStatement("update inventorymaster set ManageNode=0 where SystemID = ? and SiteID = ?");
							for(int i=0;i<checklist.length;i++) {
								String[] ids= checklist[i].split("\\|\\-\\-\\|");
								
								pstmt.setString(1, ids[0]);
								pstmt.setInt(2, Integer.parseInt(ids[1]));
								int status = pstmt.executeUpdate();
								String tempupdatequery="update inventorymaster set ManageNode=0 where SystemID="+sqlId(ids[0])+" and SiteID="+ids[1]+" ";
								status = sapp.replicateConfigData(ids[1],tempupdatequery,telantName);
								// created for node operation audit log  
								auditObj = new AuditlogConfigDetail(NumberUtils.toInt(ids[1]),nodeOpeartionAuditID, NumberUtils.toInt(ids[0]), "Node Status", "Managed and licensed device", "Unmanaged and licensed device", loggedUserID, loggedIPAddress,2, "", 0, userAddedComment);
								auditObjList.add(auditObj);
							}
							
							pstmt.close();
							
							if(!auditObjList.isEmpty()) {
								sapp1.insertAuditLog(auditObjList, conn);//for log only
							}
							
						} else if(Manage.equals("EnableDHCP")) {
							
							// Declared outside the loop, so a device with no inventory row
							// inherits the previous device's value before the toggle: device A
							// with 0 becomes 1, and a following device with no row is then toggled
							// from 1 to 0 in an update that matches nothing locally but is still
							// replicated.
							int isDHCPEnabled = 0;
							
							// This branch reads device keys from "selected_PollIDs" rather than
							// "check", and does nothing unless "isConfiguration" is non-empty.
							if(request.getParameter("isConfiguration") != null && !request.getParameter("isConfiguration").equals("")){
								
								String[] pollerIDArray = request.getParameter("selected_PollIDs").split(",");
								
								// split never returns null, so an empty selection is caught by the
								// equals("") test on the raw parameter, which would otherwise
								// yield one empty entry.
								if(pollerIDArray == null || request.getParameter("selected_PollIDs").equals(""))
									;
								else {
									pstmt1 = conn.prepareStatement("select IsDHCPEnabled from inventorymaster where SystemID = ? and SiteID = ?");
									pstmt2 = conn.prepareStatement("update inventorymaster set IsDHCPEnabled = ? where SystemID = ? and SiteID = ?");
									
									for(int j=0; j<pollerIDArray.length ; j++) {
										// Every "_0" is removed before splitting, so "105|--|3_0"
										// becomes "105|--|3".
										pollerIDArray[j] = pollerIDArray[j].replace("_0","");
										String[] ids= pollerIDArray[j].split("\\|\\-\\-\\|");
										
										pstmt1.setString(1, ids[0]);
										pstmt1.setInt(2, Integer.parseInt(ids[1]));
										rs = pstmt1.executeQuery();
										if(rs.next()) {
											isDHCPEnabled = rs.getInt(1);
										}
										
										rs.close();
										
										// Each device's flag is flipped from its stored value: 0
										// becomes 1 and any non-zero value becomes 0.
										if(isDHCPEnabled == 0)
											isDHCPEnabled =1;
										else 
											isDHCPEnabled = 0;
										
										pstmt2.setInt(1, isDHCPEnabled);
										pstmt2.setString(2, ids[0]);
										pstmt2.setInt(3, Integer.parseInt(ids[1]));
										
										int status = pstmt2.executeUpdate();
										String tempupdatequery = "update inventorymaster set IsDHCPEnabled="+isDHCPEnabled+" where SystemID="+sqlId(ids[0])+" and SiteID="+ids[1]+" ";
										
										status = sapp.replicateConfigData(ids[1],tempupdatequery,telantName);
									}
									pstmt1.close();
									pstmt2.close();
								}
							}
						}else if(Manage.equals("LicenseDevices") || Manage.equals("AgentLicenseDevices")) {						
							
							// Moves licensed devices to unlicensed states: ManageNode 1 (managed,
							// licensed) becomes -1 and 0 (unmanaged, licensed) becomes -2,
							// following the meanings in getNodeOperationDeviceOldStatus. Each
							// change also runs DeleteNodeInfo with flag 2 or 3 respectively,
							// locally unless Sapphire.isServer, and replicates both the call and
							// the update. Rows already unlicensed are left unchanged and get no
							// audit row.
							pstmt1 = conn.prepareStatement("select ManageNode from inventorymaster where SystemID = ? and SiteID = ?");
							pstmt2 = conn.prepareStatement("update inventorymaster set ManageNode = ? where SystemID = ? and SiteID = ?");
							
							for(int i=0;i<checklist.length;i++) {
								
								String[] ids= checklist[i].split("\\|\\-\\-\\|");
								pstmt1.setString(1, ids[0]);
								pstmt1.setInt(2, Integer.parseInt(ids[1]));
								
								rs = pstmt1.executeQuery();
								while(rs.next()) {
									int nodestatus = rs.getInt(1);
									
									if(nodestatus==1) {
										pstmt2.setInt(1, -1);
										pstmt2.setString(2, ids[0]);
										pstmt2.setInt(3, Integer.parseInt(ids[1]));
										
										int status = pstmt2.executeUpdate();
										
										if (!Sapphire.isServer){
											cs1 = conn.prepareCall("{call DeleteNodeInfo(?,?,?)}");
											cs1.setInt(1, Integer.parseInt(ids[1]));
											cs1.setString(2, ids[0]);
											cs1.setInt(3, 2);
											cs1.execute();
											cs1.close();
										}
										
										String tempProcedureCall="call  DeleteNodeInfo("+ids[1]+","+sqlId(ids[0])+",2)";
										status = sapp.replicateConfigData(ids[1],tempProcedureCall,telantName);
										
										String tempupdatequery="update inventorymaster set ManageNode=-1 where SystemID="+sqlId(ids[0])+" and SiteID="+ids[1]+" ";
										
										status = sapp.replicateConfigData(ids[1],tempupdatequery,telantName);
										
										// created for node operation audit log  
										auditObj = new AuditlogConfigDetail(NumberUtils.toInt(ids[1]),nodeOpeartionAuditID, NumberUtils.toInt(ids[0]), "Node Status", "Managed and licensed device", "Managed and unlicensed device", loggedUserID, loggedIPAddress,2, "", 0, userAddedComment);
										auditObjList.add(auditObj);
									}
									else if(nodestatus==0) {
										pstmt2.setInt(1, -2);
										pstmt2.setString(2, ids[0]);
										pstmt2.setInt(3, Integer.parseInt(ids[1]));

										int status = pstmt2.executeUpdate();
										
										if (!Sapphire.isServer){
											cs1 = conn.prepareCall("{call DeleteNodeInfo(?,?,?)}");
											cs1.setInt(1, Integer.parseInt(ids[1]));
											cs1.setString(2, ids[0]);
											cs1.setInt(3, 3);
											cs1.execute();
											cs1.close();
										}
										
										String tempProcedureCall="call  DeleteNodeInfo("+ids[1]+","+sqlId(ids[0])+",3)";
										status = sapp.replicateConfigData(ids[1],tempProcedureCall,telantName);
										
										String tempupdatequery="update inventorymaster set ManageNode=-2 where SystemID="+sqlId(ids[0])+" and SiteID="+ids[1]+" ";
										
										status = sapp.replicateConfigData(ids[1],tempupdatequery,telantName);
										
										// created for node operation audit log  
										auditObj = new AuditlogConfigDetail(NumberUtils.toInt(ids[1]),nodeOpeartionAuditID, NumberUtils.toInt(ids[0]), "Node Status", "Unmanaged and licensed device", "Unmanaged and unlicensed device", loggedUserID, loggedIPAddress,2, "", 0, userAddedComment);
										auditObjList.add(auditObj);
									}
										
								}
								rs.close();
							}
							pstmt1.close();
							pstmt2.close();
							if(!auditObjList.isEmpty()) {
								sapp1.insertAuditLog(auditObjList, conn);//for log only
							}
							
						} else if(Manage.equals("UnLicenseDevices") || Manage.equals("AgentUnLicenseDevices")) {
							// Moves unlicensed devices back to licensed states (-1 to 1, -2 to 0)
							// while the license limit allows; modularID is 13 for the agent
							// variant and 1 otherwise when asking Sapphire.GetLicense for that
							// limit.
							int modularID = 1; 
							if( ( Manage.equals("AgentUnLicenseDevices") )){
								modularID = 13;
							}
							
							// Holding the servlet instance's lock keeps one request's
							// count-then-update loop from interleaving with another's in this JVM,
							// so two concurrent requests cannot both claim the same free slot.
							synchronized(this) {
								
								if(i_mutex!=0) {
									try {
										Thread.sleep(1000);
									} catch(Exception e) {}
								}
								
								i_mutex++;
								
								/***Licence Checking Code****/
								String console_path=(String)session.getAttribute("FILE_PATH");
								// GetLicense returns text that must parse as an int; a non-numeric
								// value throws here and ends in the failure redirect. A limit of
								// -2 skips the count comparison below.
								int licenseCount = Integer.parseInt(Sapphire.GetLicense(console_path,modularID,SiteId,telantName));
								int allotedLicense = 0;
								
								pstmt1 = conn.prepareStatement("select ManageNode from inventorymaster where SystemID = ? and SiteID = ?");
								// Counts licensed nodes (ManageNode 0 or 1) with the same VPN flag
								// in the device's own site, which is bound per device from ids[1].
								pstmt2 = conn.prepareStatement("SELECT count(*) FROM inventorymaster where (ManageNode=0 or ManageNode=1) and isVPNClient = ? and SiteID = ? order by ConfigPoll desc");
								pstmt3 = conn.prepareStatement("update inventorymaster set ManageNode = ? where SystemID = ? and SiteID = ?");
								
								// The count is re-read per device, so grants made earlier in the
								// loop use up room: with a limit of 10 and 9 licensed nodes, the
								// first selected device is licensed, the count then reads 10, and
								// the next device is skipped without an audit row.
								for(int i=0;i<checklist.length;i++) {
									
									String[] ids= checklist[i].split("\\|\\-\\-\\|");
									pstmt1.setString(1, ids[0]);
									pstmt1.setInt(2, Integer.parseInt(ids[1]));
									// This result set stays open while the count query runs on the
									// same connection, and is read only when the license test
									// passes; it is closed either way.
									rs = pstmt1.executeQuery();
									
									pstmt2.setInt(1, isVPNClient);
									pstmt2.setInt(2, Integer.parseInt(ids[1]));
									rs1 = pstmt2.executeQuery();
									while(rs1.next()) {
										allotedLicense = Integer.parseInt(rs1.getString(1));
									}
									rs1.close();
									
									if((allotedLicense < licenseCount) || licenseCount == -2) {
										while(rs.next()) {
											int nodestatus = rs.getInt(1);
											
											// Only the two unlicensed states change; a device
											// already licensed is left as it is.
											if(nodestatus==-1) {
												pstmt3.setInt(1, 1);
												pstmt3.setString(2, ids[0]);
												pstmt3.setInt(3, Integer.parseInt(ids[1]));
												
												int status = pstmt3.executeUpdate();
												String tempupdatequery="update inventorymaster set ManageNode=1 where SystemID="+sqlId(ids[0])+" and SiteID="+ids[1]+" ";
												status = sapp.replicateConfigData(ids[1],tempupdatequery,telantName);
												
												// created for node operation audit log  
												auditObj = new AuditlogConfigDetail(NumberUtils.toInt(ids[1]),nodeOpeartionAuditID, NumberUtils.toInt(ids[0]), "Node Status", "Managed and unlicensed device", "Managed and licensed device", loggedUserID, loggedIPAddress,2, "", 0, userAddedComment);
												auditObjList.add(auditObj);
											}
											else if(nodestatus==-2) {
												pstmt3.setInt(1, 0);
												pstmt3.setString(2, ids[0]);
												pstmt3.setInt(3, Integer.parseInt(ids[1]));
												
												int status = pstmt3.executeUpdate();
												String tempupdatequery="update inventorymaster set ManageNode=0 where SystemID="+sqlId(ids[0])+" and SiteID="+ids[1]+" ";
												status = sapp.replicateConfigData(ids[1],tempupdatequery,telantName);
												
												// created for node operation audit log  
												auditObj = new AuditlogConfigDetail(NumberUtils.toInt(ids[1]),nodeOpeartionAuditID, NumberUtils.toInt(ids[0]), "Node Status", "Unmanaged and unlicensed device", "Unmanaged and licensed device", loggedUserID, loggedIPAddress,2, "", 0, userAddedComment);
												auditObjList.add(auditObj);
											}
										}
									}
									rs.close();
								}
								
								pstmt1.close();
								pstmt2.close();
								pstmt3.close();
								
								i_mutex--;
								
								if(!auditObjList.isEmpty()) {
									sapp1.insertAuditLog(auditObjList, conn);//for log only
								}
								
							}
						} else if(Manage.equals("DeleteDevices")) {
							// Sets each selected device to ManageNode 0 when its site's licensed
							// count is below the limit or the limit is -2, and to -2 otherwise,
							// along with a fresh DiscoveredTime and DataCollectionType -1; the
							// row's current state is not read first.
							synchronized(this) {
								
								if(i_mutex!=0) {
									try {
										Thread.sleep(1000);
									} catch(Exception e) {}
								}
								
								i_mutex++;
								
								/***Licence Checking Code****/
								String console_path=(String)session.getAttribute("FILE_PATH");
								int licenseCount = Integer.parseInt(Sapphire.GetLicense(console_path,1,SiteId,telantName));
								int allotedLicense = 0;
								
								// Unlike the license grant branch, this count ignores isVPNClient
								// and the limit is always requested with module 1.
								pstmt1 = conn.prepareStatement("SELECT count(*) FROM inventorymaster where (ManageNode=0 or ManageNode=1) and SiteID = ? order by ConfigPoll desc");
								pstmt2 = conn.prepareStatement("update inventorymaster set ManageNode = ?, DiscoveredTime=DATE_FORMAT(now(),'%Y-%m-%e %T'), DataCollectionType=-1 where SystemID = ? and SiteID = ?");
								
								for(int i=0;i<checklist.length;i++) {
									
									String[] ids= checklist[i].split("\\|\\-\\-\\|");
									pstmt1.setInt(1, Integer.parseInt(ids[1]));

									rs = pstmt1.executeQuery();
									while(rs.next()) {
										allotedLicense = Integer.parseInt(rs.getString(1));
									}
									rs.close();
									
									// Example: a limit of 5 with 5 licensed nodes in the device's
									// site gives -2, while 4 licensed nodes gives 0 and raises the
									// count seen by the next device.
									if((licenseCount <= allotedLicense) && licenseCount != -2) {
										pstmt2.setInt(1, -2);
										pstmt2.setString(2, ids[0]);
										pstmt2.setInt(3, Integer.parseInt(ids[1]));
									 								
										int status = pstmt2.executeUpdate();
										// now() in the replicated text is evaluated where that
										// text runs, so the replica's DiscoveredTime comes from
										// its own clock.
										String tempupdatequery="update inventorymaster set ManageNode=-2, DiscoveredTime=DATE_FORMAT(now(),'%Y-%m-%e %T'), DataCollectionType=-1 where SystemID="+sqlId(ids[0])+" and SiteID="+ids[1]+" ";
										status = sapp.replicateConfigData(ids[1],tempupdatequery,telantName);
										
										// created for node operation audit log  
										auditObj = new AuditlogConfigDetail(NumberUtils.toInt(ids[1]),nodeOpeartionAuditID, NumberUtils.toInt(ids[0]), "Node Status", "Deleted device", "Unmanaged and unlicensed device", loggedUserID, loggedIPAddress,2, "", 0, userAddedComment);
										auditObjList.add(auditObj);
										
									} else {
										pstmt2.setInt(1, 0);
										pstmt2.setString(2, ids[0]);
										pstmt2.setInt(3, Integer.parseInt(ids[1]));
									 								
										int status = pstmt2.executeUpdate();
										String tempupdatequery="update inventorymaster set ManageNode=0, DiscoveredTime=DATE_FORMAT(now(),'%Y-%m-%e %T'), DataCollectionType=-1 where SystemID="+sqlId(ids[0])+" and SiteID="+ids[1]+" ";
										status = sapp.replicateConfigData(ids[1],tempupdatequery,telantName);
										
										// created for node operation audit log  
										auditObj = new AuditlogConfigDetail(NumberUtils.toInt(ids[1]),nodeOpeartionAuditID, NumberUtils.toInt(ids[0]), "Node Status", "Deleted device", "Unmanaged and licensed device", loggedUserID, loggedIPAddress,2, "", 0, userAddedComment);
										auditObjList.add(auditObj);
									}
								}
								
								pstmt1.close();
								pstmt2.close();
								
								i_mutex--;
								
								if(!auditObjList.isEmpty()) {
									sapp1.insertAuditLog(auditObjList, conn);//for log only
								}
								
							}
						} else if(Manage.equals("IntelAMTEnable")) {
							
							// IntelAMTEnable writes isIntelAMT=0 and IntelAMTDisable writes 1;
							// neither adds an audit row.
							pstmt1 = conn.prepareStatement("update inventorymaster set isIntelAMT=0  where SystemID = ? and SiteID = ?");
							
							for(int i=0;i<checklist.length;i++) {
								String[] ids= checklist[i].split("\\|\\-\\-\\|");
								
								pstmt1.setString(1, ids[0]);
								pstmt1.setInt(2, Integer.parseInt(ids[1]));

								int status = pstmt1.executeUpdate();
								
								String tempupdatequery="update inventorymaster set isIntelAMT=0  where SystemID="+sqlId(ids[0])+" and SiteID="+ids[1]+" ";
								
								status = sapp.replicateConfigData(ids[1],tempupdatequery,telantName);
							}
															
							pstmt1.close();
						
						} else if(Manage.equals("IntelAMTDisable")) {	
							
							pstmt1 = conn.prepareStatement("update inventorymaster set isIntelAMT=1 where SystemID = ? and SiteID = ?");
							
							for(int i=0;i<checklist.length;i++) {
								
								String[] ids= checklist[i].split("\\|\\-\\-\\|");
								
								pstmt1.setString(1, ids[0]);
								pstmt1.setInt(2, Integer.parseInt(ids[1]));
								
								int status = pstmt1.executeUpdate();
								
								String tempupdatequery="update inventorymaster set isIntelAMT=1 where SystemID="+sqlId(ids[0])+" and SiteID="+ids[1]+" ";
								
								status = sapp.replicateConfigData(ids[1],tempupdatequery,telantName);
							}
							pstmt1.close();
						
						} else if(Manage.equals("EnablePerformance")) {								
							// ConfigPoll is set to 1 here and to 0 in DisablePerformance; the
							// delete branch also clears it to 0.
							pstmt1 = conn.prepareStatement("update inventorymaster set ConfigPoll=1 where SystemID = ? and SiteID = ?");
							
							for(int i=0;i<checklist.length;i++) {
								
								String[] ids= checklist[i].split("\\|\\-\\-\\|");
								
								pstmt1.setString(1, ids[0]);
								pstmt1.setInt(2, Integer.parseInt(ids[1]));
								
								int status = pstmt1.executeUpdate();
								String tempupdatequery="update inventorymaster set ConfigPoll=1 where SystemID="+sqlId(ids[0])+" and SiteID="+ids[1]+" ";	
								status = sapp.replicateConfigData(ids[1],tempupdatequery,telantName);
							}
							
							pstmt1.close();
						
						} else if(Manage.equals("DisablePerformance")) {
							pstmt1 = conn.prepareStatement("update inventorymaster set ConfigPoll=0 where SystemID = ? and SiteID = ?");
							for(int i=0;i<checklist.length;i++) {
								
								String[] ids= checklist[i].split("\\|\\-\\-\\|");
								
								pstmt1.setString(1, ids[0]);
								pstmt1.setInt(2, Integer.parseInt(ids[1]));
								
								int status = pstmt1.executeUpdate();
								
								String tempupdatequery="update inventorymaster set ConfigPoll=0 where SystemID="+sqlId(ids[0])+" and SiteID="+ids[1]+" ";
								status = sapp.replicateConfigData(ids[1],tempupdatequery,telantName);
								
							}
							pstmt1.close();
							
						} else if(Manage.equals("GetInventoryData")) {		
							
							
							// Positions are fixed: the first five entries are the hardware,
							// software, custom data, file trawl and extended software flags, each
							// "1" unless posted, and the sixth is the user name.
							String[] checkInvlist = {"1","1","1","1","1","1"};
							if(request.getParameter("hardware")!=null)
								checkInvlist[0] = request.getParameter("hardware"); 
							if(request.getParameter("software")!=null)
								checkInvlist[1] = request.getParameter("software");
							if(request.getParameter("customdata")!=null)
								checkInvlist[2] = request.getParameter("customdata");
							if(request.getParameter("filetrawl")!=null)
								checkInvlist[3] = request.getParameter("filetrawl");
							if(request.getParameter("extsoftware")!=null)
								checkInvlist[4] = request.getParameter("extsoftware");
							checkInvlist[5] = username;
							
							GetData obj = new GetData();
							// Collection itself is left to GetData with the device list and the
							// request's SiteID; this branch changes no rows directly.
							obj.getInventoryData(checklist, SiteId, checkInvlist,telantName);
							
					}
						else if(Manage.equals("MapInventoryProfiles")) {						
									
									// Device keys come from the comma-separated "systemId"
									// parameter, not from "check", and this branch catches its own
									// exceptions so that both success and failure redirect back to
									// the popup; the final redirect below skips it.
									String [] systemIdsArr = request.getParameter("systemId").split("\\,");
									String profileid = request.getParameter("categoryName");

									try {
										pstmt1 = conn.prepareStatement("SELECT count(systemid) as countvalue FROM inventorymaster where systemid = ? and configprofileid = ? and siteid = ?");
										pstmt2 = conn.prepareStatement("update inventorymaster set configprofileid = ? ,usermappedprofile=1 where SystemID = ? and SiteID = ?");
										// A callable statement fits in a PreparedStatement
										// variable because CallableStatement extends it; its
										// result is read through executeQuery below.
										pstmt3 = conn.prepareCall("call DynamicSystemProfilemappingforInventory(1, ?, ?, ?,0)");
										
										for(int i=0;i<systemIdsArr.length;i++) {
											String[] systemIdArr= systemIdsArr[i].split("\\|\\-\\-\\|");
											
											// temp counts rows that already hold this profile; it
											// is read before the update because afterwards it
											// would always be non-zero.
											int temp =0;
											
											pstmt1.setString(1, systemIdArr[0]);
											pstmt1.setString(2, profileid);
											pstmt1.setInt(3, Integer.parseInt(systemIdArr[1]));
											
											rs= pstmt1.executeQuery();
											if(rs.next()) {
												temp = rs.getInt("countvalue");
											}
											rs.close();
											
											String queryString = "update inventorymaster set configprofileid="+sqlId(profileid)+" ,usermappedprofile=1 where SystemID in ("+sqlId(systemIdArr[0])+") and SiteID="+systemIdArr[1];
											
											pstmt2.setString(1, profileid);
											pstmt2.setString(2, systemIdArr[0]);
											pstmt2.setInt(3, Integer.parseInt(systemIdArr[1]));
										
											int status = pstmt2.executeUpdate();
											
											status = sapp.replicateConfigData(systemIdArr[1],queryString,telantName);

											// The profile mapping procedure is called and
											// replicated only for devices whose profile was not
											// already this one.
											if(temp == 0) {
												pstmt3.setString(1, systemIdArr[1]);
												pstmt3.setString(2, systemIdArr[0]);
												pstmt3.setString(3, profileid);
												
												rs= pstmt3.executeQuery();
												
												status = sapp.replicateConfigData(systemIdArr[1],"call DynamicSystemProfilemappingforInventory(1,"+systemIdArr[1]+","+sqlId(systemIdArr[0])+","+sqlId(profileid)+",0)",telantName);
												
												if(rs != null)
													rs.close();
											}
										}
										
										pstmt1.close();
										pstmt2.close();
										pstmt3.close();
										
										response.sendRedirect("./InventorySchedulePopup.jsp?saved=yes&SystemMapProfile=yes");
										
									} catch(Exception e) {

										logger.error("UpdateMana_UnmanaNodes.java(MapInventoryProfiles) :: ("+e.getMessage());
										StackTraceElement[] stackTrace = null;
										stackTrace = e.getStackTrace();
										for(int i=0; i<stackTrace.length; i++)
											logger.error("---- "+stackTrace[i].toString());
										
										response.sendRedirect("./InventorySchedulePopup.jsp?saved=no");
									}
					}
						else if(Manage.equals("MapSystemCategory")) {						
							
							// Same shape as the profile mapping: keys from "systemId", its own
							// catch and its own redirect to ChangeDeviceCategory.jsp.
							String [] systemIdsArr = request.getParameter("systemId").split("\\,");
							String categoryId = request.getParameter("categoryName");
							
							try {
								
								pstmt1 = conn.prepareStatement("update inventorymaster set DeviceCategoryID = ? where SystemID = ? and SiteID = ?");
								for(int i=0;i<systemIdsArr.length;i++) {
									String[] systemIdArr= systemIdsArr[i].split("\\|\\-\\-\\|");
									String queryString = "update inventorymaster set DeviceCategoryID="+sqlId(categoryId)+" where SystemID in ("+sqlId(systemIdArr[0])+") and SiteID="+systemIdArr[1];
									pstmt1.setString(1, categoryId);
									pstmt1.setString(2, systemIdArr[0]);
									pstmt1.setInt(3, Integer.parseInt(systemIdArr[1]));
								
									int status = pstmt1.executeUpdate();
									status = sapp.replicateConfigData(systemIdArr[1],queryString,telantName);
								}
								
								pstmt1.close();
								
								response.sendRedirect("./ChangeDeviceCategory.jsp?saved=yes");
								
							} catch(Exception e) {
								
								logger.error("UpdateMana_UnmanaNodes.java(MapSystemCategory) :: ("+e.getMessage());
								StackTraceElement[] stackTrace = null;
								stackTrace = e.getStackTrace();
								for(int i=0; i<stackTrace.length; i++)
									logger.error("---- "+stackTrace[i].toString());
								
								response.sendRedirect("./ChangeDeviceCategory.jsp?saved=no");
							}						
					}else if(Manage.equals("ResetHostName")) {				
						
						// With "changeHost" set, the host name is changed locally, on the target,
						// or both, depending on changeType1 and changeType2; without it, names are
						// reset from stored columns in the else branch.
						if(request.getParameter("changeHost")!=null){
							String systemId=request.getParameter("systemId");
							String siteId=request.getParameter("Siteid");
							String oldHostName=request.getParameter("oldHostName");
							
							// Both default to "-1", so only a posted value of "1" enables each
							// change.
							String localChange="-1";
							String targetChange="-1";
							
							if(request.getParameter("changeType1")!=null)
								localChange=request.getParameter("changeType1");
							
							if(request.getParameter("changeType2")!=null)
								targetChange=request.getParameter("changeType2");
							
							try {
								
								if(localChange.equals("1")) {
									retunMessage="local";
									String hostName=request.getParameter("localhostName");
									// Built before the parse below, so a non-numeric Siteid fails
									// at parseInt, is logged and rethrown by this branch's catch,
									// and ends in the failure redirect.
									String queryString="update inventorymaster set HostName="+sqlLiteral(hostName)+",HostNameUpdateStatus=1 where SystemID="+sqlId(systemId)+" and SiteID="+siteId;
									pstmt1=conn.prepareStatement("update inventorymaster set HostName = ?,HostNameUpdateStatus=1 where SystemID = ? and SiteID = ?");
									
									pstmt1.setString(1, hostName);
									pstmt1.setString(2, systemId);
									pstmt1.setInt(3, Integer.parseInt(siteId));
									
									int status = pstmt1.executeUpdate();
									pstmt1.close();
									status = sapp.replicateConfigData(siteId,queryString,telantName);
									
									//for threshold 
									
									queryString="update Activethresholddetails set HostName="+sqlLiteral(hostName)+" where MonitoringID="+sqlId(systemId)+" and isCustomPoller = 0";
									
									// Threshold rows are matched on MonitoringID only, with no
									// site filter; they are skipped locally when Sapphire.isServer
									// is set, but the update is replicated either way.
									if (!Sapphire.isServer){
										pstmt1=conn.prepareStatement("update Activethresholddetails set HostName = ? where MonitoringID = ? and isCustomPoller = 0");

										pstmt1.setString(1, hostName);
										pstmt1.setString(2, systemId);
										
										status = pstmt1.executeUpdate();
										pstmt1.close();
									}
									
									status = sapp.replicateConfigData(siteId,queryString,telantName);
								}
								
								// retunMessage becomes "local", "target" or "local,target" and is
								// passed back in the redirect to changeHostName.jsp.
								if(targetChange.equals("1")) {
									
									if(retunMessage.equals(""))
										retunMessage="target";
									else
										retunMessage+=",target";
									
									// The target change is not applied directly: it is queued as a
									// job through ITAMDAO carrying the new name, user name and
									// password, plus an automation audit entry.
									String hostName=request.getParameter("targethostName");
									
									String userName="";
									String passWord="";
									
									if(request.getParameter("userName")!=null) {
										userName=request.getParameter("userName").trim();
									}
									
									// A non-empty password is trimmed and encrypted with the key
									// path from Sapphire.getAesPath before being stored as a job
									// parameter; an empty one is stored empty.
									if(request.getParameter("passWord")!=null) {
										passWord=request.getParameter("passWord").trim();
										if (!passWord.equals("")) {
											passWord=EncryptionUtil.encrypt(Sapphire.getAesPath(telantName), passWord);
										}
									}
									String loggedUserName= (String)session.getAttribute("login");
									if (loggedUserName==null) {
										loggedUserName="admin";
									}
									
									String loggedUserIPAddress = SapUtil.getRemoteAddress(request);
									
									int schedularID=0;
									int taskID=0;
									
									HashMap<String, String> jobsMasterData = new HashMap<String, String>();
									HashMap<String, String> jobsMasterDetailData = new HashMap<String, String>();
									HashMap<String, String> jobsMasterLookupData = new HashMap<String, String>();
									HashMap<String, String> automationTaskAuditMaster = new HashMap<String, String>();
									String userID = (String)session.getAttribute("LOGGEDUSERID");
									// The job name joins old and new host names with the current
									// time in "yyyy-MM-dd HH:mm:ss" form, e.g.
									// "Host_Label_Change_From_pc1_to_pc2_" followed by that time.
									String jobName = "Host_Label_Change_From_"+oldHostName+"_to_"+hostName;
									String jobDesc = "Host Label Change";
									Calendar cal = Calendar.getInstance();
									SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
									String curentDate = df1.format(cal.getTime());
									jobName = jobName +"_"+curentDate;
									
									jobsMasterData.put("SiteID", siteId);
									jobsMasterData.put("JobName", jobName);
									jobsMasterData.put("JobDescription", jobDesc);
									jobsMasterData.put("JobPriority", "1000");
									jobsMasterData.put("JobScheduledType", "0");
									jobsMasterData.put("ScheduledTime", curentDate);
									jobsMasterData.put("LastSubmittedTime", "0000-00-00 00:00:00");
									jobsMasterData.put("SchedularInfoID", "0");
									jobsMasterData.put("IsDeletionAllowed", "1");
									jobsMasterData.put("IsVisible", "0");
									jobsMasterData.put("JobConfigType", "1");
									jobsMasterData.put("NotifyID", "0");
									jobsMasterData.put("IsTask", "1");
									jobsMasterData.put("AutomationParamID", "0");
									jobsMasterData.put("AutomationID", "0");
									jobsMasterData.put("AutomationBranchID", "0");
									jobsMasterData.put("IsDynamicDiscoveryRule", "0");
									jobsMasterData.put("ModuleType", "0");
									jobsMasterData.put("MaxRetryCount", "0");
									jobsMasterData.put("JobRetryTimeInterval", "15");
									jobsMasterData.put("IsEnabled", "1");
									jobsMasterData.put("UserID", userID);
									jobsMasterData.put("SelectedSites", siteId);
									
									schedularID = itam.populateJobsMaster(jobsMasterData,telantName);// to get the schedular id
									
									// A scheduler id of 0 is taken as failure and skips the
									// detail, lookup and audit inserts; a task id of 0 at the next
									// step skips the lookups and audit the same way.
									if(schedularID!=0){
										
										jobsMasterDetailData.put("SiteID", siteId);
										jobsMasterDetailData.put("SchedularID", schedularID+"");
										jobsMasterDetailData.put("JobTypeID", "17041");
										jobsMasterDetailData.put("SystemID", systemId);
										jobsMasterDetailData.put("CredentialProfileID", "0");
										jobsMasterDetailData.put("UniqueKey", "");
										jobsMasterDetailData.put("IsScheduled", "0");
										jobsMasterDetailData.put("Criteria", "4");
										jobsMasterDetailData.put("CriteriaValue", "4");
										jobsMasterDetailData.put("IsAutomaticTaggingRequired", "0");
										
										taskID=itam.populateJobsMasterDetail(jobsMasterDetailData,telantName); //  to get the task id
										
										if(taskID!=0){
											
											jobsMasterLookupData.put("SiteID", siteId);
											jobsMasterLookupData.put("SchedularID", schedularID+"");
											jobsMasterLookupData.put("JobParamID", "485");
											jobsMasterLookupData.put("JobParamValue", hostName);
											jobsMasterLookupData.put("TaskID", taskID+"");
											itam.populateJobsMasterLookup(jobsMasterLookupData,telantName); //  to populate to Label Name
											
											// The lookup map is reused: put replaces only
											// JobParamID and JobParamValue, so SiteID, SchedularID
											// and TaskID carry over to each later insert.
											jobsMasterLookupData.put("JobParamID", "487");
											jobsMasterLookupData.put("JobParamValue", userName);
											itam.populateJobsMasterLookup(jobsMasterLookupData,telantName); // to populate to user Name
											
											jobsMasterLookupData.put("JobParamID", "488");
											jobsMasterLookupData.put("JobParamValue", passWord);
											itam.populateJobsMasterLookup(jobsMasterLookupData,telantName); // to populate password
											
											automationTaskAuditMaster.put("SiteID", siteId);
											automationTaskAuditMaster.put("SchedularId", schedularID+"");
											automationTaskAuditMaster.put("JobTypeID", "17041");
											automationTaskAuditMaster.put("JobName", jobName);
											automationTaskAuditMaster.put("JobOwner", loggedUserName);
											automationTaskAuditMaster.put("IPAddress", loggedUserIPAddress);
											automationTaskAuditMaster.put("userid", userID);
											itam.populateAutomationTask_AuditMaster(automationTaskAuditMaster,telantName);
										}
									}
								}
								
							} catch(Exception e) {
									logger.error("UpdateMana_UnmanaNodes.java(ResetHostName) :: (" + e.getMessage());
									StackTraceElement[] stackTrace = null;
									stackTrace = e.getStackTrace();
									for (int i = 0; i < stackTrace.length; i++) {
										logger.error("---- " + stackTrace[i].toString());
									}
									// Rethrown after logging, so the outer catch logs it again and
									// sends the failure redirect instead of the changeHostName.jsp
									// one.
									throw e;
							}
						} else {
							// HOSTNAME_OPTION picks the column to restore from: "1"
							// OriginalHostName, "2" FQDN, "3" SystemName; each query returns
							// OriginalHostName as its second column to fall back on.
							SapphireConfigsettings configObj = new SapphireConfigsettings();
							String hostOption=configObj.getSettingValue("HOSTNAME_OPTION",telantName);
							String hostName="";
							
							pstmt = conn.prepareStatement("select OriginalHostName,OriginalHostName from inventorymaster where SystemID = ? and SiteID = ?");
							pstmt1 = conn.prepareStatement("select FQDN,OriginalHostName from inventorymaster where SystemID = ? and SiteID = ?");
							pstmt2 = conn.prepareStatement("select SystemName,OriginalHostName from inventorymaster where SystemID = ? and SiteID = ?");
								
							pstmt3 = conn.prepareStatement("update inventorymaster set HostNameUpdateStatus=0,HostName = ? where SystemID = ? and SiteID = ?");
							pstmt4 = conn.prepareStatement("update Activethresholddetails set HostName = ? where MonitoringID = ? and isCustomPoller = 0");
							
							for(int i=0;i<checklist.length;i++) {
								
								hostName = "";
								String[] ids= checklist[i].split("\\|\\-\\-\\|");
								// For any other option value no query runs, so rs is not
								// reassigned; on the first device it is still null and rs.next()
								// below throws, ending in the failure redirect.
								if(hostOption.equals("1")) {
									pstmt.setString(1, ids[0]);
									pstmt.setInt(2, Integer.parseInt(ids[1]));
									rs=pstmt.executeQuery();
								} else if(hostOption.equals("2")){
									pstmt1.setString(1, ids[0]);
									pstmt1.setInt(2, Integer.parseInt(ids[1]));
									rs=pstmt1.executeQuery();
								} else if(hostOption.equals("3")){
									pstmt2.setString(1, ids[0]);
									pstmt2.setInt(2, Integer.parseInt(ids[1]));
									rs=pstmt2.executeQuery();
								}
									
								// A null, blank or literal "null" value in the chosen column falls
								// back to OriginalHostName; for example, FQDN "null" with
								// OriginalHostName "pc7" restores "pc7". With no row, hostName
								// stays "" and that empty name is written.
								while(rs.next()){
									hostName = rs.getString(1);
									if(hostName==null || hostName.equalsIgnoreCase("null") || hostName.trim().equals(""))
										hostName=rs.getString(2);
									else
										hostName = rs.getString(1);
								}
								
								rs.close();
								
								String tempupdatequery="update inventorymaster set HostNameUpdateStatus=0,HostName="+sqlLiteral(hostName)+" where SystemID="+sqlId(ids[0])+" and SiteID="+ids[1]+" ";
								
								pstmt3.setString(1, hostName);
								pstmt3.setString(2, ids[0]);
								pstmt3.setInt(3, Integer.parseInt(ids[1]));
								
								int status = pstmt3.executeUpdate();
								
								status = sapp.replicateConfigData(ids[1],tempupdatequery,telantName);
								
								//for threshold 
								
								tempupdatequery="update Activethresholddetails set HostName="+sqlLiteral(hostName)+" where MonitoringID="+sqlId(ids[0])+" and isCustomPoller = 0";
								
								// As in the local rename, thresholds are updated here only when
								// Sapphire.isServer is not set, and the replicated copy is sent
								// either way.
								if (!Sapphire.isServer){
									pstmt4.setString(1, hostName);
									pstmt4.setString(2, ids[0]);
									status = pstmt4.executeUpdate();
								}
								
								status = sapp.replicateConfigData(ids[1],tempupdatequery,telantName);
							}
							
							pstmt.close();
							pstmt1.close();
							pstmt2.close();
							pstmt3.close();
							pstmt4.close();
						}
							
					} else if(Manage.equals("AgentlessZombieNodes") || Manage.equals("AgentZombieNodes")) {							
						
						// Clears the dead flag and stamps the reset time in pingcollectiondetails,
						// then sets the error description to "--"; pstmt2 takes the site first and
						// the system second.
						pstmt1 = conn.prepareStatement("update pingcollectiondetails set IsNodeDead=0,DeleteNodeResetTime=now() where SystemID = ? and SiteID = ?");
						pstmt2 = conn.prepareStatement("update inventorymaster set errordescription = '--' where siteid = ? and systemid = ?");
						for(int i=0;i<checklist.length;i++) {
							String[] ids= checklist[i].split("\\|\\-\\-\\|");
							
							pstmt1.setString(1, ids[0]);
							pstmt1.setInt(2, Integer.parseInt(ids[1]));
							
							int status = pstmt1.executeUpdate();
							String tempupdatequery="update pingcollectiondetails set IsNodeDead=0,DeleteNodeResetTime=now() where SystemID="+sqlId(ids[0])+" and SiteID="+ids[1];
							
							status = sapp.replicateConfigData(ids[1],tempupdatequery,telantName);
							
							pstmt2.setInt(1, Integer.parseInt(ids[1]));
							pstmt2.setString(2, ids[0]);
							status = pstmt2.executeUpdate();
							tempupdatequery="update inventorymaster set errordescription = '--' where siteid = "+ids[1]+" and systemid = "+sqlId(ids[0]);
							status = sapp.replicateConfigData(ids[1],tempupdatequery,telantName);
								
							// created for node operation audit log  
							auditObj = new AuditlogConfigDetail(NumberUtils.toInt(ids[1]),nodeOpeartionAuditID, NumberUtils.toInt(ids[0]), "Is Zombie Node", "Yes", "No", loggedUserID, loggedIPAddress,2, "", 0, userAddedComment);
							auditObjList.add(auditObj);
						}
						
						pstmt1.close();
						pstmt2.close();
						
						if(!auditObjList.isEmpty()) {
							sapp1.insertAuditLog(auditObjList, conn);//for log only
						}
					} else if(Manage.equals("GetAgentsLogs")) {						
					// Each flag defaults to 0, and NumberUtils.toInt also gives 0 for non-numeric
					// text.
					int platfrom = 0;
					int automation = 0;
					int inventory = 0;
					int performance = 0;
					if(request.getParameter("platfromSelf")!=null)
					 platfrom = NumberUtils.toInt(request.getParameter("platfromSelf"));
					if(request.getParameter("inventorySelf")!=null)
					 inventory = NumberUtils.toInt(request.getParameter("inventorySelf"));
					if(request.getParameter("performanceSelf")!=null)
					 performance = NumberUtils.toInt(request.getParameter("performanceSelf"));
					if(request.getParameter("automationSelf")!=null)
					 automation = NumberUtils.toInt(request.getParameter("automationSelf"));
					 GetData getData = new GetData();
					 // Arguments go platform, inventory, automation, performance, an order
					 // different from the one the flags are read in above.
					 getData.postAgentLogJob(checklist,SiteId,platfrom,inventory,automation,performance,telantName);
					}
					}
						
					// The two mapping branches have already redirected, so they are excluded here;
					// a second sendRedirect on a committed response would throw
					// IllegalStateException.
					if(!(Manage.equals("MapSystemCategory") || Manage.equals("MapInventoryProfiles")) ) {	
						if(request.getParameter("changeHost")!=null){
							response.sendRedirect("./changeHostName.jsp?saved=yes&retunMessage="+retunMessage);
						} else {
							// The type, site and VPN flag are echoed so the listing page can
							// reopen on the same view.
							response.sendRedirect("./Manage_Unmana_Host.jsp?type="+Manage+"&siteid="+SiteId+"&isVPNClient="+isVPNClient);
						}
					}
			}
			else {				
				
				// Integration notify path: sets IsInvNotified to 0 for the chosen devices and
				// answers with a written body rather than a redirect; these updates are not
				// replicated.
				if(request.getParameter("isNotifyIntegrationServer")!=null){					
					
					int status = 0;
					// From the inventory dashboard, "checked" holds bare system ids, all bound to
					// the single SiteID parameter, and the reply is the plain text "success".
					if (request.getParameter("fromInventoryDashboard") != null) {
						String systemcheck = request.getParameter("checked");
						checklist = systemcheck.split(",");
						pstmt1 = conn.prepareStatement("Update inventorymaster set IsInvNotified = 0 where SystemID = ? and siteID = ?");
						for (int i = 0; i < checklist.length; i++) {
							pstmt1.setString(1, checklist[i]);
							pstmt1.setString(2, SiteId);
							status = pstmt1.executeUpdate();
						}
						pstmt1.close();
						response.getWriter().write("success");
					} else{						
					String isBulkNotify=request.getParameter("isBulkNotify");
					JSONObject jsonObj = new JSONObject(); 
					boolean returnResult=false;
					// A missing isBulkNotify throws here. With "0", "checked" holds
					// "systemId|--|siteId" entries, each updated on its own site.
					if(isBulkNotify.equals("0")) {						
						String systemcheck = request.getParameter("checked");		
						checklist =systemcheck.split(",");
						pstmt = conn.prepareStatement("Update inventorymaster set IsInvNotified = 0 where SystemID = ? and siteID = ?");
						for (String checklist1 : checklist) {
							String[] ids = checklist1.split("\\|\\-\\-\\|");
							pstmt.setString(1,ids[0]);
							pstmt.setString(2,ids[1]);
							 status = pstmt.executeUpdate();
						}
						pstmt.close();
						returnResult=true;
					} else {												
						// Filters are appended to SubQuery and their bind values to dataRecord in
						// the same order, then bound from index 4 after the three fixed
						// parameters; with CategoryID and search set, parameter 4 is the category
						// list and 5 and 6 are "%search%".
						List dataRecord = new ArrayList();
						String LocationID=request.getParameter("LocationID");
						String CategoryID=request.getParameter("CategoryID");
						String OSType=request.getParameter("OSType");			
						String DomainName=request.getParameter("DomainName");
						String baselinerules = request.getParameter("baselinerules");
						String search=request.getParameter("search");
						String SubQuery="";
						String Locationquery="";
						String rootlocation =  request.getParameter("rootID");
						
						// Each filter applies only when its value is present, non-blank, not "All"
						// and not the text "null".
						if(CategoryID!=null && !CategoryID.trim().equalsIgnoreCase("All") && !CategoryID.trim().equalsIgnoreCase("") && !CategoryID.equalsIgnoreCase("null")) {
							SubQuery = SubQuery + " AND FIND_IN_SET(i.DeviceCategoryID, ?) ";
							dataRecord.add(CategoryID);
						}					
						if(LocationID!=null && !LocationID.trim().equalsIgnoreCase("All") && !LocationID.trim().equalsIgnoreCase("") && !LocationID.equalsIgnoreCase("null")) {
							// Sub-location ids from ITAMDAO are inlined into the IN list, and the
							// location table is joined through Locationquery only when this filter
							// is active.
							StringBuilder sb = itam.getSubLocationIDs(LocationID,telantName);
							Locationquery=",locationviewdetails lvd ";
							SubQuery = SubQuery + " AND lvd.siteid=i.siteid and lvd.systemid=i.systemid AND lvd.locationid IN("+sb.toString()+") AND lvd.rootid=? AND lvd.type=0 ";
							dataRecord.add(rootlocation);
						}					
						if(DomainName!=null && !DomainName.trim().equalsIgnoreCase("All") && !DomainName.trim().equalsIgnoreCase("") && !DomainName.equalsIgnoreCase("null")) {
							SubQuery = SubQuery + " AND FIND_IN_SET(i.DomainName, ?)";
							dataRecord.add(DomainName);
						}					
						if(OSType!=null && !OSType.trim().equalsIgnoreCase("All") && !OSType.trim().equalsIgnoreCase("") && !OSType.equalsIgnoreCase("null")) {
							SubQuery = SubQuery + " AND FIND_IN_SET(i.OSType, ?) ";
							dataRecord.add(OSType);
						}							
						if(baselinerules!=null && !baselinerules.trim().equalsIgnoreCase("All") && !baselinerules.trim().equalsIgnoreCase("") && !baselinerules.equalsIgnoreCase("null")) {
							// The rule text is placed between single quotes in a procedure call
							// string, so quotes and backslashes are stripped from it first.
							baselinerules = baselinerules.replace("'", "").replace("\\", "");
							String ruleSubQuery="",ruleSystemID="";
							
							// Active sites among the selected ones.
							
							pstmt1 = conn.prepareStatement("SELECT SiteID FROM sitemaster where Status=1 and FIND_IN_SET(siteid, ?)");
							// SiteID may hold several comma-separated sites; only the active ones
							// among them yield system id lists.
							pstmt1.setString(1, SiteId);
							rs = pstmt1.executeQuery();
							while (rs.next()) {
								
								// To get the System IDs.
								ruleSystemID = sapp.getQueryData("call GetITRuleBasedSystemIDs(1,'"+baselinerules+"',"+rs.getString(1)+",1,@Result)", conn);
								
								// Each active site adds one "(i.SystemID IN (...) AND i.siteID =
								// n)" group, joined with OR, so a device matches when it is in its
								// own site's rule result.
								if (ruleSubQuery.equals("")){
									ruleSubQuery= "  (i.SystemID IN ("+ruleSystemID+") AND i.siteID ="+rs.getString(1)+") ";
								}
								else{
									ruleSubQuery += " OR (i.SystemID IN ("+ruleSystemID+") AND i.siteID ="+rs.getString(1)+") ";
								}									
							}
							
							rs.close();
							pstmt1.close();
							SubQuery +=" AND ("+ruleSubQuery+") ";			
						}
						if(search!=null){
							SubQuery=SubQuery+" AND  (i.HostName LIKE ? OR i.IPAddress LIKE ?) ";
							dataRecord.add("%"+search+"%");
							dataRecord.add("%"+search+"%");	
						}
												
						// Only managed-licensed devices (ManageNode 1) in the listed sites that
						// the logged-in user's role mapping covers for the given root are reset;
						// the affected row count is not reported back.
						pstmt1 = conn.prepareStatement("UPDATE inventorymaster i,bsmrolebasedsystem_info brsi "+ Locationquery +" SET i.IsInvNotified = 0 WHERE FIND_IN_SET(i.SiteID, ?) AND i.ManageNode=1 " 
								+ "AND i.siteid=brsi.siteid AND i.systemid=brsi.systemid AND brsi.custompoller = 2 AND brsi.userid=? AND brsi.rootid=? "+SubQuery);
						pstmt1.setString(1, SiteId);
						pstmt1.setInt(2, loggedUserID);
						pstmt1.setString(3, rootlocation);
						
						for(int i=0;i<dataRecord.size();i++) {
							pstmt1.setObject((i+4), dataRecord.get(i));
						}
						
						pstmt1.executeUpdate();
						
						returnResult=true;
					}
					// The reply is {"result":true} once the update ran; an exception before this
					// point skips it and ends in the failure redirect.
					jsonObj.put("result", returnResult);
					
					response.getWriter().write(jsonObj.toString());
				}
				}
				else if(request.getParameter("isNotifyIntegrationServer")==null) {
					
					// Rediscovery path: "checked" holds "systemId|--|siteId" entries and "type"
					// selects a full reset ("no") or a collection status reset only. A missing
					// "checked" or "type" throws and ends in the failure redirect.
					String systemcheck = request.getParameter("checked");
					String[] checklist1 =systemcheck.split(",");
					String System_id_check = null;
					String DataColltype = null;
					int DataCollectiontype = 0;
					int credentialProfileID = 0;
					String IPAddress = "";
					int count=0;
					String HostName = "";
					String hostnames="";
					
					String checking=request.getParameter("type");
					if(checking.equalsIgnoreCase("no")) {

						// Host names are read before the reset changes anything and joined with
						// commas for the XML reply, e.g. "pc1,pc2".
						pstmt = conn.prepareStatement("select HostName  from inventorymaster where SystemID = ? and SiteID = ?");
						for(int i=0;i<checklist1.length;i++) {
							String[] ids= checklist1[i].split("\\|\\-\\-\\|");
							
							pstmt.setString(1, ids[0]);
							pstmt.setInt(2, Integer.parseInt(ids[1]));
							rs1=pstmt.executeQuery();
							while(rs1.next()){
								HostName=rs1.getString(1);
								if(i!=0)
								hostnames=hostnames+","+HostName;
								else
								hostnames=HostName;
							}
							rs1.close();
						}	
						pstmt.close();
						
						
						// Resets the same identity fields as deletion but sets ManageNode to 0 and
						// leaves ConfigPoll unchanged.
						pstmt = conn.prepareStatement("update inventorymaster set BIOSSerialNo=null,ErrorDescription=\"\", MacID = null, OSType = null, DataCollectionStatus=2, DataCollectionTime = null, DataCollectionAttemptTime = null, IsDHCPEnabled = 0, IsDomainController = 0, IsVirtualMachine = 0, ManageNode = 0, DeviceCategoryID = -1, OriginalDevicecategoryID=-1, DeviceID = -1 where SystemID = ? and SiteID = ?");
						pstmt1 = conn.prepareStatement("update perfcollectiondetails set PerfCollectionStatus=2 , PerfLastCollectionTime = '0000-00-00 00:00:00', PerfLastCollectionAttemptTime = '0000-00-00 00:00:00' , PerfErrorDescription = '' where SystemID = ? and SiteID = ?");
						pstmt2 = conn.prepareStatement("update perfinstance_collectiondetails set LastCollectionTime = null, LastCollectionAttemptTime = null, CollectionStatus = 2, ErrorDescription = '' where SystemID = ? and SiteID = ?");
						pstmt3 = conn.prepareStatement("update loganalyzer_eventlogdetail set LogDataCollectionStatus = 2, LogCollectionAttemptTime = null, LogDataCollectionTime = null, LogErrorDescription = '' where SystemID = ? and SiteID = ?");
						pstmt4 = conn.prepareStatement("SELECT SystemID,DataCollectionType FROM inventorymaster where SystemID = ? and SiteID = ?");
						pstmt5 = conn.prepareStatement("select CredentialProfileID from hostcredentials where SystemID = ? and DatacollectionType = ? and SiteID = ?");
						pstmt6 = conn.prepareStatement("select IPAddress from inventorymaster where SystemID = ? and SiteID = ?");
						// DCID defaults to 1 and is reset before each row, so a device without a
						// mapping does not reuse the previous device's value.
						int DCID=1;
						pstmt7 = conn.prepareStatement("select DCID from dcsystemmapping where systemid = ? and siteid = ? and iscustompoller = 0");
						
						pstmt8 = conn.prepareStatement("UPDATE inventoryschedulerdatatable SET ErrorDescription=null,InventoryDataCollectionStatus=0,DataCollectionTime=null,DataCollectionAttemptTime=null,DataCollectionStatus=2 WHERE siteID=? AND systemID=?");
						
						for(int i=0;i<checklist1.length;i++) {
							String[] ids= checklist1[i].split("\\|\\-\\-\\|");
							// Entries whose system id is "1" are skipped entirely: no reset, no
							// discovery rule and no audit row.
							if(!ids[0].equals("1")) {
								/*** For Inventory ***/
								String tempupdatequery="update inventorymaster set BIOSSerialNo=null,ErrorDescription=\"\", MacID = null, OSType = null, DataCollectionStatus=2, DataCollectionTime = null, DataCollectionAttemptTime = null, IsDHCPEnabled = 0, IsDomainController = 0, IsVirtualMachine = 0, ManageNode = 0, DeviceCategoryID = -1, OriginalDevicecategoryID=-1, DeviceID = -1 where SystemID="+sqlId(ids[0])+" and SiteID="+ids[1]+" ";
								
								pstmt.setString(1, ids[0]);
								pstmt.setInt(2, Integer.parseInt(ids[1]));

								int status = pstmt.executeUpdate();
								
								status = sapp.replicateConfigData(ids[1],tempupdatequery,telantName);
								
								/*** For Performance ***/
								tempupdatequery="update perfcollectiondetails set PerfCollectionStatus=2 , PerfLastCollectionTime = '0000-00-00 00:00:00', PerfLastCollectionAttemptTime = '0000-00-00 00:00:00' , PerfErrorDescription = '' where SystemID="+sqlId(ids[0])+" and SiteID="+ids[1]+" ";
								
								pstmt1.setString(1, ids[0]);
								pstmt1.setInt(2, Integer.parseInt(ids[1]));
								
								status = pstmt1.executeUpdate();
								
								status = sapp.replicateConfigData(ids[1],tempupdatequery,telantName);
								
								/*** For Instance Monitoring ***/
								tempupdatequery = "update perfinstance_collectiondetails set LastCollectionTime = null, LastCollectionAttemptTime = null, CollectionStatus = 2, ErrorDescription = '' where SystemID="+sqlId(ids[0])+" and SiteID="+ids[1]+" ";
								
								pstmt2.setString(1, ids[0]);
								pstmt2.setInt(2, Integer.parseInt(ids[1]));
								
								status = pstmt2.executeUpdate();
								
								status = sapp.replicateConfigData(ids[1], tempupdatequery, telantName);
								
								/*** For Log Analyzer ***/
								tempupdatequery = "update loganalyzer_eventlogdetail set LogDataCollectionStatus = 2, LogCollectionAttemptTime = null, LogDataCollectionTime = null, LogErrorDescription = '' where SystemID="+sqlId(ids[0])+" and SiteID="+ids[1]+" ";
								
								pstmt3.setString(1, ids[0]);
								pstmt3.setInt(2, Integer.parseInt(ids[1]));
								
								status = pstmt3.executeUpdate();
								
								status = sapp.replicateConfigData(ids[1], tempupdatequery, telantName);
								
								
								/*** For Inventory Scheduler ***/
								pstmt8.setString(1, ids[1]);
								// This statement takes the site first and the system second, the
								// reverse of the others in this loop.
								pstmt8.setString(2, ids[0]);
								pstmt8.executeUpdate();
								
								tempupdatequery = "UPDATE inventoryschedulerdatatable SET ErrorDescription=null,InventoryDataCollectionStatus=0,DataCollectionTime=null,DataCollectionAttemptTime=null,DataCollectionStatus=2 WHERE siteID="+ids[1]+" AND systemID="+sqlId(ids[0]);
								status = sapp.replicateConfigData(ids[1], tempupdatequery, telantName);
								
								
								/*** Discovery Rule ***/
								pstmt4.setString(1, ids[0]);
								// For each inventory row, the credential profile for its data
								// collection type, its IP address and its DCID are looked up, each
								// keeping the last row read, and PopulateOnDemandDiscRule is run
								// on this connection only; no replicated copy is sent.
								pstmt4.setInt(2, Integer.parseInt(ids[1]));
								rs = pstmt4.executeQuery();
								while(rs.next()) {
									credentialProfileID = 0; IPAddress = ""; DCID = 1;
									System_id_check = rs.getString(1);
									DataColltype = rs.getString(2);
									DataCollectiontype = Integer.parseInt(DataColltype);
									
									pstmt5.setString(1, System_id_check);
									pstmt5.setInt(2, DataCollectiontype);
									pstmt5.setInt(3, Integer.parseInt(ids[1]));
									
									rs1 = pstmt5.executeQuery();
									while(rs1.next()) {
										credentialProfileID = rs1.getInt(1);
									}
									rs1.close();
									
									pstmt6.setString(1, System_id_check);
									pstmt6.setInt(2, Integer.parseInt(ids[1]));
									
									rs1 = pstmt6.executeQuery();
									while(rs1.next()) {
										IPAddress = rs1.getString(1);
									}
									rs1.close();
									
									
									pstmt7.setString(1, System_id_check);
									pstmt7.setInt(2, Integer.parseInt(ids[1]));
									
									rs1 = pstmt7.executeQuery();
									while(rs1.next()) {
										DCID = rs1.getInt(1);
									}
									rs1.close();
									
									
									// A data collection type of 7 selects 1 as the procedure's
									// last argument; any other type selects 0.
									if(DataCollectiontype == 7) {
										cs1 = conn.prepareCall("{call PopulateOnDemandDiscRule(?,?,?,?,1)}");
									} else {
										cs1 = conn.prepareCall("{call PopulateOnDemandDiscRule(?,?,?,?,0)}");
									}
									cs1.setString(1, IPAddress);
									cs1.setInt(2, Integer.parseInt(ids[1]));
									cs1.setInt(3, credentialProfileID);
									cs1.setInt(4, DCID);
									
									cs1.execute();
									cs1.close();
								}
								rs.close();
								
								// created for node operation audit log  
								auditObj = new AuditlogConfigDetail(NumberUtils.toInt(ids[1]),nodeOpeartionAuditID, NumberUtils.toInt(ids[0]), "Reset Discovery Key", "", "Yes", loggedUserID, loggedIPAddress,2, "", 0, userAddedComment);
								// Two audit rows are added per device; the node status one uses
								// fixed text and does not read the prior state.
								auditObjList.add(auditObj);
								
								// created for node operation audit log  
								auditObj = new AuditlogConfigDetail(NumberUtils.toInt(ids[1]),nodeOpeartionAuditID, NumberUtils.toInt(ids[0]), "Node Status", "Managed and licensed device", "Unmanaged and licensed device", loggedUserID, loggedIPAddress,2, "", 0, userAddedComment);
								auditObjList.add(auditObj);
							}
						}
						
						pstmt.close();
						pstmt1.close();
						pstmt2.close();
						pstmt3.close();
						pstmt4.close();
						pstmt5.close();
						pstmt6.close();
						pstmt7.close();
						pstmt8.close();
						
						if(!auditObjList.isEmpty()) {
							sapp1.insertAuditLog(auditObjList, conn);//for log only
						}
						
						// The XML wraps the joined host names in one Row-Value element, and
						// "generated" holds the current time in epoch milliseconds.
						StringBuffer xml = new StringBuffer();
						xml.append("<?xml version=\"1.0\"?>\n");
						xml.append("<"+"Root generated=\""+System.currentTimeMillis()+"\">\n");
						xml.append("<"+"Row-Data>\n");
						xml.append("<"+"Row-Value>");
						xml.append(hostnames);
						xml.append("</Row-Value>");
						xml.append("</Row-Data>\n");
						xml.append("</Root>\n");
						String str_XMLData = xml.toString();
						response.setContentType("text/xml");
						response.getWriter().write(str_XMLData);
					} else {

						// Only the inventory collection status and times are reset here;
						// ManageNode and the other tables are untouched and no audit row is added.
						pstmt = conn.prepareStatement("update inventorymaster set DataCollectionStatus = 2, DataCollectionTime = null, DataCollectionAttemptTime = null where SystemID = ? and SiteID = ?");
						
						for(int i=0;i<checklist1.length;i++) {
							String[] ids= checklist1[i].split("\\|\\-\\-\\|");
							String queryString = "update inventorymaster set DataCollectionStatus = 2, DataCollectionTime = null, DataCollectionAttemptTime = null where SystemID="+sqlId(ids[0])+" and SiteID="+ids[1];
							pstmt.setString(1, ids[0]);
							pstmt.setInt(2, Integer.parseInt(ids[1]));
							int status = pstmt.executeUpdate();
							status = sapp.replicateConfigData(ids[1],queryString,telantName);
						}
						pstmt.close();
						StringBuffer xml = new StringBuffer();
						xml.append("<?xml version=\"1.0\"?>\n");
						xml.append("<"+"Root generated=\""+System.currentTimeMillis()+"\">\n");
						xml.append("<"+"Row-Data>\n");
						xml.append("<"+"Row-Value>");
						// The reply text is fixed, spelled as shown, whatever devices were
						// processed.
						xml.append("unmanged");
						xml.append("</Row-Value>");
						xml.append("</Row-Data>\n");
						xml.append("</Root>\n");
						String str_XMLData = xml.toString();
						response.setContentType("text/xml");
						response.getWriter().write(str_XMLData);				
					}
				}		
			}
			}else {
				// Host name uniqueness check: replies "1" when another system in the same site
				// already uses the name and "0" otherwise. A non-numeric siteId throws and ends in
				// the failure redirect.
				String hostName=request.getParameter("hostName");
				String siteId=request.getParameter("siteId");
				String systemId=request.getParameter("systemId");
				int isExist=0;
				
				pstmt=conn.prepareStatement("select * from inventorymaster where HostName = ? and SystemID !=? and SiteID = ?");
				
				pstmt.setString(1, hostName);
				pstmt.setString(2, systemId);
				pstmt.setInt(3, Integer.parseInt(siteId));
					
				rs = pstmt.executeQuery();
				if(rs.next()) {
					isExist=1;
				}
					
				rs.close();
				pstmt.close();
				
				response.getWriter().write(isExist+"");
				
			}
			
		}catch(Exception e) {
			// Logs the message and each stack frame, then redirects; if a branch has already
			// redirected or written its body, sendRedirect throws IllegalStateException and the
			// finally block still runs.
			StackTraceElement[] stackTrace = null;
			stackTrace = e.getStackTrace();
			logger.error("In UpdateMana_UnmanaNodes.java :: " + e.getMessage());
			for(int i=0; i<stackTrace.length; i++)
				logger.error(" -- " + stackTrace[i].toString());
			response.sendRedirect("./HelpDeskFailure.jsp?param=mana_unmana");
		} finally {
			// Closing the statements also closes any result set still open on them; a failure
			// while closing is logged and not rethrown.
			try {
				if(cs != null)
					cs.close();
				if(cs1 != null)
					cs1.close();
				
				if(pstmt != null)
					pstmt.close();
				if(pstmt1 != null)
					pstmt1.close();
				if(pstmt2 != null)
					pstmt2.close();
				if(pstmt3 != null)
					pstmt3.close();
				if(pstmt4 != null)
					pstmt4.close();
				if(pstmt5 != null)
					pstmt5.close();
				if(pstmt6 != null)
					pstmt6.close();
				if(pstmt7 != null)
					pstmt7.close();
				if(pstmt8 != null)
					pstmt8.close();
			
				if(conn !=null)
					conn.close();
				
			} catch(Exception e) {
				StackTraceElement[] stackTrace = null;
				stackTrace = e.getStackTrace();
				logger.error("In finally catch of UpdateMana_UnmanaNodes.java :: " + e.getMessage());
				for(int i=0; i<stackTrace.length; i++)
					logger.error(" -- " + stackTrace[i].toString());
			}
		}
	}
	
	/**
	 * This method use for load the Device Category by ids
	 * @param categoryList
	 * @return
	 */
	public HashMap<String, String> loadDevicecategory(String categoryList, String telantName) {
		HashMap<String, String> hmCategoryNames = new HashMap<String, String>();
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		Log logger = LogFactory.getLog("teckno.log");
		try {
			conn = new connection().getConnection(telantName);
			// categoryList is one comma-separated string matched with FIND_IN_SET, so "2,5"
			// returns the names of categories 2 and 5 keyed by id text. It runs on its own
			// connection, and on error the method logs and returns whatever was collected,
			// possibly an empty map.
			pstmt = conn.prepareStatement("Select DeviceCategoryID, DeviceCategoryName from devicecategorymaster where find_in_set(DeviceCategoryID, ?)");
			pstmt.setString(1, categoryList);
			rs = pstmt.executeQuery();
			while (rs.next()) {
				hmCategoryNames.put(rs.getString(1), rs.getString(2));
			}
			rs.close();
			pstmt.close();
		} catch(Exception e) {
			logger.error("UpdateMana_UnmanaNodes.java :: (loadDevicecategory) :: ("+e.getMessage());
			StackTraceElement[] stackTrace = null;
			stackTrace = e.getStackTrace();
			for(int i=0; i<stackTrace.length; i++)
				logger.error("---- "+stackTrace[i].toString());
		} finally {
			try {
				if(pstmt != null)
					pstmt.close();
				if(conn != null)
					conn.close();
			} catch(Exception e) {
				logger.error("In finally catch of UpdateMana_UnmanaNodes.java :: (loadDevicecategory) :: ("+e.getMessage());
				StackTraceElement[] stackTrace = null;
				stackTrace = e.getStackTrace();
				for(int i=0; i<stackTrace.length; i++)
					logger.error("---- "+stackTrace[i].toString());
			}
		}
		return hmCategoryNames;
	}
	
	/**
	 * Detaches an asset from its inventory system and records it: the asset's SystemID is set to
	 * 0, a de-link history row is inserted and its generated key kept, a second history row
	 * holding the system's host name points to it through ChildOf, and a mail detail row is added
	 * with the notification template id. Runs on its own connection; any failure is logged and not
	 * rethrown.
	 */
	public void assetDelink(String systemID, String siteID, String assetID, String itemTypeID, String userID,String telantName) {
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		Log logger = LogFactory.getLog("teckno.log");
		try {
			conn = new connection().getConnection(telantName);
			String oldValue = "--", UpdateChildOf = "";
			int endHistoryId=0,status=0;
			
			pstmt = conn.prepareStatement("update assetmaster set SystemID=0 where AssetID = ?");
			pstmt.setString(1, assetID);
			status = pstmt.executeUpdate();
			pstmt.close();
		
			
			// RETURN_GENERATED_KEYS is what lets getGeneratedKeys below return the new history
			// row's id.
			pstmt = conn.prepareStatement("insert into assethistory(SiteID, AssetID, ItemTypeID, OldValue, NewValue, ChangeType, TimePeriod, ActionPerformedBy, FieldDisplayName) values(?, ?, ?,\"--\",\"--\",\"Inventory De-link\",now(), ?,\"--\")",Statement.RETURN_GENERATED_KEYS);
			pstmt.setInt(1, Integer.parseInt(siteID));
			pstmt.setString(2, assetID);
			pstmt.setString(3, itemTypeID);
			pstmt.setString(4, userID);
			status = pstmt.executeUpdate();
			// When no key comes back, UpdateChildOf stays "" and the child row is bound with an
			// empty string.
			rs = pstmt.getGeneratedKeys();
			if(rs.next()) {
				UpdateChildOf = "" + rs.getInt(1);
			}
			rs.close();
			pstmt.close();
				
				// The host name is read from inventorymaster, which the deletion update does not
				// clear, so it is still readable after the caller's reset; "--" is kept when no
				// row exists.
				pstmt = conn.prepareStatement("select HostName from inventorymaster where SystemID = ? and SiteID = ?");
				pstmt.setString(1, systemID);
				pstmt.setInt(2, Integer.parseInt(siteID));
				rs = pstmt.executeQuery();
				if(rs.next()) {
					oldValue = rs.getString(1);
				}
				rs.close();
				pstmt.close();
				
				// history entry linked to the de-link entry above
				pstmt = conn.prepareStatement("insert into assethistory(SiteID, AssetID, ItemTypeID, OldValue, NewValue, ChangeType, TimePeriod, ActionPerformedBy, FieldDisplayName, ChildOf) values(?, ?, ?, ?,\"--\",\"\",now(), ?,\"Link With Inventory Resource\", ?)");
					
				pstmt.setInt(1, Integer.parseInt(siteID));
				pstmt.setString(2, assetID);
				pstmt.setString(3, itemTypeID);
				pstmt.setString(4, oldValue);
				pstmt.setString(5, userID);
							
				pstmt.setString(6, UpdateChildOf);			
				status = pstmt.executeUpdate();
				pstmt.close();
			
			
			
			String notifyID = "0";
			// notifyID stays "0" when no template row matches, and is stored in the NewStatus
			// column of the mail detail row.
			pstmt = conn.prepareStatement("select TemplateID from assetnotification_templatemaster where TemplateType=1 and FixedTemplateType=2");
			rs = pstmt.executeQuery();
			if(rs.next()) {
				notifyID = rs.getString(1);
			}
			rs.close();
			pstmt.close();
			
			pstmt = conn.prepareStatement("insert into assetmaildetails (AssetID,actionType,OldStatus,NewStatus,ActionPerformedBy,TimePeriod) values (?,11, ?, ?, ?,now())");
			pstmt.setString(1, assetID);
			pstmt.setString(2, oldValue);	
			pstmt.setString(3, notifyID);
			pstmt.setString(4, userID);
			status = pstmt.executeUpdate();
			pstmt.close();

		} catch(Exception e) {
			logger.error("assetDelink :: ("+e.getMessage());
			StackTraceElement[] stackTrace = null;
			stackTrace = e.getStackTrace();
			for(int i=0; i<stackTrace.length; i++)
				logger.error("---- "+stackTrace[i].toString());
		} finally {
			try {
				if(pstmt != null)
					pstmt.close();
				if(conn != null)
					conn.close();
			} catch(Exception e) {
				logger.error("In finally catch of assetDelink in UpdateMana_UnmanaNodes.java:: ("+e.getMessage());
				StackTraceElement[] stackTrace = null;
				stackTrace = e.getStackTrace();
				for(int i=0; i<stackTrace.length; i++)
					logger.error("---- "+stackTrace[i].toString());
			}
		}
	}//end assetDelink()
	
	/**
	 * This method use to get node operation old status
	 * @param conn
	 * @param siteID
	 * @param systemID
	 * @return returns-old status
	 */
	public String getNodeOperationDeviceOldStatus(Connection conn,String siteID, String systemID) {
		// Uses the caller's connection and leaves it open; only its own statement and result set
		// are closed.
		PreparedStatement pst = null;
		ResultSet rs = null;
		String oldValue="";
		Log logger = LogFactory.getLog("teckno.log");
		try {
			pst = conn.prepareStatement("SELECT managenode FROM inventorymaster WHERE siteID=? AND systemID=?");
			// The site binds to the first parameter and the system to the second, so callers must
			// pass them in that order.
			pst.setString(1, siteID);pst.setString(2, systemID);
			rs = pst.executeQuery();
			if (rs.next()) {
				switch(rs.getInt(1)) {
					case -2: //Unmanaged-Unlicensed
						oldValue = "Unmanaged and unlicensed device";
							break;
					case -1: //Managed-Unlicensed
						oldValue = "Managed and unlicensed device";
							break; 
					case 0: //Unmanaged-Licensed
						oldValue = "Unmanaged and licensed device";
							break; 
					case 1: //Managed-Licensed
						oldValue = "Managed and licensed device";
							break;
				}			
			}
			rs.close();
			pst.close();
		}catch (Exception e) {
			logger.error("In UpdateMana_UnmanaNodes.java getNodeOperationDeviceOldStatus() method :: (" + e.getMessage()); StackTraceElement[] stackTrace = e.getStackTrace();
			for (StackTraceElement stackTrace1 : stackTrace) {
			logger.error("---- "+stackTrace1.toString()); }
		}finally{
			try {
				if(rs != null)
					rs.close();
				if (pst!=null)
					pst.close();
			} catch(SQLException e) { }
		}
		// Stays "" for any ManageNode outside the four cases, such as -3 after deletion, for a
		// missing row, and after a logged query error.
		return oldValue;
	}

	/**
	 * Returns the text unchanged when it is an optional minus sign followed by digits, so "105"
	 * and "-3" stay bare; anything else, including "10a" or null, goes through sqlLiteral, giving
	 * '10a' or NULL.
	 */
	private static String sqlId(String value) {
		if (value != null && value.matches("-?\\d+"))
			return value;
		return sqlLiteral(value);
	}

	/**
	 * null becomes the unquoted keyword NULL; otherwise backslashes and single quotes are doubled
	 * inside single quotes, so it's becomes 'it''s' and a\b becomes 'a\\b'.
	 */
	private static String sqlLiteral(String value) {
		if (value == null)
			return "NULL";
		return "'" + value.replace("\\", "\\\\").replace("'", "''") + "'";
	}


	



	
}
