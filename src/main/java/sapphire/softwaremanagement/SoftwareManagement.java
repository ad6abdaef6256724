/*
 * Handles every software-management request in one servlet entry point: it reads request
 * parameters, picks one branch by PageType or by a marker parameter, and changes software
 * categorisation, mapping, blacklisting, scheduler and profile tables for the session's tenant.
 * Each branch runs its work on one connection opened from the session tenant name, mostly through
 * prepared statements. For most writes it also builds the same change as literal SQL text and
 * passes it to replicateConfigData with a target of "All", "ALL" or a site ID. Three private
 * helpers read back scheduler job data (file-extension meanings, inclusion profile names, system
 * IDs) for the blacklisting settings branch. Exceptions are logged and swallowed, and the finally
 * block closes the shared statements and the connection.
 */
package sapphire.softwaremanagement;

import IMSPackage.connection;

import com.pririnia.tkd.model.AuditlogConfigDetail;
import com.sapphireims.service.IConfigSettingService;
import com.sapphireims.service.impl.SpringContextUtil;
import com.brilador.sims.net.SignalLib.SignalClient;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.StringJoiner;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang.math.NumberUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xnap.commons.i18n.I18n;

import sapphire.reports.Sapphire;
import sapphire.reports.Sapphire1;

/**
 * Keeps no instance fields apart from static constants, so everything a request needs lives in
 * doPost locals and concurrent requests share only the constants and the logger.
 */
public class SoftwareManagement extends HttpServlet{
	
	/**
	 * Passed as the audit-type argument of every AuditlogConfigDetail built in the
	 * UpdateConfigSettings branch; the profile-status and profile-deletion branches pass 77
	 * directly instead.
	 */
	public static final int SOFTWARE_BLACKLISTING_SETTINGS_AUDIT_ID = 74;
	/**
	 * The configsettings key whose SettingValue the UpdateProfileStatus branch sets to the
	 * database's now() once per site it processes.
	 */
	public static final String BLACKLIST_PROFILE_LAST_UPDATED_TIME = "BLACKLIST_PROFILE_LAST_UPDATED_TIME";
	/**
	 * Shared by all catch blocks in this class, including the private helpers, which log both the
	 * message and the exception.
	 */
	private static final Log logger = LogFactory.getLog("itom.log");

