/*
 * Runs StreamConsoleUi over an in-memory reader and writer to check that prompts are formatted and
 * written without a line break, that lines and passwords are read in turn, and what happens once
 * input runs out.
 */
package com.telteno.common.console;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import java.io.StringReader;
import java.io.StringWriter;

import org.junit.Test;

public class StreamConsoleUiTest {

    @Test
    public void promptsAndReadsUntilEndOfInput() {
        StringWriter out = new StringWriter();
        ConsoleUi console = new StreamConsoleUi(new StringReader("alice\nsecret\n"), out);
        assertEquals("alice", console.readLine("Name %s: ", "?"));
        assertArrayEquals("secret".toCharArray(), console.readPassword("Password: "));
        console.println("done");
        // "Name %s: " is formatted with "?"; only println adds the platform line separator.
        assertEquals("Name ?: Password: done" + System.lineSeparator(), out.toString());
        // Both input lines are used up, so readLine gives null and readPassword throws
        // NullPointerException.
        assertNull(console.readLine());
        assertThrows(NullPointerException.class, () -> console.readPassword("Again: "));
    }
}
