package eu.sellalin.ineoprint.ui.common.exception;

/**
 * @category Exception
 * 
 */
public class KMAppNotSupportFormatException extends  KMAppException {
	// 어플리케이션측에서 지원하지 않는 형식의 데이터 전송시
}
