package eu.sellalin.ineoprint.ui.common.exception;

/**
 * @category Exception
 * 
 */
public class KMAppNotSupportException extends  KMAppException {
	// 어플리케이션측에서 지원하지 않는 기능을 호출한 경우
}
