package eu.sellalin.ineoprint.ui.storage;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.text.InputFilter;
import android.text.InputType;
import android.widget.EditText;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.common.EditTextEx;
import eu.sellalin.ineoprint.ui.log.SimpleLog;

/**
 * Builds either an alert dialog or a progress dialog from properties set beforehand through one of
 * the setProperty overloads. This object is the click listener of every button it adds, and it
 * forwards each press to the listener objects with callbackTarget as the key.
 */
public class DialogUtil implements DialogInterface.OnClickListener {
	
	/** dialog type */
	public enum AlertDialogType {
		/** only display OK button */
		DIALOG_TYPE_OK,
		/** only display Cancel button */
		DIALOG_TYPE_CANCEL,
		/** display both OK and Cancel button */
		DIALOG_TYPE_OK_CANCEL,
		/** only display Yes button */
		DIALOG_TYPE_YES,
		/** display No button */
		DIALOG_TYPE_NO,
		/** only display Yes-No button */
		DIALOG_TYPE_YES_NO,
		/** display OK and Cancel buttons with a text field */
		DIALOG_TYPE_EDIT,
		/** display OK and Cancel buttons with a password field */
		DIALOG_TYPE_PASSWORD
	}
	
	/**
	 * Buttons shown on the progress dialog.
	 */
	public enum ProgressDialogType {
		/** no button */
		DIALOG_TYPE_NONE,
		/** Cancel button */
		DIALOG_TYPE_CANCEL
	}
	
	/**
	 * Dialog icon. ICON_NONE maps to 0, and no icon is then set.
	 */
	public enum IconType{
		ICON_NONE,
		ICON_INFO,	// info icon
		ICON_ALRET	// warning icon
	}
	
	/**
	 * Context
	 */
	private Context context = null;
	
	/**
	 * callback target object
	 */
	Object callbackTarget = null;
	
	/**
	 * alert dialog
	 */
	AlertDialog alertDialog = null;
	
	/** dialog type */
	private AlertDialogType alertDialogType = null;
	
	/**
	 * Created on the first createProgressDialog call and reused by every later call.
	 */
	private ProgressDialog progressDialog = null;
	
	/** dialog type */
	private ProgressDialogType progressDialogType = null;
	
	/** icon type*/
	private IconType iconType = null;
	
	/** title string */
	private String title = null;
	
	/** message string */
	private String message = null;
	
	/** whether touch(click and drag) is allowed outside the dialog to cancel it. */
	private boolean cancelableOnTouchOutside = false;
	
	/** YES/NO dialog callback handler. */
	private DialogActionListener callback = null;
	
	/**
	 * Callback for EDIT and PASSWORD dialogs. It receives the entered text when the positive
	 * button is pressed.
	 */
	private InputDialogCallback inputCallback = null;
	
	/** input dialog site (use YES/NO dialog text input) */
	private EditText editText = null;
	
	/** content string of input dialog (use YES/NO dialog text input) */
	private String defaultText = null;
	
	/** input dialog input max length (use YES/NO dialog text input. If 0 sets no limit) */
	private int maxLength = 0;
	
	/** whether cancel is allowed while a progress dialog is displayed */
	private boolean cancelable = true;
	
	
	/**
	 * Marks a label resource as not given, so the default label of the dialog type is used.
	 */
	private static int UNSET_VALUE=-1;
	
	/**
	 * Only the eight-argument setProperty assigns these. The other overloads leave the previous
	 * values in place, so an override carries over when this object is reused.
	 */
	private int positiveLabelRes = UNSET_VALUE;
	private int negativeLabelRes = UNSET_VALUE;
	
	
	public static String PATH_SEPARATOR = "/";
	
	/**
	 * con is used to build the dialogs and the text field. obj is handed back unchanged as the key
	 * of every callback.
	 */
	public DialogUtil(Context con, Object obj)
	{
		SimpleLog.debugLog("DialogUtil", "DialogUtil In");
		
		this.context = con;
		callbackTarget = obj;
		
		SimpleLog.debugLog("DialogUtil", "DialogUtil Out End");
		
	}
	
