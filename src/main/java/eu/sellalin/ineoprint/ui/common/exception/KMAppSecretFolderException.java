package eu.sellalin.ineoprint.ui.common.exception;

/**
 * @category Exception
 * 보안폴더를 해제하지 않고 보안폴더 접근시 예외처리.
 * 
 */
public class KMAppSecretFolderException extends KMAppException {

}
