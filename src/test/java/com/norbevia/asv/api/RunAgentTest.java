/*
 * Starts one dispatcher for the class over the example content plus four built agents, Rules,
 * Empty, Older and Keep, and posts examples/runAgent.xml with the agent path and event id swapped
 * in. Results are read three ways: queued lists the task queue entries under the run's event,
 * history lists the history details sent to it, and events parses the HTML of the agent's newest
 * hot list into sections. The tests share the dispatcher and its content, so each uses its own
 * agent or event id; runTwiceWithChangedData also posts examples/setOrderAmount.xml against the
 * same store.
 */
package com.norbevia.asv.api;

import com.norbevia.asv.ContentFixture;
import static com.norbevia.asv.ContentFixture.id;
import static com.norbevia.asv.ContentFixture.object;
import static com.norbevia.asv.ContentFixture.refers;
import static com.norbevia.asv.ContentFixture.start;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norbevia.developer.schemas.bibus._3.BaseClass;
import com.norbevia.developer.schemas.bibus._3.BaseHistoryDetail;
import com.norbevia.developer.schemas.bibus._3.BiBusHeader;
import com.norbevia.developer.schemas.bibus._3.HistoryDetail;
import com.norbevia.developer.schemas.bibus._3.Output;
import com.norbevia.developer.schemas.bibus._3.PropEnum;
import com.norbevia.developer.schemas.bibus._3.QueryOptions;
import com.norbevia.developer.schemas.bibus._3.ReportView;
import com.norbevia.developer.schemas.bibus._3.RetentionRule;
import com.norbevia.developer.schemas.bibus._3.SimpleParmValueItem;
import com.norbevia.jsmcommon.lock.ResourceLock;
import com.norbevia.jsmcommon.lock.database.SdsInstanceAwareResourceLockManager;
import com.norbevia.jsmcommon.soap.client.Client;
import com.norbevia.jsmcommon.soap.client.ports.ContentManagerServiceClientPort;
import com.norbevia.jsmcommon.soap.util.JobBiBusHeaders;
import com.norbevia.jsmcommon.tse.BiBusRunSpec;
import com.norbevia.jsmcommon.tse.NCTaskQueueTable;
import com.norbevia.jsmcommon.tse.TaskHistoryDetailRecord;
import com.norbevia.jsmcommon.tse.TaskID;
import com.norbevia.jsmcommon.tse.TaskRecord;
import com.norbevia.jsmcommon.tse.TaskStateTable;
import com.norbevia.pogo.host.Dispatcher;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * run of an agent as the monitor service posts it (examples/runAgent.xml): the condition's rows
 * become new, ongoing and stopped events in the hot list, and each task is queued under the run's
 * event as its rules say. The example agent "Big orders" of examples/content.xml, and two more.
 */
public class RunAgentTest
{
	static final String BIG_ORDERS = "/content/folder[@name='Samples']/agentDefinition[@name='Big orders']";
	static final String RULES = "/content/folder[@name='Samples']/agentDefinition[@name='Rules']";
	static final String EMPTY = "/content/folder[@name='Samples']/agentDefinition[@name='Empty']";
	static final String OLDER = "/content/folder[@name='Samples']/agentDefinition[@name='Older']";
	static final String KEEP = "/content/folder[@name='Samples']/agentDefinition[@name='Keep']";

	private static Dispatcher dispatcher;

