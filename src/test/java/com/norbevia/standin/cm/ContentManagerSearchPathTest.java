package com.norbevia.standin.cm;

import static com.norbevia.asv.ContentFixture.file;
import static com.norbevia.asv.ContentFixture.id;
import static com.norbevia.asv.ContentFixture.object;
import static com.norbevia.asv.ContentFixture.refers;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.norbevia.cclcfgapi.ICCLConfiguration;
import com.norbevia.developer.schemas.bibus._3.AgentTaskDefinition;
import com.norbevia.developer.schemas.bibus._3.BaseClass;
import com.norbevia.developer.schemas.bibus._3.BiBusHeader;
import com.norbevia.developer.schemas.bibus._3.CAM;
import com.norbevia.developer.schemas.bibus._3.OrderEnum;
import com.norbevia.developer.schemas.bibus._3.Output;
import com.norbevia.developer.schemas.bibus._3.PropEnum;
import com.norbevia.developer.schemas.bibus._3.QueryOptions;
import com.norbevia.developer.schemas.bibus._3.RefProp;
import com.norbevia.developer.schemas.bibus._3.Sort;
import com.norbevia.jsmcommon.soap.client.Client;
import com.norbevia.jsmcommon.soap.client.SDKClientException;
import com.norbevia.jsmcommon.soap.client.ports.ContentManagerServiceClientPort;
import com.norbevia.jsmcommon.soap.util.JobBiBusHeaders;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The search-path forms the jobs send to the content manager, on content loaded from a file. */
public class ContentManagerSearchPathTest
{
	static final String AGENT = "/content/folder[@name='F']/agentDefinition[@name='A']";
	static final String TASK = AGENT + "/agentTaskDefinition[@name='T']";

	static ContentManagerServiceClientPort port(String credentialPath)
	{
		BiBusHeader header = new BiBusHeader();
		if (credentialPath != null)
		{
			header.setCAM(new CAM());
			header.getCAM().setCAMCredentialPath(credentialPath);
		}
		return Client.instance().getContentManagerServiceClient(new JobBiBusHeaders(header));
	}

	static List<String> paths(BaseClass[] objects)
	{
		List<String> paths = new ArrayList<String>();
		for (int i = 0; i < objects.length; i++)
			paths.add(objects[i].getSearchPath() != null ? objects[i].getSearchPath().getValue() : objects[i].getStoreID().getValue().get_value());
		return paths;
	}

