/*
 * One verification step, run against the detected Platform.
 */
package com.hp.PanUtils.verifier;

public interface InstallTestModule
{
    public void perform(Platform p);
}
