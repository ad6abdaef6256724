/*
 * Maintains built-in threshold settings for one or more sites. Each request runs one operation,
 * chosen by which parameter is present: an XML existence check, removal of system thresholds,
 * activation, deactivation, deletion, editing, or creation. Every operation writes to the tenant
 * database with prepared statements. After most writes, a literal-SQL copy of the same change goes
 * to Sapphire.replicateConfigData together with the site and tenant name. Audit records collect in
 * one list during the request and are stored through insertAuditLog before the redirect. The
 * private helpers look up display names for audit text and pick the ticket ID for each site.
 */
package sapphire.reports;

import IMSPackage.connection;

import com.pririnia.tkd.model.AuditlogConfigDetail;

import java.io.IOException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang.math.NumberUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xnap.commons.i18n.I18n;

/**
 * Declares no fields. All state lives in locals of doPost and the helpers, so concurrent requests
 * served by the single servlet instance share nothing declared in this class.
 */
public class BuiltInThresholdOperations extends HttpServlet
{

	/**
	 * GET requests run exactly the POST code. A GET carrying the same parameters therefore
	 * performs the same database writes, replication and redirects as a POST.
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException
	{
		doPost(request, response);
	}

	/**
	 * The parameter tests are checked in a fixed order: checkThreshold first, then
	 * systemThreshold, then activate, deActivate, delete and edit. A request with none of these
	 * falls through to the create branch. The JDBC handles are declared before the try so the
	 * finally block can close whatever is still open when an exception ends the request early.
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException
	{
		Connection conn = null;
		// The handles are kept apart so one cursor can stay open while other statements run. pst
		// and rs serve most single statements. pst1 and rs1 serve the master lookups and, later,
		// the host cursor. pst2 and rs2 serve the per-host monitoring lookup and the baseline
		// counts. rs3 walks the host list.
		PreparedStatement pst = null, pst1 = null,pst2 = null;
		ResultSet rs = null, rs1 = null,rs2 = null, rs3 = null;
		CallableStatement cs = null;
		// The itom.log logger receives the error messages and stack frames from both catch blocks.
		// The teckno.auditlog logger receives only the entry line that names the user.
		Log logger = LogFactory.getLog("itom.log");
		Log logger1 = LogFactory.getLog("teckno.auditlog");
		// sapphireObj carries almost all replicateConfigData calls. The activethresholddetails
		// deletes use a freshly built Sapphire instead. sapphire1 answers isVirtualProbe and
		// stores the audit list in the system-threshold branch.
		Sapphire sapphireObj = new Sapphire();
		Sapphire1 sapphire1 = new Sapphire1();
		try
		{
			// getSession(true) creates a session when none exists. In that case every attribute
			// read below yields null: the tenant name passed to getConnection is null, the user ID
			// becomes 0 and the login name falls back to "admin".
			HttpSession session = request.getSession(true);
			String telantName = (String)session.getAttribute("TELANTNAME");
			connection conobj = new connection();
			conn = conobj.getConnection(telantName);
			// The translator is looked up in a static map keyed by the session language. It
			// translates the audit field labels and the edit success message. An unknown language
			// key makes i18n null, and the first tr call would then throw.
			I18n i18n = Sapphire.LANGUAGE_MAP.get(session.getAttribute("LANGUAGE_UNICODE"));
			// A date header of 0 sets Expires to the epoch, so browsers and proxies treat the
			// response as already stale and do not reuse a cached copy.
			response.setDateHeader("Expires", 0);
			AuditlogConfigDetail alcd = null;
			// auditList accumulates AuditlogConfigDetail entries across every loop of the chosen
			// branch and is written once near the end. alcd only holds the entry most recently
			// built before it is added.
			List<AuditlogConfigDetail> auditList = new ArrayList<AuditlogConfigDetail>();
			Sapphire1 sapp1 = new Sapphire1(); 
			// NumberUtils.toInt returns 0 for null or non-numeric text. A missing or malformed
			// user ID is therefore recorded as 0 instead of raising an error.
			int userID = NumberUtils.toInt((String) session.getAttribute("LOGGEDUSERID"));
	        // The resolved client address is stored in every audit entry built by this request,
	        // next to the numeric user ID.
	        String ipAddress = sapp1.getClientIp(request);
			String username = (String)session.getAttribute("login");
			if(username == null)
			{
				// The "admin" fallback only affects the log line below. Audit entries carry
				// userID, not this name.
				username = "admin";
			}
			logger1.info("In BuiltInThresholdOperations.java *****user: "+username);
	        
			int i_status = 0;
			// Existence check. Replies with a small XML document instead of a redirect, so a
			// caller can ask whether a default threshold already exists for a parameter at one
			// site.
			if (request.getParameter("checkThreshold") != null)
			{
				String str_XMLData = "";
				String str_type = "";
				String str_resource = "";
				int nGlobalThreshold = 0;
				// str_thresholdExsist starts at "0" and becomes "1" only when the lookup finds a
				// row. str_thresholdConsider is never changed, so the reply's second value is
				// always "1".
				String str_thresholdExsist = "0";
				String str_thresholdConsider = "1";
				// A missing make parameter makes trim throw a NullPointerException. That ends in
				// the catch block, which answers with status 500 instead of XML.
				str_type = request.getParameter("make").trim();
				String siteID = request.getParameter("siteID");
				// Only master rows with IsDefaultThresholdConsider 1 or 2 count as existing. A row
				// reset to 0 by the delete branch is reported as absent, even though it still
				// exists.
				pst1 = conn.prepareStatement("select * from thresholdmaster where IsDefaultThresholdConsider in (1,2) and paramid = ? and siteid =?");
				// For make values 1 to 6 the parameter ID is taken from model2; any other make
				// takes it from model. Either way it is bound with the site, and one matching row
				// is enough. Example: make "3", model2 "412", site "1" and one qualifying row give
				// an existence flag of "1".
				if (str_type.equalsIgnoreCase("1") || str_type.equalsIgnoreCase("6") ||
						str_type.equalsIgnoreCase("2") || str_type.equalsIgnoreCase("3") ||
						str_type.equalsIgnoreCase("4") || str_type.equalsIgnoreCase("5"))
				{
					request.getParameter("model").trim();
					String str_parameter = request.getParameter("model2").trim();
					nGlobalThreshold = 0;
					pst1.setString(1, str_parameter);
					pst1.setString(2,siteID);
					rs1 = pst1.executeQuery();
					// Only the presence of a first row matters. The row's columns are never read,
					// so several matching rows give the same answer as one.
					if (rs1.next()) nGlobalThreshold = 1;
					rs1.close();pst1.close();
					if (nGlobalThreshold == 1 ) str_thresholdExsist = "1";
				
				}
				else
				{
					str_resource = request.getParameter("model").trim();
					nGlobalThreshold = 0;
					pst1.setString(1, str_resource);
					pst1.setString(2,siteID);
					rs1 = pst1.executeQuery();
					if (rs1.next()) nGlobalThreshold = 1;
					rs1.close();pst1.close();
					if (nGlobalThreshold == 1) str_thresholdExsist = "1";
				}

				// The reply holds one Row-Data element with two Row-Value children: the existence
				// flag, then the consider flag. A found row yields
				// <Row-Value>1</Row-Value><Row-Value>1</Row-Value>; a missing one starts with 0.
				// The generated attribute carries the current time in milliseconds.
				StringBuffer xml = new StringBuffer();
				xml.append("<?xml version=\"1.0\"?>\n");
				xml.append("<Root generated=\"" + System.currentTimeMillis() + "\">\n");
				xml.append("<Row-Data>\n");
				xml.append("<Row-Value>");
				xml.append(str_thresholdExsist);
				xml.append("</Row-Value>");
				xml.append("<Row-Value>");
				xml.append(str_thresholdConsider);
				xml.append("</Row-Value>");
				xml.append("</Row-Data>\n");
				xml.append("</Root>\n");

				str_XMLData = xml.toString();

				// The content type is set before getWriter is used, so the XML body is sent as
				// text/xml.
				response.setContentType("text/xml");
				response.getWriter().write(str_XMLData);
			}
			else
			if(request.getParameter("systemThreshold") != null)
			{
				
				// Each check value pairs a threshold number with its own site, so one request can
				// remove thresholds from several sites. If no check parameter arrives, thresholds
				// is null and the loop header throws into the 500 path.
				String[] thresholds = request.getParameterValues("check");	
				String siteId = request.getParameter("siteID");
				// siteID1 keeps the site list from the request for the redirect. siteId itself is
				// overwritten with the site of each checked entry inside the loop.
				String siteID1 = siteId;
				for(int i=0;i<thresholds.length;i++)
					{
						// each entry is "thresholdNumber,siteId"
						String[] temp	 = thresholds[i].split(",");
						String thresholdNo = temp[0];
						// An entry without a comma has no second element. The resulting
						// ArrayIndexOutOfBoundsException stops the loop, so entries processed
						// before it keep their deletes and the rest are left untouched.
						siteId = temp[1];
						// The caption is read before the deletes because it comes from the
						// thresholddetail row removed a few lines later. Without a caption, that
						// threshold gets no audit entry.
						pst = conn.prepareStatement("Select ThresholdCaption from thresholddetail where ThresholdNumber=? and SiteID=? ");
						pst.setString(1, thresholdNo);	
						pst.setString(2, siteId);
						rs = pst.executeQuery();
						if (rs.next())
						{						
							// The site and threshold number pass through NumberUtils.toInt, so a
							// non-numeric value is recorded as 0 in the audit entry instead of
							// failing.
							alcd = new AuditlogConfigDetail(NumberUtils.toInt(siteId),80,NumberUtils.toInt(thresholdNo),"","", "",userID,ipAddress,3,rs.getString(1));
							auditList.add(alcd);
						}
						rs.close();
						pst.close();
						
						// The literal copy is built from sqlLiteral values before the local delete
						// and replicated right after it. The prepared statement and the literal
						// have to describe the same rows, so a change to one must be made to the
						// other.
						String updateQuery = "delete from thresholdsystems where ThresholdNumber="+Sapphire.sqlLiteral(thresholdNo)+" and SiteID="+Sapphire.sqlLiteral(siteId)+" ";
						// thresholdsystems rows are deleted before the thresholddetail row with
						// the same number. The deactivate and delete branches use the same order.
						pst = conn.prepareStatement("delete from thresholdsystems where ThresholdNumber=? and SiteID=? ");
						pst.setString(1, thresholdNo);	
						pst.setString(2, siteId);
						int status = pst.executeUpdate();			
						pst.close();
						// The status from the local delete is overwritten by the replication
						// result here and is not checked before the next statement.
						status = sapphireObj.replicateConfigData(siteId,updateQuery,telantName);
						//Delete from threshold detail
						
						updateQuery = "delete from thresholddetail where ThresholdNumber="+Sapphire.sqlLiteral(thresholdNo)+" and SiteID="+Sapphire.sqlLiteral(siteId)+" ";
						pst = conn.prepareStatement("delete from thresholddetail where ThresholdNumber=? and SiteID=? ");
						pst.setString(1, thresholdNo);	
						pst.setString(2, siteId);
						status = pst.executeUpdate();			
						pst.close();
						status = sapphireObj.replicateConfigData(siteId,updateQuery,telantName);
						
						// activethresholddetails is only cleared through replicateConfigData here.
						// No local statement in this branch touches that table, and the literal
						// filters by threshold number alone, without a site.
						updateQuery = "delete from activethresholddetails where ThresholdNumber="+Sapphire.sqlLiteral(thresholdNo);
					    i_status = new Sapphire().replicateConfigData(siteId,updateQuery,telantName);
					}
				// The audit insert is skipped when nothing was recorded, for example when no
				// checked number had a matching caption.
				if(!auditList.isEmpty())
					sapphire1.insertAuditLog(auditList, conn);

			 // Redirects to the system threshold list with the site value from the request, not
			 // the site parsed from the last checked entry.
			 response.sendRedirect("./SystemTresholds_List?sitedetails=" + siteID1);
					
			}
			else
			{
				// siteID may hold several comma-separated site IDs. Activate, deactivate, delete
				// and edit split it and repeat their work for each site.
				String siteID = request.getParameter("siteID");

				// These working variables are shared by every remaining branch and are not reset
				// between passes. A value set for one threshold or site carries into the next pass
				// whenever a later lookup finds no row or a request value is absent. The "0" ID
				// defaults turn into lookups of ID 0 when the audit helpers convert them.
				String str_info = null;

				String str_warning = null;

				String str_error = null;

				String str_infoNotifyID = "0";

				String str_warningNotifyID = "0";

				String str_errorNotifyID = "0";

				String str_TcktGenID = "0";

				String str_thresholdName = "";

				String str_alertMsg = "";

				String str_isAvail = "0";

				String str_toleranceCount = "0";

				String str_consecutive = "0";

				String str_formula = "";

				String str_thresholdID = "0";

				String str_infoTicketGenID = "0";

				String str_warningTicketGenID = "0";

				String str_errorTicketGenID = "0";
				
				String str_profileName="";
				
				String str_paramid ="";
				
				String str_tolerenceMin = "";
				
				String str_consecutiveMin = "";
				
				int isAvailabilityConsider = 0;
				
				int consecutive=0;
				
				String oldThresholdStatus = "";
				
				String newThresholdStatus = "";

				// this code is for activation of threshold
				if (request.getParameter("activate") != null)
				{					
					// A missing check parameter leaves str_thersholds null, and the loop header
					// throws into the 500 path before anything is written.
					String[] str_thersholds = request.getParameterValues("check");
					
					
					// The outer loop runs over threshold IDs and the inner loop over sites. n
					// thresholds and m sites give n×m passes, each with its own reads, writes,
					// replication and possible audit entry. The site list is split again for every
					// threshold.
					for (int i = 0; i < str_thersholds.length; i++)
					{
						// The split yields the request's site strings as given, including any
						// spaces. Each piece is bound as the SiteID of every statement in the
						// pass.
						String[] temp = siteID.split(",");
						
						for(int j = 0; j < temp.length; j++)
						{

							// the threshold gets activated; if it does not
							// exist in threshold detail it is inserted there,
							// otherwise it is marked as built in again
							int i_ThresholdNum = 0;
							int i_ThresholdExists = 0;
							String resolveTemp = "";
							String unresolveTemp = "";
							str_thresholdID = str_thersholds[i];
							newThresholdStatus = "1";
							// The status is read before the update so the audit can compare old
							// and new. With several rows the last one wins. With no row,
							// oldThresholdStatus keeps the previous pass's value, or the empty
							// string on the first pass.
							pst = conn.prepareStatement("select IsThresholdActive from thresholdmaster where ThresholdID=? and SiteID=?");
							pst.setString(1, str_thersholds[i]);
							pst.setString(2, temp[j]);
							rs = pst.executeQuery();
							while (rs.next())
							{
								oldThresholdStatus = rs.getString(1);
							}
							rs.close();
							pst.close();
							
							// The master row is made active before thresholddetail is examined, so
							// it ends up active whether a new detail row is created or an existing
							// one is reused below.
							pst = conn.prepareStatement("update thresholdmaster set IsThresholdActive=1 where ThresholdID=? and SiteID=?");

							pst.setString(1, str_thersholds[i]);
							pst.setString(2, temp[j]);

							i_status = pst.executeUpdate();
							pst.close();
							//	Update thresholdmaster in other sites
							String tempupdatequery = "update thresholdmaster set IsThresholdActive=1 where ThresholdID="+Sapphire.sqlLiteral(str_thersholds[i])+ " "
														+ "and SiteID="+Sapphire.sqlLiteral(temp[j])+" ";	
							i_status = sapphireObj.replicateConfigData(temp[j],tempupdatequery,telantName);
							
							// Only built-in detail rows count. A count of 0 leads to building a
							// full detail set from master data; any other count re-marks the
							// existing row instead.
							pst = conn.prepareStatement("select count(*) from thresholddetail where thresholdid=? and IsThresholdBuiltIn=1 and SiteID=? ");

							pst.setString(1, str_thersholds[i]);
							pst.setString(2, temp[j]);

							rs = pst.executeQuery();
							if (rs.next())
							{
								i_ThresholdExists = rs.getInt(1);
							}
							if (rs != null) rs.close();

							pst.close();

							if (i_ThresholdExists == 0)
							{
								// Copies formula, levels, notify and ticket IDs from the master
								// row, joined to the pollerdetail row that matches both paramID
								// and pollerid. The poller description becomes both the caption
								// and the alert message. With no matching row the str_ values keep
								// earlier values from this request or their initial defaults.
								pst = conn.prepareStatement("select t.Formula, t.Info, t.Warning, t.Error, t.InfoNotifyID, t.WarningNotifyID, t.ErrorNotifyID, t.TicketGenID,p.Description," +
										"t.InfoTicketGenID, t.WarningTicketGenID, t.ErrorTicketGenID,p.paramid,t.IsAvailabilityConsider from thresholdmaster t,pollerdetail p" +
										" where t.ThresholdID=? and p.paramID=t.paramID and p.pollerid=t.pollid and t.SiteID=?");

								pst.setString(1, str_thersholds[i]);
								pst.setString(2, temp[j]);
								rs = pst.executeQuery();
								while (rs.next())
								{
									// trim is applied to the formula only. The profile-name tests
									// below compare it exactly against single characters.
									str_formula = rs.getString(1).trim();
									str_info = rs.getString(2);
									str_warning = rs.getString(3);
									str_error = rs.getString(4);
									str_infoNotifyID = rs.getString(5);
									str_warningNotifyID = rs.getString(6);
									str_errorNotifyID = rs.getString(7);
									str_TcktGenID = rs.getString(8);
									str_thresholdName = rs.getString(9);
									str_alertMsg = str_thresholdName;
									str_infoTicketGenID = rs.getString(10);
									str_warningTicketGenID = rs.getString(11);
									str_errorTicketGenID = rs.getString(12);
									str_paramid = rs.getString(13);
									isAvailabilityConsider = rs.getInt(14);
								}

								if (rs != null) rs.close();
								pst.close();

								
								// Picks the profile whose templates are fetched next. paramid 144
								// gives "System Reboot Alert". Otherwise, with availability flag
								// 0, "<" gives "Should Not Lag" and ">" gives "Should Not Exceed";
								// with flag 1, "!" gives "UnAvailability" and "^" gives
								// "Availability". Any other formula keeps the previous profile
								// name, which starts empty.
								if(str_paramid.trim().equals("144")){
									str_profileName = "System Reboot Alert";
								}
								else if(isAvailabilityConsider == 0){
									if(str_formula.equals("<"))
										str_profileName = "Should Not Lag";
									else if(str_formula.equals(">"))	
										str_profileName = "Should Not Exceed";
								}
								else if(isAvailabilityConsider == 1){
									if(str_formula.equals("!"))
										str_profileName = "UnAvailability";
									else if(str_formula.equals("^"))	
										str_profileName = "Availability";
								}
									
								// The Consecutive column is written as 1 only for paramid 144;
								// every other parameter gets 0 in the new detail row.
								if(str_paramid.trim().equals("144")){
									consecutive = 1;
								}
								else{
									consecutive = 0;
								}
								// Rows arrive in descending column id order, so the 185 value
								// fills unresolveTemp and the 184 value fills resolveTemp. With
								// one row resolveTemp stays empty; with none, both stay as the
								// empty strings set at the start of this pass. An empty first
								// value sends the second into unresolveTemp too.
								pst = conn.prepareStatement("select profilevalues from imsprofilevalues t1 join imsprofilemaster t2 on t1.profileid = t2.profileid and t2.profilename = ? and t1.columnid in (184,185) order by t1.columnid desc");
								pst.setString(1,str_profileName);
								rs = pst.executeQuery();
								while (rs.next())
								{
									if(unresolveTemp.equals("")){
										unresolveTemp = rs.getString(1);
									}
									else{
										resolveTemp = rs.getString(1);
									}
								}
								rs.close();
								pst.close();
								// ScopeID 3, IsThresholdBuiltIn 1, TriggerData 'ALL' and priority
								// 100 are fixed in the SQL text. RETURN_GENERATED_KEYS lets the
								// new ThresholdNumber be read back for the systems row, the
								// procedure call and the replicated insert.
								pst = conn.prepareStatement("insert into thresholddetail(ThresholdID, ScopeID, Formula, Info, Warning, Error, AlertTag," +
										" ThresholdCaption, InfoNotifyID, WarningNotifyID, ErrorNotifyID, " +
										"InfoTicketGenID, WarningTicketGenID, ErrorTicketGenID, IsThresholdBuiltIn,TriggerData,ThresholdPriority," +
										" SiteID,UnResolved_Template,Resolved_Template,Consecutive) " +
										"values(?,3,?,?,?,?,?,?,?,?,?,?,?,?,1,'ALL',100,?,?,?,?)", Statement.RETURN_GENERATED_KEYS);

								pst.setString(1, str_thresholdID);
								pst.setString(2, str_formula);
								pst.setString(3, str_info);
								pst.setString(4, str_warning);
								pst.setString(5, str_error);
								pst.setString(6, str_alertMsg);
								pst.setString(7, str_thresholdName);
								pst.setString(8, str_infoNotifyID);
								pst.setString(9, str_warningNotifyID);
								pst.setString(10, str_errorNotifyID);
								pst.setString(11, str_infoTicketGenID);
								pst.setString(12, str_warningTicketGenID);
								pst.setString(13, str_errorTicketGenID);
								pst.setString(14, temp[j]);
								pst.setString(15, unresolveTemp);
								pst.setString(16, resolveTemp);
								pst.setInt(17, consecutive);

								i_status = pst.executeUpdate();
								rs = pst.getGeneratedKeys();
								// When the driver returns no key, i_ThresholdNum stays 0, and the
								// systems row, procedure call and replicated insert all use 0.
								if (rs.next()) i_ThresholdNum = rs.getInt(1);
								rs.close();
								pst.close();
									// The replicated insert names ThresholdNumber explicitly with
									// the locally generated key, so the copy is created with the
									// same number as the local row.
									String tempinsertquery = "insert into thresholddetail(ThresholdNumber, ThresholdID, ScopeID, Formula, Info, Warning, Error, AlertTag," +
										" ThresholdCaption, InfoNotifyID, WarningNotifyID, ErrorNotifyID, " +
										"InfoTicketGenID, WarningTicketGenID, ErrorTicketGenID, IsThresholdBuiltIn,TriggerData,ThresholdPriority," +
										" SiteID,UnResolved_template,Resolved_template,Consecutive) " +
										"values("+i_ThresholdNum+","+Sapphire.sqlLiteral(str_thresholdID)+",3,"+Sapphire.sqlLiteral(str_formula)+","+Sapphire.sqlLiteral(str_info)+"," +
												""+Sapphire.sqlLiteral(str_warning)+","+Sapphire.sqlLiteral(str_error)+","+Sapphire.sqlLiteral(str_alertMsg)+","+Sapphire.sqlLiteral(str_thresholdName)+","+Sapphire.sqlLiteral(str_infoNotifyID)+"," +
														""+Sapphire.sqlLiteral(str_warningNotifyID)+","+Sapphire.sqlLiteral(str_errorNotifyID)+","+Sapphire.sqlLiteral(str_infoTicketGenID)+","+Sapphire.sqlLiteral(str_warningTicketGenID)+"," +
																""+Sapphire.sqlLiteral(str_errorTicketGenID)+",1,'ALL',100,"+Sapphire.sqlLiteral(temp[j])+","+Sapphire.sqlLiteral(unresolveTemp)+"," +
																		""+Sapphire.sqlLiteral(resolveTemp)+","+consecutive+")";
									i_status = sapphireObj.replicateConfigData(temp[j],tempinsertquery,telantName);
								
								// The dynamic-baseline flag is 1 when baseline_sysinfo holds at
								// least one row for this parameter and site, otherwise 0. Example:
								// a count of 3 gives 1; a count of 0, or an empty result, leaves
								// 0.
								int dyanmicbaseline = 0;
								pst = conn.prepareStatement("select count(ParamId) from baseline_sysinfo where paramId = ? and SiteID = ?");
								pst.setString(1,str_paramid);
								pst.setString(2,temp[j]);
								rs2 = pst.executeQuery();

								if(rs2.next())
								{
								 	if(rs2.getInt(1)!=0)
								 	{
								 		dyanmicbaseline = 1;
								 	}
								}
								rs2.close();
								pst.close();

								// The systems row uses 'ALL' as its system info and carries the
								// baseline flag just computed. The device-category create path
								// writes a monitoring ID here instead.
								pst = conn.prepareStatement("insert into thresholdsystems(ThresholdNumber, SystemInfo, SiteID,IsDynamicBaseline) values(?,'ALL',?,?)");
								pst.setInt(1, i_ThresholdNum);
								pst.setString(2, temp[j]);
								pst.setInt(3,dyanmicbaseline);
								i_status = pst.executeUpdate();
								pst.close();
								//	Update thresholdsystems in other sites
								tempinsertquery = "insert into thresholdsystems(ThresholdNumber, SystemInfo, SiteID,IsDynamicBaseline) values("+i_ThresholdNum+",'ALL',"+Sapphire.sqlLiteral(temp[j])+","+dyanmicbaseline+")";
								i_status = sapphireObj.replicateConfigData(temp[j],tempinsertquery,telantName);
								

								// The procedure runs locally only when Sapphire.isServer is false
								// or, on a server, when isVirtualProbe reports this site as a
								// virtual probe. The literal call is replicated in both cases. The
								// first argument is fixed at 2 everywhere in this servlet.
								boolean isVirtualProbe = false;
								if(Sapphire.isServer)
								{
									isVirtualProbe = sapphire1.isVirtualProbe(conn,temp[j]);
								}
								if(!Sapphire.isServer || isVirtualProbe)
								{
									cs = conn.prepareCall("{call populateActivethresholddetails(?,?,?)}");
									cs.setInt(1, 2);
									cs.setInt(2, i_ThresholdNum);
									cs.setString(3, temp[j]);
									cs.execute();
									cs.close();
								}
								// Run the procedure in other sites
								String tempprocedure = "call populateActivethresholddetails(2,"+i_ThresholdNum+","+Sapphire.sqlLiteral(temp[j])+")";
								i_status = sapphireObj.replicateConfigData(temp[j], tempprocedure, telantName);
							}
							else
							{
								// tempparamID and tempThresholdNumber stay 0 when the join finds
								// no ScopeID 3 row for this threshold and site. The baseline
								// count, systems update and procedure call then run against 0.
								int tempparamID=0,tempThresholdNumber=0;
								pst = conn.prepareStatement("SELECT tm.ParamID,td.ThresholdNumber FROM thresholddetail td INNER JOIN thresholdmaster tm ON td." +
										" ThresholdID =tm. ThresholdID  AND td. SiteID =tm. SiteID  WHERE td.thresholdid =? AND td.siteID=? AND td.ScopeID=3");
								pst.setString(1, str_thersholds[i]);
								pst.setString(2, temp[j]);

								rs2 = pst.executeQuery();

								if(rs2.next())
								{
									tempparamID = rs2.getInt(1);
									tempThresholdNumber =  rs2.getInt(2);
								}
								rs2.close();
								pst.close();

								int dyanmicbaseline = 0;

								// The baseline flag is recomputed, not taken from the existing
								// systems row, so reactivation follows the current
								// baseline_sysinfo contents.
								pst = conn.prepareStatement("select count(ParamId) from baseline_sysinfo where paramId = ? and SiteID = ?");
								pst.setInt(1,tempparamID);
								pst.setString(2,temp[j]);
								rs2 = pst.executeQuery();
								if(rs2.next())
								{
									if(rs2.getInt(1)!=0)
									{
										dyanmicbaseline = 1;
									}
								}
								rs2.close();
								pst.close();

								// Sets the built-in flag only on ScopeID 3 rows of this threshold
								// and site. Any other scope is left as it is.
								pst = conn.prepareStatement("update thresholddetail set IsThresholdBuiltIn=1 where thresholdid=? and ScopeID=3 and SiteID=?");
								pst.setString(1, str_thersholds[i]);
								pst.setString(2, temp[j]);
								i_status = pst.executeUpdate();
								pst.close();
								//	Update thresholddetail in other sites
								String tempupdatequery1 = "update thresholddetail set IsThresholdBuiltIn=1 where thresholdid="+Sapphire.sqlLiteral(str_thersholds[i])+" "
														+"and ScopeID=3 and SiteID="+Sapphire.sqlLiteral(temp[j])+" ";
								i_status = sapphireObj.replicateConfigData(temp[j],tempupdatequery1,telantName);

								pst = conn.prepareStatement("update thresholdsystems set IsDynamicBaseline = ? where ThresholdNumber = ? and siteID = ?");
								pst.setInt(1, dyanmicbaseline);
								pst.setInt(2, tempThresholdNumber);
								pst.setString(3, temp[j]);
								pst.executeUpdate();
								pst.close();
								
								tempupdatequery1 = "update thresholdsystems set IsDynamicBaseline = "+dyanmicbaseline+" where ThresholdNumber = "+tempThresholdNumber+" and siteID = "+Sapphire.sqlLiteral(temp[j]);
								i_status = sapphireObj.replicateConfigData(temp[j],tempupdatequery1,telantName);
								boolean isVirtualProbe = false;
								if(Sapphire.isServer)
								{
									isVirtualProbe = sapphire1.isVirtualProbe(conn,temp[j]);
								}
								if(!Sapphire.isServer || isVirtualProbe)
								{
									cs = conn.prepareCall("{call populateActivethresholddetails(?,?,?)}");
									cs.setInt(1, 2);
									cs.setInt(2, tempThresholdNumber);
									cs.setString(3, temp[j]);
									cs.execute();
									cs.close();
								}
								// Run the procedure in other sites
								String tempprocedure = "call populateActivethresholddetails(2,"+tempThresholdNumber+","+Sapphire.sqlLiteral(temp[j])+")";
								i_status = sapphireObj.replicateConfigData(temp[j],tempprocedure,telantName);
							}
							// The display name depends only on the master and pollerdetail rows,
							// which activation does not rename, so looking it up after the writes
							// gives the same text as before.
							String profileName = getThresholdName(NumberUtils.toInt(str_thersholds[i]), conn, NumberUtils.toInt(temp[j]));
							// An audit entry is recorded only on a real change. Example: old "0"
							// against new "1" records "Not Active" → "Active"; old "1" records
							// nothing. Any old value other than "0", including the empty string
							// left when no master row exists, is shown as "Active".
							if (!oldThresholdStatus.equals(newThresholdStatus)) 
							{	
								alcd = new AuditlogConfigDetail(NumberUtils.toInt(temp[j]),51,NumberUtils.toInt(str_thersholds[i]),i18n.tr("Status"),
										 oldThresholdStatus.equals("0")?"Not Active":"Active", newThresholdStatus.equals("0")?"Not Active":"Active", userID,ipAddress,2,profileName);
								auditList.add(alcd);
							}
						}
					}
					// Unlike the system-threshold branch, insertAuditLog is called here even when
					// the list is empty.
					sapp1.insertAuditLog(auditList, conn);
					// The redirect passes the raw siteID string, so a comma list from the request
					// is sent back as it arrived.
					response.sendRedirect("./BuiltInThreshold_List?sitedetails=" + siteID);
					
				}
				// this code is for DeActivation of threshold
				else if (request.getParameter("deActivate") != null)
				{
					// Splits the site list once, before both loops, unlike the activate branch.
					// The pass order is still threshold first, then site.
					String[] temp = siteID.split(",");
					String[] str_thersholds = request.getParameterValues("check");
					for (int i = 0; i < str_thersholds.length; i++)
					{
						for(int j = 0; j < temp.length; j++)
						{
							// the threshold gets deactivated and its entry
							// is removed from threshold detail
							int i_ThresholdNum = 0;
							str_thresholdID = str_thersholds[i];
							newThresholdStatus = "0";
							// Same old-status read as activation: last row wins, and with no row
							// the previous pass's value remains for the change check.
							pst = conn.prepareStatement("select IsThresholdActive from thresholdmaster where ThresholdID=? and SiteID=?");
							pst.setString(1, str_thersholds[i]);
							pst.setString(2, temp[j]);
							rs = pst.executeQuery();
							while (rs.next())
							{
								oldThresholdStatus = rs.getString(1);
							}
							rs.close();
							pst.close();
							pst = conn.prepareStatement("update thresholdmaster set IsThresholdActive=0 where ThresholdID=? and SiteID=? ");
							pst.setString(1, str_thersholds[i]);
							pst.setString(2, temp[j]);
							i_status = pst.executeUpdate();
							pst.close();
							//Update threshold master in other sites
							String tempupdatequery = "update thresholdmaster set IsThresholdActive=0 where ThresholdID="+Sapphire.sqlLiteral(str_thersholds[i])+" "
								+"and SiteID="+Sapphire.sqlLiteral(temp[j])+" ";
							i_status = sapphireObj.replicateConfigData(temp[j], tempupdatequery, telantName);
							// Finds the built-in detail row to remove. When there is none,
							// i_ThresholdNum stays 0 and both deletes below, and their replicated
							// copies, target ThresholdNumber 0.
							pst = conn.prepareStatement("select ThresholdNumber from thresholddetail where thresholdid=? and IsThresholdBuiltIn=1 and SiteID=? ");

							pst.setString(1, str_thersholds[i]);
							pst.setString(2, temp[j]);

							rs = pst.executeQuery();
							if (rs.next())
							{
								i_ThresholdNum = rs.getInt(1);
							}
							if (rs != null) rs.close();

							pst.close();

							// Systems rows go before the detail row with the same number, matching
							// the order of the other delete paths.
							pst = conn.prepareStatement("delete from thresholdsystems where ThresholdNumber=? and SiteID=? ");

							pst.setInt(1, i_ThresholdNum);
							pst.setString(2, temp[j]);

							i_status = pst.executeUpdate();
							pst.close();
							//Delete thresholdsystems from other sites
							String tempdeletequery =  "delete from thresholdsystems where ThresholdNumber="+i_ThresholdNum+" and SiteID="+Sapphire.sqlLiteral(temp[j])+" ";
							i_status = sapphireObj.replicateConfigData(temp[j],tempdeletequery,telantName);
							pst = conn.prepareStatement("delete from thresholddetail where ThresholdNumber=? and SiteID=? ");

							pst.setInt(1, i_ThresholdNum);
							pst.setString(2, temp[j]);

							i_status = pst.executeUpdate();
							pst.close();
							//Delete thresholddetail from other sites
							tempdeletequery = "delete from thresholddetail where ThresholdNumber="+i_ThresholdNum+" and SiteID="+Sapphire.sqlLiteral(temp[j])+" ";
							i_status = sapphireObj.replicateConfigData(temp[j], tempdeletequery, telantName);
							// Delete from activethresholddetail
							tempdeletequery = "delete from activethresholddetails where ThresholdNumber="+i_ThresholdNum;
							i_status = new Sapphire().replicateConfigData(temp[j],tempdeletequery,telantName);
							String profileName = getThresholdName(NumberUtils.toInt(str_thersholds[i]), conn, NumberUtils.toInt(temp[j]));
							// With the new status fixed at "0", old "1" records "Active" → "Not
							// Active", and old "0" records nothing.
							if (!oldThresholdStatus.equals(newThresholdStatus)) 
							{	
								alcd = new AuditlogConfigDetail(NumberUtils.toInt(temp[j]),51,NumberUtils.toInt(str_thersholds[i]),i18n.tr("Status"),
										 oldThresholdStatus.equals("0")?"Not Active":"Active", newThresholdStatus.equals("0")?"Not Active":"Active", userID,ipAddress,2,profileName);
								auditList.add(alcd);
							}
						}
					}
					sapp1.insertAuditLog(auditList, conn);
					response.sendRedirect("./BuiltInThreshold_List?sitedetails=" + siteID);
				}
				else if (request.getParameter("delete") != null)
				{
					// Deletion deactivates each threshold at each listed site, clears its default
					// flag, and removes its built-in detail and systems rows. One audit entry is
					// recorded per threshold and site.
					String[] str_thersholds = request.getParameterValues("check");
					String[] siteIDArr = siteID.split(",");
	
					for (int i = 0; i < str_thersholds.length; i++)
					{
						for(int j = 0; j < siteIDArr.length; j++)
						{
							int i_ThresholdNum = 0;
							str_thresholdID = str_thersholds[i];
							// Master rows with IsDefaultThresholdConsider 2 are left out of this
							// update and keep their flags. Other rows become inactive with the
							// flag at 0, so checkThreshold then reports them as absent. The detail
							// and systems deletes below run whatever this update matched.
							pst = conn.prepareStatement("update thresholdmaster set " + " IsThresholdActive=0, IsDefaultThresholdConsider=0 where ThresholdID=? and SiteID=?" +
									" and IsDefaultThresholdConsider!=2");
							pst.setString(1, str_thersholds[i]);
							pst.setString(2, siteIDArr[j]);
							i_status = pst.executeUpdate();
							pst.close();
							//	Update thresholdmaster in other sites
							String tempupdatequery = "update thresholdmaster set  IsThresholdActive=0, IsDefaultThresholdConsider=0 where ThresholdID="+Sapphire.sqlLiteral(str_thersholds[i])+" "
									+"and SiteID="+Sapphire.sqlLiteral(siteIDArr[j])+" "
									+" and IsDefaultThresholdConsider!=2 ";	
							i_status = sapphireObj.replicateConfigData(siteIDArr[j],tempupdatequery,telantName);
							
							// The built-in detail number is 0 when no row matches, and both
							// deletes then target number 0.
							pst = conn.prepareStatement("select ThresholdNumber from thresholddetail where thresholdid=? and IsThresholdBuiltIn=1 and SiteID=?");
							pst.setString(1, str_thersholds[i]);
							pst.setString(2, siteIDArr[j]);
							rs = pst.executeQuery();
							if (rs.next()) i_ThresholdNum = rs.getInt(1);
							rs.close();
							pst.close();
							
							pst = conn.prepareStatement("delete from thresholdsystems where ThresholdNumber=? and SiteID=? ");
							pst.setInt(1, i_ThresholdNum);
							pst.setString(2, siteIDArr[j]);
							i_status = pst.executeUpdate();
							pst.close();
							//Delete thresholdsystems from other sites
							String tempdeletequery = "delete from thresholdsystems where ThresholdNumber="+i_ThresholdNum+" and SiteID="+Sapphire.sqlLiteral(siteIDArr[j])+" ";
							i_status = sapphireObj.replicateConfigData(siteIDArr[j], tempdeletequery, telantName);
							pst = conn.prepareStatement("delete from thresholddetail where ThresholdNumber=? and SiteID=? ");
							pst.setInt(1, i_ThresholdNum);
							pst.setString(2, siteIDArr[j]);
							i_status = pst.executeUpdate();
							pst.close();
							//Delete thresholddetail from other sites
							tempdeletequery = "delete from thresholddetail where ThresholdNumber="+i_ThresholdNum+" and SiteID="+Sapphire.sqlLiteral(siteIDArr[j])+" ";
							i_status = sapphireObj.replicateConfigData(siteIDArr[j], tempdeletequery, telantName);
							// An entry with "--" placeholders is added for every threshold and
							// site, whether or not any row was changed.
							String profileName = getThresholdName(NumberUtils.toInt(str_thersholds[i]), conn, NumberUtils.toInt(siteIDArr[j]));
							alcd = new AuditlogConfigDetail(NumberUtils.toInt(siteIDArr[j]),51,NumberUtils.toInt(str_thersholds[i]),"--","--", "--",userID,ipAddress,3,profileName);
							auditList.add(alcd);
						}
					}
					sapp1.insertAuditLog(auditList, conn);

					response.sendRedirect("./BuiltInThreshold_List?sitedetails=" + siteID);
				}
				else if (request.getParameter("edit") != null)
				{
						// The old-value holders are declared once, outside the site loop. If a
						// later site has no row to read, its comparisons use the previous site's
						// values.
						String oldFormula = "";
						String oldErrorNotifyID = "";
						String oldErrorTicketGenID = "";
						String oldTolerenceCount = "";
						String oldAlertTag = "";
						String oldThresholdCaption = "";
						String oldConsecutive = "";
						String oldUnResolved_Template = "";
						String oldResolved_Template = "";
						String oldToleranceInterval = "";
						String oldSuppressInterval = "";
						String oldInfo = "";
						String oldWarningNotifyID = "";
						String oldInfoTicketGenID = "";
						String oldWarningTicketGenID = "";
						String oldInfoNotifyID = "";
						String oldWarning = "";
						String oldError = "";
						// isActive, isAvailConsider and ParamID are required. A missing one throws
						// at its first equalsIgnoreCase and ends in the 500 path before any write.
						String str_isThresholdActive = request.getParameter("isActive");
						
						String str_isAvailconsider = request.getParameter("isAvailConsider");
						String paramId = request.getParameter("ParamID");
						String resolveTemp ="";
						String unresolveTemp ="";
						if(request.getParameter("resolveTemp")!=null){
							resolveTemp = request.getParameter("resolveTemp");
						}
						if(request.getParameter("unresolveTemp")!=null){
							unresolveTemp = request.getParameter("unresolveTemp");
						}
						
						str_thresholdID = request.getParameter("ThresholdID");

						// Caption, alert message, tolerance count and consecutive flag are read
						// only for an active threshold. For an inactive one they keep their
						// defaults, but those paths write only thresholdmaster columns that do not
						// include them.
						if (str_isThresholdActive.equalsIgnoreCase("1"))
						{

							str_thresholdName = request.getParameter("name");

							str_alertMsg = request.getParameter("alertMessage");

							str_toleranceCount = request.getParameter("tolerence_count");
							
							if (request.getParameter("consecutive_value") != null) str_consecutive = request.getParameter("consecutive_value");

						}
						
						 // paramId 144 always takes the availability path, whatever
						 // isAvailConsider says.
						 if(paramId.equalsIgnoreCase("144")){
							str_isAvailconsider = "1";
						 }
						
						// Availability formula: avail "1" gives "^", anything else gives "!".
						// paramId 144 skips avail, takes "0" and so "!", then is blanked. Example:
						// paramId 144 ends with an empty formula; paramId 210 with avail "1" ends
						// with "^".
						if (str_isAvailconsider.equalsIgnoreCase("1"))
						{
							if(!(paramId.equalsIgnoreCase("144"))){
								str_isAvail = request.getParameter("avail");
							}else{
								str_isAvail = "0";
							}
							if(str_isAvail.equalsIgnoreCase("1"))
								str_formula = "^";
							else
								str_formula = "!";
							
							if (paramId.equalsIgnoreCase("144")) 
							{
								str_formula = "";
							}
						}
						else
						{

							// Levels are taken only when non-blank, so a blank field leaves the
							// previous value, null at first. Without id1 the formula stays the
							// empty string; id1 "1" gives ">", any other id1 gives "<".
							if (request.getParameter("info") != null && !request.getParameter("info").trim().equals("")) str_info = request.getParameter("info");

							if (request.getParameter("warning") != null && !request.getParameter("warning").trim().equals("")) str_warning = request.getParameter("warning");

							if (request.getParameter("error") != null && !request.getParameter("error").trim().equals("")) str_error = request.getParameter("error");

							if (request.getParameter("info_notify") != null) str_infoNotifyID = request.getParameter("info_notify");

							if (request.getParameter("warning_notify") != null) str_warningNotifyID = request.getParameter("warning_notify");

							if(request.getParameter("id1") != null)
							{
								if (request.getParameter("id1").equalsIgnoreCase("1")) str_formula = ">";
								else
									str_formula = "<";
							}

						}

						// Error notify and ticket IDs are read for every kind of threshold. Info
						// and warning notify IDs are read only on the non-availability path above.
						if (request.getParameter("error_notify") != null) str_errorNotifyID = request.getParameter("error_notify");

						if (request.getParameter("info_ticketgenid") != null) str_infoTicketGenID = request.getParameter("info_ticketgenid");

						if (request.getParameter("warning_ticketgenid") != null) str_warningTicketGenID = request.getParameter("warning_ticketgenid");

						if (request.getParameter("error_ticketgenid") != null) str_errorTicketGenID = request.getParameter("error_ticketgenid");
						
						 // A blank or missing interval is stored as "0". Audit comparisons
						 // therefore see "0", not an empty value, against the stored interval.
						 str_tolerenceMin = request.getParameter("tolerence_min");
							
							if(str_tolerenceMin == null || str_tolerenceMin.trim().isEmpty())
								str_tolerenceMin = "0";

						 str_consecutiveMin = request.getParameter("consecutive_min");
							
							if(str_consecutiveMin == null || str_consecutiveMin.trim().isEmpty())
								str_consecutiveMin = "0";

						// The edit covers one threshold ID and writes it to every listed site,
						// with the same values unless the per-site parsing below picks different
						// IDs.
						String[] temp = siteID.split(",");
						
						for(String site : temp)
						{
							// The display name is looked up before any update and labels all audit
							// entries for this site.
							String profileName = getThresholdName(NumberUtils.toInt(str_thresholdID), conn, NumberUtils.toInt(site));
							// With more than one site, each notify or ticket field may be sent
							// several times as "id$siteId", and the value for the current site is
							// picked out. With a single site the raw request value is used as it
							// arrived.
							if(temp.length > 1)
							{
								// values are sent as "id$siteId" per site
								String[] tempNotify = new String[0];
								if (request.getParameter("info_notify") != null)
								{	
									tempNotify = request.getParameterValues("info_notify");
									for(String err : tempNotify)
									{
										// Example: site "12" with values ["5$11","7$12"]. The
										// first entry names site 11, so the ID becomes "0"; the
										// second matches, gives "7" and ends the loop. Entries
										// without "$" are skipped and leave the value unchanged,
										// so if none has "$" the plain request value stays.
										if(err.split("\\$").length >= 2)
											if(site.equalsIgnoreCase(err.split("\\$")[1]))
											{
												str_infoNotifyID = err.split("\\$")[0];
												break;
											}
											else
												str_infoNotifyID = "0";
									}
								}

								// Warning notify IDs use the same rule: a matching entry wins, a
								// non-matching well-formed entry sets "0", and malformed entries
								// are skipped.
								if (request.getParameter("warning_notify") != null)
								{
									tempNotify = request.getParameterValues("warning_notify");
									for(String err : tempNotify)
									{
										if(err.split("\\$").length >= 2)
											if(site.equalsIgnoreCase(err.split("\\$")[1]))
											{
												str_warningNotifyID = err.split("\\$")[0];
												break;
											}
											else
												str_warningNotifyID = "0";
									}
								}

								// Error notify IDs use the same matching. The single value read
								// earlier remains only when no entry is well formed.
								if (request.getParameter("error_notify") != null)
								{
									tempNotify = request.getParameterValues("error_notify");
									for(String err : tempNotify)
									{
										if(err.split("\\$").length >= 2)
											if(site.equalsIgnoreCase(err.split("\\$")[1]))
											{
												str_errorNotifyID = err.split("\\$")[0];
												break;
											}
											else
												str_errorNotifyID = "0";
									}
								}

								// Ticket generation IDs for info, warning and error use the same
								// "id$siteId" matching, each field parsed on its own. A site ends
								// with "0" only if at least one well-formed entry for another site
								// was seen.
								if (request.getParameter("info_ticketgenid") != null)
								{
									tempNotify = request.getParameterValues("info_ticketgenid");
									for(String err : tempNotify)
									{
										if(err.split("\\$").length >= 2)
											if(site.equalsIgnoreCase(err.split("\\$")[1]))
											{
												str_infoTicketGenID = err.split("\\$")[0];
												break;
											}
											else
												str_infoTicketGenID = "0";
									}
								}
	
								if (request.getParameter("warning_ticketgenid") != null)
								{
									tempNotify = request.getParameterValues("warning_ticketgenid");
									for(String err : tempNotify)
									{
										if(err.split("\\$").length >= 2)
											if(site.equalsIgnoreCase(err.split("\\$")[1]))
											{
												str_warningTicketGenID = err.split("\\$")[0];
												break;
											}
											else
												str_warningTicketGenID = "0";
									}
								}
									
								if (request.getParameter("error_ticketgenid") != null)
								{
									tempNotify = request.getParameterValues("error_ticketgenid");
									for(String err : tempNotify)
									{
										if(err.split("\\$").length >= 2)
											if(site.equalsIgnoreCase(err.split("\\$")[1]))
											{
												str_errorTicketGenID = err.split("\\$")[0];
												break;
											}
											else
												str_errorTicketGenID = "0";
									}
								}
							}
	
							// Active thresholds update both thresholdmaster and the built-in
							// thresholddetail row, then refresh the baseline flag and the
							// procedure. Inactive ones update thresholdmaster only, because
							// deactivation removed their detail rows.
							if (str_isThresholdActive.equalsIgnoreCase("1"))
							{
	
								if (str_isAvailconsider.equalsIgnoreCase("1"))
								{
	
									// update query for availabilty changed
	
									if(paramId.equals("1330")){
										String[] tempDev = request.getParameterValues("deviceCat");
										
										boolean hasPrevious = false;
										if(tempDev!=null)
										{
											for(String s : tempDev)
											{
												if(hasPrevious)
												{
													str_info += ","+s;
												}
												else
												{
													str_info = s;
												}
												hasPrevious = true;
											}
										}
										resolveTemp = "";
									}
									else
									{
										str_info = "0";
									}
									// Old values are read from thresholddetail for this threshold
									// and site without the built-in filter. Only the first row is
									// used, and the statement and result are closed by
									// try-with-resources.
									try(PreparedStatement ps = conn.prepareStatement("select Formula, ErrorNotifyID, ErrorTicketGenID, TolerenceCount, " +
											"AlertTag, ThresholdCaption, Consecutive, UnResolved_Template," +
											"Resolved_Template,ToleranceInterval,SuppressInterval,Info from thresholddetail where ThresholdID=? and SiteID=?");)
									{
										ps.setString(1, str_thresholdID);
										ps.setString(2, site);
										try(ResultSet res = ps.executeQuery();)
										{
											if (res.next())
											{
												oldFormula = res.getString(1);
												oldErrorNotifyID = res.getString(2);
												oldErrorTicketGenID = res.getString(3);
												oldTolerenceCount = res.getString(4);
												oldAlertTag = res.getString(5);
												oldThresholdCaption = res.getString(6);
												oldConsecutive = res.getString(7);
												oldUnResolved_Template = res.getString(8);
												oldResolved_Template = res.getString(9);
											oldToleranceInterval = res.getString(10);
											oldSuppressInterval = res.getString(11);
											oldInfo = res.getString(12);
											}
										}
									}
						            // Formulas are shown by label: ">" becomes "Should Not Exceed"
						            // and any other value, including "^", "!" or an empty one,
						            // becomes "Should Not lag". A null stored formula skips the
						            // entry.
						            if (oldFormula != null && !oldFormula.equals(str_formula)) 
						            {	
						            	alcd = new AuditlogConfigDetail(NumberUtils.toInt(site),51,NumberUtils.toInt(str_thresholdID),i18n.tr("Formula"),
						            			oldFormula.equals(">") ? "Should Not Exceed" : "Should Not lag", str_formula.equals(">") ? "Should Not Exceed" : "Should Not lag", userID,ipAddress,2,profileName);
						            	auditList.add(alcd);
						            }
						            // Changed IDs are recorded as display names. Both IDs go
						            // through NumberUtils.toInt, so "0" or non-numeric text looks
						            // up ID 0, and the helper returns an empty name when no row
						            // matches.
						            if (oldErrorNotifyID != null && !oldErrorNotifyID.equals(str_errorNotifyID)) 
						            {	
						            	alcd = new AuditlogConfigDetail(NumberUtils.toInt(site),51,NumberUtils.toInt(str_thresholdID),i18n.tr("Error Notification To"), 
						            			getNotificationProfileName(NumberUtils.toInt(oldErrorNotifyID), conn, NumberUtils.toInt(site)), getNotificationProfileName(NumberUtils.toInt(str_errorNotifyID), conn, NumberUtils.toInt(site)), userID,ipAddress,2,profileName);
						            	auditList.add(alcd);
						            }
						            if (oldErrorTicketGenID != null && !oldErrorTicketGenID.equals(str_errorTicketGenID)) 
						            {	
						            	alcd = new AuditlogConfigDetail(NumberUtils.toInt(site),51,NumberUtils.toInt(str_thresholdID),i18n.tr("Error Generate Ticket"),
						            			getGentareProfileName(NumberUtils.toInt(oldErrorTicketGenID), conn, NumberUtils.toInt(site)), 
						            			getGentareProfileName(NumberUtils.toInt(str_errorTicketGenID), conn, NumberUtils.toInt(site)), userID,ipAddress,2,profileName);
						            	auditList.add(alcd);
						            }
						            // Comparisons are plain string equality, so "05" against "5"
						            // counts as a change. A null stored value suppresses the entry
						            // entirely.
						            if (oldTolerenceCount != null && !oldTolerenceCount.equals(str_toleranceCount)) 
						            {	
						            	alcd = new AuditlogConfigDetail(NumberUtils.toInt(site),51,NumberUtils.toInt(str_thresholdID),i18n.tr("Tolerance Count"), oldTolerenceCount, str_toleranceCount, userID,ipAddress,2,profileName);
						            	auditList.add(alcd);
						            }
						            if (oldAlertTag != null && !oldAlertTag.equals(str_alertMsg)) 
						            {	
						            	alcd = new AuditlogConfigDetail(NumberUtils.toInt(site),51,NumberUtils.toInt(str_thresholdID),i18n.tr("Alert Tag"), oldAlertTag, str_alertMsg, userID,ipAddress,2,profileName);
						            	auditList.add(alcd);
						            }
						            if (oldThresholdCaption != null && !oldThresholdCaption.equals(str_thresholdName)) 
						            {	
						            	alcd = new AuditlogConfigDetail(NumberUtils.toInt(site),51,NumberUtils.toInt(str_thresholdID),i18n.tr("Threshold Caption"), oldThresholdCaption, str_thresholdName, userID,ipAddress,2,profileName);
						            	auditList.add(alcd);
						            }
						            if (oldConsecutive != null && !oldConsecutive.equals(str_consecutive)) 
						            {	
						            	alcd = new AuditlogConfigDetail(NumberUtils.toInt(site),51,NumberUtils.toInt(str_thresholdID),i18n.tr("Suppress Consecutive Alerts"), oldConsecutive, str_consecutive, userID,ipAddress,2,profileName);
						            	auditList.add(alcd);
						            }
						            if (oldUnResolved_Template != null && !oldUnResolved_Template.equals(unresolveTemp)) 
						            {	
						            	alcd = new AuditlogConfigDetail(NumberUtils.toInt(site),51,NumberUtils.toInt(str_thresholdID),i18n.tr("UnResolve Template"), oldUnResolved_Template, unresolveTemp, userID,ipAddress,2,profileName);
						            	auditList.add(alcd);
						            }
						            if (oldResolved_Template != null && !oldResolved_Template.equals(resolveTemp)) 
						            {	
						            	alcd = new AuditlogConfigDetail(NumberUtils.toInt(site),51,NumberUtils.toInt(str_thresholdID),i18n.tr("Resolve Template"), oldResolved_Template, resolveTemp, userID,ipAddress,2,profileName);
						            	auditList.add(alcd);
						            }
						            if (oldToleranceInterval != null && !oldToleranceInterval.equals(str_tolerenceMin)) 
						            {	
						            	alcd = new AuditlogConfigDetail(NumberUtils.toInt(site),51,NumberUtils.toInt(str_thresholdID),i18n.tr("Tolerance minutes"), oldToleranceInterval, str_tolerenceMin, userID,ipAddress,2,profileName);
						            	auditList.add(alcd);
						            }
						            if (oldSuppressInterval != null && !oldSuppressInterval.equals(str_consecutiveMin)) 
						            {	
						            	alcd = new AuditlogConfigDetail(NumberUtils.toInt(site),51,NumberUtils.toInt(str_thresholdID),i18n.tr("Suppress Consecutive Alerts minutes"), 
						            			oldSuppressInterval, str_consecutiveMin, userID,ipAddress,2,profileName);
						            	auditList.add(alcd);
						            }
						            if (oldInfo != null && !oldInfo.equals(str_info)) 
						            {	
						            	alcd = new AuditlogConfigDetail(NumberUtils.toInt(site),51,NumberUtils.toInt(str_thresholdID),i18n.tr("Info"), oldInfo, str_info, userID,ipAddress,2,profileName);
						            	auditList.add(alcd);
						            }
									
									// For availability thresholds the master update covers only
									// formula, error notify, error ticket and Info. Info and
									// warning levels in thresholdmaster stay as they were.
									pst = conn.prepareStatement("update thresholdmaster set Formula=?, ErrorNotifyID=?, ErrorTicketGenID=?," +
											"Info = ?  where ThresholdID=? and SiteID=?");
									pst.setString(1, str_formula);
									pst.setString(2, str_errorNotifyID);
									pst.setString(3, str_errorTicketGenID);
									pst.setString(4, str_info);
									pst.setString(5, str_thresholdID);
									pst.setString(6, site);
									i_status = pst.executeUpdate();
									pst.close();
									//	Update thresholdmaster in other sites
									String tempupdatequery = "update thresholdmaster set Formula="+Sapphire.sqlLiteral(str_formula)+", ErrorNotifyID="+Sapphire.sqlLiteral(str_errorNotifyID)+", ErrorTicketGenID="+Sapphire.sqlLiteral(str_errorTicketGenID)+" ," +
												"Info ="+Sapphire.sqlLiteral(str_info)+"  where ThresholdID="+Sapphire.sqlLiteral(str_thresholdID)+" and SiteID="+Sapphire.sqlLiteral(site)+" ";
									i_status = sapphireObj.replicateConfigData(site,tempupdatequery,telantName);
									// The detail update is limited to built-in rows. Tolerance,
									// caption, templates and intervals change here and nowhere in
									// thresholdmaster.
									pst = conn.prepareStatement("update thresholddetail set  Formula=?, TolerenceCount=?, AlertTag=?," +
											" ThresholdCaption=?, Consecutive=?, ErrorNotifyID=?, ErrorTicketGenID=?," +
											" UnResolved_Template=?,Resolved_Template=?,ToleranceInterval=?,SuppressInterval=?,Info = ? " +
											" where ThresholdID=? and IsThresholdBuiltIn=1 and SiteID=? ");

									pst.setString(1, str_formula);
									pst.setString(2, str_toleranceCount);
									pst.setString(3, str_alertMsg);
									pst.setString(4, str_thresholdName);
									pst.setString(5, str_consecutive);
									pst.setString(6, str_errorNotifyID);
									pst.setString(7, str_errorTicketGenID);
									pst.setString(8, unresolveTemp);
									pst.setString(9, resolveTemp);
									pst.setString(10, str_tolerenceMin);
									pst.setString(11, str_consecutiveMin);
									pst.setString(12, str_info);
									pst.setString(13, str_thresholdID);
									pst.setString(14, site);
									i_status = pst.executeUpdate();
									pst.close();
									//	Update thresholddetail in other sites
									tempupdatequery = "update thresholddetail set  Formula="+Sapphire.sqlLiteral(str_formula)+", TolerenceCount="+Sapphire.sqlLiteral(str_toleranceCount)+", AlertTag="+Sapphire.sqlLiteral(str_alertMsg)+"," +
											" ThresholdCaption="+Sapphire.sqlLiteral(str_thresholdName)+", Consecutive="+Sapphire.sqlLiteral(str_consecutive)+", ErrorNotifyID="+Sapphire.sqlLiteral(str_errorNotifyID)+", ErrorTicketGenID="+Sapphire.sqlLiteral(str_errorTicketGenID)+"," +
											" UnResolved_Template="+Sapphire.sqlLiteral(unresolveTemp)+",Resolved_Template="+Sapphire.sqlLiteral(resolveTemp)+",ToleranceInterval="+Sapphire.sqlLiteral(str_tolerenceMin)+",SuppressInterval="+Sapphire.sqlLiteral(str_consecutiveMin)+",Info ="+Sapphire.sqlLiteral(str_info)+"  " +
											"where ThresholdID="+Sapphire.sqlLiteral(str_thresholdID)+" and IsThresholdBuiltIn=1 and SiteID="+Sapphire.sqlLiteral(site)+" ";
									i_status = sapphireObj.replicateConfigData(site,tempupdatequery,telantName);
									// The edit request does not carry the threshold number, so it
									// is read back. It stays 0 when no built-in row exists.
									int thresholdNum = 0;
									pst = conn.prepareStatement("select thresholdNumber from thresholddetail where  ThresholdID=? and IsThresholdBuiltIn=1 and SiteID=? ");

									pst.setString(1, str_thresholdID);
									pst.setString(2, site);

									rs = pst.executeQuery();

									if(rs.next()) thresholdNum = rs.getInt(1);
									rs.close();
									pst.close();
	
									// The parameter ID comes from the master row joined to the
									// ScopeID 3 detail row. It stays 0 when that join finds
									// nothing, and the baseline count then runs for parameter 0.
									int tempparamID=0;
									pst = conn.prepareStatement("SELECT tm.ParamID,td.ThresholdNumber FROM thresholddetail td INNER JOIN thresholdmaster tm ON td." +
											" ThresholdID =tm. ThresholdID  AND td. SiteID =tm. SiteID  WHERE td.thresholdid =? AND td.siteID=? AND td.ScopeID=3");
									pst.setString(1, str_thresholdID);
									pst.setString(2, site);
	
									rs2 = pst.executeQuery();
	
									if(rs2.next())
									{
										tempparamID = rs2.getInt(1);
									}
									rs2.close();
									pst.close();
	
	
	
									int dyanmicbaseline = 0;
									pst = conn.prepareStatement("select count(ParamId) from baseline_sysinfo where paramId = ? and SiteID = ?");
									pst.setInt(1,tempparamID);
									pst.setString(2,site);
									rs2 = pst.executeQuery();
									if(rs2.next())
									{
										if(rs2.getInt(1)!=0)
										{
											dyanmicbaseline = 1;
										}
									}
									rs2.close();
									pst.close();
	
									// The baseline flag update and its replication run even when
									// thresholdNum is 0. Only the procedure call below is guarded.
									pst = conn.prepareStatement("update thresholdsystems set IsDynamicBaseline = ? where ThresholdNumber = ? and siteID = ?");
									pst.setInt(1, dyanmicbaseline);
									pst.setInt(2, thresholdNum);
									pst.setString(3, site);
									pst.executeUpdate();
									pst.close();
	
									//	Update thresholdsystems in other sites
									tempupdatequery = "update thresholdsystems set IsDynamicBaseline = "+dyanmicbaseline+" where ThresholdNumber = "+thresholdNum+" and siteID = "+Sapphire.sqlLiteral(site);
									i_status = sapphireObj.replicateConfigData(site,tempupdatequery,telantName);
									// The procedure is called, and replicated, only when a
									// built-in detail row was found, so an edit with no such row
									// refreshes nothing further.
									if(thresholdNum != 0)
									{
										boolean isVirtualProbe = false;
										if(Sapphire.isServer)
										{
											isVirtualProbe = sapphire1.isVirtualProbe(conn,site);
										}
										if(!Sapphire.isServer || isVirtualProbe)
										{
                                    		cs = conn.prepareCall("{call populateActivethresholddetails(?,?,?)}");
                                    		cs.setInt(1, 2);
                                    		cs.setInt(2, thresholdNum);
                                    		cs.setString(3, site);
                                    		cs.execute();
                                    		cs.close();
										}
		                                //Update in other sites
		                        		String tempprocedure = "call populateActivethresholddetails(2,"+thresholdNum+","+Sapphire.sqlLiteral(site)+")";
		                        		i_status = sapphireObj.replicateConfigData(site,tempprocedure,telantName);
									}
								}
								else
								{
									// ErrorNotifyID and ErrorTicketGenID are selected twice. The
									// later columns 14 and 17 overwrite the values read from
									// columns 2 and 3 with the same data.
									try(PreparedStatement ps = conn.prepareStatement("select Formula, ErrorNotifyID, ErrorTicketGenID, TolerenceCount, " +
											"AlertTag, ThresholdCaption, Consecutive, UnResolved_Template," +
											"Resolved_Template,ToleranceInterval,SuppressInterval,InfoNotifyID, WarningNotifyID, ErrorNotifyID, " +
											"InfoTicketGenID, WarningTicketGenID, ErrorTicketGenID,Info, Warning, Error from thresholddetail where ThresholdID=? and SiteID=?");)
									{
										ps.setString(1, str_thresholdID);
										ps.setString(2, site);
										try(ResultSet res = ps.executeQuery();)
										{
											if (res.next())
											{
												oldFormula = res.getString(1);
												oldErrorNotifyID = res.getString(2);
												oldErrorTicketGenID = res.getString(3);
												oldTolerenceCount = res.getString(4);
												oldAlertTag = res.getString(5);
												oldThresholdCaption = res.getString(6);
												oldConsecutive = res.getString(7);
												oldUnResolved_Template = res.getString(8);
												oldResolved_Template = res.getString(9);
												oldToleranceInterval = res.getString(10);
												oldSuppressInterval = res.getString(11);
												oldInfoNotifyID = res.getString(12);
												oldWarningNotifyID = res.getString(13);
												oldErrorNotifyID = res.getString(14);
												oldInfoTicketGenID = res.getString(15);
												oldWarningTicketGenID = res.getString(16);
												oldErrorTicketGenID = res.getString(17);
												oldInfo = res.getString(18);
												oldWarning = res.getString(19);
												oldError = res.getString(20);
											}
										}
									}
						            if (oldFormula != null && !oldFormula.equals(str_formula)) 
						            {	
						            	alcd = new AuditlogConfigDetail(NumberUtils.toInt(site),51,NumberUtils.toInt(str_thresholdID),i18n.tr("Formula"),
						            			oldFormula.equals(">") ? "Should Not Exceed" : "Should Not lag", str_formula.equals(">") ? "Should Not Exceed" : "Should Not lag", userID,ipAddress,2,profileName);
						            	auditList.add(alcd);
						            }
						            if (oldErrorNotifyID != null && !oldErrorNotifyID.equals(str_errorNotifyID)) 
						            {	
						            	alcd = new AuditlogConfigDetail(NumberUtils.toInt(site),51,NumberUtils.toInt(str_thresholdID),i18n.tr("Error Notification To"), 
						            			getNotificationProfileName(NumberUtils.toInt(oldErrorNotifyID), conn, NumberUtils.toInt(site)), getNotificationProfileName(NumberUtils.toInt(str_errorNotifyID), conn, NumberUtils.toInt(site)), userID,ipAddress,2,profileName);
						            	auditList.add(alcd);
						            }
						            if (oldErrorTicketGenID != null && !oldErrorTicketGenID.equals(str_errorTicketGenID)) 
						            {	
						            	alcd = new AuditlogConfigDetail(NumberUtils.toInt(site),51,NumberUtils.toInt(str_thresholdID),i18n.tr("Error Generate Ticket"),
						            			getGentareProfileName(NumberUtils.toInt(oldErrorTicketGenID), conn, NumberUtils.toInt(site)), 
						            			getGentareProfileName(NumberUtils.toInt(str_errorTicketGenID), conn, NumberUtils.toInt(site)), userID,ipAddress,2,profileName);
						            	auditList.add(alcd);
						            }
						            if (oldTolerenceCount != null && !oldTolerenceCount.equals(str_toleranceCount)) 
						            {	
						            	alcd = new AuditlogConfigDetail(NumberUtils.toInt(site),51,NumberUtils.toInt(str_thresholdID),i18n.tr("Tolerance Count"), oldTolerenceCount, str_toleranceCount, userID,ipAddress,2,profileName);
						            	auditList.add(alcd);
						            }
						            if (oldAlertTag != null && !oldAlertTag.equals(str_alertMsg)) 
						            {	
						            	alcd = new AuditlogConfigDetail(NumberUtils.toInt(site),51,NumberUtils.toInt(str_thresholdID),i18n.tr("Alert Tag"), oldAlertTag, str_alertMsg, userID,ipAddress,2,profileName);
						            	auditList.add(alcd);
						            }
						            if (oldThresholdCaption != null && !oldThresholdCaption.equals(str_thresholdName)) 
						            {	
						            	alcd = new AuditlogConfigDetail(NumberUtils.toInt(site),51,NumberUtils.toInt(str_thresholdID),i18n.tr("Threshold Caption"), oldThresholdCaption, str_thresholdName, userID,ipAddress,2,profileName);
						            	auditList.add(alcd);
						            }
						            if (oldConsecutive != null && !oldConsecutive.equals(str_consecutive)) 
						            {	
						            	alcd = new AuditlogConfigDetail(NumberUtils.toInt(site),51,NumberUtils.toInt(str_thresholdID),i18n.tr("Suppress Consecutive Alerts"), oldConsecutive, str_consecutive, userID,ipAddress,2,profileName);
						            	auditList.add(alcd);
						            }
						            if (oldUnResolved_Template != null && !oldUnResolved_Template.equals(unresolveTemp)) 
						            {	
						            	alcd = new AuditlogConfigDetail(NumberUtils.toInt(site),51,NumberUtils.toInt(str_thresholdID),i18n.tr("UnResolve Template"), oldUnResolved_Template, unresolveTemp, userID,ipAddress,2,profileName);
						            	auditList.add(alcd);
						            }
						            if (oldResolved_Template != null && !oldResolved_Template.equals(resolveTemp)) 
						            {	
						            	alcd = new AuditlogConfigDetail(NumberUtils.toInt(site),51,NumberUtils.toInt(str_thresholdID),i18n.tr("Resolve Template"), oldResolved_Template, resolveTemp, userID,ipAddress,2,profileName);
						            	auditList.add(alcd);
						            }
						            if (oldToleranceInterval != null && !oldToleranceInterval.equals(str_tolerenceMin)) 
						            {	
						            	alcd = new AuditlogConfigDetail(NumberUtils.toInt(site),51,NumberUtils.toInt(str_thresholdID),i18n.tr("Tolerance minutes"), oldToleranceInterval, str_tolerenceMin, userID,ipAddress,2,profileName);
						            	auditList.add(alcd);
						            }
						            if (oldSuppressInterval != null && !oldSuppressInterval.equals(str_consecutiveMin)) 
						            {	
						            	alcd = new AuditlogConfigDetail(NumberUtils.toInt(site),51,NumberUtils.toInt(str_thresholdID),i18n.tr("Suppress Consecutive Alerts minutes"), 
						            			oldSuppressInterval, str_consecutiveMin, userID,ipAddress,2,profileName);
						            	auditList.add(alcd);
						            }
						            if (oldInfoNotifyID != null && !oldInfoNotifyID.equals(str_infoNotifyID)) 
						            {	
						            	alcd = new AuditlogConfigDetail(NumberUtils.toInt(site),51,NumberUtils.toInt(str_thresholdID),i18n.tr("Info Notify To"), 
						            			getNotificationProfileName(NumberUtils.toInt(oldInfoNotifyID), conn, NumberUtils.toInt(site)), getNotificationProfileName(NumberUtils.toInt(str_infoNotifyID), conn, NumberUtils.toInt(site)), userID,ipAddress,2,profileName);
						            	auditList.add(alcd);
						            }
						            if (oldWarningNotifyID != null && !oldWarningNotifyID.equals(str_warningNotifyID)) 
						            {	
						            	alcd = new AuditlogConfigDetail(NumberUtils.toInt(site),51,NumberUtils.toInt(str_thresholdID),i18n.tr("Warning Notify To"), 
						            			getNotificationProfileName(NumberUtils.toInt(oldWarningNotifyID), conn, NumberUtils.toInt(site)), getNotificationProfileName(NumberUtils.toInt(str_warningNotifyID), conn, NumberUtils.toInt(site)), userID,ipAddress,2,profileName);
						            	auditList.add(alcd);
						            }
						            if (oldInfoTicketGenID != null && !oldInfoTicketGenID.equals(str_infoTicketGenID)) 
						            {	
						            	alcd = new AuditlogConfigDetail(NumberUtils.toInt(site),51,NumberUtils.toInt(str_thresholdID),i18n.tr("Info Generate Ticket"), 
						            			getGentareProfileName(NumberUtils.toInt(oldInfoTicketGenID), conn, NumberUtils.toInt(site)), getGentareProfileName(NumberUtils.toInt(str_infoTicketGenID), conn, NumberUtils.toInt(site)), userID,ipAddress,2,profileName);
						            	auditList.add(alcd);
						            }
						            if (oldWarningTicketGenID != null && !oldWarningTicketGenID.equals(str_warningTicketGenID)) 
						            {	
						            	alcd = new AuditlogConfigDetail(NumberUtils.toInt(site),51,NumberUtils.toInt(str_thresholdID),i18n.tr("Warning Generate Ticket"), 
						            			getGentareProfileName(NumberUtils.toInt(oldWarningTicketGenID), conn, NumberUtils.toInt(site)), getGentareProfileName(NumberUtils.toInt(str_warningTicketGenID), conn, NumberUtils.toInt(site)), userID,ipAddress,2,profileName);
						            	auditList.add(alcd);
						            }
						            if (oldInfo != null && !oldInfo.equals(str_info)) 
						            {	
						            	alcd = new AuditlogConfigDetail(NumberUtils.toInt(site),51,NumberUtils.toInt(str_thresholdID),i18n.tr("Info"), oldInfo, str_info, userID,ipAddress,2,profileName);
						            	auditList.add(alcd);
						            }
						            if (oldWarning != null && !oldWarning.equals(str_warning)) 
						            {	
						            	alcd = new AuditlogConfigDetail(NumberUtils.toInt(site),51,NumberUtils.toInt(str_thresholdID),i18n.tr("Warning"), oldWarning, str_warning, userID,ipAddress,2,profileName);
						            	auditList.add(alcd);
						            }
						            if (oldError != null && !oldError.equals(str_error)) 
						            {	
						            	alcd = new AuditlogConfigDetail(NumberUtils.toInt(site),51,NumberUtils.toInt(str_thresholdID),i18n.tr("Error"), oldError, str_error, userID,ipAddress,2,profileName);
						            	auditList.add(alcd);
						            }
									// The master update writes all three levels, all notify and
									// ticket IDs, and sets IsThresholdConsider to 1.
									pst = conn.prepareStatement("update thresholdmaster set Formula=?, Info=?, Warning=?, Error=?," +
											" InfoNotifyID=?, WarningNotifyID=?, ErrorNotifyID=?," +
											" InfoTicketGenID=?, WarningTicketGenID=?, ErrorTicketGenID=?,IsThresholdConsider=1" +
											" where ThresholdID=? and SiteID=?");
									pst.setString(1, str_formula);
									pst.setString(2, str_info);
									pst.setString(3, str_warning);
									pst.setString(4, str_error);
									pst.setString(5, str_infoNotifyID);
									pst.setString(6, str_warningNotifyID);
									pst.setString(7, str_errorNotifyID);
									pst.setString(8, str_infoTicketGenID);
									pst.setString(9, str_warningTicketGenID);
									pst.setString(10, str_errorTicketGenID);
									pst.setString(11, str_thresholdID);
									pst.setString(12, site);
									i_status = pst.executeUpdate();
									pst.close();
									
									//Update thresholdmaster in other sites
									String tempupdatequery = "update thresholdmaster set Formula="+Sapphire.sqlLiteral(str_formula)+", Info="+Sapphire.sqlLiteral(str_info)+", Warning="+Sapphire.sqlLiteral(str_warning)+", Error="+Sapphire.sqlLiteral(str_error)+"," +
											" InfoNotifyID="+Sapphire.sqlLiteral(str_infoNotifyID)+", WarningNotifyID="+Sapphire.sqlLiteral(str_warningNotifyID)+", ErrorNotifyID="+Sapphire.sqlLiteral(str_errorNotifyID)+"," +
											"  InfoTicketGenID="+Sapphire.sqlLiteral(str_infoTicketGenID)+", WarningTicketGenID="+Sapphire.sqlLiteral(str_warningTicketGenID)+", ErrorTicketGenID="+Sapphire.sqlLiteral(str_errorTicketGenID)+"," +
											"IsThresholdConsider=1 where ThresholdID="+Sapphire.sqlLiteral(str_thresholdID)+" and SiteID="+Sapphire.sqlLiteral(site)+" ";
									i_status = sapphireObj.replicateConfigData(site,tempupdatequery,telantName);
									// The detail update also writes the three levels, which the
									// availability version leaves out, while keeping the built-in
									// filter.
									pst = conn.prepareStatement("update thresholddetail set  Formula=?, Info=?, Warning=?, Error=?, TolerenceCount=?," +
											" AlertTag=?, ThresholdCaption=?, Consecutive=?," +
											" InfoNotifyID=?, WarningNotifyID=?, ErrorNotifyID=?, " +
											" InfoTicketGenID=?, WarningTicketGenID=?, ErrorTicketGenID=?," +
											" UnResolved_Template=?,Resolved_Template=?,ToleranceInterval=?,SuppressInterval=? where ThresholdID=? and IsThresholdBuiltIn=1 and SiteID=? ");
	
									pst.setString(1, str_formula);
									pst.setString(2, str_info);
									pst.setString(3, str_warning);
									pst.setString(4, str_error);
									pst.setString(5, str_toleranceCount);
									pst.setString(6, str_alertMsg);
									pst.setString(7, str_thresholdName);
									pst.setString(8, str_consecutive);
									pst.setString(9, str_infoNotifyID);
									pst.setString(10, str_warningNotifyID);
									pst.setString(11, str_errorNotifyID);
									pst.setString(12, str_infoTicketGenID);
									pst.setString(13, str_warningTicketGenID);
									pst.setString(14, str_errorTicketGenID);
									pst.setString(15, unresolveTemp);
									pst.setString(16, resolveTemp);
									pst.setString(17, str_tolerenceMin);
									pst.setString(18, str_consecutiveMin);
									pst.setString(19, str_thresholdID);
									pst.setString(20, site);
									i_status = pst.executeUpdate();
									pst.close();
									//Update thresholddetail in other sites
									tempupdatequery = "update thresholddetail set  Formula="+Sapphire.sqlLiteral(str_formula)+", Info="+Sapphire.sqlLiteral(str_info)+", Warning="+Sapphire.sqlLiteral(str_warning)+", Error="+Sapphire.sqlLiteral(str_error)+", TolerenceCount="+Sapphire.sqlLiteral(str_toleranceCount)+"," +
											" AlertTag="+Sapphire.sqlLiteral(str_alertMsg)+", ThresholdCaption="+Sapphire.sqlLiteral(str_thresholdName)+", Consecutive="+Sapphire.sqlLiteral(str_consecutive)+"," +
											" InfoNotifyID="+Sapphire.sqlLiteral(str_infoNotifyID)+", WarningNotifyID="+Sapphire.sqlLiteral(str_warningNotifyID)+", ErrorNotifyID="+Sapphire.sqlLiteral(str_errorNotifyID)+"," +
											"  InfoTicketGenID="+Sapphire.sqlLiteral(str_infoTicketGenID)+", WarningTicketGenID="+Sapphire.sqlLiteral(str_warningTicketGenID)+", ErrorTicketGenID="+Sapphire.sqlLiteral(str_errorTicketGenID)+"," +
											" UnResolved_Template="+Sapphire.sqlLiteral(unresolveTemp)+",Resolved_Template="+Sapphire.sqlLiteral(resolveTemp)+",ToleranceInterval="+Sapphire.sqlLiteral(str_tolerenceMin)+",SuppressInterval="+Sapphire.sqlLiteral(str_consecutiveMin)+" where ThresholdID="+Sapphire.sqlLiteral(str_thresholdID)+" and IsThresholdBuiltIn=1 and SiteID="+Sapphire.sqlLiteral(site)+" ";
									i_status = sapphireObj.replicateConfigData(site,tempupdatequery,telantName);
									int thresholdNum = 0;
									pst = conn.prepareStatement("select thresholdNumber from thresholddetail where ThresholdID=? and IsThresholdBuiltIn=1 and SiteID=? ");
	
									pst.setString(1, str_thresholdID);
									pst.setString(2, site);
	
									rs = pst.executeQuery();
	
									// thresholdNum stays 0 without a built-in row. That skips the
									// procedure below, but not the baseline update.
									if (rs.next()) thresholdNum = rs.getInt(1);
									rs.close();
									pst.close();
	
									int tempparamID=0;
									pst = conn.prepareStatement("SELECT tm.ParamID,td.ThresholdNumber FROM thresholddetail td INNER JOIN thresholdmaster tm ON td." +
											" ThresholdID =tm. ThresholdID  AND td. SiteID =tm. SiteID  WHERE td.thresholdid =? AND td.siteID=? AND td.ScopeID=3");
									pst.setString(1, str_thresholdID);
									pst.setString(2, site);
	
									rs2 = pst.executeQuery();
	
									if(rs2.next())
									{
										tempparamID = rs2.getInt(1);
									}
									rs2.close();
									pst.close();
	
									int dyanmicbaseline = 0;
									pst = conn.prepareStatement("select count(ParamId) from baseline_sysinfo where paramId = ? and SiteID = ?");
									pst.setInt(1,tempparamID);
									pst.setString(2,site);
									rs2 = pst.executeQuery();
									if(rs2.next())
									{
										if(rs2.getInt(1)!=0)
										{
											dyanmicbaseline = 1;
										}
									}
									rs2.close();
									pst.close();
	
									pst = conn.prepareStatement("update thresholdsystems set IsDynamicBaseline = ? where ThresholdNumber = ? and siteID = ?");
									pst.setInt(1, dyanmicbaseline);
									pst.setInt(2, thresholdNum);
									pst.setString(3, site);
									pst.executeUpdate();
									pst.close();
	
									// Update in other sites
									tempupdatequery = "update thresholdsystems set IsDynamicBaseline = "+dyanmicbaseline+" where ThresholdNumber = "+thresholdNum+" and siteID = "+Sapphire.sqlLiteral(site);
									i_status = sapphireObj.replicateConfigData(site,tempupdatequery,telantName);
									if(thresholdNum != 0)
									{
										boolean isVirtualProbe = false;
										if(Sapphire.isServer)
										{
											isVirtualProbe = sapphire1.isVirtualProbe(conn,site);
										}
										if(!Sapphire.isServer || isVirtualProbe)
										{
                                    		cs = conn.prepareCall("{call populateActivethresholddetails(?,?,?)}");
                                    		cs.setInt(1, 2);
                                    		cs.setInt(2, thresholdNum);
                                    		cs.setString(3, site);
                                    		cs.execute();
                                    		cs.close();
										}
		                                //Update in other sites
		                        		String tempprocedure = "call populateActivethresholddetails(2,"+thresholdNum+","+Sapphire.sqlLiteral(site)+")";
		                        		i_status = sapphireObj.replicateConfigData(site,tempprocedure,telantName);
									}
								}
							}
							else
							{
								// Deactivation deletes the detail rows, so old values for an
								// inactive threshold come from thresholdmaster, and no
								// thresholddetail statement runs in these two paths.
								if (str_isAvailconsider.equalsIgnoreCase("1"))
								{
									try(PreparedStatement ps = conn.prepareStatement("select Formula, InfoNotifyID, WarningNotifyID, ErrorNotifyID, " +
											" InfoTicketGenID, WarningTicketGenID, ErrorTicketGenID,Info, Warning, Error from thresholdmaster " +
											" where ThresholdID=? and SiteID=?");)
									{
										ps.setString(1, str_thresholdID);
										ps.setString(2, site);
										try(ResultSet res = ps.executeQuery();)
										{
											if (res.next())
											{
												oldFormula = res.getString(1);
												oldInfoNotifyID = res.getString(2);
												oldWarningNotifyID = res.getString(3);
												oldErrorNotifyID = res.getString(4);
												oldInfoTicketGenID = res.getString(5);
												oldWarningTicketGenID = res.getString(6);
												oldErrorTicketGenID = res.getString(7);
												oldInfo = res.getString(8);
												oldWarning = res.getString(9);
												oldError = res.getString(10);
											}
										}
									}
						            if (oldFormula != null && !oldFormula.equals(str_formula)) 
						            {	
						            	alcd = new AuditlogConfigDetail(NumberUtils.toInt(site),51,NumberUtils.toInt(str_thresholdID),i18n.tr("Formula"),
						            			oldFormula.equals(">") ? "Should Not Exceed" : "Should Not lag", str_formula.equals(">") ? "Should Not Exceed" : "Should Not lag", userID,ipAddress,2,profileName);
						            	auditList.add(alcd);
						            }
						            // This path uses the labels "Notification To" and "Generate
						            // Ticket", while the active paths say "Error Notification To"
						            // and "Error Generate Ticket".
						            if (oldErrorNotifyID != null && !oldErrorNotifyID.equals(str_errorNotifyID)) 
						            {	
						            	alcd = new AuditlogConfigDetail(NumberUtils.toInt(site),51,NumberUtils.toInt(str_thresholdID),i18n.tr("Notification To"), 
						            			getNotificationProfileName(NumberUtils.toInt(oldErrorNotifyID), conn, NumberUtils.toInt(site)), getNotificationProfileName(NumberUtils.toInt(str_errorNotifyID), conn, NumberUtils.toInt(site)), userID,ipAddress,2,profileName);
						            	auditList.add(alcd);
						            }
						            if (oldErrorTicketGenID != null && !oldErrorTicketGenID.equals(str_errorTicketGenID)) 
						            {	
						            	alcd = new AuditlogConfigDetail(NumberUtils.toInt(site),51,NumberUtils.toInt(str_thresholdID),i18n.tr("Generate Ticket"), 
						            			getGentareProfileName(NumberUtils.toInt(oldErrorTicketGenID), conn, NumberUtils.toInt(site)), getGentareProfileName(NumberUtils.toInt(str_errorTicketGenID), conn, NumberUtils.toInt(site)), userID,ipAddress,2,profileName);
						            	auditList.add(alcd);
						            }
						            if (oldInfoNotifyID != null && !oldInfoNotifyID.equals(str_infoNotifyID)) 
						            {	
						            	alcd = new AuditlogConfigDetail(NumberUtils.toInt(site),51,NumberUtils.toInt(str_thresholdID),i18n.tr("Info Notify To"), 
						            			getNotificationProfileName(NumberUtils.toInt(oldInfoNotifyID), conn, NumberUtils.toInt(site)), getNotificationProfileName(NumberUtils.toInt(str_infoNotifyID), conn, NumberUtils.toInt(site)), userID,ipAddress,2,profileName);
						            	auditList.add(alcd);
						            }
						            if (oldWarningNotifyID != null && !oldWarningNotifyID.equals(str_warningNotifyID)) 
						            {	
						            	alcd = new AuditlogConfigDetail(NumberUtils.toInt(site),51,NumberUtils.toInt(str_thresholdID),i18n.tr("Warning Notify To"), 
						            			getNotificationProfileName(NumberUtils.toInt(oldWarningNotifyID), conn, NumberUtils.toInt(site)), getNotificationProfileName(NumberUtils.toInt(str_warningNotifyID), conn, NumberUtils.toInt(site)), userID,ipAddress,2,profileName);
						            	auditList.add(alcd);
						            }
						            if (oldInfoTicketGenID != null && !oldInfoTicketGenID.equals(str_infoTicketGenID)) 
						            {	
						            	alcd = new AuditlogConfigDetail(NumberUtils.toInt(site),51,NumberUtils.toInt(str_thresholdID),i18n.tr("Info Generate Ticket"), 
						            			getGentareProfileName(NumberUtils.toInt(oldInfoTicketGenID), conn, NumberUtils.toInt(site)), getGentareProfileName(NumberUtils.toInt(str_infoTicketGenID), conn, NumberUtils.toInt(site)), userID,ipAddress,2,profileName);
						            	auditList.add(alcd);
						            }
						            if (oldWarningTicketGenID != null && !oldWarningTicketGenID.equals(str_warningTicketGenID)) 
						            {	
						            	alcd = new AuditlogConfigDetail(NumberUtils.toInt(site),51,NumberUtils.toInt(str_thresholdID),i18n.tr("Warning Generate Ticket"), 
						            			getGentareProfileName(NumberUtils.toInt(oldWarningTicketGenID), conn, NumberUtils.toInt(site)), getGentareProfileName(NumberUtils.toInt(str_warningTicketGenID), conn, NumberUtils.toInt(site)), userID,ipAddress,2,profileName);
						            	auditList.add(alcd);
						            }
						            if (oldInfo != null && !oldInfo.equals(str_info)) 
						            {	
						            	alcd = new AuditlogConfigDetail(NumberUtils.toInt(site),51,NumberUtils.toInt(str_thresholdID),i18n.tr("Info"), oldInfo, str_info, userID,ipAddress,2,profileName);
						            	auditList.add(alcd);
						            }
						            if (oldWarning != null && !oldWarning.equals(str_warning)) 
						            {	
						            	alcd = new AuditlogConfigDetail(NumberUtils.toInt(site),51,NumberUtils.toInt(str_thresholdID),i18n.tr("Warning"), oldWarning, str_warning, userID,ipAddress,2,profileName);
						            	auditList.add(alcd);
						            }
						            if (oldError != null && !oldError.equals(str_error)) 
						            {	
						            	alcd = new AuditlogConfigDetail(NumberUtils.toInt(site),51,NumberUtils.toInt(str_thresholdID),i18n.tr("Error"), oldError, str_error, userID,ipAddress,2,profileName);
						            	auditList.add(alcd);
						            }		
		
									// Only formula, error notify and error ticket are written for
									// an inactive availability threshold; the other master columns
									// are untouched.
									pst = conn.prepareStatement("update thresholdmaster set Formula=?, ErrorNotifyID=?," +
											"ErrorTicketGenID=? " +
											"where ThresholdID=? and SiteID=? ");
	
									pst.setString(1, str_formula);
									pst.setString(2, str_errorNotifyID);
									pst.setString(3, str_errorTicketGenID);
		
									pst.setString(4, str_thresholdID);
									pst.setString(5, site);
									i_status = pst.executeUpdate();
									pst.close();
									//Update thresholdmaster in other sites
									String tempupdatequery = "update thresholdmaster set Formula="+Sapphire.sqlLiteral(str_formula)+", ErrorNotifyID="+Sapphire.sqlLiteral(str_errorNotifyID)+", ErrorTicketGenID="+Sapphire.sqlLiteral(str_errorTicketGenID)+" " +
											"where ThresholdID="+Sapphire.sqlLiteral(str_thresholdID)+" and SiteID="+Sapphire.sqlLiteral(site)+" ";
									i_status = sapphireObj.replicateConfigData(site,tempupdatequery,telantName);
								}
								else
								{
									try(PreparedStatement ps = conn.prepareStatement("select Formula, InfoNotifyID, WarningNotifyID, ErrorNotifyID, " +
											" InfoTicketGenID, WarningTicketGenID, ErrorTicketGenID,Info, Warning, Error from thresholdmaster " +
											" where ThresholdID=? and SiteID=?");)
									{
										ps.setString(1, str_thresholdID);
										ps.setString(2, site);
										try(ResultSet res = ps.executeQuery();)
										{
											if (res.next())
											{
												oldFormula = res.getString(1);
												oldInfoNotifyID = res.getString(2);
												oldWarningNotifyID = res.getString(3);
												oldErrorNotifyID = res.getString(4);
												oldInfoTicketGenID = res.getString(5);
												oldWarningTicketGenID = res.getString(6);
												oldErrorTicketGenID = res.getString(7);
												oldInfo = res.getString(8);
												oldWarning = res.getString(9);
												oldError = res.getString(10);
											}
										}
									}
						            if (oldFormula != null && !oldFormula.equals(str_formula)) 
						            {	
						            	alcd = new AuditlogConfigDetail(NumberUtils.toInt(site),51,NumberUtils.toInt(str_thresholdID),i18n.tr("Formula"),
						            			oldFormula.equals(">") ? "Should Not Exceed" : "Should Not lag", str_formula.equals(">") ? "Should Not Exceed" : "Should Not lag", userID,ipAddress,2,profileName);
						            	auditList.add(alcd);
						            }
						            if (oldErrorNotifyID != null && !oldErrorNotifyID.equals(str_errorNotifyID)) 
						            {	
						            	alcd = new AuditlogConfigDetail(NumberUtils.toInt(site),51,NumberUtils.toInt(str_thresholdID),i18n.tr("Error Notification To"), 
						            			getNotificationProfileName(NumberUtils.toInt(oldErrorNotifyID), conn, NumberUtils.toInt(site)), getNotificationProfileName(NumberUtils.toInt(str_errorNotifyID), conn, NumberUtils.toInt(site)), userID,ipAddress,2,profileName);
						            	auditList.add(alcd);
						            }
						            if (oldErrorTicketGenID != null && !oldErrorTicketGenID.equals(str_errorTicketGenID)) 
						            {	
						            	alcd = new AuditlogConfigDetail(NumberUtils.toInt(site),51,NumberUtils.toInt(str_thresholdID),i18n.tr("Error Generate Ticket"), 
						            			getGentareProfileName(NumberUtils.toInt(oldErrorTicketGenID), conn, NumberUtils.toInt(site)), getGentareProfileName(NumberUtils.toInt(str_errorTicketGenID), conn, NumberUtils.toInt(site)), userID,ipAddress,2,profileName);
						            	auditList.add(alcd);
						            }
						            if (oldInfoNotifyID != null && !oldInfoNotifyID.equals(str_infoNotifyID)) 
						            {	
						            	alcd = new AuditlogConfigDetail(NumberUtils.toInt(site),51,NumberUtils.toInt(str_thresholdID),i18n.tr("Info Notify To"), 
						            			getNotificationProfileName(NumberUtils.toInt(oldInfoNotifyID), conn, NumberUtils.toInt(site)), getNotificationProfileName(NumberUtils.toInt(str_infoNotifyID), conn, NumberUtils.toInt(site)), userID,ipAddress,2,profileName);
						            	auditList.add(alcd);
						            }
						            if (oldWarningNotifyID != null && !oldWarningNotifyID.equals(str_warningNotifyID)) 
						            {	
						            	alcd = new AuditlogConfigDetail(NumberUtils.toInt(site),51,NumberUtils.toInt(str_thresholdID),i18n.tr("Warning Notify To"), 
						            			getNotificationProfileName(NumberUtils.toInt(oldWarningNotifyID), conn, NumberUtils.toInt(site)), getNotificationProfileName(NumberUtils.toInt(str_warningNotifyID), conn, NumberUtils.toInt(site)), userID,ipAddress,2,profileName);
						            	auditList.add(alcd);
						            }
						            if (oldInfoTicketGenID != null && !oldInfoTicketGenID.equals(str_infoTicketGenID)) 
						            {	
						            	alcd = new AuditlogConfigDetail(NumberUtils.toInt(site),51,NumberUtils.toInt(str_thresholdID),i18n.tr("Info Generate Ticket"), 
						            			getGentareProfileName(NumberUtils.toInt(oldInfoTicketGenID), conn, NumberUtils.toInt(site)), getGentareProfileName(NumberUtils.toInt(str_infoTicketGenID), conn, NumberUtils.toInt(site)), userID,ipAddress,2,profileName);
						            	auditList.add(alcd);
						            }
						            if (oldWarningTicketGenID != null && !oldWarningTicketGenID.equals(str_warningTicketGenID)) 
						            {	
						            	alcd = new AuditlogConfigDetail(NumberUtils.toInt(site),51,NumberUtils.toInt(str_thresholdID),i18n.tr("Warning Generate Ticket"), 
						            			getGentareProfileName(NumberUtils.toInt(oldWarningTicketGenID), conn, NumberUtils.toInt(site)), getGentareProfileName(NumberUtils.toInt(str_warningTicketGenID), conn, NumberUtils.toInt(site)), userID,ipAddress,2,profileName);
						            	auditList.add(alcd);
						            }
						            if (oldInfo != null && !oldInfo.equals(str_info)) 
						            {	
						            	alcd = new AuditlogConfigDetail(NumberUtils.toInt(site),51,NumberUtils.toInt(str_thresholdID),i18n.tr("Info"), oldInfo, str_info, userID,ipAddress,2,profileName);
						            	auditList.add(alcd);
						            }
						            if (oldWarning != null && !oldWarning.equals(str_warning)) 
						            {	
						            	alcd = new AuditlogConfigDetail(NumberUtils.toInt(site),51,NumberUtils.toInt(str_thresholdID),i18n.tr("Warning"), oldWarning, str_warning, userID,ipAddress,2,profileName);
						            	auditList.add(alcd);
						            }
						            if (oldError != null && !oldError.equals(str_error)) 
						            {	
						            	alcd = new AuditlogConfigDetail(NumberUtils.toInt(site),51,NumberUtils.toInt(str_thresholdID),i18n.tr("Error"), oldError, str_error, userID,ipAddress,2,profileName);
						            	auditList.add(alcd);
						            }		
		
									// An inactive non-availability edit writes all master levels
									// and IDs and sets IsThresholdConsider to 1, just as the
									// active path does.
									pst = conn.prepareStatement("update thresholdmaster set Formula=?, Info=?, Warning=?, Error=?,"+
																" InfoNotifyID=?, WarningNotifyID=?, ErrorNotifyID=?, "+
											" InfoTicketGenID=?, WarningTicketGenID=?, ErrorTicketGenID=?,"+
											" IsThresholdConsider=1 where ThresholdID=? and SiteID=?");
	
									pst.setString(1, str_formula);
									pst.setString(2, str_info);
									pst.setString(3, str_warning);
									pst.setString(4, str_error);
									pst.setString(5, str_infoNotifyID);
									pst.setString(6, str_warningNotifyID);
									pst.setString(7, str_errorNotifyID);
									pst.setString(8, str_infoTicketGenID);
									pst.setString(9, str_warningTicketGenID);
									pst.setString(10, str_errorTicketGenID);
									pst.setString(11, str_thresholdID);
									pst.setString(12, site);
									i_status = pst.executeUpdate();
									pst.close();
									//Update thresholdmaster in other sites
									String tempupdatequery = "update thresholdmaster set Formula="+Sapphire.sqlLiteral(str_formula)+", Info="+Sapphire.sqlLiteral(str_info)+", Warning="+Sapphire.sqlLiteral(str_warning)+", Error="+Sapphire.sqlLiteral(str_error)+", InfoNotifyID="+Sapphire.sqlLiteral(str_infoNotifyID)+", WarningNotifyID="+Sapphire.sqlLiteral(str_warningNotifyID)+", ErrorNotifyID="+Sapphire.sqlLiteral(str_errorNotifyID)+", InfoTicketGenID="+Sapphire.sqlLiteral(str_infoTicketGenID)+", WarningTicketGenID="+Sapphire.sqlLiteral(str_warningTicketGenID)+", ErrorTicketGenID="+Sapphire.sqlLiteral(str_errorTicketGenID)+",IsThresholdConsider=1 where ThresholdID="+Sapphire.sqlLiteral(str_thresholdID)+" and SiteID="+Sapphire.sqlLiteral(site)+" ";
									i_status = sapphireObj.replicateConfigData(site,tempupdatequery,telantName);
								}
							}
						}
						// The audit list for all sites is stored once. The redirect goes to a
						// generic success page carrying the translated message and a refreshParent
						// function name.
						sapp1.insertAuditLog(auditList, conn);
						response.sendRedirect("./ServiceConSuccess.jsp?Perf=yes&genericmessage=yes&tabName=Threshold&message="+i18n.tr("Fields updated successfully")+"&function=refreshParent()");
				}
					else
					{
						// Create branch. It ensures a master row exists for each site, fills it
						// from the request and, when check_value is "1", adds detail and systems
						// rows and runs the procedure.
						String str_type = request.getParameter("make").trim();
						String resolveTemp ="";
						String unresolveTemp ="";
						if(request.getParameter("resolveTemp")!=null){
							resolveTemp = request.getParameter("resolveTemp");
						}
						if(request.getParameter("unresolveTemp")!=null){
							unresolveTemp = request.getParameter("unresolveTemp");
						}
	
						// check_value defaults to "0". With that default, master rows are created
						// or updated but no detail rows are added.
						String str_Active = "0";
						
						if(request.getParameter("check_value") != null)
							str_Active = request.getParameter("check_value");
	
						int i_availabilityConsider = 0;
						int i_ThresholdNum = 0;
						
						// Tolerance count is checked only for null, so a blank value is stored as
						// blank. The two interval fields below also turn blank into "0".
						str_toleranceCount = request.getParameter("tolerence_count");
						
						if(str_toleranceCount == null)
							str_toleranceCount = "0";
						
						 str_tolerenceMin = request.getParameter("tolerence_min");
								
								if(str_tolerenceMin == null || str_tolerenceMin.trim().isEmpty())
									str_tolerenceMin = "0";

						 str_consecutiveMin = request.getParameter("consecutive_min");
								
								if(str_consecutiveMin == null || str_consecutiveMin.trim().isEmpty())
									str_consecutiveMin = "0";

						
						if(request.getParameter("consecutive_value") != null) str_consecutive = request.getParameter("consecutive_value");
						// The sort is lexicographic on strings: ["9","10"] becomes ["10","9"]. It
						// fixes the order in which sites are processed and audited.
						String[] temp = siteID.split(",");
						Arrays.sort(temp);
						
						// For make values outside 1 to 6, model is used as the parameter ID, and
						// master rows are matched on parameter and site only.
						if (!str_type.equalsIgnoreCase("1") && !str_type.equalsIgnoreCase("6") &&
								!str_type.equalsIgnoreCase("2") && !str_type.equalsIgnoreCase("3") &&
								!str_type.equalsIgnoreCase("4") && !str_type.equalsIgnoreCase("5"))
						{
							String statusFormula = new String("");
							String str_resource2 = request.getParameter("model").trim();
							for(String site : temp)
							{
								String str_parameter = "";
								// This is only a presence test. The row's contents are not read.
								pst1 = conn.prepareStatement("Select * from thresholdmaster where paramid=? and siteid=? ");
								pst1.setString(1, str_resource2);
								pst1.setString(2,site);	
								rs1 = pst1.executeQuery();
								int masterThresholdID = 0;

								// When the site has no master row, the poller ID comes from
								// pollerdetail ("0" if none) and a row is inserted with the make
								// as class ID. The replicated copy names the generated ThresholdID
								// explicitly, so both sides use the same ID.
								if (!rs1.next())
								{
									pst1.close();
									String pollerId = "0";
									pst1 = conn.prepareStatement("Select PollerID from pollerdetail where ParamID=?");
									pst1.setString(1, str_resource2);
									rs1 = pst1.executeQuery();
									if (rs1.next()) pollerId = rs1.getString(1);
									rs1.close();
									pst1.close();


									pst1 = conn.prepareStatement("insert into thresholdmaster (paramid, pollid, classid,siteid) values (?,?,?,?)", Statement.RETURN_GENERATED_KEYS);
									pst1.setString(1, str_resource2);
									pst1.setString(2, pollerId);
									pst1.setString(3, str_type);
									pst1.setString(4,site);	
									
									i_status = pst1.executeUpdate();
									
									rs1 = pst1.getGeneratedKeys();
									if (rs1.next()) masterThresholdID = rs1.getInt(1);

									rs1.close();
									pst1.close();
									String tempupdatequery = "insert into thresholdmaster (ThresholdID,paramid, pollid, classid,siteid) values ("
									+masterThresholdID+","+ Sapphire.sqlLiteral(str_resource2)+","+Sapphire.sqlLiteral(pollerId)+","+Sapphire.sqlLiteral(str_type)+","+Sapphire.sqlLiteral(site)+")";
									i_status = sapphireObj.replicateConfigData(site, tempupdatequery, telantName);
								}
								rs1.close();
								pst1.close();

								// The last row returned sets the threshold ID and the availability
								// flag. When the join finds nothing, the previous site's threshold
								// ID stays in use.
								pst = conn.prepareStatement("select tm.ThresholdID,pd.IsConsiderForAvailability ,tm.Formula from thresholdmaster tm, pollerdetail pd where tm.ParamID=pd.ParamID and pd.ParamID =? and tm.SiteID=? ");
								pst.setString(1, str_resource2);
								pst.setString(2,site);	
								rs = pst.executeQuery();

								while (rs.next())
								{
									str_thresholdID = rs.getString(1);
									i_availabilityConsider = rs.getInt(2);
									statusFormula = rs.getString(3);

								}

								if (rs != null) rs.close();
								pst.close();

								// error_notify is read again at the start of every site pass. With
								// several sites, the single value is split on commas: "4$1,6$2" at
								// site "2" gives "6", and at site "3" gives "0".
								if (request.getParameter("error_notify") != null) str_errorNotifyID = request.getParameter("error_notify");
								
								if(temp.length > 1)
								{
									String[] tempErr =  str_errorNotifyID.split(",");
									for(String err : tempErr)
									{
										if(err.split("\\$").length >= 2)
											if(site.equalsIgnoreCase(err.split("\\$")[1]))
											{
												str_errorNotifyID = err.split("\\$")[0];
												break;
											}
											else
												str_errorNotifyID = "0";
									}
								}
								
								// The ticket ID is chosen per site by the helper, falling back to
								// the value carried from the previous pass when the parameter is
								// absent.
								str_errorTicketGenID = getErrorTicketGenID(request, site, temp.length, str_errorTicketGenID);

								// The parameter text is used as both AlertTag and ThresholdCaption
								// of the detail row inserted below.
								pst = conn.prepareStatement("Select Parameter from pollerdetail where ParamID=?  ");
								pst.setString(1, str_resource2);
								rs = pst.executeQuery();
								if (rs.next()) str_parameter = rs.getString(1);
								rs.close();
								pst.close();

								// An availability threshold needs avail. Without it,
								// equalsIgnoreCase throws and the remaining sites are not
								// processed.
								if (i_availabilityConsider == 1)
								{
									str_isAvail = request.getParameter("avail");

									if(str_isAvail.equalsIgnoreCase("1"))
										str_formula = "^";
									else
										str_formula = "!";

									// Setting IsDefaultThresholdConsider to 1 makes checkThreshold
									// report this parameter as existing. IsThresholdActive takes
									// the check_value text.
									pst = conn.prepareStatement("update thresholdmaster set ErrorNotifyID=?, ErrorTicketGenID=?," +
											"IsDefaultThresholdConsider=1,IsThresholdConsider=1,IsThresholdActive=?,Formula=? where ThresholdID=? and SiteID=? ");

									pst.setString(1, str_errorNotifyID);
									pst.setString(2, str_errorTicketGenID);
									pst.setString(3, str_Active);
									pst.setString(4, str_formula);
									pst.setString(5, str_thresholdID);
									pst.setString(6,site);
									i_status = pst.executeUpdate();

									pst.close();
									//Update threshold master in other sites
									String tempupdatequery = "update thresholdmaster set ErrorNotifyID="+Sapphire.sqlLiteral(str_errorNotifyID)+", ErrorTicketGenID="+Sapphire.sqlLiteral(str_errorTicketGenID)+"," +
											"IsDefaultThresholdConsider=1,IsThresholdConsider=1,IsThresholdActive="+Sapphire.sqlLiteral(str_Active)+",Formula="+Sapphire.sqlLiteral(str_formula)+" where ThresholdID="+Sapphire.sqlLiteral(str_thresholdID)+" and SiteID="+Sapphire.sqlLiteral(site)+" ";
									i_status = sapphireObj.replicateConfigData(site,tempupdatequery,telantName);
								}
								else
								{
									// Non-blank levels replace earlier ones, and notify and ticket
									// IDs take the raw request values before the per-site parsing
									// below.
									if( request.getParameter("info") != null && !request.getParameter("info").trim().equals("")) str_info = request.getParameter("info");

									if( request.getParameter("warning") != null && !request.getParameter("warning").trim().equals("")) str_warning = request.getParameter("warning");

									if( request.getParameter("error") != null && !request.getParameter("error").trim().equals("")) str_error = request.getParameter("error");

									if (request.getParameter("info_notify") != null)
										str_infoNotifyID = request.getParameter("info_notify");
									if (request.getParameter("warning_notify") != null)
										str_warningNotifyID = request.getParameter("warning_notify");
									if (request.getParameter("info_ticketgenid") != null)
										str_infoTicketGenID = request.getParameter("info_ticketgenid");
									if (request.getParameter("warning_ticketgenid") != null)
										str_warningTicketGenID = request.getParameter("warning_ticketgenid");
									if (request.getParameter("error_ticketgenid") != null)
										str_errorTicketGenID = request.getParameter("error_ticketgenid");
									
									// With several sites, each notify and ticket field is narrowed
									// to this site's "id$siteId" entry, as in the edit branch. A
									// non-matching well-formed entry yields "0".
									if(temp.length > 1)
									{
										String[] tempInfo = str_infoNotifyID.split(",");
										if (request.getParameter("info_notify") != null)
										{
											tempInfo = request.getParameterValues("info_notify");
											for(String err : tempInfo)
											{
												if(err.split("\\$").length >= 2)
													if(site.equalsIgnoreCase(err.split("\\$")[1]))
													{
														str_infoNotifyID = err.split("\\$")[0];
														break;
													}
													else
														str_infoNotifyID = "0";
											}
										}
										if (request.getParameter("warning_notify") != null)
										{
											String[] tempWarn = request.getParameterValues("warning_notify");
											for(String err : tempWarn)
											{
												if(err.split("\\$").length >= 2)
													if(site.equalsIgnoreCase(err.split("\\$")[1]))
													{
														str_warningNotifyID = err.split("\\$")[0];
														break;
													}
													else
														str_warningNotifyID = "0";
											}
										}
										tempInfo = new String[0];
										if (request.getParameter("info_ticketgenid") != null)
										{
											tempInfo = request.getParameterValues("info_ticketgenid");
											for(String err : tempInfo)
											{
												if(err.split("\\$").length >= 2)
													if(site.equalsIgnoreCase(err.split("\\$")[1]))
													{
														str_infoTicketGenID = err.split("\\$")[0];
														break;
													}
													else
														str_infoTicketGenID = "0";
											}
										}

										if (request.getParameter("warning_ticketgenid") != null)
										{
											tempInfo = request.getParameterValues("warning_ticketgenid");
											for(String err : tempInfo)
											{
												if(err.split("\\$").length >= 2)
													if(site.equalsIgnoreCase(err.split("\\$")[1]))
													{
														str_warningTicketGenID = err.split("\\$")[0];
														break;
													}
													else
														str_warningTicketGenID = "0";
											}
										}

										if (request.getParameter("error_ticketgenid") != null)
										{
											tempInfo = request.getParameterValues("error_ticketgenid");
											for(String err : tempInfo)
											{
												if(err.split("\\$").length >= 2)
													if(site.equalsIgnoreCase(err.split("\\$")[1]))
													{
														str_errorTicketGenID = err.split("\\$")[0];
														break;
													}
													else
														str_errorTicketGenID = "0";
											}
										}
									}


									if (request.getParameter("id1") != null)
									{
										if (request.getParameter("id1").equalsIgnoreCase("1")) str_formula = ">";
										else
											str_formula = "<";
									}


									// The master row receives the formula, all levels and IDs, and
									// the consider flags set to 1, with activity from check_value.
									pst = conn.prepareStatement("update thresholdmaster set Formula=?, Info=?, Warning=?, Error=?," +
										" InfoNotifyID=?, WarningNotifyID=?, ErrorNotifyID=?," +
										" InfoTicketGenID=?, WarningTicketGenID=?, ErrorTicketGenID=?," +
										"IsDefaultThresholdConsider=1,IsThresholdConsider=1,IsThresholdActive=? where ThresholdID=? and SiteID=? ");

									pst.setString(1, str_formula);
									pst.setString(2, str_info);
									pst.setString(3, str_warning);
									pst.setString(4, str_error);
									pst.setString(5, str_infoNotifyID);
									pst.setString(6, str_warningNotifyID);
									pst.setString(7, str_errorNotifyID);

									pst.setString(8, str_infoTicketGenID);
									pst.setString(9, str_warningTicketGenID);
									pst.setString(10, str_errorTicketGenID);


									pst.setString(11, str_Active);
									pst.setString(12, str_thresholdID);
									pst.setString(13, site);
									
									i_status = pst.executeUpdate();

									pst.close();
									String tempupdatequery = "update thresholdmaster set Formula="+Sapphire.sqlLiteral(str_formula)+", Info="+Sapphire.sqlLiteral(str_info)+", Warning="+Sapphire.sqlLiteral(str_warning)+", Error="+Sapphire.sqlLiteral(str_error)+"," +
											" InfoNotifyID="+Sapphire.sqlLiteral(str_infoNotifyID)+", WarningNotifyID="+Sapphire.sqlLiteral(str_warningNotifyID)+", ErrorNotifyID="+Sapphire.sqlLiteral(str_errorNotifyID)+"," +
											" InfoTicketGenID="+Sapphire.sqlLiteral(str_infoTicketGenID)+", WarningTicketGenID="+Sapphire.sqlLiteral(str_warningTicketGenID)+", ErrorTicketGenID="+Sapphire.sqlLiteral(str_errorTicketGenID)+"," +
											"IsDefaultThresholdConsider=1,IsThresholdConsider=1,IsThresholdActive="+Sapphire.sqlLiteral(str_Active)+" " +
													"where ThresholdID="+Sapphire.sqlLiteral(str_thresholdID)+" and SiteID="+Sapphire.sqlLiteral(site)+" ";
									i_status = sapphireObj.replicateConfigData(site,tempupdatequery,telantName);
								}
								// Detail rows are added only when check_value is "1". This insert
								// has no level or interval columns, and the systems row carries no
								// baseline flag.
								if(str_Active.equals("1"))
								{
									pst = conn.prepareStatement("insert into thresholddetail(ThresholdID, ScopeID," +
											" AlertTag, ThresholdCaption, ErrorNotifyID," +
									" InfoTicketGenID, WarningTicketGenID, ErrorTicketGenID, IsThresholdBuiltIn,TriggerData,ThresholdPriority,Formula,TolerenceCount,Consecutive, SiteID,UnResolved_Template," +
									"Resolved_Template) values(?,3,?,?,?,?,?,?,1,'ALL',100,?,?,?,?,?,?)", Statement.RETURN_GENERATED_KEYS);

									pst.setString(1, str_thresholdID);
									pst.setString(2, str_parameter);
									pst.setString(3, str_parameter);
									pst.setString(4, str_errorNotifyID);

									pst.setString(5, str_infoTicketGenID);
									pst.setString(6, str_warningTicketGenID);
									pst.setString(7, str_errorTicketGenID);

									pst.setString(8, str_formula);
									pst.setString(9, str_toleranceCount);
									pst.setString(10, str_consecutive);
									pst.setString(11, site);
									pst.setString(12, unresolveTemp);
									pst.setString(13, resolveTemp);

									i_status = pst.executeUpdate();
									rs = pst.getGeneratedKeys();
									// Without a generated key, i_ThresholdNum keeps its previous
									// value, 0 at first, for the systems row and the procedure.
									if (rs.next()) i_ThresholdNum = rs.getInt(1);

									rs.close();
									pst.close();
									String tempinsertquery = "insert into thresholddetail(ThresholdNumber, ThresholdID, ScopeID," +
											" AlertTag, ThresholdCaption, ErrorNotifyID," +
									" InfoTicketGenID, WarningTicketGenID, ErrorTicketGenID, IsThresholdBuiltIn,TriggerData," +
									"ThresholdPriority,Formula,TolerenceCount,Consecutive, SiteID,UnResolved_Template,Resolved_Template) values("+i_ThresholdNum+","+Sapphire.sqlLiteral(str_thresholdID)+",3,"+Sapphire.sqlLiteral(str_parameter)+","+Sapphire.sqlLiteral(str_parameter)+", " +
											Sapphire.sqlLiteral(str_errorNotifyID)+","+Sapphire.sqlLiteral(str_infoTicketGenID)+","+
											Sapphire.sqlLiteral(str_warningTicketGenID)+","+Sapphire.sqlLiteral(str_errorTicketGenID)+",1,'ALL',100,"+Sapphire.sqlLiteral(str_formula)+","+Sapphire.sqlLiteral(str_toleranceCount)+","+Sapphire.sqlLiteral(str_consecutive)+","+Sapphire.sqlLiteral(site)+","+Sapphire.sqlLiteral(unresolveTemp)+","+Sapphire.sqlLiteral(resolveTemp)+")";
									i_status = sapphireObj.replicateConfigData(site,tempinsertquery,telantName);

									pst = conn.prepareStatement("insert into thresholdsystems(ThresholdNumber, SystemInfo, SiteID) values(?,'ALL',?)");
									pst.setInt(1, i_ThresholdNum);
									pst.setString(2, site);
									i_status = pst.executeUpdate();
									pst.close();
									//Update in other sites
									tempinsertquery = "insert into thresholdsystems(ThresholdNumber, SystemInfo, SiteID) values("+i_ThresholdNum+",'ALL',"+Sapphire.sqlLiteral(site)+")";
									i_status = sapphireObj.replicateConfigData(site,tempinsertquery,telantName);
									
									boolean isVirtualProbe = false;
									if(Sapphire.isServer)
									{
										isVirtualProbe = sapphire1.isVirtualProbe(conn,site);
									}
									if(!Sapphire.isServer || isVirtualProbe)
									{
										cs = conn.prepareCall("{call populateActivethresholddetails(?,?,?)}");
										cs.setInt(1, 2);
										cs.setInt(2, i_ThresholdNum);
										cs.setString(3, site);
										cs.execute();
										cs.close();
									}
									//Update in other sites
									String tempprocedure = "call populateActivethresholddetails(2,"+i_ThresholdNum+","+Sapphire.sqlLiteral(site)+")";
									i_status = sapphireObj.replicateConfigData(site,tempprocedure,telantName);
								}
								
								// An audit entry with "--" placeholders is added for every site,
								// active or not.
								String profileName = getThresholdName(NumberUtils.toInt(str_thresholdID), conn, NumberUtils.toInt(site));
								alcd = new AuditlogConfigDetail(NumberUtils.toInt(site),51,NumberUtils.toInt(str_thresholdID),"--","--", "--",userID,ipAddress,1,profileName);
								auditList.add(alcd);
							}
	
						}
						else
						{
							// For make values 1 to 6, model is the poller ID written as pollid,
							// and model2 is the parameter ID. temp_paramId repeats model2 for the
							// baseline counts.
							String str_resource2 = request.getParameter("model").trim();
							String str_parameterID = request.getParameter("model2").trim();
							String temp_paramId = request.getParameter("model2").trim();
							String str_parameter = "";
							for(String site : temp)
							{
								// Master rows are matched on parameter, poller and site, unlike
								// the other create path, which ignores the poller.
								pst = conn.prepareStatement("Select * from thresholdmaster where paramid=? and pollid =? and siteid=? ");
								pst.setString(1, str_parameterID);
								pst.setString(2, str_resource2);
								pst.setString(3,site);						
								rs = pst.executeQuery();
								int masterThresholdID = 0;
	
								if (!rs.next())
								{
	
	
									pst1 = conn.prepareStatement("insert into thresholdmaster (paramid, pollid, classid,siteid) values (?,?,?,?)", Statement.RETURN_GENERATED_KEYS);
									pst1.setString(1, str_parameterID);
									pst1.setString(2, str_resource2);
									pst1.setString(3, str_type);
									pst1.setString(4, site);
									
									i_status = pst1.executeUpdate();
									
									rs1 = pst1.getGeneratedKeys();
									if (rs1.next()) masterThresholdID = rs1.getInt(1);
									rs1.close();
									pst1.close();
									
									String tempupdatequery = "insert into thresholdmaster (ThresholdID,paramid, pollid, classid,siteid) values ("+masterThresholdID+","+ Sapphire.sqlLiteral(str_parameterID)+","+Sapphire.sqlLiteral(str_resource2)+","+Sapphire.sqlLiteral(str_type)+","+Sapphire.sqlLiteral(site)+")";
									i_status = sapphireObj.replicateConfigData(site,tempupdatequery,telantName);
								}
								// Closes the lookup result and statement after the insert, so the
								// next lookup can reuse these handles.
								rs.close();
								pst.close();
	
								pst = conn.prepareStatement("select tm.ThresholdID,pd.IsConsiderForAvailability from thresholdmaster tm, pollerdetail pd where tm.ParamID = pd.ParamID and pd.ParamID =? and tm.SiteID=? ");
								pst.setString(1, str_parameterID);
								pst.setString(2, site);									
								rs = pst.executeQuery();
	
								while (rs.next())
								{
									str_thresholdID = rs.getString(1);
									i_availabilityConsider = rs.getInt(2);
	
								}
								if (rs != null) rs.close();
	
								pst.close();
	
								if (request.getParameter("error_notify") != null) str_errorNotifyID = request.getParameter("error_notify");
	
								// The comma split runs for any number of sites. Example: a single
								// site with "5" has no "$" entry, so it stays "5"; "5$1,7$2" at
								// site "2" gives "7".
								String[] errortemp = str_errorNotifyID.split(",");
								for(String err : errortemp)
								{
									if(err.split("\\$").length >= 2)
										if(site.equalsIgnoreCase(err.split("\\$")[1]))
										{
											str_errorNotifyID = err.split("\\$")[0];
											break;
										}
										else
											str_errorNotifyID = "0";
								}
	
								pst = conn.prepareStatement("Select Parameter from pollerdetail where ParamID=? ");
								pst.setString(1, str_parameterID);
								rs = pst.executeQuery();
	
								if (rs.next()) str_parameter = rs.getString(1);
	
								rs.close();
								pst.close();
	
	
								// Only this availability path chooses the ticket ID per site
								// through the helper. It also sets IsAvailabilityConsider to 1 in
								// the master row.
								if (i_availabilityConsider == 1)
								{
									str_isAvail = request.getParameter("avail");
									if(str_isAvail.equalsIgnoreCase("1"))
										str_formula = "^";
									else
										str_formula = "!";
									str_errorTicketGenID = getErrorTicketGenID(request, site, temp.length, str_errorTicketGenID);
	
									pst = conn.prepareStatement("update thresholdmaster set Formula=?, ErrorNotifyID=?,ErrorTicketGenID=?,IsDefaultThresholdConsider=1,IsThresholdConsider=1,IsAvailabilityConsider=1,IsThresholdActive=? where ThresholdID=? and SiteID=?");
	
									pst.setString(1, str_formula);
									pst.setString(2, str_errorNotifyID);
									pst.setString(3, str_errorTicketGenID);
	
									pst.setString(4, str_Active);
									pst.setString(5, str_thresholdID);
									pst.setString(6, site);
									
									i_status = pst.executeUpdate();
	
									pst.close();
									//Update thresholdmaster in other site
									String tempupdatequery = "update thresholdmaster set Formula="+Sapphire.sqlLiteral(str_formula)+", ErrorNotifyID="+Sapphire.sqlLiteral(str_errorNotifyID)+",ErrorTicketGenID="+Sapphire.sqlLiteral(str_errorTicketGenID)+",IsDefaultThresholdConsider=1,IsThresholdConsider=1,IsAvailabilityConsider=1,IsThresholdActive="+Sapphire.sqlLiteral(str_Active)+" " +
													"where ThresholdID="+Sapphire.sqlLiteral(str_thresholdID)+" and SiteID="+Sapphire.sqlLiteral(site)+" ";
									i_status = sapphireObj.replicateConfigData(site,tempupdatequery,telantName);
									
									// An active availability threshold gets a ScopeID 3 detail row
									// including the interval columns, a baseline-flagged systems
									// row and a procedure call. This path adds no audit entry.
									if(str_Active.equals("1"))
									{
										pst = conn.prepareStatement("insert into thresholddetail(ThresholdID, ScopeID, Formula, AlertTag," +
												" ThresholdCaption, ErrorNotifyID, ErrorTicketGenID, IsThresholdBuiltIn," +
									"TriggerData,ThresholdPriority,TolerenceCount,Consecutive, SiteID,UnResolved_Template,Resolved_Template,ToleranceInterval,SuppressInterval) values(?,3,?,?,?,?,?,1,'ALL',100,?,?,?,?,?,?,?)", Statement.RETURN_GENERATED_KEYS);

										pst.setString(1, str_thresholdID);
										pst.setString(2, str_formula);
										pst.setString(3, str_parameter);
										pst.setString(4, str_parameter);
										pst.setString(5, str_errorNotifyID);
										pst.setString(6, str_errorTicketGenID);
										pst.setString(7, str_toleranceCount);
										pst.setString(8, str_consecutive);
										pst.setString(9, site);
										pst.setString(10, unresolveTemp);
										pst.setString(11, resolveTemp);
										pst.setString(12, str_tolerenceMin);
										pst.setString(13, str_consecutiveMin);
										
										i_status = pst.executeUpdate();
										rs = pst.getGeneratedKeys();
										if (rs.next()) i_ThresholdNum = rs.getInt(1);
	
										rs.close();
										pst.close();
										//Update thresholddetail in other site
										String tempinsertquery = "insert into thresholddetail(ThresholdNumber, ThresholdID, ScopeID, Formula, AlertTag," +
										" ThresholdCaption, ErrorNotifyID, ErrorTicketGenID, IsThresholdBuiltIn," +
								"TriggerData,ThresholdPriority,TolerenceCount,Consecutive, SiteID,UnResolved_Template,Resolved_Template,ToleranceInterval,SuppressInterval) values("+i_ThresholdNum+","+
								Sapphire.sqlLiteral(str_thresholdID)+",3,"+Sapphire.sqlLiteral(str_formula)+","+Sapphire.sqlLiteral(str_parameter)+","+Sapphire.sqlLiteral(str_parameter)+"," +
										Sapphire.sqlLiteral(str_errorNotifyID)+","+Sapphire.sqlLiteral(str_errorTicketGenID)+",1,'ALL',100,"+Sapphire.sqlLiteral(str_toleranceCount)+","+Sapphire.sqlLiteral(str_consecutive)+","+Sapphire.sqlLiteral(site)+","+Sapphire.sqlLiteral(unresolveTemp)+","+Sapphire.sqlLiteral(resolveTemp)+","+Sapphire.sqlLiteral(str_tolerenceMin)+","+Sapphire.sqlLiteral(str_consecutiveMin)+")";
										i_status = sapphireObj.replicateConfigData(site,tempinsertquery,telantName);
	
										// dynamic baseline check
										int dyanmicbaseline = 0;
	
										// The baseline count here uses model2 as the parameter ID,
										// the same value used for the master lookup.
										pst = conn.prepareStatement("select count(ParamId) from baseline_sysinfo where paramId = ? and SiteID = ?");
										pst.setString(1,temp_paramId);
										pst.setString(2,site);
										rs2 = pst.executeQuery();
	
										if(rs2.next())
										{
											if(rs2.getInt(1)!=0)
											{
												dyanmicbaseline = 1;
											}
										}
										rs2.close();
										pst.close();
	
										pst = conn.prepareStatement("insert into thresholdsystems(ThresholdNumber, SystemInfo, SiteID,IsDynamicBaseline) values(?,'ALL',?,?)");
										pst.setInt(1, i_ThresholdNum);
										pst.setString(2, site);
										pst.setInt(3,dyanmicbaseline);
										i_status = pst.executeUpdate();
										pst.close();
										//Update thresholdsystems in other site
										tempinsertquery = "insert into thresholdsystems(ThresholdNumber, SystemInfo, SiteID,IsDynamicBaseline) values("+i_ThresholdNum+",'ALL',"+Sapphire.sqlLiteral(site)+","+dyanmicbaseline+")";
										i_status = sapphireObj.replicateConfigData(site,tempinsertquery,telantName);
										boolean isVirtualProbe = false;
										if(Sapphire.isServer)
										{
											isVirtualProbe = sapphire1.isVirtualProbe(conn,site);
										}
										if(!Sapphire.isServer || isVirtualProbe)
										{
											cs = conn.prepareCall("{call populateActivethresholddetails(?,?,?)}");
											cs.setInt(1, 2);
											cs.setInt(2, i_ThresholdNum);
											cs.setString(3, site);
											cs.execute();
											cs.close();
										}
	
										//Update in other sites
										String tempprocedure = "call populateActivethresholddetails(2,"+i_ThresholdNum+","+Sapphire.sqlLiteral(site)+")";
										i_status = sapphireObj.replicateConfigData(site,tempprocedure,telantName);
									}
								}
								else
								{
	
	
									// Levels, notify IDs and ticket IDs are read as raw values
									// first. The per-site block below replaces them when more than
									// one site was requested.
									if( request.getParameter("info") != null && !request.getParameter("info").trim().equals("")) str_info = request.getParameter("info");
	
									if( request.getParameter("warning") != null && !request.getParameter("warning").trim().equals("")) str_warning = request.getParameter("warning");
	
									if( request.getParameter("error") != null && !request.getParameter("error").trim().equals("")) str_error = request.getParameter("error");
	
									if (request.getParameter("info_notify") != null)str_infoNotifyID = request.getParameter("info_notify");
	
									if (request.getParameter("warning_notify") != null)  str_warningNotifyID = request.getParameter("warning_notify");
	
									if (request.getParameter("error_notify") != null)str_errorNotifyID = request.getParameter("error_notify");
	
									if (request.getParameter("info_ticketgenid") != null)str_infoTicketGenID = request.getParameter("info_ticketgenid");
	
									if (request.getParameter("warning_ticketgenid") != null) str_warningTicketGenID = request.getParameter("warning_ticketgenid");
	
									if (request.getParameter("error_ticketgenid") != null) str_errorTicketGenID = request.getParameter("error_ticketgenid");
									
									if (temp.length > 1)
									{
										if (request.getParameter("info_notify") != null)
										{
											String[] tempInfo = request.getParameterValues("info_notify");
											for(String err : tempInfo)
											{
												if(err.split("\\$").length >= 2)
													if(site.equalsIgnoreCase(err.split("\\$")[1]))
													{
														str_infoNotifyID = err.split("\\$")[0];
														break;
													}
													else
														str_infoNotifyID = "0";
											}
										}
										if (request.getParameter("warning_notify") != null)
										{
											String[] tempWarn = request.getParameterValues("warning_notify");
											for(String err : tempWarn)
											{
												if(err.split("\\$").length >= 2)
													if(site.equalsIgnoreCase(err.split("\\$")[1]))
													{
														str_warningNotifyID = err.split("\\$")[0];
														break;
													}
													else
														str_warningNotifyID = "0";
											}
										}	
										if (request.getParameter("error_notify") != null)
										{
											String[] tempErr = request.getParameterValues("error_notify");
											for(String err : tempErr)
											{
												if(err.split("\\$").length >= 2)
													if(site.equalsIgnoreCase(err.split("\\$")[1]))
													{
														str_errorNotifyID = err.split("\\$")[0];
														break;
													}
													else
														str_errorNotifyID = "0";
											}	
										}	
										if (request.getParameter("info_ticketgenid") != null)
										{
											String[] tempInfoTicket = request.getParameterValues("info_ticketgenid");
											for(String err : tempInfoTicket)
											{
												if(err.split("\\$").length >= 2)
													if(site.equalsIgnoreCase(err.split("\\$")[1]))
													{
														str_infoTicketGenID = err.split("\\$")[0];
														break;
													}
													else
														str_infoTicketGenID = "0";
											}
										}
										if (request.getParameter("warning_ticketgenid") != null)
										{
											String[] tempWarnTicket = request.getParameterValues("warning_ticketgenid");
											for(String err : tempWarnTicket)
											{
												if(err.split("\\$").length >= 2)
													if(site.equalsIgnoreCase(err.split("\\$")[1]))
													{
														str_warningTicketGenID = err.split("\\$")[0];
														break;
													}
													else
														str_warningTicketGenID = "0";
											}
										}	
										if (request.getParameter("error_ticketgenid") != null)
										{
											String[] tempErrTicket = request.getParameterValues("error_ticketgenid");
											for(String err : tempErrTicket)
											{
												if(err.split("\\$").length >= 2)
													if(site.equalsIgnoreCase(err.split("\\$")[1]))
													{
														str_errorTicketGenID = err.split("\\$")[0];
														break;
													}
													else
														str_errorTicketGenID = "0";
											}
										}	
									}
	
									// Without id1 the formula keeps its previous value, the empty
									// string unless an earlier site set it.
									if (request.getParameter("id1") != null)
									{
										if (request.getParameter("id1").equalsIgnoreCase("1")) str_formula = ">";
	
										else
											str_formula = "<";
									}
	
									pst = conn.prepareStatement("update thresholdmaster set Formula=?, Info=?, Warning=?, Error=?," +
											" InfoNotifyID=?, WarningNotifyID=?, ErrorNotifyID=?," +
											"  InfoTicketGenID=?, WarningTicketGenID=?, ErrorTicketGenID=?," +
											"IsDefaultThresholdConsider=1,IsThresholdConsider=1,IsThresholdActive=? " +
												"where ThresholdID=? and SiteID=? ");
	
									pst.setString(1, str_formula);
	
									pst.setString(2, str_info);
									pst.setString(3, str_warning);
									pst.setString(4, str_error);
									pst.setString(5, str_infoNotifyID);
									pst.setString(6, str_warningNotifyID);
									pst.setString(7, str_errorNotifyID);
	
									pst.setString(8, str_infoTicketGenID);
									pst.setString(9, str_warningTicketGenID);
									pst.setString(10, str_errorTicketGenID);
									pst.setString(11,str_Active);
									pst.setString(12, str_thresholdID);
									pst.setString(13, site);
									
									i_status = pst.executeUpdate();
	
									pst.close();
									// Update threshold master in other sites
									String tempupdatequery = "update thresholdmaster set Formula="+Sapphire.sqlLiteral(str_formula)+", Info="+Sapphire.sqlLiteral(str_info)+", Warning="+Sapphire.sqlLiteral(str_warning)+", Error="+Sapphire.sqlLiteral(str_error)+", InfoNotifyID="+Sapphire.sqlLiteral(str_infoNotifyID)+", WarningNotifyID="+Sapphire.sqlLiteral(str_warningNotifyID)+", ErrorNotifyID="+Sapphire.sqlLiteral(str_errorNotifyID)+", InfoTicketGenID="+Sapphire.sqlLiteral(str_infoTicketGenID)+", WarningTicketGenID="+Sapphire.sqlLiteral(str_warningTicketGenID)+", ErrorTicketGenID="+Sapphire.sqlLiteral(str_errorTicketGenID)+",IsDefaultThresholdConsider=1,IsThresholdConsider=1,IsThresholdActive="+Sapphire.sqlLiteral(str_Active)+" where ThresholdID="+Sapphire.sqlLiteral(str_thresholdID)+" and SiteID="+Sapphire.sqlLiteral(site)+" ";
	
									i_status = sapphireObj.replicateConfigData(site,tempupdatequery,telantName);
									// Only an active threshold gets detail rows. The
									// DeviceCategory parameter chooses between one row per host
									// and a single 'ALL' row.
									if(str_Active.equals("1"))
									{
										if(request.getParameter("DeviceCategory") != null)
										{
											String deviceCatID =request.getParameter("DeviceCategory");
											// Hosts in the chosen category that are managed and
											// config-polled at this site. With no such hosts, no
											// detail rows, systems rows or procedure calls are
											// made.
											pst1 = conn.prepareStatement("select HostName,Systemid from inventorymaster where DeviceCategoryID = ? and managenode = 1 and configpoll=1 and SiteID = ?");
											pst1.setString(1,deviceCatID);
											pst1.setString(2,site);
	
											rs3 = pst1.executeQuery();
	
											// pst1 and rs3 keep the host cursor open while pst,
											// rs, pst2 and rs2 serve the per-host statements, so
											// reusing those handles inside the loop does not
											// disturb the iteration.
											while(rs3.next())
											{
												String pollerId = "0";
												String isInstanceBased = "0";
												// The instance-based flag is read once per host, but
												// the poller ID is the same every time, so all hosts
												// get the same answer.
												pst = conn.prepareStatement("Select IsInstanceBased from pollermaster where pollerId=?");
												pst.setString(1, str_resource2);
												rs = pst.executeQuery();
												if (rs.next()) isInstanceBased = rs.getString(1);
												rs.close();
												pst.close();
												// Instance-based pollers get a ScopeID 1 row with
												// TriggerData 'ALL'; other pollers get a ScopeID 1
												// row with the host name as TriggerData. Either way,
												// each host adds its own detail row and number.
												if(isInstanceBased.equals("1"))
												{
													pst = conn.prepareStatement("insert into thresholddetail(ThresholdID, ScopeID, " +
														"Formula, Info, Warning, Error, AlertTag," +
														" ThresholdCaption, InfoNotifyID, WarningNotifyID, ErrorNotifyID, " +
														"InfoTicketGenID, WarningTicketGenID, ErrorTicketGenID," +
														" IsThresholdBuiltIn,TriggerData,ThresholdPriority,TolerenceCount,Consecutive" +
														", SiteID,UnResolved_Template,Resolved_Template,ToleranceInterval,SuppressInterval) values(?,1,?,?,?,?,?,?,?,?,?,?,?,?,1,'ALL',100,?,?,?,?,?,?,?)", Statement.RETURN_GENERATED_KEYS);
	
													pst.setString(1, str_thresholdID);
													pst.setString(2, str_formula);
	
													pst.setString(3, str_info);
													pst.setString(4, str_warning);
													pst.setString(5, str_error);
	
													pst.setString(6, str_parameter);
													pst.setString(7, str_parameter);
													pst.setString(8, str_infoNotifyID);
													pst.setString(9, str_warningNotifyID);
													pst.setString(10, str_errorNotifyID);
	
													pst.setString(11, str_infoTicketGenID);
													pst.setString(12, str_warningTicketGenID);
													pst.setString(13, str_errorTicketGenID);
	
													pst.setString(14, str_toleranceCount);
													pst.setString(15, str_consecutive);
													pst.setString(16, site);
													pst.setString(17, unresolveTemp);
													pst.setString(18, resolveTemp);
													pst.setString(19, str_tolerenceMin);
													pst.setString(20, str_consecutiveMin);
													
													i_status = pst.executeUpdate();
													rs = pst.getGeneratedKeys();
													if (rs.next()) i_ThresholdNum = rs.getInt(1);
	
													if (rs != null)
													{
														rs.close();
														pst.close();
													}
													//Update thresholddetail in other sites
													String tempinsertquery = "insert into thresholddetail(ThresholdNumber, ThresholdID, ScopeID, Formula, Info, Warning, Error, AlertTag," +
													" ThresholdCaption, InfoNotifyID, WarningNotifyID, ErrorNotifyID, InfoTicketGenID, WarningTicketGenID, ErrorTicketGenID, IsThresholdBuiltIn,TriggerData,ThresholdPriority,TolerenceCount,Consecutive, " +
													"SiteID, UnResolved_Template,Resolved_Template,ToleranceInterval,SuppressInterval) values("+i_ThresholdNum+","+Sapphire.sqlLiteral(str_thresholdID)+",1,"+Sapphire.sqlLiteral(str_formula)+","+Sapphire.sqlLiteral(str_info)+"," +
														""+Sapphire.sqlLiteral(str_warning)+","+Sapphire.sqlLiteral(str_error)+","+Sapphire.sqlLiteral(str_parameter)+","+Sapphire.sqlLiteral(str_parameter)+","+Sapphire.sqlLiteral(str_infoNotifyID)+","+Sapphire.sqlLiteral(str_warningNotifyID)+","+Sapphire.sqlLiteral(str_errorNotifyID)+"," +
																""+Sapphire.sqlLiteral(str_infoTicketGenID)+","+Sapphire.sqlLiteral(str_warningTicketGenID)+","+Sapphire.sqlLiteral(str_errorTicketGenID)+",1,'ALL',100,"+Sapphire.sqlLiteral(str_toleranceCount)+","+Sapphire.sqlLiteral(str_consecutive)+","+Sapphire.sqlLiteral(site)+","+Sapphire.sqlLiteral(unresolveTemp)+","+Sapphire.sqlLiteral(resolveTemp)+","+Sapphire.sqlLiteral(str_tolerenceMin)+","+Sapphire.sqlLiteral(str_consecutiveMin)+")";
													
													i_status = sapphireObj.replicateConfigData(site,tempinsertquery,telantName);
	
												}
												else
												{
													pst = conn.prepareStatement("insert into thresholddetail(ThresholdID, ScopeID, Formula, Info, Warning, Error, AlertTag," +
															" ThresholdCaption, InfoNotifyID, WarningNotifyID, ErrorNotifyID, InfoTicketGenID, WarningTicketGenID, ErrorTicketGenID," +
															" IsThresholdBuiltIn,TriggerData,ThresholdPriority,TolerenceCount,Consecutive, SiteID, UnResolved_Template,Resolved_Template,ToleranceInterval,SuppressInterval) values(?,1,?" +
															",?,?,?,?,?,?,?,?,?,?,?,1,?,100,?,?,?,?,?,?,?)", Statement.RETURN_GENERATED_KEYS);
	
													pst.setString(1, str_thresholdID);
													pst.setString(2, str_formula);
	
													pst.setString(3, str_info);
													pst.setString(4, str_warning);
													pst.setString(5, str_error);
	
													pst.setString(6, str_parameter);
													pst.setString(7, str_parameter);
													pst.setString(8, str_infoNotifyID);
													pst.setString(9, str_warningNotifyID);
													pst.setString(10, str_errorNotifyID);
	
													pst.setString(11, str_infoTicketGenID);
													pst.setString(12, str_warningTicketGenID);
													pst.setString(13, str_errorTicketGenID);
	
													// TriggerData takes this host's name from the
													// inventory row, and the replicated copy uses the
													// same name.
													pst.setString(14, rs3.getString(1));
													pst.setString(15, str_toleranceCount);
													pst.setString(16, str_consecutive);
													pst.setString(17, site);
													pst.setString(18, unresolveTemp);
													pst.setString(19, resolveTemp);
													pst.setString(20, str_tolerenceMin);
													pst.setString(21, str_consecutiveMin);
													
	
													i_status = pst.executeUpdate();
													rs = pst.getGeneratedKeys();
													if (rs.next())  i_ThresholdNum = rs.getInt(1);
	
													rs.close();
													pst.close();
													//Update thresholddetail in other sites
													String tempinsertquery = "insert into thresholddetail(ThresholdNumber, ThresholdID, ScopeID, Formula, Info, Warning, Error, AlertTag," +
															" ThresholdCaption, InfoNotifyID, WarningNotifyID, ErrorNotifyID, InfoTicketGenID, WarningTicketGenID, ErrorTicketGenID," +
															" IsThresholdBuiltIn,TriggerData,ThresholdPriority,TolerenceCount,Consecutive, SiteID, UnResolved_Template,Resolved_Template,ToleranceInterval,SuppressInterval) values("+i_ThresholdNum+","+
																		Sapphire.sqlLiteral(str_thresholdID)+",1,"+Sapphire.sqlLiteral(str_formula)+","+Sapphire.sqlLiteral(str_info)+","+Sapphire.sqlLiteral(str_warning)+","+Sapphire.sqlLiteral(str_error)+","+Sapphire.sqlLiteral(str_parameter)+","+Sapphire.sqlLiteral(str_parameter)+"," +
																				""+Sapphire.sqlLiteral(str_infoNotifyID)+","+Sapphire.sqlLiteral(str_warningNotifyID)+","+Sapphire.sqlLiteral(str_errorNotifyID)+","+Sapphire.sqlLiteral(str_infoTicketGenID)+","+Sapphire.sqlLiteral(str_warningTicketGenID)+"" +
																						","+Sapphire.sqlLiteral(str_errorTicketGenID)+",1,"+Sapphire.sqlLiteral(rs3.getString(1))+",100,"+Sapphire.sqlLiteral(str_toleranceCount)+","+Sapphire.sqlLiteral(str_consecutive)+","+Sapphire.sqlLiteral(site)+","+Sapphire.sqlLiteral(unresolveTemp)+"," +
																								""+Sapphire.sqlLiteral(resolveTemp)+","+Sapphire.sqlLiteral(str_tolerenceMin)+","+Sapphire.sqlLiteral(str_consecutiveMin)+")";
													
													i_status = sapphireObj.replicateConfigData(site,tempinsertquery,telantName);
												}
	
												// dynamic baseline check
												int dyanmicbaseline = 0;
	
												pst = conn.prepareStatement("select count(ParamId) from baseline_sysinfo where paramId = ? and SiteID = ?");
												pst.setString(1,temp_paramId);
												pst.setString(2,site);
												rs2 = pst.executeQuery();
	
												if(rs2.next())
												{
												 	if(rs2.getInt(1)!=0)
												 	{
												 		dyanmicbaseline = 1;
												 	}
												}
												rs2.close();
												pst.close();
	
												String monitoringID="0";
												// register the threshold for the individual monitored system
												pst2 = conn.prepareStatement("select distinct monitoringid from datamaster d inner join inventorymaster i on i.siteid=d.siteid and d.monitoringid=i.systemid where d.paramid= ? and i.systemid= ? and i.siteid= ?");
												pst2.setString(1,str_parameterID);
												pst2.setString(2,rs3.getString(2));
												pst2.setString(3,site);
												rs2 = pst2.executeQuery();
	
												if(rs2.next())
												{
													monitoringID = rs2.getString(1);
	
													pst = conn.prepareStatement("insert into thresholdsystems(ThresholdNumber, SystemInfo, SiteID,IsDynamicBaseline) values(?,?,?,?)");
													pst.setInt(1, i_ThresholdNum);
													pst.setString(2, monitoringID);
													pst.setString(3, site);
													pst.setInt(4,dyanmicbaseline);
													i_status = pst.executeUpdate();
													pst.close();
													//Update thresholdsystems in other sites
													String tempinsertquery = "insert into thresholdsystems(ThresholdNumber, SystemInfo, SiteID,IsDynamicBaseline)" +
															" values("+i_ThresholdNum+","+Sapphire.sqlLiteral(monitoringID)+","+Sapphire.sqlLiteral(site)+","+dyanmicbaseline+")";
													i_status = sapphireObj.replicateConfigData(site,tempinsertquery,telantName);
	
												}
												rs2.close();
												pst2.close();
												
												boolean isVirtualProbe = false;
												if(Sapphire.isServer)
												{
													isVirtualProbe = sapphire1.isVirtualProbe(conn,site);
												}
												// The procedure runs per host, once for each new
												// detail number, under the same server and
												// virtual-probe rule.
												if(!Sapphire.isServer || isVirtualProbe)
												{
													cs = conn.prepareCall("{call populateActivethresholddetails(?,?,?)}");
													cs.setInt(1, 2);
													cs.setInt(2, i_ThresholdNum);
													cs.setString(3, site);
													cs.execute();
													cs.close();
												}
												//Update in other sites
												String tempprocedure = "call populateActivethresholddetails(2,"+i_ThresholdNum+","+Sapphire.sqlLiteral(site)+")";
												i_status = sapphireObj.replicateConfigData(site,tempprocedure,telantName);
												
												
											}
	
											rs3.close();
	
											pst1.close();
										}
										else
										{
	
											// With no device category, one ScopeID 3 row with
											// TriggerData 'ALL' covers the site, followed by a
											// systems row and the procedure.
											pst = conn.prepareStatement("insert into thresholddetail(ThresholdID, ScopeID, Formula, Info, Warning, Error, AlertTag," +
													" ThresholdCaption, InfoNotifyID, WarningNotifyID, ErrorNotifyID, InfoTicketGenID, WarningTicketGenID, ErrorTicketGenID," +
											" IsThresholdBuiltIn,TriggerData,ThresholdPriority,TolerenceCount,Consecutive, SiteID, UnResolved_Template," +
											"Resolved_Template,ToleranceInterval,SuppressInterval) values(?,3,?,?,?,?,?,?,?,?,?,?,?,?,1,'ALL',100,?,?,?,?,?,?,?)", Statement.RETURN_GENERATED_KEYS);
	
											pst.setString(1, str_thresholdID);
											pst.setString(2, str_formula);
	
											pst.setString(3, str_info);
											pst.setString(4, str_warning);
											pst.setString(5, str_error);
	
											pst.setString(6, str_parameter);
											pst.setString(7, str_parameter);
											pst.setString(8, str_infoNotifyID);
											pst.setString(9, str_warningNotifyID);
											pst.setString(10, str_errorNotifyID);
	
											pst.setString(11, str_infoTicketGenID);
											pst.setString(12, str_warningTicketGenID);
											pst.setString(13, str_errorTicketGenID);
											pst.setString(14, str_toleranceCount);
											pst.setString(15, str_consecutive);
											pst.setString(16, site);
											pst.setString(17, unresolveTemp);
											pst.setString(18, resolveTemp);
											pst.setString(19, str_tolerenceMin);
											pst.setString(20, str_consecutiveMin);
											
	
											i_status = pst.executeUpdate();
											rs = pst.getGeneratedKeys();
											if (rs.next()) i_ThresholdNum = rs.getInt(1);
	
											rs.close();
											pst.close();
											//Update thresholddetail in other sites
											String tempinsertquery = "insert into thresholddetail(ThresholdNumber, ThresholdID, ScopeID, Formula, Info, Warning, Error, AlertTag," +
										" ThresholdCaption, InfoNotifyID, WarningNotifyID, ErrorNotifyID, InfoTicketGenID, WarningTicketGenID, ErrorTicketGenID," +
										" IsThresholdBuiltIn,TriggerData,ThresholdPriority,TolerenceCount,Consecutive, SiteID, UnResolved_Template,Resolved_Template,ToleranceInterval,SuppressInterval) values("+i_ThresholdNum+","+
										Sapphire.sqlLiteral(str_thresholdID)+",3,"+Sapphire.sqlLiteral(str_formula)+","+Sapphire.sqlLiteral(str_info)+","+Sapphire.sqlLiteral(str_warning)+","+Sapphire.sqlLiteral(str_error)+","+Sapphire.sqlLiteral(str_parameter)+","+Sapphire.sqlLiteral(str_parameter)+"," +
												""+Sapphire.sqlLiteral(str_infoNotifyID)+","+Sapphire.sqlLiteral(str_warningNotifyID)+","+Sapphire.sqlLiteral(str_errorNotifyID)+","+Sapphire.sqlLiteral(str_infoTicketGenID)+","+Sapphire.sqlLiteral(str_warningTicketGenID)+"," +
														""+Sapphire.sqlLiteral(str_errorTicketGenID)+",1,'ALL',100,"+Sapphire.sqlLiteral(str_toleranceCount)+","+Sapphire.sqlLiteral(str_consecutive)+","+Sapphire.sqlLiteral(site)+","+Sapphire.sqlLiteral(unresolveTemp)+","+Sapphire.sqlLiteral(resolveTemp)+","+Sapphire.sqlLiteral(str_tolerenceMin)+","+Sapphire.sqlLiteral(str_consecutiveMin)+")";
											i_status = sapphireObj.replicateConfigData(site,tempinsertquery,telantName);
	
											// dynamic baseline check
											int dyanmicbaseline = 0;
											pst = conn.prepareStatement("select count(ParamId) from baseline_sysinfo where paramId = ? and SiteID = ?");
											pst.setString(1,temp_paramId);
											pst.setString(2,site);
											rs2 = pst.executeQuery();
											if(rs2.next())
											{
											 	if(rs2.getInt(1)!=0)
											 	{
											 		dyanmicbaseline = 1;
											 	}
											}
											rs2.close();
											pst.close();
	
											pst = conn.prepareStatement("insert into thresholdsystems(ThresholdNumber, SystemInfo, SiteID,IsDynamicBaseline) values(?,'ALL',?,?)");
											pst.setInt(1, i_ThresholdNum);
											pst.setString(2, site);
											pst.setInt(3,dyanmicbaseline);
											i_status = pst.executeUpdate();
											pst.close();
											//Update in other sites
											tempinsertquery = "insert into thresholdsystems(ThresholdNumber, SystemInfo, SiteID,IsDynamicBaseline) values("+i_ThresholdNum+",'ALL',"+Sapphire.sqlLiteral(site)+","+dyanmicbaseline+")";
											i_status = sapphireObj.replicateConfigData(site,tempinsertquery,telantName);
											
											boolean isVirtualProbe = false;
											if(Sapphire.isServer)
											{
												isVirtualProbe = sapphire1.isVirtualProbe(conn,site);
											}
											if(!Sapphire.isServer || isVirtualProbe)
											{
		                                		cs = conn.prepareCall("{call populateActivethresholddetails(?,?,?)}");
		                                		cs.setInt(1, 2);
		                                		cs.setInt(2, i_ThresholdNum);
		                                		cs.setString(3, site);
		                                		cs.execute();
		                                		cs.close();
											}
		                            		//Update in other sites
	                                		String tempprocedure = "call populateActivethresholddetails(2,"+i_ThresholdNum+","+Sapphire.sqlLiteral(site)+")";
			                        		i_status = sapphireObj.replicateConfigData(site,tempprocedure,telantName);
										}
										
										// The audit entry is added only on the non-availability
										// path, once per site, whether or not the threshold was
										// active.
										String profileName = getThresholdName(NumberUtils.toInt(str_thresholdID), conn, NumberUtils.toInt(site));
										alcd = new AuditlogConfigDetail(NumberUtils.toInt(site),51,NumberUtils.toInt(str_thresholdID),"--","--", "--",userID,ipAddress,1,profileName);
										auditList.add(alcd);
									}
								}
							}
						}
							
							// After both create paths, the audit list is stored once and the
							// browser returns to the built-in list for the requested sites.
							sapp1.insertAuditLog(auditList, conn);
							response.sendRedirect("./BuiltInThreshold_List?sitedetails=" + siteID);
	
						}
			}

		}
		catch (Exception e)
		{
			// The message and each stack frame are logged as separate lines, then status 500 is
			// sent. Statements already executed and replicated are not undone by anything in this
			// method.
			logger.error("In BuiltInThresholdOperations.java ***** "+e.getMessage());
			StackTraceElement[] stackTrace = null;
			stackTrace = e.getStackTrace();
			for(int i=0; i<stackTrace.length; i++)
			{
				logger.error("----"+stackTrace[i].toString());
			}
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
		finally
		{
			try 
			{
				// Closing a JDBC result set or statement that is already closed has no effect, so
				// handles closed earlier are closed again here. The connection is closed on every
				// path.
				if(rs != null)rs.close();
				if(rs1 != null)rs1.close();
				if(rs2 != null)rs2.close();
				if (pst != null) pst.close();
				if (pst1 != null) pst1.close();
				if (pst2 != null) pst2.close();
				if(cs != null) cs.close();
				if (conn != null) conn.close();
			} 
			catch (Exception e1) 
			{
				logger.error("In finally catch BuiltInThresholdOperations.java ***** "+e1.getMessage());
				StackTraceElement[] stackTrace = null;
				stackTrace = e1.getStackTrace();
				for(int i=0; i<stackTrace.length; i++)
				{
					logger.error("----"+stackTrace[i].toString());
				}
			}

		}
	}
	
	/**
	 * Returns the pollerdetail parameter text for the given threshold ID and site, or an empty
	 * string when no row matches. Audit entries use it as their display name.
	 */
	private String getThresholdName(int masterThresholdID, Connection conn,int siteid) throws SQLException
	{
		String profilename ="";
		try(PreparedStatement ps = conn.prepareStatement("select p.parameter from pollerdetail p inner join thresholdmaster t on t.paramid=p.paramid where t.thresholdid=? and t.siteid=?"))
		{
			ps.setInt(1, masterThresholdID);
			ps.setInt(2, siteid);
			try(ResultSet rs = ps.executeQuery();)
			{
				if(rs.next())
					profilename = rs.getString(1);
			}
		}
		return profilename;
	}
	/**
	 * Returns the notification display name for the given ID and site, or an empty string when no
	 * row matches. ID 0, from a "0" or non-numeric value, goes through the same lookup.
	 */
	private String getNotificationProfileName(int notificationID, Connection conn,int siteid) throws SQLException
	{
		String profilename ="";
		try(PreparedStatement ps = conn.prepareStatement("select displayname from notify_detail where notifyid=? and siteid=?"))
		{
			ps.setInt(1, notificationID);
			ps.setInt(2, siteid);
			try(ResultSet rs = ps.executeQuery();)
			{
				if(rs.next())
					profilename = rs.getString(1);
			}
		}
		return profilename;
	}
	/**
	 * Runs the same pollerdetail and thresholdmaster lookup as getThresholdName, binding the given
	 * ID as the threshold ID. Returns an empty string when no row matches.
	 */
	private String getGentareProfileName(int ticketGenID, Connection conn,int siteid) throws SQLException
	{
		String profilename ="";
		try(PreparedStatement ps = conn.prepareStatement("select p.parameter from pollerdetail p inner join thresholdmaster t on t.paramid=p.paramid where t.thresholdid=? and t.siteid=?"))
		{
			ps.setInt(1, ticketGenID);
			ps.setInt(2, siteid);
			try(ResultSet rs = ps.executeQuery();)
			{
				if(rs.next())
					profilename = rs.getString(1);
			}
		}
		return profilename;
	}
	/**
	 * Example: site "2", three sites, values ["9$1","4$2"] gives "4". With one site, or when the
	 * parameter is absent, the raw first value or the passed-in value is returned unchanged.
	 */
	private String getErrorTicketGenID(HttpServletRequest request, String site, int siteCount, String str_errorTicketGenID)
	{
		if (request.getParameter("error_ticketgenid") != null) str_errorTicketGenID = request.getParameter("error_ticketgenid");
		
		if (siteCount > 1 && request.getParameter("error_ticketgenid") != null) 
		{
			String[] tempErrTicket = request.getParameterValues("error_ticketgenid");
			for(String err : tempErrTicket)
			{
				if(err.split("\\$").length >= 2)
					if(site.equalsIgnoreCase(err.split("\\$")[1]))
					{
						str_errorTicketGenID = err.split("\\$")[0];
						break;
					}
					else
						str_errorTicketGenID = "0";
			}
		}
		return str_errorTicketGenID;
	}
}
