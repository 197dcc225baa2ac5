package com.torneno.documentwriting.example;

import com.torneno.documentwriting.DocumentWriterConfig;
import com.torneno.documentwriting.DocumentWriterSupplier;
import com.torneno.documentwriting.DocumentWritingSpringConfig;
import com.torneno.documentwriting.FileResolution;
import com.torneno.documentwriting.StreamDocumentWriter;
import com.torneno.documentwriting.util.ParsingConstants;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * Writes each file named on the command line as one document, through the writers of the
 * library's Spring configuration, and prints its id and size or the exception it met.
 */
public class WriteDocuments {
  private static final long DOC_FOLDER = 1;

  public static void main(String[] args) {
    try (AnnotationConfigApplicationContext context =
        new AnnotationConfigApplicationContext(DocumentWritingSpringConfig.class)) {
      DocumentWriterSupplier supplier = context.getBean(DocumentWriterSupplier.class);
      for (String fileName : args) {
        // A config of its own for each file, since a config's rollback deletes every document recorded in it.
        DocumentWriterConfig config = DocumentWriterConfig.builder()
            .docFolder(DOC_FOLDER)
            .bytesLimit(ParsingConstants.BYTES_LIMIT)
            .attemptVirusScan(true)
            .rollbackOnIOException(true)
            .build();
        try (InputStream content = new FileInputStream(fileName)) {
          StreamDocumentWriter writer = supplier.getStreamDocWriter(config);
          writer.createDocument(new FileResolution(fileName));
          writer.write(content);
          writer.close();
          System.out.println(fileName + ": document " + writer.getCurrentId() + ", " + writer.getByteCount() + " bytes");
        } catch (IOException e) {
          System.out.println(fileName + ": " + e);
        }
      }
    }
  }
}
