/*
 * Starts a dispatcher over a content file built with ContentFixture and checks, by counting
 * search-path matches through the content manager client, which agent states the startup
 * housekeeping pass leaves. The first test polls until the pass has run, stops the dispatcher,
 * then counts. The second waits a fixed time with the switch off and counts while the dispatcher
 * still runs. Each test stops its own dispatcher in a finally block, so a failed assertion still
 * frees it.
 */
package com.norbevia.asv;

import static com.norbevia.asv.ContentFixture.count;
import static com.norbevia.asv.ContentFixture.id;
import static com.norbevia.asv.ContentFixture.object;
import static com.norbevia.asv.ContentFixture.refers;
import static com.norbevia.asv.ContentFixture.start;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norbevia.pogo.host.Dispatcher;

import org.junit.jupiter.api.Test;

/**
 * The housekeeping pass the handler starts with housekeeping.run.startup=true: agent states
 * whose agent is gone are deleted with all they hold, the others stay.
 */
public class AgentHouseKeeperTest
{
	@Test
	void startupPassRemovesTheStatesOfAgentsThatAreGone() throws Exception
	{
		String folder = "/content/folder[@name='F']";
		String agent = folder + "/agentDefinition[@name='A']";
		// Three agent states: 'kept' refers to agent A, which exists; 'orphan1' refers to an
		// agentDefinition named Deleted that the file never creates; 'orphan2' has no definition
		// reference at all. The views under kept and orphan1 show whether children go with their
		// state.
		String content = object("baseClass", folder, "")
				+ object("agentDefinition", agent, "")
				+ object("agentState", "/transientStateFolder/agentState", id("kept") + refers("definition", "agentDefinition", agent))
				+ object("reportView", "storeID('kept')/reportView[@name='A']", "")
				+ object("agentState", "/transientStateFolder/agentState", id("orphan1")
						+ refers("definition", "agentDefinition", folder + "/agentDefinition[@name='Deleted']"))
				+ object("reportView", "storeID('orphan1')/reportView[@name='Deleted']", id("orphanView"))
				+ object("agentState", "/transientStateFolder/agentState", id("orphan2"));

		Dispatcher dispatcher = start(content, "housekeeping.run.startup", "true");
		try
		{
			// The pass runs in the background, so the loop checks every 50 ms until one agent
			// state is left or 10 seconds pass; on timeout it falls through and the assertions
			// report the failure.
			long end = System.currentTimeMillis() + 10000;
			while (count("/transientStateFolder/agentState") > 1 && System.currentTimeMillis() < end)
				Thread.sleep(50);
		}
		finally
		{
			dispatcher.stop();
		}
		// The sum checks in one assertion that both orphans and the view under orphan1 are gone.
		assertEquals(0, count("storeID('orphan1')") + count("storeID('orphanView')") + count("storeID('orphan2')"));
		assertEquals(1, count("/transientStateFolder/agentState"));
		assertEquals(1, count("storeID('kept')/reportView"));
	}

	@Test
	void noPassAtStartupWhenSwitchedOff() throws Exception
	{
		Dispatcher dispatcher = start(object("agentState", "/transientStateFolder/agentState", id("orphan")),
				"housekeeping.run.startup", "false");
		try
		{
			Thread.sleep(300);
			assertEquals(1, count("storeID('orphan')"));
		}
		finally
		{
			dispatcher.stop();
		}
	}
}
