// Stand-in for the Facebook Android SDK's Request (the SDK is served by no registry here): a Graph
// API request made over HTTP. The base address is the system property "facebook.graph.url"
// (https://graph.facebook.com unless set). The parameters and the session's access token go in the
// query, or in the form body of a POST.
package com.facebook;

import android.net.Uri;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class Request {
	
	public interface Callback {
		void onCompleted(Response response);
	}
	
	final Session session;
	final String graphPath;
	final Bundle parameters;
	final HttpMethod httpMethod;
	final Callback callback;
	
	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
		this.session = session;
		this.graphPath = graphPath;
		this.parameters = parameters;
		this.httpMethod = httpMethod;
		this.callback = callback;
	}
	
	public String getGraphPath() {
		return graphPath;
	}
	
	/**
	 * executeAndWait is package-private in this stub, while the SDK's Request makes it public.
	 */
	Response executeAndWait() {
		Uri.Builder query = new Uri.Builder();
		if (parameters != null) {
			for (String key : parameters.keySet()) {
				query.appendQueryParameter(key, parameters.getString(key));
			}
		}
		if (session != null && session.accessToken != null) {
			query.appendQueryParameter("access_token", session.accessToken);
		}
		String encoded = query.build().getEncodedQuery();
		// The base address comes from the system property facebook.graph.url, which the SDK's
		// Request does not read; the SDK builds its Graph address itself.
		String address = System.getProperty("facebook.graph.url", "https://graph.facebook.com") + (graphPath.startsWith("/") ? "" : "/") + graphPath;
		boolean inBody = httpMethod == HttpMethod.POST;
		if (!inBody && encoded != null) {
			address += "?" + encoded;
		}
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
			connection.setRequestMethod(httpMethod.name());
			if (inBody) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				try (OutputStream out = connection.getOutputStream()) {
					out.write((encoded == null ? "" : encoded).getBytes("UTF-8"));
				}
			}
			int status = connection.getResponseCode();
			String body = read(status < 400 ? connection.getInputStream() : connection.getErrorStream());
			return new Response(this, body, status < 400 ? null : parseError(status, body));
		} catch (IOException e) {
			return new Response(this, null, new FacebookRequestError(-1, e.toString()));
		}
	}
	
	static FacebookRequestError parseError(int status, String body) {
		try {
			JSONObject error = new JSONObject(body).getJSONObject("error");
			return new FacebookRequestError(error.optInt("code", status), error.optString("message"));
		} catch (JSONException e) {
			return new FacebookRequestError(status, body);
		}
	}
	
	static String read(InputStream in) throws IOException {
		if (in == null) {
			return "";
		}
		try (InputStream stream = in) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = stream.read(buffer)) != -1; ) {
				bytes.write(buffer, 0, n);
			}
			return bytes.toString("UTF-8");
		}
	}
}