	/** An agent with a condition on ORDERS and memo tasks (name, then its properties, ...). */
	static String agent(String path, String storeID, String sql, String... tasks)
	{
		// The condition's specification is wrapped in CDATA so its XML goes into the content file
		// as the property's text value, not as child elements.
		String spec = "<![CDATA[<report><queries><query name='Q'><source><sqlQuery name='S'><sqlText>" + sql
				+ "</sqlText></sqlQuery></source></query></queries></report>]]>";
		// Every agent built here is sequential and keys its events on [ORDER_ID], so rows with the
		// same ORDER_ID across runs count as one event.
		String objects = object("agentDefinition", path, id(storeID) + "<bus:sequencing><bus:value>sequential</bus:value></bus:sequencing>"
				+ "<bus:eventKey><bus:value><bus:item>[ORDER_ID]</bus:item></bus:value></bus:eventKey>")
				+ object("report", path + "/report[@name='condition']", "<bus:specification><bus:value>" + spec
						+ "</bus:value></bus:specification>");
		// tasks comes in pairs: a task name, then property XML for its agentTaskDefinition; an odd
		// count throws ArrayIndexOutOfBoundsException at tasks[i + 1].
		for (int i = 0; i < tasks.length; i += 2)
		{
			String task = path + "/agentTaskDefinition[@name='" + tasks[i] + "']";
			// Each task refers to a memo of the same name under it, whose options send to one SMTP
			// address.
			objects += object("agentTaskDefinition", task, tasks[i + 1] + refers("taskObject", "memo", task + "/memo[@name='" + tasks[i] + "']"))
					+ object("memo", task + "/memo[@name='" + tasks[i] + "']", "<bus:options><bus:value><bus:value xsi:type='bus:deliveryOptionAddressSMTPArray'>"
							+ "<bus:name>toAddress</bus:name><bus:value><bus:value>a@example.com</bus:value></bus:value></bus:value></bus:value></bus:options>");
		}
		return objects;
	}

	/** A condition on orders 1001 and 1004 in the report namespace of the version. */
	static String condition(String version)
	{
		// Only the report namespace takes the version; the query is the same, so two
		// specifications differ only in that namespace.
		return "<bus:specification><bus:value><![CDATA[<report xmlns='http://developer.norbevia.com/schemas/report/" + version
				+ "/'><queries><query name='Q'><source><sqlQuery name='S'><sqlText>select ORDER_ID, CUSTOMER from ORDERS where ORDER_ID in (1001, 1004)"
				+ "</sqlText></sqlQuery></source><selection><dataItem name='ORDER_ID'><expression>[S].[ORDER_ID]</expression></dataItem>"
				+ "<dataItem name='CUSTOMER'><expression>[S].[CUSTOMER]</expression></dataItem></selection></query></queries></report>]]>"
				+ "</bus:value></bus:specification>";
	}

	/** The agent "Older", its condition current (9.0), and its state: an earlier run saved with the condition in 8.0, rows 1001 and 1004. */
	static String savedInAnOlderVersion()
	{
		// The saved dataset holds rows 1001 and 1004, each value with raw and presentation text;
		// it is Base64 encoded below into the output's data property.
		String rows = "<?xml version='1.0' encoding='utf-8'?><dataset xmlns='http://developer.norbevia.com/schemas/xmldata/1/'><metadata>"
				+ "<item name='ORDER_ID' type='xs:int'/><item name='CUSTOMER' type='xs:string' length='40'/></metadata><data>"
				+ "<row><value rawValue='1001' presentationValue='1,001'/><value rawValue='Acme' presentationValue='Acme'/></row>"
				+ "<row><value rawValue='1004' presentationValue='1,004'/><value rawValue='Globex' presentationValue='Globex'/></row></data></dataset>";
		String view = "storeID('sOlder')/reportView[@name='Older']";
		// Older's condition is in 9.0 while its saved report version carries the 8.0
		// specification; the state's report view refers to the condition report as its base.
		return object("agentDefinition", OLDER, id("aOlder") + "<bus:eventKey><bus:value><bus:item>[ORDER_ID]</bus:item></bus:value></bus:eventKey>")
				+ object("report", OLDER + "/report[@name='condition']", condition("9.0"))
				+ object("agentState", "/transientStateFolder/agentState", id("sOlder") + refers("definition", "agentDefinition", OLDER))
				+ object("reportView", view, refers("base", "report", OLDER + "/report[@name='condition']"))
				+ object("reportVersion", view + "/reportVersion", id("vOlder") + condition("8.0"))
				+ object("output", "storeID('vOlder')/output", "<bus:format><bus:value>XML</bus:value></bus:format><bus:locale><bus:value>en-us"
						+ "</bus:value></bus:locale><bus:data><bus:value>" + Base64.getEncoder().encodeToString(rows.getBytes(StandardCharsets.UTF_8))
						+ "</bus:value></bus:data>");
	}

