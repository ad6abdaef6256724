package com.sapphireims.util;

import javax.servlet.http.HttpServletRequest;

public class SapUtil
{
	/** The address of the client, as a proxy forwards it or else as the request shows it. */
	public static String getRemoteAddress(HttpServletRequest request)
	{
		String forwarded = request.getHeader("X-Forwarded-For");
		if (forwarded != null && !forwarded.trim().isEmpty())
		{
			return forwarded.split(",")[0].trim();
		}
		return request.getRemoteAddr();
	}
}
