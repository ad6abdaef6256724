package com.brilador.sims.agent.cveparser;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/** A product of the product tree: its number in the document and its name. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Item__1 {
	@JsonProperty("ProductID")
	private String productID;
	@JsonProperty("Value")
	private String value;

	public String getProductID() {
		return productID;
	}

	public String getValue() {
		return value;
	}
}
