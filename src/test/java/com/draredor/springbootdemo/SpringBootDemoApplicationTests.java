package com.draredor.springbootdemo;

import static org.assertj.core.api.Assertions.assertThat;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Set;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.skyscreamer.jsonassert.JSONAssert;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.SpringBootTest.WebEnvironment;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.boot.test.web.client.TestRestTemplate.HttpClientOption;
import org.springframework.boot.web.context.WebServerApplicationContext;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.SpringServletContainerInitializer;

/**
 * The service under test answers as mysql-api; the other names are peers on their own loopback
 * addresses at port 8080, as src/test/resources/hosts maps them.
 */
@SpringBootTest(webEnvironment = WebEnvironment.DEFINED_PORT, properties = "server.address=127.0.0.11")
class SpringBootDemoApplicationTests {
	/**
	 * Must agree with server.address in the annotation and with the port the context listens on
	 * under DEFINED_PORT.
	 */
	private static final String SERVICE = "http://127.0.0.11:8080";
	/**
	 * One PKCS12 file acts as the HTTPS peer's key store and, in one case, as the client's trust
	 * store.
	 */
	private static final String HTTPS_HOST_STORE = "src/test/resources/https-host-api.p12";

	/**
	 * This template does not follow redirects, which is what lets the root test see the 302
	 * itself.
	 */
	private final TestRestTemplate rest = new TestRestTemplate();

	@Test
	void pingAnswersPong() {
		assertThat(rest.getForObject(SERVICE + "/ping", String.class)).isEqualTo("pong");
	}

	@Test
	void rootRedirectsToTheServedSwaggerUi() {
		ResponseEntity<String> root = rest.getForEntity(SERVICE + "/", String.class);
		assertThat(root.getStatusCode()).isEqualTo(HttpStatus.FOUND);
		assertThat(root.getHeaders().getLocation()).hasToString(SERVICE + "/swagger-ui.html");

		// A second template that does follow redirects checks that the Location target serves the
		// Swagger UI page.
		TestRestTemplate following = new TestRestTemplate(HttpClientOption.ENABLE_REDIRECTS);
		assertThat(following.getForObject(root.getHeaders().getLocation(), String.class)).contains("swagger-ui");
		// The generated API docs must include both of these description strings.
		assertThat(rest.getForObject(SERVICE + "/v3/api-docs", String.class))
				.contains("헬스 체크를 위한 API입니다.", "/swagger-ui.html 로 리다이렉트합니다.");
	}

	@Test
	void httpHealthCheckReportsEachHost() throws Exception {
		String hosts = rest.getForObject(SERVICE + "/api/http/health-check", String.class);
		// Lenient mode (false) checks only the listed hosts and fields and ignores any extra ones.
		JSONAssert.assertEquals("{'mysql-api': {'uri': 'http://mysql-api:8080/ping', 'statusCode': 200, 'content': 'pong',"
				+ " 'health': 'healthy'}, 'http-host-api': {'health': 'unknown host'}}", hosts, false);
		// The lenient assert would accept extra hosts, so the top-level count of five is checked
		// separately.
		assertThat(new JSONObject(hosts).length()).isEqualTo(5);
	}

	@Test
	void httpHealthCheckClassifiesFailingHosts() throws Exception {
		// These peers answer /ping with 404 and 503 on the addresses that postgres-api and
		// oracle-api resolve to.
		HttpServer clientError = peer("127.0.0.12", 404);
		HttpServer serverError = peer("127.0.0.13", 503);
		try {
			// Nothing listens on hibernate-api's address.
			JSONAssert.assertEquals("{'postgres-api': {'statusCode': 404, 'content': 'status 404', 'health': 'invalid request'},"
					+ " 'oracle-api': {'statusCode': 503, 'content': 'status 503', 'health': 'unhealthy'},"
					+ " 'hibernate-api': {'uri': null, 'health': 'io eception'}}",
					rest.getForObject(SERVICE + "/api/http/health-check", String.class), false);
		} finally {
			// stop(0) closes without waiting, so the addresses are released before the next test
			// binds them.
			clientError.stop(0);
			serverError.stop(0);
		}
	}

	@Test
	void httpsHealthCheckTrustsOnlyTheConfiguredStore() throws Exception {
		try (ConfigurableApplicationContext peer = new SpringApplicationBuilder(SpringBootDemoApplication.class).run(
				"--server.address=127.0.0.15", "--server.ssl.key-store=" + HTTPS_HOST_STORE, "--server.ssl.key-store-password=changeit")) {
			// Strict mode (true): when the store is trusted, the result must hold exactly this
			// host and these fields.
			JSONAssert.assertEquals("{'https-host-api': {'uri': 'https://https-host-api:8080/ping', 'statusCode': 200,"
					+ " 'content': 'pong', 'health': 'healthy'}}", httpsHealthCheck("--server.port=0", "--spring-boot-demo.trust-store=" + HTTPS_HOST_STORE,
					"--spring-boot-demo.trust-store-type=PKCS12"), true);
			// The JDK's own trust store, the default, does not hold the peer's self-signed certificate.
			JSONAssert.assertEquals("{'https-host-api': {'health': 'io eception'}}", httpsHealthCheck("--server.port=0"), false);
		}
	}

	@Test
	void servletContainerStartsTheApplication() throws Exception {
		Tomcat tomcat = new Tomcat();
		tomcat.setBaseDir(Files.createTempDirectory("tomcat").toString());
		tomcat.setPort(0);
		// Creates the default connector; without it, Tomcat would start with nothing listening.
		tomcat.getConnector();
		Context context = tomcat.addContext("", null);
		// As a container finds SpringBootDemoApplication in a deployed war.
		context.addServletContainerInitializer(new SpringServletContainerInitializer(), Set.of(SpringBootDemoApplication.class));
		tomcat.start();
		try {
			// Port 0 was requested, so the bound port is only known after start.
			int port = tomcat.getConnector().getLocalPort();
			assertThat(rest.getForObject("http://127.0.0.1:" + port + "/ping", String.class)).isEqualTo("pong");
		} finally {
			tomcat.stop();
			tomcat.destroy();
		}
	}

	/**
	 * Runs a client instance with the given arguments, reads its HTTPS health check over plain
	 * HTTP, and then closes it. Port 0 keeps it off ports that other servers hold.
	 */
	private String httpsHealthCheck(String... args) {
		try (ConfigurableApplicationContext service = new SpringApplicationBuilder(SpringBootDemoApplication.class).run(args)) {
			int port = ((WebServerApplicationContext) service).getWebServer().getPort();
			return rest.getForObject("http://127.0.0.1:" + port + "/api/https/health-check", String.class);
		}
	}

	/**
	 * Binds to address:8080 with the system default backlog (0). The /ping handler answers every
	 * request with the given status and a body such as "status 503".
	 */
	private static HttpServer peer(String address, int status) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(address, 8080), 0);
		server.createContext("/ping", exchange -> {
			byte[] body = ("status " + status).getBytes();
			// Passing the exact body length sends a fixed Content-Length instead of a chunked
			// body.
			exchange.sendResponseHeaders(status, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		return server;
	}
}