	static String rule(String objectClass, int maxObjects)
	{
		return "<bus:value><bus:objectClass>" + objectClass + "</bus:objectClass><bus:maxObjects>" + maxObjects + "</bus:maxObjects></bus:value>";
	}

	/** The agent "Keep" keeps 5 history entries; its state's report view keeps 2 of them and 3 report versions. */
	static String keepsHistory()
	{
		// replaceFirst inserts the agent's retention rule, history 5, right after its sequencing
		// element; the report view of its state keeps history 2 and reportVersion 3.
		return agent(KEEP, "aKeep", "select ORDER_ID from ORDERS where ORDER_ID = 1001", "Mail", "")
				.replaceFirst("</bus:sequencing>", "</bus:sequencing><bus:retentions><bus:value>" + rule("history", 5) + "</bus:value></bus:retentions>")
				+ object("agentState", "/transientStateFolder/agentState", id("sKeep") + refers("definition", "agentDefinition", KEEP))
				+ object("reportView", "storeID('sKeep')/reportView[@name='Keep']", refers("base", "report", KEEP + "/report[@name='condition']")
						+ "<bus:retentions><bus:value>" + rule("history", 2) + rule("reportVersion", 3) + "</bus:value></bus:retentions>");
	}

	static String eventTypes(String type)
	{
		return "<bus:eventTypes><bus:value><bus:item>" + type + "</bus:item></bus:value></bus:eventTypes>";
	}

	@BeforeAll
	static void startWithTheExampleContent() throws Exception
	{
		String example = read("examples/content.xml");
		// Keeps only the objects of the example file, from after the '>' closing the content start
		// tag to before the closing tag, so they can join the built ones and be rewrapped by
		// start.
		example = example.substring(example.indexOf('>', example.indexOf("<content xmlns")) + 1, example.lastIndexOf("</content>"));
		// Rules queues On new for new events, On stopped for deleted events and On failure with
		// runOnFailure. Empty's condition, ORDER_ID = 0, returns no rows; it has one task with no
		// event types and one for nil.
		dispatcher = start(example
				+ agent(RULES, "aRules", "select ORDER_ID, CUSTOMER from ORDERS where CUSTOMER in ('Acme', 'Hooli')",
						"On new", eventTypes("new"), "On stopped", eventTypes("deleted"),
						"On failure", "<bus:runCondition><bus:value>runOnFailure</bus:value></bus:runCondition>")
				+ agent(EMPTY, "aEmpty", "select ORDER_ID from ORDERS where ORDER_ID = 0",
						"On any", "", "On no events", eventTypes("nil"))
				+ savedInAnOlderVersion() + keepsHistory());
	}

	@AfterAll
	static void stop()
	{
		dispatcher.stop();
	}

	static String read(String file) throws Exception
	{
		return ContentFixture.read(file);
	}

	static String post(String envelope) throws Exception
	{
		return ContentFixture.post(dispatcher, envelope);
	}

	/** Posts examples/runAgent.xml for the agent, with the run's event id as runContext. */
	static String run(String agentPath, String eventID) throws Exception
	{
		// Replaces every occurrence of the Big orders path and of agentRun1 in the example, so
		// each run gets its own event id.
		return post(read("examples/runAgent.xml").replace(BIG_ORDERS, agentPath).replace("agentRun1", eventID));
	}

