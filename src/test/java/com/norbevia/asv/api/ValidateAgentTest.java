/*
 * Posts variants of examples/validateAgent.xml to one dispatcher started on empty content and
 * checks the reply text for a completed conversation or for a fault string. Each variant comes
 * from regex replacements on the example text, so one test removes or alters exactly one part of
 * the agent: its recipient lines, a column in its SQL, its task object or its report.
 */
package com.norbevia.asv.api;

import com.norbevia.asv.ContentFixture;
import static com.norbevia.asv.ContentFixture.start;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norbevia.pogo.host.Dispatcher;


import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * validateAgent posted to the dispatcher (examples/validateAgent.xml, changed per test): the agent's
 * condition runs and its memo is checked by the delivery service; what fails comes back as a fault.
 */
public class ValidateAgentTest
{
	private static Dispatcher dispatcher;

	@BeforeAll
	static void startEmpty() throws Exception
	{
		dispatcher = start("");
	}

	@AfterAll
	static void stop()
	{
		dispatcher.stop();
	}

	/** Posts the example file with each (regex, replacement) pair applied; the reply or fault. */
	static String post(Dispatcher to, String example, String... changes) throws Exception
	{
		String envelope = ContentFixture.read(example);
		// Changes are read as (regex, replacement) pairs; an odd count makes changes[i + 1] run
		// past the array and throw.
		for (int i = 0; i < changes.length; i += 2)
			envelope = envelope.replaceAll(changes[i], changes[i + 1]);
		return ContentFixture.post(to, envelope);
	}

	static String validate(String... changes) throws Exception
	{
		return post(dispatcher, "examples/validateAgent.xml", changes);
	}

	@Test
	void aGoodAgentCompletes() throws Exception
	{
		String reply = validate();
		assertTrue(reply.contains("<status>conversationComplete</status>"), reply);
		assertFalse(reply.contains("Fault"), reply);
	}

	@Test
	void aMemoWithoutRecipientFaults() throws Exception
	{
		// Without (?s) the dot stops at line ends, so this drops each whole line naming toAddress,
		// together with its newline.
		String fault = validate(".*toAddress.*\n", "");
		assertTrue(fault.contains("<faultstring>") && fault.contains("no recipients"), fault);
	}

	@Test
	void aConditionWhoseSqlFailsFaults() throws Exception
	{
		// The trailing space confines the change to the column in the where clause; the fault must
		// name AMOUNTS, and it must not be the recipient fault.
		String fault = validate("where AMOUNT ", "where AMOUNTS ");
		assertTrue(fault.contains("<faultstring>") && fault.contains("AMOUNTS"), fault);
		assertFalse(fault.contains("no recipients"), fault);
	}

	@Test
	void aTaskWithoutTaskObjectFaultsNamingIt() throws Exception
	{
		// (?s) lets .* cross newlines, and the greedy match spans from the first opening tag to
		// the last closing one.
		String fault = validate("(?s)<bus:taskObject>.*</bus:taskObject>", "");
		assertTrue(fault.contains("<faultstring>The object used by the task Mail the sales team cannot be found."), fault);
	}

	@Test
	void anAgentWithoutAConditionReportValidatesItsTasks() throws Exception
	{
		String reply = validate("(?s)<report>.*</report>", "");
		assertTrue(reply.contains("<status>conversationComplete</status>"), reply);
	}
}
