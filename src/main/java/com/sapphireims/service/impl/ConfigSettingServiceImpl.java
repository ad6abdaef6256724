/*
 * Implements the setting service by passing each call unchanged to ConfigSettingDAO, so results,
 * empty or null values and failures are whatever that DAO gives.
 */
package com.sapphireims.service.impl;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import com.sapphireims.dao.impl.ConfigSettingDAO;
import com.sapphireims.service.IConfigSettingService;

/**
 * Registered under the bean name configSettingService, which lookups by name, such as
 * SpringContextUtil.getBeanByName, must use.
 */
@Service("configSettingService")
public class ConfigSettingServiceImpl implements IConfigSettingService
{
	@Autowired
	private ConfigSettingDAO configSettingDAO;

	public String findBySettingKey(String settingKey)
	{
		return configSettingDAO.findBySettingKey(settingKey);
	}

	public int updateSettingKey(String settingKey, String settingValue)
	{
		return configSettingDAO.updateSettingKey(settingKey, settingValue);
	}
}
