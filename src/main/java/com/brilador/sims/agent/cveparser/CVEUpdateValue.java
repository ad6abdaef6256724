package com.brilador.sims.agent.cveparser;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/** One entry of the update list: when its CVRF document was last released and where it is. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CVEUpdateValue {
	@JsonProperty("CurrentReleaseDate")
	private String currentReleaseDate;
	@JsonProperty("CvrfUrl")
	private String cvrfUrl;

	public String getCurrentReleaseDate() {
		return currentReleaseDate;
	}

	public String getCvrfUrl() {
		return cvrfUrl;
	}
}
