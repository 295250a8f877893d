/*
 * Checked exception with an optional message, declared by the Verifier constructor and caught in
 * main.
 */
package com.hp.PanUtils.verifier;

public class VerifierException extends Exception {
    public VerifierException() {
        super();
    }

    public VerifierException(String sMessage) {
        super(sMessage);
    }
}
