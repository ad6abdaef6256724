package com.brilador.sims.agent.cveparser;

import java.util.ArrayList;
import java.util.List;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/** A branch of the product tree (the vendor): its product families. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Branch {
	@JsonProperty("Items")
	private List<Item> items = new ArrayList<Item>();

	public List<Item> getItems() {
		return items;
	}
}
