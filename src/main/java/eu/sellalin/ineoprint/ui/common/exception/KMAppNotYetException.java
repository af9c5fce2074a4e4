package eu.sellalin.ineoprint.ui.common.exception;

/**
 * 아직 구현하지 않은 기능에 대한 예외 클래스.
 * @category Exception
 * 
 */
public class KMAppNotYetException extends  KMAppException {
	
}
