/*
 * Checks how FileResolution splits a path into a basename and an extension, and how its builder
 * picks and trims the values it is given.
 */
package com.torneno.documentwriting;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class FileResolutionTest {
    @Test
    void splitsFilenameAtLastPeriodWithoutDirectories() {
        // Only the last period splits the name, and the directory part is dropped.
        FileResolution resolution = new FileResolution("a/b.c.txt");
        assertEquals("b.c", resolution.getBasename());
        assertEquals("txt", resolution.getExtension());
    }

    @Test
    void builderKeepsFirstNonBlankValuesAndStripsOneLeadingPeriod() {
        // Null, blank and empty values are skipped and values after the first kept one are
        // ignored, while ..pdf loses just one leading period.
        FileResolution resolution = FileResolution.builder()
                .basename(null).basename(" ").basename("first").basename("second")
                .extension("").extension("..pdf").extension("txt")
                .build();
        assertEquals("first", resolution.getBasename());
        assertEquals(".pdf", resolution.getExtension());
    }
}
