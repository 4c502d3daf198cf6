/*
 * Loads each URL in the same WebView and closes the host activity once a URL ends in
 * "/gift/complete".
 */
package cn.teldanor.socialsec.client.view;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 内嵌WebView辅助类
 */
public class GiftWebViewClient extends WebViewClient
{
    private Activity activity;

    public GiftWebViewClient(Activity act)
    {
        this.activity = act;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url)
    {
        if (url != null && url.endsWith("/gift/complete"))
        {
            activity.finish();
        }
        // This also runs after finish(), so the completion URL is still loaded into the closing
        // view.
        view.loadUrl(url);
        return true; // WebView自己不做处理
    }
}
