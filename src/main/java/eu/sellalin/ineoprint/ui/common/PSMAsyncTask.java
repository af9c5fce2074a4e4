/*
 * Base AsyncTask that registers each running task with PSMFragmentActivity and releases it when
 * the task ends. activate starts the task on the shared thread-pool executor, so tasks run in
 * parallel rather than one after another, and then calls addInhibitor. onPostExecute and both
 * onCancelled overloads call removeInhibitor. Work to run after completion is queued in a lazily
 * created list, and subclasses run it in executePendingObject.
 */
package eu.sellalin.ineoprint.ui.common;

import android.os.AsyncTask;

import java.util.ArrayList;

///////////////////////////////////
// 非同期処理(AsyncTask)のbase
///////////////////////////////////

public abstract class PSMAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
	// 開始後に実施したい処理をオブジェクトとしてつみあげる。
	private ArrayList<Object> mPendingObjectArray = null;

	// 破棄済み判断フラグ
	private boolean mIsDestory = false;

	@SuppressWarnings("unchecked")
	public PSMAsyncTask<Params, Progress, Result> activate(final Params... params) {
		// As with any AsyncTask, activate may be called only once per instance; a second call
		// makes executeOnExecutor throw IllegalStateException.
		super.executeOnExecutor(THREAD_POOL_EXECUTOR, params);
		PSMFragmentActivity.addInhibitor(this);
		return this;
	}

	///////////////////////////////////
	// 処理後実行オブジェクトの実行(継承先で実装)
	protected void executePendingObject() {
	}


	///////////////////////////////////
	// 処理終了後
	@Override
	protected void onPostExecute(final Result result) {
		super.onPostExecute(result);
		// executePendingObject runs only if getPendingObjectArray was ever called, even when that
		// list is empty; a cancelled task never reaches this method.
		if( null != mPendingObjectArray ) {
			executePendingObject();
		}
		PSMFragmentActivity.removeInhibitor(this);
	}

	///////////////////////////////////
	// キャンセル時も処理終了と同様の扱い
	@Override
	protected void onCancelled() {
		super.onCancelled();
		PSMFragmentActivity.removeInhibitor(this);
	}

	@Override
	protected void onCancelled(final Result result) {
		super.onCancelled(result);
		PSMFragmentActivity.removeInhibitor(this);
	}

	///////////////////////////////////
	// finish状態か判断する
	public boolean isFinished() {
		return getStatus() == Status.FINISHED;
	}

	///////////////////////////////////
	// 破棄済みか判断する
	public boolean isDestroy(){
		return mIsDestory;
	}

	///////////////////////////////////
	// 処理破棄
	public void destroy() {
		mIsDestory = true;
		if( !isCancelled() ) {
			// cancel(true) also interrupts the worker thread if it is running; isDestroy returns
			// true from here on, even if the task had already finished.
			cancel(true);
		}
	}

	///////////////////////////////////
	// 処理後実行オブジェクト格納配列を取得(遅延初期化)
	public ArrayList<Object> getPendingObjectArray() {
		if( null == mPendingObjectArray ) {
			mPendingObjectArray = new ArrayList<Object>();
		}
		return mPendingObjectArray;
	}



}
