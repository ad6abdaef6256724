package com.brilador.sims.agent.cveparser;

import java.util.ArrayList;
import java.util.List;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A remediation of a vulnerability for the products listed: its description is the KB article,
 * Type 2 a download (URL, SubType), 5 a known issue (URL).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Remediation {
	@JsonProperty("Description")
	private MsrcCvrfPojo.Text description;
	@JsonProperty("Type")
	private int type;
	@JsonProperty("URL")
	private String url;
	@JsonProperty("SubType")
	private String subType;
	@JsonProperty("ProductID")
	private List<String> productID = new ArrayList<String>();

	public MsrcCvrfPojo.Text getDescription() {
		return description;
	}

	public int getType() {
		return type;
	}

	public String getUrl() {
		return url;
	}

	public String getSubType() {
		return subType;
	}

	public List<String> getProductID() {
		return productID;
	}
}
