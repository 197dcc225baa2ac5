package com.torneno.documentwriting;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stream counterpart of CharacterDocumentWriter; it takes a FileResolution rather than a plain
 * name.
 */
public interface StreamDocumentWriter extends DocumentWriter {
    /** Create a new document with the given name. */
    void createDocument(FileResolution fileResolution) throws IOException;

    /** Write all the content from the provided InputStream to the current document. */
    void write(InputStream inputStream) throws IOException;
}
