/*
 * A step that owns child steps, kept in insertion order. Cancelling the container cancels each
 * child first and then sets its own flag. getSubSteps returns the live list, so a caller's changes
 * to it change the container's children.
 */
package com.norbevia.asv;

import com.norbevia.developer.schemas.bibus._3.BaseClass;
import com.norbevia.jsmcommon.soap.util.JobBiBusHeaders;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * This class is the base class that is derived from by all BaseStepObjects that have sub BaseStepObjects
 */
abstract public class BaseStepObjectContainer extends BaseStepObject
{
	private ArrayList<BaseStepObject> m_subSteps = new ArrayList<BaseStepObject>();
	
	public BaseStepObjectContainer(BaseClass baseClass, BaseStepObject parent, JobBiBusHeaders headers) {
		super(baseClass, parent, headers);	
	}
	
	public void addStep(BaseStepObject step)
	{
		m_subSteps.add(step);
	}
	
	public void addSteps(Collection<BaseStepObject> steps) {
		m_subSteps.addAll(steps);
	}
	
	public List<BaseStepObject> getSubSteps()
	{
		return m_subSteps;
	}


	public void cancel()
	{
		// Children are cancelled before this step's own flag is set; a child that is itself a
		// container cancels its own children the same way.
		cancelSteps();
		super.cancel();
	}

	private void cancelSteps()
	{
		List<BaseStepObject> steps = getSubSteps();
		for (Iterator<BaseStepObject> iter = steps.iterator();iter.hasNext();)
		{
			BaseStepObject step = iter.next();
			step.cancel();
		}
	}
}
