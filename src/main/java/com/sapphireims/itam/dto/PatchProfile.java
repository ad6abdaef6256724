/*
 * Holds the values of one patch scan or patch deploy profile and lays them out, for saving, as a
 * map from imstablesdetail column ID to text. The two enums give the column IDs: scan columns run
 * 401 to 420 and deploy columns 421 to 439, and deploy has no system type column.
 * getConfigMapPatchScan and getConfigMapPatchDeploy each read the same fields into a fresh map in
 * enum order, and nothing here chooses between them by tableID. profileId and tableID go into
 * neither map.
 */
package com.sapphireims.itam.dto;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A saved filter profile of the patch scan (imsprofilemaster TableID 43) or patch deploy
 * (TableID 44) page: the form of the profile pop-up and its values by column.
 */
public class PatchProfile
{
	/** The columns (imstablesdetail.ColumnID) of a scan profile, table 43. */
	public enum PATCH_SUMMARY_COLUMNIDS
	{
		/**
		 * IDs run 401 to 420, one apart, and getConfigMapPatchScan puts them into its map in this
		 * same order; a new column needs both an entry here and a put there.
		 */
		PATCH_PAGE_TYPE(401),
		PATCH_TYPE_VALUE(402),
		ACCESS_TYPE(403),
		PATCH_CREATED_BY(404),
		PATCH_TYPE(405),
		PATCH_PROFILE_NAME(406),
		PATCH_PROFILE_DESCRIPTION(407),
		PATCH_DEVICE_CATEGORY_ID(408),
		PATCH_DOMAIN_NAME(409),
		PATCH_OS(410),
		PATCH_LOCATION_ID(411),
		SITE_ID(412),
		ORGANIZATION_UNIT(413),
		PATCH_SCAN_TIME(414),
		PATCH_TIME_SCALE(415),
		/**
		 * PATCH_SYSTEM_TYPE exists only in the scan list, so systemType is saved for scan profiles
		 * only.
		 */
		PATCH_SYSTEM_TYPE(416),
		SEARCH_FILTER(417),
		SEARCH_FILTER_VALUE(418),
		CRITERIA_ARR(419),
		PATCH_ERROR_DESCRIPTION(420);

		/**
		 * The ID is fixed per constant at declaration, and getColumnId is the only way the maps
		 * read it.
		 */
		private final int columnId;

		PATCH_SUMMARY_COLUMNIDS(int columnId)
		{
			this.columnId = columnId;
		}

		public int getColumnId()
		{
			return columnId;
		}
	}

	/** The columns (imstablesdetail.ColumnID) of a deploy profile, table 44. */
	public enum PATCH_DEPLOY_COLUMNIDS
	{
		/**
		 * IDs run 421 to 439, nineteen columns one apart. With no system type column, the IDs from
		 * SEARCH_FILTER on sit one lower than the scan offsets suggest: SEARCH_FILTER is 436, not
		 * 437, while the scan list's is 401 plus 16, or 417.
		 */
		PATCH_PAGE_TYPE(421),
		PATCH_TYPE_VALUE(422),
		ACCESS_TYPE(423),
		PATCH_CREATED_BY(424),
		PATCH_TYPE(425),
		PATCH_PROFILE_NAME(426),
		PATCH_PROFILE_DESCRIPTION(427),
		PATCH_DEVICE_CATEGORY_ID(428),
		PATCH_DOMAIN_NAME(429),
		PATCH_OS(430),
		PATCH_LOCATION_ID(431),
		SITE_ID(432),
		ORGANIZATION_UNIT(433),
		PATCH_SCAN_TIME(434),
		PATCH_TIME_SCALE(435),
		SEARCH_FILTER(436),
		SEARCH_FILTER_VALUE(437),
		CRITERIA_ARR(438),
		PATCH_ERROR_DESCRIPTION(439);

		private final int columnId;

		PATCH_DEPLOY_COLUMNIDS(int columnId)
		{
			this.columnId = columnId;
		}

		public int getColumnId()
		{
			return columnId;
		}
	}

	/**
	 * siteId and organizationUnit are ints, so an unset one is 0, and the maps store it as "0"
	 * rather than null.
	 */
	private int siteId;
	/**
	 * profileId and tableID are carried with the profile, but neither config map reads them.
	 */
	private int profileId;
	/**
	 * tableID is not checked against the enums; nothing here ties 43 or 44 to either map method.
	 */
	private int tableID;
	private int organizationUnit;
	private String categoryID;
	private String domainName;
	private String os;
	private String locationID;
	private String pageType;
	private String type;
	private String patchTypeValue;
	private String errorDescription;
	/**
	 * timeScale, scanTime, searchFilter, searchFilterValue and criteriaArr are stored as given;
	 * nothing here parses or checks their text.
	 */
	private String timeScale;
	private String scanTime;
	private String searchFilter;
	private String searchFilterValue;
	private String criteriaArr;
	/**
	 * Read only by getConfigMapPatchScan, so a deploy profile's map leaves it out.
	 */
	private String systemType;
	private String createdBy;
	private String profileName;
	private String description;
	/**
	 * As with every String field here, accessType may be null; the maps then hold its key with a
	 * null value rather than dropping it.
	 */
	private String accessType;

