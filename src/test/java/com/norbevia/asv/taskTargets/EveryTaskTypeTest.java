/*
 * Runs the example agent "Every task type" once before all tests, under event id every1, and then
 * checks what each kind of task target left behind. The tests read the queue tables directly:
 * queued, first and record find the child tasks of an event, and parameters, option, body and
 * command turn parts of a run spec into short strings to compare. The static order desk,
 * dispatcher and first reply are shared by every test. Some tests post further requests (a second
 * run under every2, validate, preview), but none of them changes the tasks already queued under
 * every1.
 */
package com.norbevia.asv.taskTargets;

import static com.norbevia.asv.ContentFixture.start;
import static com.norbevia.asv.taskTargets.StandaloneTaskRuns.example;
import static com.norbevia.asv.taskTargets.StandaloneTaskRuns.post;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norbevia.developer.schemas.bibus._3.BaseClass;
import com.norbevia.developer.schemas.bibus._3.BaseClassArrayProp;
import com.norbevia.developer.schemas.bibus._3.BaseHistoryDetail;
import com.norbevia.developer.schemas.bibus._3.DeliveryOptionMemoPart;
import com.norbevia.developer.schemas.bibus._3.HistoryDetailReportService;
import com.norbevia.developer.schemas.bibus._3.MemoPart;
import com.norbevia.developer.schemas.bibus._3.MemoPartAgentObject;
import com.norbevia.developer.schemas.bibus._3.MemoPartComposite;
import com.norbevia.developer.schemas.bibus._3.MemoPartMIMEAttachment;
import com.norbevia.developer.schemas.bibus._3.MemoPartObjectLinks;
import com.norbevia.developer.schemas.bibus._3.MemoPartString;
import com.norbevia.developer.schemas.bibus._3.Option;
import com.norbevia.developer.schemas.bibus._3.ParameterValue;
import com.norbevia.developer.schemas.bibus._3.RunOptionBoolean;
import com.norbevia.developer.schemas.bibus._3.SimpleParmValueItem;
import com.norbevia.jsmcommon.soap.client.Client;
import com.norbevia.jsmcommon.soap.client.ports.ContentManagerServiceClientPort;
import com.norbevia.jsmcommon.soap.util.JobBiBusHeaders;
import com.norbevia.jsmcommon.tse.BiBusRunSpec;
import com.norbevia.jsmcommon.tse.NCTaskQueueTable;
import com.norbevia.jsmcommon.tse.TaskHistoryDetailRecord;
import com.norbevia.jsmcommon.tse.TaskID;
import com.norbevia.jsmcommon.tse.TaskRecord;
import com.norbevia.jsmcommon.tse.TaskStateTable;
import com.norbevia.jsmcommon.tse.run.commands.CmdSpec;
import com.norbevia.jsmcommon.tse.run.commands.SaveReportPathCmdSpec;
import com.norbevia.jsmcommon.tse.run.commands.SaveTaskInfoCmdSpec;
import com.norbevia.jsmcommon.tse.run.commands.SetParameterCmdSpec;
import com.norbevia.jsmcommon.tse.run.commands.SetTaskStateCmdSpec;
import com.norbevia.jsmcommon.util.OptionUtils;
import com.norbevia.developer.schemas.bibus._3.BiBusHeader;
import com.norbevia.developer.schemas.bibus._3.Output;
import com.norbevia.developer.schemas.bibus._3.PropEnum;
import com.norbevia.pogo.host.Dispatcher;
import com.norbevia.standin.delivery.DeliveryRecord;
import com.norbevia.standin.delivery.DeliveryStandIn;
import com.norbevia.standin.orderdesk.OrderDeskStandIn;

import java.lang.reflect.Array;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The agent "Every task type" of examples/content.xml, run, validated and previewed as a user posts
 * examples/{run,validate,preview}EveryTaskType.xml: each family of task targets queues its run spec
 * with the options and parameters it resolves, or reports its messages.
 */
