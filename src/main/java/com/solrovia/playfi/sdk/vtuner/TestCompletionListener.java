package com.solrovia.playfi.sdk.vtuner;

/**
 * Told when an automated test run (VtunerSessionManager.runTests) has played every stream of its test file.
 */
public interface TestCompletionListener {
    void onComplete();
}