	/**
	 * GET requests are routed into doPost, so every branch accepts its parameters from the query
	 * string as well as from a form body.
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response){
		doPost(request, response);
	}

	/**
	 * Picks exactly one branch: the PageType values (Save/Update, SWUpdate, OSUpdate, Delete,
	 * NameValidation, MoveTo, MoveExeTo, MoveSWIDTo) are tested first, then the ApproveBlackList,
	 * UpdateConfigSettings, UpdateProfileStatus, softwareInstallBlocker and deleteIMSProfileIds
	 * parameters in that order. A request matching none of them opens and closes the connection
	 * and writes nothing. Branches answer with a redirect, with the text true/false, or with a
	 * short message.
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse response){
			
		// Only pst, pst1 and conn are closed by the finally block; pst2, rs and rs1 are closed
		// inside the branches that open them.
		Connection conn = null;
		PreparedStatement pst = null, pst1 = null, pst2 = null;
		ResultSet rs = null , rs1 = null;
		Sapphire sapphire_obj = null;
		ArrayList<Object> list = null;
		HttpSession session = request.getSession();
		response.setContentType("text/html;charset=utf-8");
		// Translator chosen by the session's LANGUAGE_UNICODE attribute; it supplies the
		// success-page text and every audit label and section name.
		I18n i18n = Sapphire.LANGUAGE_MAP.get(session.getAttribute("LANGUAGE_UNICODE"));
		// Read here but used only when a one-time baseline job is scheduled, as the source time
		// zone for CONVERT_TZ.
		String mysqlTimezone = (String) session.getAttribute("MYSQL_USER_TIMEZONE");
		// itam serves the UpdateProfileStatus branch (splitting ruleID by site) and the
		// deleteIMSProfileIds branch; sapObj1 supplies the client IP, audit-log inserts and the
		// connection-based replicateConfigData used by the install-blocker branch.
		ITAMDAO itam = new ITAMDAO();
		Sapphire1 sapObj1 = new Sapphire1();

		try {
			// Fetched from the Spring context by bean name; only the UpdateConfigSettings branch
			// uses it, to read previous setting values and store new ones.
			IConfigSettingService configSettingService = (IConfigSettingService) SpringContextUtil.getBeanByName("configSettingService",Sapphire.applicationScope);
			
			// This tenant name picks the database for the connection that every branch shares, and
			// it is passed to each replicateConfigData call. Auto-commit is changed only in the
			// softwareInstallBlocker branch.
			String telantName = (String) session.getAttribute("TELANTNAME");
			// An Expires value of 0 marks every response, whether a redirect, true/false or a
			// message, as already expired so clients do not reuse it.
			response.setDateHeader("Expires", 0);		
	    	//get database connection
			conn = (new connection()).getConnection(telantName);
			// Holds the latest update count or replication result; only SWUpdate and OSUpdate read
			// it, to choose between writing true and false.
			int status1 = 0;
			sapphire_obj = new Sapphire();
			List<AuditlogConfigDetail> auditList = new ArrayList<AuditlogConfigDetail>();
			AuditlogConfigDetail auditlogConfigDetail = null;
			// NumberUtils.toInt gives 0 when the session attribute is missing or not numeric, so
			// audit entries then carry user ID 0.
			int userID = NumberUtils.toInt((String) session.getAttribute("LOGGEDUSERID"));
			String ipAddress = sapObj1.getClientIp(request);
			
			list = new ArrayList<>();
			
			// Save and Update share the parameter parsing and the type-to-column mapping. Save
			// creates or revives a software_management_details row; Update renames an existing row
			// and then remaps softwaremaster rows to it.
			if( (request.getParameter("PageType") != null && request.getParameter("PageType").equalsIgnoreCase("Save")) 
					|| (request.getParameter("PageType") != null && request.getParameter("PageType").equalsIgnoreCase("Update"))){
				
				String name = request.getParameter("CheckName");
				String ManagementDescription = request.getParameter("ManagementDescription");
				String selectedItems = request.getParameter("selectedValues");
				String ExistingItems = request.getParameter("ExistingItems");
				int ManagementType = 0;
				// The management type comes from ManagementType on Save and from ManagementType1
				// on Update. Integer.parseInt throws on a missing or non-numeric value, and the
				// outer catch then only logs, so the client gets no redirect.
				if(request.getParameter("PageType").equalsIgnoreCase("Save"))
					ManagementType = Integer.parseInt(request.getParameter("ManagementType"));
				else if(request.getParameter("PageType").equalsIgnoreCase("Update"))
					ManagementType = Integer.parseInt(request.getParameter("ManagementType1"));
				String detailsID = "0";
				String columnName = "";
				String columnName1 = "";
				int status = 0;
				int value = 0;
				// Maps the type to the softwaremaster column, the rules column and the fixed
				// fallback value, e.g. type 3 gives AccessTypeID, TypeID and 24. Any other type
				// leaves columnName empty and value 0.
				if(ManagementType == 1){
					columnName = "SoftwareFamilyID";
					columnName1 = "ManufacturerID";
					value = 6;
				}else if(ManagementType == 2){
					columnName = "CategoryID";
					columnName1 = "CategoryID";
					value = 20;
				}else if(ManagementType == 3){
					columnName = "AccessTypeID";
					columnName1 = "TypeID";
					value = 24;
				}else if(ManagementType == 4){
					columnName = "ProductID";
					columnName1 = "ProductID";
					value = 253;
				}
				
				// Save first tries to revive a soft-deleted entry (status 2, which the Delete
				// branch sets) with the same value and type by setting status 0 and the new
				// description. Deleting "Foo" and saving "Foo" again therefore reuses its old
				// DetailsID instead of adding a second row.
				if( request.getParameter("PageType") != null && request.getParameter("PageType").equalsIgnoreCase("Save")){
					pst = conn.prepareStatement("update software_management_details set status=0 , ManagementDescription = ? where ManagementValue = ? and status=2 and ManagementID = ?");
					pst.setString(1, ManagementDescription);
					pst.setString(2, name);
					pst.setInt(3, ManagementType);
					status = pst.executeUpdate();
					pst.close();
					// Only an update count of exactly 1 counts as a revival; zero matching rows,
					// or more than one, sends the request to the insert path below.
					if(status==1){
						// Re-reads the ID of the revived row by value, status and type, because an
						// update returns no keys. If nothing is found, detailsID stays "0".
						pst = conn.prepareStatement("select detailsid from software_management_details where ManagementValue = ? and status=0 and ManagementID = ? ");
						pst.setString(1, name);
						pst.setInt(2, ManagementType);
						rs = pst.executeQuery();
						if(rs.next()){
							detailsID=rs.getString(1);
						}
						rs.close();
						pst.close();
					}else{
						// Inserts a new row and takes DetailsID from the generated keys. The
						// revival path above builds no literal copy; this one does, and only when
						// Sapphire.isServer is set.
						pst = conn.prepareStatement("insert into software_management_details (ManagementID, ManagementValue,ManagementDescription) values ( ? , ? , ? )",
								Statement.RETURN_GENERATED_KEYS);
						pst.setInt(1, ManagementType);
						pst.setString(2, name);
						pst.setString(3, ManagementDescription);
						status = pst.executeUpdate();
						rs = pst.getGeneratedKeys();
						if(rs.next()){
							detailsID=rs.getString(1);
							// The literal names DetailsID explicitly so that the copied row
							// carries the same key as the one just generated locally.
							String query = "insert into software_management_details (DetailsID, ManagementID, ManagementValue,ManagementDescription) values ("+detailsID+","+ManagementType+","+Sapphire.sqlLiteral(name)+","+Sapphire.sqlLiteral(ManagementDescription)+")";
							if(Sapphire.isServer)
								status1 = sapphire_obj.replicateConfigData("All", query,telantName);
						}
						rs.close();
						pst.close();
					}
				}else{
					// Update renames the row given by detailsID and type, then runs two passes
					// over softwaremaster: entries that were mapped before but are no longer
					// selected are reset, and every selected entry is pointed at this detailsID.
					detailsID = request.getParameter("detailsID");
					pst = conn.prepareStatement("update software_management_details set ManagementValue = ? ,ManagementDescription = ? where ManagementID = ? and detailsID = ? ");
					pst.setString(1, name);
					pst.setString(2, ManagementDescription);
					pst.setInt(3, ManagementType);
					pst.setString(4, detailsID);
					status = pst.executeUpdate();
					pst.close();
					
					// ExistingItems holds entries separated by "&&" and selectedItems holds
					// entries separated by "|--|". Whole entries are compared ignoring case, e.g.
					// existing "12||1&&15||2" with selected "12||1" leaves only "15||2" to reset.
					if(ExistingItems.trim().length()!=0){
						//update previous selected to default value
						String[] ExistingValue = ExistingItems.split("\\&\\&");
						String[] selectedValue = selectedItems.split("\\|\\-\\-\\|");
						for(int i=0; i<ExistingValue.length;i++ ){
							int flag = 0;
							for(int j = 0;j<selectedValue.length;j++){
								if(ExistingValue[i].equalsIgnoreCase(selectedValue[j])){
									flag = 1;
									break;
								}
							}
							if(flag==0){
								
								// An entry is "codes||sites", and a comma list on each side is
								// paired by position: "12,40||1,3" means code 12 at site 1 and
								// code 40 at site 3.
								String codeID = ExistingValue[i].split("\\|\\|")[0];
								String siteID = ExistingValue[i].split("\\|\\|")[1];
								String Description = "";
								
								if(codeID.contains(",")){
									String[] multipleCodeIds=codeID.split(",");
									String[] multipleSiteIds=siteID.split(",");
									for(int j1=0;j1<multipleCodeIds.length;j1++){	
										// Looks up the description of one code within its site
										// (find_in_set against the site string). If no row
										// matches, Description keeps its value from the previous
										// pair, or "" for the first pair.
										pst = conn.prepareStatement("select distinct ( description ) from softwaremaster where code=? and find_in_set(siteID,?) ");
										pst.setString(1, multipleCodeIds[j1]);
										pst.setString(2, multipleSiteIds[j1]);
										rs = pst.executeQuery();
										if(rs.next()){
											Description = rs.getString(1);
										}
										rs.close();
										pst.close();

										// The raw text is bound to the prepared statement; the
										// escaped copy is used only for the literal SQL.
										// Backslashes must be doubled before quotes get their
										// backslash, e.g. a\b'c becomes a\\b\'c; in the reverse
										// order the quote's added backslash would be doubled too,
										// giving a\\b\\'c.
										String rawDescription = Description;
										if(Description.contains("\\")){
											Description = Description.replaceAll("\\\\","\\\\\\\\");
										}

										if(Description.contains("\"")){
											Description = Description.replaceAll("\"","\\\\\"");
										}
										if(Description.contains("'")){
											Description = Description.replaceAll("'","\\\\'");
										}

										// Each column case writes the same fallback value as the
										// type mapping above (6, 20, 24 or 253), stamps
										// isusermapped with the session user, and matches rows by
										// Description. That touches every softwaremaster row with
										// that name, not only the code/site pair. This
										// SoftwareFamilyID case calls replicateConfigData without
										// the Sapphire.isServer test the other three cases apply.
										if(columnName.equalsIgnoreCase("SoftwareFamilyID")){
											String query = "update softwaremaster set "+columnName+"= 6, isusermapped="+session.getAttribute("LOGGEDUSERID")+" where Description= '"+Description+"'";
											pst = conn.prepareStatement("update softwaremaster set "+columnName+"= 6, isusermapped = ? where Description= ? ");
											pst.setObject(1, session.getAttribute("LOGGEDUSERID"));
											pst.setString(2, rawDescription);
											status1 = pst.executeUpdate();
											pst.close();
											status1 = sapphire_obj.replicateConfigData(multipleSiteIds[j1], query,telantName);
										}else if(columnName.equalsIgnoreCase("CategoryID")){
											String query = "update softwaremaster set "+columnName+"= 20, isusermapped="+session.getAttribute("LOGGEDUSERID")+" where Description= '"+Description+"'";
											pst = conn.prepareStatement("update softwaremaster set "+columnName+"= 20, isusermapped = ? where Description= ? ");
											pst.setObject(1, session.getAttribute("LOGGEDUSERID"));
											pst.setString(2, rawDescription);
											status1 = pst.executeUpdate();
											pst.close();
											if(Sapphire.isServer)
												status1 = sapphire_obj.replicateConfigData(multipleSiteIds[j1], query,telantName);
										}else if(columnName.equalsIgnoreCase("AccessTypeID")){
											String query = "update softwaremaster set "+columnName+"= 24, isusermapped="+session.getAttribute("LOGGEDUSERID")+" where Description= '"+Description+"'";
											pst = conn.prepareStatement("update softwaremaster set "+columnName+"= 24, isusermapped = ? where Description= ? ");
											pst.setObject(1, session.getAttribute("LOGGEDUSERID"));
											pst.setString(2, rawDescription);
											status1 = pst.executeUpdate();
											pst.close();
											if(Sapphire.isServer)
												status1 = sapphire_obj.replicateConfigData(multipleSiteIds[j1], query,telantName);
										}else if(columnName.equalsIgnoreCase("ProductID")){
											String query = "update softwaremaster set "+columnName+"= 253, isusermapped="+session.getAttribute("LOGGEDUSERID")+" where Description= '"+Description+"'";
											pst = conn.prepareStatement("update softwaremaster set "+columnName+"= 253, isusermapped = ? where Description= ? ");
											pst.setObject(1, session.getAttribute("LOGGEDUSERID"));
											pst.setString(2, rawDescription);
											status1 = pst.executeUpdate();
											pst.close();
											if(Sapphire.isServer)
												status1 = sapphire_obj.replicateConfigData(multipleSiteIds[j1], query,telantName);
										}										
									}
								}else{
									// With a single pair the site ID goes through
									// Integer.parseInt, so a non-numeric site aborts the request
									// in the outer catch after the rename above has already run.
									pst = conn.prepareStatement("select distinct ( description ) from softwaremaster where code = ? and find_in_set(siteID,?) ");
									pst.setString(1, codeID);
									pst.setInt(2, Integer.parseInt(siteID));
									rs = pst.executeQuery();
									if(rs.next()){
										Description = rs.getString(1);
									}
									rs.close();
									pst.close();
									
									String rawDescription = Description;
									if(Description.contains("\\")){
										Description = Description.replaceAll("\\\\","\\\\\\\\");
									}
									
									if(Description.contains("\"")){
										Description = Description.replaceAll("\"","\\\\\"");
									}
									if(Description.contains("'")){
										Description = Description.replaceAll("'","\\\\'");
									}

									if(columnName.equalsIgnoreCase("SoftwareFamilyID")){
										String query = "update softwaremaster set "+columnName+"=6, isusermapped="+session.getAttribute("LOGGEDUSERID")+" where Description= '"+Description+"'";
										pst = conn.prepareStatement("update softwaremaster set "+columnName+"=6, isusermapped = ? where Description= ? ");
										pst.setObject(1, session.getAttribute("LOGGEDUSERID"));
										pst.setString(2, rawDescription);
										status1 = pst.executeUpdate();
										pst.close();
										query = "update softwaremaster set  "+columnName+"=6, isusermapped="+session.getAttribute("LOGGEDUSERID")+" where Description= '"+Description+"'";
										sapphire_obj.replicateConfigData(siteID, query,telantName);
									}else if(columnName.equalsIgnoreCase("CategoryID")){
										String query = "update softwaremaster set "+columnName+"= 20, isusermapped="+session.getAttribute("LOGGEDUSERID")+" where Description= '"+Description+"'";
										pst = conn.prepareStatement("update softwaremaster set "+columnName+"= 20, isusermapped = ? where Description= ? ");
										pst.setObject(1, session.getAttribute("LOGGEDUSERID"));
										pst.setString(2, rawDescription);
										status1 = pst.executeUpdate();
										pst.close();
										if(Sapphire.isServer)
											status1 = sapphire_obj.replicateConfigData(siteID, query,telantName);
									}else if(columnName.equalsIgnoreCase("AccessTypeID")){
										String query = "update softwaremaster set "+columnName+"= 24, isusermapped="+session.getAttribute("LOGGEDUSERID")+" where Description= '"+Description+"'";
										pst = conn.prepareStatement("update softwaremaster set "+columnName+"= 24, isusermapped = ? where Description= ? ");
										pst.setObject(1, session.getAttribute("LOGGEDUSERID"));
										pst.setString(2, rawDescription);
										status1 = pst.executeUpdate();
										pst.close();
										if(Sapphire.isServer)
											status1 = sapphire_obj.replicateConfigData(siteID, query,telantName);
									}else if(columnName.equalsIgnoreCase("ProductID")){
										String query = "update softwaremaster set "+columnName+"= 253, isusermapped="+session.getAttribute("LOGGEDUSERID")+" where Description= '"+Description+"'";
										pst = conn.prepareStatement("update softwaremaster set "+columnName+"= 253, isusermapped = ? where Description  = ?");
										pst.setObject(1, session.getAttribute("LOGGEDUSERID"));
										pst.setString(2, rawDescription);
										status1 = pst.executeUpdate();
										pst.close();
										if(Sapphire.isServer)
											status1 = sapphire_obj.replicateConfigData(siteID, query,telantName);
									}								
								}
							}
						}
					}
					
					// Second pass: every selected entry, whether or not it was mapped before, gets
					// columnName set to detailsID and isusermapped restamped with the current
					// user, again matched by Description across all rows with that name.
					if(selectedItems.trim().length()!=0){
						for(int i=0; i<selectedItems.split("\\|\\-\\-\\|").length;i++){
							String selectedValue = selectedItems.split("\\|\\-\\-\\|")[i];
							String codeID = selectedValue.split("\\|\\|")[0];
							String siteID = selectedValue.split("\\|\\|")[1];
							String Description = "";
							
							if(codeID.contains(",")){
								String[] multipleCodeIds=codeID.split(",");
								String[] multipleSiteIds=siteID.split(",");
								for(int j=0;j<multipleCodeIds.length;j++){	
									pst = conn.prepareStatement("select distinct ( description ) from softwaremaster where code = ? and find_in_set(siteID,?) ");
									pst.setString(1, multipleCodeIds[j]);
									pst.setString(2, multipleSiteIds[j]);
									rs = pst.executeQuery();
									if(rs.next()){
										Description = rs.getString(1);
									}
									rs.close();
									pst.close();
									String rawDescription = Description;
									if(Description.contains("\\")){
										Description = Description.replaceAll("\\\\","\\\\\\\\");
									}
									if(Description.contains("\"")){
										Description = Description.replaceAll("\"", "\\\\\"");
									}
									// The column name is concatenated in rather than bound,
									// because JDBC placeholders can stand only for values. It
									// always comes from the fixed strings set by the type mapping.
									String query = "update softwaremaster set "+columnName+"= ? , isusermapped = ? where Description = ? ";
									pst = conn.prepareStatement(query);
									pst.setString(1, detailsID);
									pst.setObject(2, session.getAttribute("LOGGEDUSERID"));
									pst.setString(3, rawDescription);
									status1 = pst.executeUpdate();
									pst.close();
									// This literal wraps Description in double quotes, which is
									// why only backslashes and double quotes are escaped on this
									// multi-code path. It targets "All", while the single-code
									// path below uses single quotes, also escapes single quotes,
									// and targets the entry's own site.
									query = "update softwaremaster set "+columnName+"="+Sapphire.sqlLiteral(detailsID)+", isusermapped="+session.getAttribute("LOGGEDUSERID")+" where  Description=\""+ Description+"\"";
									sapphire_obj.replicateConfigData("All", query,telantName);
								}
							}else{
								pst = conn.prepareStatement("select distinct ( description ) from softwaremaster where code = ? and find_in_set(siteID,?) ");
								pst.setString(1, codeID);
								pst.setString(2, siteID);
								rs = pst.executeQuery();
								if(rs.next()){
									Description = rs.getString(1);
								}
								rs.close();
								pst.close();
								String rawDescription = Description;
								if(Description.contains("\\")){
									Description = Description.replaceAll("\\\\","\\\\\\\\");
								}
								if(Description.contains("\"")){
									Description = Description.replaceAll("\"", "\\\\\"");
								}
								if(Description.contains("'")){
									Description = Description.replaceAll("'","\\\\'");
								}
								
								String query = "update softwaremaster set "+columnName+" = ? , isusermapped = ? where Description = ? ";
								pst = conn.prepareStatement(query);
								pst.setString(1, detailsID);
								pst.setObject(2, session.getAttribute("LOGGEDUSERID"));
								pst.setString(3, rawDescription);
								status1 = pst.executeUpdate();
								pst.close();
								query = "update softwaremaster set "+columnName+"="+Sapphire.sqlLiteral(detailsID)+", isusermapped="+session.getAttribute("LOGGEDUSERID")+" where Description= '"+Description+"'";
								sapphire_obj.replicateConfigData(siteID, query,telantName);
							}							
						}
					}
				}
				// Both Save and Update end on the success page. Its function parameter brings the
				// user back to Software_Management.jsp with the same management type, and the
				// message and tab name are translated.
				response.sendRedirect("ServiceConSuccess.jsp?Perf=yes&genericmessage=yes&message="+i18n.tr("Details updated successfully.")+"&function=goToPage('./Software_Management.jsp?ManagementType="+ManagementType+"')&tabName="+i18n.tr("Map Software"));
			}else if( request.getParameter("PageType")!= null && request.getParameter("PageType").equalsIgnoreCase("SWUpdate")){
				String name = request.getParameter("CheckName");
				String ManagementDescription = request.getParameter("ManagementDescription");
				String CategoryID = request.getParameter("CategoryID");
				String ManufacturerID = request.getParameter("ManufacturerID");
				String TypeID = request.getParameter("TypeID");
				String ProductID = request.getParameter("ProductID");
				String query = "";
				
				// When Sapphire.isServer is false the row is inserted locally with bound values.
				// Otherwise nothing is inserted locally here, and the answer depends on what
				// replicateConfigData returns for the literal sent to "All".
				if(!Sapphire.isServer){
					pst = conn.prepareStatement("insert into softwaremaster (Description,SoftwareDescription,SoftwareFamilyID,CategoryID,AccessTypeID,ProductID,isUserAdded, isusermapped) values ( ? , ? , ? , ? , ? , ? , 1 , ? )");			
					pst.setString(1, name);
					pst.setString(2, ManagementDescription);
					pst.setString(3, ManufacturerID);
					pst.setString(4, CategoryID);
					pst.setString(5, TypeID);
					pst.setString(6, ProductID);
					pst.setObject(7, session.getAttribute("LOGGEDUSERID"));
					status1 = pst.executeUpdate();
					pst.close();
				}else{
					// MySQL's INSERT IGNORE skips a row that would break a unique key instead of
					// raising an error.
					query = "insert ignore into softwaremaster (Description,SoftwareDescription,SoftwareFamilyID,CategoryID,AccessTypeID,ProductID,isUserAdded, isusermapped) values ("+Sapphire.sqlLiteral(name)+","+Sapphire.sqlLiteral(ManagementDescription)+","+Sapphire.sqlLiteral(ManufacturerID)+","+Sapphire.sqlLiteral(CategoryID)+","+Sapphire.sqlLiteral(TypeID)+","+Sapphire.sqlLiteral(ProductID)+",1,"+session.getAttribute("LOGGEDUSERID")+")";
					status1 = sapphire_obj.replicateConfigData("All", query,telantName);
				}
				
				
				if(status1 ==1 ){
					response.getWriter().write("true");
				}else
					response.getWriter().write("false");
			}else if( request.getParameter("PageType")!= null && request.getParameter("PageType").equalsIgnoreCase("OSUpdate")){
				// OSUpdate inserts one custom operating system row with AutoDiscovery 1, answers
				// true when exactly one row was added, and builds no literal copy.
				String query = "";
				String name = request.getParameter("CheckName");
				String ManagementDescription = request.getParameter("ManagementDescription");
				String buildNumber = request.getParameter("buildNumber");
				String majorVersion = request.getParameter("servicePack");
				
				// An empty servicePack means the column is left out of the insert, so
				// ServicePackMajorVersion takes the table's default.
				if(majorVersion.equals("")){
					query = "insert into operatingsystem_master (Name,Description,BuildNumber,AutoDiscovery) values ( ? , ? , ? , 1 )";			
					pst = conn.prepareStatement(query);
					pst.setString(1, name);
					pst.setString(2, ManagementDescription);
					pst.setString(3, buildNumber);
				}else{
					query = "insert into operatingsystem_master (Name,Description,BuildNumber,ServicePackMajorVersion, AutoDiscovery) values ( ? , ? , ? , ? , 1 )";
					pst = conn.prepareStatement(query);
					pst.setString(1, name);
					pst.setString(2, ManagementDescription);
					pst.setString(3, buildNumber);
					pst.setString(4, majorVersion);
				}
				status1 = pst.executeUpdate();
				pst.close();
				if(status1 ==1 ){
					response.getWriter().write("true");
				}else
					response.getWriter().write("false");
			}else if( request.getParameter("PageType")!= null && request.getParameter("PageType").equalsIgnoreCase("Delete")){
				// Delete takes every detailsID value sent (a repeated parameter), soft-deletes
				// each one with status 2 so Save can revive it later, and moves any softwaremaster
				// or rule rows that reference the ID back to the fallback value.
				String[] selecteddetailsID=request.getParameterValues("detailsID");
				int managementType=Integer.parseInt(request.getParameter("ManagementType"));
				String columnName = "";
				String columnName1 = "";
				int value = 0;
				// Same type-to-column mapping as Save/Update; here columnName1 names the column in
				// softwarecategorisation_rules.
				if(managementType == 1){
					columnName = "SoftwareFamilyID";
					columnName1 = "ManufacturerID";
					value = 6;
				}else if(managementType == 2){
					columnName = "CategoryID";
					columnName1 = "CategoryID";
					value = 20;
				}else if(managementType == 3){
					columnName = "AccessTypeID";
					columnName1 = "TypeID";
					value = 24;
				}else if(managementType == 4){
					columnName = "ProductID";
					columnName1 = "ProductID";
					value = 253;
				}
				
				// For each ID the literal copies are passed to replicateConfigData before the
				// matching local updates run.
				for(int i=0;i<selecteddetailsID.length; i++){
					pst = conn.prepareStatement("update software_management_details set status=2 where detailsID = ? ");
					pst.setString(1, selecteddetailsID[i]);
					status1 = pst.executeUpdate();
					pst.close();

					String squery = "";
					String squery1 = "";
					String squery2 = "";
					String squery3 = "";
					String rquery = "";
					String rquery1 = "";
					String rquery2 = "";
					String rquery3 = "";

					// When the type maps to no column, the kind of the ID is unknown, so all four
					// softwaremaster columns and all four rule columns are reset wherever they
					// hold it. For ID 57, SoftwareFamilyID 57 becomes 6, CategoryID 57 becomes 20,
					// AccessTypeID 57 becomes 24 and ProductID 57 becomes 253.
					if(columnName.equals("")){
						squery = "update softwaremaster set SoftwareFamilyID=6  where SoftwareFamilyID="+Sapphire.sqlLiteral(selecteddetailsID[i])+" ";
						squery1 = "update softwaremaster set CategoryID=20 where CategoryID="+Sapphire.sqlLiteral(selecteddetailsID[i])+" ";
						squery2 = "update softwaremaster set AccessTypeID=24 where AccessTypeID="+Sapphire.sqlLiteral(selecteddetailsID[i])+" ";
						squery3 = "update softwaremaster set ProductID=253 where ProductID="+Sapphire.sqlLiteral(selecteddetailsID[i])+" ";
						
						
						rquery = "update softwarecategorisation_rules set ManufacturerID=6  where ManufacturerID="+Sapphire.sqlLiteral(selecteddetailsID[i])+" ";
						rquery1 = "update softwarecategorisation_rules set CategoryID=20 where CategoryID="+Sapphire.sqlLiteral(selecteddetailsID[i])+" ";
						rquery2 = "update softwarecategorisation_rules set TypeID=24 where TypeID="+Sapphire.sqlLiteral(selecteddetailsID[i])+" ";
						rquery3 = "update softwarecategorisation_rules set productID=253 where productID="+Sapphire.sqlLiteral(selecteddetailsID[i])+" ";
						
						sapphire_obj.replicateConfigData("All", squery,telantName);
						sapphire_obj.replicateConfigData("All", squery1,telantName);
						sapphire_obj.replicateConfigData("All", squery2,telantName);
						sapphire_obj.replicateConfigData("All", squery3,telantName);
						
						sapphire_obj.replicateConfigData("All", rquery,telantName);
						sapphire_obj.replicateConfigData("All", rquery1,telantName);
						sapphire_obj.replicateConfigData("All", rquery2,telantName);
						sapphire_obj.replicateConfigData("All", rquery3,telantName);
											
					
						// Local counterparts of the four softwaremaster literals above, with the
						// ID bound instead of concatenated.
						pst = conn.prepareStatement("update softwaremaster set SoftwareFamilyID=6  where SoftwareFamilyID = ? ");
						pst.setString(1, selecteddetailsID[i]);
						status1 = pst.executeUpdate();
						pst.close();
						pst = conn.prepareStatement("update softwaremaster set CategoryID=20 where CategoryID = ? ");
						pst.setString(1, selecteddetailsID[i]);
						status1 = pst.executeUpdate();
						pst.close();
						pst = conn.prepareStatement("update softwaremaster set AccessTypeID=24 where AccessTypeID = ? ");
						pst.setString(1, selecteddetailsID[i]);
						status1 = pst.executeUpdate();
						pst.close();
						pst = conn.prepareStatement("update softwaremaster set ProductID=253 where ProductID = ? ");
						pst.setString(1, selecteddetailsID[i]);
						status1 = pst.executeUpdate();
						pst.close();
						
						//rules
						pst = conn.prepareStatement("update softwarecategorisation_rules set ManufacturerID=6  where ManufacturerID = ? ");
						pst.setString(1, selecteddetailsID[i]);
						status1 = pst.executeUpdate();
						pst.close();
						pst = conn.prepareStatement("update softwarecategorisation_rules set CategoryID=20 where CategoryID = ? ");
						pst.setString(1, selecteddetailsID[i]);
						status1 = pst.executeUpdate();
						pst.close();
						pst = conn.prepareStatement("update softwarecategorisation_rules set TypeID=24 where TypeID = ? ");
						pst.setString(1, selecteddetailsID[i]);
						status1 = pst.executeUpdate();
						pst.close();
						pst = conn.prepareStatement("update softwarecategorisation_rules set productID=253 where productID = ? ");
						pst.setString(1, selecteddetailsID[i]);
						status1 = pst.executeUpdate();
						pst.close();
					}else{
						// A mapped type touches only its own pair of columns, e.g. type 2 and ID
						// 57 set CategoryID from 57 to 20 in both softwaremaster and
						// softwarecategorisation_rules.
						squery = "update softwaremaster set "+columnName+"="+value+" where "+columnName+"="+Sapphire.sqlLiteral(selecteddetailsID[i]);
						rquery = "update softwarecategorisation_rules set "+columnName1+"="+value+" where "+columnName1+"="+Sapphire.sqlLiteral(selecteddetailsID[i]);
						sapphire_obj.replicateConfigData("All", squery,telantName);
						sapphire_obj.replicateConfigData("All", rquery,telantName);
	
						// Column names come from the fixed strings above; only the fallback value
						// and the ID are bound.
						pst = conn.prepareStatement("update softwaremaster set "+columnName+" = ? where "+columnName+"= ? ");
						pst.setInt(1, value);
						pst.setString(2, selecteddetailsID[i]);
						status1 = pst.executeUpdate();
						pst.close();
						
						pst = conn.prepareStatement("update softwarecategorisation_rules set "+columnName1+" = ? where "+columnName1+" = ? ");
						pst.setInt(1, value);
						pst.setString(2, selecteddetailsID[i]);
						status1 = pst.executeUpdate();
						pst.close();
					}
				}
				// Returns the user to the list for the same management type, with no success
				// message.
				response.sendRedirect("Software_Management.jsp?ManagementType="+managementType);
			}else if( request.getParameter("PageType")!= null && request.getParameter("PageType").equalsIgnoreCase("NameValidation")){
				boolean isExist = false;
				String name = request.getParameter("CheckName");
				// With frmCustomOS the name is checked against operating system names.
				if(request.getParameter("frmCustomOS")!=null){
					String query = "select name from operatingsystem_master where name = ? ";
					pst = conn.prepareStatement(query);
					pst.setString(1, name);
					rs=pst.executeQuery();
				}
				else if(request.getParameter("frmCustomSW")==null){
					// Without frmCustomSW the name is checked against active (status 0) detail
					// values of the same management type, leaving out the row whose ID is sent, so
					// an entry keeping its own name passes.
					String detailsID = request.getParameter("detailsID");
					String ManagementType = request.getParameter("ManagementType");
					String query = "select sd.DetailsID from software_management_master sm,software_management_details sd where sm.ManagementID=sd.ManagementID and sd.detailsID <> ? and sd.status=0 and sm.ManagementType = ? and sd.ManagementValue = ? ";
					pst = conn.prepareStatement(query);
					pst.setString(1, detailsID);
					pst.setString(2, ManagementType);
					pst.setString(3, name);
					rs=pst.executeQuery();
				}else {
					// Otherwise, meaning frmCustomSW is present, the name is checked against
					// softwaremaster descriptions.
					String query = "select code from softwaremaster where Description = ? ";
					pst = conn.prepareStatement(query);
					pst.setString(1, name);
					rs=pst.executeQuery();
				}
				
				// Any single row makes the name count as taken; the loop only drains the result.
				while(rs.next()){
					isExist=true;
				}
				rs.close();
				pst.close();
				response.getWriter().write(""+isExist);
			}else if( request.getParameter("PageType")!= null && request.getParameter("PageType").equalsIgnoreCase("MoveTo")){
				String SoftwareFamilyID = request.getParameter("softwareFamilyID1");
				String categoryID= request.getParameter("categoryID1");
				String accessTypeID = request.getParameter("accessTypeID1");
				String productID = request.getParameter("productID1");
				String selectedItems = request.getParameter("selectedItems");
				boolean isRecordExist=false;
				String replQuery="";
				String Description = "";
				String loggedUserID = (String) session.getAttribute("LOGGEDUSERID");
				
				// Both statements are prepared once and rebound for each pair. GROUP BY
				// Description yields one row per name, so the first row's column values stand for
				// that description.
				pst = conn.prepareStatement("SELECT Description,SoftwareFamilyID,CategoryID,AccessTypeID,ProductID FROM softwaremaster WHERE code=? AND siteID=? GROUP BY Description");
				pst1 = conn.prepareStatement("UPDATE softwaremaster SET SoftwareFamilyID = ?, categoryID = ?, accessTypeID = ?, productID = ?, isusermapped = ? WHERE Description = ?");
				
				// Entries use the same "codes||sites" format with comma lists paired by position
				// as in Update.
				for(String selectedValue:selectedItems.split("\\|\\-\\-\\|")){
					String codeID=selectedValue.split("\\|\\|")[0];
					String siteID=selectedValue.split("\\|\\|")[1];
					
					String[] multipleCodeIds=codeID.split(",");
					String[] multipleSiteIds=siteID.split(",");
					
					for(int j=0;j<multipleCodeIds.length;j++){
						
						// Reset for each pair so a failed lookup cannot reuse the previous pair's
						// result. Description still carries over, but it is used only when a
						// record was found.
						isRecordExist=false;
						// Copies for each item, so resolving "0" to one item's stored values does
						// not leak into the next item.
						String itemFamilyID=SoftwareFamilyID, itemCategoryID=categoryID, itemAccessTypeID=accessTypeID, itemProductID=productID;
						pst.setString(1, multipleCodeIds[j]);
						pst.setString(2, multipleSiteIds[j]);
						rs = pst.executeQuery();
						if(rs.next()){
							isRecordExist=true;
							Description=rs.getString(1);
							
							// Example: softwareFamilyID1=12 with the other three set to "0"
							// changes only SoftwareFamilyID to 12. Category, access type and
							// product are written back with the values they already had.
							if(SoftwareFamilyID.equals("0")){
								itemFamilyID=rs.getString(2);
							}
							if(categoryID.equals("0")){
								itemCategoryID=rs.getString(3);
							}
							if(accessTypeID.equals("0")){
								itemAccessTypeID=rs.getString(4);
							}
							if(productID.equals("0")){
								itemProductID=rs.getString(5);
							}
							
						
						}
						
						rs.close();
						
						String rawDescription = Description;
						if (Description.contains("\\")) {
							Description = Description.replaceAll("\\\\", "\\\\\\\\");
						}
						
						
						if (Description.contains("\"")) {
							Description = Description.replaceAll("\"", "\\\\\"");
						}
						if (Description.contains("'")) {
							Description = Description.replaceAll("'", "\\\\'");
						}
						
						
						// The update is matched by Description, so every softwaremaster row with
						// that name moves, at every site, and the literal copy goes to "All".
						if(isRecordExist){
							
							pst1.setString(1, itemFamilyID);
							pst1.setString(2, itemCategoryID);
							pst1.setString(3, itemAccessTypeID);
							pst1.setString(4, itemProductID);
							pst1.setObject(5,loggedUserID);
							pst1.setString(6, rawDescription);
							pst1.executeUpdate();
							
							replQuery="UPDATE softwaremaster SET SoftwareFamilyID="+Sapphire.sqlLiteral(itemFamilyID)+", categoryID="+Sapphire.sqlLiteral(itemCategoryID)+", accessTypeID="+Sapphire.sqlLiteral(itemAccessTypeID)+", productID="+Sapphire.sqlLiteral(itemProductID)+", isusermapped="+loggedUserID+" where Description='"+Description+"'";
							sapphire_obj.replicateConfigData("All", replQuery,telantName);
							
						
						}
					}
					
				}
				// The shared statements are closed once after the loop. The reply is the bare text
				// true under a JSON content type, and it is sent even when no pair matched.
				pst.close();
				pst1.close();
				
				response.setCharacterEncoding("UTF-8");
				response.setContentType("application/json");
				response.getWriter().write("true");
			
			}else if( request.getParameter("PageType")!= null && request.getParameter("PageType").equalsIgnoreCase("MoveExeTo")){
				// MoveExeTo attaches executables, given as "fileCode||siteID" entries separated by
				// "|--|", to the software named softwareName at the same site.
				String SoftwareName = request.getParameter("softwareName");
				String selectedItems = request.getParameter("selectedItems");
				String softwareCode = "0";
				String query="";
				String[] selectedValue = selectedItems.split("\\|\\-\\-\\|");
				String fileCode = "";
				String siteID = "";
				
				for(int i=0; i<selectedValue.length;i++){
					fileCode = selectedValue[i].split("\\|\\|")[0];
					siteID = selectedValue[i].split("\\|\\|")[1];
					
					// An entry is skipped silently when that software name does not exist at the
					// entry's site. When several codes share the name, the first row returned is
					// used.
					pst = conn.prepareStatement("select distinct ( code ) from softwaremaster where description = ? and siteID = ? ");
					pst.setString(1, SoftwareName);
					pst.setString(2, siteID);
					rs = pst.executeQuery();
					if(rs.next()){
						softwareCode = rs.getString(1);
						pst1 = conn.prepareStatement("update software_executable_master set softwarecode = ?, isusermapped = ? where filecode = ? and siteid = ?");
						pst1.setString(1, softwareCode);
						pst1.setObject(2, session.getAttribute("LOGGEDUSERID"));
						pst1.setString(3, fileCode);
						pst1.setString(4, siteID);
						pst1.executeUpdate();
						pst1.close();
						
						// softwareCode and the user ID go into the literal unquoted. The copy
						// targets only the entry's own site.
						query = "update software_executable_master set softwarecode = "+softwareCode+", isusermapped = "+session.getAttribute("LOGGEDUSERID")+" where filecode = "+Sapphire.sqlLiteral(fileCode)+" and siteid = "+Sapphire.sqlLiteral(siteID);
						sapphire_obj.replicateConfigData(siteID, query, telantName);
					}
					rs.close();
					pst.close();
				}
				response.setCharacterEncoding("UTF-8");
				response.setContentType("application/json");
				response.getWriter().write("true");			
			}else if( request.getParameter("PageType")!= null && request.getParameter("PageType").equalsIgnoreCase("MoveSWIDTo")){
				String SoftwareName = request.getParameter("softwareName");
				String selectedItems = request.getParameter("selectedItems");
				String softwareCode = "0";
				String query="";
				String[] selectedValue = selectedItems.split("\\|\\-\\-\\|");
				String swidCode = "";
				String siteID = "";
				
				for(int i=0; i<selectedValue.length;i++){
					swidCode = selectedValue[i].split("\\|\\|")[0];
					siteID = selectedValue[i].split("\\|\\|")[1];
					pst = conn.prepareStatement("select distinct ( code ) from softwaremaster where description = ? and siteID = ? ");
					pst.setString(1, SoftwareName);
					pst.setString(2, siteID);
					rs = pst.executeQuery();
					if(rs.next()){
						softwareCode = rs.getString(1);
						pst1 = conn.prepareStatement("update swid_master set Softwarecode = ?, UserID = ? where Swid_Code = ? and siteid = ?");
						pst1.setString(1, softwareCode);
						pst1.setObject(2, session.getAttribute("LOGGEDUSERID"));
						pst1.setString(3, swidCode);
						pst1.setString(4, siteID);
						pst1.executeUpdate();
						pst1.close();
						query = "update swid_master set Softwarecode = "+softwareCode+", UserID = "+session.getAttribute("LOGGEDUSERID")+" where Swid_Code = "+Sapphire.sqlLiteral(swidCode)+" and siteid = "+Sapphire.sqlLiteral(siteID);
						sapphire_obj.replicateConfigData(siteID, query, telantName);
					}
					rs.close();
					pst.close();
				}
				response.setCharacterEncoding("UTF-8");
				response.setContentType("application/json");
				response.getWriter().write("true");
			}else if( request.getParameter("ApproveBlackList")!= null){
				// The literal is built before the local update and passed to replicateConfigData
				// for the same siteID parameter afterwards. find_in_set lets siteID be a comma
				// list, so one call can approve the code at several sites.
				String query = "update softwaremaster set UnInstallationPackageIDOrString="+Sapphire.sqlLiteral(request.getParameter("PackID"))+",Approveforuninstallation="+Sapphire.sqlLiteral(request.getParameter("AutoApprove"))+" where code="+Sapphire.sqlLiteral(request.getParameter("code"))+" and find_in_set(siteid,"+Sapphire.sqlLiteral(request.getParameter("siteID"))+")";
				pst = conn.prepareStatement("update softwaremaster set UnInstallationPackageIDOrString=?,Approveforuninstallation=? where code=? and find_in_set(siteid,?)");
				String packageId = request.getParameter("PackID");
				pst.setString(1, packageId);
				pst.setString(2, request.getParameter("AutoApprove"));
				pst.setString(3, request.getParameter("code"));
				pst.setString(4, request.getParameter("siteID"));
				status1 = pst.executeUpdate();
				pst.close();

				sapphire_obj.replicateConfigData(request.getParameter("siteID"), query,telantName);
				response.getWriter().write("Approved successfully");
			}else if( request.getParameter("UpdateConfigSettings")!= null){
				String query = "";
				String oldSetting = "";
				String oldSwBlackListAlertSettingStatus = "";
				String oldSwBlackListAlertTitle = "";
				String oldSwBlackListAlertMessage = "";
				String oldVal = "";
				String newVal = "";
				String setting = request.getParameter("configSetting");
				String swBlackListAlertSettingStatus = request.getParameter("swBlackListAlertSettingStatus");
				String swBlackListAlertTitle = request.getParameter("swBlackListAlertTitle");
				String swBlackListAlertMessage = request.getParameter("swBlackListAlertMessage");
				String selectedSiteID = request.getParameter("siteID");
				String enableBaselineSchedulerBlockValue = request.getParameter("enableSchedulerBlockValue");
				String sheduleRepeat = request.getParameter("sheduleRepeat");
				String enable = request.getParameter("enable");
				String priority = request.getParameter("priority");
				String softwarefileextvalues=request.getParameter("softwarefileextvalues");
				// NumberUtils.toInt turns missing IDs into 0; an Old_SchedularInfoID of 0 means no
				// schedule exists yet, which decides the schedule ID used when a recurring job is
				// inserted.
				int returnSchedulerInfoID = 0, Old_SchedularInfoID = NumberUtils.toInt(request.getParameter("schedularInfoID")),
						oldSchedulerId=NumberUtils.toInt(request.getParameter("schedularid")), del_status = 0;
				// The old values must be read before the updateSettingKey calls below overwrite
				// them, or the audit comparisons would see no change.
				oldSetting = configSettingService.findBySettingKey("BLACKLIST_SOFTWARE_UNINSTALLATION");
				oldSwBlackListAlertSettingStatus = configSettingService.findBySettingKey("BLACKLIST_SOFTWARE_ALERT_STATUS");
				oldSwBlackListAlertTitle = configSettingService.findBySettingKey("BLACKLIST_ALERT_TITLE");
				oldSwBlackListAlertMessage = configSettingService.findBySettingKey("BLACKLIST_ALERT_MSG");
				String oldenableSoftwareBaselineScheduler = configSettingService.findBySettingKey("SOFTWARE_BASELINE_STATUS");

				// Each of the five keys is written in the same order: build the literal, store it
				// through the service, pass the literal to "ALL".
				query = "Update configsettings set settingvalue="+Sapphire.sqlLiteral(setting)+" where SettingKey='BLACKLIST_SOFTWARE_UNINSTALLATION'";
				configSettingService.updateSettingKey("BLACKLIST_SOFTWARE_UNINSTALLATION", setting);
				sapphire_obj.replicateConfigData("ALL", query,telantName);
				
				query = "Update configsettings set settingvalue="+Sapphire.sqlLiteral(swBlackListAlertSettingStatus)+" where SettingKey='BLACKLIST_SOFTWARE_ALERT_STATUS'";
				configSettingService.updateSettingKey("BLACKLIST_SOFTWARE_ALERT_STATUS", swBlackListAlertSettingStatus);
				sapphire_obj.replicateConfigData("ALL", query,telantName);
				
				query = "Update configsettings set settingvalue="+Sapphire.sqlLiteral(swBlackListAlertTitle)+" where SettingKey='BLACKLIST_ALERT_TITLE'";
				configSettingService.updateSettingKey("BLACKLIST_ALERT_TITLE", swBlackListAlertTitle);
				sapphire_obj.replicateConfigData("ALL", query,telantName);
				
				query = "Update configsettings set settingvalue="+Sapphire.sqlLiteral(swBlackListAlertMessage)+" where SettingKey='BLACKLIST_ALERT_MSG'";  
				configSettingService.updateSettingKey("BLACKLIST_ALERT_MSG", swBlackListAlertMessage);
				sapphire_obj.replicateConfigData("ALL", query,telantName);

				query = "Update configsettings set settingvalue="+Sapphire.sqlLiteral(enableBaselineSchedulerBlockValue)+" where SettingKey='SOFTWARE_BASELINE_STATUS'";
				configSettingService.updateSettingKey("SOFTWARE_BASELINE_STATUS", enableBaselineSchedulerBlockValue);
				sapphire_obj.replicateConfigData("ALL", query,telantName);

				// siteID is a comma list. Each site must parse as an integer; if one does not, the
				// outer catch ends the request, while the global settings and any sites already
				// processed stay changed.
				String[] nselectedSiteID = selectedSiteID.split(",");
				for(String siteID : nselectedSiteID) {
					// The procedure returns its result in the MySQL user variable
					// @BlacklistSystems. User variables belong to one connection, so the SELECT
					// that follows has to run on this same conn.
					pst = conn.prepareStatement("CALL PostSWUninstallJob(?,0,5,@BlacklistSystems)");
					pst.setInt(1, Integer.parseInt(siteID));
					pst.executeUpdate();
					pst.close();
	            	 
					pst1 = conn.prepareStatement(" select @BlacklistSystems ");
					rs1 = pst1.executeQuery();
					if(rs1.next()) {
						// A value of null, the text "null" or "0" means no systems. Otherwise it
						// is a comma list of system IDs, and their ack rows with value 24 at this
						// site are set back to status 0 and scheduled for now().
						if(rs1.getString(1) != null && !rs1.getString(1).equals("null") && !rs1.getString(1).equals("0")) {
							pst2 = conn.prepareStatement("update agent_xmpp_ackdetail set status = 0 , ScheduleTime = now() where find_in_set(systemid,?) and siteid = ? and `value` = 24");
							pst2.setString(1, rs1.getString(1));
							pst2.setString(2, siteID);
							pst2.executeUpdate();	
							pst2.close();
							query = "update agent_xmpp_ackdetail set status = 0 , ScheduleTime = now() where systemid in("+rs1.getString(1)+") and siteid = "+siteID+" and `value` = 24";
							sapphire_obj.replicateConfigData("ALL", query,telantName);
						}
					}
					rs1.close();
					pst1.close();
					
					// Audit entries are built inside the site loop, so a setting changed while two
					// sites are selected yields two entries, one per site ID.
					if(Integer.parseInt(oldSetting)!=Integer.parseInt(setting)) {
						// A stored 1 reads as Enable and any other number as Disable, so a change
						// from 0 to 1 is logged as Disable to Enable.
						oldVal = Integer.parseInt(oldSetting) == 1?"Enable": "Disable";
						newVal = Integer.parseInt(setting) == 1?"Enable" : "Disable";
						auditlogConfigDetail = new AuditlogConfigDetail(Integer.parseInt(siteID), SOFTWARE_BLACKLISTING_SETTINGS_AUDIT_ID, 0, i18n.tr("Software Blacklisting"), oldVal, newVal, userID, ipAddress, 2, i18n.tr("Software Blacklisting Settings"));
						auditList.add(auditlogConfigDetail);
					}
					if(Integer.parseInt(oldSwBlackListAlertSettingStatus) != Integer.parseInt(swBlackListAlertSettingStatus)) {
						oldVal = Integer.parseInt(oldSwBlackListAlertSettingStatus) == 1?"Enable": "Disable";
						newVal = Integer.parseInt(swBlackListAlertSettingStatus) == 1?"Enable" : "Disable";
						auditlogConfigDetail = new AuditlogConfigDetail(Integer.parseInt(siteID), SOFTWARE_BLACKLISTING_SETTINGS_AUDIT_ID, 0, i18n.tr("Blocked Software Installation Alert"), oldVal, newVal, userID, ipAddress, 2, i18n.tr("Software Blacklisting Settings"));
						auditList.add(auditlogConfigDetail);
					}
					// Title and message are compared ignoring case, so a change of letter case
					// alone is not audited.
					if(!oldSwBlackListAlertTitle.equalsIgnoreCase(swBlackListAlertTitle)) {
						auditlogConfigDetail = new AuditlogConfigDetail(Integer.parseInt(siteID), SOFTWARE_BLACKLISTING_SETTINGS_AUDIT_ID, 0, i18n.tr("Alert Title"), oldSwBlackListAlertTitle, swBlackListAlertTitle, userID, ipAddress, 2, i18n.tr("Software Blacklisting Settings"));
						auditList.add(auditlogConfigDetail);
					}
					if(!oldSwBlackListAlertMessage.equalsIgnoreCase(swBlackListAlertMessage)) {
						auditlogConfigDetail = new AuditlogConfigDetail(Integer.parseInt(siteID), SOFTWARE_BLACKLISTING_SETTINGS_AUDIT_ID, 0, i18n.tr("Alert Message"), oldSwBlackListAlertMessage, swBlackListAlertMessage, userID, ipAddress, 2, i18n.tr("Software Blacklisting Settings"));
						auditList.add(auditlogConfigDetail);
					}
					// The baseline flag is compared as text first and parsed only when it differs,
					// so both old and new values must then be numeric.
					if(!oldenableSoftwareBaselineScheduler.equalsIgnoreCase(enableBaselineSchedulerBlockValue)) {
						oldVal = Integer.parseInt(oldenableSoftwareBaselineScheduler) == 1 ? "Enable" : "Disable";
						newVal = Integer.parseInt(enableBaselineSchedulerBlockValue) == 1 ? "Enable" : "Disable";
						auditlogConfigDetail = new AuditlogConfigDetail(Integer.parseInt(siteID), SOFTWARE_BLACKLISTING_SETTINGS_AUDIT_ID, 0, i18n.tr("Software Baseline Scheduler "), oldVal, newVal, userID, ipAddress, 2, i18n.tr("Software Blacklisting Settings"));
						auditList.add(auditlogConfigDetail);
					}
					// A value of "0" turns the scheduler off for this site by deleting the job
					// under oldSchedulerId and the schedule under Old_SchedularInfoID, locally and
					// through literal copies.
					if(enableBaselineSchedulerBlockValue != null && enableBaselineSchedulerBlockValue.equalsIgnoreCase("0")) {
						pst1 = conn.prepareStatement("Delete from jobsmaster where SchedularID = ? and SiteID = ?");
						pst1.setInt(1, oldSchedulerId);
						pst1.setString(2, siteID);
						del_status = pst1.executeUpdate();
						rs1.close();
						pst1.close();
						query = "delete FROM jobsmaster where SiteID="+siteID +" and SchedularID="+oldSchedulerId;
						sapphire_obj.replicateConfigData("All", query,telantName);

						pst1 = conn.prepareStatement("Delete from schedularmaster where SchedularInfoID = ? and SiteID = ?");
						pst1.setInt(1, Old_SchedularInfoID);
						pst1.setString(2, siteID);
						del_status = pst1.executeUpdate();
						rs1.close();
						pst1.close();

						query = "delete FROM schedularmaster where SiteID="+siteID+" and SchedularInfoID="+Old_SchedularInfoID;
						sapphire_obj.replicateConfigData("All", query,telantName);
					}else {
						// For anything but a one-time run, scheduleSaving stores the schedule
						// (reusing Old_SchedularInfoID) and returns an ID. That ID is used only
						// when no previous schedule ID was sent.
						if(sheduleRepeat != null && !sheduleRepeat.equalsIgnoreCase("once")) {
								returnSchedulerInfoID = Sapphire.scheduleSaving(Old_SchedularInfoID, 1, "Baseline Software Collection Scheduler", request, conn, siteID);
						}

						// Profile entries may look like "x$id", in which case the part after "$"
						// is the profile ID. The old profile names are read now, before the job
						// rows are deleted, so the audit can compare old and new.
						String[] inclusionProfiles = null;
						String oldInclusionProfiles = "";
						if(request.getParameter("inclusionlistValues")!=null) {
							inclusionProfiles = request.getParameter("inclusionlistValues").split(",");
							oldInclusionProfiles = getInclusionProfiles(conn, NumberUtils.toInt(siteID), oldSchedulerId);
						}							
						// Old extension meanings are also captured before the delete, because
						// getSoftwareFileExtValues reads them from jobsmasterdetail under the old
						// scheduler ID.
						String oldSoftwareFileExtValues = "";
						if(request.getParameter("softwarefileextvalues")!=null) {
							oldSoftwareFileExtValues = getSoftwareFileExtValues(conn, NumberUtils.toInt(siteID), oldSchedulerId);
						}
						String  systemIds = "";
						StringJoiner systemId = new StringJoiner(",");			
						// Each profile's system list is joined with commas. A profile without
						// systems adds an empty element, e.g. "3", "" and "7" join to "3,,7", and
						// the isEmpty check on each ID skips the resulting blank.
						for(int count=0; count < inclusionProfiles.length; count++) {		
							String ProfileID="";
							if(inclusionProfiles[count].contains("$")) {
								ProfileID = inclusionProfiles[count].split("\\$")[1];
							}else {
								ProfileID = inclusionProfiles[count];
							}
							systemIds = getSystemIds(conn,siteID,ProfileID);
							systemId = systemId.add(systemIds);
						}
						String systemIdValues = systemId.toString();
						String[] systemIdsArray = systemIdValues.split(",");	
						int SchedularID = 0, status = 0;

						// Whatever follows, the existing job is deleted first, so every save
						// replaces the site's baseline job instead of adding another.
						pst1 = conn.prepareStatement("Delete from jobsmaster where SchedularID = ? and SiteID = ?");
						pst1.setInt(1, oldSchedulerId);
						pst1.setString(2, siteID);
						del_status = pst1.executeUpdate();
						rs1.close();
						pst1.close();
						query = "delete FROM jobsmaster where SiteID="+siteID +" and SchedularID="+oldSchedulerId;
						sapphire_obj.replicateConfigData("All", query,telantName);
						
						//insert in jobsmaster with immediate/scheduled run..
						
						if(sheduleRepeat != null && sheduleRepeat.equalsIgnoreCase("once") && enable.equalsIgnoreCase("1")) {
							// A one-time enabled run drops the stored schedule row, then inserts a
							// job with JobScheduledType 0 whose ScheduledTime is the datetime
							// parameter converted from the session's time zone to the server's
							// global zone.
							pst1 = conn.prepareStatement("Delete from schedularmaster where SchedularInfoID = ? and SiteID = ?");
							pst1.setInt(1, Old_SchedularInfoID);
							pst1.setString(2, siteID);
							del_status = pst1.executeUpdate();
							rs1.close();
							pst1.close();
							query = "delete FROM schedularmaster where SiteID="+siteID+" and SchedularInfoID="+Old_SchedularInfoID;
							sapphire_obj.replicateConfigData("All", query,telantName);
							
							// The generated key becomes SchedularID and is written explicitly into
							// the literal copy, so the copy uses the same job ID.
							pst1 = conn.prepareStatement("insert into jobsmaster (SiteID, JobName, JobPriority, JobScheduledType, ScheduledTime, SchedularInfoID, JobConfigType) values(?, ?, ?, 0, date_format(CONVERT_TZ(?,?,@@global.time_zone),'%Y-%m-%d %H:%i:%s'), ?, 2)", Statement.RETURN_GENERATED_KEYS);
							pst1.setInt(1, Integer.parseInt(siteID));
							pst1.setString(2,"Baseline Software Collection Job");
							pst1.setInt(3,Integer.parseInt(priority));
							pst1.setString(4, request.getParameter("datetime"));
							pst1.setString(5, mysqlTimezone);
							pst1.setInt(6, Old_SchedularInfoID);
							pst1.executeUpdate();
							rs1 = pst1.getGeneratedKeys();
							if(rs1.next()){
								SchedularID = rs1.getInt(1);
							}
							rs1.close();
							pst1.close();

							query = "insert into jobsmaster (SchedularID, SiteID, JobName, JobPriority, JobScheduledType, ScheduledTime, SchedularInfoID, JobConfigType) values("+SchedularID+", "+siteID+", 'Baseline Software Collection Job', "+priority+",0, date_format(CONVERT_TZ("+Sapphire.sqlLiteral(request.getParameter("datetime"))+",\""+mysqlTimezone+"\",@@global.time_zone),'%Y-%m-%d %H:%i:%s'),"+Old_SchedularInfoID+",2)";
							sapphire_obj.replicateConfigData("All", query,telantName);
						}else {
							// A recurring run inserts only when enable is "1", with
							// JobScheduledType 1 and LastSubmittedTime now(). If enable is
							// anything else, SchedularID stays 0 and no detail, lookup, audit or
							// signal work follows for this site.
							if(enable.equalsIgnoreCase("1")) {
								pst = conn.prepareStatement("insert into jobsmaster (SiteID, JobName, JobPriority, JobScheduledType, LastSubmittedTime,SchedularInfoID, JobConfigType) values(?, ?, ?, 1, now(), ?, 2)",Statement.RETURN_GENERATED_KEYS);
								pst.setInt(1,Integer.parseInt(siteID));
								pst.setString(2,"Baseline Software Collection Job");
								pst.setInt(3,Integer.parseInt(priority));
								// A new schedule (Old_SchedularInfoID 0) uses the ID returned by
								// scheduleSaving; otherwise the existing schedule ID is kept.
								if(Old_SchedularInfoID == 0)
									pst.setInt(4,returnSchedulerInfoID);
								else
									pst.setInt(4,Old_SchedularInfoID);
								pst.executeUpdate();
								rs = pst.getGeneratedKeys();
								if(rs.next()){
									SchedularID = rs.getInt(1);
								}	
								rs.close();
								pst.close();
								query = "insert into jobsmaster (SchedularID, SiteID, JobName, JobPriority, JobScheduledType, LastSubmittedTime,SchedularInfoID, JobConfigType) values("+SchedularID+", "+siteID+", 'Baseline Software Collection Job', "+priority+" ,1,now(),"+(Old_SchedularInfoID == 0 ? returnSchedulerInfoID : Old_SchedularInfoID)+",2)";
								sapphire_obj.replicateConfigData("All", query,telantName);
							}							
						}

						// Details are written only for a job created in this request. Their
						// UniqueKey is "596|@@|" followed by the softwarefileextvalues parameter,
						// e.g. "596|@@|1,4"; getSoftwareFileExtValues strips that prefix when
						// reading it back.
						if(SchedularID!=0) {
							//Inserting in jobsmasterdetail table 
							String uniqueKey = "596|@@|"+softwarefileextvalues;
							for(int j = 0; j<systemIdsArray.length;j++) {
								if(!systemIdsArray[j].isEmpty()) {
									// One detail row per system, with JobTypeID 10069 and
									// credential profile 0. The generated TaskID is carried into
									// the literal so the copy keeps the same key.
									pst = conn.prepareStatement("insert into jobsmasterdetail (SiteID, SchedularID, JobTypeID, SystemID, CredentialProfileID, UniqueKey) values(?, ?, 10069,?,0,?)",Statement.RETURN_GENERATED_KEYS);
									pst.setInt(1,Integer.parseInt(siteID));
									pst.setInt(2,SchedularID);
									pst.setInt(3,Integer.parseInt(systemIdsArray[j]));
									pst.setString(4,uniqueKey);
									pst.executeUpdate();
									int taskID = 0;
									rs= pst.getGeneratedKeys();
									if(rs.next()){
										taskID = rs.getInt(1);
									}
									rs.close();
									pst.close();
									query = "insert into jobsmasterdetail (TaskID, SiteID, SchedularID, JobTypeID, SystemID, CredentialProfileID, UniqueKey) values("+taskID+", "+siteID+", "+SchedularID+", 10069, "+systemIdsArray[j]+", 0 , "+Sapphire.sqlLiteral(uniqueKey)+")";
									sapphire_obj.replicateConfigData("All", query,telantName);
								}
							}
							///Inserting in jobsmasterlookup table
							pst = conn.prepareStatement("insert into jobsmasterlookup(SiteID, SchedularID, JobParamID, JobParamValue) values(?, ?, ?, ?)");
							// The first lookup row stores the same UniqueKey under JobParamID 596.
							pst.setInt(1, Integer.parseInt(siteID));
							pst.setInt(2, SchedularID);
							pst.setInt(3, 596);
							pst.setString(4, uniqueKey);
							status = pst.executeUpdate();
							pst.close();
							query = "insert into jobsmasterlookup(SiteID, SchedularID,JobParamID,JobParamValue) values("+siteID+", "+SchedularID+",596, "+Sapphire.sqlLiteral(uniqueKey)+")";
							sapphire_obj.replicateConfigData("All", query,telantName);
							
							// One prepared insert is reused for each inclusion profile under
							// JobParamID 597. getInclusionProfiles later resolves names by
							// matching JobParamValue against profile IDs.
							pst = conn.prepareStatement("insert into jobsmasterlookup(SiteID, SchedularID, JobParamID, JobParamValue) values(?, ?, ?, ?)");
							pst.setInt(1, Integer.parseInt(siteID));
							pst.setInt(2, SchedularID);
							pst.setInt(3, 597);
							String newInclusionProfiles = "";
							// Profile IDs are extracted with the same "$" rule used when the
							// system IDs were gathered.
							for(int profileCount = 0; profileCount<inclusionProfiles.length;profileCount++) {	
								String profileID="";
								if(inclusionProfiles[profileCount].contains("$")) {
									profileID = inclusionProfiles[profileCount].split("\\$")[1];
								}else {
									profileID = inclusionProfiles[profileCount];
								}
								pst.setString(4, profileID);
								status = pst.executeUpdate();
								// Re-read after each insert, so the value left after the loop
								// lists every profile now stored for the new job, and that full
								// list is compared with the old one.
								newInclusionProfiles = getInclusionProfiles(conn, NumberUtils.toInt(siteID), SchedularID);
								query = "insert into jobsmasterlookup(SiteID, SchedularID,JobParamID,JobParamValue) values("+siteID+", "+SchedularID+",597, "+Sapphire.sqlLiteral(profileID)+")";  
								sapphire_obj.replicateConfigData("All", query,telantName);
							}
							pst.close();
							if(!oldInclusionProfiles.equalsIgnoreCase(newInclusionProfiles)) {
								auditlogConfigDetail = new AuditlogConfigDetail(Integer.parseInt(siteID), SOFTWARE_BLACKLISTING_SETTINGS_AUDIT_ID, 0, i18n.tr("Inclusion Host Profiles"), oldInclusionProfiles, newInclusionProfiles, userID, ipAddress, 2, i18n.tr("Software Blacklisting Settings"));
								auditList.add(auditlogConfigDetail);
							}

							// The extension meanings are read back from the detail rows just
							// written, so the audit compares the stored values rather than the raw
							// parameter.
							String newSoftwareFileExtensions = getSoftwareFileExtValues(conn, NumberUtils.toInt(siteID), SchedularID);
							if(!oldSoftwareFileExtValues.equalsIgnoreCase(newSoftwareFileExtensions)) {
								auditlogConfigDetail = new AuditlogConfigDetail(Integer.parseInt(siteID), SOFTWARE_BLACKLISTING_SETTINGS_AUDIT_ID, 0, i18n.tr("Software File Extensions"), oldSoftwareFileExtValues, newSoftwareFileExtensions, userID, ipAddress, 2, i18n.tr("Software Blacklisting Settings"));
								auditList.add(auditlogConfigDetail);
							}
							// Sent once for each site that got a new job, after its detail and
							// lookup rows are written.
							SignalClient obj1 = new SignalClient();
							obj1.SendSignal(5001, 4);
						}
					}
				}
				
				// A single insert through the connection-based overload covers every site's
				// entries, and is skipped when nothing changed.
				if (!auditList.isEmpty()) {
					sapObj1.insertAuditLog(auditList, conn);
				}
				
				// The same message is written however many sites were processed or jobs created.
				response.getWriter().write("Updated successfully");
			}else if( request.getParameter("UpdateProfileStatus")!= null){
				String query = "";
				String pStatus = request.getParameter("profileStatus") ;
				String oldProfileStatus = "";
				String old_val = "";
				String new_val = "";
				String profileName = "";
				String replicateQuery="";
				
				// ruleID is split by itam into a map from site ID to profile IDs. Every step below
				// repeats once per site.
				HashMap<Integer, ArrayList<String>> sitePolicy=itam.siteIDAndProfileIDSeparator(request.getParameter("ruleID"));
				Set<Integer> keys = sitePolicy.keySet();
				for (Integer key : keys) {
					
					// This local update has no site filter; the literal copy that follows targets
					// only the current site key.
					pst1 = conn.prepareStatement("UPDATE configsettings SET SettingValue=now() WHERE SettingKEY=?");
					pst1.setString(1, BLACKLIST_PROFILE_LAST_UPDATED_TIME);
					pst1.executeUpdate();
					pst1.close();
					
					replicateQuery="UPDATE configsettings SET SettingValue=now() WHERE SettingKEY=\""+BLACKLIST_PROFILE_LAST_UPDATED_TIME+"\"";
					sapphire_obj.replicateConfigData(""+key, replicateQuery,telantName);
					
					// Profile IDs for the site are joined with commas so find_in_set can match
					// them in one statement.
					String profileid = sitePolicy.get(key).stream().collect(Collectors.joining(","));
					// Disabling (status "0") sets both columns 173 and 176; any other status sets
					// only 173.
					if(pStatus.equals("0")){
					query = "update imsprofilevalues set profilevalues="+Sapphire.sqlLiteral(request.getParameter("profileStatus"))+" where find_in_set(profileid, "+Sapphire.sqlLiteral(profileid)+") and siteid in ("+key+") and columnid in(173,176)";
					}else{
						query = "update imsprofilevalues set profilevalues="+Sapphire.sqlLiteral(request.getParameter("profileStatus"))+" where find_in_set(profileid, "+Sapphire.sqlLiteral(profileid)+") and siteid in ("+key+") and columnid=173";
							}
					// Prepared once per site. The site and column 173 are bound once, and the
					// profile ID is rebound for each profile; when several rows return, the last
					// one sets the old status and name.
					pst1 = conn.prepareStatement("select i.ProfileValues,im.ProfileName from imsprofilevalues i inner join imsprofilemaster im where  i.profileid=? and im.profileId=? and find_in_set(i.siteid,?) and find_in_set(im.siteid,?) and i.columnid=?");
					pst1.setInt(3, key);
					pst1.setInt(4, key);
					pst1.setString(5, "173");
					String[] profileIdArray = profileid.split(",");
					for(String profileID : profileIdArray){
						pst1.setString(1, profileID);
						pst1.setString(2, profileID);
						rs = pst1.executeQuery();
						while(rs.next()){
							oldProfileStatus = rs.getString(1);
							profileName = rs.getString(2);
						}
						// Audits only a real change, labelling a stored 1 as Enabled and any other
						// number as Disabled. The profile ID is the audited object and the profile
						// name is the section.
						if(!oldProfileStatus.equals(pStatus)){
							old_val = Integer.parseInt(oldProfileStatus) == 1?"Enabled": "Disabled";
							new_val = Integer.parseInt(pStatus) == 1?"Enabled" : "Disabled";
							
							auditlogConfigDetail = new AuditlogConfigDetail(key, 77, Integer.parseInt(profileID), i18n.tr("Profile State"), old_val, new_val, userID, ipAddress, 2, profileName);
							auditList.add(auditlogConfigDetail);
						}	
					}
					rs.close();
					pst1.close();
					
					// Entries are inserted per site through the tenant-name overload, then cleared
					// so the next site does not insert them again.
					if (!auditList.isEmpty()) {
						sapObj1.insertAuditLog(auditList, telantName);
						auditList.clear();
					}
					
						// Local counterpart of the literal built above, but it chooses columns by
						// testing for "1" (only 173) instead of "0", and it matches site and
						// columns with find_in_set.
						pst1 = conn.prepareStatement("update imsprofilevalues set profilevalues=? where  find_in_set(profileid, ?) and find_in_set(siteid,?) and find_in_set(columnid, ?)");
						pst1.setString(1, request.getParameter("profileStatus"));
						pst1.setString(2, profileid);
						pst1.setInt(3, key);
						if(pStatus.equals("1")){
							pst1.setString(4, "173");
						}else{
						pst1.setString(4, "173,176");
						}
						pst1.executeUpdate();
						pst1.close();
						sapphire_obj.replicateConfigData(""+key, query,telantName);
				}
				response.getWriter().write("Updated successfully");
			}else if(request.getParameter("softwareInstallBlocker") != null ){
				
				// The install-blocker branch runs as one transaction: find or create the type-2
				// policy for the site and name, clear or drop its old contents, insert the file
				// list, then commit. It writes no response body.
				boolean fileConfigured=true;
				String siteID = request.getParameter("siteID"), configuredFileList = request.getParameter("configuredFileList"), policy_Name = request.getParameter("policy_Name"), replicateQuery = "";
				int policy_ID =0;
				try {
					// connection auto commit is made false
					conn.setAutoCommit(false);
					// A policy of type 2 is identified by site and name; policy_ID stays 0 when
					// none exists.
					pst = conn.prepareStatement("SELECT policy_id FROM software_meter_policy_master WHERE siteid=? AND policy_Name=? AND type=2");
					pst.setString(1, siteID);
					pst.setString(2, policy_Name);
					rs = pst.executeQuery();
					if(rs.next()){
						policy_ID = rs.getInt(1);
					}
					rs.close();
					pst.close();

					// A new policy takes its generated ID, which is then written explicitly into
					// the literal copy.
					if(policy_ID == 0){
						pst = conn.prepareStatement("INSERT INTO software_meter_policy_master(siteid,policy_name,type) VALUES(?,?,2)",Statement.RETURN_GENERATED_KEYS);
						pst.setString(1, siteID);
						pst.setString(2, policy_Name);
						pst.executeUpdate();
						rs = pst.getGeneratedKeys();
						while(rs.next()){
							policy_ID = rs.getInt(1);
						}
						rs.close();
						pst.close();
						// This overload of replicateConfigData is given the transaction's own
						// connection rather than the tenant name.
						replicateQuery = "INSERT INTO software_meter_policy_master(siteid,policy_name,type,policy_id) VALUES("+ Sapphire.sqlLiteral(siteID) +"," + Sapphire.sqlLiteral(policy_Name) +",2,"+ policy_ID + ")"; 
						sapObj1.replicateConfigData(siteID, replicateQuery, conn);
					}else {
						// For an existing policy, an empty file list deletes the master row and
						// skips the inserts below. A non-empty list deletes the old detail rows so
						// the list is fully rewritten.
						if(configuredFileList.trim().length() == 0){
							fileConfigured = false;
							pst = conn.prepareStatement("DELETE FROM software_meter_policy_master WHERE siteid=? AND policy_id=?");
							pst.setString(1, siteID);
							pst.setInt(2, policy_ID);
							pst.executeUpdate();
							pst.close();
							replicateQuery = "DELETE FROM software_meter_policy_master WHERE siteid=" + Sapphire.sqlLiteral(siteID) + " AND policy_id=" + policy_ID;
							sapObj1.replicateConfigData(siteID, replicateQuery, conn);
						}else{
							pst = conn.prepareStatement("DELETE FROM software_meter_policy_details WHERE siteid=? AND policy_id=?");
							pst.setString(1, siteID);
							pst.setInt(2, policy_ID);
							pst.executeUpdate();
							pst.close();
							replicateQuery = "DELETE FROM software_meter_policy_details WHERE siteid=" + Sapphire.sqlLiteral(siteID) + " AND policy_id=" + policy_ID;
							sapObj1.replicateConfigData(siteID, replicateQuery, conn);
						}
					}
					if(fileConfigured) {
						// Entries are separated by "|--|", and each one is
						// "installerType|-@@-|processName", e.g. "msi|-@@-|setup.exe" stores
						// installer_type msi and process_name setup.exe.
						String[] fileArray = configuredFileList.split("\\|--\\|");

						pst = conn.prepareStatement("INSERT INTO software_meter_policy_details(siteid,policy_id,process_name,installer_type) VALUES(?,?,?,?)");
						for(String fileData :fileArray){
							// Blank entries, such as the one left by a trailing separator, are
							// skipped. A newly created policy sent with an empty list therefore
							// ends up with no detail rows.
							if(fileData.trim().length() > 0){
								pst.setString(1, siteID);
								pst.setInt(2, policy_ID);
								pst.setString(3, fileData.split("\\|-@@-\\|")[1]);
								pst.setString(4, fileData.split("\\|-@@-\\|")[0]);
								pst.executeUpdate();
								replicateQuery = "INSERT INTO software_meter_policy_details(siteid,policy_id,process_name,installer_type) VALUES(" + Sapphire.sqlLiteral(siteID) + "," + policy_ID + "," + Sapphire.sqlLiteral(fileData.split("\\|-@@-\\|")[1]) + "," + Sapphire.sqlLiteral(fileData.split("\\|-@@-\\|")[0]) + ")"; 
								sapObj1.replicateConfigData(siteID, replicateQuery, conn);
							}
						}
						pst.close();
					}
					// Commits every local insert and delete of this branch together. Any exception
					// instead reaches the rollback below, and the error is only logged.
					conn.commit();
				}catch (Exception e) {
					if (conn != null) {
						try {
							conn.rollback();
						} catch (SQLException ex) {
							logger.error("In SoftwareManagement.java :: connection rollback error" + ex.getMessage());
						}
					}
					logger.error("In SoftwareManagement.java ***** softwareInstallBlocker" + e.getMessage());
					StackTraceElement[] stackTrace = null;
					stackTrace = e.getStackTrace();
					for (int i = 0; i < stackTrace.length; i++) {
						logger.error(stackTrace[i].toString());
					}
				} 
			}else if(request.getParameter("deleteIMSProfileIds") != null ){
				boolean result=false;
				// profileIDs is a comma list of "siteID$profileID" pairs, e.g. "2$15,2$16" means
				// profiles 15 and 16 at site 2.
				String[] profileIdArray = request.getParameter("profileIDs").split(",");
				String profileName = "";
				
				for(String profileID : profileIdArray){
					// The part before "$" must be an integer site ID, and a pair without "$"
					// throws on the index. Either failure reaches the outer catch before anything
					// is deleted.
					String[] profileId = profileID.split("\\$");
					pst = conn.prepareStatement("select ProfileName from imsprofilemaster where profileid=? and find_in_set(siteid, ?)");
					pst.setString(1, profileId[1]);
					pst.setInt(2,Integer.parseInt(profileId[0]));
					rs = pst.executeQuery();
					while(rs.next()){
						profileName = rs.getString(1);
					}
					rs.close();
					pst.close();
					
					// Names are read and deletion audit entries (action 3, "--" as label and
					// values) are built before deleteIMSProfileIDs runs, using the name read for
					// each pair.
					auditlogConfigDetail = new AuditlogConfigDetail(Integer.parseInt(profileId[0]), 77, Integer.parseInt(profileId[1]), "--", "--", "--",  userID, ipAddress, 3, profileName);
					auditList.add(auditlogConfigDetail);
		}
				// The whole original parameter is handed over, so the helper receives the same
				// "siteID$profileID" list.
				result = itam.deleteIMSProfileIDs(request.getParameter("profileIDs"), telantName);
				
				// Audit entries are inserted whether or not the deletion reports success.
				if (!auditList.isEmpty()) {
					sapObj1.insertAuditLog(auditList, conn);
				}
				
				if(result){
					response.getWriter().write("true");
				}else{
					response.getWriter().write("false");
				}
			}
		}catch (Exception e){
			// Logs the message and each stack frame but writes no response, so a failing request
			// gets an empty body or no redirect.
			logger.error("In SoftwareManagement ***** " + e.getMessage());
			StackTraceElement[] stackTrace = null;
			stackTrace = e.getStackTrace();
			for (int i=0; i < stackTrace.length; i++) {
				logger.error(stackTrace[i].toString());
			}
		}finally{
		// Closes the two shared statements and the connection. Closing a JDBC statement that a
		// branch already closed has no effect, and any close error is only logged.
		try{
			if(pst!=null)
				pst.close();
			if(pst1!=null)
				pst1.close();
			if(conn!=null)
				conn.close();
		}catch(Exception e){
			logger.error("In finally catch of SoftwareManagement ***** "+e.getMessage());
		}	}
		return;
	}
	
	/**
	 * Returns the comma-joined meanings of the file-extension values saved for one site's
	 * scheduler job, or "" when no detail row exists or a query fails.
	 */
	private String getSoftwareFileExtValues(Connection conn, int siteId, int schdularId){
		String softwareFileExtensions = "";
		String selectedFileExtensions = "";
		// Strips the "596|@@|" prefix that doPost puts on UniqueKey, leaving the raw value list,
		// e.g. "596|@@|1,4" becomes "1,4".
		String query = "Select replace(uniquekey,'596|@@|','') from jobsmasterdetail jd where jobtypeid=10069 and jd.siteid=? and jd.schedularid=?";
		try(PreparedStatement pstmt = conn.prepareStatement(query)){
			pstmt.setInt(1, siteId);
			pstmt.setInt(2, schdularId);
			ResultSet rs = pstmt.executeQuery();
			// Every detail row of one job carries the same UniqueKey when written by doPost, so
			// keeping the last row's value loses nothing.
			while(rs.next()){
				selectedFileExtensions = rs.getString(1);
			}
			rs.close();			
			// Without a stored value the lookup is skipped and "" is returned.
			if (!selectedFileExtensions.isEmpty()){
				// Each value in the list is translated through lookup table 200, and the meanings
				// are joined with commas in the order the query returns them.
				query = "Select meaning from lookuptablesdetail where tableid=200 and find_in_set(value, ?)";
				PreparedStatement extPstmt = conn.prepareStatement(query);
				extPstmt.setString(1, selectedFileExtensions);
				rs = extPstmt.executeQuery();
				while(rs.next()) {
					softwareFileExtensions = softwareFileExtensions.equals("")?rs.getString(1):softwareFileExtensions+","+rs.getString(1);
				}
				rs.close();
				extPstmt.close();
			}
		}catch (Exception exception) {
			logger.error("In  catch of SoftwareManagement.java  getSoftwareFileExtValues method***** "+ exception.getMessage(),exception);
		}
		return softwareFileExtensions;
	}
	
