package com.norbevia.asv.taskTargets.humanTask;

import static com.norbevia.asv.ContentFixture.id;
import static com.norbevia.asv.ContentFixture.object;
import static com.norbevia.asv.ContentFixture.start;
import static com.norbevia.asv.taskTargets.StandaloneTaskRuns.SAMPLES;
import static com.norbevia.asv.taskTargets.StandaloneTaskRuns.completed;
import static com.norbevia.asv.taskTargets.StandaloneTaskRuns.example;
import static com.norbevia.asv.taskTargets.StandaloneTaskRuns.post;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norbevia.pogo.host.Dispatcher;
import com.norbevia.standin.hts.HumanTaskRecord;
import com.norbevia.standin.hts.HumanTaskStandIn;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A human task run on its own search path (examples/runHumanTask.xml): the task of its hts
 * parameter, with the preview built from taskStatus and the agent's output, goes to the human task
 * service at internalDispatcher, which keeps it; a task the service refuses fails the run.
 */
public class StandaloneHumanTaskTest
{
	private static Dispatcher dispatcher;
	private static String internalDispatcher;

	@BeforeAll
	static void startOnAFixedPort() throws Exception
	{
		// Binding to port 0 on loopback lets the system pick a free port. Its number is read and
		// the socket is closed, so the dispatcher can listen on that port and the task's reply
		// address can name it.
		ServerSocket free = new ServerSocket(0, 0, InetAddress.getLoopbackAddress());
		int port = free.getLocalPort();
		free.close();
		internalDispatcher = "http://127.0.0.1:" + port + "/p2pd/servlet/dispatch";
		// The output under the hot list has id oHotList, format HTML and locale en-us, and the
		// kept preview must mention both oHotList and HTML. port and internalDispatcher are set to
		// the values chosen above.
		dispatcher = start(object("baseClass", SAMPLES, "")
				+ object("humanTask", SAMPLES + "/humanTask[@name='Approve big orders']", "")
				+ object("agentState", "/transientStateFolder/agentState", id("sA"))
				+ object("agentOutputHotList", "storeID('sA')/agentOutputHotList", id("iHotListBigOrders1"))
				+ object("output", "storeID('iHotListBigOrders1')/output", id("oHotList")
						+ "<bus:format><bus:value>HTML</bus:value></bus:format><bus:locale><bus:value>en-us</bus:value></bus:locale>"),
				"port", String.valueOf(port), "internalDispatcher", internalDispatcher);
	}

	@AfterAll
	static void stop()
	{
		dispatcher.stop();
	}

	static List<HumanTaskRecord> tasks()
	{
		return HumanTaskStandIn.current().getTasks();
	}

	@Test
	void theServiceKeepsTheTaskWithItsRecipientsAndPreview() throws Exception
	{
		int before = tasks().size();
		String reply = post(dispatcher, example("runHumanTask"));
		assertTrue(completed(reply), reply);

		assertEquals(before + 1, tasks().size());
		// The new task is the one at the old size, since tasks are appended.
		HumanTaskRecord task = tasks().get(before);
		assertEquals(HumanTaskRecord.Kind.APPROVAL, task.getKind());
		assertEquals("Approve big orders", task.getSubject());
		assertEquals(Collections.singletonList("CAMID(\"local:u:admin\")"), task.getRecipientUsers());
		assertEquals(Collections.singletonList("CAMID(\"local:g:sales\")"), task.getRecipientGroups());
		assertEquals(Arrays.asList("?eventOutput?"), task.getTaskLinks());
		// The task carries the dispatcher address as its reply-to, its own event id and its
		// parent's.
		assertEquals(Arrays.asList(internalDispatcher, "evTask2", "evAgent1"),
				Arrays.asList(task.getReplyTo(), task.getEventId(), task.getParentEventId()));
		String preview = task.getPreview();
		assertTrue(preview.startsWith("<tsePreview>") && preview.contains("evMail1") && preview.contains("iTaskMailSales")
				&& preview.contains("oHotList") && preview.contains("HTML"), preview);
	}

	@Test
	void aTaskWithoutRecipientsOrWithoutHtsIsNotKept() throws Exception
	{
		int before = tasks().size();
		// Without DOTALL, '.' stops at line breaks, so this removal works only when users through
		// groups sit on one line of the example.
		String fault = post(dispatcher, example("runHumanTask").replaceAll("<ht:users>.*</ht:groups>", ""));
		assertTrue(fault.contains("The human task service refused the request: the task has no potential owners"), fault);

		StringBuilder withoutHts = new StringBuilder();
		// Drops every line naming the hts parameter.
		for (String line : example("runHumanTask").split("\n"))
			if (!line.contains("<name>hts</name>"))
				withoutHts.append(line).append('\n');
		fault = post(dispatcher, withoutHts.toString());
		assertTrue(fault.contains("Fault") && !completed(fault), fault);
		// Neither refused run added a task.
		assertEquals(before, tasks().size());
	}
}
