/*
 * Holds a title, shown in MainPage's list, and a URL opened in WebpageViewer; both have getters
 * only.
 */
package cn.teldanor.socialsec.client.net;

/**
 * One news item of a department; url may hold the placeholders that WebpageViewer fills.
 */
public class NewsBean {

	private String title;

	private String url;

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}
}
