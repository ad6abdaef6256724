/*
 * Tests ESUtil, taken from the application's Spring context, against an embedded Elasticsearch
 * node. Before all tests, the node is filled with daily indices for site 7: syslog (five documents
 * over 1 and 2 March), eventlog, applog, netflow and sflow. A loganalyzer_outputsettings row
 * points site 7 at this node. Most tests search the span FROM–TO, using the helpers indices, all
 * and count. Their expected numbers come straight from the documents indexed in start. One test
 * serves an HTTP endpoint of its own to check the REST calls.
 */
package com.pririnia.bsm.service;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.elasticsearch.action.bulk.BulkRequestBuilder;
import org.elasticsearch.action.support.WriteRequest.RefreshPolicy;
import org.elasticsearch.index.query.BoolQueryBuilder;
import org.elasticsearch.node.Node;
import org.elasticsearch.search.SearchHit;
import org.elasticsearch.search.SearchHits;
import org.elasticsearch.search.aggregations.BucketOrder;
import org.elasticsearch.search.aggregations.bucket.histogram.DateHistogramInterval;
import org.elasticsearch.search.sort.SortOrder;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import IMSPackage.connection;
import sapphire.reports.Sapphire;
import stubs.elasticsearch.EmbeddedElasticsearch;
import testsupport.AppTest;

/** ESUtil from the app's Spring context against the Elasticsearch stand-in, on documents of site 7. */
class ESUtilTest extends AppTest
{
	static final String CLUSTER = "ims-es-test";
	/**
	 * FROM to TO covers two UTC days, which makes two syslog daily indices.
	 */
	static final DateTime FROM = new DateTime(2024, 3, 1, 0, 0, DateTimeZone.UTC), TO = new DateTime(2024, 3, 2, 23, 59, DateTimeZone.UTC);
	static Node node;
	static ESUtil es;
	/**
	 * Read when the class is initialised, before start sets the flag to false, so stop can restore
	 * the value it had before.
	 */
	static boolean wasServer = Sapphire.isServer;

	@BeforeAll
	static void start() throws Exception
	{
		node = EmbeddedElasticsearch.start(CLUSTER, Files.createTempDirectory("es-home").toString());
		// IMMEDIATE refresh makes the documents searchable as soon as the bulk request returns.
		BulkRequestBuilder bulk = node.client().prepareBulk().setRefreshPolicy(RefreshPolicy.IMMEDIATE);
		String syslog = "7_logmon_syslog-2024_03_01", netflow = "7_logmon_netflow-2024_03_01", sflow = "7_logmon_sflow-2024_03_01";
		add(bulk, syslog, "host", "h1", "@timestamp", "2024-03-01T10:00:00Z", "severity", "error", "message", "disk error on sda");
		add(bulk, syslog, "host", "h1", "@timestamp", "2024-03-01T11:00:00Z", "severity", "warning", "message", "fan slow");
		add(bulk, syslog, "host", "h2", "@timestamp", "2024-03-01T12:00:00Z", "severity", "info", "message", "login ok");
		add(bulk, "7_logmon_syslog-2024_03_02", "host", "h2", "@timestamp", "2024-03-02T01:00:00Z", "severity", "error", "message", "link down");
		add(bulk, "7_logmon_syslog-2024_03_02", "host", "h3", "@timestamp", "2024-03-02T02:00:00Z", "severity", "notice", "message", "cron run");
		add(bulk, "7_logmon_eventlog-2024_03_01", "SystemID", "11", "@timestamp", "2024-03-01T10:00:00Z");
		add(bulk, "7_logmon_eventlog-2024_03_01", "SystemID", "12", "@timestamp", "2024-03-01T10:00:00Z");
		add(bulk, "7_logmon_applog-2024_03_01", "LogMonID", "5", "@timestamp", "2024-03-01T10:00:00Z");
		add(bulk, "7_logmon_applog-2024_03_01", "LogMonID", "6", "@timestamp", "2024-03-01T10:00:00Z");
		add(bulk, netflow, "host", "r1", "@timestamp", "2024-03-01T10:00:00Z", "netflow.src", "a", "netflow.dst", "b", "netflow.bytes", 100, "netflow.input_interface", "1");
		add(bulk, netflow, "host", "r1", "@timestamp", "2024-03-01T10:01:00Z", "netflow.src", "a", "netflow.dst", "c", "netflow.bytes", 300, "netflow.input_interface", "2");
		add(bulk, netflow, "host", "r1", "@timestamp", "2024-03-01T10:02:00Z", "netflow.src", "d", "netflow.dst", "b", "netflow.bytes", 50, "netflow.input_interface", "1");
		add(bulk, netflow, "host", "r2", "@timestamp", "2024-03-01T10:03:00Z", "netflow.src", "a", "netflow.dst", "b", "netflow.bytes", 20, "netflow.input_interface", "3");
		add(bulk, sflow, "host", "s1", "@timestamp", "2024-03-01T10:00:00Z", "sflow_type", "expanded_counter_sample", "input_interface", "eth0", "in_octets", 1000, "out_octets", 200);
		add(bulk, sflow, "host", "s1", "@timestamp", "2024-03-01T11:00:00Z", "sflow_type", "expanded_counter_sample", "input_interface", "eth0", "in_octets", 1600, "out_octets", 500);
		add(bulk, sflow, "host", "s1", "@timestamp", "2024-03-01T11:00:00Z", "sflow_type", "expanded_counter_sample", "input_interface", "eth1", "in_octets", 10, "out_octets", 10);
		add(bulk, sflow, "host", "s1", "@timestamp", "2024-03-01T11:00:00Z", "sflow_type", "expanded_counter_sample", "input_interface", "Unknown", "in_octets", 5, "out_octets", 5);
		add(bulk, sflow, "host", "s1", "@timestamp", "2024-03-01T11:00:00Z", "sflow_type", "expanded_flow_sample", "input_interface", "eth0", "in_octets", 9, "out_octets", 9);
		// The bulk response is checked for failures, so a document that was not indexed stops
		// setup here rather than skewing a count later.
		assertTrue(!bulk.get().hasFailures());

		Sapphire.isServer = false;
		clean("loganalyzer_outputsettings");
		// Only site 7 gets a row here. Site 8 is left without one so that the defaults can be
		// checked.
		exec("insert into loganalyzer_outputsettings(siteId, eshostname, esclustername) values (7, '" + connection.getSetting("es.host", "localhost") + "', '" + CLUSTER + "')");
		es = springContext().getBean(ESUtil.class);
		Map<String, Object> details = es.getESDetails(7);
		// The host and cluster come back from getESDetails, so the client is set up along the same
		// path the application uses.
		es.initES(details.get("eshostname").toString(), details.get("esclustername").toString());
	}

