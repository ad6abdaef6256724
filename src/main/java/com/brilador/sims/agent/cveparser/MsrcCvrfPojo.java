/*
 * Jackson binds a whole CVRF document into this class: its tracking alias, the product tree of
 * branches, product families and products, and the list of vulnerabilities. The nested static
 * classes mirror the JSON nesting one level each, and every class here ignores keys it does not
 * declare.
 */
package com.brilador.sims.agent.cveparser;

import java.util.ArrayList;
import java.util.List;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/** A CVRF document of the MSRC CVRF API: its tracking, product tree and vulnerabilities. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MsrcCvrfPojo {
	@JsonProperty("DocumentTracking")
	private DocumentTracking documentTracking;
	@JsonProperty("ProductTree")
	private ProductTree productTree;
	/**
	 * Starts as an empty list, so a document without a Vulnerability key iterates as empty rather
	 * than null.
	 */
	@JsonProperty("Vulnerability")
	private List<Vulnerability> vulnerability = new ArrayList<Vulnerability>();

	public DocumentTracking getDocumentTracking() {
		return documentTracking;
	}

	public ProductTree getProductTree() {
		return productTree;
	}

	public List<Vulnerability> getVulnerability() {
		return vulnerability;
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class DocumentTracking {
		@JsonProperty("Identification")
		private Identification identification;

		public Identification getIdentification() {
			return identification;
		}
	}

	/**
	 * The alias is reached through
	 * getDocumentTracking().getIdentification().getAlias().getValue(); any link of that chain is
	 * null when its key is missing from the document.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Identification {
		@JsonProperty("Alias")
		private Text alias;

		public Text getAlias() {
			return alias;
		}
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class ProductTree {
		@JsonProperty("Branch")
		private List<Branch> branch = new ArrayList<Branch>();

		public List<Branch> getBranch() {
			return branch;
		}
	}

	/** A text of the document written as {"Value": "..."} (alias, title, description). */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Text {
		@JsonProperty("Value")
		private String value;

		public String getValue() {
			return value;
		}
	}
}
