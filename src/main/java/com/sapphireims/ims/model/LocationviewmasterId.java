/*
 * Holds the two-part key of a location, its location ID and root ID, as an embeddable JPA id.
 * equals and hashCode both use exactly these two ints, so keys compare by value.
 */
package com.sapphireims.ims.model;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Embeddable;

/** The key of a location: the location and the root of its tree. */
@Embeddable
public class LocationviewmasterId implements Serializable
{
	private static final long serialVersionUID = 1L;

	@Column(name = "LocationID")
	private int locationId;

	@Column(name = "RootID")
	private int rootId;

	public int getLocationId()
	{
		return locationId;
	}

	public int getRootId()
	{
		return rootId;
	}

	/**
	 * instanceof is false for null, so equals(null) returns false without a separate check.
	 */
	public boolean equals(Object other)
	{
		return other instanceof LocationviewmasterId && ((LocationviewmasterId) other).locationId == locationId
				&& ((LocationviewmasterId) other).rootId == rootId;
	}

	public int hashCode()
	{
		return Objects.hash(locationId, rootId);
	}
}
