package com.brilador.sims.agent.cveparser;

import java.util.ArrayList;
import java.util.List;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/** The update list of the MSRC CVRF API (Updates('<id>')): one entry per CVRF document. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CVEUpdate {
	@JsonProperty("value")
	private List<CVEUpdateValue> value = new ArrayList<CVEUpdateValue>();

	public List<CVEUpdateValue> getValue() {
		return value;
	}
}
