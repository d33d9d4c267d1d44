package com.norbevia.asv;

import com.norbevia.asv.taskTargets.AgentMemoTarget;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Orders tasks whose first sub-step is a memo target after those whose first sub-step is not.
 */
public class AgentTaskComparator implements Comparator, Serializable{

	@Override
	public int compare(Object o1, Object o2) {
		Object step1;
		Object step2;
		int result = 0;
		if (o1 instanceof AgentTask && o2 instanceof AgentTask){
			AgentTask task1 = (AgentTask) o1;
			AgentTask task2 = (AgentTask) o2;
			// Assumes each task has at least one sub-step.
			step1 = task1.getSubSteps().get(0);
			step2 = task2.getSubSteps().get(0);
			boolean isMemo = step1 instanceof AgentMemoTarget;
			boolean isLocalMemo = step2 instanceof AgentMemoTarget;
			// if they are both memos or both not memos, they compare equal.
			if (isMemo && isLocalMemo || ! isMemo && ! isLocalMemo){
				result = 0;  
			} 
			// if t1 isMemo && t2 not then t1 > t2 so 1
			else if (isMemo && ! isLocalMemo){
				result = 1;
			}
			// if !isMemo and t2 isMemo then  result = -1
			else if (! isMemo && isLocalMemo){
				result = -1;
			}
		} 
		// Pairs that are not both AgentTask compare as equal.
		return result;
	}       
}
