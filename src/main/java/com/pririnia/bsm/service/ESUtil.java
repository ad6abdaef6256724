/*
 * Turns report requests into Elasticsearch searches over per-day log indices and flattens the
 * responses into maps, lists or JSON for callers. A typical path runs getUTCTimescale for a UTC
 * from/to pair, then getIndices for the daily index names, then getBooleanQuery or
 * getSFlowBooleanQuery (with getRuleDefinition for encoded filter rules) for the query, and
 * finally one search method. Searches go through the inherited tClient; several first call initES
 * with getESDetails when getESClient() returns null, while the others expect the client to be
 * connected already. Most searches catch IndexNotFoundException, log it and return what was built
 * so far. Two further methods fetch report data over HTTP through a lazily created RestTemplate.
 */
package com.pririnia.bsm.service;

import com.pririnia.bsm.dao.LogsReportDAO;
import com.pririnia.rest.util.Util;
import com.sapphireims.ims.model.TimeTable;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang.math.NumberUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.elasticsearch.action.search.SearchRequestBuilder;
import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.action.search.SearchType;
import org.elasticsearch.action.support.IndicesOptions;
import org.elasticsearch.index.IndexNotFoundException;
import org.elasticsearch.index.query.BoolQueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.script.Script;
import org.elasticsearch.script.ScriptType;
import org.elasticsearch.search.SearchHit;
import org.elasticsearch.search.SearchHits;
import org.elasticsearch.search.aggregations.AggregationBuilders;
import org.elasticsearch.search.aggregations.BucketOrder;
import org.elasticsearch.search.aggregations.bucket.histogram.DateHistogramInterval;
import org.elasticsearch.search.aggregations.bucket.histogram.Histogram;
import org.elasticsearch.search.aggregations.bucket.terms.Terms;
import org.elasticsearch.search.aggregations.bucket.terms.Terms.Bucket;
import org.elasticsearch.search.aggregations.metrics.sum.InternalSum;
import org.elasticsearch.search.aggregations.metrics.valuecount.ValueCount;
import org.elasticsearch.search.aggregations.pipeline.InternalSimpleValue;
import org.elasticsearch.search.aggregations.pipeline.PipelineAggregatorBuilders;
import org.elasticsearch.search.sort.SortOrder;
import org.hibernate.Session;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

import sapphire.reports.Sapphire;

/**
 * Spring service bean; the unchecked suppression covers the casts of DAO results and aggregation
 * bucket lists to generic types.
 */
@SuppressWarnings("unchecked")
@Service
public class ESUtil extends ESTransportClient {

	/**
	 * Runs the HQL/SQL lookups for Elasticsearch connection settings and for time-range templates;
	 * injected by Spring.
	 */
	@Autowired
	private LogsReportDAO logsReportDAO;

	/**
	 * Created by Util.restTemplateInstance on the first REST call and reused by every later call.
	 */
	RestTemplate restTemplate;

	/**
	 * Every catch block below writes the exception message and then each stack frame as its own
	 * line to this log.
	 */
	private static final Log logger = LogFactory.getLog("teckno.log");

	/**
	 * Reads the Elasticsearch host name and cluster name from the output settings: on a server
	 * install, the first row of the ims schema table with no site filter; otherwise, the row for
	 * nSiteId. The returned map always holds eshostname, esclustername and transportclientport,
	 * falling back to localhost and sapphireescluster when no row comes back.
	 */
	public Map<String, Object> getESDetails(int nSiteId) {
		String strQuery = "";
		Map<String, Object> parameterMap = new WeakHashMap<String, Object>();
		if (Sapphire.isServer) {
			strQuery = "select los.eshostname, los.esclustername FROM ims.Loganalyzer_Outputsettings los limit 1";
		} else {
			strQuery = "select los.eshostname, los.esclustername FROM Loganalyzer_Outputsettings los WHERE los.siteId =:siteId";
			// The key is the named parameter plus _1, the same form getStartEndTime uses for
			// templete_1.
			parameterMap.put("siteId_1", nSiteId);
		}
		Object[] objArr = null;
		// The single result row is read as an Object array in select order, so index 0 is the host
		// name and index 1 the cluster name.
		objArr = (Object[]) logsReportDAO
				.getHqlExecute(strQuery, parameterMap, true, false, null, objArr);
		Map<String, Object> esMap = new WeakHashMap<String, Object>();
		// Both a null result and an empty row count as missing settings.
		if (objArr == null||objArr.length == 0) {
			esMap.put("eshostname", "localhost");
			esMap.put("esclustername", "sapphireescluster");
			// The port never comes from the database; both branches use the same constant.
			esMap.put("transportclientport", LogsReportService.TRANSPORT_CLIENT_PORT);
		} else {
			esMap.put("eshostname", objArr[0].toString());
			esMap.put("esclustername", objArr[1].toString());
			esMap.put("transportclientport", LogsReportService.TRANSPORT_CLIENT_PORT);
		}
		return esMap;
	}

	public BoolQueryBuilder getBooleanQuery(DateTime from, DateTime to, List<? extends Object> hosts,
			String filterName, String logType) {
		BoolQueryBuilder bqb = QueryBuilders.boolQuery();
		// rangeQuery includes both bounds by default, so documents stamped exactly at from or to
		// match.
		bqb = bqb.must((QueryBuilders.rangeQuery("@timestamp").from(from).to(to)));
		// A null or empty host list skips the host filter entirely, and logType is then never
		// read; when hosts are present, logType must not be null.
		if (hosts != null && hosts.size() > 0) {
			if (logType.equals("netflow") || logType.equals("syslog")) {
				bqb = bqb.must((QueryBuilders.termsQuery("host", hosts)));
			} else if (logType.equals("eventlog") || logType.equals("snmptraps")) {
				bqb = bqb.must((QueryBuilders.termsQuery("SystemID", hosts)));
			} else {
				bqb = bqb.must((QueryBuilders.termsQuery("LogMonID", hosts)));
			}
		}
		// filterName must not be null; a blank or whitespace-only value adds no rule clause.
		if (!(filterName.trim().isEmpty())) {
			bqb.must(getRuleDefinition(filterName));
		}
		return bqb;
	}

