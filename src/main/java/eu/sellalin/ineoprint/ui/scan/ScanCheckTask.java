/*
 * Decides in the background whether a scan is still in progress. Either isScanRunning's answer
 * from the manager or a connection task that has not yet reported counts as running. When neither
 * holds, the result path dismisses the controller's loading dialog.
 */
package eu.sellalin.ineoprint.ui.scan;

import eu.sellalin.ineoprint.ui.common.PSMAsyncTask;
import eu.sellalin.ineoprint.ui.log.Logger;

import jp.co.dalvolor.bgmanagerif.IBGManager;

class ScanCheckTask extends PSMAsyncTask {
  final ScanLoadController owner;
  final IBGManager manager;
  ScanCheckTask(ScanLoadController value1,
          IBGManager value2) {
      owner = value1;
      manager = value2;
  }
  @Override
  protected Object doInBackground(Object[] params) {
      return checkRunning((Void[])params);
  }
  @Override
  protected void onPostExecute(Object res) {
      onCheckResult((Boolean)res);
  }
  protected Boolean checkRunning(Void... v1) {
      boolean result = owner.isScanRunning(manager);
      // a pending connection also counts as running
      if ((!result) && (!(null == owner.activeLoader))) {
          result = true;
      }
      return result;
  }
  protected void onCheckResult(Boolean v1) {
      Logger.logInfo(ScanLoadController.logTag,
              "Scan Execute = " + v1);
      // Chains to the base onPostExecute, which the override above would otherwise skip.
      super.onPostExecute(v1);
      // dismiss dialog
      if (!v1) {
          this.owner.dismissLoading();
      }
  }
}
