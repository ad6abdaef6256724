package com.brilador.sims.agent.cveparser;

import java.util.ArrayList;
import java.util.List;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/** A threat of a vulnerability: Type 0 its impact, 3 its severity, for the products listed. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Threat {
	@JsonProperty("Type")
	private int type;
	@JsonProperty("Description")
	private MsrcCvrfPojo.Text description;
	@JsonProperty("ProductID")
	private List<String> productID = new ArrayList<String>();

	public int getType() {
		return type;
	}

	public MsrcCvrfPojo.Text getDescription() {
		return description;
	}

	public List<String> getProductID() {
		return productID;
	}
}