	/**
	 * Handles the time range and the rule the same way as getBooleanQuery, but ties the host
	 * clause to an sFlow sample type chosen by trafficType. Counter samples also require an
	 * input_interface that exists and is not Unknown; any other trafficType selects
	 * expanded_flow_sample documents.
	 */
	public BoolQueryBuilder getSFlowBooleanQuery(DateTime from, DateTime to, List<? extends Object> hosts,
			String filterName, String logType, String trafficType) {
		BoolQueryBuilder bqb = QueryBuilders.boolQuery();
		bqb = bqb.must((QueryBuilders.rangeQuery("@timestamp").from(from).to(to)));
		// The sample-type and interface clauses sit inside this branch, so with no hosts only the
		// time range and the rule apply.
		if (hosts != null && hosts.size() > 0) {
			if (trafficType.equals("expanded_counter_sample")) {
				bqb = bqb.must((QueryBuilders.termsQuery("host", hosts)));
				bqb = bqb.must((QueryBuilders.existsQuery("input_interface")));
				bqb = bqb.must(QueryBuilders.termsQuery("sflow_type", new String[] { "expanded_counter_sample" }));
				bqb = bqb.mustNot(QueryBuilders.termQuery("input_interface", "Unknown"));
			} else {
				bqb = bqb.must((QueryBuilders.termsQuery("host", hosts)));
				bqb = bqb.must(QueryBuilders.termsQuery("sflow_type", new String[] { "expanded_flow_sample" }));
			}
		}
		if (!(filterName.trim().isEmpty())) {
			bqb.must(getRuleDefinition(filterName));
		}
		return bqb;
	}

	/**
	 * Parses the encoded rule string into a nested bool query. Each group splits on
	 * _subRu1e5eparat0r_ into conditions, and each condition splits on _separat0r_ into connector,
	 * field, criteria code and value. Codes 1 to 4 mean equals, not equals, contains and not
	 * contains. Any other code adds nothing, including an unparsable one, which NumberUtils turns
	 * into 0. A connector of ORR makes a condition a should clause; anything else makes it a must
	 * or must_not clause.
	 */
	public BoolQueryBuilder getRuleDefinition(String filterName) {
		// Even entries are rule groups, odd entries the condition joining a group to the next one
		String[] tmpSplitRule = filterName.split("_mainRu1e5eparat0r_");
		String[] splitRule = null;
		boolean isNotType = false;
		String filter_name = "";
		String criteria_value = "";
		String validate_based = "";
		String filter_criteria = "";
		Integer criteria = 0;
		BoolQueryBuilder mainClause = QueryBuilders.boolQuery();
		BoolQueryBuilder subClause = null;
		for (int nCount = 0; nCount < tmpSplitRule.length; nCount++) {
			if (nCount % 2 == 0) {
				// A NOT group keeps only the second piece of the split on _N0T5EPA6AT0R_; any text
				// before the marker is dropped, and the whole group is negated further down.
				if (tmpSplitRule[nCount].contains("_N0T5EPA6AT0R_")) {
					isNotType = true;
					splitRule = tmpSplitRule[nCount].split("_N0T5EPA6AT0R_")[1].split("_subRu1e5eparat0r_");
				} else {
					isNotType = false;
					splitRule = tmpSplitRule[nCount].split("_subRu1e5eparat0r_");
				}

				// A fresh sub-clause per group keeps conditions from mixing across groups.
				subClause = QueryBuilders.boolQuery();
				for (int nSubCnt = 0; nSubCnt < splitRule.length; nSubCnt++) {
					String[] tmp = splitRule[nSubCnt].split("_separat0r_");
					// The first condition's own connector slot, tmp[0], is ignored and its
					// connector is borrowed from the second condition, so the first two conditions
					// always get the same clause type. A group with a single condition gets OR,
					// which is not ORR and therefore lands as must.
					if (nSubCnt == 0) {
						filter_name = tmp[1];
						criteria = NumberUtils.toInt(tmp[2]);
						criteria_value = tmp[3];
						if (splitRule.length > 1) {
							filter_criteria = splitRule[nSubCnt + 1].split("_separat0r_")[0];
						} else {
							filter_criteria = "OR";
						}
					} else {
						filter_criteria = tmp[0];
						filter_name = tmp[1];
						criteria = NumberUtils.toInt(tmp[2]);
						criteria_value = tmp[3];
					}
					// For example, a group of x_separat0r_status_separat0r_1_separat0r_ERROR
					// followed by _subRu1e5eparat0r_ORR_separat0r_host_separat0r_3_separat0r_web
					// gives should(status = ERROR) and should(host matches *web*), so either
					// condition is enough.
					switch (criteria) {
					case 1:
						if (filter_criteria.equals("ORR")) {
							subClause.should(QueryBuilders.termQuery(filter_name, criteria_value));
						} else {
							subClause.must(QueryBuilders.termQuery(filter_name, criteria_value));
						}
						break;
					case 2:
						// Not equals under ORR is wrapped in its own bool with must_not, because a
						// bool query has no negative should clause of its own.
						if (filter_criteria.equals("ORR")) {
							subClause.should(QueryBuilders.boolQuery()
									.mustNot(QueryBuilders.termQuery(filter_name, criteria_value)));
						} else {
							subClause.mustNot(QueryBuilders.termQuery(filter_name, criteria_value));
						}
						break;
					case 3:
						// Contains becomes a wildcard with * on both sides: the value web turns
						// into *web*, matching any field value that holds web anywhere.
						criteria_value = "*" + criteria_value + "*";
						if (filter_criteria.equals("ORR")) {
							subClause.should(QueryBuilders.wildcardQuery(filter_name, criteria_value));
						} else {
							subClause.must(QueryBuilders.wildcardQuery(filter_name, criteria_value));
						}
						break;
					case 4:
						criteria_value = "*" + criteria_value + "*";
						if (filter_criteria.equals("ORR")) {
							subClause.should(QueryBuilders.boolQuery()
									.mustNot(QueryBuilders.wildcardQuery(filter_name, criteria_value)));
						} else {
							subClause.mustNot(QueryBuilders.wildcardQuery(filter_name, criteria_value));
						}
						break;
					}
				}
				// The connector after this group is the next odd entry. For the last group,
				// validate_based is not reset, so it keeps the connector that came before it; with
				// only one group it stays empty, which means must.
				if (nCount + 1 < tmpSplitRule.length) {
					validate_based = tmpSplitRule[nCount + 1];
				}

				// A NOT group is placed under must_not inside a new bool and then added to the
				// main clause like any other group; with connector ORR it becomes
				// should(not(group)).
				if (isNotType) {
					if (validate_based.equals("ORR")) {
						mainClause.should(QueryBuilders.boolQuery().mustNot(subClause));
					} else {
						mainClause.must(QueryBuilders.boolQuery().mustNot(subClause));
					}
				} else {
					// When a bool ends up with both must and should entries, Elasticsearch in
					// query context treats the should entries as optional, so they then affect
					// scoring rather than matching.
					if (validate_based.equals("ORR")) {
						mainClause.should(subClause);
					} else {
						mainClause.must(subClause);
					}
				}

			}
		}
		return mainClause;
	}