	/**
	 * Returns the comma-joined names of the inclusion profiles linked to a scheduler job at one
	 * site, or "" when there are none or the query fails.
	 */
	private String getInclusionProfiles(Connection conn, int siteID, int schedulerId) {
		String inclusionProfiles = "";
		// Links a lookup row to a profile when its JobParamValue equals the profile ID at the same
		// site, and only profiles with tableid 27 are included.
		String query = "SELECT ipm.profilename FROM imsprofilemaster ipm INNER JOIN jobsmasterlookup jml ON jml.siteId=ipm.siteId AND jml.jobparamvalue=ipm.profileid WHERE \n" 
						+ "ipm.tableid=27 AND jml.schedularid=? AND jml.siteId=?";	
		try(PreparedStatement pstmt = conn.prepareStatement(query)){
			pstmt.setInt(1, schedulerId);
			pstmt.setInt(2, siteID);
			ResultSet rs = pstmt.executeQuery();
			while(rs.next()) {
				inclusionProfiles = inclusionProfiles.equals("") ? rs.getString(1):(inclusionProfiles+","+rs.getString(1));
			}
			rs.close();
		}catch (Exception exception) {
			logger.error("In  catch of SoftwareManagement.java  getInclusionProfiles method***** "+ exception.getMessage(),exception);
		}
		return inclusionProfiles;
	}
	
