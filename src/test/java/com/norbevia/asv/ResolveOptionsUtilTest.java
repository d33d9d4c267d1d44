/*
 * Checks ResolveOptionsUtil.resolveOptions on a minimal step whose own options stand for the
 * target's and whose submit options are set afterwards, reading the merged array back through
 * OptionUtils by option name.
 */
package com.norbevia.asv;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.norbevia.asv.actions.AgentAction;
import com.norbevia.developer.schemas.bibus._3.AsynchOptionEnum;
import com.norbevia.developer.schemas.bibus._3.AsynchOptionInt;
import com.norbevia.developer.schemas.bibus._3.BaseClass;
import com.norbevia.developer.schemas.bibus._3.Option;
import com.norbevia.developer.schemas.bibus._3.ParameterValue;
import com.norbevia.developer.schemas.bibus._3.RunOptionBoolean;
import com.norbevia.developer.schemas.bibus._3.RunOptionEnum;
import com.norbevia.jsmcommon.util.OptionUtils;
import com.norbevia.jsmcommon.util.ValidationResultHandler;

import org.junit.jupiter.api.Test;

/** The option merge a task's run options rest on: defaults, then the target, then the submitted ones. */
public class ResolveOptionsUtilTest
{
	/**
	 * BaseStepObject subclass with no parameters and no-op run, validate and preview, so only
	 * getOptions and the submit options feed the merge.
	 */
	static class Step extends BaseStepObject
	{
		private final Option[] options;

		Step(Option[] options)
		{
			super(new BaseClass(), null, null);
			this.options = options;
		}

		public ParameterValue[] getParameters() { return null; }
		public Option[] getOptions() { return options; }
		public void run(AgentAction action) { }
		public void validate(ValidationResultHandler validateResult) { }
		public void preview(PreviewResultHandler previewResult) { }
	}

	static RunOptionBoolean saveOutput(boolean value)
	{
		RunOptionBoolean option = new RunOptionBoolean();
		option.setName(RunOptionEnum.saveOutput);
		option.setValue(value);
		return option;
	}

	@Test
	void submittedOptionsOverrideTheTargetsAndTheTargetsOverrideTheWaitDefaults()
	{
		AsynchOptionInt primary = new AsynchOptionInt();
		primary.setName(AsynchOptionEnum.primaryWaitThreshold);
		primary.setValue(3);
		Step target = new Step(new Option[] { saveOutput(true), primary });
		target.setSubmitOptions(new Option[] { saveOutput(false) });

		Option[] resolved = ResolveOptionsUtil.resolveOptions(target);

		// The step gives saveOutput true and primaryWaitThreshold 3, and submission gives
		// saveOutput false. Three options result: saveOutput false from the submission, primary 3
		// from the target, and secondaryWaitThreshold 60, which neither sets and so comes from the
		// defaults.
		assertEquals(3, resolved.length);
		assertFalse(((RunOptionBoolean) OptionUtils.findFirstOptionWithNameEnum(resolved, RunOptionEnum.saveOutput)).isValue());
		assertEquals(3, ((AsynchOptionInt) OptionUtils.findFirstOptionWithNameEnum(resolved, AsynchOptionEnum.primaryWaitThreshold)).getValue());
		assertEquals(60, ((AsynchOptionInt) OptionUtils.findFirstOptionWithNameEnum(resolved, AsynchOptionEnum.secondaryWaitThreshold)).getValue());
	}
}
