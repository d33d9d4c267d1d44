/*
 * Builds a ReportDataServiceAgent in memory around a selection XML and runs
 * ReportDataServiceCondition for it against a dispatcher started on the example content store. The
 * agent then holds the kept rows as a result set, which is read back one column at a time by raw
 * value. The helpers add layers from the bottom up: run takes any rule, kept builds version 1
 * operator rules, and metric builds version 2 performance-band rules. Order matters in run: the
 * selection is processed before the condition is built, and the result set is read only after
 * run() returns.
 */
package com.norbevia.asv.condition;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norbevia.asv.AgentConditionException;
import com.norbevia.asv.ContentFixture;
import com.norbevia.asv.ReportDataServiceSelection;
import com.norbevia.asv.agent.ReportDataServiceAgent;
import com.norbevia.asv.resultset.ResultSet;
import com.norbevia.asv.resultset.ResultSetKey;
import com.norbevia.asv.resultset.ResultSetTopic;
import com.norbevia.developer.schemas.bibus._3.AsynchSpecification;
import com.norbevia.developer.schemas.bibus._3.AsynchSpecificationProp;
import com.norbevia.developer.schemas.bibus._3.BiBusHeader;
import com.norbevia.developer.schemas.bibus._3.Option;
import com.norbevia.developer.schemas.bibus._3.Report;
import com.norbevia.developer.schemas.bibus._3.ReportDataServiceAgentDefinition;
import com.norbevia.developer.schemas.bibus._3.SearchPathSingleObject;
import com.norbevia.developer.schemas.bibus._3.Specification;
import com.norbevia.developer.schemas.bibus._3.StringProp;
import com.norbevia.developer.schemas.bibus._3.SubscriptionOptionEnum;
import com.norbevia.developer.schemas.bibus._3.SubscriptionOptionSearchPathSingleObject;
import com.norbevia.jsmcommon.soap.util.JobBiBusHeaders;
import com.norbevia.pogo.host.Dispatcher;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The rules ReportDataServiceCondition filters the report data service's values by, over the June
 * version of the example report "Order amounts": AMOUNT (xs:decimal) Acme 2500.00, Globex 1800.00,
 * Initech 450.00.
 */
public class ReportDataAgentConditionTest
{
	static final String REPORT = "/content/folder[@name='Samples']/report[@name='Order amounts']";
	static final String AMOUNTS = "<reportElement dataItem='AMOUNT'/>";
	static final String CUSTOMERS = "<reportElement dataItem='CUSTOMER'/>";

	private static Dispatcher dispatcher;

	@BeforeAll
	static void startOnTheExampleContent() throws Exception
	{
		// No extra content is added; the content store is read from the example file that holds
		// the report and its June version.
		dispatcher = ContentFixture.start("", "contentStore.file", "examples/content.xml");
	}

	@AfterAll
	static void stop()
	{
		dispatcher.stop();
	}

	/** Runs the condition of the rule (the selection's elements before selections) on the report elements. */
	static ResultSet run(String rule, String elements) throws Exception
	{
		// The rule elements go ahead of selections; the selections carry the locale, an empty
		// burst-context and the report elements to read.
		String xml = "<selection>" + rule + "<selections contentLocale='en-us'><burst-context/>" + elements + "</selections></selection>";
		ReportDataServiceAgentDefinition definition = new ReportDataServiceAgentDefinition();
		definition.setSearchPath(new StringProp());
		definition.getSearchPath().setValue("/content/reportDataServiceAgentDefinition[@name='rule']");
		definition.setReport(new AsynchSpecificationProp());
		definition.getReport().setValue(new AsynchSpecification());
		// The same xml serves as the definition's report specification and, in the
		// ReportDataServiceSelection below, as the selection.
		definition.getReport().getValue().setValue(new Specification(xml));
		ReportDataServiceAgent agent = new ReportDataServiceAgent(definition, new JobBiBusHeaders(new BiBusHeader()), null);
		SubscriptionOptionSearchPathSingleObject version = new SubscriptionOptionSearchPathSingleObject();
		version.setName(SubscriptionOptionEnum.documentVersion);
		version.setValue(new SearchPathSingleObject(REPORT + "/reportVersion[@name='June']"));
		// The documentVersion option points the agent at the June version, so the values read are
		// 2500.00, 1800.00 and 450.00.
		agent.setSubmitOptions(new Option[] { version });
		Report report = new Report();
		report.setSearchPath(new StringProp());
		report.getSearchPath().setValue(REPORT);

		ReportDataServiceSelection selection = new ReportDataServiceSelection(xml, "rule");
		selection.process();
		// The condition stores what it keeps in the agent, and agent.getResultSet() returns it.
		new ReportDataServiceCondition(agent, selection, report).run();
		return agent.getResultSet();
	}

	/** The column's raw values, row by row. */
	static List<String> column(ResultSet rs, String name)
	{
		List<String> values = new ArrayList<String>();
		// Each key is one row; the topic named name with reference [name] selects the cell, and
		// getRawValue returns the unformatted text, such as "2500.00".
		for (Iterator it = rs.getData(); it.hasNext();)
			values.add(rs.getDataValue((ResultSetKey) it.next(), new ResultSetTopic(name, "[" + name + "]")).getRawValue());
		return values;
	}

