package com.brilador.sims.agent.cveparser;

import java.util.ArrayList;
import java.util.List;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/** A product family of the product tree, e.g. "Windows": its products. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Item {
	@JsonProperty("Name")
	private String name;
	@JsonProperty("Items")
	private List<Item__1> items = new ArrayList<Item__1>();

	public String getName() {
		return name;
	}

	public List<Item__1> getItems() {
		return items;
	}
}
