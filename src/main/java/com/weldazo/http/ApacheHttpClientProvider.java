/*
 * Package-private provider whose createClient returns a default Apache client with the user-agent
 * parameter set to a fixed string, as the base HttpClientProvider does.
 */
package com.weldazo.http;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;

final class ApacheHttpClientProvider extends HttpClientProvider {

    @Override
    public final HttpClient createClient() {
        DefaultHttpClient client = new DefaultHttpClient();
        HttpParams params = client.getParams();
        params.setParameter(CoreProtocolPNames.USER_AGENT,"mapmyindia");
        return client;
    }
}
