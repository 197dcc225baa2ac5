/*
 * Runs the character and stream writers end to end against the stub content service, which stores
 * document N as the one file in folder N under the temporary folder, so stored and exists read
 * results straight off disk. Each test builds writers through a fresh supplier whose two booleans
 * set the upload and toggle scanning switches. The DocumentWriterConfig passed in carries the byte
 * budget, the recorded document ids and the rollback switch, and every writer given it shares
 * them. A writer is reused across documents in the order createDocument, write, close, and
 * getCurrentId names the last document opened.
 */
package com.torneno.documentwriting;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torneno.common.config.LegacyServiceProvider;
import com.torneno.documentwriting.exceptions.Base64DecodingException;
import com.torneno.documentwriting.exceptions.ContentTooLargeException;
import com.torneno.documentwriting.exceptions.DocumentStorageException;
import com.torneno.documentwriting.exceptions.VirusFoundIOException;
import com.torneno.documentwriting.streams.DetectingOutputStream;
import com.torneno.security.auth.SecurityContextProvider;
import com.torneno.security.file.validator.FileValidator;
import com.torneno.suite.cfg.FeatureToggleConfiguration;
import com.torneno.suite.cfg.FileUploadConfiguration;
import com.torneno.suiteapi.common.exceptions.AppianStorageException;
import com.torneno.suiteapi.content.ContentService;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The writers as the supplier hands them out, over the host stand-in's content service in a temporary folder. */
class DocumentWritersTest {
  /**
   * When scanning is asked for, the FileValidator these tests build flags any file holding this
   * string as a virus, and all other content passes.
   */
  private static final String EICAR = "X5O!P%@AP[4\\PZX54(P^)7CC)7}$EICAR-STANDARD-ANTIVIRUS-TEST-FILE!$H+H*";
  /**
   * Detection recognises these leading bytes as PNG, as the detection test asserts through the png
   * extension it expects.
   */
  private static final byte[] PNG_HEADER = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n', 0, 0, 0, 13, 'I', 'H', 'D', 'R'};

  @TempDir
  Path documents;

  private DocumentWriterSupplier supplier(boolean uploadScanning, boolean toggleScanning) {
    return supplier(documents.toFile(), uploadScanning, toggleScanning);
  }

  /**
   * Each call makes a fresh supplier, but all of them use the same folder. The stub content
   * service picks each new id above the highest id folder present, so writers from different
   * suppliers in one test never reuse an id. The two booleans set the upload and feature toggle
   * scanning switches.
   */
  private static DocumentWriterSupplier supplier(File folder, boolean uploadScanning, boolean toggleScanning) {
    return new DocumentWriterSupplierImpl(new LegacyServiceProvider(new ContentService(folder)),
        new FileValidator(), new FileUploadConfiguration(uploadScanning), new SecurityContextProvider(),
        new FeatureToggleConfiguration(toggleScanning));
  }

  /**
   * This returns a builder rather than a config, so tests can add switches. A later bytesLimit
   * call replaces this one, as the budget test shows when a limit of 100 leaves 90 after 10 bytes.
   */
  private static DocumentWriterConfig.Builder config() {
    return DocumentWriterConfig.builder().docFolder(7).bytesLimit(1_000_000);
  }

  /**
   * Returns the single file in the id's folder. A missing folder makes Files.list throw and an
   * empty one makes orElseThrow fail, and either fails the test.
   */
  private Path stored(long id) throws IOException {
    try (Stream<Path> files = Files.list(documents.resolve(Long.toString(id)))) {
      return files.findFirst().orElseThrow();
    }
  }

  /**
   * Checks the id folder, which a delete through the content service removes along with its file.
   */
  private boolean exists(long id) {
    return Files.exists(documents.resolve(Long.toString(id)));
  }

  private static void write(CharacterDocumentWriter writer, String text) throws IOException {
    writer.write(text.toCharArray(), 0, text.length());
  }

  /**
   * Reads the id after close, once the document is complete.
   */
  private static long storeStream(StreamDocumentWriter writer, String filename, byte[] content) throws IOException {
    writer.createDocument(new FileResolution(filename));
    writer.write(new ByteArrayInputStream(content));
    writer.close();
    return writer.getCurrentId();
  }

