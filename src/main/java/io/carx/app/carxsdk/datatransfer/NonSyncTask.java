package io.carx.app.carxsdk.datatransfer;

// Posts to the server without waiting on the reply
public class NonSyncTask extends DownloadApkTask {
}
