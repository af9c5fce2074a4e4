/*
 * Supplies HttpClient with an NTLM auth scheme whose message handling is done by NtlmEngineImpl. A
 * new scheme and engine are created on every call, and the params are not used.
 */
package eu.sellalin.ineoprint.ui.mail.exchange;

import org.apache.http.auth.AuthScheme;
import org.apache.http.auth.AuthSchemeFactory;
import org.apache.http.impl.auth.NTLMScheme;
import org.apache.http.params.HttpParams;

/**
 * NTLM認証対応HttpClientにするAuthSchemeFactoryを提供する。 
 * 主に「NtlmEngineImpl」を使用して実現する。
 * 
 */
public class NtlmSchemeFactory implements AuthSchemeFactory {

	/**
	 * NTLM認証スキームのインスタンスを取得する。
	 * 
	 * @see org.apache.http.auth.AuthSchemeFactory#newInstance(org.apache.http.params.HttpParams)
	 */
	public AuthScheme newInstance(final HttpParams params) {
		return new NTLMScheme(new NtlmEngineImpl());
	}
}
