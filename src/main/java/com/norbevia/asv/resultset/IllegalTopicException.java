package com.norbevia.asv.resultset;

/**
 * The IllegalTopicException is thrown by any method
 * created to manipulate ResultSetTopics when the
 * String used to represent the topic is illegal.
 */
public final class IllegalTopicException
	extends IllegalStateException
{
	//
	// methods
	//
	/**
	 * Constructs the Exception with the specified message
	 **/
	public IllegalTopicException(
		final String s )
	{
		// This is unchecked because it extends IllegalStateException.
		super(s);
		
	} // end of constructor
	
} // end of class IllegalTopicException