	/**
	 * set all necessary properties to show a alert dialog.
	 * @param dialogType The type of this dialog.
	 * 
	 * @param title The title of this dialog. If it is null, the title will not display.
	 * 
	 * @param message The message this dialog.
	 * 
	 * @param cancelableOnTouchOutside Whether touch(click and drag) is allowed outside the dialog to cancel it.
	 * 
	 * @param listenerClass This is YES/NO dialog callback handler, If it is otherwise, please assign null.
	 */
	public void setProperty(AlertDialogType dialogType,
							IconType iconType,
							String title, 
							String message,
							boolean cancelableOnTouchOutside,
							DialogActionListener listenerClass){
		SimpleLog.debugLog("DialogUtil", "setProperty In");

		this.alertDialogType = dialogType;
		this.iconType = iconType;
		this.title = title;
		this.message = message;
		this.cancelableOnTouchOutside = cancelableOnTouchOutside;
		this.callback = listenerClass;

		SimpleLog.debugLog("DialogUtil", "setProperty Out End");
	}
	
	/**
	 * set all necessary properties to show a alert dialog.
	 * @param dialogType The type of this dialog.
	 * 
	 * @param title The title of this dialog. If it is null, the title will not display.
	 * 
	 * @param message The message this dialog.
	 * 
	 * @param cancelableOnTouchOutside Whether touch(click and drag) is allowed outside the dialog to cancel it.
	 * 
	 * @param listenerClass This is YES/NO dialog callback handler, If it is otherwise, please assign null.
	 * 
	 * @param positiveLabelRes String resource of the positive button label.
	 * 
	 * @param negativeLabelRes String resource of the negative button label.
	 */
	public void setProperty(AlertDialogType dialogType,
							IconType iconType,
							String title, 
							String message,
							boolean cancelableOnTouchOutside,
							DialogActionListener listenerClass,
							int positiveLabelRes,
							int negativeLabelRes
							){
		
		SimpleLog.debugLog("DialogUtil", "setProperty In");

		this.alertDialogType = dialogType;
		this.iconType = iconType;
		this.title = title;
		this.message = message;
		this.cancelableOnTouchOutside = cancelableOnTouchOutside;
		this.callback = listenerClass;
		this.positiveLabelRes = positiveLabelRes;
		this.negativeLabelRes = negativeLabelRes;

		SimpleLog.debugLog("DialogUtil", "setProperty Out End");
	}
	
	
	/**
	 * set all necessary properties to show the input dialog.
	 * @param dialogType The type of this dialog.
	 * 
	 * @param title The title of this dialog. If it is null, the title will not display.
	 * 
	 * @param message The message this dialog.
	 * 
	 * @param cancelableOnTouchOutside Whether touch(click and drag) is allowed outside the dialog to cancel it.
	 * 
	 * @param inputCallback This is EDIT dialog callback handler, If it is otherwise, please assign null.
	 */
	public void setProperty(AlertDialogType dialogType,
							IconType iconType,
							String title, 
							String message,
							boolean cancelableOnTouchOutside,							
							InputDialogCallback inputCallback){

		SimpleLog.debugLog("DialogUtil", "setProperty In");

		this.alertDialogType = dialogType;
		this.iconType = iconType;
		this.title = title;
		this.message = message;
		this.cancelableOnTouchOutside = cancelableOnTouchOutside;
		
		// Resets the default text and the length limit, so a text field set up through this
		// overload starts empty and has no limit.
		this.defaultText = null;
		this.maxLength = 0;
		this.inputCallback = inputCallback;

		SimpleLog.debugLog("DialogUtil", "setProperty Out End");
	}
	
