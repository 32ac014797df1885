/*
 * Loads a Spring context from a classpath XML file and returns it as a bean factory, creating a
 * new context on every call.
 */
package com.talmetec.utils;

import org.springframework.beans.factory.BeanFactory;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class AppServletContextListener
{
	public static BeanFactory getSpringBeanFactory()
	{
		ClassPathXmlApplicationContext context = null;
		try
		{
			context = new ClassPathXmlApplicationContext("com/talmetec/resource/config.xml");
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new RuntimeException(e);
		}
		return context;

	}

}
