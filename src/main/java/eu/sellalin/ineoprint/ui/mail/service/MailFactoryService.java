/*
 * Runs a mail fetch inside a bound service and reports the result to registered callbacks as a
 * result code and a flat list of strings. A client binds, registers an IMailFactoryCallback and
 * calls start. start picks a MailProvider, logs in, fetches one message, flattens it with
 * convertBeanToList and broadcasts the result through finishResult. While flattening, attachment
 * bodies and HTML or image body parts are written to the mail temp folder, and names or paths take
 * their place in the list. stop calls stopSelf, and onDestroy then exits the process.
 */
package eu.sellalin.ineoprint.ui.mail.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.common.StorageFolders;
import eu.sellalin.ineoprint.common.Util;
import eu.sellalin.ineoprint.ui.common.PageMobileException;
import eu.sellalin.ineoprint.ui.mail.ExchangeMail;
import eu.sellalin.ineoprint.ui.mail.ImapMailService;
import eu.sellalin.ineoprint.ui.mail.MailListAndBodyActivity;
import eu.sellalin.ineoprint.ui.mail.MailMessage;
import eu.sellalin.ineoprint.ui.mail.MailProvider;
import eu.sellalin.ineoprint.ui.mail.Pop3MailAccess;
import eu.sellalin.ineoprint.ui.mail.PsMailAccount;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.james.mime4j.dom.BinaryBody;
import org.apache.james.mime4j.dom.TextBody;

/**
 * IPC通信でMailMessageBeanをそのまま受け渡すのが困難なため、
 * MailFactoryClient と MailFactoryService で連携し、
 * MailMessageBeanをListに変えて返却する。
 */

public class MailFactoryService extends Service{
	/**
	 * Result codes sent as the first argument of onFoldersSynced; any code other than RESULT_OK
	 * comes with a null list and zero counts.
	 */
	public static final int RESULT_OK = 0;
	public static final int RESULT_ERR_ETC = -1;
	public static final int RESULT_ERR_USER_OR_PASSWORD = 1;
	public static final int RESULT_ERR_SERVER = 2;
	public static final int RESULT_ERR_ADDR_OR_PASSWORD = 4;
	public static final int RESULT_EXCEPTION_OUT_OF_MEMORY = 3;
	
	/** RemoteCallbackのインスタンス*/
	final RemoteCallbackList<IMailFactoryCallback> mCallbackList = new RemoteCallbackList<IMailFactoryCallback>();

	/** 終了コード*/
	int mResult = 0;
	
	/** バッファサイズ */
	final int DEFAULT_BUFFER_SIZE = 0x1000; // 4 KiB
	
	class MailFactoryBinder extends Binder {
	}

