package com.xm.gorilla.update;

/**
 * Callback interface for update checks and downloads.
 */
public interface UpdateCallback {
	/**
	 * Update progress
	 * 
	 * @param progress
	 *            Update progress
	 * @param finished
	 *            Download is finished
	 */
	public void onProgressChanged(int progress, boolean finished);

	/**
	 * Called when the file download has finished.
	 */
	public void onFileDownloadFinish(int status, String filePath, String newversionName);

	/**
	 * Download status changes, eg. DOWNLOADING、PAUSE and so on.
	 * 
	 * @param status
	 *            new download status
	 */
	public void onDownloadStatusChange(int status);

	/**
	 * Download error
	 * 
	 * @param error
	 *            error text
	 */
	public void onDownloadFail(String error);

	/**
	 * Get the File name
	 * 
	 * @param fileName
	 *            File name
	 * @param length
	 *            the length of the file
	 */
	public void onGetFileNameAndSize(String fileName, int length);

	/**
	 * Reports whether the installed app is the newest version; versionName is the version being
	 * compared against.
	 */
	public void onCheckAPPVersionIsNew(boolean isnew, String versionName, String BAC);

	/**
	 * Called once feedback has been submitted, with the version name it applies to.
	 */
	public void onSubmitFeedBackSuccess(String versionName);

	/**
	 * Generic failure path for checks and submissions, separate from onDownloadFail.
	 */
	public void onFail(String err);
}
