package sapphire.reports;

import java.util.Locale;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.xnap.commons.i18n.I18nFactory;

/** Starts the application: its servlet context and its languages for Sapphire. */
public class SapphireStartupListener implements ServletContextListener
{
	public void contextInitialized(ServletContextEvent event)
	{
		Sapphire.applicationScope = event.getServletContext();
		// no message catalogues: tr() gives the source text
		Sapphire.LANGUAGE_MAP.put("en", I18nFactory.getI18n(Sapphire.class, Locale.ENGLISH, I18nFactory.FALLBACK));
	}

	public void contextDestroyed(ServletContextEvent event)
	{
	}
}
