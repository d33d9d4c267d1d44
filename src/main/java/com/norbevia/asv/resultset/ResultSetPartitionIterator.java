/*
 * Abstract cursor over partitions: check hasNext, call next, then read partition.
 */
package com.norbevia.asv.resultset;

public abstract class ResultSetPartitionIterator
{
  public abstract boolean hasNext();  
  public abstract void next();
  public abstract ResultSetPartition partition();
}