	/**
	 * Returns a two-element array of UTC start and end. When both custom bounds are non-empty,
	 * they are parsed as yyyy-MM-dd HH:mm taken as UTC already, with no user time zone applied.
	 * Otherwise timescale is resolved by getStartEndTime, and both entries stay null if that
	 * lookup finds no row.
	 */
	public DateTime[] getUTCTimescale(String timescale, String customFrom, String customTo, String user_timezone,
			String java_timezone) {

		DateTime dt[] = new DateTime[2];
		DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm").withZoneUTC();
		if ((customFrom != null && !(customFrom.isEmpty())) && (customTo != null && !(customTo.isEmpty()))) {
			dt[0] = formatter.parseDateTime(customFrom);
			dt[1] = formatter.parseDateTime(customTo);
		} else {
			getStartEndTime(timescale, dt, user_timezone, java_timezone);
		}
		return dt;
	}

	/**
	 * Lists every calendar day from from to to, inclusive, as yyyy_MM_dd strings. Each bound is
	 * cut to its date by printing yyyy-MM-dd in its own zone and parsing that back as midnight in
	 * the default zone, so the time of day never drops the last day. A range from 23:00 on one day
	 * to 01:00 two days later gives three entries; if to falls on an earlier date than from, the
	 * list is empty.
	 */
	public List<String> getDateRange(DateTime from, DateTime to) {
		List<String> dates = new ArrayList<String>();
		DateTimeFormatter format = DateTimeFormat.forPattern("yyyy-MM-dd");
		DateTime fromTime = DateTime.parse(from.toString(format));
		DateTime to_Time = DateTime.parse(to.toString(format));
		for (; fromTime.isBefore(to_Time) || fromTime.equals(to_Time); fromTime = fromTime.plusDays(1)) {
			DateTime dateVal = fromTime;
			// Month and day are zero-padded to two digits, so month 3, day 7 prints as _03_07.
			String date = String.format("%04d", dateVal.getYear()) + "_"
					+ String.format("%02d", dateVal.getMonthOfYear()) + "_"
					+ String.format("%02d", dateVal.getDayOfMonth());
			dates.add(date);
		}
		return dates;
	}

	/**
	 * Builds one index name per day in the form siteId_logmon_indexType-yyyy_MM_dd; for site 3,
	 * type syslog and a two-day range, it returns two names that differ only in the date part.
	 */
	public String[] getIndices(DateTime fromTime, DateTime toTime, String indexType, int nSiteId) {
		List<String> datesList = getDateRange(fromTime, toTime);
		String[] strArrIndices = new String[datesList.size()];
		for (int nIndex = 0; nIndex < datesList.size(); nIndex++) {
			strArrIndices[nIndex] = nSiteId + "_logmon_" + indexType + "-" + datesList.get(nIndex);
		}
		return strArrIndices;
	}

	/**
	 * Fills dt in place. A timescale holding AND is read as from AND to: each side is parsed as
	 * yyyy-MM-dd HH:mm in user_timezone and shifted to UTC. Anything else is taken as a TimeTable
	 * template name whose stored SQL expression yields the start and end.
	 */
	private void getStartEndTime(String timescale, DateTime[] dt, String user_timezone, String java_timezone) {
		if (timescale.contains("AND")) {
			DateTimeFormatter userZoneFormatter = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm")
					.withZone(DateTimeZone.forID(user_timezone));
			// Only the first two pieces are used; text after a second AND is ignored.
			String temp[] = timescale.split("AND");
			@SuppressWarnings("unused")
			DateTime fromTime = userZoneFormatter.parseDateTime(temp[0].trim()).withZone(DateTimeZone.UTC);
			dt[0] = userZoneFormatter.parseDateTime(temp[0].trim()).withZone(DateTimeZone.UTC);
			dt[1] = userZoneFormatter.parseDateTime(temp[1].trim()).withZone(DateTimeZone.UTC);
		} else {
			Session hSession = null;
			Map<String, Object> parameterMap = new WeakHashMap<String, Object>();
			parameterMap.put("templete_1", timescale);
			TimeTable timeTable = null;
			timeTable = (TimeTable) logsReportDAO.getHqlExecute(
					"FROM TimeTable tt WHERE tt.templete =:templete", parameterMap, true, true,
					hSession, timeTable);
			// The template lookup must find a row; its stored expression is then run as a plain
			// SELECT.
			String timescale_query = timeTable.getTimeZoneFromandToTimes();
			// Colons are escaped so the query layer does not read parts of the expression as named
			// parameters; the time zone macro is substituted after the escaping.
			timescale_query = timescale_query.replace(":", "\\:");
			timescale_query = timescale_query.replace("MACRO_TIME_ZONE", java_timezone);
			List<Object[]> startEndDate = null;
			startEndDate = (List<Object[]>) logsReportDAO.getHqlExecute("SELECT "+timescale_query, null, false,
					false, hSession, startEndDate);
			// With no row, dt is left as it was, which in getUTCTimescale means both entries stay
			// null.
			if (startEndDate.isEmpty() == false) {
				Object[] objArray = startEndDate.get(0);
				// String results are read in the JVM default zone, not java_timezone, before
				// conversion to UTC; Timestamp results keep their epoch milliseconds.
				DateTimeFormatter dtf = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss").withZone(DateTimeZone.getDefault());
				if(objArray[0] instanceof String )
				{
					dt[0] = dtf.parseDateTime(objArray[0].toString()).withZone(DateTimeZone.UTC);
				}
				else
				{
					dt[0] = new DateTime(((java.sql.Timestamp)objArray[0]).getTime()).withZone(DateTimeZone.UTC);
				}

				if(objArray[1] instanceof String)
				{
					dt[1] = dtf.parseDateTime(objArray[1].toString()).withZone(DateTimeZone.UTC);
				}
				else
				{
					dt[1] = new DateTime(((java.sql.Timestamp)objArray[1]).getTime()).withZone(DateTimeZone.UTC);
				}
			}
			
		}
	}

	/**
	 * Counts matching documents from a search's total hit count rather than by fetching them. If
	 * the request raises IndexNotFoundException, it is logged and 0 is returned.
	 */
	public long getESDocumentsCount(String[] indices, String indexType, BoolQueryBuilder bqb) {
		long lTotalRecords = 0;
		try {
			SearchRequestBuilder srb_lis = tClient.prepareSearch(indices);
			// ignoreUnavailable is the first flag, so daily indices that do not exist are skipped
			// instead of failing the request; the same options are used by every search below.
			srb_lis.setIndicesOptions(IndicesOptions.fromOptions(true, false, false, false));
			srb_lis = srb_lis.setQuery(bqb);
			SearchResponse cntResponse = srb_lis.get();
			lTotalRecords = cntResponse.getHits().getTotalHits();
		} catch (IndexNotFoundException e) {
			logger.error("Exception caught at ESUtil.java (getESDocumentsCount) ::" + e.getMessage());
			for (StackTraceElement trace : e.getStackTrace()) {
				logger.error(" -- " + trace.toString());
			}
		}
		return lTotalRecords;
	}