	/**
	 * Reads its arguments as alternating key and value. An odd number of arguments throws
	 * ArrayIndexOutOfBoundsException.
	 */
	static void add(BulkRequestBuilder bulk, String index, Object... keyValues)
	{
		Map<String, Object> source = new HashMap<String, Object>();
		for (int i = 0; i < keyValues.length; i += 2) source.put((String) keyValues[i], keyValues[i + 1]);
		bulk.add(node.client().prepareIndex(index, "doc").setSource(source));
	}

	@AfterAll
	static void stop() throws Exception
	{
		Sapphire.isServer = wasServer;
		es.getESClient().close();
		node.close();
	}

	String[] indices(String type)
	{
		// The daily index names of site 7 for the FROM–TO span.
		return es.getIndices(FROM, TO, type, 7);
	}

	BoolQueryBuilder all(String type)
	{
		// No device list and an empty rule string, so only the time span and the type filter the
		// documents.
		return es.getBooleanQuery(FROM, TO, null, "", type);
	}

	long count(String type, BoolQueryBuilder bqb)
	{
		return es.getESDocumentsCount(indices(type), type, bqb);
	}

	@Test
	void esDetailsComeFromTheSiteRowOrTheDefaults()
	{
		Map<String, Object> details = es.getESDetails(7);
		assertEquals(CLUSTER, details.get("esclustername"));
		assertEquals(connection.getSetting("es.host", "localhost"), details.get("eshostname"));
		details = es.getESDetails(8);
		// Site 8 has no settings row, so getESDetails returns the defaults for host, cluster and
		// transport port.
		assertEquals("localhost|sapphireescluster|9300", details.get("eshostname") + "|" + details.get("esclustername") + "|" + details.get("transportclientport"));
	}

