package com.solvavo.reporting;

import java.net.CookieManager;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

/** A user's browser: keeps the session cookie and does not follow redirects. */
public class Browser {
	private final HttpClient client = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
	private final String base;

	public Browser(String base) {
		this.base = base;
	}

	public HttpResponse<String> get(String path) throws Exception {
		return client.send(HttpRequest.newBuilder(URI.create(base + path)).build(), HttpResponse.BodyHandlers.ofString());
	}

	public HttpResponse<byte[]> download(String path) throws Exception {
		return client.send(HttpRequest.newBuilder(URI.create(base + path)).build(), HttpResponse.BodyHandlers.ofByteArray());
	}

	/** Posts a form given as name=value&... (values without reserved characters). */
	public HttpResponse<String> post(String path, String form) throws Exception {
		return client.send(HttpRequest.newBuilder(URI.create(base + path))
				.header("Content-Type", "application/x-www-form-urlencoded")
				.POST(HttpRequest.BodyPublishers.ofString(form)).build(), HttpResponse.BodyHandlers.ofString());
	}

	/** Signs in and returns where the sign-in sends the user. */
	public String signIn(String user, String password) throws Exception {
		return post("login.jsp", "userName=" + user + "&password=" + password).headers().firstValue("Location").orElse("");
	}
}
