/*
 * Starts one dispatcher for the whole class over a content file with two agents, A and B, each
 * with an agent state in the transient state folder; only A's state holds report versions. Each
 * test posts examples/deleteHotList.xml with its objectPath swapped, then counts objects through
 * the content manager. Since the tests share that content and either may run first, the refusal
 * test checks only B's hot list, which neither test changes.
 */
package com.norbevia.asv.api;

import com.norbevia.asv.ContentFixture;
import static com.norbevia.asv.ContentFixture.count;
import static com.norbevia.asv.ContentFixture.id;
import static com.norbevia.asv.ContentFixture.object;
import static com.norbevia.asv.ContentFixture.refers;
import static com.norbevia.asv.ContentFixture.start;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norbevia.pogo.host.Dispatcher;


import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * deleteHotList posted to the dispatcher: the outputs kept under the agent's report versions and
 * hot lists go, those of another agent stay; an object that is no agent is refused.
 */
public class DeleteHotListTest
{
	static final String FOLDER = "/content/folder[@name='F']";
	static final String AGENT_A = FOLDER + "/agentDefinition[@name='A']";
	static final String AGENT_B = FOLDER + "/agentDefinition[@name='B']";

	/**
	 * Property text every output object shares: an HTML format and a fixed data value; the tests
	 * only count outputs and never read the data.
	 */
	static final String OUTPUT_DATA = "<bus:format><bus:value>HTML</bus:value></bus:format><bus:data><bus:value>PGI+MTwvYj4=</bus:value></bus:data>";

	private static Dispatcher dispatcher;

	@BeforeAll
	static void startWithTwoAgents() throws Exception
	{
		// A's state sA holds a report view with two report versions, vA1 and vA2, each with one
		// output, and a hot list hA with one output, three outputs in all. B's state sB holds only
		// hot list hB with one output. The report under A is no agent, for the refusal test.
		dispatcher = start(object("baseClass", FOLDER, "")
				+ object("agentDefinition", AGENT_A, "")
				+ object("report", AGENT_A + "/report[@name='A condition']", "")
				+ object("agentDefinition", AGENT_B, "")
				+ object("agentState", "/transientStateFolder/agentState", id("sA") + refers("definition", "agentDefinition", AGENT_A))
				+ object("reportView", "storeID('sA')/reportView[@name='A']", "")
				+ object("reportVersion", "storeID('sA')/reportView/reportVersion", id("vA1"))
				+ object("output", "storeID('vA1')/output", OUTPUT_DATA)
				+ object("reportVersion", "storeID('sA')/reportView/reportVersion", id("vA2"))
				+ object("output", "storeID('vA2')/output", OUTPUT_DATA)
				+ object("agentOutputHotList", "storeID('sA')/agentOutputHotList", id("hA"))
				+ object("output", "storeID('hA')/output", OUTPUT_DATA)
				+ object("agentState", "/transientStateFolder/agentState", id("sB") + refers("definition", "agentDefinition", AGENT_B))
				+ object("agentOutputHotList", "storeID('sB')/agentOutputHotList", id("hB"))
				+ object("output", "storeID('hB')/output", OUTPUT_DATA));
	}

	@AfterAll
	static void stop()
	{
		dispatcher.stop();
	}

	static String deleteHotList(String objectPath) throws Exception
	{
		String example = ContentFixture.read("examples/deleteHotList.xml");
		// The greedy .* runs from the first objectPath start tag to the last end tag, so this
		// assumes the example carries a single objectPath element.
		String envelope = example.replaceFirst("<objectPath>.*</objectPath>", "<objectPath>" + objectPath + "</objectPath>");
		return ContentFixture.post(dispatcher, envelope);
	}

	@Test
	void removesTheAgentsKeptOutputsOnly() throws Exception
	{
		// Two version children and one hot list child give 3 before the request runs.
		assertEquals(3, count("storeID('sA')/reportView/reportVersion/*") + count("storeID('sA')/agentOutputHotList/*"));

		String reply = deleteHotList(AGENT_A);
		assertTrue(reply.contains("deleteHotListResponse") && !reply.contains("Fault"), reply);

		assertEquals(0, count("storeID('sA')/reportView/reportVersion/*"));
		assertEquals(0, count("storeID('sA')/agentOutputHotList/*"));
		assertEquals(1, count("storeID('sA')/reportView"), "the agent's state and its report view stay");
		assertEquals(1, count(AGENT_A));
		assertEquals(1, count("storeID('sB')/agentOutputHotList/*"), "another agent's hot list stays");
	}

	@Test
	void refusesAnObjectThatIsNoAgent() throws Exception
	{
		String fault = deleteHotList(AGENT_A + "/report[@name='A condition']");
		assertTrue(fault.contains("Fault") && fault.contains("is not an agent"), fault);
		// A path to an agent that does not exist is refused too; only the absence of the response
		// element is checked, not the fault text.
		assertFalse(deleteHotList(FOLDER + "/agentDefinition[@name='Nobody']").contains("deleteHotListResponse"));
		assertEquals(1, count("storeID('sB')/agentOutputHotList/*"));
	}
}
