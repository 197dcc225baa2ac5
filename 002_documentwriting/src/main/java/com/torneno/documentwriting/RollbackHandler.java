package com.torneno.documentwriting;

import java.util.Collection;

/**
 * Rollback handler for DocumentWriters. Rolls back the documents with the given ids.
 */

@FunctionalInterface
public interface RollbackHandler {
  /**
   * The delete implementation removes each id it deletes, so callers must pass a mutable
   * collection.
   */
  void rollback(Collection<Long> documentIds);
}
