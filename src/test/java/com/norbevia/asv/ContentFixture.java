package com.norbevia.asv;

import com.norbevia.cclcfgapi.FileCCLConfiguration;
import com.norbevia.developer.schemas.bibus._3.BiBusHeader;
import com.norbevia.jsmcommon.soap.client.Client;
import com.norbevia.jsmcommon.soap.client.ports.ContentManagerServiceClientPort;
import com.norbevia.jsmcommon.soap.util.JobBiBusHeaders;
import com.norbevia.pogo.host.Dispatcher;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

/** Content files that tests build, a dispatcher started over one, and SOAP posted to it. */
public final class ContentFixture
{
	private ContentFixture()
	{
	}

	/** A content file object: its bibus type, where it goes and its other properties. */
	public static String object(String type, String path, String properties)
	{
		return "<bus:" + type + "><bus:searchPath><bus:value>" + path + "</bus:value></bus:searchPath>" + properties
				+ "</bus:" + type + ">";
	}

	/** The storeID property. */
	public static String id(String storeID)
	{
		return "<bus:storeID><bus:value>" + storeID + "</bus:value></bus:storeID>";
	}

	/** A property referring to the object of the type at the path. */
	public static String refers(String property, String type, String path)
	{
		return "<bus:" + property + "><bus:value><bus:value xsi:type='bus:" + type + "'><bus:searchPath><bus:value>" + path
				+ "</bus:value></bus:searchPath></bus:value></bus:value></bus:" + property + ">";
	}

	/** A temporary content file holding the objects. */
	public static File file(String objects) throws Exception
	{
		File file = File.createTempFile("content", ".xml");
		file.deleteOnExit();
		Files.write(file.toPath(), ("<content xmlns:bus='http://developer.norbevia.com/schemas/bibus/3/' "
				+ "xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance'>" + objects + "</content>").getBytes(StandardCharsets.UTF_8));
		return file;
	}

	/** Starts a dispatcher on a free port over the objects, with settings changed (name, value, ...). */
	public static Dispatcher start(String objects, String... settingsChanged) throws Exception
	{
		Properties settings = new Properties();
		settings.load(new FileInputStream("stubs/config/asv.properties"));
		settings.setProperty("port", "0");
		settings.setProperty("contentStore.file", file(objects).getPath());
		for (int i = 0; i < settingsChanged.length; i += 2)
			settings.setProperty(settingsChanged[i], settingsChanged[i + 1]);
		File file = File.createTempFile("asv", ".properties");
		file.deleteOnExit();
		FileOutputStream out = new FileOutputStream(file);
		settings.store(out, null);
		out.close();
		Dispatcher started = new Dispatcher();
		started.start(new FileCCLConfiguration(file));
		return started;
	}

	/** How many objects the search path selects now. */
	public static int count(String searchPath) throws Exception
	{
		ContentManagerServiceClientPort cm = Client.instance().getContentManagerServiceClient(new JobBiBusHeaders(new BiBusHeader()));
		try
		{
			return cm.query(searchPath, null, null, null).length;
		}
		finally
		{
			cm.close();
		}
	}

	/** The text of a file, e.g. an example request. */
	public static String read(String file) throws Exception
	{
		return new String(Files.readAllBytes(new File(file).toPath()), StandardCharsets.UTF_8);
	}

	/** Posts the envelope to the dispatcher as a user would; the reply, or the fault. */
	public static String post(Dispatcher dispatcher, String envelope) throws Exception
	{
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + dispatcher.getPort() + "/").openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setReadTimeout(60000);
		c.setRequestProperty("Content-Type", "text/xml");
		c.getOutputStream().write(envelope.getBytes(StandardCharsets.UTF_8));
		InputStream in = c.getResponseCode() == 200 ? c.getInputStream() : c.getErrorStream();
		return new String(in.readAllBytes(), StandardCharsets.UTF_8);
	}
}
