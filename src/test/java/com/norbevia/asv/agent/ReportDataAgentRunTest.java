package com.norbevia.asv.agent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norbevia.asv.ContentFixture;
import com.norbevia.developer.schemas.bibus._3.BaseHistoryDetail;
import com.norbevia.developer.schemas.bibus._3.DeliveryOptionMemoPart;
import com.norbevia.developer.schemas.bibus._3.HistoryDetail;
import com.norbevia.developer.schemas.bibus._3.MemoPartComposite;
import com.norbevia.developer.schemas.bibus._3.MemoPartObjectLinks;
import com.norbevia.developer.schemas.bibus._3.Option;
import com.norbevia.jsmcommon.tse.BiBusRunSpec;
import com.norbevia.jsmcommon.tse.NCTaskQueueTable;
import com.norbevia.jsmcommon.tse.TaskHistoryDetailRecord;
import com.norbevia.jsmcommon.tse.TaskID;
import com.norbevia.jsmcommon.tse.TaskStateTable;
import com.norbevia.pogo.host.Dispatcher;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The example report data service agent run (examples/runReportDataAgent.xml) posted to the dispatcher
 * over the example content: its selection is Acme's AMOUNT greater than 2000, read from the version the
 * documentVersion option names.
 */
public class ReportDataAgentRunTest
{
	static final String VERSION = "/content/folder[@name='Samples']/report[@name='Order amounts']/reportVersion[@name='";
	static final String MEMO = "/content/folder[@name='Samples']/reportDataServiceAgentDefinition[@name='Acme amount watch']"
			+ "/agentTaskDefinition[@name='Mail Acme amount']/memo[@name='Acme amount mail']";

	private static Dispatcher dispatcher;

	@BeforeAll
	static void startOnTheExampleContent() throws Exception
	{
		dispatcher = ContentFixture.start("", "contentStore.file", "examples/content.xml");
	}

	@AfterAll
	static void stop()
	{
		dispatcher.stop();
	}

	/** Posts the example run, reading the named version, as the run of the event; the reply. */
	static String run(String version, String event) throws Exception
	{
		String envelope = ContentFixture.read("examples/runReportDataAgent.xml")
				.replace("reportVersion[@name='June']", "reportVersion[@name='" + version + "']")
				.replace("<item>rdsAgentRun1</item>", "<item>" + event + "</item>");
		return ContentFixture.post(dispatcher, envelope);
	}

	/** The run specs of the tasks queued under the event. */
	static List<BiBusRunSpec> queued(String event)
	{
		List<BiBusRunSpec> specs = new ArrayList<BiBusRunSpec>();
		TaskStateTable.StepInfo[] steps = TaskStateTable.getChildren(TaskID.fromEventId(event), null);
		for (int i = 0; i < steps.length; i++)
			specs.add((BiBusRunSpec) NCTaskQueueTable.getInstance().find(steps[i].taskId, true).getRunSpec());
		return specs;
	}

	/** The history messages of the event. */
	static String history(String event) throws Exception
	{
		StringBuilder messages = new StringBuilder();
		BaseHistoryDetail[] details = new TaskHistoryDetailRecord(TaskID.fromEventId(event)).readAll();
		for (int i = 0; i < details.length; i++)
			if (details[i] instanceof HistoryDetail)
				messages.append(((HistoryDetail) details[i]).getDetail().getValue()).append('\n');
		return messages.toString();
	}

	/** The search path the memo part option links to. */
	static String memoLink(Option[] options)
	{
		for (int i = 0; i < options.length; i++)
			if (options[i] instanceof DeliveryOptionMemoPart)
			{
				MemoPartComposite composite = (MemoPartComposite) ((DeliveryOptionMemoPart) options[i]).getValue();
				return ((MemoPartObjectLinks) composite.getParts()[0]).getLinks()[0].getSearchPath().get_value();
			}
		return null;
	}

	@Test
	void queuesTheTasksWithTheDocumentContentLinkedOnlyWhenTheVersionsValueMeetsTheSelection() throws Exception
	{
		// June: Acme 2500.00, over 2000: the mail is queued, linking June's HTML document content
		assertTrue(run("June", "rdsJune").contains("<status>conversationComplete</status>"));
		List<BiBusRunSpec> june = queued("rdsJune");
		assertEquals(1, june.size());
		assertEquals(MEMO, june.get(0).searchPath);
		assertEquals(VERSION + "June']/documentContent[@name='HTML']", memoLink(june.get(0).options));

		// May: Acme 1500.00: the condition is not met, nothing is queued
		assertTrue(run("May", "rdsMay").contains("<status>conversationComplete</status>"));
		assertEquals(0, queued("rdsMay").size());
		assertTrue(history("rdsMay").contains("condition was not met"), history("rdsMay"));

		// July has no document content: the history says so, nothing is queued
		assertTrue(run("July", "rdsJuly").contains("<status>conversationComplete</status>"));
		assertEquals(0, queued("rdsJuly").size());
		assertTrue(history("rdsJuly").contains("No document content matches"), history("rdsJuly"));
	}
}
