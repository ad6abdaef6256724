package com.brilador.sims.agent.processengine.discovery;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/** The agent's discovery engine; its logger is the log the agent's workers write to. */
public class Discovery {
	public static final Log logger = LogFactory.getLog(Discovery.class);
}
