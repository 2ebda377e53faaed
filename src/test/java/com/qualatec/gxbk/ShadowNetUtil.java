package com.qualatec.gxbk;

import static org.robolectric.util.reflector.Reflector.reflector;

import com.qualatec.gxbk.ability.network.NetUtil;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.params.ConnRoutePNames;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

/**
 * The host's part: every HttpClient the app makes goes through the server replacement, whatever
 * proxy NetUtil chose for the network it was shown.
 */
@Implements(NetUtil.class)
public class ShadowNetUtil {

	static int serverPort;

	@Implementation
	protected static HttpClient getHttpClient() {
		HttpClient client = reflector(NetUtilReflector.class).getHttpClient();
		client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, new HttpHost("127.0.0.1", serverPort, "http"));
		return client;
	}

	@ForType(NetUtil.class)
	interface NetUtilReflector {
		@Static
		@Direct
		HttpClient getHttpClient();
	}
}