	/** The values a plain rule keeps of the report elements. */
	static List<String> kept(String operation, String value, String value1, boolean inclusive, String elements) throws Exception
	{
		// Both inclusive flags take the same switch and matching is case sensitive; the kept
		// values come back in the measure_value column.
		return column(run("<version>1</version><operation>" + operation + "</operation><measure_value>" + value
				+ "</measure_value><measure_value1>" + value1 + "</measure_value1><measure_value_inclusive>" + inclusive
				+ "</measure_value_inclusive><measure_value_inclusive1>" + inclusive
				+ "</measure_value_inclusive1><case_insensitive>false</case_insensitive>", elements), "measure_value");
	}

	static List<String> kept(String operation, String value) throws Exception
	{
		return kept(operation, value, "", false, AMOUNTS);
	}

	@Test
	void numericOperatorsCompareWithinTolerance() throws Exception
	{
		// Equality allows a small tolerance: "1800.00000000001" still keeps 1800.00. Inclusive
		// between 450 and 1800 keeps both endpoints, while the exclusive form keeps nothing,
		// because 450.00 and 1800.00 sit on the bounds and 2500.00 lies outside.
		assertEquals(List.of("2500.00"), kept("greater_than", "1800"));
		assertEquals(List.of("2500.00", "1800.00"), kept("greater_than_equal", "1800"));
		assertEquals(List.of("450.00"), kept("less_than", "1800"));
		assertEquals(List.of("1800.00", "450.00"), kept("less_than_equal", "1800"));
		assertEquals(List.of("1800.00"), kept("equal", "1800.00000000001"));
		assertEquals(List.of("2500.00", "450.00"), kept("not_equal", "1800"));
		assertEquals(List.of("1800.00", "450.00"), kept("between", "450", "1800", true, AMOUNTS));
		assertEquals(List.of(), kept("between", "450", "1800", false, AMOUNTS));
	}

	@Test
	void stringOperatorsCompareTheRawTextOfTheNumberCellsOnly() throws Exception
	{
		// These compare prefixes and substrings of the raw text, so "ends 00.00" keeps 2500.00 and
		// 1800.00 but not 450.00, and "match" needs the whole text: "18" keeps nothing.
		assertEquals(List.of("2500.00"), kept("begins", "2"));
		assertEquals(List.of("1800.00", "450.00"), kept("not_begin", "2"));
		assertEquals(List.of("2500.00", "1800.00"), kept("ends", "00.00"));
		assertEquals(List.of("1800.00"), kept("contains", "80"));
		assertEquals(List.of("1800.00"), kept("match", "1800.00"));
		assertEquals(List.of(), kept("match", "18"));
		// text cells are never compared, even by a rule every text passes
		assertEquals(3, kept("not_contains", "zzz").size());
		// The same rule over CUSTOMER keeps nothing, because those cells are text.
		assertEquals(List.of(), kept("not_contains", "zzz", "", false, CUSTOMERS));
	}

	@Test
	void anUnknownOperatorFailsOnlyWhenThereAreValuesToTest() throws Exception
	{
		// Over AMOUNT the unknown operator is applied and throws; over CUSTOMER no numeric value
		// reaches it, so the result is simply empty.
		assertThrows(AgentConditionException.class, () -> kept("over", "1800"));
		assertEquals(List.of(), kept("over", "1800", "", false, CUSTOMERS));
	}

	@Test
	void aFailedReportDataReadFailsTheCondition() throws Exception
	{
		// PRICE is not a data item of the report, so the read fails, and the condition raises
		// AgentConditionException with that reason.
		AgentConditionException e = assertThrows(AgentConditionException.class,
				() -> kept("greater_than", "1800", "", false, "<reportElement dataItem='PRICE'/>"));
		assertTrue(e.getMessage().contains("no data item PRICE"), e.getMessage());
	}

	/** The metric rule's result for the report elements, thresholds 1800 and 2200 with the include switch. */
	static ResultSet metric(boolean include, String elements) throws Exception
	{
		// A high-is-good pattern: the band below 1800 is poor, 1800 to 2200 is average, and above
		// 2200 is good, with both include flags set together.
		return run("<version>2</version><type>metric</type><perfPattern>perfPattern_high</perfPattern>"
				+ "<perfPattern_high_0>1800</perfPattern_high_0><perfPattern_high_1>2200</perfPattern_high_1>"
				+ "<perfPattern_high_0_include>" + include + "</perfPattern_high_0_include>"
				+ "<perfPattern_high_1_include>" + include + "</perfPattern_high_1_include>", elements);
	}

	@Test
	void aMetricRuleSortsTheFirstValueIntoItsBand() throws Exception
	{
		// Only one row comes back; Acme's 2500.00 lies above 2200, so good and averageORgood are
		// true and average is false.
		ResultSet all = metric(true, AMOUNTS);
		assertEquals(List.of("2500.00"), column(all, "measure_value"));
		assertEquals(List.of("true"), column(all, "good"));
		assertEquals(List.of("true"), column(all, "averageORgood"));
		assertEquals(List.of("false"), column(all, "average"));

		// a value on a threshold stays below it when the threshold is included
		String globex = "<reportElement dataItem='AMOUNT'><context dataItem='CUSTOMER' value='Globex'/></reportElement>";
		// Globex alone gives 1800.00; with the threshold included it counts as poor, and with it
		// excluded it falls in the 1800 to 2200 band as average.
		assertEquals(List.of("true"), column(metric(true, globex), "poor"));
		assertEquals(List.of("true"), column(metric(false, globex), "average"));
	}
}