public class EveryTaskTypeTest
{
	private static OrderDeskStandIn orderDesk;
	private static Dispatcher dispatcher;
	/**
	 * Reply to the run posted at setup, where "everyRun1" is replaced by "every1"; every1 is the
	 * event id the helpers look tasks up under.
	 */
	private static String firstRun;

	@BeforeAll
	static void runTheExampleAgent() throws Exception
	{
		orderDesk = new OrderDeskStandIn(0);
		String content = example("content");
		// Keeps only what lies inside the content element. It cuts from the character after the
		// '>' that closes the "<content xmlns" start tag up to the last "</content>"; for
		// "<content xmlns='x'><a/></content>" that leaves "<a/>".
		content = content.substring(content.indexOf('>', content.indexOf("<content xmlns")) + 1, content.lastIndexOf("</content>"));
		// HTML body marked as user-entered, with its placeholders on a line of their own; the memo
		// tests expect it back as "<p>Order 1,001 of 2,500.00</p>".
		String html = "<html><head><meta name='user-entered-html-email-body'/></head>\n<body>\n<p>Order [ORDER_ID] of [AMOUNT]</p>\n</body></html>";
		// Inserts, before every "</bus:parts>" in the content, an inline text/html attachment
		// whose data is the body above in Base64. In the memo it follows the text, agent object
		// and link parts, so the tests read it as body part 3.
		content = content.replace("</bus:parts>", "<bus:item xsi:type=\"bus:memoPartMIMEAttachment\"><bus:contentDisposition>inline</bus:contentDisposition>"
				+ "<bus:dataType>text/html</bus:dataType><bus:data>" + Base64.getEncoder().encodeToString(html.getBytes(StandardCharsets.UTF_8))
				+ "</bus:data></bus:item></bus:parts>");
		dispatcher = start(content.replace("http://127.0.0.1:9301/orderDesk?wsdl", orderDesk.wsdlUrl()));
		// This run faults on the lost report, yet the other tasks are still queued; the first test
		// checks both.
		firstRun = request("run", "everyRun1", "every1");
	}

	@AfterAll
	static void stop()
	{
		// The dispatcher is stopped before the order desk it calls.
		dispatcher.stop();
		orderDesk.stop();
	}

	/** Posts examples/&lt;operation&gt;EveryTaskType.xml against the test's order desk, with changes (text, replacement, ...). */
	static String request(String operation, String... changes) throws Exception
	{
		// Changes are taken in pairs of (text, replacement), and each replacement applies to every
		// occurrence. An empty replacement deletes the text. An odd number of changes throws
		// ArrayIndexOutOfBoundsException at changes[i + 1].
		String envelope = example(operation + "EveryTaskType").replace("http://127.0.0.1:9301/orderDesk?wsdl", orderDesk.wsdlUrl());
		for (int i = 0; i < changes.length; i += 2)
			envelope = envelope.replace(changes[i], changes[i + 1]);
		return post(dispatcher, envelope);
	}

	/** The validation messages of a reply, in order, as "severity: text". */
	static String validationMessages(String reply)
	{
		// Matches a validationMessage element under any "ns<digits>" prefix, skips its attributes
		// and captures its text up to the next '<'.
		Matcher messages = Pattern.compile("<ns\\d+:validationMessage[^>]*>([^<]*)").matcher(reply);
		List<String> found = new ArrayList<String>();
		while (messages.find())
			found.add(messages.group(1));
		// Gives "[]" when the reply holds no message.
		return found.toString();
	}

