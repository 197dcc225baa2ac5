package com.torneno.common.config;

import com.torneno.suiteapi.content.ContentService;

/** Stand-in for the host suite's provider of its services; only the content service is called. */
public class LegacyServiceProvider {
  private final ContentService contentService;

  public LegacyServiceProvider(ContentService contentService) {
    this.contentService = contentService;
  }

  public ContentService getContentService() { return contentService; }
}
