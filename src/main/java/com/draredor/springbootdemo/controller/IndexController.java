/*
 * Redirects the root path to the API documentation page and answers /ping with pong. The probes in
 * the other controllers call the same /ping path on the hosts they check.
 */
package com.draredor.springbootdemo.controller;

import io.swagger.v3.oas.annotations.Operation;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.servlet.mvc.support.RedirectAttributes;
import org.springframework.web.servlet.view.RedirectView;

@RestController
@RequestMapping("/")
public class IndexController {
	@Operation(description = "Path를 명시하지 않을 경우 /swagger-ui.html 로 리다이렉트합니다.")
	@GetMapping("/")
	public RedirectView redirectToApiDoc(RedirectAttributes attributes) {
		return new RedirectView("/swagger-ui.html");
	}

	@Operation(description = "헬스 체크를 위한 API입니다.")
	@GetMapping("/ping")
	public ResponseEntity<String> ping() {
		// A 200 reply counts as healthy to those probes, which treat any status below 400 that
		// way.
		return new ResponseEntity<>("pong", HttpStatus.OK);
	}
}