	/** The run specs queued under the task, by object name (several for a memo), in queue order. */
	static Map<String, List<BiBusRunSpec>> queued(TaskID parent)
	{
		// A TreeMap sorts the names, which is why the first test can compare the key set with an
		// alphabetical list.
		Map<String, List<BiBusRunSpec>> specs = new TreeMap<String, List<BiBusRunSpec>>();
		for (TaskStateTable.StepInfo step : TaskStateTable.getChildren(parent, null))
		{
			// Each child task is assumed to carry a BiBusRunSpec; any other run spec throws
			// ClassCastException here.
			BiBusRunSpec spec = (BiBusRunSpec) NCTaskQueueTable.getInstance().find(step.taskId, true).getRunSpec();
			// Keeps the name in the last [@name='...'] of the search path, so
			// "/content/folder[@name='Samples']/report[@name='Orders of a customer']" gives
			// "Orders of a customer". A path that does not end that way is kept whole.
			String name = spec.searchPath.replaceAll(".*\\[@name='(.*)'\\]$", "$1");
			// Specs sharing a name are gathered in one list in the order getChildren returns them,
			// so a memo queued three times yields a list of three.
			if (!specs.containsKey(name))
				specs.put(name, new ArrayList<BiBusRunSpec>());
			specs.get(name).add(spec);
		}
		return specs;
	}

	static BiBusRunSpec first(String name)
	{
		// The first spec queued under every1 with that name. A name that was not queued makes get
		// return null and throws NullPointerException.
		return queued(TaskID.fromEventId("every1")).get(name).get(0);
	}

	static TaskRecord record(String name)
	{
		// Returns the record, not just its spec, so tests can use its task id to find its children
		// or attach history; null when no child's path ends with the name.
		for (TaskStateTable.StepInfo step : TaskStateTable.getChildren(TaskID.fromEventId("every1"), null))
		{
			TaskRecord record = NCTaskQueueTable.getInstance().find(step.taskId, true);
			if (((BiBusRunSpec) record.getRunSpec()).searchPath.endsWith("[@name='" + name + "']"))
				return record;
		}
		return null;
	}

	/** The parameters as "NAME=[use, ...]", by name. */
	static String parameters(BiBusRunSpec spec)
	{
		// Each parameter maps to the use texts of its values, in order, and is sorted by name; a
		// repeated name keeps only its last list. Example: "{Customer=[Acme, Globex, Hooli]}".
		Map<String, List<String>> values = new TreeMap<String, List<String>>();
		for (ParameterValue p : spec.parameters)
		{
			List<String> uses = new ArrayList<String>();
			// Each value must be a SimpleParmValueItem, or the cast throws.
			for (int i = 0; i < p.getValue().length; i++)
				uses.add(((SimpleParmValueItem) p.getValue()[i]).getUse());
			values.put(p.getName(), uses);
		}
		return values.toString();
	}

	/** The value of the named option as text (arrays item by item), or null. */
	static String option(BiBusRunSpec spec, String name) throws Exception
	{
		// Only the first option with the name counts. A missing option gives null, while a present
		// option whose value is null gives the text "null".
		for (Option o : spec.options)
			if (name.equals(OptionUtils.getOptionName(o)))
			{
				// Boolean run options expose their value through isValue, and the others through
				// getValue, so the getter is chosen by type and called by reflection.
				Object value = o.getClass().getMethod(o instanceof RunOptionBoolean ? "isValue" : "getValue").invoke(o);
				if (value == null || !value.getClass().isArray())
					return String.valueOf(value);
				List<String> items = new ArrayList<String>();
				// java.lang.reflect.Array reads object and primitive arrays alike. An array option
				// such as outputFormat becomes "[MHT]", and a scalar such as 10 becomes "10".
				for (int i = 0; i < Array.getLength(value); i++)
					items.add(String.valueOf(Array.get(value, i)));
				return items.toString();
			}
		return null;
	}

	/** The parts of the memo's body. */
	static MemoPart[] body(BiBusRunSpec spec)
	{
		// Assumes the memo part option holds a MemoPartComposite; the body is null when the spec
		// has no memo part option.
		for (Option o : spec.options)
			if (o instanceof DeliveryOptionMemoPart)
				return ((MemoPartComposite) ((DeliveryOptionMemoPart) o).getValue()).getParts();
		return null;
	}

	/**
	 * The first run command of the given type, or null when there are none or runCommands is null.
	 * The null check sits in the loop condition and is evaluated on each pass.
	 */
	static <T extends CmdSpec> T command(BiBusRunSpec spec, Class<T> type)
	{
		for (int i = 0; spec.runCommands != null && i < spec.runCommands.length; i++)
			if (type.isInstance(spec.runCommands[i]))
				return type.cast(spec.runCommands[i]);
		return null;
	}

