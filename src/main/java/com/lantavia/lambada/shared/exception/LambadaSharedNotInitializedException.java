package com.lantavia.lambada.shared.exception;

/**
 * Thrown when a lambada shared singleton is asked for before it was initialised.
 */
public class LambadaSharedNotInitializedException extends RuntimeException {

    public LambadaSharedNotInitializedException() {
        super("Lambada shared component used before it was initialized");
    }
}
