/*
 * Once the bean is built, copies three trust-store settings from the Spring environment into JVM
 * system properties, so TLS code in this process that reads them uses that trust store.
 */
package com.draredor.springbootdemo.config;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.Environment;

@Configuration
public class SslConfig {
	@Autowired
	private Environment env;

	@PostConstruct
	private void configureSSL() {
		// A missing property gives null, and System.setProperty throws NullPointerException on a
		// null value, which fails startup.
		System.setProperty("javax.net.ssl.trustStoreType", env.getProperty("spring-boot-demo.trust-store-type"));
		System.setProperty("javax.net.ssl.trustStore", env.getProperty("spring-boot-demo.trust-store"));
		System.setProperty("javax.net.ssl.trustStorePassword", env.getProperty("spring-boot-demo.trust-store-password"));
	}
}
