/*
 * Plain holder for one remediation row of a CVE: the KB article and the download and known-issue
 * URLs, filled through setters and read back through getters; no field has a default, so an unset
 * one reads as null.
 */
package com.brilador.sims.agent.jobprocessing;

/** A remediation (KB article) of a CVE for one product (cveremediation). */
public class CVERemediation {
	private String strKBArticle;
	private String strDownloadURL;
	private String strDownloadName;
	private String strKnownURL;

	public String getStrKBArticle() {
		return strKBArticle;
	}

	public void setStrKBArticle(String strKBArticle) {
		this.strKBArticle = strKBArticle;
	}

	public String getStrDownloadURL() {
		return strDownloadURL;
	}

	public void setStrDownloadURL(String strDownloadURL) {
		this.strDownloadURL = strDownloadURL;
	}

	public String getStrDownloadName() {
		return strDownloadName;
	}

	public void setStrDownloadName(String strDownloadName) {
		this.strDownloadName = strDownloadName;
	}

	public String getStrKnownURL() {
		return strKnownURL;
	}

	public void setStrKnownURL(String strKnownURL) {
		this.strKnownURL = strKnownURL;
	}
}
