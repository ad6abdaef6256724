package com.pririnia.bsm.service;

/**
 * The log and flow reports' service. ESUtil needs only its transport port.
 */
public class LogsReportService {

	/** The Elasticsearch transport port that ESTransportClient connects to. */
	public static final int TRANSPORT_CLIENT_PORT = 9300;
}
