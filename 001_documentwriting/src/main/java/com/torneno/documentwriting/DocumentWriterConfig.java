package com.torneno.documentwriting;

import java.util.HashSet;
import java.util.Set;

/**
 * Not immutable: bytesRemaining and documentIds change after build, so sharing one instance shares
 * the byte budget and the id set.
 */
public final class DocumentWriterConfig {
    /** How many more bytes may be written */
    private int bytesRemaining;
    /** Set of document Ids that have been created so far **/
    private Set<Long> documentIds = new HashSet<>();
    /** Target Appian parent folder */
    private final long docFolder;
    /** Rollback upon an IOException? */
    private final boolean rollbackOnIOException;
    /** Attempt virus scan on every document write? */
    private final boolean attemptVirusScan;
    /** Decode base64 content upon document write? */
    private final boolean decodeBase64;
    /** A Lambda function to log the extension Tika guessed during document writes (if any). This defaults to a
     * no-op lambda, but may be configured */
    private final LogFunction logExtensionFromTikaFunction;
    /** A Lambda function to log any case where a document is stored without an extension, e.g. if a call to Tika fails
     * or Tika does not identify a reasonable guess. This defaults to a no-op lambda, but may be configured */
    private final LogFunction logNoExtensionFunction;
    /** Use this String as the doc name when an Appian document write occurs. */
    private final String defaultDocName;
    /** The default prefix for created temp files */
    private final String tempFilePrefix;

    private DocumentWriterConfig(Builder builder) {
        docFolder = builder.docFolder;
        // The builder's limit becomes the starting budget; if bytesLimit was never set it is 0.
        bytesRemaining = builder.bytesLimit;
        rollbackOnIOException = builder.rollbackOnIOException;
        attemptVirusScan = builder.attemptVirusScan;
        decodeBase64 = builder.decodeBase64;
        logExtensionFromTikaFunction = builder.logExtensionFromTikaFunction;
        logNoExtensionFunction = builder.logNoExtensionFunction;
        defaultDocName = builder.defaultDocName;
        tempFilePrefix = builder.tempFilePrefix;
    }
    
    public static Builder builder() { return new Builder(); }
    
    /**
     * No floor check: the budget can go negative, e.g. 100 remaining minus 150 leaves -50.
     */
    public void decrementBytes(int increment) { bytesRemaining -= increment; }

    public int getBytesRemaining() { return bytesRemaining; }
    
    /**
     * A duplicate id is stored once, since documentIds is a HashSet.
     */
    public void addDocumentId(long id) { documentIds.add(id); }

    /**
     * Returns the field itself, so changes by the caller change this config's set.
     */
    public Set<Long> getDocumentIds() { return documentIds; }
    
    public long getDocFolder() { return docFolder; }
    
    public boolean rollbackOnIOException() { return rollbackOnIOException; }
    
    public boolean attemptVirusScan() { return attemptVirusScan; }
    
    public boolean decodeBase64() { return decodeBase64; }
    
    public LogFunction getLogExtensionFromTikaFunction() { return logExtensionFromTikaFunction; }
    
    public LogFunction getLogNoExtensionFunction() { return logNoExtensionFunction; }
    
    public String getDefaultDocName() { return defaultDocName; }
    
    public String getTempFilePrefix() { return tempFilePrefix; }

    /**
     * Unset primitives keep Java defaults, so docFolder and bytesLimit are 0 and every flag is
     * false unless set.
     */
    public static class Builder {
        private long docFolder;
        private int bytesLimit;
        private boolean rollbackOnIOException;
        private boolean attemptVirusScan;
        private boolean decodeBase64;
        /**
         * The log functions default to doing nothing, so they can be called without a null check
         * unless a setter passes null.
         */
        private LogFunction logExtensionFromTikaFunction = () -> { }; // no-op
        private LogFunction logNoExtensionFunction = () -> { }; // no-op
        private String defaultDocName = "";
        private String tempFilePrefix = "";
        
        public Builder docFolder(long docFolder) { this.docFolder = docFolder; return this; }
        
        public Builder rollbackOnIOException(boolean rollbackOnIOException) { this.rollbackOnIOException = rollbackOnIOException; return this; }
        
        /**
         * The limit is an int, so it can be at most Integer.MAX_VALUE bytes.
         */
        public Builder bytesLimit(int bytesLimit) { this.bytesLimit = bytesLimit; return this; }
        
        public Builder attemptVirusScan(boolean attemptVirusScan) { this.attemptVirusScan = attemptVirusScan; return this; }
        
        public Builder decodeBase64(boolean decodeBase64) { this.decodeBase64 = decodeBase64; return this; }
        
        public Builder logExtensionFromTikaFunction(LogFunction logExtensionFromTikaFunction) { this.logExtensionFromTikaFunction = logExtensionFromTikaFunction; return this; }
        
        public Builder logNoExtensionFunction(LogFunction logNoExtensionFunction) { this.logNoExtensionFunction = logNoExtensionFunction; return this; }

        public Builder defaultDocName(String defaultDocName) { this.defaultDocName = defaultDocName; return this; }

        public Builder tempFilePrefix(String tempFilePrefix) { this.tempFilePrefix = tempFilePrefix; return this; }

        public DocumentWriterConfig build() { return new DocumentWriterConfig(this); }
    }
}
