package com.norbevia.asv.taskTargets;

import com.norbevia.asv.ContentFixture;
import com.norbevia.pogo.host.Dispatcher;


/** The example run requests of the standalone tasks (examples/run*Task.xml), posted to a dispatcher. */
public final class StandaloneTaskRuns
{
	public static final String SAMPLES = "/content/folder[@name='Samples']";

	private StandaloneTaskRuns()
	{
	}

	/** The text of examples/&lt;name&gt;.xml. */
	public static String example(String name) throws Exception
	{
		return ContentFixture.read("examples/" + name + ".xml");
	}

	/** Posts the envelope to the dispatcher and returns the reply (or the fault). */
	public static String post(Dispatcher dispatcher, String envelope) throws Exception
	{
		return ContentFixture.post(dispatcher, envelope);
	}

	/** Whether the reply is a run that completed without fault. */
	public static boolean completed(String reply)
	{
		return reply.contains("runResponse") && reply.contains("conversationComplete") && !reply.contains("Fault");
	}
}