	/** The values to save, by column of table 43. */
	public Map<Integer, String> getConfigMapPatchScan()
	{
		// LinkedHashMap keeps the order of the puts, which follows the enum order; a repeated ID
		// would replace the earlier value, but each ID here is distinct.
		Map<Integer, String> values = new LinkedHashMap<>();
		values.put(PATCH_SUMMARY_COLUMNIDS.PATCH_PAGE_TYPE.getColumnId(), pageType);
		values.put(PATCH_SUMMARY_COLUMNIDS.PATCH_TYPE_VALUE.getColumnId(), patchTypeValue);
		values.put(PATCH_SUMMARY_COLUMNIDS.ACCESS_TYPE.getColumnId(), accessType);
		values.put(PATCH_SUMMARY_COLUMNIDS.PATCH_CREATED_BY.getColumnId(), createdBy);
		values.put(PATCH_SUMMARY_COLUMNIDS.PATCH_TYPE.getColumnId(), type);
		values.put(PATCH_SUMMARY_COLUMNIDS.PATCH_PROFILE_NAME.getColumnId(), profileName);
		values.put(PATCH_SUMMARY_COLUMNIDS.PATCH_PROFILE_DESCRIPTION.getColumnId(), description);
		values.put(PATCH_SUMMARY_COLUMNIDS.PATCH_DEVICE_CATEGORY_ID.getColumnId(), categoryID);
		values.put(PATCH_SUMMARY_COLUMNIDS.PATCH_DOMAIN_NAME.getColumnId(), domainName);
		values.put(PATCH_SUMMARY_COLUMNIDS.PATCH_OS.getColumnId(), os);
		values.put(PATCH_SUMMARY_COLUMNIDS.PATCH_LOCATION_ID.getColumnId(), locationID);
		// String.valueOf turns siteId 3 into "3" under key 412, and an unset siteId into "0".
		values.put(PATCH_SUMMARY_COLUMNIDS.SITE_ID.getColumnId(), String.valueOf(siteId));
		values.put(PATCH_SUMMARY_COLUMNIDS.ORGANIZATION_UNIT.getColumnId(), String.valueOf(organizationUnit));
		values.put(PATCH_SUMMARY_COLUMNIDS.PATCH_SCAN_TIME.getColumnId(), scanTime);
		values.put(PATCH_SUMMARY_COLUMNIDS.PATCH_TIME_SCALE.getColumnId(), timeScale);
		values.put(PATCH_SUMMARY_COLUMNIDS.PATCH_SYSTEM_TYPE.getColumnId(), systemType);
		values.put(PATCH_SUMMARY_COLUMNIDS.SEARCH_FILTER.getColumnId(), searchFilter);
		values.put(PATCH_SUMMARY_COLUMNIDS.SEARCH_FILTER_VALUE.getColumnId(), searchFilterValue);
		values.put(PATCH_SUMMARY_COLUMNIDS.CRITERIA_ARR.getColumnId(), criteriaArr);
		// The error description goes last, under 420, matching its place at the end of the enum.
		values.put(PATCH_SUMMARY_COLUMNIDS.PATCH_ERROR_DESCRIPTION.getColumnId(), errorDescription);
		return values;
	}