	/** The tasks queued under the run's event: "type object-name parameter=[uses]". */
	static List<String> queued(String eventID)
	{
		List<String> tasks = new ArrayList<String>();
		// getChildren lists the steps queued under the event's task id; each step's task record is
		// then found in the queue table.
		for (TaskStateTable.StepInfo step : TaskStateTable.getChildren(TaskID.fromEventId(eventID), null))
		{
			TaskRecord record = NCTaskQueueTable.getInstance().find(step.taskId, true);
			BiBusRunSpec spec = (BiBusRunSpec) record.getRunSpec();
			// The first .* is greedy, so the capture is the name in the last [@name='...'] of the
			// path: '.../memo[@name='X']' gives 'X'.
			String task = record.getSequenceType() + " " + spec.searchPath.replaceAll(".*\\[@name='(.*)'\\]$", "$1");
			// Only a parameter named ORDER_NUMBER is shown, as the list of its values' use
			// strings, e.g. 'NEW Flag order [1005]'; null parameters add nothing.
			for (int i = 0; spec.parameters != null && i < spec.parameters.length; i++)
				if (spec.parameters[i].getName().equals("ORDER_NUMBER"))
				{
					List<String> uses = new ArrayList<String>();
					for (int j = 0; j < spec.parameters[i].getValue().length; j++)
						uses.add(((SimpleParmValueItem) spec.parameters[i].getValue()[j]).getUse());
					task += " " + uses;
				}
			tasks.add(task);
		}
		return tasks;
	}

	/** The texts of the history details the run sent to its event. */
	static String history(String eventID) throws Exception
	{
		String texts = "";
		// Details that are not HistoryDetail are listed by class name, which is how the test sees
		// the HistoryDetailAgentService entry.
		for (BaseHistoryDetail detail : new TaskHistoryDetailRecord(TaskID.fromEventId(eventID)).readAll())
			texts += detail instanceof HistoryDetail ? ((HistoryDetail) detail).getDetail().getValue() + "\n" : detail.getClass().getSimpleName() + "\n";
		return texts;
	}

	/** The events of the agent's last hot list: "section: first column values" per section. */
	static List<String> events(String agentPath) throws Exception
	{
		ContentManagerServiceClientPort cm = Client.instance().getContentManagerServiceClient(new JobBiBusHeaders(new BiBusHeader()));
		// Selects the HTML output of the last hot list under the agent state whose definition
		// refers to the agent; html[0] assumes at least one match.
		BaseClass[] html = cm.query("/transientStateFolder/agentState[containsReferences(@definition, " + agentPath
				+ ")]/agentOutputHotList[last()]/output[@format='HTML']", new PropEnum[] { PropEnum.data }, null, new QueryOptions());
		cm.close();
		// Splitting on the h3 id opening makes each later part one section starting with its id;
		// part 0 is the text before the first heading and is skipped.
		String[] parts = new String(((Output) html[0]).getData().getValue(), StandardCharsets.UTF_8).split("<h3 id=\"");
		List<String> sections = new ArrayList<String>();
		for (int p = 1; p < parts.length; p++)
		{
			List<String> firsts = new ArrayList<String>();
			// Captures the first cell of each table row up to the next tag, so numbers come out as
			// the HTML shows them, e.g. '1,001'.
			Matcher m = Pattern.compile("<tr class=\"tableRow\"><td class=\"listColumnBody\">([^<]*)<").matcher(parts[p]);
			while (m.find())
				firsts.add(m.group(1));
			// The section name is the id up to its closing quote, giving e.g. 'newEvents:
			// [1,005]'.
			sections.add(parts[p].substring(0, parts[p].indexOf('"')) + ": " + firsts);
		}
		return sections;
	}

