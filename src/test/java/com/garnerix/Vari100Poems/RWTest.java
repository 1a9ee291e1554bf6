/*
 * Tests RW's line-file round trip in a temporary folder. writeLines must end every line, empty
 * ones included, with the system line separator. readLines must return the same list, and a
 * missing file must read as an empty list.
 */
package com.garnerix.Vari100Poems;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class RWTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void writtenLinesReadBackTheSameEachEndedByTheSeparator () throws Exception {
        String path = new File(folder.getRoot(), "lines.txt").getPath();
        // The empty strings in the middle and at the end check that blank lines, including a final
        // one, survive writing and reading.
        ArrayList<String> lines = new ArrayList<String>(Arrays.asList("a", "", "b c", ""));
        RW rw = new RW();
        rw.writeLines(lines, path);

        String sep = System.getProperty("line.separator");
        assertEquals("a" + sep + sep + "b c" + sep + sep,
                new String(Files.readAllBytes(new File(path).toPath())));
        assertEquals(lines, rw.readLines(path));
    }

    @Test
    public void readingAMissingFileGivesAnEmptyList () {
        // A missing file gives an empty list, not an exception or null.
        assertTrue(new RW().readLines(new File(folder.getRoot(), "none").getPath()).isEmpty());
    }
}