	/**
	 * Returns one page of hits, starting at start, holding at most limit documents, sorted on
	 * sort. Unlike most methods here, it passes IndexNotFoundException on to the caller.
	 */
	public SearchHits getListviewSearchHits(String[] indices, String indexType, BoolQueryBuilder bqb, String sort,
			SortOrder sortOrder, int start, int limit) throws IndexNotFoundException {
		// Netflow sort fields other than @timestamp and host are prefixed with netflow., so bytes
		// becomes netflow.bytes.
		if ("netflow".equals(indexType) && !("@timestamp".equals(sort) || "host".equals(sort))) {
			sort = "netflow." + sort;
		}
		SearchResponse response = tClient.prepareSearch().setIndices(indices)
				.setIndicesOptions(IndicesOptions.fromOptions(true, false, false, false))
				.setSearchType(SearchType.DFS_QUERY_THEN_FETCH).setQuery(bqb).addSort(sort, sortOrder).setFrom(start)
				.setSize(limit).execute().actionGet();
		return response.getHits();
	}

	/**
	 * Builds a source-to-destination traffic matrix. aggField packs three field names as
	 * src|&&|dst|&&|sum, split on the literal |&&|. Up to limit sources are ranked by their summed
	 * bytes, and inside each source up to limit destinations are ranked by their own sums; order
	 * true means ascending. The LinkedHashMap keeps that ranking.
	 */
	public Map<String, Map<String, String>> getStackedNetflow(int nSiteId, String[] indices, String indexType,
			String aggField, BoolQueryBuilder bqb, int limit, boolean order, boolean isTotalReq) {
		Map<String, Map<String, String>> srcMap = new LinkedHashMap<String, Map<String, String>>();
		String str[] = aggField.split("\\|\\&\\&\\|");
		String srcAggField = str[0];
		String destAggField = str[1];
		String totalSumField = str[2];
		try {
			// Connects lazily with the site's stored settings when no client exists yet.
			if (getESClient() == null) {
				Map<String, Object> esMap = getESDetails(nSiteId);
				initES(esMap.get("eshostname").toString(), esMap.get("esclustername").toString());
			}
			SearchResponse response = tClient.prepareSearch().setIndices(indices)
					.setIndicesOptions(IndicesOptions.fromOptions(true, false, false, false))
					.setSearchType(SearchType.DFS_QUERY_THEN_FETCH).setQuery(bqb)
					.addAggregation(
							AggregationBuilders.terms("srcIpAddress").field(srcAggField).size(limit)
									.subAggregation(
											AggregationBuilders.terms("dstIpAddress").field(destAggField).size(limit)
													.subAggregation(AggregationBuilders.sum("totalOutBytesForDest")
															.field(totalSumField))
											.order(BucketOrder.aggregation("totalOutBytesForDest", order)))
									.subAggregation(AggregationBuilders.sum("totalOutBytes").field(totalSumField))
							.order(BucketOrder.aggregation("totalOutBytes", order)))
							.execute().actionGet();

			Terms srcIpAdress = response.getAggregations().get("srcIpAddress");
			Iterator<? extends Bucket> srcIpBuckets = srcIpAdress.getBuckets().iterator();
			while (srcIpBuckets.hasNext()) {
				Terms.Bucket srcIpAddress = srcIpBuckets.next();
				Map<String, String> dstMap = new LinkedHashMap<String, String>();
				String srcIp = srcIpAddress.getKeyAsString();
				// With isTotalReq, the source key carries its total after the 5EP4R4T0R marker,
				// with grouping commas stripped from the formatted sum, so callers must split the
				// key to get the address back.
				if (isTotalReq) {
					InternalSum totalOutBytesAgg = srcIpAddress.getAggregations().get("totalOutBytes");
					srcIp = srcIp + "5EP4R4T0R" + totalOutBytesAgg.getValueAsString().replace(",", "");
					srcMap.put(srcIp, dstMap);
				} else {
					srcMap.put(srcIp, dstMap);
				}

				Terms destIpAddressAgg = srcIpAddress.getAggregations().get("dstIpAddress");
				Iterator<? extends Bucket> dstIpBuckets = destIpAddressAgg.getBuckets().iterator();
				while (dstIpBuckets.hasNext()) {
					Terms.Bucket destIpAddress = dstIpBuckets.next();
					String dstIp = destIpAddress.getKeyAsString();
					InternalSum totalOutBytesDestAgg = destIpAddress.getAggregations().get("totalOutBytesForDest");
					Double totalOutBytesDest = totalOutBytesDestAgg.getValue();
					// Destination values are Double.toString output; for example, 1500 bytes
					// becomes 1500.0.
					dstMap.put(dstIp, totalOutBytesDest.toString());
				}
			}
		} catch (IndexNotFoundException e) {
			logger.error("Exception caught at ESUtil.java (getStackedNetflow) ::" + e.getMessage());
			for (StackTraceElement trace : e.getStackTrace()) {
				logger.error(" -- " + trace.toString());
			}
		}
		return srcMap;
	}