  @Test
  void characterWriterStoresEachDocumentAsUtf8() throws IOException {
    CharacterDocumentWriter writer = supplier(false, false).getCharacterDocWriter(config().build());
    writer.createDocument("report.csv");
    // Offset 2 and length 7 skip the two dashes and take naïve,1 whole. The ï becomes two bytes in
    // UTF-8, so the stored file is 8 bytes for 7 characters.
    writer.write("--naïve,1".toCharArray(), 2, 7);
    writer.close();
    long report = writer.getCurrentId();
    // The same writer takes a second document once the first is closed, and getCurrentId moves to
    // it.
    writer.createDocument("notes.txt");
    write(writer, "second");
    writer.close();

    assertEquals("report.csv", stored(report).getFileName().toString());
    assertArrayEquals("naïve,1".getBytes(UTF_8), Files.readAllBytes(stored(report)));
    assertEquals("second", Files.readString(stored(writer.getCurrentId())));
  }

  @Test
  void characterWriterTakesDefaultNameAndRefusesSecondOpenDocument() throws IOException {
    CharacterDocumentWriter writer = supplier(false, false).getCharacterDocWriter(config().defaultDocName("export").build());
    // The name .csv gives an empty basename, so the config's default name fills it and the file
    // becomes export.csv.
    writer.createDocument(".csv");
    // The refused second open leaves the first document open and intact, so close still stores it.
    assertThrows(IOException.class, () -> writer.createDocument("other.csv"));
    writer.close();
    assertEquals("export.csv", stored(writer.getCurrentId()).getFileName().toString());
  }

  @Test
  void streamWriterStoresStreamUnderResolutionNames() throws IOException {
    byte[] content = {0, 1, 2, (byte) 0xff};
    StreamDocumentWriter writer = supplier(false, false).getStreamDocWriter(config().build());
    // The builder strips the extension's leading period, which gives data.v2.bin rather than a
    // name with two periods.
    writer.createDocument(FileResolution.builder().basename("data.v2").extension(".bin").build());
    writer.write(new ByteArrayInputStream(content));
    writer.close();

    Path file = stored(writer.getCurrentId());
    assertEquals("data.v2.bin", file.getFileName().toString());
    assertArrayEquals(content, Files.readAllBytes(file));
  }

  @Test
  void documentWithoutExtensionIsDetectedFromItsFirstBytes() throws IOException {
    List<String> log = new ArrayList<>();
    DocumentWriterConfig config = config()
        .logExtensionFromTikaFunction(() -> log.add("tika"))
        .logNoExtensionFunction(() -> log.add("none"))
        .build();
    // Zero padding up to 5000 bytes after the header makes the single write run past the detection
    // window.
    byte[] png = Arrays.copyOf(PNG_HEADER, 5000);
    StreamDocumentWriter writer = supplier(false, false).getStreamDocWriter(config);
    // This name has no extension, so the writer holds bytes back until detection has enough of
    // them to pick one.
    writer.createDocument(new FileResolution("picture"));
    writer.write(new ByteArrayInputStream(png));
    // The first 4096 bytes decided the extension, so the document is stored before close.
    assertEquals("picture.png", stored(config.getDocumentIds().iterator().next()).getFileName().toString());
    writer.close();

    assertArrayEquals(png, Files.readAllBytes(stored(writer.getCurrentId())));
    // Detection found an extension, so only the found-extension callback ran, and it ran once.
    assertEquals(List.of("tika"), log);
  }

  @Test
  void detectionOfShortUnknownAndStandaloneContent() throws IOException {
    List<String> log = new ArrayList<>();
    DocumentWriterConfig config = config().logNoExtensionFunction(() -> log.add("none")).build();
    StreamDocumentWriter writer = supplier(false, false).getStreamDocWriter(config);

    // Five bytes never fill the detection window, so detection runs at close. It finds no type and
    // falls back to txt, calling the no-extension callback once.
    long unknown = storeStream(writer, "blob", new byte[] {0, 1, 2, 3, (byte) 0xfe});
    assertEquals("blob.txt", stored(unknown).getFileName().toString());
    assertEquals(List.of("none"), log);

    CharacterDocumentWriter characters = supplier(false, false).getCharacterDocWriter(config);
    characters.createDocument("memo");
    write(characters, "plain words");
    // Asking for the id forces detection before close, so the memo.txt file already exists at the
    // next line. Its text lands in the file on close.
    long memo = characters.getCurrentId();
    assertEquals("memo.txt", stored(memo).getFileName().toString());
    characters.close();
    assertEquals("plain words", Files.readString(stored(memo)));

    // Detection can also be called on a byte array alone, with no writer or document.
    assertEquals("pdf", DetectingOutputStream.getExtension("%PDF-1.4\n%âãÏÓ\n".getBytes(UTF_8)));
  }

