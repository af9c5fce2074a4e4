/*
 * Base activity for mail-body screens that print a message and its attachments. It shows a
 * non-cancelable spinner through the legacy showDialog and onCreateDialog path, handing the
 * message and task over in fields that exist only for that call. A handler task is scheduled in
 * onResume, removed in onPause and cleared in onDestroy, repeating only while a print job is set.
 * Helpers prepare printing: an HTML style wrapper, a file name builder, a WebView capture with
 * retries, a WebView reset, and an attachment check that either shows each error at once or
 * collects it as ErrorDialogInfo for later.
 */
package eu.sellalin.ineoprint.ui.mail;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Picture;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.common.Util;
import eu.sellalin.ineoprint.ui.common.AttachmentItem;
import eu.sellalin.ineoprint.ui.common.CancelCallback;
import eu.sellalin.ineoprint.ui.common.CancelableProgressDialog;
import eu.sellalin.ineoprint.ui.common.ErrorDialogHelper;
import eu.sellalin.ineoprint.ui.common.PSMFragmentActivity;
import eu.sellalin.ineoprint.ui.common.PSMRunnable;
import eu.sellalin.ineoprint.ui.common.Validatable;
import eu.sellalin.ineoprint.ui.data.ParamHolder;
import eu.sellalin.ineoprint.ui.log.AppUtility;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class BaseMailBodyActivity extends PSMFragmentActivity {
  protected final int bufferSize = 4096;

  /**
   * onCreate assigns a fresh Handler to this field again, so tasks are posted through the Handler
   * made at that point.
   */
  private Handler handler = new Handler();
  private ProgressUpdateTask updateTask = new ProgressUpdateTask();
  private CancelCallback printJob = null;
  /**
   * This field and pendingTask hold values only while showDialog(0) runs onCreateDialog;
   * showProgressDialog sets them before that call and clears them after it.
   */
  private String dialogMessage = null;
  private Validatable pendingTask = null;
  /**
   * Set in onCreateDialog, read to tell whether the spinner is visible, and reset by
   * dismissProgressDialog.
   */
  private AlertDialog progressDialog = null;
  
  protected final static int[] codes = new int[] {3, 4, 5, 6, 7};
  
  protected AlertDialog activeDialog = null;
  
  Handler uiHandler = new Handler();
  ArrayList<Runnable> pendingRunnables = new ArrayList<Runnable>();
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    handler = new Handler();
  }
  
  @Override
  protected void onDestroy() {
    super.onDestroy();
    stopUpdates();
  }
  
  @Override
  protected void onPause() {
    super.onPause();
    pauseUpdates();
  }
  
  @Override
  protected void onResume() {
    super.onResume();
    startUpdates();
  }
  
  /**
   * Ids 0 and 1 build the same non-cancelable spinner from the handed-over fields. Any other id
   * returns null and also sets progressDialog to null. The cast works because ProgressDialog
   * extends AlertDialog.
   */
  @Override
  protected Dialog onCreateDialog(int id) {
    Dialog dialog = null;
    switch (id) {
    case 0:
      dialog = new CancelableProgressDialog(this, pendingTask, false);
      ((ProgressDialog)dialog).setProgressStyle(ProgressDialog.STYLE_SPINNER);
      ((ProgressDialog)dialog).setMessage(dialogMessage);
      ((ProgressDialog)dialog).setCancelable(false);
      break;
    case 1:
      dialog = new CancelableProgressDialog(this, pendingTask, false);
      ((ProgressDialog)dialog).setProgressStyle(ProgressDialog.STYLE_SPINNER);
      ((ProgressDialog)dialog).setMessage(dialogMessage);
      ((ProgressDialog)dialog).setCancelable(false);
      break;
    default:
      break;
    }
    
    progressDialog = (AlertDialog) dialog;
    return dialog;
  }
  
  /**
   * showDialog calls onCreateDialog synchronously only while no dialog is cached for id 0.
   * dismissProgressDialog removes the cached dialog, so the next call builds a new one with the
   * new message.
   */
  public void showProgressDialog(String message, Validatable validatable) {
    dialogMessage = message;
    pendingTask = validatable;
    showDialog(0);
    pendingTask = null;
    dialogMessage = null;
  }
  
  public void dismissProgressDialog() {
    // Acts only while the dialog is on screen; a created but hidden dialog stays cached under id
    // 0.
    if (isProgressDialogShowing() == true) {
      this.removeDialog(0);
      
      progressDialog = null;
    }
  }
  
  public boolean isProgressDialogShowing() {
    return progressDialog != null && progressDialog.isShowing();
  }
  
  
  public void onBooleanResult(Boolean result) {
    
  }
  
  /**
   * While printJob is set, each run calls onCancel on it and reposts itself every 1000 ms;
   * super.end() runs on every pass.
   */
  private class ProgressUpdateTask extends PSMRunnable {
    
    @Override
    public void run() {
      if (printJob != null) {
        printJob.onCancel();
        handler.postDelayed(this, 1000);
      }
      super.end();
    }
  }
  
  
  public void startUpdates() {
    handler.postDelayed(updateTask, 1000);
  }
  
  /**
   * Does nothing unless a print job is set; the job is kept, so startUpdates in onResume schedules
   * the loop again.
   */
  public void pauseUpdates() {
    if (printJob != null) {
      updateTask.end();
      handler.removeCallbacks(updateTask);
    }
  }
  
  /**
   * Like pauseUpdates, but it also clears printJob, so a later run of the task neither calls
   * onCancel nor reposts itself.
   */
  public void stopUpdates() {
    if (printJob != null) {
      updateTask.end();
      handler.removeCallbacks(updateTask);
      printJob = null;
    }
  }
  
  /**
   * Appends the style block after the given HTML, not inside a head element. The body is fixed at
   * 1080px wide, and body and table both use 18pt text. A null argument throws a
   * NullPointerException from the StringBuffer constructor.
   */
  protected String wrapWithPrintStyle(String htmlText) {
    StringBuffer buffer = new StringBuffer(htmlText)
    .append("\n<style type=\"text/css\">\n")
    .append("body{\n")
    .append("font-family:\"Hiragino Kaku Gothic ProN W3\";\n")
    .append("font-size:18.0pt;\n")
    .append("width:1080px;\n")
    .append("margin:0in;\n")
    .append("margin-bottom:.0001pt;\n")
    .append("margin-top:0px;\n")
    .append("margin-left:0pt;\n")
    .append("text-align:left;\n")
    .append("color:black;\n")
    .append("}\n")
    
    .append("table{\n")
    .append("font-family:\"Hiragino Kaku Gothic ProN W3\";\n") 
    .append("font-size:18pt;\n")
    .append("margin:0in;\n")
    .append("margin-bottom:.0001pt;\n")
    .append("margin-top:0px;\n")
    .append("margin-left:0pt;\n")
    .append("text-align:left;\n")
    .append("color:black;\n")
    .append("}")
    .append("</style>");
    return buffer.toString();
  }
  
  protected void deleteDirectory(String path) {
    File dir = new File(path);
    if (dir.exists() == true) {
      // Pass the path as a single argument so spaces cannot split it into several targets
      String[] cmd = {"rm", "-r", path};
      // exec only starts the process and does not wait for it, so the directory may still exist
      // when this method returns; start failures are ignored.
      Runtime runtime = Runtime.getRuntime();
      try {
        @SuppressWarnings("unused")
        Process proc = runtime.exec(cmd);
      } catch (IOException e) {
      }
    }
  }
  /**
   * A null title, or one that strips to nothing, gives "ineoPRINTMail_NoSubject"; any other title
   * is prefixed after forbidden symbols are removed.
   */
  protected String buildMailFileName(String title) {
    String fileName;
    if(title!=null) {
      fileName = AppUtility.stripForbiddenSymbols(title);
      if(fileName.length()<=0) {
        fileName = "NoSubject";
      }
    } else {
      fileName = "NoSubject";
    }
    fileName = "ineoPRINTMail_" + fileName;
    return fileName;
  }

  /**
   * Sleeps on the calling thread. With retryCnt starting at 5 there are at most 6 captures and 5
   * pauses of 200 ms, which is 1000 ms of sleep. After the last try it returns the picture even if
   * it is empty, and it returns null if interrupted.
   */
  protected Picture capturePictureWithRetry(WebView webView) {
    int retryCnt = 5;
    Picture picture = null;
    while (true) {
      picture = webView.capturePicture();
      if (picture != null && picture.getWidth() != 0 && picture.getHeight() != 0) {
        return picture;
      }
      if ( retryCnt ==0 ) {
        return picture;
      }

      try {
        Thread.sleep(200);
      } catch (InterruptedException e) {
        e.printStackTrace();
        return null;
      }
      --retryCnt;
    }
  }
  
  
  protected boolean checkAttachable(
      Context context,
      ArrayList<AttachmentItem> attachments,
      ParamHolder holder, String title) {
    // A null error list makes every failure show its dialog at once.
    return checkAttachableToList(context, attachments, holder,title , null);
  }
  
  protected boolean checkAttachableToList(
          Context context,
          ArrayList<AttachmentItem> attachments,
          ParamHolder holder, String title, ArrayList<Object> errorList) {
    
    // Returns true only when the list is not empty, no attachment is excluded, and getPrintMode
    // returns 0. Each failing path records or shows exactly one error.
    boolean ret = false;
    String err = "";

    if (attachments == null || attachments.size() == 0) {
      if (errorList != null) {
        errorList.add(new ErrorDialogInfo(context, R.string.common_err_print_notsupported_file_not_ext, null));
      }
      else {
        ErrorDialogHelper helper = new ErrorDialogHelper();
        helper.showErrorDialogById(context, R.string.common_err_print_notsupported_file_not_ext, null);
      }
      return ret;
    }
    
    // Attachments that cannot be printed
    ArrayList<AttachmentItem> filterAttach  = Util.getInstance().excludeFormats(attachments, holder);
    // Only the first excluded attachment is reported, however many were filtered out.
    if (filterAttach.size() > 0) {
      AttachmentItem attachment = filterAttach.get(0); 
      String attachExt = Util.getFileExtension(attachment.getName());
      // Without an extension the generic message is used, with no listener. Otherwise the
      // extension is put into the message and a DismissDialogListener is attached.
      if (attachExt.length() == 0) {
        if (errorList != null) {
          errorList.add(new ErrorDialogInfo(context, R.string.common_err_print_notsupported_file_not_ext, null));
        }
        else {
          ErrorDialogHelper helper = new ErrorDialogHelper();
          helper.showErrorDialogById(context, R.string.common_err_print_notsupported_file_not_ext, null);
        }
        return ret;
      }
      else {
        err = String.format(context.getString(R.string.common_err_print_notsupported_file), attachExt);
      }
      
      DialogInterface.OnClickListener listener = new DismissDialogListener(this);
      if (errorList != null) {
        errorList.add(new ErrorDialogInfo(context, err, listener));
      }
      else {
        ErrorDialogHelper helper = new ErrorDialogHelper();
        helper.showErrorDialog(context, err, listener);
      }
      
      return ret;
    } else {

      int retChk = Util.getInstance().getPrintMode(attachments);
      // A result of 1 means low disk space; any other nonzero value is treated as an oversized
      // file.
      if (retChk != 0) {
        int errId = R.string.common_err_common_file_size_over;
        if (retChk == 1) {
          // 十分なディスク空き容量がない場合
          errId = R.string.common_err_common_no_disk_space;
        }

        if (errorList != null) {
          errorList.add(new ErrorDialogInfo(context, errId, null));
        } else {
          ErrorDialogHelper helper = new ErrorDialogHelper();
          helper.showErrorDialogById(context, errId, null);
        }

        return ret;
      } else {
        ret = true;
      }
    }
    
    return ret;
  }
  
  /**
   * Holds one deferred error dialog. Exactly one of message and messageResId is used, and show()
   * picks the string form whenever message is not null.
   */
  public static class ErrorDialogInfo {
    public Context context;
    public String message;
    public DialogInterface.OnClickListener listener;
    public int messageResId;
    
    public ErrorDialogInfo(Context context, String message, DialogInterface.OnClickListener listener) {
      this.context = context;
      this.message = message;
      this.listener = listener;
      // -1 marks that the message string is used instead of a resource id.
      this.messageResId = -1;
    }
    
    public ErrorDialogInfo(Context context, int messageResId, DialogInterface.OnClickListener listener) {
      this.context = context;
      this.message = null;
      this.listener = listener;
      this.messageResId = messageResId;
    }
    
    public void show() {
      if (message == null) {
        ErrorDialogHelper helper = new ErrorDialogHelper();
        helper.showErrorDialogById(context, messageResId, listener);
      }
      else {
        ErrorDialogHelper helper = new ErrorDialogHelper();
        helper.showErrorDialog(context, message, listener);
      }
    }
  }

  protected void dismissBodyDialog() {
    // Clears activeDialog only if it was showing; a hidden dialog stays referenced.
    if (activeDialog != null && activeDialog.isShowing()) {
      activeDialog.dismiss();
      activeDialog = null;
    }
  }

  @SuppressWarnings("deprecation")
  protected void clearWebViewLegacy(WebView webView) {
    // clearView is called only below API level 18 (JELLY_BEAN_MR2); on newer systems this method
    // does nothing.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
      webView.clearView();
    }
  }
  
  /**
   * Callers must use the returned view. If webView is a child of parent, it is replaced at the
   * same index by a new WebView with the old width (0 if not yet laid out) and full height, which
   * drops its content and id. Otherwise the layout's print_webview is used.
   */
  protected WebView prepareWebView(WebView webView, ViewGroup parent) {
    int childIndex = parent.indexOfChild(webView);
    
    if (childIndex >= 0) {
      int width = webView.getWidth();
      WebView newWebView = new WebView(this);
      newWebView.setLayoutParams(new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.FILL_PARENT));
      
      parent.removeViewAt(childIndex);
      parent.addView(newWebView, childIndex);
      
      webView = newWebView;
    } 
    else {
      webView = (WebView) findViewById(R.id.print_webview);
    }
    
    // Deletes the cached files too and turns off caching, so each load fetches the content again.
    webView.clearCache(true);
    
    WebSettings settings = webView.getSettings();
    
    settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
    
    return webView;
  }
  
}
