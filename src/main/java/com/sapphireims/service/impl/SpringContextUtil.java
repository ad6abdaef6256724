package com.sapphireims.service.impl;

import javax.servlet.ServletContext;

import org.springframework.web.context.support.WebApplicationContextUtils;

public class SpringContextUtil
{
	/** The bean of that name from the application's Spring context. */
	public static Object getBeanByName(String beanName, ServletContext servletContext)
	{
		return WebApplicationContextUtils.findWebApplicationContext(servletContext).getBean(beanName);
	}
}
