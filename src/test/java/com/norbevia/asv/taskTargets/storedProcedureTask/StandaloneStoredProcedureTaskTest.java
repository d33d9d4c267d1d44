/*
 * Runs a stored procedure task through the dispatcher and checks the ORDERS table of the report
 * data source before and after. Setup loads the Samples folder, an Orders package and two stored
 * procedure tasks that refer to that package: one names set_order_status and one names
 * no_such_procedure. It also sets max.batched.updates to 2. statuses reads the table as one line,
 * and the failure test compares it with the line read before its posts, so the two tests can run
 * in either order.
 */
package com.norbevia.asv.taskTargets.storedProcedureTask;

import static com.norbevia.asv.ContentFixture.object;
import static com.norbevia.asv.ContentFixture.refers;
import static com.norbevia.asv.ContentFixture.start;
import static com.norbevia.asv.taskTargets.StandaloneTaskRuns.SAMPLES;
import static com.norbevia.asv.taskTargets.StandaloneTaskRuns.completed;
import static com.norbevia.asv.taskTargets.StandaloneTaskRuns.example;
import static com.norbevia.asv.taskTargets.StandaloneTaskRuns.post;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norbevia.pogo.host.Dispatcher;
import com.norbevia.standin.reports.ReportDataSource;

import java.sql.Connection;
import java.sql.ResultSet;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A stored procedure task run on its own search path (examples/runStoredProcedureTask.xml): the
 * procedure runs on the report data source once per parameter row, in batches of
 * max.batched.updates rows; an unknown procedure or no parameter rows fail the run.
 */
public class StandaloneStoredProcedureTaskTest
{
	/**
	 * Search path of the working task; the failure test swaps it for the Unknown task's path.
	 */
	static final String TASK = SAMPLES + "/storedProcedureTask[@name='Set order status']";

	private static Dispatcher dispatcher;

	@BeforeAll
	static void startWithBatchesOfTwo() throws Exception
	{
		String pkg = "/content/package[@name='Orders']";
		// Both tasks refer to the same package as their metadataModelPackage; only the procedure
		// name differs.
		dispatcher = start(object("baseClass", SAMPLES, "") + object("baseClass", pkg, "")
				+ object("storedProcedureTask", TASK, procedure("set_order_status") + refers("metadataModelPackage", "baseClass", pkg))
				+ object("storedProcedureTask", SAMPLES + "/storedProcedureTask[@name='Unknown']",
						procedure("no_such_procedure") + refers("metadataModelPackage", "baseClass", pkg)),
				"max.batched.updates", "2");
	}

	/**
	 * The procedure name element put into a task's content.
	 */
	static String procedure(String name)
	{
		return "<bus:storedProcedureName><bus:value>" + name + "</bus:value></bus:storedProcedureName>";
	}

	@AfterAll
	static void stop()
	{
		dispatcher.stop();
	}

	static String statuses() throws Exception
	{
		// Reads rows sorted by ORDER_ID as "id=status" separated by spaces, with the trailing
		// space trimmed. The connection is closed in finally, even when the query throws.
		Connection connection = ReportDataSource.get().getConnection();
		try
		{
			ResultSet rows = connection.createStatement().executeQuery("select ORDER_ID, STATUS from ORDERS order by ORDER_ID");
			StringBuilder text = new StringBuilder();
			while (rows.next())
				text.append(rows.getInt(1)).append('=').append(rows.getString(2)).append(' ');
			return text.toString().trim();
		}
		finally
		{
			connection.close();
		}
	}

	@Test
	void eachRowIsWrittenByTheProcedure() throws Exception
	{
		// The table must still hold its initial rows here; the other test leaves them unchanged.
		assertEquals("1001=open 1002=open 1003=shipped 1004=open 1005=open", statuses());
		String reply = post(dispatcher, example("runStoredProcedureTask"));
		assertTrue(completed(reply), reply);
		// The run changes 1002, 1003 and 1005 and leaves 1001 and 1004 as they were.
		assertEquals("1001=open 1002=on hold 1003=delivered 1004=open 1005=approved", statuses());
	}

	@Test
	void anUnknownProcedureOrNoRowsFailTheRun() throws Exception
	{
		String before = statuses();
		String fault = post(dispatcher, example("runStoredProcedureTask").replace(TASK, SAMPLES + "/storedProcedureTask[@name='Unknown']"));
		assertTrue(fault.contains("The report data source has no stored procedure no_such_procedure"), fault);

		// (?s) lets .* cross line breaks, so the whole parameterValues block becomes an empty
		// element.
		fault = post(dispatcher, example("runStoredProcedureTask").replaceAll("(?s)<parameterValues>.*</parameterValues>", "<parameterValues/>"));
		assertTrue(fault.contains("set_order_status needs 1 value(s) for its parameter ORDER_NUMBER"), fault);
		// Neither failed run changed a row.
		assertEquals(before, statuses());
	}
}
