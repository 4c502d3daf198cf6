/*
 * Exposes its two private fields through getters only; nothing in the class sets them.
 */
package cn.teldanor.socialsec.client.net;

/**
 * The pre-check answer: whether this app version is still supported, and the server's message.
 */
public class CertPreCheckBean {

	private boolean supported;

	private String message;

	public boolean isSupported() {
		return supported;
	}

	public String getMessage() {
		return message;
	}
}
