/*
 * Supplies the NTLM message steps that HttpClient's NTLMScheme calls, using JCIFS.
 * generateType1Msg builds the Base64 negotiate message from default flags, domain and workstation.
 * generateType3Msg decodes the server's Base64 Type 2 challenge and answers it with a Type 3
 * message. That message carries NT and LM responses computed from the password and the challenge,
 * together with the domain, user and workstation.
 */
package eu.sellalin.ineoprint.ui.mail.exchange;

import java.io.IOException;

import jcifs.ntlmssp.Type1Message;
import jcifs.ntlmssp.Type2Message;
import jcifs.ntlmssp.Type3Message;
import jcifs.util.Base64;

import org.apache.http.impl.auth.NTLMEngine;
import org.apache.http.impl.auth.NTLMEngineException;

/**
 * 外部ライブラリJCIFSを使用して「NTLM認証」機能を提供する。
 * 
 */
public class NtlmEngineImpl implements NTLMEngine {
	
	public String generateType1Msg(String domain, String workstation) throws NTLMEngineException {

		Type1Message t1m = new Type1Message(Type1Message.getDefaultFlags(), domain, workstation);
		byte[] buf = t1m.toByteArray();
		String t1msg = Base64.encode(buf);
		return t1msg;
	}

	public String generateType3Msg(String username, String password, String domain, String workstation,
			String challenge) throws NTLMEngineException {

		Type2Message t2m;
		try {
			t2m = new Type2Message(Base64.decode(challenge));

		} catch (IOException e) {
			// A challenge that JCIFS cannot read as a Type 2 message is reported to HttpClient as
			// an NTLMEngineException.
			throw new NTLMEngineException("Invalid Type2 message", e);
		}

		Type3Message t3m = new Type3Message(t2m);

		t3m.setNTResponse(Type3Message.getNTResponse(t2m, password));

		t3m.setLMResponse(Type3Message.getLMResponse(t2m, password));
		t3m.setDomain(domain);
		t3m.setUser(username);
		t3m.setWorkstation(workstation);

		String t3msg = Base64.encode(t3m.toByteArray());
		return t3msg;
	}
}
