package com.sapphireims.ims.model;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/** A location (organization unit) of a location tree (locationviewmaster). */
@Entity
@Table(name = "locationviewmaster")
public class Locationviewmaster
{
	@EmbeddedId
	private LocationviewmasterId id;

	// the key's columns again, as the queries name them
	@Column(name = "LocationID", insertable = false, updatable = false)
	private int locationID;

	@Column(name = "RootID", insertable = false, updatable = false)
	private int rootID;

	@Column(name = "LocationName")
	private String locationName;

	@Column(name = "LocationParent")
	private Integer locationParent;

	public LocationviewmasterId getId()
	{
		return id;
	}

	public String getLocationName()
	{
		return locationName;
	}

	public Integer getLocationParent()
	{
		return locationParent;
	}
}