	/**
	 * Computes, per host and interface, the traffic seen in the time range from cumulative octet
	 * counters. aggField packs the host, interface, in-octets and out-octets field names,
	 * separated by |&&|. For each interface, a bucket script subtracts the minimum counter from
	 * the maximum: in-octets ranging from 1000 to 4500 give 3500. Results go into a HashMap, so
	 * host order is not kept.
	 */
	public Map<String, Map<String, String>> getStackedSflow(int nSiteId, String[] indices, String indexType,
			String aggField, BoolQueryBuilder bqb, int limit, boolean order, boolean isTotalReq) {
		String str[] = aggField.split("\\|\\&\\&\\|");
		Map<String, Map<String, String>> sflowData = new HashMap<String, Map<String, String>>();

		String host = str[0];
		String input_interface = str[1];
		String in_octets = str[2];
		String out_octets = str[3];
		try {
			if (getESClient() == null) {
				Map<String, Object> esMap = getESDetails(nSiteId);
				initES(esMap.get("eshostname").toString(), esMap.get("esclustername").toString());
			}
			// The script reads _value0 and _value1 from the bucket paths in the order given below,
			// maximum first and then minimum, so the result is maximum minus minimum.
			Script script = new Script(ScriptType.INLINE, "painless", "params._value0 - params._value1",
					Collections.emptyMap());
			SearchResponse response = tClient.prepareSearch().setIndices(indices)
					.setIndicesOptions(IndicesOptions.fromOptions(true, false, false, false))
					.setSearchType(SearchType.DFS_QUERY_THEN_FETCH).setQuery(bqb)
					.addAggregation(AggregationBuilders.terms(host).field(host).size(limit)
							.subAggregation(AggregationBuilders.terms(input_interface).field(input_interface).size(limit)
									.subAggregation(AggregationBuilders.min("min_Inoctets").field(in_octets))
									.subAggregation(AggregationBuilders.max("max_Inoctets").field(in_octets))
									.subAggregation(AggregationBuilders.min("min_Outoctets").field(out_octets))
									.subAggregation(AggregationBuilders.max("max_Outoctets").field(out_octets))
									.subAggregation(PipelineAggregatorBuilders.bucketScript("OutoctetsTraff", script,
											"max_Outoctets", "min_Outoctets"))
									.subAggregation(PipelineAggregatorBuilders.bucketScript("InoctetsTraff", script,
											"max_Inoctets", "min_Inoctets")))) 
							.execute().actionGet();

			// The terms aggregations are named after their fields, so the field names double as
			// lookup keys.
			Terms hosts = response.getAggregations().get(host);
			Iterator<? extends org.elasticsearch.search.aggregations.bucket.terms.Terms.Bucket> hostIterator = hosts.getBuckets()
					.iterator();

			while (hostIterator.hasNext()) {
				Terms.Bucket host1 = hostIterator.next();
				Double TotalIn = 0.00;
				Double TotalOut = 0.00;
				Map<String, String> totalTraffic = new HashMap<String, String>();
				Terms interfaceIndex = host1.getAggregations().get(input_interface);
				Iterator<? extends org.elasticsearch.search.aggregations.bucket.terms.Terms.Bucket> interfaceIterator = interfaceIndex
						.getBuckets().iterator();
				while (interfaceIterator.hasNext()) {
					Terms.Bucket interfaces = interfaceIterator.next();
					InternalSimpleValue InoctetsTraff = interfaces.getAggregations().get("InoctetsTraff");
					InternalSimpleValue OutoctetsTraff = interfaces.getAggregations().get("OutoctetsTraff");
					// Host totals add up the interface differences: interfaces with 3500 and 500
					// in-octets give a TotalIn of 4000.0.
					TotalIn = TotalIn + Double.valueOf(InoctetsTraff.getValue());
					TotalOut = TotalOut + Double.valueOf(OutoctetsTraff.getValue());
					// With isTotalReq, in and out are kept apart as in5EP4R4T0Rout; otherwise the
					// value is their sum as a string.
					if (isTotalReq) {
						totalTraffic.put(interfaces.getKeyAsString(),
								InoctetsTraff.getValue() + "5EP4R4T0R" + OutoctetsTraff.getValue());
					} else {
						totalTraffic.put(interfaces.getKeyAsString(),
								Double.valueOf(InoctetsTraff.getValue()) + Double.valueOf(OutoctetsTraff.getValue())
										+ "");
					}
				}
				// With isTotalReq, the host key also carries TotalIn and TotalOut after the same
				// marker.
				if (isTotalReq) {
					sflowData.put(
							host1.getKeyAsString() + "5EP4R4T0R" + TotalIn + "5EP4R4T0R" + TotalOut, totalTraffic);
				} else {
					sflowData.put(host1.getKeyAsString(), totalTraffic);
				}
			}
		} catch (IndexNotFoundException e) {
			logger.error("Exception caught at ESUtil.java (getStackedSflow) ::" + e.getMessage());
			for (StackTraceElement trace : e.getStackTrace()) {
				logger.error(" -- " + trace.toString());
			}
		}
		return sflowData;
	}

	/**
	 * Produces one row per aggField value with counts per aggSubField value. Requested type names
	 * get their own column; when Others is requested, unrequested types are summed into it. Total
	 * comes from the value count of aggSubField in the row, so documents lacking that field are
	 * not counted. For requested [Total, ERROR, WARN, Others] and types ERROR 5, INFO 7, DEBUG 2,
	 * a row becomes Total 14, ERROR 5, Others 9, WARN 0.
	 */
	public Map<String, Map<String, Long>> getSummaryView(String[] indices, String indexType, String aggSubField,
			String aggField, List requestedColumns, BoolQueryBuilder bqb) {
		Map<String, Map<String, Long>> summaryMap = new LinkedHashMap<String, Map<String, Long>>();
		try {
			// Up to 100000 rows come back; typeterm sets no size, so only Elasticsearch's default
			// number of top types per row is counted.
			SearchResponse response = tClient.prepareSearch().setIndices(indices)
					.setIndicesOptions(IndicesOptions.fromOptions(true, false, false, false))
					.setSearchType(SearchType.DFS_QUERY_THEN_FETCH).setQuery(bqb)
					.addAggregation(AggregationBuilders.terms("rootterm").field(aggField).size(100000)
							.subAggregation(AggregationBuilders.terms("typeterm").field(aggSubField)
									.subAggregation(AggregationBuilders.count("typehit").field(aggSubField)))
					.subAggregation(AggregationBuilders.count("totalhit").field(aggSubField))).execute().actionGet();

			Terms terms = response.getAggregations().get("rootterm");

			Iterator<? extends Terms.Bucket> rootBuckets = terms.getBuckets().iterator();
			Terms.Bucket rootTerm;
			Map<String, Long> valueMap;
			long typehit = 0;
			int nColumnCnt = requestedColumns.size();
			while (rootBuckets.hasNext()) {
				rootTerm = rootBuckets.next();
				if (rootTerm == null) {
					continue;
				}
				valueMap = new HashMap<String, Long>();
				String strRootField = rootTerm.getKeyAsString();
				summaryMap.put(strRootField, valueMap);
				if (requestedColumns.contains("Total")) {
					ValueCount valueCount = rootTerm.getAggregations().get("totalhit");
					valueMap.put("Total", valueCount.getValue());
				}

				Terms aggsType = rootTerm.getAggregations().get("typeterm");
				Iterator<? extends Terms.Bucket> typeBuckets = aggsType.getBuckets().iterator();
				while (typeBuckets.hasNext()) {
					Terms.Bucket typeTerm = typeBuckets.next();
					String typeName = typeTerm.getKeyAsString();
					if (requestedColumns.contains(typeName)) {
						ValueCount typehitAggs = typeTerm.getAggregations().get("typehit");
						typehit = typehitAggs.getValue();
						valueMap.put(typeName, typehit);
					} else if (requestedColumns.contains("Others")) {
						ValueCount typehitAggs = typeTerm.getAggregations().get("typehit");
						typehit = typehitAggs.getValue();
						if (valueMap.containsKey("Others")) {
							valueMap.put("Others", valueMap.get("Others") + typehit);
						} else {
							valueMap.put("Others", typehit);
						}
					}
				}
				// Any requested column still absent is filled with 0, except a column named like
				// aggField; the size check skips the fill when every column is already present.
				if (valueMap.size() < nColumnCnt) {
					getNotCollectedDataAsZero(valueMap, requestedColumns, aggField);
				}
			}
		} catch (IndexNotFoundException e) {
			logger.error("Exception caught at ESUtil.java (getSummaryView) ::" + e.getMessage());
			for (StackTraceElement trace : e.getStackTrace()) {
				logger.error(" -- " + trace.toString());
			}
		}
		return summaryMap;
	}