	/**
	 * Set all necessary properties to show the input dialog from entering the password.
	 * @param dialogType The type of this dialog.
	 * 
	 * @param title The title of this dialog. If it is null, the title will not display.
	 * 
	 * @param message The message this dialog.
	 * 
	 * @param cancelableOnTouchOutside Whether touch(click and drag) is allowed outside the dialog to cancel it.
	 * 
	 * @param defaultText Contents of the input field of default.
	 * 
	 * @param maxLength Maximum entry length of the input field (0 for no limit).
	 * 
	 * @param inputCallback This is EDIT dialog callback handler. If it is otherwise, please assign null.
	 */
	public void setProperty(AlertDialogType dialogType,
							IconType iconType,
							String title, 
							String message,
							boolean cancelableOnTouchOutside,
							String defaultText,
							int maxLength,
							InputDialogCallback inputCallback){

		SimpleLog.debugLog("DialogUtil", "setProperty In");

		this.alertDialogType = dialogType;
		this.iconType = iconType;
		this.title = title;
		this.message = message;
		this.cancelableOnTouchOutside = cancelableOnTouchOutside;
		
		// A maxLength of 0 adds no limit. A null defaultText leaves the field empty.
		this.defaultText = defaultText;
		this.maxLength = maxLength;
		this.inputCallback = inputCallback;

		SimpleLog.debugLog("DialogUtil", "setProperty Out End");
	}
	
	
	/**
	 * Set all necessary properties to show the progress dialog.
	 * @param message The message this dialog.
	 * 
	 * @param cancelableOnTouchOutside Whether touch(click and drag) is allowed outside the dialog to cancel it.
	 * 
	 * @param listenerClass This is Progress dialog callback handler. If it is otherwise, please assign null.
	 * 
	 * @param cancelable Whether cancel is allowed while the progress dialog is displayed.
	 */
	public void setProperty(ProgressDialogType progressType,
							IconType iconType,
							String title,
							String message,
							boolean cancelableOnTouchOutside,
							DialogActionListener listenerClass,
							boolean cancelable){

		SimpleLog.debugLog("DialogUtil", "setProperty In");
		
		// Stored before delegating. The flag only takes effect on a dialog without a Cancel button
		// (see createProgressDialog and createAlertDialog).
		this.cancelable = cancelable;
		
		setProperty(progressType,iconType,title,message, cancelableOnTouchOutside, listenerClass);

		SimpleLog.debugLog("DialogUtil", "setProperty Out End");
	}
	
	
	/**
	 * Set all necessary properties to show the progress dialog.
	 * @param message The message this dialog.
	 * 
	 * @param cancelableOnTouchOutside Whether touch(click and drag) is allowed outside the dialog to cancel it.
	 * 
	 * @param listenerClass This is Progress dialog callback handler. If it is otherwise, please assign null.
	 */
	public void setProperty(ProgressDialogType progressDialogType,
										IconType iconType,
										String title,
										String message,
										boolean cancelableOnTouchOutside,
										DialogActionListener listenerClass){

		SimpleLog.debugLog("DialogUtil", "setProperty In");

		// Leaves alertDialogType untouched. If an earlier call set it, a positive press also runs
		// the alert-type branch in onClick.
		this.progressDialogType = progressDialogType;
		this.iconType = iconType;
		this.title = title;
		this.message = message;
		this.cancelableOnTouchOutside = cancelableOnTouchOutside;
		this.callback = listenerClass;

		SimpleLog.debugLog("DialogUtil", "setProperty Out End");
	}
	
