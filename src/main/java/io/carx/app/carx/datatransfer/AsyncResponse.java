/*
 * Callback contract through which a background task hands its string result to the object waiting
 * for it.
 */
package io.carx.app.carx.datatransfer;

public interface AsyncResponse {
    void processFinish(String output);
}
