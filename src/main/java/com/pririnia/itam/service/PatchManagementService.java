/*
 * Declares the service contract behind patch management screens. It covers navigation labels, grid
 * data for vulnerabilities, scans, missing, deployed and installed patches, and patch profile
 * listing, selection, saving, validation and deletion. It also covers on-demand deploy triggers
 * and the latest cab file date and checksum. The interface holds no state and fixes no call order;
 * each method's inputs come through its own parameters.
 */
package com.pririnia.itam.service;

import com.sapphireims.ims.model.Locationviewmaster;
import com.sapphireims.itam.dto.PatchProfile;

import java.sql.Timestamp;
import java.util.List;
import java.util.Map;

import org.springframework.ui.Model;
import org.xnap.commons.i18n.I18n;

/**
 * Service contract for patch management. Most methods take the raw request parameter map, and many
 * take an I18n instance for localized labels.
 */
public interface PatchManagementService {

	public Map<String, String> getSubNavigationBar(final I18n i18n, final String type);

	/**
	 * Overload of the two-argument form that adds a CVE status as a third input.
	 */
	Map<String, String> getSubNavigationBar(I18n i18n, String type, String cveStatus);

	Map<String, String> getProfilesFromWizard(Map<String, String> requestParameterMap);

	Map<String, Object> getVulnerabilityDetailsGridData(Map<String, String> requestParameterMap, int type, I18n i18n);

	String getcustomizeColumns(final String userName, final I18n i18n);

	/**
	 * The String returned by getcustomizeColumns fits the customizeColumns parameter here,
	 * alongside a time zone string and a required flag passed as text.
	 */
	String getcustomizeColumnsGridFormation(final String customizeColumns, final I18n i18n, String mysqlEquiUserTimeZone,
			String required);

	/**
	 * Location ids arrive as one String rather than a list, and the tenant and time zone are
	 * passed in with them.
	 */
	Map<String, Object> getPatchDeployDetails(Map<String, String> requestParameterMap, String coutomizedColumns, I18n i18n,
			String userID, String locationIds, String telantName, String mysqlEquiUserTimeZone);

	List<Map<String, String>> getInclusionDomains(final String siteIDs);

	Map getProfileTypes(I18n i18n);


	List<Map<String, String>> getOUTreeForPatchManagement(Map<String, String> requestParameterMap, I18n i18n);

	Locationviewmaster getLocationData(int rootID, int locationID);
	 /**
	  * Both on-demand deploy methods return nothing, so the call itself gives the caller no
	  * result.
	  */
	 public void performWindowsPatchDeployOnDemandOperation(String[] patchSystemIDs, final String telantName);
	 /**
	  * The Linux variant has the same shape as the Windows one: an array of patch system ids plus
	  * a tenant name.
	  */
	 public void performLinuxPatchDeployOnDemandOperation(String[] patchSystemIDs, final String telantName);
	 
	Map<String, Object> getInstalledPatchesDetails(Map<String, String> requestParameterMap, I18n i18n,
			String userID, String locationIds,String telantName);
	List<Map<String, String>> getInclusionProfiles(final Map<String, String> requestParameterMap);
	List<Map<String, String>> getExclusionProfiles(final Map<String, String> requestParameterMap);
	List<Map<String, String>> getCriticalProfiles(final Map<String, String> requestParameterMap);
	
	/**
	 * The three selected-profile lookups share one signature and return plain String lists, unlike
	 * the lists of maps from the three profile getters above.
	 */
	List<String> getSelectedInclusionProfiles(String profileID, String siteID,int pageType);
	List<String> getSelectedExclusionProfiles(String profileID, String siteID,int pageType);
	List<String> getSelectedCriticalProfiles(String profileID, String siteID,int pageType);
	
	/**
	 * The raw Map return type means callers must cast the values they read.
	 */
	Map getPatchScanGridData(Map<String, String> requestParameterMap, int type, I18n i18n);
	Map getClassification(I18n i18n);
	Map getDateTemplates(I18n i18n);
	Map getProductList(I18n i18n);
	
	Map getMissingPatchesGridData(Map<String, String> requestParameterMap, int type, I18n i18n);
	/**
	 * Only the request map goes in and nothing comes back, so any outcome must reach the caller
	 * through that map or the implementation's own state.
	 */
	void determineColumnsToDisplay(Map<String, String> requestParameterMap);
	public String getDynamicColumnNamesForMissingPatches(Map<String, String> requestParameterMap);
	Map getLinuxOSTypes(I18n i18n);
	boolean updatePatchProfileStatus(Map<String, String> requestParameterMap);
	/**
	 * This pair mirrors the missing-patch pair above, here for the patch scan grid.
	 */
	String getDynamicColumnsNamesForPatchScan(final Map<String, String> requestParameterMap);
	public void determiningColumnsNamesforPatchScan(final Map<String, String> requestParameterMap);
	List<String> getTimeScale();
	Map<String, String> getScanTime(String pageType, String type);
	
	void setProfileDetails(final PatchProfile profileDetails, String strParameters);
	void savePatchProfileDetails(final PatchProfile profileDetails, String type);
	/**
	 * Returns nothing, so the Model parameter is the only output channel in the signature.
	 */
	void getConfiguredProfiles(final Model model, String siteId, int tableId, int columnId, String parentReport,
			int patchTypeValueColumnId, int accessTypeColumnId, int createdByColumnId, String userName, int osTypeColumnId, String osType);

	
	/**
	 * Like determineColumnsToDisplay, it returns nothing and takes only the request map.
	 */
	void getCustomPatchDetails(final Map<String, String> requestParameterMap);
	/**
	 * This and the profile name validation take an int site id rather than a String.
	 */
	boolean deleteCustomPatchProfile(int siteId, int profileId, String createdBy);
	boolean PatchManProfileNameValidation(final int siteId, final String profileName, final String pageType);
	String gettingPatchScanStatusValue(Map<String,String> requestParameterMap);
	
	List<String> getErrorDescriptions(Map<String, String> requestParameterMap);
	/**
	 * Both cab file lookups are keyed by an int site id.
	 */
	Timestamp getLatestCabfiledate(int siteID);
	String getLatestCabfileChecksum(int siteID);
}
