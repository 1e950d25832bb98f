package com.telteno.common.io;

import com.telteno.common.lang.AssertUtils;
import com.telteno.common.lang.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.Arrays;

/**
 * <p>Byte array that is automatically resized as more bytes are added</p>
 */
public class ByteArray extends OutputStream
    implements Serializable, Fillable
{
  private static final long serialVersionUID = -1435456470876876947L;

  /**
   * Transient because writeObject and readObject store only the first size bytes.
   */
  private transient byte[] array;
  private transient int size;
  
  public ByteArray()
  {
    this(32);
  }
  
  public ByteArray(int initialCapacity)
  {
    if(initialCapacity < 0)
    {
      throw new IllegalArgumentException("Negative capacity: " + initialCapacity);
    }
    this.array = new byte[initialCapacity];
    this.size = 0;
  }
  
  public ByteArray(byte[] array)
  {
    this(array, array.length);
  }
  
  public ByteArray(byte[] array, int size)
  {
    AssertUtils.checkParamIsNotNull(array);
        
    // The caller's array is adopted without copying, so later changes through either reference are
    // shared. size is taken as given.
    this.array = array;
    this.size = size;
  }
  
  public ByteArray(String asciiString)
  {
    this(StringUtils.getAsciiBytes(asciiString));
  }
  
  public ByteArray(InputStream in) throws IOException
  {
    this();
    addAllStreamBytes(in);
  }

  /**
   * @return the underlying byte array (UNSAFE)
   */
  public byte[] getBytes()
  {
    // This includes spare capacity past getSize(). Growth replaces the array, so a held reference
    // stops seeing later additions.
    return array;
  }
  
  /**
   * @return a copy of the array-containing bytes
   */
  public byte[] getBytesCopy()
  {
    return Arrays.copyOf(array, size);
  }
  
  /**
   * Return a copy of the bytes from the given offset to the end
   * 
   * @param offset the offset for the copy
   * 
   * @return the specified bytes
   */
  public byte[] getBytesCopy(int offset)
  {
    // For example, size 10 and offset 4 copy 6 bytes.
    return getBytesCopy(offset, size - offset);
  }
  
  /**
   * Return a copy of the given number of bytes from the given offset
   * 
   * @param offset the offset for the copy
   * @param length The number of bytes to copy
   * 
   * @return the specified bytes
   */
  public byte[] getBytesCopy(int offset, int length)
  {
    // Only the upper bound is checked here. A negative offset or length makes Arrays.copyOfRange
    // throw.
    if((offset + length) > size)
    {
      throw new IndexOutOfBoundsException(
        offset + " + " + length + " > " + size);
    }
    return Arrays.copyOfRange(array, offset, offset + length);
  }
  
  /**
   * @return the size of the array
   */
  public int getSize()
  {
    return size;
  }
  
  public void addByte(int b)
  {
    int newSize = size + 1;
    // Capacity grows before the write and size changes after it, so a failed grow leaves the
    // contents unchanged.
    ensureCapacity(newSize);
    array[size] = (byte)b;
    size = newSize;
  }
  
  /**
   * Just a convenience wrapper for {@link #addBytes(byte[], int, int)}
   */
  public void addBytes(byte[] source)
  {
    addBytes(source, 0, source.length);
  }
  
  /**
   * Adds the {@code length} bytes from the given byte array to the end of this one,
   * starting at the given source offset
   */
  public void addBytes(byte[] source, int offset, int length)
  {
    if(source == null)
    {
      throw new NullPointerException();
    }
    // The last test catches int overflow. For example, offset 1 with length Integer.MAX_VALUE
    // wraps negative.
    if(offset < 0 || offset > source.length
      || length < 0 || offset + length > source.length
        || offset + length < 0)
    {
      throw new IndexOutOfBoundsException();
    }
    
    if(length == 0)
    {
      return;
    }
    
    int newSize = size + length;
    
    ensureCapacity(newSize);
    System.arraycopy(source, offset, array, size, length);
    size = newSize;
  }
  
  public void addBytes(ByteArray byteArray)
  {
    // Appending an instance to itself works. The source array reference is taken before any
    // resize, and that old array still holds the bytes.
    addBytes(byteArray.array, 0, byteArray.size);
  }
  
  /**
   * <p>Reads the entire contents of the given stream into the byte array,
   * attempting to do so in 8k chunks</p>
   * 
   * @param in the {@code InputStream} to read from
   * 
   * @return this {@code ByteArray} (for chaining)
   * 
   * @throws IOException if there is a problem reading from the stream
   */
  public ByteArray addAllStreamBytes(InputStream in)
      throws IOException
  {
    addAllStreamBytes(in, IOUtils.DEFAULT_BUFFER_SIZE);
    return this;
  }
  
  /**
   * <p>Reads the entire contents of the given stream into the byte array,
   * in chunks of the specified size</p>
   * 
   * @param in the {@code InputStream} to read from
   * @param chunk the chunk size to use
   * 
   * @throws IOException if there is a problem reading from the stream
   */
  public void addAllStreamBytes(InputStream in, int chunk)
      throws IOException
  {
    for(;;)
    {
      // Room for a full chunk is ensured before every read, so capacity may end up to chunk bytes
      // past size. chunk must be positive, because a zero-length read returns 0 and never -1, so
      // the loop would never end.
      ensureCapacity(size + chunk);
  
      int bytesRead = in.read(array, size, chunk);
      if(bytesRead == -1)
      {
        break;
      }
      size += bytesRead;
    }
  }
  
  /**
   * Appends to existing contents and does not clear first.
   */
  public void fillFrom(InputStream in)
      throws IOException
  {
    addAllStreamBytes(in);
  }
  
  /**
   * <p>Adds the characters from the specified string into this byte array
   * by copying over characters to bytes</p>
   * 
   * @param asciiString the string to add in as low-order bytes
   */
  public void addAsciiStringBytes(String asciiString)
  {
    addAsciiStringBytes(asciiString, 0, asciiString.length());
  }
  
  /**
   * <p>Add the specified range in the given string to the byte array, by
   * copying over characters to bytes</p>
   * 
   * @param asciiString the string to add in as low-order bytes
   * @param offset the offset in the string to start from
   * @param length the number of characters to add
   */
  public void addAsciiStringBytes(String asciiString,
                                          int offset, int length)
  {
    int sLength = asciiString.length();
    if(offset < 0 || offset > sLength
        || length < 0 || offset + length > sLength
          || offset + length < 0)
    {
      throw new IndexOutOfBoundsException();
    }
    
    if(length == 0)
    {
      return;
    }
    
    int oldSize = size;
    int newSize = oldSize + length;
    ensureCapacity(newSize);
    
    byte[] a = array;
    
    for(int i = length; --i >= 0; )
    {
      // Each char keeps only its low 8 bits. For example, 0x20AC is stored as 0xAC.
      a[oldSize + i] = (byte)asciiString.charAt(offset + i);
    }
    size = newSize;
  }
  
  /**
   * count must not be negative.
   */
  public void addSameBytes(int b, int count)
  {
    int newSize = size + count;
    
    ensureCapacity(newSize);
    byte[] a = array;
    byte bb = (byte)b;
    for(int i = size; i < newSize; i++)
    {
      a[i] = bb;
    }
    size = newSize;
  }
  
  /**
   * Only existing positions can be set; this never grows the array.
   */
  public void setByte(int index, int byteVal)
  {
    if(index < 0 || index >= size)
    {
      throw new IndexOutOfBoundsException(index + " >= " + size);
    }
    
    array[index] = (byte)byteVal;
  }
  
  public void setBytes(int index, byte[] byteArray)
  {
    setBytes(index, byteArray, 0, byteArray.length);
  }
  
  public void setBytes(int index,
                       byte[] byteArray, int offset, int length)
  {
    if(offset < 0 || offset > byteArray.length
      || length < 0 || offset + length > byteArray.length
        || offset + length < 0)
    {
      throw new IndexOutOfBoundsException();
    }
    
    if(length == 0)
    {
      return;
    }

    // index is bounded by arraycopy against capacity, not against size, and size is left
    // unchanged.
    System.arraycopy(byteArray, offset, array, index, length);
  }
  
  public boolean startsWith(byte[] byteArray)
  {
    return contains(byteArray, 0);
  }
  
  /**
   * <p>Whether or not the current byte array contains the given byte array
   * at the specified point (offset)</p>
   * 
   * @param byteArray the array of bytes to search for
   * @param offset the offset in the array to start searching from
   * 
   * @return whether or not the given byte array can be found within this one
   */
  public boolean contains(byte[] byteArray, int offset)
  {
    AssertUtils.checkParamIsNotNull(byteArray);
    
    int i = 0;
    // A pattern that runs past size gives false. An empty pattern is contained at any offset.
    for(; offset < size && i < byteArray.length; offset++, i++)
    {
      if(byteArray[i] != array[offset])
      {
        return false;
      }
    }
    return (i == byteArray.length);
  }
  
  /**
   * <p>Searches from the beginning of the byte array for the specified
   * byte array and returns the index if a match is found</p>
   * 
   * @param byteArray the array of bytes to use for the search
   * 
   * @return the index of the specified byte array [or -1, if not found]
   */
  public int indexOf(byte[] byteArray)
  {
    return indexOf(byteArray, 0);
  }
  
  /**
   * <p>Searches from the specified offset in the byte array for the given
   * byte array and returns the index if a match is found</p>
   * 
   * @param byteArray the array of bytes to use for the search
   * @param offset the offset to start searching from
   * 
   * @return the index of the specified byte array [or -1, if not found]
   */
  public int indexOf(byte[] byteArray, int offset)
  {
    AssertUtils.checkParamIsNotNull(byteArray);
    
    if(offset < 0)
    {
      offset = 0;
    }
    
    // The last start where the pattern still fits: size 10 with a 3-byte pattern tries 0 to 7. A
    // pattern longer than size gives -1.
    for(int i = offset; i < size - byteArray.length + 1; i++)
    {
      if(contains(byteArray, i))
      {
        return i;
      }
    }
    return -1;
  }
  
  private void ensureCapacity(int newSize)
  {
    if(newSize > array.length)
    {
      byte[] newArray
        = new byte[Math.max(array.length << 1, newSize)];
      // Only valid bytes are carried over.
      System.arraycopy(array, 0, newArray, 0, size);
      array = newArray;
    }
  }
  
  public void removeByte(int index)
  {
    if(index < 0 || index >= size)
    {
      throw new IndexOutOfBoundsException(
                                          index + ", size=" + size);
    } 
    
    int numMoved = size - index - 1;
    if(numMoved > 0)
    {
      System.arraycopy(array, index + 1, array, index, numMoved);
    }
    size--;
  }
  
  public void removeBytes(int index, int count)
  {
    if(index < 0 || count < 0 || index + count > size)
    {
      throw new IndexOutOfBoundsException();
    }
    
    int numMoved = size - index - count;
    // Size 10, index 2, count 3 moves 5 bytes from 5 down to 2. arraycopy handles the overlap.
    if(count > 0 && numMoved > 0)
    {
      System.arraycopy(array, index + count, array, index, numMoved);
    }

    size -= count;
  }
  
  public void clear()
  {
    // Capacity and old bytes are kept; only the valid length resets.
    size = 0;
  }
  
  /**
   * Convenience method, calls {@link StringUtils#getAsciiString(byte[], int, int)}
   */
  public String toAsciiString()
  {
    return StringUtils.getAsciiString(array, 0, size);
  }
  
  /**
   * Convenience method, calls method provided by {@link StringUtils}
   */
  public String toUtf8String()
  {
    return StringUtils.getUtf8String(array, 0, size);
  }
  
  /**
   * <p>Writes the given byte to the byte array</p>
   *
   * @param b the byte to be added
   */
  public void write(int b)
  {
    addByte(b);
  }
  
  /**
   * <p>Writes the given range of a byte array to this byte array</p>
   * 
   * @param b the byte[] to be written
   * @param off the offset to write from
   * @param len the number of bytes to write
   */
  public void write(byte[] b, int off, int len)
  {
    addBytes(b, off, len);
  }
  
  public InputStream getInputStream()
  {
    return getInputStream(0, size);
  }
  
  /**
   * <p>Constructs an InputStream</p>
   * 
   * The range of the stream is fixed when the stream is created, while the
   * bytes are read from whatever backing array this byte array holds at the
   * time of each read. The stream supports mark/reset.
   * 
   * @param offset the offset in the byte array to construct the stream from
   * @param count the number of bytes to include in the stream
   * 
   * @return the InputStream that has been constructed
   */
  public InputStream getInputStream(final int offset, final int count)
  {
    return new InputStream()
    {
      private int position = offset;
      private final int end = offset + count;
      private int mark = offset;
      
      /**
       * Whether or not this {@code InputStream} is closed
       */
      public boolean closed = false;
      
      /**
       * @return -1 when there are no more bytes available
       */
      public int read()
          throws StreamClosedException
      {
        checkOpened();
        // Masking gives 0 to 255, so a stored 0xFF byte is not mistaken for end of stream (-1).
        return (position < end)
          ? (ByteArray.this.getBytes()[position++] & 0xFF)
            : -1;
      }
      
      /**
       * <p>Copies up to the given number of bytes (from the current position)
       * to the provided array, starting at the specified offset, never
       * reading beyond the end of the stream's range</p>
       */
      public int read(byte[] b, int off, int len)
          throws StreamClosedException
      {
        AssertUtils.checkParamIsNotNull(b);
        checkOpened();
        
        if(off < 0 || off > b.length
          || len < 0 || off + len > b.length
            || off + len < 0)
        {
          throw new IndexOutOfBoundsException();
        }
        
        // At end of range this returns -1 even when len is 0.
        if(position >= end)
        {
          return -1;
        }
        
        if(position + len > end)
        {
          len = end - position;
        }
        if(len <= 0)
        {
          return 0;
        }
        
        System.arraycopy(ByteArray.this.getBytes(), position, b, off, len);
        position += len;
        return len;
      }
      
      /**
       * Skips up to {@code n} bytes, never beyond the end of the stream's range
       */
      public long skip(long n)
          throws StreamClosedException
      {
        checkOpened();
        
        if(position + n > end)
        {
          n = end - position;
        }
        // A negative n moves past the earlier clamp and is reported as 0 skipped, leaving position
        // unchanged.
        if(n < 0)
        {
          return 0;
        }
        position += n;
        return n;
      }
      
      public int available()
      {
        return end - position;
      }
      
      public boolean markSupported()
      {
        return true;
      }
      
      // readAheadLimit is ignored, since all bytes stay in the array.
      public void mark(int readAheadLimit)
      {
        mark = position;
      }
      
      public void reset()
      {
        position = mark;
      }
      
      public void close()
      {
        // Only read and skip check this flag. available, mark and reset still work after close.
        closed = true;
      }
      
      private void checkOpened()
          throws StreamClosedException
      {
        if(closed)
        {
          throw new StreamClosedException();
        }
      }
    };
  }

  @Override
  public boolean equals(Object o)
  {
    if(this == o)
    {
      return true;
    }
    // The exact class must match, so a subclass instance never equals a ByteArray.
    if(o == null || getClass() != o.getClass())
    {
      return false;
    }

    ByteArray that = (ByteArray) o;
    
    if(size != that.size)
    {
      return false;
    }
    
    // Only the first size bytes are compared; capacity is ignored.
    for(int i = 0; i < size; i++)
    {
      if(array[i] != that.array[i])
      {
        return false;
      }
    }

    return true;
  }

  @Override
  public int hashCode()
  {
    int result = 1;
    
    for(int i = 0; i < size; i++)
    {
      // This is the same formula as Arrays.hashCode over the first size bytes, which keeps it
      // consistent with equals.
      result = 31 * result + array[i];
    }
    
    return result;
  }

  /**
   * <p>We do not serialise redundant capacity (ie. bytes beyond {@code size}),
   * since this needlessly wastes space</p>
   * 
   * @param out the stream to write to
   * 
   * @throws IOException if there is a problem writing
   */
  private void writeObject(ObjectOutputStream out)
      throws IOException
  {
    // Both fields are transient, so no field data is written here. size and the bytes follow, and
    // readObject must read them back in this order.
    out.defaultWriteObject();
    out.writeInt(size);
    out.write(array, 0, size);
  }
  
  private void readObject(ObjectInputStream in)
      throws IOException, ClassNotFoundException
  {
    in.defaultReadObject();
    
    size = in.readInt();
    // The restored array's capacity is exactly size.
    array = new byte[size];
    IOUtils.readFully(in, array, 0, size);
  }

  @Override
  public String toString()
  {
    // Only valid bytes are shown; capacity is reported separately.
    return "ByteArray ["
     + "array=" + Arrays.toString(Arrays.copyOfRange(array, 0, size))
     + ", size=" + size
     + ", capacity=" + array.length
     + ']';
  }
}