	/** IMailFactoryServiceの実装
	 * ここで処理を実行する。*/
	private final IMailFactoryService.Stub mMailFactoryBinder = new IMailFactoryService.Stub() {
		@Override
		public void stop() throws RemoteException {
			MailFactoryService.this.stopSelf();
		}

		@Override
		public void registerCallback(IMailFactoryCallback cb)
				throws RemoteException {
			if (cb != null) mCallbackList.register(cb);
		}

		@Override
		public void unregisterCallback(IMailFactoryCallback cb)
				throws RemoteException {
			if (cb != null) mCallbackList.unregister(cb);
		}

		@Override
		public synchronized void start(PsMailAccount account, String user, int number, String password, String address)
				throws RemoteException {
			
			// mResult is a field shared by every call, so it is reset here; the catch below
			// overwrites it when a mapped failure occurs.
			mResult = RESULT_OK;
			List<String> mailMessageList = null;
			ExchangeMail exchangeMail = null; 
			Pop3MailAccess pop3Mail = null;
			MailMessage mailMessageBean = null; 
			ImapMailService imapMail = null;
			MailProvider mailProvider = null;
			
			try {
					
				// The provider is chosen by comparing account.password with "IMAP" or
				// "MSEXCHANGE"; any other value falls back to POP3.
				if(account.password.equals("IMAP")){
					
					imapMail = new ImapMailService(account);
					mailProvider = imapMail;
					
				}else if(account.password.equals("MSEXCHANGE")){
					
					exchangeMail = new ExchangeMail(account);
					mailProvider = exchangeMail;
					
				}else{
					
					pop3Mail = new Pop3MailAccess(account);
					mailProvider = pop3Mail;
				}
				
				if (mailProvider.login()) {
					
					// Each provider is given different arguments: IMAP gets address and user,
					// Exchange gets user and password, and POP3 gets address and the message
					// number.
					if(account.password.equals("IMAP"))
		            	mailMessageBean = mailProvider.fetchMessageBody(address, user);
		            else if(account.password.equals("MSEXCHANGE"))
		            	mailMessageBean = mailProvider.fetchMessageBody(user, password);
		            else
		            	mailMessageBean = mailProvider.fetchMessage(address, number);
		            
		            // convertBeanToList also writes the temp files; its PageMobileException for a
		            // null message, a write failure or lack of memory is caught below like a
		            // provider failure.
		            mailMessageList = convertBeanToList( mailMessageBean );
		        } else {
		            mResult = RESULT_ERR_ETC;
		        }
			}catch(PageMobileException e){
				
				// The resource id carried by the exception picks the result code; for example, the
				// size-over id becomes RESULT_EXCEPTION_OUT_OF_MEMORY (3), and any id not listed
				// gives RESULT_ERR_ETC.
				int resId = e.getMessageResID();
				if (resId != 0) {
					switch (resId) {
					case R.string.common_err_mail_login_fail_recovery:
						mResult = RESULT_ERR_USER_OR_PASSWORD;
						break;
					case R.string.common_err_mail_size_over:
						mResult = RESULT_EXCEPTION_OUT_OF_MEMORY;
						break;
					case R.string.common_err_mail_connect_fail_desc:
						mResult = RESULT_ERR_SERVER;
						break;
					case R.string.common_err_mailaddr_login_fail_recovery:
						mResult = RESULT_ERR_ADDR_OR_PASSWORD;
						break;
					case R.string.common_err_mailaddr_exchange_login_fail_recovery:
						mResult = RESULT_ERR_ADDR_OR_PASSWORD;
						break;
					default:
						mResult = RESULT_ERR_ETC;

					}
				}
				
			}finally {
				// Logout runs after both success and failure, and its own failure is only printed,
				// so the result is still reported.
				if(mailProvider != null){
					try {
						mailProvider.logout();
					} catch (PageMobileException e) {
						e.printStackTrace();
					}
				}
			}
			
			//上記処理結果告知
			if(mResult != RESULT_OK){
				// An error sends a null list with zero counts, which the client turns into a null
				// message.
				finishResult(mResult, null, 0, 0);
			}else{
				int attachmentCount = 0;
				int bodyCount = 0;

				// These counts must match what convertBeanToList wrote, because the client reads 7
				// entries per attachment and per body part based on them.
				bodyCount = mailMessageBean.bodyParts == null ? 0 : mailMessageBean.bodyParts.size();
				attachmentCount = mailMessageBean.attachments != null ? mailMessageBean.attachments.size() : 0;
				
				finishResult(mResult, mailMessageList, attachmentCount, bodyCount);
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Ends the whole process once the service is destroyed, for example after stop calls
		// stopSelf.
		System.exit(0);
	};
	
	/**
	 * 処理完了、結果通知
	 * @param result
	 */
	final void finishResult(int result, List<String> mailMessageList,
			int attachmentCount, int bodyCount) {

		// beginBroadcast takes a snapshot of the registered callbacks and has to be paired with
		// the finishBroadcast below.
		int count = mCallbackList.beginBroadcast();
		for (int i = 0; i < count; i++) {
			try {
				// 処理完了を通知
				mCallbackList.getBroadcastItem(i).onFoldersSynced(result, mailMessageList, bodyCount, attachmentCount);
			} catch (RemoteException e) {
				e.printStackTrace();
				// A failed delivery ends the process at once, so later callbacks and
				// finishBroadcast are not reached.
				System.exit(0);
			}
		}

		mCallbackList.finishBroadcast();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mMailFactoryBinder;
	}

	/**
	 * バラバラになってるMailMessageBeanをListにまとめて返却する。
	 * @param bean
	 * @return
	 * @throws PageMobileException 
	 */
	List<String> convertBeanToList(MailMessage bean) throws PageMobileException {
		
		// A missing message is reported as a connect failure, which start maps to
		// RESULT_ERR_SERVER.
		if(bean == null)
			throw new PageMobileException(R.string.common_err_mail_connect_fail_desc, null);
		
		// The order of adds here is the format that parseResult reads back index by index, so both
		// must change together; numbers become decimal strings and the inline flag becomes "1" or
		// "0".
		List<String> convertedList = new ArrayList<String>();
		int count = 0;
		
		try {
			convertedList.add(count++, String.valueOf(bean.id));
            convertedList.add(count++, bean.from);
            convertedList.add(count++, bean.to);
            convertedList.add(count++, bean.cc);
            convertedList.add(count++, bean.bcc);
            convertedList.add(count++, bean.subject);
            convertedList.add(count++, bean.date);
            convertedList.add(count++, bean.messageId);
            convertedList.add(count++, bean.replyTo);
            convertedList.add(count++, bean.sender);
            convertedList.add(count++, bean.inReplyTo);
            convertedList.add(count++, bean.references);
            convertedList.add(count++, bean.contentType);
            convertedList.add(count++, bean.charset);
            convertedList.add(count++, String.valueOf(bean.size));
            convertedList.add(count++, String.valueOf(bean.lineCount));
            convertedList.add(count++, String.valueOf(bean.flags));
            convertedList.add(count++, bean.folderName);
            convertedList.add(count++, bean.accountName);

			int size = bean.attachments == null ? 0 : bean.attachments.size();

			for (int i = 0; i < size; i++) {
				convertedList.add(count++, bean.attachments.get(i).id);
				convertedList.add(count++, bean.attachments.get(i).contentType);
				convertedList.add(count++, bean.attachments.get(i).encoding);
				convertedList.add(count++, bean.attachments.get(i).disposition);

				// A blank attachment name is replaced by "/<millis>.temp" passed through
				// Util.getUniqueFileName for the temp folder, keeping only the part after the last
				// '/'. That name both goes into the list and names the temp file.
				String fileName = bean.attachments.get(i).fileName;
				final String TEMP_SUFFIX = ".temp"; 
				String tmpFile = File.separator+System.currentTimeMillis()+TEMP_SUFFIX;
				if(fileName == null || fileName.equals(""))
				{
                    String path = StorageFolders.getInstance().getMailTempFolder();
					tmpFile = Util.getUniqueFileName(path, tmpFile);
					fileName = tmpFile.substring(tmpFile.lastIndexOf('/') + 1);
				}
				
				convertedList.add(count++, fileName);
				
				convertedList.add(count++, bean.attachments.get(i).contentId);
				convertedList.add(count++, bean.attachments.get(i).size);
				// Writes the attachment body under that name; a body that is neither a BinaryBody
				// nor a TextBody writes nothing.
				createTempFile(fileName, bean.attachments.get(i).part);
			}

			size = bean.bodyParts == null ? 0 : bean.bodyParts.size();

			for (int i = 0; i < size; i++) {
				// For HTML and image parts this entry comes from saveFile; for any other content
				// type createBodyToFile returns null.
				convertedList.add(count++, createBodyToFile(bean, i));
				convertedList.add(count++, bean.bodyParts.get(i).charset);
				convertedList.add(count++, bean.bodyParts.get(i).contentType);
				convertedList.add(count++, String.valueOf(bean.bodyParts.get(i).attachmentIndex));
				convertedList.add(count++, bean.bodyParts.get(i).partName);
				convertedList.add(count++, bean.bodyParts.get(i).partId);
				convertedList.add(count++, bean.bodyParts.get(i).inline ? "1" : "0");
			}

			convertedList.add(count++, bean.bodyText);
			convertedList.add(count++, bean.signature);

		} catch (IOException e1) {
			// start maps a file write failure to RESULT_ERR_SERVER and an OutOfMemoryError to
			// RESULT_EXCEPTION_OUT_OF_MEMORY.
			throw new PageMobileException(R.string.common_err_mail_connect_fail_desc, e1);
		}catch(OutOfMemoryError e){
			throw new PageMobileException(R.string.common_err_mail_size_over, null);
		}

		return convertedList;
	}
	
	/**
	 * 本文がHTMLまたは画像の場合はファイルに出力し、その保存先を返す。
	 * @param bean
	 * @param i
	 * @return 保存先（該当しない場合はnull）
	 * @throws IOException 
	 */
	String createBodyToFile(MailMessage bean, int i) throws IOException {
		
		
		MailMessage.MailPart currentPart = bean.bodyParts.get(i);
        String partContent = null;
        String folderName = "/mailTemp";
        // The default name depends on the part index; for example, part 2 is saved as
        // "mailTemp_2".
        String fileName = "mailTemp_"+i;
        
        // HTML text is saved through the String overload, which returns the file's path.
        if (currentPart.contentType.indexOf("text/html") != -1) { // html

        	partContent = saveFile(currentPart.content, folderName, fileName);
        	
        } else if (currentPart.contentType.matches(".*image/.*")) { // Image

           // attachmentIndex must be an index into bean.attachments, or get throws
           // IndexOutOfBoundsException.
           MailMessage.Attachment attachment = bean.attachments.get(currentPart.attachmentIndex);

            if (attachment.part instanceof BinaryBody) {

                BinaryBody audio = (BinaryBody) attachment.part;
                partContent = saveFile(audio.getInputStream(), folderName, attachment.fileName);
                        
            } else if (attachment.part instanceof TextBody) {
            	TextBody image = (TextBody) attachment.part;
            	// A TextBody with disposition "attachment" keeps the attachment's file name; any
            	// other disposition uses the index-based name.
            	if(attachment.disposition.compareToIgnoreCase("attachment") == 0){
            		partContent = saveFile(image.getInputStream(), folderName, attachment.fileName);
            	}else{
            		partContent = saveFile(image.getInputStream(), folderName, fileName);
            	}
            }
        }
        return partContent;
	}
	
	/**
	 * バイトデータを渡してファイルを出力
	 * @param inputStreamObj
	 * @param folderPath
	 * @param fileName
	 * @return 保存先フォルダのパス
	 * @throws IOException
	 */
	private String saveFile(InputStream inputStreamObj, String folderPath,
			String fileName) throws IOException {

		// Creates the temp folder on demand, checks that the target stays inside it, then copies
		// the stream in 4 KiB chunks until read returns -1.
		String mailTemp = StorageFolders.getInstance().getMailTempFolder();
		File targetFolder = new File(mailTemp);

		if (!targetFolder.exists()) {
			targetFolder.mkdirs();
		}

		// With folderPath "/mailTemp" the name is used as given, so FileOutputStream overwrites
		// any existing file of that name.
		String path = mailTemp + File.separator + fileName;

		if(!folderPath.equals("/mailTemp")){
			path = Util.getUniqueFileName(mailTemp, fileName);
		}
		// Rejects names such as "../x" that would resolve outside the temp folder, before any file
		// is opened.
		ensureInsideFolder(mailTemp, path);
		FileOutputStream fos = new FileOutputStream(path);
		byte[] buff = new byte[DEFAULT_BUFFER_SIZE];

		while (true) {
			int s = inputStreamObj.read(buff);

			if (-1 == s)
				break;

			fos.write(buff, 0, s);
		}

		fos.close();
		// The caller's stream is closed here too, so it cannot be read again after saving.
		inputStreamObj.close();
		MailListAndBodyActivity.forceGc();

		// Returns the temp folder rather than the file path, unlike the String overload.
		return mailTemp;
	}
	

	/**
	 * 文字列データを渡してファイルを出力
	 * @param content ファイルの内容
	 * @param folderPath フォルダパス
	 * @param fileName　ファイル名
	 * @return　ファイルの保存先パス
	 * @throws IOException
	 */
	private String saveFile(String content, String folderPath,
			String fileName) throws IOException {

		String mailTemp = StorageFolders.getInstance().getMailTempFolder();
		File f = new File(mailTemp);
		
		if (!f.exists()) {
            f.mkdirs();
		}

		String path = mailTemp + File.separator + fileName;

		// The name gets a leading separator and passes through Util.getUniqueFileName before the
		// containment check.
		path = Util.getUniqueFileName(mailTemp, File.separator+fileName);
		ensureInsideFolder(mailTemp, path);
		// getBytes uses the platform default charset, not the part's charset.
		byte[] buff = content.getBytes();

		FileOutputStream fos = new FileOutputStream(path);
		fos.write(buff);
		fos.close();
		MailListAndBodyActivity.forceGc();

		// This full path is what createBodyToFile puts into the list for HTML parts.
		return path;
	}
	
	/**
	 * 出力先パスが指定フォルダ配下にあることを確認する。
	 * @param folder フォルダパス
	 * @param path 出力先パス
	 * @throws IOException 指定フォルダ配下でない場合
	 */
	private static void ensureInsideFolder(String folder, String path) throws IOException {
		// Both paths are made canonical, so ".." and symbolic links are resolved, and then the
		// target's parent and each of its ancestors are compared with the folder. For example,
		// folder /a/mailTemp and path /a/mailTemp/../x.temp give parent /a and then /; neither
		// matches, so an IOException is thrown.
		File base = new File(folder).getCanonicalFile();
		File parent = new File(path).getCanonicalFile().getParentFile();
		while (parent != null) {
			if (parent.equals(base)) {
				return;
			}
			parent = parent.getParentFile();
		}
		throw new IOException("Invalid file path: " + path);
	}

	/**
	 * テンポラリフォルダ内に渡されたファイル名を与えてファイル出力
	 * @param fileName
	 * @param object
	 * @throws IOException 
	 */
	private void createTempFile(String fileName, Object object) throws IOException{
		
		// Only a BinaryBody or a TextBody is written; any other object, including null, produces
		// no file.
		if (object instanceof BinaryBody) {
			BinaryBody audio = (BinaryBody) object;
			saveFile(audio.getInputStream(), "/mailTemp", fileName);

        } else if (object instanceof TextBody) {
           TextBody image = (TextBody) object;
           saveFile(image.getInputStream(), "/mailTemp", fileName);
        }        
	}
}