  @Test
  void idsByteCountsAndBudgetAreSharedThroughTheConfig() throws IOException {
    DocumentWriterConfig config = config().bytesLimit(100).build();
    CharacterDocumentWriter characters = supplier(false, false).getCharacterDocWriter(config);
    characters.createDocument("a.txt");
    write(characters, "0123456789");
    long first = characters.getCurrentId();
    // An explicit extension creates the document at once, and the written bytes can be read before
    // close, which this writer never reaches.
    assertEquals("0123456789", Files.readString(stored(first)));
    // Ten ASCII characters encode to ten UTF-8 bytes, which are taken from the budget of 100.
    assertEquals(10, characters.getByteCount());
    assertEquals(90, config.getBytesRemaining());

    // A writer from a second supplier over the same config draws on what is left: 90 minus 20
    // leaves 70. Both ids end up recorded in the config.
    StreamDocumentWriter stream = supplier(false, false).getStreamDocWriter(config);
    long second = storeStream(stream, "b.bin", new byte[20]);
    assertEquals(20, stream.getByteCount());
    assertEquals(70, config.getBytesRemaining());
    assertEquals(Set.of(first, second), config.getDocumentIds());
  }

  @Test
  void writingPastRemainingBytesThrows() throws IOException {
    DocumentWriterConfig config = config().bytesLimit(10).build();
    StreamDocumentWriter writer = supplier(false, false).getStreamDocWriter(config);
    storeStream(writer, "first.bin", new byte[6]);

    writer.createDocument(new FileResolution("second.bin"));
    // After 6 of the 10 bytes are used, 5 more would make 11, so the write is refused with
    // ContentTooLargeException.
    assertThrows(ContentTooLargeException.class, () -> writer.write(new ByteArrayInputStream(new byte[5])));
  }

  @Test
  void base64ContentIsStoredDecoded() throws IOException {
    byte[] content = "decoded content".getBytes(UTF_8);
    StreamDocumentWriter writer = supplier(false, false).getStreamDocWriter(config().decodeBase64(true).build());
    // The writer receives the encoded text, and only the decoded bytes reach the file.
    long id = storeStream(writer, "data.bin", Base64.getEncoder().encode(content));
    assertArrayEquals(content, Files.readAllBytes(stored(id)));

    // An id request flushes mid-stream, after a part that is not a whole group of four characters.
    CharacterDocumentWriter characters = supplier(false, false).getCharacterDocWriter(config().decodeBase64(true).build());
    characters.createDocument("hello.txt");
    write(characters, "aGVsbG8gd2");
    long hello = characters.getCurrentId();
    // The first part was 10 characters: two whole groups of four plus d2 left over. With these 6
    // characters the total is 16, which is four groups, so the leftover pair decodes with the rest
    // into hello world.
    write(characters, "9ybGQ=");
    characters.close();
    assertEquals("hello world", Files.readString(stored(hello)));
  }

  @Test
  void malformedBase64OnCharacterCloseRollsNothingBack() throws IOException {
    DocumentWriterConfig config = config().decodeBase64(true).rollbackOnIOException(true).build();
    CharacterDocumentWriter writer = supplier(false, false).getCharacterDocWriter(config);
    writer.createDocument("good.txt");
    write(writer, Base64.getEncoder().encodeToString("fine".getBytes(UTF_8)));
    writer.close();
    long good = writer.getCurrentId();

    writer.createDocument("bad.txt");
    // The asterisk is outside the Base64 alphabet, so decoding fails, and for the character writer
    // the failure shows up at close.
    write(writer, "no*base64");
    assertThrows(Base64DecodingException.class, writer::close);
    // Although rollbackOnIOException is set, this decoding failure leaves the earlier document in
    // place.
    assertEquals("fine", Files.readString(stored(good)));
  }

  @Test
  void virusFoundOnCloseRollsBack() throws IOException {
    DocumentWriterConfig config = config().attemptVirusScan(true).rollbackOnIOException(true).build();
    // All three scanning switches are on here: the config's switch and both of the supplier's.
    StreamDocumentWriter writer = supplier(true, true).getStreamDocWriter(config);
    long clean = storeStream(writer, "clean.txt", "clean".getBytes(UTF_8));

    // The virus is found at close. The rollback then also deletes the earlier clean document and
    // empties the recorded ids.
    assertThrows(VirusFoundIOException.class, () -> storeStream(writer, "eicar.com", EICAR.getBytes(UTF_8)));
    assertFalse(exists(clean));
    assertTrue(config.getDocumentIds().isEmpty());
  }