	@Test
	void aRunGivesTheStateReportViewTheAgentsHistoryRuleAndKeepsItsOtherRules() throws Exception
	{
		assertTrue(run(KEEP, "keep1").contains("<status>conversationComplete</status>"));
		ContentManagerServiceClientPort cm = Client.instance().getContentManagerServiceClient(new JobBiBusHeaders(new BiBusHeader()));
		BaseClass[] view = cm.query("storeID('sKeep')/reportView", new PropEnum[] { PropEnum.retentions }, null, new QueryOptions());
		cm.close();
		String rules = "";
		for (RetentionRule rule : ((ReportView) view[0]).getRetentions().getValue())
			rules += rule.getObjectClass().getValue() + " " + rule.getMaxObjects() + "; ";
		// The agent's history 5 replaces the view's history 2 while reportVersion 3 stays, in that
		// order.
		assertEquals("history 5; reportVersion 3; ", rules);
	}

	@Test
	void runTwiceWithChangedData() throws Exception
	{
		assertTrue(run(BIG_ORDERS, "job1").contains("<status>conversationComplete</status>"));
		// against the earlier run the example state keeps (rows 1001 and 1004, the same specification)
		assertEquals(List.of("unchangedEvents: [1,001, 1,004]", "newEvents: [1,005]"), events(BIG_ORDERS));
		// Big orders mail is queued with no ORDER_NUMBER and Flag order for the new event 1005;
		// Reopen order is not queued and the history says it failed.
		assertEquals(List.of("NEW Big orders mail", "NEW Flag order [1005]"), queued("job1"));
		assertEquals("HistoryDetailAgentService\nThe task Reopen order failed.\n", history("job1"));

		assertTrue(post(read("examples/setOrderAmount.xml")).contains("<status>conversationComplete</status>"));
		// The reply is not checked here; the events and queue below show whether the second run
		// went through.
		run(BIG_ORDERS, "job2");
		// 1001 is one event by the agent's event key ORDER_ID, its amount changed
		assertEquals(List.of("stoppedEvents: [1,004]", "unchangedEvents: [1,005]", "changedEvents: [1,001]", "newEvents: [1,002]"), events(BIG_ORDERS));
		// Flag order is queued for 1002, which is new, and Reopen order for 1004, which stopped.
		assertEquals(List.of("NEW Big orders mail", "NEW Flag order [1002]", "NEW Reopen order [1004]"), queued("job2"));
	}

	@Test
	void eachTaskRunsForItsEventTypes() throws Exception
	{
		run(RULES, "rules1");
		assertEquals(List.of("newEvents: [1,001, 1,005]"), events(RULES));
		// Rows 1001 and 1005 are new, so On new is queued; On stopped has no deleted events and
		// its history says it failed; On failure is queued as ON_FAILED.
		assertEquals(List.of("NEW On new", "ON_FAILED On failure"), queued("rules1"));
		assertTrue(history("rules1").contains("The task On stopped failed."));

		run(EMPTY, "empty1");
		// With no rows only the nil task is queued; On any, with no event types, is not.
		assertEquals(List.of("NEW On no events"), queued("empty1"));
		assertTrue(history("empty1").contains("The agent condition was not met; there are no events."));
	}

	@Test
	void rowsOfARunSavedWithAnOlderSpecificationVersionStayOngoing() throws Exception
	{
		// Both saved rows match the new ones once the 8.0 specification is read as 9.0, so neither
		// turns stopped and new again.
		run(OLDER, "older1");
		// the upgrade engine moves the saved specification into the current version, where it is the same
		assertEquals(List.of("unchangedEvents: [1,001, 1,004]"), events(OLDER));
	}

	@Test
	void aRunWhileTheAgentIsLockedIsRefused() throws Exception
	{
		// Locks the resource named by Rules' storeID, aRules, which the run then finds held.
		ResourceLock lock = SdsInstanceAwareResourceLockManager.instance().getResourceLock("aRules");
		lock.lock();
		try
		{
			String fault = run(RULES, "locked1");
			assertTrue(fault.contains("The agent is already running and cannot be run again at the same time"), fault);
		}
		finally
		{
			lock.unlock();
		}
		// the failure tasks are queued all the same, nothing else
		assertEquals(List.of("ON_FAILED On failure"), queued("locked1"));
	}
}
