package com.hp.PanUtils.verifier;

/**
 * A registry read that failed; the message is the key of its phrase.
 */
public class RegKey32Exception extends Exception {
    public RegKey32Exception(String sPhraseKey) {
        super(sPhraseKey);
    }
}
