package com.telteno.common.util;

import com.telteno.common.lang.IntegerUtils;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Subclasses supply hasNext and nextValue. Removal is never supported.
 */
public abstract class AbstractIndexIterator
implements Iterator<Integer>
{
//
// Iterator
//

	/**
	 * If {@link #hasNext()} is true, returns
	 * {@link IntegerUtils#asInteger(int)} of {@link #nextValue()}. If it returns false,
	 * causes {@link NoSuchElementException} to be thrown.
	 *
	 * @exception NoSuchElementException  if {@link #hasNext()} is false.
	 */
	@Override
	public final Integer next()
	{
		// hasNext is checked on every call, so nextValue is never asked for a value past the end.
		if (hasNext())
			return IntegerUtils.asInteger(nextValue());
		else
			throw new NoSuchElementException();
	}

	/**
	 * Permanently throws {@link UnsupportedOperationException}.
	 *
	 * @exception UnsupportedOperationException
	 */
	@Override
	public final void remove()
	{
		throw new UnsupportedOperationException();
	}

//
// abstracts
//

	/**
	 * Returns the next value in the sequence.
	 * <p>
	 * This method is only called from {@link #next()} when
	 * {@link #hasNext()} returns true.
	 */
	protected abstract int nextValue();
}