	@Test
	void theRunQueuesATaskPerTypeAndPartitionAndFaultsOnTheLostReport() throws Exception
	{
		assertTrue(firstRun.contains("<faultstring>The report run by the task Lost report cannot be found.</faultstring>"), firstRun);
		Map<String, List<BiBusRunSpec>> specs = queued(TaskID.fromEventId("every1"));
		// Fifteen names. "Lost report" is absent, and "Order desk note" is absent too because it
		// is queued under the approval task, not under every1.
		assertEquals("[Approve order, Big orders, Clean up outputs, Export samples, Flag order, Import samples, Load warehouse, Migrate reports, "
				+ "New big orders, Nightly job, Order mail, Orders of a customer, Plan macro, Sales cube, Update index]", specs.keySet().toString());
		// One memo per recipient and subject: Acme, Globex and Hooli.
		assertEquals(3, specs.get("Order mail").size());
		for (String name : specs.keySet())
			assertEquals("[every1]", option(specs.get(name).get(0), "runContext"), name);
	}

	@Test
	void theBaseTargetsQueueTheirObjectWithTheResolvedOptions() throws Exception
	{
		// Eight base targets, each with primaryWaitThreshold 10 and no parameters.
		for (String name : new String[] { "Export samples", "Import samples", "Sales cube", "Clean up outputs", "Load warehouse", "Plan macro",
				"Migrate reports", "Update index" })
		{
			assertEquals("10", option(first(name), "primaryWaitThreshold"), name);
			assertEquals("{}", parameters(first(name)), name);
		}
		// an agent or a job as a task is queued with the submit options alone
		assertNull(option(first("Big orders"), "primaryWaitThreshold"));
		assertNull(option(first("Nightly job"), "primaryWaitThreshold"));
	}

	@Test
	void theMemoIsQueuedOncePerRecipientAndSubjectWithTheEventValues() throws Exception
	{
		List<String> mails = new ArrayList<String>();
		for (BiBusRunSpec spec : queued(TaskID.fromEventId("every1")).get("Order mail"))
			mails.add(option(spec, "toAddress") + " " + option(spec, "subject"));
		assertEquals("[[Acme@example.com] Your order 1,001, [Globex@example.com] Your order 1,004, [Hooli@example.com] Your order 1,005]",
				mails.toString());
		MemoPart[] body = body(first("Order mail"));
		// Part 0 is the text with the first event's values filled in, and part 2 is the link to
		// the order desk.
		assertEquals("Order 1,001 of 2,500.00 is over 1000.", ((MemoPartString) body[0]).getText());
		assertEquals("Order desk", ((MemoPartObjectLinks) body[2]).getLinks()[0].getLabel());
	}

	@Test
	void theMemoFillsTheEventValuesIntoAnInlineHtmlBodyWrittenOverSeveralLines() throws Exception
	{
		// Part 3 is the HTML attachment inserted at setup, decoded as UTF-8 after its placeholders
		// were filled for order 1,001.
		String html = new String(((MemoPartMIMEAttachment) body(first("Order mail"))[3]).getData(), StandardCharsets.UTF_8);
		assertTrue(html.contains("<p>Order 1,001 of 2,500.00</p>"), html);
	}

	@Test
	void theReportIsRunPerEventValueAndItsSavedOutputAttachedToTheMemo() throws Exception
	{
		BiBusRunSpec report = first("Orders of a customer");
		// One report run whose Customer parameter has one value per event.
		assertEquals("{Customer=[Acme, Globex, Hooli]}", parameters(report));
		assertEquals("true", option(report, "saveOutput"));
		assertEquals("[MHT]", option(report, "outputFormat"));
		// The report saves its output path in this variable. The memo's SetParameterCmdSpec sets
		// the same variable, and its agent object part refers to it as "?variable?", which is how
		// the saved output reaches the memo.
		String variable = command(report, SaveReportPathCmdSpec.class).reportVar;
		BiBusRunSpec memo = first("Order mail");
		assertEquals(variable, command(memo, SetParameterCmdSpec.class).variableName);
		assertEquals("?" + variable + "?", ((MemoPartAgentObject) body(memo)[1]).getSearchPath().get_value());
	}

