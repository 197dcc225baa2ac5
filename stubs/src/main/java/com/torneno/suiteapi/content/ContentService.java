package com.torneno.suiteapi.content;

import com.torneno.suiteapi.common.exceptions.AppianStorageException;
import com.torneno.suiteapi.common.exceptions.PrivilegeException;
import com.torneno.suiteapi.common.exceptions.StorageLimitException;
import com.torneno.suiteapi.content.exceptions.DuplicateUuidException;
import com.torneno.suiteapi.content.exceptions.HasChildrenException;
import com.torneno.suiteapi.content.exceptions.InsufficientNameUniquenessException;
import com.torneno.suiteapi.content.exceptions.InvalidContentException;
import com.torneno.suiteapi.knowledge.Document;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

/**
 * Stand-in for the host suite's document repository: document {@code id} named {@code name.ext}
 * is the file {@code <folder>/<id>/name.ext}, where folder is given to the constructor. Each
 * upload takes an id above every id in the folder.
 */
public class ContentService {
  private final Path folder;

  public ContentService(File folder) {
    this.folder = folder.toPath();
  }

  public ContentUploadOutputStream uploadDocument(Document document, int uniqueness)
      throws StorageLimitException, PrivilegeException, InsufficientNameUniquenessException, DuplicateUuidException,
      AppianStorageException, InvalidContentException {
    try {
      Files.createDirectories(folder);
      long id = highestId() + 1;
      while (true) {
        try {
          Path documentFolder = Files.createDirectory(folder.resolve(Long.toString(id)));
          Path file = documentFolder.resolve(document.getName() + "." + document.getExtension());
          return new ContentUploadOutputStream(Files.newOutputStream(file), id);
        } catch (FileAlreadyExistsException e) {
          id++;
        }
      }
    } catch (IOException e) {
      throw new AppianStorageException("Cannot store document " + document.getName() + " under " + folder, e);
    }
  }

  /** Removes the document and its id folder; the stand-in keeps no recycle bin, so every delete is for good. */
  public void delete(Long id, boolean permanently) throws InvalidContentException, HasChildrenException, PrivilegeException {
    File documentFolder = folder.resolve(String.valueOf(id)).toFile();
    File[] files = documentFolder.listFiles();
    if (files == null) {
      throw new InvalidContentException("No document with id " + id);
    }
    for (File file : files) {
      file.delete();
    }
    documentFolder.delete();
  }

  private long highestId() throws IOException {
    try (Stream<Path> entries = Files.list(folder)) {
      return entries.map(entry -> entry.getFileName().toString())
          .filter(name -> name.matches("\\d{1,18}"))
          .mapToLong(Long::parseLong)
          .max().orElse(0);
    }
  }
}
