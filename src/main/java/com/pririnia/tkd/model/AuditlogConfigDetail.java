/*
 * Carries one audit log entry as twelve values set only by the constructors. The class has getters
 * and no setters, so an entry does not change once built.
 */
package com.pririnia.tkd.model;

/**
 * One audit entry: what changed on which entity of a site, by whom and from where.
 * Action: 1 add, 2 edit, 3 delete.
 */
public class AuditlogConfigDetail
{
	private int siteID;
	private int categoryID;
	private int entityID;
	private String fieldName;
	private String oldValue;
	private String newValue;
	private int userID;
	private String ipAddress;
	/**
	 * Stored as given; no check keeps it within the listed codes.
	 */
	private int actionType;
	private String entityName;
	/**
	 * Defaults to 0 through the ten-argument constructor.
	 */
	private int referenceID;
	private String userComment;

	/**
	 * Arguments are stored unchecked, including null strings for fieldName, oldValue, newValue,
	 * ipAddress and entityName.
	 */
	public AuditlogConfigDetail(int siteID, int categoryID, int entityID, String fieldName, String oldValue, String newValue,
			int userID, String ipAddress, int actionType, String entityName)
	{
		// Delegates to the full constructor with referenceID 0 and userComment "", so
		// getUserComment never returns null for entries built this way.
		this(siteID, categoryID, entityID, fieldName, oldValue, newValue, userID, ipAddress, actionType, entityName, 0, "");
	}

	public AuditlogConfigDetail(int siteID, int categoryID, int entityID, String fieldName, String oldValue, String newValue,
			int userID, String ipAddress, int actionType, String entityName, int referenceID, String userComment)
	{
		this.siteID = siteID;
		this.categoryID = categoryID;
		this.entityID = entityID;
		this.fieldName = fieldName;
		this.oldValue = oldValue;
		this.newValue = newValue;
		this.userID = userID;
		this.ipAddress = ipAddress;
		this.actionType = actionType;
		this.entityName = entityName;
		this.referenceID = referenceID;
		this.userComment = userComment;
	}

	public int getSiteID() { return siteID; }
	public int getCategoryID() { return categoryID; }
	public int getEntityID() { return entityID; }
	public String getFieldName() { return fieldName; }
	public String getOldValue() { return oldValue; }
	public String getNewValue() { return newValue; }
	public int getUserID() { return userID; }
	public String getIpAddress() { return ipAddress; }
	public int getActionType() { return actionType; }
	public String getEntityName() { return entityName; }
	public int getReferenceID() { return referenceID; }
	public String getUserComment() { return userComment; }
}