	/**
	 * Create the goal of a Alert dialog.
	 */
	public AlertDialog createAlertDialog()
	{

		// Each call builds a new AlertDialog and replaces alertDialog. EDIT and PASSWORD get a new
		// text field, so earlier input is not kept.
		SimpleLog.debugLog("DialogUtil", "create In");

		int resPositiveId = 0;
		int resNegativeId = 0;
		boolean positiveReserved = false;
		boolean negativeReserved = false;
		boolean needEditText = false;

		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
		
		// set the icon
		if (iconType != null) {
			// getIconType returns 0 for ICON_NONE, and 0 is never passed to setIcon.
			int iconId=getIconType(iconType);
			if(iconId!=0)
				dialogBuilder.setIcon(iconId);
		}
		
		// set title if necessary.
		if (title != null) {
			dialogBuilder.setTitle(title);
		}
		
		// set message.
		if (message != null) {
			dialogBuilder.setMessage(message);
		}
		
		// Maps each type to its buttons. A null type adds no buttons unless the label overrides
		// below are set.
		if (alertDialogType ==  AlertDialogType.DIALOG_TYPE_OK) {
			positiveReserved = true;
			resPositiveId = R.string.confirm_dlg_positive_btn;
		}
		else if (alertDialogType ==  AlertDialogType.DIALOG_TYPE_CANCEL) {
			negativeReserved = true;
			resNegativeId = R.string.confirm_dlg_negative_btn;
		}
		else if (alertDialogType ==  AlertDialogType.DIALOG_TYPE_OK_CANCEL) {
			negativeReserved = true;
			resNegativeId = R.string.confirm_dlg_negative_btn;
			positiveReserved = true;
			resPositiveId = R.string.confirm_dlg_positive_btn;
		}
		else if (alertDialogType ==  AlertDialogType.DIALOG_TYPE_YES) {
			positiveReserved = true;
			resPositiveId = R.string.dialog_yes;
		}
		else if (alertDialogType ==  AlertDialogType.DIALOG_TYPE_NO) {
			negativeReserved = true;
			resNegativeId = R.string.dialog_no;
		}
		else if (alertDialogType ==  AlertDialogType.DIALOG_TYPE_YES_NO) {
			negativeReserved = true;
			resNegativeId = R.string.dialog_no;
			positiveReserved = true;
			resPositiveId = R.string.dialog_yes;
		}
		else if (alertDialogType ==  AlertDialogType.DIALOG_TYPE_EDIT) {
			negativeReserved = true;
			resNegativeId = R.string.confirm_dlg_negative_btn;
			positiveReserved = true;
			resPositiveId = R.string.confirm_dlg_positive_btn;
			needEditText = true;
		}
		else if (alertDialogType ==  AlertDialogType.DIALOG_TYPE_PASSWORD) {
			negativeReserved = true;
			resNegativeId = R.string.confirm_dlg_negative_btn;
			positiveReserved = true;
			resPositiveId = R.string.confirm_dlg_positive_btn;
			needEditText = true;
		}
		// An override adds the button even when the type has none. For example, DIALOG_TYPE_OK
		// with negativeLabelRes set gets a second button.
		if( positiveLabelRes != UNSET_VALUE ){
			positiveReserved = true;
			resPositiveId = positiveLabelRes;
		}
		
		if( negativeLabelRes != UNSET_VALUE ){
			negativeReserved =true;
			resNegativeId = negativeLabelRes;
		}
		
		
		if( positiveReserved ){
			dialogBuilder.setPositiveButton(resPositiveId,this);
		}
		
		if( negativeReserved ){
			dialogBuilder.setCancelable(true);
			dialogBuilder.setNegativeButton(resNegativeId,this);
		}
		else {
			// Without a negative button, the builder keeps its default cancelable setting. Only an
			// already created progress dialog receives the cancelable flag.
			if( progressDialog != null ){
				progressDialog.setCancelable(cancelable);
			}
		}
		
		// The field is built here because its input type depends on alertDialogType.
		if( needEditText ){
			setupEditText();
			dialogBuilder.setView(editText);
		}
		
		
		// Handle the back key.
		dialogBuilder.setOnKeyListener(new DialogBackKeyListener(this));
		
		alertDialog = dialogBuilder.create();
		
		// Applied to the created dialog, since AlertDialog.Builder has no setter for this.
		alertDialog.setCanceledOnTouchOutside(cancelableOnTouchOutside);
		
		SimpleLog.debugLog("DialogUtil", "create Out End");

		return alertDialog;
	}
	
	/**
	 * Create Progress dialog instance.
	 * 
	 */
	
