/*
 * Declares how a configuration setting's value is read by its key and updated.
 */
package com.sapphireims.service;

public interface IConfigSettingService
{
	String findBySettingKey(String settingKey);

	int updateSettingKey(String settingKey, String settingValue);
}
