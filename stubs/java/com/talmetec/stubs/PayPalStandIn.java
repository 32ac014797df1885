/*
 * Stand-in for the PayPal REST API: gives an access token for the client credentials, and answers every
 * payment unpaid (state "failed", never "approved").
 */
package com.talmetec.stubs;

import com.paypal.api.payments.Payment;
import com.paypal.core.rest.JSONFormatter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class PayPalStandIn {

	public static HttpServer start() throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/v1/oauth2/token", exchange -> {
			String authorization = exchange.getRequestHeaders().getFirst("Authorization");
			// Any Basic header gets a token here, with no check of the client id and secret,
			// unlike PayPal, which answers invalid_client to wrong credentials.
			if (authorization == null || !authorization.startsWith("Basic ")) {
				answer(exchange, 401, "{\"error\":\"invalid_client\"}");
			} else {
				answer(exchange, 200, "{\"token_type\":\"Bearer\",\"access_token\":\"" + UUID.randomUUID()
						+ "\",\"expires_in\":28800}");
			}
		});
		server.createContext("/v1/payments/payment", exchange -> {
			Payment payment = JSONFormatter.fromJSON(
					new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), Payment.class);
			payment.setId("PAY-" + UUID.randomUUID());
			payment.setState("failed");
			answer(exchange, 201, payment.toJSON());
		});
		server.start();
		return server;
	}

	private static void answer(HttpExchange exchange, int status, String json) throws IOException {
		byte[] body = json.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
