package com.norbevia.asv.api;

import com.norbevia.asv.ContentFixture;
import static com.norbevia.asv.ContentFixture.start;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norbevia.jsmcommon.tse.TaskID;
import com.norbevia.jsmcommon.tse.TaskStateTable;
import com.norbevia.pogo.host.Dispatcher;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * A running agent as the dispatcher serves it (primary wait of 1 second): previewRunningAgent of
 * a run's event (examples/previewRunningAgent.xml), and a run whose condition takes longer than
 * the primary wait, answered "working" and then cancelled in its conversation (examples/cancel.xml).
 */
public class RunningAgentTest
{
	static final String SLOW = "/content/folder[@name='Samples']/agentDefinition[@name='Slow']";

	private static Dispatcher dispatcher;

	@BeforeAll
	static void startWithTheExampleContent() throws Exception
	{
		String example = RunAgentTest.read("examples/content.xml");
		example = example.substring(example.indexOf('>', example.indexOf("<content xmlns")) + 1, example.lastIndexOf("</content>"));
		dispatcher = start(example + RunAgentTest.agent(SLOW, "aSlow", "select o.ORDER_ID, o.CUSTOMER, o.AMOUNT from ORDERS o,"
				+ " (values pause_seconds(4)) p(x) where o.AMOUNT > 1000", "Mail", ""), "primary.wait.asv", "1");
	}

	@AfterAll
	static void stop()
	{
		dispatcher.stop();
	}

	static Document post(String envelope) throws Exception
	{
		return parse(ContentFixture.post(dispatcher, envelope));
	}

	static Document parse(String xml) throws Exception
	{
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
	}

	/** The texts of the elements of that name in the document. */
	static List<String> texts(Document document, String name)
	{
		List<String> texts = new ArrayList<String>();
		NodeList found = document.getElementsByTagName(name);
		for (int i = 0; i < found.getLength(); i++)
			texts.add(found.item(i).getTextContent());
		return texts;
	}

	/** Posts examples/wait.xml or examples/cancel.xml for the conversation the working reply named. */
	static Document inConversation(String request, Document working) throws Exception
	{
		return post(RunAgentTest.read("examples/" + request + ".xml").replace("CONVERSATION", texts(working, "conversationContext").get(0)));
	}

	static String preview(String eventID) throws Exception
	{
		Document reply = post(RunAgentTest.read("examples/previewRunningAgent.xml").replace("agentRun1", eventID));
		return texts(reply, "data").get(0);
	}

	@Test
	void previewAfterARunShowsTheAgentAndEachQueuedTask() throws Exception
	{
		Document run = post(RunAgentTest.read("examples/runAgent.xml").replace("agentRun1", "preview1"));
		if (texts(run, "status").contains("working"))
			run = inConversation("wait", run);
		assertEquals(List.of("conversationComplete"), texts(run, "status"));

		Document preview = parse(preview("preview1"));
		// each queued task by its task definition's name (not its memo's or procedure's), then the agent's
		assertEquals(List.of("Mail the sales team", "Flag new orders", "Big orders"), texts(preview, "name"));
		List<String> queued = new ArrayList<String>();
		for (TaskStateTable.StepInfo step : TaskStateTable.getChildren(TaskID.fromEventId("preview1"), null))
			queued.add(step.taskId.getID());
		assertEquals(queued, texts(preview, "eventId"));

		assertEquals("<agentPreview/>", preview("noSuchEvent"));
	}

	@Test
	void aLongRunAnswersWorkingAndACancelStopsItBeforeItsTasksAreQueued() throws Exception
	{
		Document run = post(RunAgentTest.read("examples/runAgent.xml").replace(RunAgentTest.BIG_ORDERS, SLOW).replace("agentRun1", "slow1"));
		assertEquals(List.of("working"), texts(run, "status"));

		Document cancel = inConversation("cancel", run);
		assertEquals(1, cancel.getElementsByTagName("cancelResponse").getLength());

		// the run ends without a fault and without its memo (queued when not cancelled)
		assertEquals(List.of("conversationComplete"), texts(inConversation("wait", run), "status"));
		assertEquals(List.of(), RunAgentTest.queued("slow1"));
		assertTrue(preview("slow1").contains("<name>Slow</name>"));
	}
}
