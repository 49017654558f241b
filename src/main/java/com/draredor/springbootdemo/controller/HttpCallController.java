/*
 * Serves a GET endpoint that probes a fixed list of hosts over plain HTTP at port 8080, path
 * /ping, and returns a map from hostname to HealthCheckResult. Each request creates one client,
 * which every probe uses in turn and which is closed after the loop. Each probe turns its outcome,
 * including lookup, I/O and parse failures, into a health label instead of throwing, so the
 * endpoint answers 200 whatever the probes report.
 */
package com.draredor.springbootdemo.controller;

import com.draredor.springbootdemo.HealthCheckResult;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/http/")
public class HttpCallController {
	private HealthCheckResult getClassicHealthCheckResult(HttpClient httpClient, String hostname) {
		String port = "8080";
		HealthCheckResult result = new HealthCheckResult();
		try {
			HttpGet httpGet = new HttpGet("http://" + hostname + ":" + port + "/ping");
			HttpResponse response = httpClient.execute(httpGet);

			int status = response.getStatusLine().getStatusCode();
			HttpEntity entity = response.getEntity();

			result.setUri(httpGet.getURI());
			result.setStatusCode(status);
			result.setContent(EntityUtils.toString(entity));

			if (status < 400) {
				result.setHealth("healthy");
			} else if (status < 500) {
				result.setHealth("invalid request");
			} else {
				result.setHealth("unhealthy");
			}

			// Releases the response entity so the shared client's connection is free for the next
			// host's probe.
			EntityUtils.consumeQuietly(entity);
		} catch (UnknownHostException ex) {
			result.setHealth("unknown host");
		} catch (IOException ex) {
			ex.printStackTrace();

			result.setHealth("io eception");
		} catch (ParseException ex) {
			ex.printStackTrace();

			result.setHealth("parse eception");
		}

		return result;
	}

	@GetMapping("/health-check")
	public ResponseEntity<Map<String, HealthCheckResult>> classicHealthCheck() {
		// An anonymous ArrayList subclass filled in its instance initializer. Each name becomes
		// one key in the result map.
		List<String> hostnames = new ArrayList<String>() {{
			// Database APIs
			add("mysql-api");
			add("postgres-api");
			add("oracle-api");
			add("hibernate-api");

			// Http APIs
			add("http-host-api");
		}};

		Map<String, HealthCheckResult> result = new HashMap<>();

		DefaultHttpClient client = new DefaultHttpClient();

		for (String hostname : hostnames) {
			result.put(hostname, getClassicHealthCheckResult(client, hostname));
		}
		// The client is closed only after every host is probed, since all probes share it.
		client.close();

		return new ResponseEntity<>(result, HttpStatus.OK);
	}
}
