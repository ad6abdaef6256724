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

	public Map<String, String> getSubNavigationBar(final I18n i18n, final String currentPage);

	Map<String, String> getSubNavigationBar(I18n i18n, String type, String cveStatus);

	Map<String, String> getProfilesFromWizard(Map<String, String> requestParameterMap);

	Map<String, Object> getVulnerabilityDetailsGridData(Map<String, String> requestParameterMap, int secFeature, I18n i18n);

	String getcustomizeColumns(final String selectedAppStore, final I18n i18n);

	String getcustomizeColumnsGridFormation(final String selectedAppStore, final I18n i18n, String currentPage,
			String module);

	Map<String, Object> getPatchDeployDetails(Map<String, String> requestParameterMap, String customerID, I18n i18n,
			String secFeature, String patchValue, String searchPattern, String type);

	List<Map<String, String>> getInclusionDomains(final String domainType);

	Map getProfileTypes(I18n i18n);


	List<Map<String, String>> getOUTreeForPatchManagement(Map<String, String> requestParameterMap, I18n i18n);

	/**
	 * Customer id is an int here, while most other methods take it as a String. Callers holding
	 * the String form must convert it.
	 */
	Locationviewmaster getLocationData(int locationId, int customerId);
	 /**
	  * Both on-demand deploy methods return nothing, so the call itself gives the caller no
	  * result.
	  */
	 public void performWindowsPatchDeployOnDemandOperation(String[] selectedList, final String scheduledPageFlag);
	 public void performLinuxPatchDeployOnDemandOperation(String[] selectedList, final String scheduledPageFlag);
	 
	Map<String, Object> getInstalledPatchesDetails(Map<String, String> requestParameterMap, I18n i18n,
			String secFeature, String patchValue,String SearchPattern);
	List<Map<String, String>> getInclusionProfiles(final Map<String, String> requestParameterMap);
	List<Map<String, String>> getExclusionProfiles(final Map<String, String> requestParameterMap);
	List<Map<String, String>> getCriticalProfiles(final Map<String, String> requestParameterMap);
	
	List<String> getSelectedInclusionProfiles(String customerID, String configModule,int secfeature);
	List<String> getSelectedExclusionProfiles(String customerID, String configModule,int secfeature);
	List<String> getSelectedCriticalProfiles(String customerID, String configModule,int secfeature);
	
	Map getPatchScanGridData(Map<String, String> requestParameterMap, int secFeature, I18n i18n);
	Map getClassification(I18n i18n);
	Map getDateTemplates(I18n i18n);
	Map getProductList(I18n i18n);
	
	Map getMissingPatchesGridData(Map<String, String> requestParameterMap, int secFeature, I18n i18n);
	void determineColumnsToDisplay(Map<String, String> requestParameterMap);
	public String getDynamicColumnNamesForMissingPatches(Map<String, String> requestParameterMap);
	Map getLinuxOSTypes(I18n i18n);
	boolean updatePatchProfileStatus(Map<String, String> requestParameterMap);
	String getDynamicColumnsNamesForPatchScan(final Map<String, String> requestParameterMap);
	public void determiningColumnsNamesforPatchScan(final Map<String, String> requestParameterMap);
	List<String> getTimeScale();
	Map<String, String> getScanTime(String configModule, String customerID);
	
	void setProfileDetails(final PatchProfile patchProfileForm, String customerID);
	void savePatchProfileDetails(final PatchProfile patchProfile, String customerId);
	/**
	 * Returns nothing, so the Model parameter is the only output channel in the signature. Size
	 * and sort column are ints, and page and sortOrder are Strings.
	 */
	void getConfiguredProfiles(final Model model, String page, int size, int sortColumn, String sortOrder,
			int osTypeSelect, int statusSelect, int typeSelect, String serachString, int feature, String customerId);

	
	void getCustomPatchDetails(final Map<String, String> requestParameterMap);
	/**
	 * Like getLocationData, this and the profile name validation take an int customer id rather
	 * than a String.
	 */
	boolean deleteCustomPatchProfile(int customPatchProfileId, int customerId, String createdBy);
	boolean PatchManProfileNameValidation(final int customerId, final String orgName, final String profileName);
	String gettingPatchScanStatusValue(Map<String,String> requestParameterMap);
	
	List<String> getErrorDescriptions(Map<String, String> requestParameterMap);
	Timestamp getLatestCabfiledate(int type);
	String getLatestCabfileChecksum(int type);
}
