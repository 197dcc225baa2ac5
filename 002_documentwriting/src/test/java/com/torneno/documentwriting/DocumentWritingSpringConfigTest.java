package com.torneno.documentwriting;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.torneno.documentwriting.exceptions.VirusFoundIOException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

class DocumentWritingSpringConfigTest {
  @TempDir
  Path documents;

  @Test
  void contextSuppliesWritersOverTheHostServices() throws IOException {
    System.setProperty("documents.dir", documents.toString());
    try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(DocumentWritingSpringConfig.class)) {
      DocumentWriterSupplier supplier = context.getBean(DocumentWriterSupplier.class);
      // No docFolder is set. Scanning needs only this switch here, because the context's settings
      // beans already turn upload and toggle scanning on.
      DocumentWriterConfig config = DocumentWriterConfig.builder().bytesLimit(1000).attemptVirusScan(true).build();

      CharacterDocumentWriter characters = supplier.getCharacterDocWriter(config);
      characters.createDocument("hello.txt");
      characters.write("hello".toCharArray(), 0, 5);
      characters.close();
      assertEquals("hello", Files.readString(documents.resolve(characters.getCurrentId() + "/hello.txt")));

      StreamDocumentWriter stream = supplier.getStreamDocWriter(config);
      stream.createDocument(new FileResolution("eicar.com"));
      stream.write(new ByteArrayInputStream("X5O!P%@AP[4\\PZX54(P^)7CC)7}$EICAR-STANDARD-ANTIVIRUS-TEST-FILE!$H+H*".getBytes(UTF_8)));
      // The write passes, and the scan runs on close.
      assertThrows(VirusFoundIOException.class, stream::close);
    } finally {
      System.clearProperty("documents.dir");
    }
  }
}