	@Test
	void booleanQueriesAndRulesSelectTheirDocuments()
	{
		// Ending at 23:00 on 1 March still covers both h1 documents (10:00 and 11:00).
		assertEquals(2, count("syslog", es.getBooleanQuery(FROM, FROM.plusHours(23), Arrays.asList("h1"), "", "syslog")));
		assertEquals(1, count("eventlog", es.getBooleanQuery(FROM, TO, Arrays.asList("11"), "", "eventlog")));
		assertEquals(1, count("applog", es.getBooleanQuery(FROM, TO, Arrays.asList("5"), "", "applog")));
		String errorOrWarning = "OR_separat0r_severity_separat0r_1_separat0r_error_subRu1e5eparat0r_ORR_separat0r_severity_separat0r_1_separat0r_warning";
		String h1 = "OR_separat0r_host_separat0r_1_separat0r_h1";
		// Matches the three documents with severity error or warning: two errors and one warning.
		assertEquals(3, count("syslog", es.getBooleanQuery(FROM, TO, null, errorOrWarning, "syslog")));
		// Joined with the h1 rule, this leaves h1's error and warning.
		assertEquals(2, count("syslog", es.getBooleanQuery(FROM, TO, null, errorOrWarning + "_mainRu1e5eparat0r_AND_mainRu1e5eparat0r_" + h1, "syslog")));
		// Three documents have a host other than h1: two on h2 and one on h3.
		assertEquals(3, count("syslog", es.getBooleanQuery(FROM, TO, null, "_N0T5EPA6AT0R_" + h1, "syslog")));
		assertEquals(1, count("syslog", es.getBooleanQuery(FROM, TO, null, "OR_separat0r_message_separat0r_3_separat0r_down", "syslog")));
		assertEquals(2, count("syslog", es.getBooleanQuery(FROM, TO, null,
				"OR_separat0r_host_separat0r_2_separat0r_h1_subRu1e5eparat0r_AND_separat0r_message_separat0r_4_separat0r_run", "syslog")));
		List<String> s1 = Arrays.asList("s1");
		// Host s1 has four counter-sample documents but only three are counted. The stacked sflow
		// test below likewise reports no Unknown interface.
		assertEquals(3, count("sflow", es.getSFlowBooleanQuery(FROM, TO, s1, "", "sflow", "expanded_counter_sample")));
		assertEquals(1, count("sflow", es.getSFlowBooleanQuery(FROM, TO, s1, "", "sflow", "expanded_flow_sample")));
	}

	@Test
	void timescalesDaysIndicesAndZones() throws Exception
	{
		DateTime ten = new DateTime(2024, 3, 1, 10, 0, DateTimeZone.UTC), twelve = ten.plusHours(2);
		assertArrayEquals(new DateTime[] { ten, twelve }, es.getUTCTimescale("Today", "2024-03-01 10:00", "2024-03-01 12:00", "UTC", "UTC"));
		// Kolkata is UTC+05:30, so 15:30 to 17:30 local is 10:00 to 12:00 UTC.
		assertArrayEquals(new DateTime[] { ten, twelve }, es.getUTCTimescale("2024-03-01 15:30 AND 2024-03-01 17:30", "", null, "Asia/Kolkata", "Asia/Kolkata"));
		clean("time_table");
		// FromAndToTimes holds SQL expressions. The start is a literal time and the end converts
		// that time from +00:00 to MACRO_TIME_ZONE.
		exec("insert into time_table(Sno, Templete, FromAndToTimes) values (1, 'Fixed', '''2024-03-01 00:00:00'', CONVERT_TZ(''2024-03-01 00:00:00'', ''+00:00'', ''MACRO_TIME_ZONE'')')");
		DateTime midnight = new DateTime(2024, 3, 1, 0, 0).withZone(DateTimeZone.UTC);
		// The start is midnight read in the JVM's own zone. With +05:30 as the last argument, the
		// end comes out 330 minutes later.
		assertArrayEquals(new DateTime[] { midnight, midnight.plusMinutes(330) }, es.getUTCTimescale("Fixed", null, null, "UTC", "+05:30"));

		// The range runs from 1 March 10:00 to 3 March 01:00, so it touches three calendar days,
		// and each of them is listed.
		assertEquals(Arrays.asList("2024_03_01", "2024_03_02", "2024_03_03"), es.getDateRange(ten, ten.plusDays(2).minusHours(9)));
		assertArrayEquals(new String[] { "7_logmon_syslog-2024_03_01", "7_logmon_syslog-2024_03_02" }, indices("syslog"));
		// Codes 0 to 3 map to hour, day, week and month. Code 9 falls back to day.
		assertEquals(Arrays.asList(DateHistogramInterval.HOUR, DateHistogramInterval.DAY, DateHistogramInterval.WEEK, DateHistogramInterval.MONTH, DateHistogramInterval.DAY),
				Arrays.asList(es.getInterval(0), es.getInterval(1), es.getInterval(2), es.getInterval(3), es.getInterval(9)));
		assertEquals("2024-03-01 15:30:00", es.getLocalFromAndToTime("2024-03-01T10:00:00.000Z", DateTimeZone.forID("Asia/Kolkata")));
		// New York is UTC−5 on 1 March, so 10:00Z becomes 05:00.
		assertEquals("2024-03-01 05:00:00", es.getUserTimezone("2024-03-01T10:00:00.000Z", "America/New_York"));
	}