	/** The values to save, by column of table 44. */
	public Map<Integer, String> getConfigMapPatchDeploy()
	{
		// Same fields as the scan map but keyed by deploy IDs, with systemType left out: a profile
		// with siteId 3 gives "3" under 432.
		Map<Integer, String> values = new LinkedHashMap<>();
		values.put(PATCH_DEPLOY_COLUMNIDS.PATCH_PAGE_TYPE.getColumnId(), pageType);
		values.put(PATCH_DEPLOY_COLUMNIDS.PATCH_TYPE_VALUE.getColumnId(), patchTypeValue);
		values.put(PATCH_DEPLOY_COLUMNIDS.ACCESS_TYPE.getColumnId(), accessType);
		values.put(PATCH_DEPLOY_COLUMNIDS.PATCH_CREATED_BY.getColumnId(), createdBy);
		values.put(PATCH_DEPLOY_COLUMNIDS.PATCH_TYPE.getColumnId(), type);
		values.put(PATCH_DEPLOY_COLUMNIDS.PATCH_PROFILE_NAME.getColumnId(), profileName);
		values.put(PATCH_DEPLOY_COLUMNIDS.PATCH_PROFILE_DESCRIPTION.getColumnId(), description);
		values.put(PATCH_DEPLOY_COLUMNIDS.PATCH_DEVICE_CATEGORY_ID.getColumnId(), categoryID);
		values.put(PATCH_DEPLOY_COLUMNIDS.PATCH_DOMAIN_NAME.getColumnId(), domainName);
		values.put(PATCH_DEPLOY_COLUMNIDS.PATCH_OS.getColumnId(), os);
		values.put(PATCH_DEPLOY_COLUMNIDS.PATCH_LOCATION_ID.getColumnId(), locationID);
		values.put(PATCH_DEPLOY_COLUMNIDS.SITE_ID.getColumnId(), String.valueOf(siteId));
		values.put(PATCH_DEPLOY_COLUMNIDS.ORGANIZATION_UNIT.getColumnId(), String.valueOf(organizationUnit));
		values.put(PATCH_DEPLOY_COLUMNIDS.PATCH_SCAN_TIME.getColumnId(), scanTime);
		// The time scale goes under 435 and the next put, the search filter, under 436, since no
		// system type ID sits between them.
		values.put(PATCH_DEPLOY_COLUMNIDS.PATCH_TIME_SCALE.getColumnId(), timeScale);
		values.put(PATCH_DEPLOY_COLUMNIDS.SEARCH_FILTER.getColumnId(), searchFilter);
		values.put(PATCH_DEPLOY_COLUMNIDS.SEARCH_FILTER_VALUE.getColumnId(), searchFilterValue);
		values.put(PATCH_DEPLOY_COLUMNIDS.CRITERIA_ARR.getColumnId(), criteriaArr);
		// The map ends with nineteen entries, one per deploy constant.
		values.put(PATCH_DEPLOY_COLUMNIDS.PATCH_ERROR_DESCRIPTION.getColumnId(), errorDescription);
		return values;
	}

	public int getSiteId()
	{
		return siteId;
	}

	public void setSiteId(int siteId)
	{
		this.siteId = siteId;
	}

	public int getProfileId()
	{
		return profileId;
	}

	public void setProfileId(int profileId)
	{
		this.profileId = profileId;
	}

	public int getTableID()
	{
		return tableID;
	}

	public void setTableID(int tableID)
	{
		this.tableID = tableID;
	}

	public int getOrganizationUnit()
	{
		return organizationUnit;
	}

	public void setOrganizationUnit(int organizationUnit)
	{
		this.organizationUnit = organizationUnit;
	}

	public String getCategoryID()
	{
		return categoryID;
	}

	public void setCategoryID(String categoryID)
	{
		this.categoryID = categoryID;
	}

	public String getDomainName()
	{
		return domainName;
	}

	public void setDomainName(String domainName)
	{
		this.domainName = domainName;
	}

	public String getOs()
	{
		return os;
	}

	public void setOs(String os)
	{
		this.os = os;
	}

	public String getLocationID()
	{
		return locationID;
	}

	public void setLocationID(String locationID)
	{
		this.locationID = locationID;
	}

	public String getPageType()
	{
		return pageType;
	}

	public void setPageType(String pageType)
	{
		this.pageType = pageType;
	}

	public String getType()
	{
		return type;
	}

	public void setType(String type)
	{
		this.type = type;
	}

	public String getPatchTypeValue()
	{
		return patchTypeValue;
	}

	public void setPatchTypeValue(String patchTypeValue)
	{
		this.patchTypeValue = patchTypeValue;
	}

	public String getErrorDescription()
	{
		return errorDescription;
	}

	public void setErrorDescription(String errorDescription)
	{
		this.errorDescription = errorDescription;
	}

	public String getTimeScale()
	{
		return timeScale;
	}

	public void setTimeScale(String timeScale)
	{
		this.timeScale = timeScale;
	}

	public String getScanTime()
	{
		return scanTime;
	}

	public void setScanTime(String scanTime)
	{
		this.scanTime = scanTime;
	}

	public String getSearchFilter()
	{
		return searchFilter;
	}

	public void setSearchFilter(String searchFilter)
	{
		this.searchFilter = searchFilter;
	}

	public String getSearchFilterValue()
	{
		return searchFilterValue;
	}

	public void setSearchFilterValue(String searchFilterValue)
	{
		this.searchFilterValue = searchFilterValue;
	}

	public String getCriteriaArr()
	{
		return criteriaArr;
	}

	public void setCriteriaArr(String criteriaArr)
	{
		this.criteriaArr = criteriaArr;
	}

	public String getSystemType()
	{
		return systemType;
	}

	public void setSystemType(String systemType)
	{
		this.systemType = systemType;
	}

	public String getCreatedBy()
	{
		return createdBy;
	}

	public void setCreatedBy(String createdBy)
	{
		this.createdBy = createdBy;
	}

	public String getProfileName()
	{
		return profileName;
	}

	public void setProfileName(String profileName)
	{
		this.profileName = profileName;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public String getAccessType()
	{
		return accessType;
	}

	public void setAccessType(String accessType)
	{
		this.accessType = accessType;
	}
}
