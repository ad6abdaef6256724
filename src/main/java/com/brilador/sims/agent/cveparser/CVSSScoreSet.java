/*
 * Holds one CVSS score set of a vulnerability, bound by Jackson from the CVRF JSON; keys it does
 * not declare are ignored, and a score the document omits stays null rather than zero.
 */
package com.brilador.sims.agent.cveparser;

import java.util.ArrayList;
import java.util.List;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/** The CVSS scores of a vulnerability for the products listed. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CVSSScoreSet {
	@JsonProperty("BaseScore")
	private Double baseScore;
	@JsonProperty("TemporalScore")
	private Double temporalScore;
	@JsonProperty("Vector")
	private String vector;
	/**
	 * The IDs of the products these scores apply to; an absent key leaves the empty list, so
	 * callers can iterate without a null check.
	 */
	@JsonProperty("ProductID")
	private List<String> productID = new ArrayList<String>();

	public Double getBaseScore() {
		return baseScore;
	}

	public Double getTemporalScore() {
		return temporalScore;
	}

	public String getVector() {
		return vector;
	}

	public List<String> getProductID() {
		return productID;
	}
}
