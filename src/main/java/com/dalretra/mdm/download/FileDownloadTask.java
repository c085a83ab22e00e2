package com.dalretra.mdm.download;

/**
 * One download of uexDownloaderMgr: execute(url, saveDir, threadSum, opCode).
 */
public class FileDownloadTask extends DownloadAsyncTask {

	/** Stops the transfer. */
	public void clear() {
		cancelTask();
	}
}
