/*
 * Exposes the status through a getter only; it is a string, compared as text, not a boolean.
 */
package cn.teldanor.socialsec.client.net;

/**
 * The gift check answer; status is "true" when a gift waits for the person.
 */
public class GiftBean {

	private String status;

	public String getStatus() {
		return status;
	}
}
