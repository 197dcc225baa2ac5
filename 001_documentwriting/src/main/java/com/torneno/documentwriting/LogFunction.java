package com.torneno.documentwriting;

/**
 * log() takes no arguments, so the message must be captured when the lambda is created.
 */
@FunctionalInterface
public interface LogFunction {
    /** Log to the desired destination the message that was provided upon lambda definition.
     * Intended usage:
     *      LogFunction loggingFunction = () -> myLogger.debug("the thing that was hard to figure out");
     *      loggingFunction.log();
     */
    void log();
}
