/*
 * Maps imstablesmaster rows to a TableID key and a name, read through getters only.
 */
package com.sapphireims.ims.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/** A kind of profile (imstablesmaster): its TableID and name. */
@Entity
@Table(name = "imstablesmaster")
public class Imstablesmaster
{
	@Id
	@Column(name = "TableID")
	private int tableId;

	@Column(name = "TableName")
	private String tableName;

	public Imstablesmaster()
	{
	}

	public Imstablesmaster(int tableId, String tableName)
	{
		this.tableId = tableId;
		this.tableName = tableName;
	}

	public int getTableId()
	{
		return tableId;
	}

	public String getTableName()
	{
		return tableName;
	}
}
