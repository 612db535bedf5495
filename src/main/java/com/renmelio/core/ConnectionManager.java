package com.renmelio.core;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * @purpose For creating new http connections.
 */
public class ConnectionManager {
	
	/**
	 * @purpose Creating new http connection.
	 * @return HttpClient object
	 * @throws Exception
	 */
	public static HttpClient getHttpClient() throws Exception
	{
		// Each call builds a new client, and nothing is pooled or shared between callers.
		return new DefaultHttpClient();
	}
}