	public ProgressDialog createProgressDialog()
	{
		// The same ProgressDialog is reused, so a null title, message or icon keeps whatever an
		// earlier call set.
		SimpleLog.debugLog("DialogUtil", "create In");

		boolean cancelDefined = false;
		int resCancelId = 0;
		
		if(progressDialog == null){
			SimpleLog.debugLog("DialogUtil","showProgressDialog mProgressDialog == null");
			progressDialog = new ProgressDialog(context);
		}
		
		// set the icon
		if (iconType != null) {
			int icon=getIconType(iconType);
			if( icon!=0 )
				progressDialog.setIcon(icon);
		}
		
		// set title if necessary.
		if (title != null) {
			progressDialog.setTitle(title);
		}
		
		// set message.
		if (message != null) {
			progressDialog.setMessage(message);
		}
	
		if( progressDialogType == ProgressDialogType.DIALOG_TYPE_NONE ){
			cancelDefined = false;
		}
		else if (progressDialogType ==  ProgressDialogType.DIALOG_TYPE_CANCEL) {
			cancelDefined = true;
			resCancelId = R.string.confirm_dlg_negative_btn;
		}

		

		// Null until the main process has run onCreate. getString below would then fail.
		Resources resources = KMAppApplicationBase.getResource();
		
		if( cancelDefined ){
			progressDialog.setCancelable(true);
			// The single-label setButton assigns the positive button. This is why onClick handles
			// the progress Cancel under BUTTON_POSITIVE.
			progressDialog.setButton(resources.getString(resCancelId), this);
		}
		else {
			// Without a Cancel button, the cancelable value from setProperty decides whether the
			// dialog may be cancelled.
			progressDialog.setCancelable( cancelable );
			

		}

		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setOnKeyListener(new DialogCancelKeyListener(this));
		progressDialog.setCanceledOnTouchOutside(cancelableOnTouchOutside);
		return progressDialog;
	
	}
	
	/*
	 * Called when button is pressed.
	 *
	 * @param dialog The alert dialog.
	 * @param which Button type pressed.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which){

		SimpleLog.debugLog("DialogUtil", "onClickIn");
	
		// Both types are checked because one instance can carry an alert type and a progress type
		// at the same time.
		if( which == DialogInterface.BUTTON_POSITIVE )
		{

			if (alertDialogType != null) {
				switch( alertDialogType ){
				case DIALOG_TYPE_OK:
					onOk(callbackTarget);
					break;
				// For CANCEL and NO types, a positive press (possible through positiveLabelRes) is
				// reported as negative.
				case DIALOG_TYPE_CANCEL:
					onNegative(callbackTarget);
					break;
				case DIALOG_TYPE_OK_CANCEL:
					onOk(callbackTarget);
					break;
				case DIALOG_TYPE_YES:
					onOk(callbackTarget);
					break;
				case DIALOG_TYPE_NO:
					onNegative(callbackTarget);
					break;
				case DIALOG_TYPE_YES_NO:
					onOk(callbackTarget);
					break;
				case DIALOG_TYPE_EDIT:
					// Without a text field, the press falls back to onOk. onOk reaches callback
					// only, not inputCallback.
					if (editText != null)
						onPositive(editText.getText().toString(), callbackTarget);
					else
						onOk(callbackTarget);
					break;
				case DIALOG_TYPE_PASSWORD:
					if (editText != null)
						onPositive(editText.getText().toString(), callbackTarget);
					else
						onOk(callbackTarget);
					break;
				}
			}
			if( progressDialogType != null ){
				switch( progressDialogType ){
				case DIALOG_TYPE_CANCEL:
					onNegative(callbackTarget);
					break;
				}
			}
		
		}else
		if (which == DialogInterface.BUTTON_NEGATIVE){
			// Every negative press goes to onNegative, whatever the dialog type.
			onNegative(callbackTarget);
		}

		SimpleLog.debugLog("DialogUtil", "onClick Out End");

	}
	
	private void setupEditText() {
		
		SimpleLog.debugLog("DialogUtil", "setEditTextIn");
		editText = new EditTextEx(context);
		editText.setText(editText.getText());
		editText.setInputType(getInputType(alertDialogType));
		
		if(defaultText != null){
			editText.setText(defaultText);
		}
		
		// 0 adds no filter. For example, maxLength 8 stops input at eight characters.
		if ( maxLength != 0 ){
			InputFilter[] FilterArray = new InputFilter[1];
			FilterArray[0] = new InputFilter.LengthFilter(maxLength);
			editText.setFilters(FilterArray);
		}

		editText.setOnFocusChangeListener(new SoftInputFocusListener(this));
		
		SimpleLog.debugLog("DialogUtil", "setEditText Out End");
		
	}

	/**
	 * Returns 0 for types that have no text field.
	 */
	private int getInputType(AlertDialogType typeId) {
		SimpleLog.debugLog("DialogUtil", "getInputType In");

		int inputType = 0;
		if (typeId == AlertDialogType.DIALOG_TYPE_EDIT){
			inputType = InputType.TYPE_CLASS_TEXT;
		} else if (typeId == AlertDialogType.DIALOG_TYPE_PASSWORD) {
			inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
		}

		SimpleLog.debugLog("DialogUtil", "getInputType Out End");

		return inputType;
	}
	
