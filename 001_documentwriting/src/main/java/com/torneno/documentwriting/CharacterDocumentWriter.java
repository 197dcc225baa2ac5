package com.torneno.documentwriting;

import java.io.IOException;

/** A DocumentWriter that writes documents from character data. */
public interface CharacterDocumentWriter extends DocumentWriter {
    /** Create a new document with the given name.
     *
     * @param documentName A String value of the name of the newly created document
     * @throws IOException
     */
    void createDocument(String documentName) throws IOException;
    /**
     * Same argument order as java.io.Writer.write: len characters of cbuf starting at index off.
     */
    void write(char[] cbuf, int off, int len) throws IOException;
}
