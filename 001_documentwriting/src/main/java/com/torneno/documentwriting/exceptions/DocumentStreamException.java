/*
 * Base IOException for document errors; catching IOException also catches it and its subclasses.
 */
package com.torneno.documentwriting.exceptions;

import java.io.IOException;

public class DocumentStreamException extends IOException{

        public DocumentStreamException(String message, Throwable cause) {
            super(message, cause);
        }

        public DocumentStreamException(Throwable cause) {
            super(cause);
        }

        /**
         * Leaves both message and cause null.
         */
        public DocumentStreamException(){
            super();
        }
}
