package com.sapphireims.web.i18n;

import org.xnap.commons.i18n.I18n;

import sapphire.reports.Sapphire;

public class SapphireI18nUtil
{
	/** The translations of a language code (Sapphire.LANGUAGE_MAP); English for an unknown code. */
	public static I18n getI18nInstance(String languageCode)
	{
		I18n i18n = languageCode == null ? null : Sapphire.LANGUAGE_MAP.get(languageCode);
		return i18n != null ? i18n : Sapphire.LANGUAGE_MAP.get("en");
	}
}
