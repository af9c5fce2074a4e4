/*
 * Runs on the downloader's handler thread after the AsyncDownloader loop ends. Without cancel, it
 * passes the shared results list to onFinished. After a cancel or pause, it takes the current
 * entry, or the next queued one, and reports onCancelled2 only for SMB items, because cancel()
 * already reported other kinds itself.
 */
package eu.sellalin.ineoprint.ui.storage;

import eu.sellalin.ineoprint.ui.common.PSMRunnable;
import eu.sellalin.ineoprint.ui.storage.smb.SmbFile;
import eu.sellalin.ineoprint.ui.storage.smb.SmbFolder;

/**
 * 
 * ダウンロード終了タスククラス
 *
 */
class FinishTask extends PSMRunnable {
	final FileDownloader.AsyncDownloader owner;
	
	/**
	 * コンストラクタ
	 * @param asyncDownloader 非同期ダウンローダーオブジェクト
	 */
	FinishTask(final FileDownloader.AsyncDownloader asyncDownloader) {
		super();
		owner = asyncDownloader;
	}
	
	/** 
	 * {@inheritDoc}
	 */
	@Override
	public void run() {
		if (this.owner.cancelled == false) {
			this.owner.fileDownloader.callback.onFinished(this.owner.fileDownloader.downloadResults);
		} else {
			// If cancel came before any entry was taken, the first queued entry decides whether
			// this is an SMB cancel.
			if(this.owner.current == null && this.owner.queue != null && this.owner.queue.size() > 0) {
				this.owner.current = this.owner.queue.remove(0);
			}
			
			if (this.owner.current != null && this.owner.current.item != null && 
					(this.owner.current.item instanceof SmbFile ||
							this.owner.current.item instanceof SmbFolder)) {
				this.owner.fileDownloader.callback.onCancelled2(this.owner.fileDownloader);
			}
		}
		super.end();
	}
}
