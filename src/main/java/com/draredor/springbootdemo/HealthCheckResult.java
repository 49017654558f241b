/*
 * Mutable holder for one host's ping outcome: its URI, HTTP status code, response body and a
 * health label, each set through a setter and read back through a getter.
 */
package com.draredor.springbootdemo;

import java.net.URI;

/**
 * The health of one host, as the health-check endpoints report it.
 */
public class HealthCheckResult {
	private URI uri;
	/**
	 * Primitive, so a result whose status was never set reads as 0.
	 */
	private int statusCode;
	private String content;
	private String health;

	public URI getUri() {
		return uri;
	}

	public void setUri(URI uri) {
		this.uri = uri;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getHealth() {
		return health;
	}

	public void setHealth(String health) {
		this.health = health;
	}
}