	@Test
	void searchPathForms() throws Exception
	{
		final File content = file(object("account", "CAMID(\"local:u:tester\")", "<bus:defaultName><bus:value>tester</bus:value></bus:defaultName>")
				+ object("baseClass", "/content/folder[@name='F']", "")
				+ object("agentDefinition", AGENT, id("agentA"))
				+ object("agentDefinition", "/content/folder[@name='F']/agentDefinition[@name='B']", "")
				+ object("agentTaskDefinition", TASK, refers("taskObject", "memo", TASK + "/memo[@name='M']"))
				+ object("memo", TASK + "/memo[@name='M']", "")
				+ object("agentState", "/transientStateFolder/agentState", id("sA") + refers("definition", "agentDefinition", AGENT))
				+ object("agentState", "/transientStateFolder/agentState", id("orphan") + refers("definition", "agentDefinition", "/content/x[@name='gone']"))
				+ object("reportView", "storeID('sA')/reportView[@name='A']", "")
				+ object("reportVersion", "storeID('sA')/reportView/reportVersion", id("v1"))
				+ object("reportVersion", "storeID('sA')/reportView/reportVersion", id("v2"))
				+ object("agentOutputHotList", "storeID('sA')/agentOutputHotList", id("h1"))
				+ object("output", "storeID('h1')/output", "<bus:format><bus:value>HTML</bus:value></bus:format>"));
		ContentManagerStandIn.register(new ICCLConfiguration()
		{
			public void init()
			{
			}

			public String getProperty(String name)
			{
				return ContentManagerStandIn.CONTENT_FILE.equals(name) ? content.getPath() : null;
			}
		});
		ContentManagerServiceClientPort cm = port("CAMID(\"local:u:tester\")");
		PropEnum[] props = { PropEnum.searchPath, PropEnum.storeID };

		// absolute path with [@name='...'], storeID('...'), CAMID(...), ~ and ~~
		assertEquals(List.of(AGENT), paths(cm.query(AGENT, props, null, null)));
		assertEquals(List.of(AGENT), paths(cm.query("storeID('agentA')", props, null, null)));
		assertEquals(List.of("CAMID(\"local:u:tester\")"), paths(cm.query("CAMID('local:u:tester')", props, null, null)));
		assertEquals("tester", cm.query("~", new PropEnum[] { PropEnum.defaultName }, null, null)[0].getDefaultName().getValue());
		cm.add("~~", new Output(), null);
		assertEquals(1, cm.query("~~/output", props, null, null).length);
		assertEquals(0, port(null).query("~~/output", props, null, null).length);

		// child steps, /*, [last()], [@property='...']
		assertEquals(List.of("storeID('v1')", "storeID('v2')"), paths(cm.query("storeID('sA')/reportView/reportVersion", props, null, null)));
		assertEquals(List.of("storeID('sA')/reportView[@name='A']", "storeID('h1')"), paths(cm.query("storeID('sA')/*", props, null, null)));
		assertEquals(List.of("storeID('v2')"), paths(cm.query("storeID('sA')/reportView/reportVersion[last()]", props, null, null)));
		assertEquals(1, cm.query("storeID('h1')/output[@format='HTML']", props, null, null).length);
		assertEquals(0, cm.query("storeID('h1')/output[@format='XML']", props, null, null).length);

		// [not(@definition)] and [containsReferences(@definition, <path>)], by name and by store ID
		assertEquals(List.of("storeID('orphan')"), paths(cm.query("/transientStateFolder/agentState[not(@definition)]", props, null, null)));
		assertEquals(List.of("storeID('sA')"), paths(cm.query("/transientStateFolder/agentState[containsReferences(@definition, " + AGENT + ")]", props, null, null)));
		assertEquals(List.of("storeID('v1')", "storeID('v2')"), paths(cm.query(
				"/transientStateFolder/agentState[containsReferences(@definition, storeID('agentA'))]/reportView/reportVersion", props, null, null)));

		// RefProp expands the reference; the sort orders by the property asked
		RefProp taskObject = new RefProp();
		taskObject.setRefPropName(PropEnum.taskObject);
		taskObject.setProperties(new PropEnum[] { PropEnum.defaultName });
		QueryOptions options = new QueryOptions();
		options.setRefProps(new RefProp[] { taskObject });
		BaseClass[] tasks = cm.query(AGENT + "/agentTaskDefinition", new PropEnum[] { PropEnum.taskObject }, null, options);
		assertEquals("M", ((AgentTaskDefinition) tasks[0]).getTaskObject().getValue()[0].getDefaultName().getValue());
		Sort byName = new Sort();
		byName.setPropName(PropEnum.defaultName);
		byName.setOrder(OrderEnum.descending);
		BaseClass[] agents = cm.query("/content/folder[@name='F']/*", new PropEnum[] { PropEnum.defaultName }, new Sort[] { byName }, null);
		assertArrayEquals(new String[] { "B", "A" }, new String[] { agents[0].getDefaultName().getValue(), agents[1].getDefaultName().getValue() });

		// an unknown path answers nothing; a malformed one faults
		assertEquals(0, cm.query("/content/folder[@name='Nowhere']/agentDefinition", props, null, null).length);
		assertThrows(SDKClientException.class, () -> cm.query("/content/folder[@name='F'", props, null, null));
		assertThrows(SDKClientException.class, () -> cm.query("content", props, null, null));
		cm.close();
	}
}
