package com.weldazo.http;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;

public class HttpClientProvider {

    /**
     * The constructor is package-private, so only classes in com.weldazo.http can create or subclass
     * this provider.
     */
    HttpClientProvider() {
    }

    /**
     * Each call builds a new client that sends the fixed User-Agent "mapmyindia".
     */
    public HttpClient createClient() {
        DefaultHttpClient client = new DefaultHttpClient();
        HttpParams params = client.getParams();
        params.setParameter(CoreProtocolPNames.USER_AGENT,"mapmyindia");
        return client;
    }
}