	@Test
	void documentsCountIsZeroWhenNoDailyIndexExists()
	{
		assertEquals(5, count("syslog", all("syslog")));
		// Site 8 has no daily indices, and the count is 0 rather than an error.
		assertEquals(0, es.getESDocumentsCount(es.getIndices(FROM, TO, "syslog", 8), "syslog", all("syslog")));
	}

	@Test
	void listviewHitsArePagedAndSorted()
	{
		// Sorted newest first, the order is cron run, link down, login ok and so on. Skipping one
		// and taking two gives link down and login ok, while the total stays at all 5 hits.
		SearchHits hits = es.getListviewSearchHits(indices("syslog"), "syslog", all("syslog"), "@timestamp", SortOrder.DESC, 1, 2);
		assertEquals(5, hits.getTotalHits());
		assertEquals("link down|login ok", Arrays.stream(hits.getHits()).map(h -> (String) h.getSourceAsMap().get("message")).collect(Collectors.joining("|")));
		// The sort field is given as "bytes", and the hits still come back in ascending
		// netflow.bytes order: 20, then 50.
		hits = es.getListviewSearchHits(indices("netflow"), "netflow", all("netflow"), "bytes", SortOrder.ASC, 0, 2);
		assertEquals("20|50", Arrays.stream(hits.getHits()).map(SearchHit::getSourceAsMap).map(m -> m.get("netflow.bytes").toString()).collect(Collectors.joining("|")));
		JSONArray json = es.getListviewSearchHitsJSON(indices("syslog"), "syslog", all("syslog"), "@timestamp", SortOrder.ASC, 0, 2);
		assertEquals("disk error on sda|fan slow", json.getJSONObject(0).getString("message") + "|" + json.getJSONObject(1).getString("message"));
	}

	@Test
	void stackedNetflowSumsBytesBySourceAndDestination()
	{
		String fields = "netflow.src|&&|netflow.dst|&&|netflow.bytes";
		// Source a sends 100 + 20 = 120 bytes to b and 300 to c, and source d sends 50 to b.
		assertEquals("{a={c=300.0, b=120.0}, d={b=50.0}}", es.getStackedNetflow(7, indices("netflow"), "netflow", fields, all("netflow"), 10, false, false).toString());
		// With a limit of 1 and both flags set, only source d (total 50, against a's 420) is kept.
		// Its key carries that total after the marker.
		assertEquals("{d5EP4R4T0R50.0={b=50.0}}", es.getStackedNetflow(7, indices("netflow"), "netflow", fields, all("netflow"), 1, true, true).toString());
	}

	@Test
	void stackedSflowTakesTrafficAsMaxLessMinPerInterface()
	{
		BoolQueryBuilder counters = es.getSFlowBooleanQuery(FROM, TO, Arrays.asList("s1"), "", "sflow", "expanded_counter_sample");
		String fields = "host|&&|input_interface|&&|in_octets|&&|out_octets";
		Map<String, Map<String, String>> traffic = es.getStackedSflow(7, indices("sflow"), "sflow", fields, counters, 10, false, false);
		// The value is traffic as max minus min of each counter, summed over both directions. For
		// eth0, inbound is 1600 − 1000 = 600 and outbound is 500 − 200 = 300, giving 900. eth1 has
		// a single sample, so its traffic is 0.
		assertEquals(Collections.singletonMap("s1", Map.of("eth0", "900.0", "eth1", "0.0")), traffic);
		traffic = es.getStackedSflow(7, indices("sflow"), "sflow", fields, counters, 10, false, true);
		// With the last flag set, the host key and each interface value carry the inbound and
		// outbound parts (600 and 300) separately, joined by the marker.
		assertEquals("600.05EP4R4T0R300.0", traffic.get("s15EP4R4T0R600.05EP4R4T0R300.0").get("eth0"));
	}

	@Test
	void summaryViewCountsRequestedTypesPerRootTerm()
	{
		List<String> columns = Arrays.asList("host", "Total", "error", "Others", "critical");
		Map<String, Map<String, Long>> summary = es.getSummaryView(indices("syslog"), "syslog", "severity", "host", columns, all("syslog"));
		// The root terms come back in the order h1, h2, h3.
		assertEquals(Arrays.asList("h1", "h2", "h3"), new ArrayList<String>(summary.keySet()));
		// For h1: 2 documents in total, 1 error, and the warning counted under Others. No document
		// is critical, so that column is 0.
		assertEquals(Arrays.asList(2L, 1L, 1L, 0L), Arrays.asList(summary.get("h1").get("Total"), summary.get("h1").get("error"), summary.get("h1").get("Others"), summary.get("h1").get("critical")));
		assertEquals(Arrays.asList(1L, 0L, 1L), Arrays.asList(summary.get("h3").get("Total"), summary.get("h3").get("error"), summary.get("h3").get("Others")));
	}

