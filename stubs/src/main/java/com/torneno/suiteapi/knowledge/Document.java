package com.torneno.suiteapi.knowledge;

/**
 * Stand-in for the host suite's document: a name and an extension in a folder. The stand-in
 * content service keeps one flat store, so the folder id is taken but not kept.
 */
public class Document {
  private final String name;
  private final String extension;

  public Document(long folderId, String name, String extension) {
    this.name = name;
    this.extension = extension;
  }

  public String getName() { return name; }

  public String getExtension() { return extension; }
}
