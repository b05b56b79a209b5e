/*
 * Wraps one shared Apache HttpClient, configured once in a static initializer, behind GET and
 * form-POST helpers. The helpers return the raw response, the body as bytes or a string, or the
 * body parsed as a JSON object or array. Every request goes through get or post, so the timeouts,
 * charset, connection pool and any proxy set with setProxy apply to all of them. setProxy and
 * removeProxy change the shared client's parameters and therefore affect every thread using it.
 */
package com.calrolin.android.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class HttpUtil {
	/**
	 * Fifteen seconds, used for waiting on a pooled connection, for connecting and for each socket
	 * read.
	 */
	private static final int TIME_OUT = 1000 * 15;
	private static final String ENCODEING = "UTF-8";
	/**
	 * Public and shared by all callers; ThreadSafeClientConnManager lets several threads execute
	 * requests on it at once.
	 */
	public static final DefaultHttpClient httpClient;
	
    static {
    	HttpParams params = new BasicHttpParams();
    	
    	HttpProtocolParams.setContentCharset(params, ENCODEING);
    	// At most 10 open connections in total; an eleventh concurrent request waits up to
    	// TIME_OUT for one to be freed.
    	ConnManagerParams.setMaxTotalConnections(params, 10);
    	ConnManagerParams.setTimeout(params, TIME_OUT);
    	HttpConnectionParams.setConnectionTimeout(params, TIME_OUT);
    	HttpConnectionParams.setSoTimeout(params, TIME_OUT);
    	
    	SchemeRegistry schemeRegistry = new SchemeRegistry();
    	// Only the http and https schemes are registered, with ports 80 and 443 used when a URL
    	// gives none.
    	schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
    	schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
    	
    	ClientConnectionManager manager = new ThreadSafeClientConnManager(params, schemeRegistry);
    	
    	httpClient = new DefaultHttpClient(manager, params);
    }
    
    public static HttpResponse get(String pUrl) throws Exception {
    	HttpGet get = new HttpGet(pUrl);
    	return httpClient.execute(get);
    }
    
    public static byte[] getByteFromUrl(String pUrl) {
    	InputStream is = null;
    	ByteArrayOutputStream baos = null;
    	
    	// The whole body is copied into memory in reads of up to 1024 bytes; any failure is
    	// printed and null is returned.
    	try {
    		is = get(pUrl).getEntity().getContent();
    		baos = new ByteArrayOutputStream();
    		byte[] buffer = new byte[1024];
    		int actual;
    		while ((actual = is.read(buffer)) != -1) {
    			baos.write(buffer, 0, actual);
    		}
    		
    		return baos.toByteArray();
    	} catch (Exception e) {
    		e.printStackTrace();
    	} finally {
    		try {
    			if (baos != null) baos.close();
    			if (is != null) is.close();
    		} catch (IOException e) {
    			e.printStackTrace();
    		}
    	}
    	
    	return null;
    }
    
    public static JSONObject getJSON(String pUrl) throws Exception{
    	return new JSONObject(getString(pUrl));
    }
    
    public static JSONArray getJSONArray(String pUrl) throws Exception{
    	return new JSONArray(getString(pUrl));
    }
    
    /**
     * EntityUtils.toString decodes with the charset from the response's Content-Type, falling back
     * to ISO-8859-1 when none is given.
     */
    public static String getString(String pUrl) throws Exception{
    	return EntityUtils.toString(get(pUrl).getEntity());
    }

    public static HttpResponse post(String pUrl, List<NameValuePair> pNameValuePairs) throws Exception {
    	HttpPost post = new HttpPost(pUrl);
    	// Form fields are URL-encoded as UTF-8 into the request body.
    	post.setEntity(new UrlEncodedFormEntity(pNameValuePairs, ENCODEING));
    	return httpClient.execute(post);
    }
    
    public static JSONObject postJSON(String pUrl, List<NameValuePair> pNameValuePairs) throws Exception  {
    	return new JSONObject(postString(pUrl, pNameValuePairs));
    }
    
    public static String postString(String pUrl, List<NameValuePair> pNameValuePairs) throws Exception  {
    	return EntityUtils.toString(post(pUrl, pNameValuePairs).getEntity());
    }
    
    public static void removeProxy() {
    	// Removing the parameter sends later requests directly, without a proxy.
    	httpClient.getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
    }
    
    public static void setProxy(String pHost, int pPort) {
		HttpHost httpHost = new HttpHost(pHost, pPort);
		httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, httpHost);
	}

}
