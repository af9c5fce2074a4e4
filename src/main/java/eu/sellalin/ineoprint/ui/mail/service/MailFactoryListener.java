package eu.sellalin.ineoprint.ui.mail.service;

import eu.sellalin.ineoprint.ui.mail.MailMessage;

/**
 * Both methods are called on the main thread through ResultHandler. result is one of
 * MailFactoryService.RESULT_* values.
 */
public interface MailFactoryListener {
	
	/**
     * 非同期実行処理結果を受け取る
     * @param result　実行結果
     * @param msgBean 実行内容
     */
	boolean onResult(int result,MailMessage msgBean);

	/**
     * 非同期処理切断時処理。
     */
	void onReset();

}