	public Map<String, Map<String, Long>> getHistogramSummaryView(String[] indices, String indexType,
			String aggSubField, List requestedColumns, DateHistogramInterval interval, BoolQueryBuilder bqb,
			BucketOrder order, String java_timezone) {

		Map<String, Map<String, Long>> summaryMap = new LinkedHashMap<String, Map<String, Long>>();
		try {
			// timeZone aligns day and hour buckets to boundaries in java_timezone rather than UTC.
			// Buckets come in the given order, and summaryMap keeps that order.
			SearchResponse response = tClient.prepareSearch().setIndices(indices)
					.setIndicesOptions(IndicesOptions.fromOptions(true, false, false, false))
					.setSearchType(SearchType.DFS_QUERY_THEN_FETCH).setQuery(bqb)
					.addAggregation(AggregationBuilders.dateHistogram("dateterm").timeZone(DateTimeZone.forID(java_timezone))
							.field("@timestamp").dateHistogramInterval(interval).order(order)
							.subAggregation(AggregationBuilders.terms("typeterm").field(aggSubField)
									.subAggregation(AggregationBuilders.count("typehit").field(aggSubField)))
					.subAggregation(AggregationBuilders.count("datehit").field(aggSubField))).get();

			Histogram aggsDate = response.getAggregations().get("dateterm");
			Collection<? extends Histogram.Bucket> dateBuckets = aggsDate.getBuckets();
			Histogram.Bucket dateTerm;
			Map<String, Long> valueMap;
			String strDate;
			ValueCount valueCount;
			String strType = "";
			long typehit = 0;

			DateTimeZone userDateTimeZone = DateTimeZone.forID(java_timezone);
			if (userDateTimeZone == null) {
				userDateTimeZone = DateTimeZone.getDefault();
			}
			
			DateTimeFormatter esFormatter = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZZ").withZoneUTC();
			DateTimeFormatter sqlFormatter = DateTimeFormat.forPattern(getDateFormat(interval)).withZone(userDateTimeZone);
			int nColumnCnt = requestedColumns.size();
			Iterator<? extends org.elasticsearch.search.aggregations.bucket.terms.Terms.Bucket> typeBuckets;
			Iterator<? extends org.elasticsearch.search.aggregations.bucket.histogram.Histogram.Bucket> dateBucketItr = dateBuckets
					.iterator();
			while (dateBucketItr.hasNext()) {
				dateTerm = dateBucketItr.next();
				if (dateTerm == null) {
					continue;
				}
				valueMap = new LinkedHashMap<String, Long>();

				// The bucket key arrives as ISO text with an offset; it is parsed and reprinted in
				// the user zone, so a key ending T10:00:00.000+05:30 prints with 10:00 when that
				// is the user's offset.
				strDate = dateTerm.getKeyAsString();
				strDate = sqlFormatter.print(esFormatter.parseDateTime(strDate));
				summaryMap.put(strDate, valueMap);

				if (requestedColumns.contains("Total")) {
					valueCount = dateTerm.getAggregations().get("datehit");
					valueMap.put("Total", valueCount.getValue());
				}
				Terms aggsType = dateTerm.getAggregations().get("typeterm");
				typeBuckets = aggsType.getBuckets().iterator();
				while (typeBuckets.hasNext()) {
					Terms.Bucket typeTerm = typeBuckets.next();
					strType = typeTerm.getKeyAsString();
					if (requestedColumns.contains(strType)) {
						ValueCount typehitAggs = typeTerm.getAggregations().get("typehit");
						typehit = typehitAggs.getValue();
						valueMap.put(strType, typehit);
					} else if (requestedColumns.contains("Others")) {
						ValueCount typehitAggs = typeTerm.getAggregations().get("typehit");
						typehit = typehitAggs.getValue();
						if (valueMap.containsKey("Others")) {
							valueMap.put("Others", valueMap.get("Others") + typehit);
						} else {
							valueMap.put("Others", typehit);
						}
					}
				}
				if (valueMap.size() < nColumnCnt) {
					// The zero fill leaves out @timestamp, the field these rows are built on.
					getNotCollectedDataAsZero(valueMap, requestedColumns, "@timestamp");
				}
			}
		} catch (
		IndexNotFoundException e) {
			logger.error("Exception caught at ESUtil.java (getHistogramSummaryView) ::" + e.getMessage());
			for (StackTraceElement trace : e.getStackTrace()) {
				logger.error(" -- " + trace.toString());
			}
		}
		return summaryMap;
	}

	/**
	 * Adds 0 for every requested column not yet in valueMap, skipping mainAggTerm, and changes the
	 * map in place. With a LinkedHashMap, the zero columns follow the collected ones; a name
	 * repeated in reqColumns is added only once.
	 */
	private void getNotCollectedDataAsZero(Map<String, Long> valueMap, List<String> reqColumns, String mainAggTerm) {
		Iterator<String> colItr = reqColumns.iterator();
		while (colItr.hasNext()) {
			String colName = colItr.next();
			if (!valueMap.containsKey(colName) && !colName.equals(mainAggTerm)) {
				valueMap.put(colName, 0L);
			}
		}
	}

	/**
	 * HOUR buckets print down to the minute; every other interval prints the date only.
	 */
	private String getDateFormat(DateHistogramInterval interval) {
		String format = "yyyy-MM-dd HH:mm:ss";
		if (interval == DateHistogramInterval.HOUR) {
			format = "yyyy-MM-dd HH:mm";
		} else {
			format = "yyyy-MM-dd";
		}
		return format;
	}

