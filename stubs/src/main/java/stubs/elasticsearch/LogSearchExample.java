package stubs.elasticsearch;

import java.nio.file.Files;
import java.util.Arrays;

import org.elasticsearch.index.query.BoolQueryBuilder;
import org.elasticsearch.node.Node;
import org.elasticsearch.search.SearchHit;
import org.elasticsearch.search.sort.SortOrder;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.springframework.context.support.GenericXmlApplicationContext;

import com.pririnia.bsm.service.ESUtil;

import IMSPackage.connection;

/**
 * EXAMPLE of log search: starts a new Elasticsearch stand-in (in a temporary folder) and the app's
 * Spring context, points ESUtil at the stand-in, indexes three syslog lines of site 1 and prints
 * their count, the hit list and the summary by host and severity.
 * Run: mvn -q compile exec:java -Dexec.mainClass=stubs.elasticsearch.LogSearchExample -Dexec.classpathScope=compile
 */
public class LogSearchExample
{
	public static void main(String[] args) throws Exception
	{
		Node node = EmbeddedElasticsearch.start("sapphireescluster", Files.createTempDirectory("es-example").toString());
		try (GenericXmlApplicationContext context = new GenericXmlApplicationContext("file:src/main/webapp/WEB-INF/applicationContext.xml"))
		{
			ESUtil es = context.getBean(ESUtil.class);
			es.initES(connection.getSetting("es.host", "localhost"), "sapphireescluster");
			DateTime now = DateTime.now(DateTimeZone.UTC), from = now.minusHours(1), to = now.plusHours(1);
			String[][] logs = { { "web1", "error", "disk full" }, { "web1", "info", "service started" }, { "db1", "warning", "slow query" } };
			for (String[] log : logs)
			{
				node.client().prepareIndex(es.getIndices(now, now, "syslog", 1)[0], "doc")
						.setSource("host", log[0], "severity", log[1], "message", log[2], "@timestamp", now.toString()).get();
			}
			node.client().admin().indices().prepareRefresh().get();

			String[] indices = es.getIndices(from, to, "syslog", 1);
			BoolQueryBuilder query = es.getBooleanQuery(from, to, null, "", "syslog");
			System.out.println("count: " + es.getESDocumentsCount(indices, "syslog", query));
			for (SearchHit hit : es.getListviewSearchHits(indices, "syslog", query, "host", SortOrder.ASC, 0, 10))
			{
				System.out.println("hit: " + hit.getSourceAsString());
			}
			System.out.println("summary: " + es.getSummaryView(indices, "syslog", "severity", "host", Arrays.asList("Total", "error", "Others"), query));
			es.getESClient().close();
		}
		finally
		{
			node.close();
		}
	}
}
