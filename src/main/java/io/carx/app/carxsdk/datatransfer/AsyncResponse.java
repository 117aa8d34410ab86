/*
 * Declares one callback that receives a task's string output.
 */
package io.carx.app.carxsdk.datatransfer;

public interface AsyncResponse {
    void processFinish(String output);
}