	/**
	 * Returns the top limit values of aggField ranked by document count, with order true meaning
	 * ascending. Each value maps to a Long from a value count on the same field, which for a
	 * single-valued field equals the bucket's document count. When a holder is given, the total
	 * hits of the whole query are appended, covering documents outside the returned buckets too.
	 */
	public Map<String, Object> getAggsByTerm(int nSiteId, String[] indices, String indexType, String aggField,
			BoolQueryBuilder bqb, int limit, boolean order, List<Long> totalCountHolder) {
		Map<String, Object> mapAggsTerm = new LinkedHashMap<String, Object>();
		try {
			if (getESClient() == null) {
				Map<String, Object> esMap = getESDetails(nSiteId);
				initES(esMap.get("eshostname").toString(), esMap.get("esclustername").toString());
			}
			SearchResponse response = tClient.prepareSearch().setIndices(indices)
					.setIndicesOptions(IndicesOptions.fromOptions(true, false, false, false))
					.setSearchType(SearchType.DFS_QUERY_THEN_FETCH).setQuery(bqb)
					.addAggregation(AggregationBuilders.terms("term").field(aggField)
							.subAggregation(AggregationBuilders.count("count").field(aggField)).order(BucketOrder.count(order)).size(limit))
					.execute().actionGet();
			if (totalCountHolder != null) {
				totalCountHolder.add(response.getHits().getTotalHits());
			}
			Terms aggTerm = response.getAggregations().get("term");
			Iterator<? extends Terms.Bucket> buckets = aggTerm.getBuckets().iterator();
			while (buckets.hasNext()) {
				Terms.Bucket term = buckets.next();
				String strName = term.getKeyAsString();				
				ValueCount countAggs = term.getAggregations().get("count");
				long lCount = countAggs.getValue();
				mapAggsTerm.put(strName, lCount);
			}
		} catch (IndexNotFoundException e) {
			logger.error("Exception caught at ESUtil.java (getAggsByTerm) ::" + e.getMessage());
			for (StackTraceElement trace : e.getStackTrace()) {
				logger.error(" -- " + trace.toString());
			}
		}
		return mapAggsTerm;
	}

	/**
	 * aggField packs the term and sum field names as term|&&|sum. Returns up to limit terms ranked
	 * by their summed value, with order true meaning ascending, and keeps that order.
	 */
	public Map<String, Double> getAggsBySum(int nSiteId, String[] indices, String indexType, String aggField,
			BoolQueryBuilder bqb, int limit, boolean order, List<Double> totalCountHolder) {
		Map<String, Double> mapAggsSum = new LinkedHashMap<String, Double>();
		Double totalSum = 0.00;
		try {
			if (getESClient() == null) {
				Map<String, Object> esMap = getESDetails(nSiteId);
				initES(esMap.get("eshostname").toString(), esMap.get("esclustername").toString());
			}
			String strAggField = aggField.split("\\|\\&\\&\\|")[0];
			String strSumField = aggField.split("\\|\\&\\&\\|")[1];
			SearchResponse response = tClient.prepareSearch().setIndices(indices)
					.setIndicesOptions(IndicesOptions.fromOptions(true, false, false, false))
					.setSearchType(SearchType.DFS_QUERY_THEN_FETCH).setQuery(bqb)
					.addAggregation(AggregationBuilders.terms("srcIpAddress").field(strAggField)
							.order(BucketOrder.aggregation("outBytes", order)).size(limit)
							.subAggregation(AggregationBuilders.sum("outBytes").field(strSumField)))
					.get();
			Terms aggTerm = response.getAggregations().get("srcIpAddress");

			Iterator<? extends Terms.Bucket> buckets = aggTerm.getBuckets().iterator();

			while (buckets.hasNext()) {
				Terms.Bucket term = buckets.next();
				String strName = term.getKeyAsString();
				InternalSum sumAggs = term.getAggregations().get("outBytes");
				double sum = sumAggs.getValue();
				mapAggsSum.put(strName, sum);
				// The total added to the holder covers the returned buckets only, so with limit 10
				// it excludes values from terms beyond the tenth.
				if (totalCountHolder != null) {
					totalSum += sum;
				}
			}
			if (totalCountHolder != null) {
				totalCountHolder.add(totalSum);
			}

		} catch (IndexNotFoundException e) {
			logger.error("Exception caught at ESUtil.java (getAggsBySum) ::" + e.getMessage());
			for (StackTraceElement trace : e.getStackTrace()) {
				logger.error(" -- " + trace.toString());
			}
		}
		return mapAggsSum;
	}

	/**
	 * Maps a numeric data type to an interval: 0 is hour, 1 day, 2 week, 3 month, and any other
	 * value day.
	 */
	public DateHistogramInterval getInterval(int datatype) {

		DateHistogramInterval interval = null;
		switch (datatype) {
		case 0:
			interval = DateHistogramInterval.HOUR;
			break;
		case 1:
			interval = DateHistogramInterval.DAY;
			break;
		case 2:
			interval = DateHistogramInterval.WEEK;
			break;
		case 3:
			interval = DateHistogramInterval.MONTH;
			break;
		default:
			interval = DateHistogramInterval.DAY;
			break;
		}
		return interval;
	}

	/**
	 * Converts an Elasticsearch timestamp with an offset, such as one ending T04:30:00.000Z, to
	 * yyyy-MM-dd HH:mm:ss in zone dt; for UTC+05:30 that gives 10:00:00.
	 */
	public String getLocalFromAndToTime(String time, DateTimeZone dt) {
		DateTimeFormatter dtf = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZZ").withZoneUTC();
		DateTimeFormatter sdf = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss").withZone(dt);
		return sdf.print(dtf.parseDateTime(time));
	}

	/**
	 * Does the same conversion as getLocalFromAndToTime but takes a zone id string instead of a
	 * zone object.
	 */
	public String getUserTimezone(String dateTime, String timeZone) {
		DateTimeZone userDateTimeZone = DateTimeZone.forID(timeZone);
		if (userDateTimeZone == null) {
			userDateTimeZone = DateTimeZone.getDefault();
		}
		DateTimeFormatter esFormatter = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZZ").withZoneUTC();
		DateTimeFormatter sqlFormatter = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss").withZone(userDateTimeZone);
		return sqlFormatter.print(esFormatter.parseDateTime(dateTime));
	}