	@Test
	void theStoredProcedureGetsOneRowOfValuesPerEvent() throws Exception
	{
		// Each parameter holds one value per event, so row n is (ORDER_NUMBER n, NEW_STATUS n).
		assertEquals("{NEW_STATUS=[flagged, flagged, flagged], ORDER_NUMBER=[1001, 1004, 1005]}", parameters(first("Flag order")));
	}

	@Test
	void theHumanTaskQueuesItsFirstPartitionWithTheFollowingTaskAsItsChild() throws Exception
	{
		BiBusRunSpec human = first("Approve order");
		// The human task's definition is the first value of its first parameter. Its subject uses
		// the first partition: order 1001 of Acme.
		String hts = ((SimpleParmValueItem) human.parameters[0].getValue()[0]).getUse();
		assertTrue(hts.contains("<impl:subject>Approve order 1001 of Acme</impl:subject>"), hts);
		// The group local:g:sales is kept while local:g:gone, which is unknown, is left out.
		assertTrue(hts.contains("CAMID(\"local:g:sales\")") && !hts.contains("local:g:gone"), "an unknown group is dropped: " + hts);
		assertTrue(hts.contains("<impl:id>?eventOutput?</impl:id>") && hts.contains("<impl:id>?iTaskOrderReport?</impl:id>"), hts);
		assertTrue(parameters(human).contains("eventOutput=[eventOutput:eventOutput:storeID('"), parameters(human));
		assertTrue(command(human, SetTaskStateCmdSpec.class) != null && command(human, SetParameterCmdSpec.class) != null);
		assertTrue(command(first("Orders of a customer"), SaveTaskInfoCmdSpec.class) != null);
		// Only the first partition is queued for the approval.
		assertEquals(1, queued(TaskID.fromEventId("every1")).get("Approve order").size());
	}

	@Test
	void theWebServiceTaskGetsItsInputsFromTheWsdlUnderTheApproval() throws Exception
	{
		// The web service task is looked up among the children of the approval task's record, not
		// under every1.
		Map<String, List<BiBusRunSpec>> children = queued(record("Approve order").getTaskId());
		assertEquals("[Order desk note]", children.keySet().toString());
		// Its inputs are one row: orderId 1001 and the approval note.
		assertEquals("{note=[Approved big order], orderId=[1001]}", parameters(children.get("Order desk note").get(0)));
	}

	@Test
	void theNewsItemIsQueuedForNewEventsAndTakenDownAtOnceWhenThereAreNone() throws Exception
	{
		BiBusRunSpec news = first("New big orders");
		assertEquals("true", option(news, "createItem"));
		assertEquals("/content/folder[@name='Samples']/report[@name='Orders of a customer']", option(news, "itemTarget"));
		assertTrue(option(news, "itemName").startsWith("New big orders of Acme"), option(news, "itemName"));

		// The same run under a second event id brings no new events, so no news item is queued.
		request("run", "everyRun1", "every2");
		assertFalse(queued(TaskID.fromEventId("every2")).containsKey("New big orders"));
		List<DeliveryRecord> deliveries = DeliveryStandIn.current().getDeliveries();
		DeliveryRecord last = deliveries.get(deliveries.size() - 1);
		assertEquals(DeliveryRecord.Kind.NEWS_ITEM_DELETE, last.getKind());
		assertTrue(last.getObjectPath().endsWith("shortcutRSSTask[@name='New big orders']"), last.getObjectPath());
	}

	@Test
	void validateReportsTheLostReportAlone() throws Exception
	{
		String fault = request("validate");
		// Validation reports only the lost report, as a single error.
		assertEquals("[error: The report run by the task Lost report cannot be found.]", validationMessages(fault));
	}

