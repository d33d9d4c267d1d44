/*
 * Each test starts its own dispatcher over content holding only an admin account object, posts
 * examples/previewAgent.xml through ValidateAgentTest.post, and reads back the HTML the reply
 * points to. savedPreview queries outputs under that account's folder with its CAM credential path
 * in the header, so the saved preview must land there and be the only output. The dispatcher is
 * stopped in a finally block even when an assertion fails.
 */
package com.norbevia.asv.api;

import static com.norbevia.asv.ContentFixture.object;
import static com.norbevia.asv.ContentFixture.start;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norbevia.developer.schemas.bibus._3.BaseClass;
import com.norbevia.developer.schemas.bibus._3.BiBusHeader;
import com.norbevia.developer.schemas.bibus._3.CAM;
import com.norbevia.developer.schemas.bibus._3.Output;
import com.norbevia.developer.schemas.bibus._3.PropEnum;
import com.norbevia.jsmcommon.soap.client.Client;
import com.norbevia.jsmcommon.soap.client.ports.ContentManagerServiceClientPort;
import com.norbevia.jsmcommon.soap.util.JobBiBusHeaders;
import com.norbevia.pogo.host.Dispatcher;

import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/**
 * previewAgent posted to the dispatcher (examples/previewAgent.xml): the condition runs, the preview
 * report is saved in the caller's own folder, and it shows the events and the memo's preview, or, on a condition
 * with no rows, that the task does not run.
 */
public class PreviewAgentTest
{
	@Test
	void savesThePreviewOfEventsAndTasksInTheCallersFolder() throws Exception
	{
		// The account the preview is saved under; savedPreview queries as the same CAMID.
		Dispatcher dispatcher = start(object("account", "CAMID(\"local:u:admin\")", ""));
		try
		{
			String html = savedPreview(ValidateAgentTest.post(dispatcher, "examples/previewAgent.xml"));
			assertTrue(html.contains(">Acme<") && html.contains(">Globex<"), html);
			assertFalse(html.contains("Initech"), "an order of 1000 or less is no event: " + html);
			assertTrue(html.contains("Big orders mail") && html.contains("sales@example.com"), html);
		}
		finally
		{
			dispatcher.stop();
		}
	}

	@Test
	void aConditionWithNoRowsSavesAPreviewSayingTheTaskDoesNotRun() throws Exception
	{
		Dispatcher dispatcher = start(object("account", "CAMID(\"local:u:admin\")", ""));
		try
		{
			// The last two arguments name the condition text and what replaces it, raising the
			// threshold from 1000 to 1000000, which no row meets.
			String html = savedPreview(ValidateAgentTest.post(dispatcher, "examples/previewAgent.xml", "AMOUNT &gt; 1000", "AMOUNT &gt; 1000000"));
			assertTrue(html.contains("This task does not run, because there are no events."), html);
			assertFalse(html.contains("sales@example.com"), "a task that does not run shows no email: " + html);
		}
		finally
		{
			dispatcher.stop();
		}
	}

	/** The HTML of the preview the reply names, which must be the only output in the caller's folder. */
	private static String savedPreview(String reply) throws Exception
	{
		// Takes the first search path in the reply, which is compared below to the saved output's
		// search path.
		Matcher path = Pattern.compile("<searchPath><value>([^<]+)</value>").matcher(reply);
		assertTrue(reply.contains("conversationComplete") && path.find(), reply);

		BiBusHeader header = new BiBusHeader();
		header.setCAM(new CAM());
		// Querying as that account makes '~~/output' select outputs in the caller's own folder.
		header.getCAM().setCAMCredentialPath("CAMID(\"local:u:admin\")");
		ContentManagerServiceClientPort cm = Client.instance().getContentManagerServiceClient(new JobBiBusHeaders(header));
		BaseClass[] saved = cm.query("~~/output", new PropEnum[] { PropEnum.searchPath, PropEnum.data }, null, null);
		cm.close();
		assertEquals(1, saved.length);
		// The reply's path is XML text with &apos; escapes where the stored search path has plain
		// apostrophes, so those are unescaped before comparing.
		assertEquals(path.group(1).replace("&apos;", "'"), saved[0].getSearchPath().getValue());
		return new String(((Output) saved[0]).getData().getValue(), StandardCharsets.UTF_8);
	}
}