	/**
	 * Asks the stored procedure for the systems of one profile at one site and returns its output
	 * text, or "" on failure.
	 */
	private String getSystemIds(Connection conn, String siteID, String ProfileID) {
		StringJoiner systemId = new StringJoiner(",");
		// The procedure writes its result into the MySQL user variable @getWindowsSystem, which is
		// readable only on this same connection, so the follow-up SELECT runs on conn.
		String queryToExecute = "call GetSystembasedschedularid(4,?,?,00,'1',@getWindowsSystem)";
		try(PreparedStatement pstmt = conn.prepareStatement(queryToExecute)){
			pstmt.setString(1, siteID);
			pstmt.setString(2, ProfileID);			 
			pstmt.execute();
			
			// A SELECT of a user variable returns one row, so the joiner normally holds the
			// procedure's single output value, which doPost splits again on commas.
			try(PreparedStatement pstmt2 = conn.prepareStatement("select @getWindowsSystem");
			   ResultSet rs2 = pstmt2.executeQuery()) {
				while(rs2.next()){
					systemId.add(rs2.getString(1));
				}
			}
		}catch (Exception exception) {
			logger.error("In  catch of SoftwareManagement.java  getSystemIds method***** "+ exception.getMessage(),exception);
		}
		return systemId.toString();
	}
}
