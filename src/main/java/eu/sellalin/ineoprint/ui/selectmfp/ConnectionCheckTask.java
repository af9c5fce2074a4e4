/*
 * Checks in the background whether a host accepts a connection on a port within a timeout, then
 * stores the result and hands it to an optional callback. doInBackground runs the reachability
 * test, and onPostExecute records it in connected and notifies the callback, so isConnected reads
 * false until the task has finished.
 */
package eu.sellalin.ineoprint.ui.selectmfp;

import android.text.TextUtils;

import eu.sellalin.ineoprint.common.Util;
import eu.sellalin.ineoprint.ui.common.PSMAsyncTask;
import eu.sellalin.ineoprint.ui.log.Logger;

/**
 * プリンタ接続確認タスククラス.
 */
public class ConnectionCheckTask extends PSMAsyncTask<Void, Void, Boolean> {

  /**
   * TAG名
   */
  private static final String TAG = ConnectionCheckTask.class.getSimpleName();

  /**
   * IPアドレス
   */
  String host;

  /**
   * ポート
   */
  int port;

  /**
   * タイムアウト時間
   */
  int timeout;

  /**
   * 接続結果
   */
  boolean connected = false;

  /**
   * 接続結果を通知するコールバック.
   */
  ConnectionCallback callback = null;

  /**
   * コンストラクタ
   */
  ConnectionCheckTask(String host, int port, int timeoutInSeconds) {
    // This constructor leaves callback null, so the result can be read only through isConnected.
    this.host = host;
    this.port = port;
    this.timeout = timeoutInSeconds;
  }

  /**
   * コンストラクタ
   * @param callback 接続結果を受け取るコールバック
   * @param host ホスト名
   * @param port ポート番号
   * @param timeoutInSeconds タイムアウト時間
   */
  public ConnectionCheckTask(String host, int port,
      int timeoutInSeconds, ConnectionCallback callback)
  {
    this (host, port, timeoutInSeconds);
    this.callback = callback;
  }


  /**
   * 接続結果を返す
   * @return 接続できた場合はtrue。されなかった場合はfalse
   */
  public boolean isConnected() {
    return this.connected;
  }

  @Override
  protected Boolean doInBackground(Void... voids) {
  
    String ip = this.host;
    int p = this.port;
    int to = this.timeout;
  
    boolean ret = false;
    
    // An empty or null host skips the network call and yields false; the timeout is passed on
    // unchanged, in seconds.
    if (!TextUtils.isEmpty(ip)) {
      Logger.logDebug(TAG, "isConnected start. ip=" + ip +", port=" + p + ", timeout=" + to);
      ret = Util.isHostReachable(ip, p, to);
      Logger.logDebug(TAG, "isConnected end. isConnected=" + ret);
    }
    return ret;
  }
  
  /**
   * 接続結果を保持し、コールバックに通知する
   * @param connected 接続結果
   */
  @Override
  protected void onPostExecute(Boolean connected) {
    super.onPostExecute(connected);
    // Stored before the callback runs, so isConnected already returns the new result inside
    // onConnectionResult.
    this.connected = connected;
    
    if (this.callback != null) {
      this.callback.onConnectionResult(this.connected);
    }
  }
  
  /**
   * 接続結果を返すコールバックのインターフェース
   *
   */
  public static interface ConnectionCallback {
    public void onConnectionResult(boolean connected);
  }
}
