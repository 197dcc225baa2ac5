package com.torneno.documentwriting;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.StringUtils;

/** For contextual file resolution of files written to an Appian folder. */
public final class FileResolution {
	/** The filename without any path information, but possibly containing periods used in the naming. */
	private String basename;
	/** The file extension. May be an empty String. */
	private String extension;
	
	public String getBasename() { return basename; }
	
	public String getExtension() { return extension; }
	
	/** Constructor presupposes that the client has done some filename processing in order to make use of this
	 * class, so we can take the final values directly */
	private FileResolution(String basename, String extension) {
		this.basename = basename;
		this.extension = extension;
	}
	
	/** Constructor for cases where you already have the full filename */
	public FileResolution(String filename) {
		// FilenameUtils drops any directory part and splits at the last period: "a/b.c.txt" gives
		// basename "b.c" and extension "txt"; with no period the extension is empty.
		this.basename = FilenameUtils.getBaseName(filename);
		this.extension = FilenameUtils.getExtension(filename);
	}
	
	/** Builder for contextual pieces of the destination filename resolution. */
	public static RememberBuilder builder() { return new RememberBuilder(); }
	
	/** Allows assignments to occur only when the underlying field is blank. This
	 * allows callers to get multiple chances to set values without changing client code because of that. */
	public static class RememberBuilder {
		/** The filename without any path information or extension, but possibly containing periods used in the naming */
		private String basename = "";
		/** The file extension (ideally). May be provided by the caller with a leading period and will be cleaned of
		 * it at assignment. */
		private String extension = "";
		
		/** Assign the extension if non-null and only if the field has not already been assigned. Clean leading periods
		 * from extension. */
		public RememberBuilder extension(String extension) {
			// First non-blank value wins; a null argument is ignored, and a blank value already
			// held can still be replaced.
			if (extension != null && StringUtils.isBlank(this.extension)) {
				// Only one leading period is stripped, and only if more follows: "." stays ".",
				// "..txt" becomes ".txt".
				this.extension = extension;
				// if there is a leading period, make sure to strip it.
				if (this.extension.startsWith(".") && this.extension.length() > 1)
					this.extension = this.extension.substring(1);
			}
			return this;
		}
		
		/** Assign the basename if non-null and only if the field has not already been assigned */
		public RememberBuilder basename(String basename) {
			// Same rule as extension(): an existing non-blank basename is kept and null is
			// ignored; no period stripping here.
			this.basename = (basename == null || StringUtils.isNotBlank(this.basename)) ? this.basename : basename;
			return this;
		}
		
		/** Returns true if either extension or basename are uninitialized */
		public boolean hasNullField() { return !hasBasename() || !hasExtension(); }
		
		public boolean hasBasename() { return StringUtils.isNotBlank(basename); }
		
		public boolean hasExtension() { return StringUtils.isNotBlank(extension); }
		
		/**
		 * Blank fields are passed through unchanged.
		 */
		public FileResolution build() {	return new FileResolution(basename, extension); }
	}

    /** Return the complete filename when the class is used ad hoc */
    @Override
    public String toString() { return StringUtils.isEmpty(extension) ? basename : basename + "." + extension; }
}