  @Test
  void virusScanNeedsEverySwitchOnAndSkipsLargeContent() throws IOException {
    // A unique temp file prefix lets the final check count only the files that this test's scans
    // left behind.
    String prefix = "scan-" + UUID.randomUUID();
    byte[] eicar = EICAR.getBytes(UTF_8);
    // Each row turns off one switch: the config's, the upload setting's or the feature toggle's.
    // With any one of them off, the EICAR content is stored unchanged and nothing throws.
    boolean[][] switches = {{false, true, true}, {true, false, true}, {true, true, false}};
    for (boolean[] on : switches) {
      DocumentWriterConfig config = config().attemptVirusScan(on[0]).tempFilePrefix(prefix).build();
      assertArrayEquals(eicar, Files.readAllBytes(stored(storeStream(supplier(on[1], on[2]).getStreamDocWriter(config), "e.com", eicar))));
    }

    // The limit is raised so that the 25 MiB document fits the byte budget.
    DocumentWriterConfig scanning = config().attemptVirusScan(true).bytesLimit(Integer.MAX_VALUE).tempFilePrefix(prefix).build();
    StreamDocumentWriter writer = supplier(true, true).getStreamDocWriter(scanning);
    writer.createDocument(new FileResolution("large.com"));
    InputStream large = new SequenceInputStream(new ByteArrayInputStream(eicar), new ByteArrayInputStream(new byte[25 * 1024 * 1024]));
    writer.write(large);
    writer.close();
    // Although this content starts with the EICAR string, content this large is stored whole and
    // no virus is reported.
    assertEquals(eicar.length + 25 * 1024 * 1024, Files.size(stored(writer.getCurrentId())));

    // The same writer still scans a small document, so skipping the large one did not turn
    // scanning off.
    assertThrows(VirusFoundIOException.class, () -> storeStream(writer, "small.com", eicar));
    File[] left = new File(System.getProperty("java.io.tmpdir")).listFiles((dir, name) -> name.startsWith(prefix));
    // Neither the passing scans nor the failing one leave a temp file with the prefix behind.
    assertEquals(0, left.length);
  }

  @Test
  void rollbackDeletesRecordedDocumentsAndRollbackCurrentOnlyTheOpenOne() throws IOException {
    DocumentWriterConfig config = config().build();
    CharacterDocumentWriter writer = supplier(false, false).getCharacterDocWriter(config);
    writer.createDocument("kept.txt");
    write(writer, "kept");
    writer.close();
    long kept = writer.getCurrentId();
    writer.createDocument("current.txt");
    write(writer, "current");
    // Drops only the open document. getCurrentId still names it afterwards, which is how the test
    // finds its folder.
    writer.rollbackCurrent();
    long current = writer.getCurrentId();
    assertTrue(exists(kept));
    assertFalse(exists(current));

    // Deletes every document recorded in the config, which here is the closed one.
    writer.rollback();
    assertFalse(exists(kept));
  }

  @Test
  void failedWriteRollsBackAndFailedDeletesStayRecorded() throws IOException {
    DocumentWriterConfig config = config().decodeBase64(true).rollbackOnIOException(true).build();
    StreamDocumentWriter writer = supplier(false, false).getStreamDocWriter(config);
    // Thirty zero bytes encode to 40 characters, so this document decodes and is stored.
    long first = storeStream(writer, "first.bin", Base64.getEncoder().encode(new byte[30]));
    // This id has no folder, and the stub content service's delete throws for it.
    config.addDocumentId(999_999L);

    writer.createDocument(new FileResolution("second"));
    // These are 5000 asterisks, none of them in the Base64 alphabet, so decoding fails during
    // write and the rollback runs there.
    byte[] malformed = new byte[5000];
    Arrays.fill(malformed, (byte) '*');
    assertThrows(Base64DecodingException.class, () -> writer.write(new ByteArrayInputStream(malformed)));
    // The document still being detected is not created after the rollback, and closes quietly.
    writer.close();

    assertFalse(exists(first));
    // The first document was deleted and dropped from the ids. Id 999999, whose delete failed,
    // stays recorded.
    assertEquals(Set.of(999_999L), config.getDocumentIds());
  }

  @Test
  void refusedUploadThrowsDocumentStorageException() throws IOException {
    // A plain file where the content folder should be makes every upload fail when the stub
    // creates its directories, and the stub reports this as AppianStorageException.
    File notAFolder = Files.createFile(documents.resolve("plain-file")).toFile();
    CharacterDocumentWriter writer = supplier(notAFolder, false, false).getCharacterDocWriter(config().build());

    DocumentStorageException e = assertThrows(DocumentStorageException.class, () -> writer.createDocument("a.txt"));
    assertInstanceOf(AppianStorageException.class, e.getCause());

    // A document still being detected meets the refusal when it is opened, and again on a later close.
    writer.createDocument("memo");
    write(writer, "text");
    // Asking for the id forces the upload, and the refusal comes back as an unchecked exception.
    assertThrows(RuntimeException.class, writer::getCurrentId);
    RuntimeException onClose = assertThrows(RuntimeException.class, writer::close);
    assertInstanceOf(DocumentStorageException.class, onClose.getCause());
  }
}
