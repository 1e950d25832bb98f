package com.telteno.common.console;

import java.io.PrintWriter;
import java.io.Reader;

/**
 * Prompting and line input behind one interface, so callers can run against any reader and writer
 * pair.
 */
public interface ConsoleUi
{
  /**
   * @param format the format of the text to print
   * @param args the arguments to the format string
   * 
   * @return the password read from the user
   */
  public char[] readPassword(String format, Object... args);
  
  /**
   * <p>Get a line of user input from the console, prompting with the given String
   * 
   * @param format the format to use for the prompt
   * @param args the format arguments
   * 
   * @return the line of user input
   */
  public String readLine(String format, Object... args);
  
  /**
   * @return a line of user input, not prefixed with any prompt
   */
  public String readLine();
  
  /**
   * Intended to be a UI-friendly version of {@link PrintWriter#println(String)}
   * @param string the string to print as a new line
   */
  public void println(String string);
  
  /**
   * Intended to be a UI-friendly version of {@link PrintWriter#println()}
   */
  public void println();
  
  /**
   * Underlying streams, for callers that need direct access beyond the prompt methods.
   */
  public Reader getReader();
  
  public PrintWriter getWriter();
}
