/*
 * Serves a GET endpoint that probes a fixed list of hosts over HTTPS at port 8080, path /ping, and
 * returns a map from hostname to HealthCheckResult. One client is created per request, shared by
 * the probes in turn and closed afterwards. Failures become health labels on the result instead of
 * exceptions, so the reply status is 200 regardless of probe outcomes.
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
@RequestMapping("/api/https/")
public class HttpsCallController {
	private HealthCheckResult getClassicHealthCheckResult(HttpClient httpClient, String hostname) {
		String port = "8080";
		HealthCheckResult result = new HealthCheckResult();
		try {
			HttpGet httpGet = new HttpGet("https://" + hostname + ":" + port + "/ping");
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

			// Frees the entity so the connection can be reused by later probes on this client.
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
		// Holds only one host. Adding names here adds keys to the returned map.
		List<String> hostnames = new ArrayList<String>() {{
			// Https APIs
			add("https-host-api");
		}};

		Map<String, HealthCheckResult> result = new HashMap<>();

		DefaultHttpClient client = new DefaultHttpClient();

		for (String hostname : hostnames) {
			result.put(hostname, getClassicHealthCheckResult(client, hostname));
		}
		// Closed after the loop because every probe shares this client.
		client.close();

		return new ResponseEntity<>(result, HttpStatus.OK);
	}
}
