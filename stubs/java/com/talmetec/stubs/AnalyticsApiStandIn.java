/*
 * Stand-in for the Google Analytics API (v3): a small HTTP server on loopback answering the management
 * look-ups (accounts, web properties, profiles, segments) and data/ga from the hand-made data file
 * stubs/analytics-data.json. data/ga computes its answer from the file's hits; the JSON is written with
 * the client library's own model classes.
 */
package com.talmetec.stubs;

import com.google.api.client.json.GenericJson;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.client.util.Key;
import com.google.api.services.analytics.model.Account;
import com.google.api.services.analytics.model.Accounts;
import com.google.api.services.analytics.model.GaData;
import com.google.api.services.analytics.model.Profile;
import com.google.api.services.analytics.model.Profiles;
import com.google.api.services.analytics.model.Segment;
import com.google.api.services.analytics.model.Segments;
import com.google.api.services.analytics.model.Webproperties;
import com.google.api.services.analytics.model.Webproperty;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class AnalyticsApiStandIn implements HttpHandler {

	public static class Data extends GenericJson {
		@Key
		public List<Account> accounts;
		@Key
		public List<Webproperty> webproperties;
		@Key
		public List<Profile> profiles;
		@Key
		public List<Segment> segments;
		@Key
		public List<Map<String, String>> hits;
	}

	private static final JsonFactory JSON = JacksonFactory.getDefaultInstance();

	private final Data data;

	public AnalyticsApiStandIn(Data data) {
		this.data = data;
	}

	public static HttpServer start(File dataFile) throws IOException {
		Data data;
		try (InputStream in = new FileInputStream(dataFile)) {
			data = JSON.fromInputStream(in, Data.class);
		}
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/analytics/v3/", new AnalyticsApiStandIn(data));
		server.start();
		return server;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String[] path = exchange.getRequestURI().getPath().substring("/analytics/v3/".length()).split("/");
		Object answer;
		int status = 200;
		if (exchange.getRequestHeaders().getFirst("Authorization") == null) {
			status = 401;
			answer = error(status, "Login Required");
		} else {
			try {
				answer = answer(path, query(exchange.getRequestURI().getRawQuery()));
			} catch (RuntimeException e) {
				status = 400;
				answer = error(status, String.valueOf(e.getMessage()));
			}
		}
		byte[] body = JSON.toByteArray(answer);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private Object answer(String[] path, Map<String, String> query) {
		String route = String.join("/", path).replaceAll("accounts/[^/]*", "accounts/*")
				.replaceAll("webproperties/[^/]*/", "webproperties/*/");
		switch (route) {
		case "management/accounts":
			return new Accounts().setItems(data.accounts).setTotalResults(data.accounts.size());
		case "management/accounts/*/webproperties": {
			List<Webproperty> items = new ArrayList<Webproperty>();
			for (Webproperty webproperty : data.webproperties) {
				if (webproperty.getAccountId().equals(account(path[2]).getId())) {
					items.add(webproperty);
				}
			}
			return new Webproperties().setItems(items).setTotalResults(items.size());
		}
		case "management/accounts/*/webproperties/*/profiles": {
			account(path[2]);
			List<Profile> items = new ArrayList<Profile>();
			for (Profile profile : data.profiles) {
				if (profile.getAccountId().equals(path[2]) && profile.getWebPropertyId().equals(path[4])) {
					items.add(profile);
				}
			}
			return new Profiles().setItems(items).setTotalResults(items.size());
		}
		case "management/segments":
			return new Segments().setItems(data.segments).setTotalResults(data.segments.size());
		case "data/ga":
			return gaData(query);
		default:
			throw new IllegalArgumentException("Unknown request " + route);
		}
	}

	private Account account(String accountId) {
		for (Account account : data.accounts) {
			if (account.getId().equals(accountId)) {
				return account;
			}
		}
		throw new IllegalArgumentException("Unknown account " + accountId);
	}

	private GaData gaData(Map<String, String> query) {
		Profile profile = null;
		for (Profile each : data.profiles) {
			if (("ga:" + each.getId()).equals(query.get("ids"))) {
				profile = each;
			}
		}
		if (profile == null) {
			throw new IllegalArgumentException("Unknown profile " + query.get("ids"));
		}
		String[] condition = null;
		if (query.get("segment") != null) {
			Segment segment = null;
			for (Segment each : data.segments) {
				if (("gaid::" + each.getId()).equals(query.get("segment"))) {
					segment = each;
				}
			}
			if (segment == null) {
				throw new IllegalArgumentException("Unknown segment " + query.get("segment"));
			}
			if (segment.getDefinition() != null && !segment.getDefinition().isEmpty()) {
				condition = segment.getDefinition().split("==", 2);
			}
		}
		LocalDate startDate = LocalDate.parse(query.get("start-date"));
		LocalDate endDate = LocalDate.parse(query.get("end-date"));
		List<String> dimensions = names(query.get("dimensions"));
		List<String> metrics = names(query.get("metrics"));
		if (metrics.isEmpty()) {
			throw new IllegalArgumentException("Metrics are required");
		}

		// group the profile's hits of the dates and segment by the dimension values, summing the metrics
		TreeMap<String, List<String>> groups = new TreeMap<String, List<String>>();
		Map<String, BigDecimal[]> sums = new HashMap<String, BigDecimal[]>();
		for (Map<String, String> hit : data.hits) {
			LocalDate date = LocalDate.parse(hit.get("ga:date"), DateTimeFormatter.BASIC_ISO_DATE);
			if (!profile.getId().equals(hit.get("profile")) || date.isBefore(startDate) || date.isAfter(endDate)
					|| (condition != null && !condition[1].equals(hit.get(condition[0])))) {
				continue;
			}
			List<String> values = new ArrayList<String>();
			for (String dimension : dimensions) {
				values.add(hit.get(dimension));
			}
			String key = String.join("\u0001", values);
			groups.putIfAbsent(key, values);
			BigDecimal[] total = sums.computeIfAbsent(key, k -> new BigDecimal[metrics.size()]);
			for (int i = 0; i < metrics.size(); i++) {
				BigDecimal value = new BigDecimal(hit.get(metrics.get(i)));
				total[i] = total[i] == null ? value : total[i].add(value);
			}
		}
		List<List<String>> rows = new ArrayList<List<String>>();
		for (Map.Entry<String, List<String>> group : groups.entrySet()) {
			List<String> row = new ArrayList<String>(group.getValue());
			for (BigDecimal sum : sums.get(group.getKey())) {
				row.add(sum.toPlainString());
			}
			rows.add(row);
		}

		List<GaData.ColumnHeaders> headers = new ArrayList<GaData.ColumnHeaders>();
		for (String dimension : dimensions) {
			headers.add(new GaData.ColumnHeaders().setName(dimension).setColumnType("DIMENSION").setDataType("STRING"));
		}
		for (String metric : metrics) {
			headers.add(new GaData.ColumnHeaders().setName(metric).setColumnType("METRIC").setDataType(dataType(metric)));
		}
		int startIndex = query.containsKey("start-index") ? Integer.parseInt(query.get("start-index")) : 1;
		int maxResults = query.containsKey("max-results") ? Integer.parseInt(query.get("max-results")) : 1000;
		if (startIndex < 1 || maxResults < 0) {
			throw new IllegalArgumentException("Invalid start-index or max-results");
		}
		List<List<String>> page = rows.subList(Math.min(startIndex - 1, rows.size()),
				Math.min(startIndex - 1 + maxResults, rows.size()));

		GaData gaData = new GaData();
		gaData.setKind("analytics#gaData");
		gaData.setId(query.get("ids"));
		gaData.setColumnHeaders(headers);
		gaData.setTotalResults(rows.size());
		gaData.setItemsPerPage(maxResults);
		gaData.setContainsSampledData(false);
		gaData.setProfileInfo(new GaData.ProfileInfo().setProfileId(profile.getId()).setAccountId(profile.getAccountId())
				.setWebPropertyId(profile.getWebPropertyId()).setProfileName(profile.getName())
				.setTableId("ga:" + profile.getId()));
		if (!page.isEmpty()) {
			gaData.setRows(new ArrayList<List<String>>(page));
		}
		return gaData;
	}

	// the names asked for, each of which must stand in the data
	private List<String> names(String value) {
		List<String> names = value == null ? new ArrayList<String>() : Arrays.asList(value.split(","));
		for (String name : names) {
			if (data.hits.stream().noneMatch(hit -> hit.containsKey(name))) {
				throw new IllegalArgumentException("Unknown dimension or metric " + name);
			}
		}
		return names;
	}

	private String dataType(String metric) {
		return data.hits.stream().anyMatch(hit -> String.valueOf(hit.get(metric)).contains(".")) ? "CURRENCY" : "INTEGER";
	}

	private static Map<String, String> query(String rawQuery) {
		Map<String, String> query = new HashMap<String, String>();
		if (rawQuery != null) {
			for (String pair : rawQuery.split("&")) {
				String[] nameValue = pair.split("=", 2);
				query.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8),
						nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
			}
		}
		return query;
	}

	private static GenericJson error(int code, String message) {
		GenericJson error = new GenericJson();
		error.set("code", code);
		error.set("message", message);
		GenericJson answer = new GenericJson();
		answer.set("error", error);
		return answer;
	}
}
