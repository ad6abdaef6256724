package com.pririnia.rest.util;

import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;

import org.springframework.http.HttpHeaders;
import org.springframework.web.client.RestTemplate;

/**
 * Helpers for the REST calls to other servers.
 */
public class Util {

	/** Headers carrying HTTP basic authentication for username and password. */
	public static HttpHeaders createHeaders(String username, String password) {
		HttpHeaders headers = new HttpHeaders();
		headers.setBasicAuth(username, password);
		return headers;
	}

	/** A RestTemplate over the JDK's HTTP(S) connection, with the JDK's default SSL trust. */
	public static RestTemplate restTemplateInstance()
			throws KeyStoreException, NoSuchAlgorithmException, KeyManagementException {
		return new RestTemplate();
	}
}
