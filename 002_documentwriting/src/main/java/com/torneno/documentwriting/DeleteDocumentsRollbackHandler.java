/*
 * Rolls back documents by deleting each given id through the content service, logging and skipping
 * any whose deletion fails.
 */
package com.torneno.documentwriting;

import com.torneno.common.config.LegacyServiceProvider;
import com.torneno.suiteapi.common.exceptions.PrivilegeException;
import com.torneno.suiteapi.content.ContentService;
import com.torneno.suiteapi.content.exceptions.HasChildrenException;
import com.torneno.suiteapi.content.exceptions.InvalidContentException;
import com.google.common.collect.ImmutableSet;

import java.util.Collection;

import org.apache.log4j.Logger;

public class DeleteDocumentsRollbackHandler implements RollbackHandler {
  private static final Logger LOG = Logger.getLogger(RollbackHandler.class);
  private final LegacyServiceProvider legacyServiceProvider;

  public DeleteDocumentsRollbackHandler(LegacyServiceProvider legacyServiceProvider) {
    this.legacyServiceProvider = legacyServiceProvider;
  }

  @Override
  public void rollback(Collection<Long> docIds) {
    ContentService contentService = legacyServiceProvider.getContentService();
    // Iterates over a copy so ids can be removed from the caller's collection mid-loop; afterwards
    // that collection holds only the ids that failed, so the caller must pass a mutable
    // collection.
    for (Long docId : ImmutableSet.copyOf(docIds)) {
      try {
        contentService.delete(docId, true);
        docIds.remove(docId);
      } catch (InvalidContentException | HasChildrenException | PrivilegeException e) {
        LOG.error("Error when rolling back document", e);
      }
    }
  }
}
