package com.brilador.sims.agent.jobprocessing;

/** The impact and severity of a CVE for one product (cvethreatdetails). */
public class CVEThreatDetails {
	private String strImpact;
	private String strSeverity;

	public String getStrImpact() {
		return strImpact;
	}

	public void setStrImpact(String strImpact) {
		this.strImpact = strImpact;
	}

	public String getStrSeverity() {
		return strSeverity;
	}

	public void setStrSeverity(String strSeverity) {
		this.strSeverity = strSeverity;
	}
}
