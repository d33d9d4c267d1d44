package com.norbevia.asv.taskTargets.webServiceTask;

import static com.norbevia.asv.ContentFixture.object;
import static com.norbevia.asv.ContentFixture.start;
import static com.norbevia.asv.taskTargets.StandaloneTaskRuns.SAMPLES;
import static com.norbevia.asv.taskTargets.StandaloneTaskRuns.completed;
import static com.norbevia.asv.taskTargets.StandaloneTaskRuns.example;
import static com.norbevia.asv.taskTargets.StandaloneTaskRuns.post;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norbevia.pogo.host.Dispatcher;
import com.norbevia.standin.orderdesk.OrderDeskStandIn;

import java.util.Arrays;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A web service task run on its own search path (examples/runWebServiceTask.xml): one call of the
 * operation its WSDL describes per parameter row; a faulted call stops the run with the fault.
 */
public class StandaloneWebServiceTaskTest
{
	private static OrderDeskStandIn service;
	private static Dispatcher dispatcher;

	@BeforeAll
	static void startServiceAndDispatcher() throws Exception
	{
		service = new OrderDeskStandIn(0);
		// Service, binding and operation shared by both tasks; "No address" gets these alone, with
		// no uri element.
		String target = "<bus:serviceName><bus:value>OrderDesk</bus:value></bus:serviceName>"
				+ "<bus:bindingName><bus:value>OrderDeskPort</bus:value></bus:bindingName>"
				+ "<bus:operationName><bus:value>addNote_[opr]_1</bus:value></bus:operationName>";
		dispatcher = start(object("baseClass", SAMPLES, "")
				+ object("webServiceTask", SAMPLES + "/webServiceTask[@name='Order desk note']",
						"<bus:uri><bus:value>" + service.wsdlUrl() + "</bus:value></bus:uri>" + target)
				+ object("webServiceTask", SAMPLES + "/webServiceTask[@name='No address']", target));
	}

	@AfterAll
	static void stop()
	{
		dispatcher.stop();
		service.stop();
	}

	@Test
	void callsTheOperationOncePerRow() throws Exception
	{
		int before = service.calls().size();
		String reply = post(dispatcher, example("runWebServiceTask"));
		assertTrue(completed(reply), reply);
		// The calls made by this run, in order, one per parameter row.
		assertEquals(Arrays.asList("1001:Big order: call Acme", "1004:Big order: check Globex stock"),
				service.calls().subList(before, service.calls().size()));
	}

	@Test
	void aFaultedCallOrNoAddressFailsTheRun() throws Exception
	{
		int before = service.calls().size();
		// Blanking the first row's note makes its call fault. That call is recorded, but the
		// second row is never sent.
		String fault = post(dispatcher, example("runWebServiceTask").replace("<use>Big order: call Acme</use>", "<use> </use>"));
		assertTrue(fault.contains("The web service operation returned a fault") && fault.contains("A note for order 1001 needs text"), fault);
		assertEquals(before + 1, service.calls().size(), "the row after the faulted one is not sent");

		// The task without a uri fails with MalformedURLException before any call, so the count
		// stays at before + 1.
		fault = post(dispatcher, example("runWebServiceTask").replace("Order desk note", "No address"));
		assertTrue(fault.contains("The agent service encountered an error") && fault.contains("MalformedURLException"), fault);
		assertEquals(before + 1, service.calls().size());
	}
}
