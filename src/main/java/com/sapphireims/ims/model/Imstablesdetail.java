/*
 * Maps one column definition of imstablesdetail, linked many-to-one to its kind through TableID,
 * with getters only.
 */
package com.sapphireims.ims.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/** A column of a kind of profile (imstablesdetail). */
@Entity
@Table(name = "imstablesdetail")
public class Imstablesdetail
{
	@Id
	@Column(name = "ColumnID")
	private int columnId;

	@ManyToOne
	@JoinColumn(name = "TableID")
	private Imstablesmaster imstablesmaster;

	@Column(name = "ColumnName")
	private String columnName;

	public int getColumnId()
	{
		return columnId;
	}

	public Imstablesmaster getImstablesmaster()
	{
		return imstablesmaster;
	}

	public String getColumnName()
	{
		return columnName;
	}
}
