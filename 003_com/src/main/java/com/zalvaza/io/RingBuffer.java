/*
 * A ring of slots keeps the oldest item at index first, followed by size items that wrap around
 * the array.
 */
package com.zalvaza.io;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Fixed-capacity FIFO queue. Enqueuing into a full buffer drops the oldest item; iteration runs
 * from the oldest item to the newest.
 */
public class RingBuffer<T> implements Iterable<T>
{
  private final Object[] items;
  private int first = 0;
  private int size = 0;

  public RingBuffer( int aCapacity )
  {
    items = new Object[aCapacity];
  }

  public void enqueue( T anItem )
  {
    // When the buffer is full, this slot is the oldest one, which is why first then moves on. With
    // capacity 3 and first at 0 holding a, b, c, enqueuing d writes index 0, first becomes 1, and
    // iteration gives b, c, d.
    items[( first + size ) % items.length] = anItem;
    if ( size == items.length )
    {
      first = ( first + 1 ) % items.length;
    }
    else
    {
      size++;
    }
  }

  @SuppressWarnings("unchecked")
  public T dequeue()
  {
    if ( size == 0 )
    {
      throw new NoSuchElementException( "ring buffer is empty" );
    }
    T item = (T) items[first];
    // Clears the slot so the buffer holds no reference to a dequeued item.
    items[first] = null;
    first = ( first + 1 ) % items.length;
    size--;
    return item;
  }

  public void reset()
  {
    while ( size > 0 )
    {
      dequeue();
    }
    first = 0;
  }

  public int size()
  {
    return size;
  }

  @SuppressWarnings("unchecked")
  public Iterator<T> iterator()
  {
    // Iterates over a copy, so enqueues and dequeues made during iteration do not affect it.
    List<T> ordered = new ArrayList<T>( size );
    for ( int i = 0; i < size; i++ )
    {
      ordered.add( (T) items[( first + i ) % items.length] );
    }
    return ordered.iterator();
  }
}
