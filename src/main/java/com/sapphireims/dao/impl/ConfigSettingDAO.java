package com.sapphireims.dao.impl;

import java.util.List;

import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

/** The settings of the configsettings table of the default tenant. */
@Repository
public class ConfigSettingDAO
{
	private JdbcTemplate jdbcTemplate;

	@Autowired
	public void setDataSource(DataSource dataSource)
	{
		this.jdbcTemplate = new JdbcTemplate(dataSource);
	}

	/** The value of the setting, or null when there is no such setting. */
	public String findBySettingKey(String settingKey)
	{
		List<String> values = jdbcTemplate.queryForList("select SettingValue from configsettings where SettingKey=?", String.class, settingKey);
		return values.isEmpty() ? null : values.get(0);
	}

	public int updateSettingKey(String settingKey, String settingValue)
	{
		return jdbcTemplate.update("update configsettings set SettingValue=? where SettingKey=?", settingValue, settingKey);
	}
}
