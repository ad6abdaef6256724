package stubs.elasticsearch;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import org.apache.lucene.util.IOUtils;
import org.elasticsearch.common.settings.Settings;
import org.elasticsearch.common.xcontent.XContentType;
import org.elasticsearch.node.InternalSettingsPreparer;
import org.elasticsearch.node.Node;
import org.elasticsearch.plugins.Plugin;
import org.elasticsearch.plugins.ScriptPlugin;
import org.elasticsearch.script.BucketAggregationScript;
import org.elasticsearch.script.ScriptContext;
import org.elasticsearch.script.ScriptEngine;
import org.elasticsearch.transport.Netty4Plugin;

import com.pririnia.bsm.service.LogsReportService;

import IMSPackage.connection;

/**
 * STAND-IN for the Elasticsearch server that the log shipper fills and ESUtil searches (it is
 * outside this code): an embedded Elasticsearch 6.8 node with its transport on the setting es.host
 * at LogsReportService.TRANSPORT_CLIENT_PORT, one node, no HTTP. It installs the shipper's index
 * template for the *_logmon_* indices (strings as keyword, @timestamp a date), and a "painless"
 * engine for bucket_script arithmetic (+ - * / over params and numbers), since the painless module
 * is not published.
 * Run: mvn -q compile exec:java -Dexec.mainClass=stubs.elasticsearch.EmbeddedElasticsearch -Dexec.args="sapphireescluster target/es-home"
 */
public class EmbeddedElasticsearch
{
	public static void main(String[] args) throws Exception
	{
		String cluster = args.length > 0 ? args[0] : "sapphireescluster";
		Node node = start(cluster, args.length > 1 ? args[1] : "target/es-home");
		Runtime.getRuntime().addShutdownHook(new Thread(() -> IOUtils.closeWhileHandlingException(node)));
		System.out.println("Elasticsearch stand-in, cluster " + cluster + ", on " + connection.getSetting("es.host", "localhost") + ":"
				+ LogsReportService.TRANSPORT_CLIENT_PORT);
		Thread.currentThread().join();
	}

	/** Starts the node with cluster name cluster and path.home home; close it to stop. */
	public static Node start(String cluster, String home) throws Exception
	{
		Settings settings = Settings.builder().put("cluster.name", cluster).put("node.name", "es-stand-in")
				.put("network.host", connection.getSetting("es.host", "localhost"))
				.put("transport.tcp.port", LogsReportService.TRANSPORT_CLIENT_PORT).put("http.enabled", false)
				.put("transport.type", "netty4").put("discovery.type", "single-node").put("path.home", home).build();
		Node node = new Node(InternalSettingsPreparer.prepareEnvironment(settings, null), Arrays.asList(Netty4Plugin.class, Painless.class), true)
		{
			protected void registerDerivedNodeNameWithLogger(String name)
			{
			}
		};
		node.start();
		node.client().admin().cluster().prepareHealth().setWaitForYellowStatus().get();
		node.client().admin().indices().preparePutTemplate("logmon").setPatterns(Collections.singletonList("*_logmon_*"))
				.addMapping("doc", "{\"doc\":{\"dynamic_templates\":[{\"strings\":{\"match_mapping_type\":\"string\","
						+ "\"mapping\":{\"type\":\"keyword\"}}}],\"properties\":{\"@timestamp\":{\"type\":\"date\"}}}}", XContentType.JSON)
				.get();
		return node;
	}

	/** The "painless" language, as far as bucket_script arithmetic needs it. */
	public static class Painless extends Plugin implements ScriptPlugin
	{
		public ScriptEngine getScriptEngine(Settings settings, Collection<ScriptContext<?>> contexts)
		{
			return new ScriptEngine()
			{
				public String getType()
				{
					return "painless";
				}

				public <T> T compile(String name, String source, ScriptContext<T> context, Map<String, String> options)
				{
					if (context != BucketAggregationScript.CONTEXT)
					{
						throw new IllegalArgumentException("the painless stand-in runs bucket_script only");
					}
					BucketAggregationScript.Factory factory = params -> new BucketAggregationScript(params)
					{
						public Number execute()
						{
							return evaluate(source, getParams());
						}
					};
					return context.factoryClazz.cast(factory);
				}
			};
		}

		/** Left to right, * and / before + and -. */
		static double evaluate(String expression, Map<String, Object> params)
		{
			String e = expression.trim();
			int at = Math.max(e.lastIndexOf('+'), e.lastIndexOf('-'));
			if (at <= 0)
			{
				at = Math.max(e.lastIndexOf('*'), e.lastIndexOf('/'));
			}
			if (at > 0)
			{
				double left = evaluate(e.substring(0, at), params), right = evaluate(e.substring(at + 1), params);
				switch (e.charAt(at))
				{
				case '+': return left + right;
				case '-': return left - right;
				case '*': return left * right;
				default: return left / right;
				}
			}
			return e.startsWith("params.") ? ((Number) params.get(e.substring(7))).doubleValue() : Double.parseDouble(e);
		}
	}
}
