/*
 * Maps a row of imsprofilemaster with JPA field access. ProfileID comes from the database identity
 * column, and TableID is a many-to-one link loaded as an Imstablesmaster. The class has only
 * getters, so code can set a profile's values only by building a new one.
 */
package com.sapphireims.ims.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/** A profile of a site (imsprofilemaster); its values are in imsprofilevalues. */
@Entity
@Table(name = "imsprofilemaster")
public class Imsprofilemaster
{
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "ProfileID")
	private int profileId;

	@Column(name = "SiteID")
	private int siteId;

	/**
	 * Eager by default as a JPA many-to-one, so loading a profile also loads its table row.
	 */
	@ManyToOne
	@JoinColumn(name = "TableID")
	private Imstablesmaster imstablesmaster;

	@Column(name = "ProfileName")
	private String profileName;

	/**
	 * JPA needs this no-argument constructor to build the entities it loads.
	 */
	public Imsprofilemaster()
	{
	}

	public Imsprofilemaster(int profileId, int siteId, Imstablesmaster imstablesmaster, String profileName)
	{
		this.profileId = profileId;
		this.siteId = siteId;
		this.imstablesmaster = imstablesmaster;
		this.profileName = profileName;
	}

	public int getProfileId()
	{
		return profileId;
	}

	public int getSiteId()
	{
		return siteId;
	}

	public Imstablesmaster getImstablesmaster()
	{
		return imstablesmaster;
	}

	public String getProfileName()
	{
		return profileName;
	}
}
