package com.utility;

import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;

/**
 * Request factory for the RestTemplate calls to the mail service.
 */
public class HttpClientUtil {

	public static HttpComponentsClientHttpRequestFactory getHttpRequestFactory() {
		return new HttpComponentsClientHttpRequestFactory();
	}
}
