/*
 * Adapts a Reader and Writer pair to ConsoleUi: each prompt is formatted onto the auto-flushing
 * writer, then a whole line is read from the buffered reader. Read failures are rethrown as
 * unchecked RuntimeExceptions.
 */
package com.telteno.common.console;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Writer;

/**
 * <p>Representation of a {@link ConsoleUi} that is specialised to use
 * input and output streams</p>
 * 
 */
public class StreamConsoleUi implements ConsoleUi
{
  private final BufferedReader reader;
  private final PrintWriter writer;
  
  public StreamConsoleUi(Reader reader, Writer writer)
  {
    // An existing BufferedReader is reused instead of being wrapped in a second buffer.
    this.reader = (reader instanceof BufferedReader)
      ? (BufferedReader)reader
          : new BufferedReader(reader);
    // Auto-flush makes format and println flush, so each prompt is visible before the read blocks.
    this.writer = new PrintWriter(writer, true);
  }
  
  public char[] readPassword(String format, Object... args)
  {
    writer.format(format, args);
    try
    {
      return reader.readLine().toCharArray();
    }
    catch(IOException ioe)
    {
      throw new RuntimeException(ioe);
    }
  }
  
  public String readLine(String format, Object... args)
  {
    writer.format(format, args);
    return readLine();
  }
  
  public String readLine()
  {
    try
    {
    // Returns null once the reader reaches end of input.
    return reader.readLine();
    }
    catch(IOException ioe)
    {
      throw new RuntimeException(ioe);
    }
  }
  
  public void println(String string)
  {
    writer.println(string);
  }
  
  public void println()
  {
    writer.println();
  }
  
  public Reader getReader()
  {
    return reader;
  }
  
  public PrintWriter getWriter()
  {
    return writer;
  }
}
