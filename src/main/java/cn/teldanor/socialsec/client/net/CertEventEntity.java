/*
 * Holds an event text and its time; only the event has a getter.
 */
package cn.teldanor.socialsec.client.net;

/**
 * One event recorded for a certification form.
 */
public class CertEventEntity {

	private String time;

	private String event;

	public String getEvent() {
		return event;
	}
}