	@Test
	void previewShowsEachTaskRun() throws Exception
	{
		// The preview reply names the saved output by search path; the first match is the one
		// queried.
		Matcher path = Pattern.compile("<searchPath><value>([^<]+)</value>").matcher(request("preview"));
		assertTrue(path.find());
		BiBusHeader header = new BiBusHeader();
		ContentManagerServiceClientPort cm = Client.instance().getContentManagerServiceClient(new JobBiBusHeaders(header));
		// The path is XML-escaped in the reply, so "&apos;" is turned back into a quote before the
		// content manager query, which asks only for the data property.
		Output output = (Output) cm.query(path.group(1).replace("&apos;", "'"), new PropEnum[] { PropEnum.data }, null, null)[0];
		cm.close();
		// Tags become spaces and runs of whitespace collapse to one, so text split over cells
		// matches as "Customer Acme Globex Hooli".
		String html = new String(output.getData().getValue(), StandardCharsets.UTF_8).replaceAll("<[^>]+>", " ").replaceAll("\\s+", " ");
		for (String shown : new String[] { "Customer Acme Globex Hooli", "To: Globex@example.com", "The job runs once, for", "The export runs once, for",
				"The import runs once, for", "The content maintenance task runs once, for", "The metric task runs once, for",
				"The planning macro runs once, for", "The migration task runs once, for", "The index update task runs once, for",
				"The news item is published once, for new events.", "Order 1,001: 2,500.00 Order 1,004: 1,800.00", "flagged 1,005",
				"Subject: Approve order 1005 of Hooli", "Approved big order 1,004", "The task failed." })
			assertTrue(html.contains(shown), shown + " in " + html);
	}

	@Test
	void previewWithoutAFormatPreferenceShowsTheAttachment() throws Exception
	{
		// Deleting the format item leaves the preview with no format preference.
		String reply = request("preview", "<item><name>format</name><value>HTML</value></item>", "");
		assertTrue(reply.contains("conversationComplete") && !reply.contains("Fault"), reply);
	}

	@Test
	void previewTakesAPriorityWrittenOnItsOwnLine() throws Exception
	{
		// The priority 3 is spread over three lines with spaces, and the preview must still
		// complete.
		String reply = request("preview", "<impl:priority>3</impl:priority>", "<impl:priority>\n  3\n</impl:priority>");
		assertTrue(reply.contains("conversationComplete") && !reply.contains("Fault"), reply);
	}

	@Test
	void previewOfTheRunningAgentKeepsAReportRunThatSavedNoOutput() throws Exception
	{
		// A report service history detail whose output array is empty, added to the report task's
		// history before the preview.
		HistoryDetailReportService noOutput = new HistoryDetailReportService();
		noOutput.setOutput(new BaseClassArrayProp());
		noOutput.getOutput().setValue(new BaseClass[0]);
		new TaskHistoryDetailRecord(record("Orders of a customer").getTaskId()).add(new BaseHistoryDetail[] { noOutput });
		// The running-agent preview example is pointed at every1 by replacing agentRun1.
		String reply = post(dispatcher, example("previewRunningAgent").replace("agentRun1", "every1"));
		// The report is still listed, by its escaped name element "Order report", and the reply
		// has no fault.
		assertTrue(reply.contains("&lt;name&gt;Order report&lt;/name&gt;") && !reply.contains("faultstring"), reply);
	}

	@Test
	void validateWarnsOfANewsItemWithoutATitle() throws Exception
	{
		// Removing the title element leaves the news item with no headline.
		String fault = request("validate", "<bus:title><bus:value><bus:item><bus:locale>en</bus:locale><bus:value>New big orders of [CUSTOMER]</bus:value></bus:item></bus:value></bus:title>", "");
		// The warning is listed before the error.
		assertEquals("[warn: The news item New big orders has no headline., error: The report run by the task Lost report cannot be found.]", validationMessages(fault), fault);
	}
}
