/*
 * Runs one mail fetch through MailFactoryService and turns the service's flat list of strings back
 * into a MailMessage. fetchMails puts a new ServiceSession in a static field, then starts and
 * binds the service. MailServiceConnection then registers the session's callback and calls start.
 * The reply arrives on a binder thread and is posted to a ResultHandler on the main looper. The
 * handler decodes it with parseResult, gives it to the listener, then unbinds and stops the
 * service. The static session and connecting flag are shared with MailServiceConnection, and
 * setContext must be called before fetchMails.
 */
package eu.sellalin.ineoprint.ui.mail.service;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import eu.sellalin.ineoprint.common.Util;
import eu.sellalin.ineoprint.ui.mail.MailMessage;
import eu.sellalin.ineoprint.ui.mail.PsMailAccount;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MailFactoryClient{
	
	/**
	 * Eagerly created singleton; getInstance always returns this one object.
	 */
	private static final MailFactoryClient instance = new MailFactoryClient();
	
	Context context = null;
	/**
	 * Shared with MailServiceConnection, which sets it to null when the bind fails or the service
	 * disconnects; fetchMails and release also replace it.
	 */
	static ServiceSession session = null;
	/**
	 * True from connect until the handler processes a result or reset, or until the connection
	 * clears it after a failure.
	 */
	static boolean connecting = false;

	public void setContext(Context context) {
		this.context = context;
	}

	public static MailFactoryClient getInstance() {
		return instance;
	}
	
	
    /**
     * メールを取得する。
     * @param account
     * @param user
     * @param number
     * @param password
     * @param address
     * @param listener
     */
	public void fetchMails(PsMailAccount account,String user, int number, String password, 
			String address, MailFactoryListener listener) {
		// Each call replaces the static session, and MailServiceConnection checks it for null
		// before it runs the request.
		session = new ServiceSession();
		session.connect(context, new MailRequest(0,account,user,number,password,address), listener);
	}
	
	/**
	 * 非同期で現在処理中か否か。
	 * @return
	 */
	public static boolean isConnecting(){
		return connecting;
	}

	/**
	 * セッション破棄
	 * 
	 */
	public static void release(){
		// Does nothing when there is no session; otherwise it unbinds and stops the service
		// without calling the listener.
		if (session != null) {
			session.disconnect();
			session = null;
			connecting = false;
		}
	}

	/**
	 * ListでIPCできるようにしたMailMessageBeanをオブジェクトに復元
	 * @param result
	 * @return
	 */
	MailMessage parseResult(ServiceSession.ResultPayload result) {
		// Reads the list in the exact order convertBeanToList wrote it: 19 header strings, then 7
		// per attachment, then 7 per body part, then the body text and signature. With 1
		// attachment and 2 body parts that is 19 + 7 + 14 + 2 = 42 entries, so a layout change on
		// one side shifts every later field. An error result carries a null list, which yields
		// null here.
		List<String> src = result.getValues();

		if (src == null)
			return null;

		MailMessage bean = new MailMessage();
		int count = 0;

		bean.id = Integer.parseInt(src.get(count++));
		bean.from = src.get(count++);
		bean.to = src.get(count++);
		bean.cc = src.get(count++);
		bean.bcc = src.get(count++);
		bean.subject = src.get(count++);
		bean.date = src.get(count++);
		bean.messageId = src.get(count++);
		bean.replyTo = src.get(count++);
		bean.sender = src.get(count++);
		bean.inReplyTo = src.get(count++);
		bean.references = src.get(count++);
		bean.contentType = src.get(count++);
		bean.charset = src.get(count++);
		bean.size = Integer.parseInt(src.get(count++));
		bean.lineCount = Integer.parseInt(src.get(count++));
		bean.flags = Integer.parseInt(src.get(count++));
		bean.folderName = src.get(count++);
		bean.accountName = src.get(count++);

		int size = result.getAttachmentCount();

		if (size > 0) {
			bean.attachments = new ArrayList<MailMessage.Attachment>();

			for (int i = 0; i < size; i++) {
				MailMessage.Attachment attachment = new MailMessage.Attachment();

				attachment.id = src.get(count++);
				attachment.contentType = src.get(count++);
				attachment.encoding = src.get(count++);
				attachment.disposition = src.get(count++);
				attachment.fileName = src.get(count++);
				attachment.contentId = src.get(count++);
				attachment.size = src.get(count++);

				bean.attachments.add(attachment);
			}
		}

		size = result.getBodyCount();

		if (size > 0) {
			bean.bodyParts = new ArrayList<MailMessage.MailPart>();

			for (int i = 0; i < size; i++) {
				MailMessage.MailPart part = new MailMessage.MailPart();
				// The first body entry is a path written by the service; that file's text becomes
				// the content, and a read failure leaves content null instead of failing the whole
				// message.
				String fileName = src.get(count++);

				try {
					part.content = Util.readFileText(new File(fileName));
				} catch (IOException e) {
					part.content = null;
				}

				part.charset = src.get(count++);
				part.contentType = src.get(count++);
				part.attachmentIndex = Integer.parseInt(src.get(count++));
				part.partName = src.get(count++);
				part.partId = src.get(count++);
				// The service writes "1" or "0", and any value other than "0" counts as inline.
				part.inline = !"0".equals(src.get(count++));

				bean.bodyParts.add(part);
			}
		}

		// These two entries come after all the groups, so the counts from the service must be
		// right for them to be found.
		bean.bodyText = src.get(count++);
		bean.signature = src.get(count++);

		return bean;
	}
	
	/**
	 * Holds the state of one fetch; MailServiceConnection reads its request and callback and sets
	 * its service.
	 */
	class ServiceSession {
		MailRequest request = null;
		IMailFactoryService service = null;
		private ServiceConnection connection = null;
		private MailFactoryListener listener = null;
		ResultHandler handler = null;
		private Context context = null;

		private ServiceSession() {
			connection = new MailServiceConnection(this);
		}

		/**
		 * Runs on a binder thread, so the result is only packed into a Message and posted to the
		 * main-looper handler; ResultPayload takes the two counts in the reverse order of this
		 * signature.
		 */
		IMailFactoryCallback callback = new IMailFactoryCallback.Stub() {
			// 非同期実行結果
			@Override
			public void onFoldersSynced(int result, List<String> outMessage,
					int bodyCount, int attachmentCount) {
				Message msg = Message.obtain();
				msg.what = ResultHandler.HANDLER_KEY_SUCCESS;
				msg.obj = new ResultPayload(outMessage, attachmentCount,
						bodyCount);
				msg.arg1 = result;

				handler.sendMessage(msg);
			}
		};

		class ResultHandler extends Handler {

			private static final int HANDLER_KEY_RESET = 0;
			private static final int HANDLER_KEY_SUCCESS = 1;

			ResultHandler(Looper looper) {
				super(looper);
			}

			@Override
			public void handleMessage(Message msg) {
				// Either message ends the in-flight state, whether it is a result or a reset.
				connecting = false;
				switch (msg.what) {
				case HANDLER_KEY_RESET:
					// The listener is cleared after onReset, so a second reset does not call it
					// again.
					if (listener != null) {
						listener.onReset();
						listener = null;
					}
					break;
				case HANDLER_KEY_SUCCESS:
					int result = msg.arg1;

					if (listener.onResult(result,
							parseResult(((ResultPayload) msg.obj))) != false) {
					}
					break;
				default:
					throw new IllegalStateException("unhandled message: "
							+ msg.what);
				}
				// After either outcome the callback is unregistered before unbinding, so the
				// service sends no more results to this session, and then the service is stopped.
				try {
	                if (service != null) {
	                    ServiceSession.this.listener = null;
	                    // サービスの切断処理
	                    service.unregisterCallback(callback);
	                    context.unbindService(connection);
	                    service.stop();
	                    service = null;
	                }
	            } catch (RemoteException e) {
	                Log.e("ListenerHandler handleMessage", e.toString());
	            }
			}

		} // ResultHandler

		private void connect(Context context, MailRequest request,
				MailFactoryListener listener) {
			// Set before binding so that isConnecting reports true until the handler or the
			// connection clears it.
			connecting = true;
			this.request = request;
			this.listener = listener;
			this.context = context;
			// Results are posted to the main looper, so listener methods run on the UI thread.
			handler = new ResultHandler(context.getMainLooper());

			// サービス起動
			Intent intent = new Intent(context, MailFactoryService.class);
			// startService creates the service, because bindService with flags 0 does not; this is
			// also why stop must be called explicitly.
			context.startService(intent);
			context.bindService(intent, connection, 0);
		}

		/**
		 * Same teardown as the handler, but the listener is kept and is not called.
		 */
		void disconnect() {
			try {
				if (service != null) {
					service.unregisterCallback(callback);
					context.unbindService(connection);
					service.stop();
					service = null;
				}
			} catch (RemoteException e) {
				Log.e("KillError", e.toString());
			}
		}

		/**
		 * Carries the flat list and the two counts, which tell parseResult how many 7-entry groups
		 * to read.
		 */
		class ResultPayload {

			private List<String> values;
			private int attachmentCount;
			private int bodyCount;

			ResultPayload(List<String> values, int attachmentCount, int bodyCount) {
				this.values = values;
				this.attachmentCount = attachmentCount;
				this.bodyCount = bodyCount;

			}

			List<String> getValues() {
				return values;
			}

			int getAttachmentCount() {
				return attachmentCount;
			}

			int getBodyCount() {
				return bodyCount;
			}
		}
	}
}
