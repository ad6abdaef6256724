/*
 * Maps a row of imsprofilevalues that ties one profile (ProfileID) and one profile column
 * (ColumnID) to a value text. Slno comes from the identity column and has no setter, so only the
 * provider sets it, after insert.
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

/** One column's value of a profile (imsprofilevalues). */
@Entity
@Table(name = "imsprofilevalues")
public class Imsprofilevalues
{
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "Slno")
	private int slno;

	/**
	 * Stored on its own; nothing here keeps it equal to the site of the linked profile.
	 */
	@Column(name = "SiteID")
	private int siteId;

	@ManyToOne
	@JoinColumn(name = "ProfileID")
	private Imsprofilemaster imsprofilemaster;

	@ManyToOne
	@JoinColumn(name = "ColumnID")
	private Imstablesdetail imstablesdetail;

	/**
	 * Free text; this class makes no length or null check on it.
	 */
	@Column(name = "ProfileValues")
	private String profileValues;

	public int getSlno()
	{
		return slno;
	}

	public int getSiteId()
	{
		return siteId;
	}

	public void setSiteId(int siteId)
	{
		this.siteId = siteId;
	}

	public Imsprofilemaster getImsprofilemaster()
	{
		return imsprofilemaster;
	}

	public void setImsprofilemaster(Imsprofilemaster imsprofilemaster)
	{
		this.imsprofilemaster = imsprofilemaster;
	}

	public Imstablesdetail getImstablesdetail()
	{
		return imstablesdetail;
	}

	public void setImstablesdetail(Imstablesdetail imstablesdetail)
	{
		this.imstablesdetail = imstablesdetail;
	}

	public String getProfileValues()
	{
		return profileValues;
	}

	public void setProfileValues(String profileValues)
	{
		this.profileValues = profileValues;
	}
}
