package com.torneno.documentwriting;

/** Supplies DocumentWriter implementations for a given configuration. */
public interface DocumentWriterSupplier {
	/** Create a CharacterDocumentWriter to write documents from character data to Appian */
	CharacterDocumentWriter getCharacterDocWriter(DocumentWriterConfig config);

	/** Create a StreamDocumentWriter to write documents from InputStreams to Appian */
	StreamDocumentWriter getStreamDocWriter(DocumentWriterConfig config);
}
