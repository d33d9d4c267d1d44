package com.norbevia.asv.taskTargets;

import com.norbevia.pogo.host.Dispatcher;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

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
		return new String(Files.readAllBytes(new File("examples/" + name + ".xml").toPath()), StandardCharsets.UTF_8);
	}

	/** Posts the envelope to the dispatcher and returns the reply (or the fault). */
	public static String post(Dispatcher dispatcher, String envelope) throws Exception
	{
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + dispatcher.getPort() + "/").openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "text/xml");
		c.getOutputStream().write(envelope.getBytes(StandardCharsets.UTF_8));
		InputStream in = c.getResponseCode() == 200 ? c.getInputStream() : c.getErrorStream();
		return new String(in.readAllBytes(), StandardCharsets.UTF_8);
	}

	/** Whether the reply is a run that completed without fault. */
	public static boolean completed(String reply)
	{
		return reply.contains("runResponse") && reply.contains("conversationComplete") && !reply.contains("Fault");
	}
}
