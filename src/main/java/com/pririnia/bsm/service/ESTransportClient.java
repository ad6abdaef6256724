package com.pririnia.bsm.service;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.elasticsearch.client.transport.TransportClient;
import org.elasticsearch.common.settings.Settings;
import org.elasticsearch.common.transport.TransportAddress;
import org.elasticsearch.transport.client.PreBuiltTransportClient;

/**
 * Holds the Elasticsearch transport client that ESUtil searches with.
 */
public class ESTransportClient {

	protected TransportClient tClient;

	/**
	 * Connects to the cluster named cluster on host at LogsReportService.TRANSPORT_CLIENT_PORT.
	 */
	public void initES(String host, String cluster) {
		Settings settings = Settings.builder().put("cluster.name", cluster).build();
		try {
			tClient = new PreBuiltTransportClient(settings).addTransportAddress(
					new TransportAddress(InetAddress.getByName(host), LogsReportService.TRANSPORT_CLIENT_PORT));
		} catch (UnknownHostException e) {
			throw new IllegalArgumentException("Unknown Elasticsearch host " + host, e);
		}
	}

	/** The client, or null before initES. */
	public TransportClient getESClient() {
		return tClient;
	}
}