	/**
	 * Maps each host to the netflow.input_interface values seen for it, up to 100000 hosts and
	 * 100000 interfaces per host. The field names are fixed, so bqb and indices decide which data
	 * is covered; a missing index leaves the map empty.
	 */
	public Map<String, List<String>> getDeviceInterfaces(int nSiteId, String[] indices, BoolQueryBuilder bqb) {
		Map<String, List<String>> deviceInterface = new HashMap<String, List<String>>();
		try {
			if (getESClient() == null) {
				Map<String, Object> esMap = getESDetails(nSiteId);
				initES(esMap.get("eshostname").toString(), esMap.get("esclustername").toString());
			}
			SearchResponse response = tClient.prepareSearch().setIndices(indices)
					.setIndicesOptions(IndicesOptions.fromOptions(true, false, false, false))
					.setSearchType(SearchType.DFS_QUERY_THEN_FETCH).setQuery(bqb)
					.addAggregation(AggregationBuilders.terms("term1").field("host").size(100000).subAggregation(
							AggregationBuilders.terms("term2").field("netflow.input_interface").size(100000)))
					.execute().actionGet();
			Terms term1 = response.getAggregations().get("term1");
			Iterator<? extends Terms.Bucket> bucket1Item = term1.getBuckets().iterator();
			while (bucket1Item.hasNext()) {
				Terms.Bucket hostBuket = bucket1Item.next();
				String host = hostBuket.getKeyAsString();
				List<String> interfaceList = new ArrayList<String>();
				deviceInterface.put(host, interfaceList);
				Terms term2 = hostBuket.getAggregations().get("term2");
				Iterator<? extends Terms.Bucket> bucket2Itr = term2.getBuckets().iterator();
				while (bucket2Itr.hasNext()) {
					Terms.Bucket interfaceBucket = bucket2Itr.next();
					String ints = interfaceBucket.getKeyAsString();
					interfaceList.add(ints);

				}
			}
		} catch (IndexNotFoundException e) {
			logger.error("Exception caught at ESUtil.java (getDeviceInterfaces) ::" + e.getMessage());
			for (StackTraceElement trace : e.getStackTrace()) {
				logger.error(" -- " + trace.toString());
			}
		}
		return deviceInterface;
	}

	/**
	 * Returns the distinct values of aggByField as raw buckets sorted by key ascending, up to
	 * 100000 of them. IndexNotFoundException is not caught here and reaches the caller.
	 */
	public List<Terms.Bucket> getDistinctValues(int nSiteId, String[] indices, String indexType, BoolQueryBuilder bqb,
			String aggByField) {
		if (getESClient() == null) {
			Map<String, Object> esMap = getESDetails(nSiteId);
			initES(esMap.get("eshostname").toString(), esMap.get("esclustername").toString());
		}
		SearchResponse response = tClient.prepareSearch().setIndices(indices)
				.setIndicesOptions(IndicesOptions.fromOptions(true, false, false, false))
				.setSearchType(SearchType.DFS_QUERY_THEN_FETCH).setQuery(bqb)
				.addAggregation(AggregationBuilders.terms("term").field(aggByField).size(100000).order(BucketOrder.key(true)))
				.execute().actionGet();

		Terms aggTerm = response.getAggregations().get("term");
		return (List<Terms.Bucket>) aggTerm.getBuckets();
	}

	/**
	 * Fetches one page of report data with an HTTP GET. requestUrl must already carry a query
	 * string, since every parameter is appended with &. The parameters JSON is URL-encoded, but
	 * its sort and dir values are appended as they are, so both keys must be present and their
	 * values must hold only characters legal in a URI.
	 */
	public String getRestResponseJSON(JSONObject jsonParameters, String requestUrl, int startIndex, int limit)
			throws URISyntaxException, KeyStoreException, NoSuchAlgorithmException, KeyManagementException,
			UnsupportedEncodingException {
		ResponseEntity<String> responseEntity = null;
		if (restTemplate == null) {
			restTemplate = Util.restTemplateInstance();
		}

		requestUrl = requestUrl + "&parameters=" + URLEncoder.encode(jsonParameters.toString(), "UTF-8");
		requestUrl = requestUrl + "&sort=" + jsonParameters.getString("sort") + "&dir="
				+ jsonParameters.getString("dir");

		requestUrl = requestUrl + "&start=" + startIndex + "&limit=" + limit;
		// new URI rejects illegal characters with URISyntaxException rather than encoding them.
		URI uri = new URI(requestUrl);
		HttpHeaders headers = Util.createHeaders("REPLACE_WITH_USERNAME", "REPLACE_WITH_PASSWORD");

		// The header is literally named contentType and is sent alongside the ones from
		// Util.createHeaders.
		headers.add("contentType", "application/json");
		HttpEntity<String> httpEntity = new HttpEntity<String>(headers);
		// The body is returned as a raw string; parsing is left to the caller.
		responseEntity = restTemplate.exchange(uri, HttpMethod.GET, httpEntity, String.class);
		return responseEntity.getBody();
	}

	/**
	 * strRequest is appended directly to requestUrl, with no separator, and is also sent as the
	 * GET body, so it must already be in URI form.
	 */
	public String getRestResponseChart(String strRequest, String requestUrl) throws URISyntaxException,
			KeyStoreException, NoSuchAlgorithmException, KeyManagementException, UnsupportedEncodingException {
		ResponseEntity<String> responseEntity = null;
		if (restTemplate == null) {
			restTemplate = Util.restTemplateInstance();
		}
		URI uri = new URI(requestUrl + strRequest);
		HttpHeaders headers = Util.createHeaders("REPLACE_WITH_USERNAME", "REPLACE_WITH_PASSWORD");
		HttpEntity<String> httpEntity = new HttpEntity<String>(strRequest, headers);

		responseEntity = restTemplate.exchange(uri, HttpMethod.GET, httpEntity, String.class);
		return responseEntity.getBody();
	}

	/**
	 * Works like getListviewSearchHits, but returns each hit's source as a JSONObject and uses
	 * sort as given, without the netflow prefix. A missing index yields the array built so far,
	 * empty if nothing was added, after logging.
	 */
	public JSONArray getListviewSearchHitsJSON(String[] indices, String indexType, BoolQueryBuilder bqb, String sort,
			SortOrder sortOrder, int start, int limit) {
		
		JSONArray jsonArray = new JSONArray();
		try {
			SearchResponse response = tClient.prepareSearch().setIndices(indices)
					.setIndicesOptions(IndicesOptions.fromOptions(true, false, false, false))
					.setSearchType(SearchType.DFS_QUERY_THEN_FETCH).setQuery(bqb).addSort(sort, sortOrder).setFrom(start)
					.setSize(limit).execute().actionGet();
			SearchHit[] searchHitArr = response.getHits().getHits();
			for (SearchHit searchHit : searchHitArr) {
				Map<String, Object> sourceMap = searchHit.getSourceAsMap();
				JSONObject jsonObject = JSONObject.fromObject(sourceMap);
				jsonArray.add(jsonObject);
			}
		} catch (IndexNotFoundException e) {
			logger.error("Exception caught at ESUtil.java (getListviewSearchHitsJSON) ::" + e.getMessage());
			for (StackTraceElement trace : e.getStackTrace()) {
				logger.error(" -- " + trace.toString());
			}
		}
		return jsonArray;
	}

}