	@Test
	void histogramSummaryViewBucketsDaysInTheUserZone()
	{
		List<String> columns = Arrays.asList("Total", "error", "Others");
		Map<String, Map<String, Long>> days = es.getHistogramSummaryView(indices("syslog"), "syslog", "severity", columns, DateHistogramInterval.DAY, all("syslog"), BucketOrder.key(true), "UTC");
		// In UTC, 1 March holds error, warning and info, and 2 March holds error and notice.
		assertEquals("{2024-03-01={Total=3, error=1, Others=2}, 2024-03-02={Total=2, error=1, Others=1}}", days.toString());
		days = es.getHistogramSummaryView(indices("syslog"), "syslog", "severity", columns, DateHistogramInterval.DAY, all("syslog"), BucketOrder.key(true), "America/New_York");
		// In New York, the 01:00Z and 02:00Z documents of 2 March fall on the evening of 1 March,
		// so all five land in one day.
		assertEquals("{2024-03-01={Total=5, error=2, Others=3}}", days.toString());
	}

	@Test
	void topTermsByCountAndBySum()
	{
		List<Long> hits = new ArrayList<Long>();
		// The top two terms by count are returned. The list passed in receives the total hit
		// count, 5.
		assertEquals("{error=2, info=1}", es.getAggsByTerm(7, indices("syslog"), "syslog", "severity", all("syslog"), 2, false, hits).toString());
		assertEquals(Collections.singletonList(5L), hits);
		List<Double> sum = new ArrayList<Double>();
		// Source a sums 100 + 300 + 20 = 420 bytes, and the list passed in receives that sum.
		assertEquals("{a=420.0}", es.getAggsBySum(7, indices("netflow"), "netflow", "netflow.src|&&|netflow.bytes", all("netflow"), 1, false, sum).toString());
		assertEquals(Collections.singletonList(420.0), sum);
	}

	@Test
	void deviceInterfacesAndDistinctValues()
	{
		Map<String, List<String>> interfaces = es.getDeviceInterfaces(7, indices("netflow"), all("netflow"));
		// Router r1 sent flows on interfaces 1 and 2, and 1 is listed once.
		assertEquals(Arrays.asList("1", "2"), interfaces.get("r1"));
		assertEquals(Arrays.asList("3"), interfaces.get("r2"));
		assertEquals("h1|h2|h3", es.getDistinctValues(7, indices("syslog"), "syslog", all("syslog"), "host").stream().map(b -> b.getKeyAsString()).collect(Collectors.joining("|")));
	}

	@Test
	void restResponsesAreGetsWithBasicAuth() throws Exception
	{
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// The server expects this exact Authorization header built from these credentials.
		String auth = "Basic " + Base64.getEncoder().encodeToString("REPLACE_WITH_USERNAME:REPLACE_WITH_PASSWORD".getBytes(StandardCharsets.UTF_8));
		server.createContext("/", exchange -> {
			byte[] body = ("GET " + exchange.getRequestURI().getRawQuery()).getBytes(StandardCharsets.UTF_8);
			// The status is 200 only for a GET carrying that header and 401 otherwise. Either way,
			// the body is "GET " followed by the raw query, so the assertions check which query
			// was sent.
			exchange.sendResponseHeaders(auth.equals(exchange.getRequestHeaders().getFirst("Authorization")) && "GET".equals(exchange.getRequestMethod()) ? 200 : 401, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		try
		{
			String url = "http://localhost:" + server.getAddress().getPort() + "/reports";
			JSONObject parameters = JSONObject.fromObject("{\"sort\":\"host\",\"dir\":\"ASC\",\"q\":\"a b\"}");
			// The parameters are sent URL-encoded as a JSON string. Sort and dir are copied from
			// them as separate parameters, followed by start and limit.
			assertEquals("GET report=1&parameters=%7B%22sort%22%3A%22host%22%2C%22dir%22%3A%22ASC%22%2C%22q%22%3A%22a+b%22%7D&sort=host&dir=ASC&start=10&limit=5",
					es.getRestResponseJSON(parameters, url + "?report=1", 10, 5));
			// The chart query string is joined onto the URL as given.
			assertEquals("GET chart=bar", es.getRestResponseChart("?chart=bar", url));
		}
		finally
		{
			server.stop(0);
		}
	}
}
