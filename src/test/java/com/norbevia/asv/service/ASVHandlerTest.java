/*
 * Starts a real Dispatcher from a copy of the stub asv.properties, posts the
 * getTranslatedHistoryTopic example with different locales, and checks the reply text for
 * translated topic names or faults. One dispatcher serves both tests, and the suspend test
 * restores the handler so that the other test still gets served whichever runs first.
 */
package com.norbevia.asv.service;

import com.norbevia.asv.ContentFixture;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norbevia.cclcfgapi.FileCCLConfiguration;
import com.norbevia.pogo.host.Dispatcher;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The handler as the dispatcher hosts it: SOAP posted over HTTP, served while started, refused
 * while suspended.
 */
public class ASVHandlerTest
{
	private static Dispatcher dispatcher;

	@BeforeAll
	static void start() throws Exception
	{
		Properties settings = new Properties();
		settings.load(new FileInputStream("stubs/config/asv.properties"));
		// Only the temporary copy gets port 0; the stub file on disk keeps its settings.
		settings.setProperty("port", "0");
		File file = File.createTempFile("asv", ".properties");
		// The copy is deleted when the JVM exits.
		file.deleteOnExit();
		OutputStream out = new FileOutputStream(file);
		settings.store(out, null);
		out.close();
		dispatcher = new Dispatcher();
		dispatcher.start(new FileCCLConfiguration(file));
	}

	@AfterAll
	static void stop()
	{
		dispatcher.stop();
	}

	static String post(String envelope) throws Exception
	{
		return ContentFixture.post(dispatcher, envelope);
	}

	static String topics(String locale) throws Exception
	{
		String example = new String(Files.readAllBytes(Paths.get("examples/getTranslatedHistoryTopic.xml")), StandardCharsets.UTF_8);
		// The example's fr locale is swapped for the one given; an empty string leaves an empty
		// locale element, which faults.
		return post(example.replace("<locale>fr</locale>", "<locale>" + locale + "</locale>"));
	}

	@Test
	void translatedHistoryTopicsForTheLocaleGiven() throws Exception
	{
		String reply = topics("en");
		assertTrue(reply.contains(">Agent name<") && reply.contains(">Event ID<") && reply.contains(">Message<"), reply);
		assertTrue(topics("fr").contains(">Nom de l'agent<"));
		String fault = topics("");
		assertTrue(fault.contains("Fault") && fault.contains("locale parameter is missing"), fault);
	}

	@Test
	void suspendedServiceRefusesUntilResumed() throws Exception
	{
		dispatcher.getHandler().suspend(true);
		try
		{
			String fault = topics("en");
			// While suspended, the request is refused with the serviceStopped fault instead of
			// being answered.
			assertTrue(fault.contains("AbortIfSuspendedHandler.serviceStopped"), fault);
		}
		finally
		{
			// Resuming in finally keeps a failed assertion from leaving the shared dispatcher
			// suspended for the other test.
			dispatcher.getHandler().resume();
		}
		// After resume the same request is answered again.
		assertTrue(topics("en").contains(">Agent name<"));
	}
}
