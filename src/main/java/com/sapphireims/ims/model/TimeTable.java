package com.sapphireims.ims.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/** A named time scale (table time_table): the SQL fragment that selects its from and to times. */
@Entity
@Table(name = "time_table")
public class TimeTable
{
	@Id
	@Column(name = "Sno")
	private int sno;

	@Column(name = "Templete")
	private String templete;

	/** Two comma-separated SQL expressions, from and to; MACRO_TIME_ZONE stands for the user's zone. */
	@Column(name = "FromAndToTimes")
	private String timeZoneFromandToTimes;

	public String getTimeZoneFromandToTimes()
	{
		return timeZoneFromandToTimes;
	}
}