	private int getIconType(IconType iconType){
		
		SimpleLog.debugLog("DialogUtil", "getIconType In");

		int iconId = 0;
		
		if(iconType == IconType.ICON_NONE){
			;
		}
		else if(iconType == IconType.ICON_INFO){
			iconId = R.drawable.dialog_info;
		}
		else if(iconType == IconType.ICON_ALRET){
			iconId = R.drawable.dialog_attention;
		}
		
		SimpleLog.debugLog("DialogUtil", "getIconType Out End");

		return iconId;
	}
	
	 
	private void  onOk (Object  objKey) {

		SimpleLog.debugLog("DialogUtil", "onOk In");

		 if (callback != null) {
			 callback.onConfirm(objKey);
		  }
		SimpleLog.debugLog("DialogUtil", "onOk Out End");

	 }
	
	 private void  onPositive (String inputString, Object  objKey) {

		 SimpleLog.debugLog("DialogUtil", "onPositive In");

		 if (inputCallback != null) {
			 inputCallback.onConfirmWithText(inputString, objKey);
		  }
		 SimpleLog.debugLog("DialogUtil", "onPositive Out End");

	 }
	
	 /**
	  * Notifies both listeners. The input callback gets onConfirm here, and gets onCancel only
	  * from the back key.
	  */
	 private void  onNegative (Object  objKey) {

		 SimpleLog.debugLog("DialogUtil", "onNegativeIn");

		  if (callback != null) {
			  callback.onCancel(objKey);
		  }
		  if (inputCallback != null) {
			  inputCallback.onConfirm(objKey);
		  }

		 SimpleLog.debugLog("DialogUtil", "onNegative Out End");

	 }

	/**
	 * Called for the back key. The input callback receives onCancel, not onConfirm.
	 */
	final void onBackKeyEvent(Object objKey) {

		 SimpleLog.debugLog("DialogUtil", "onBackKeyEventIn");

		 if( callback != null ){
			 callback.onBackKeyEvent(objKey);
		  }
		  if (inputCallback != null) {
			  inputCallback.onCancel(objKey);
		  }

		 SimpleLog.debugLog("DialogUtil", "onBackKeyEvent Out End");

	 }
	
	/**
	 * Callbacks of EDIT and PASSWORD dialogs. objKey is the object given to the DialogUtil
	 * constructor.
	 */
	public interface InputDialogCallback {
		  public void onConfirmWithText(String text, Object objKey);
		  public void onConfirm(Object objKey);
		  public void onCancel(Object objKey);
	  }
	
	/**
	 * Callbacks of alert and progress dialogs. objKey is the object given to the DialogUtil
	 * constructor.
	 */
	public interface DialogActionListener 
	{
		  public void onConfirm(Object objKey);
		  public void onCancel(Object objKey);
		  public void onBackKeyEvent(Object objKey);
	  }


}
