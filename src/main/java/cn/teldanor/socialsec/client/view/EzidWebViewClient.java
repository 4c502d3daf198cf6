package cn.teldanor.socialsec.client.view;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.teldanor.socialsec.client.Constants;
import cn.teldanor.socialsec.client.activity.QcodeScan;

import edu.sfsu.cs.orange.ocr.CaptureActivity;

/**
 * 内嵌WebView辅助类
 */
public class EzidWebViewClient extends WebViewClient
{
    /**
     * Host activity, used as the context for preferences and intents and finished on exit links.
     */
    private Activity activity;

    public EzidWebViewClient(Activity act)
    {
        this.activity = act;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url)
    {
        if (url != null && (url.endsWith("/gift/complete") || url.equals("ezid://exit")))
        {
            activity.finish();
        }
        else if (url != null && url.equals("ezid://startCert"))
        {
            // 根据用户设置的最后一次扫描方式启动相应的扫描页面
            int scanMethod = PreferenceManager.getDefaultSharedPreferences(activity).getInt("last_used_scan_method", Constants.SCAN_METHOD_IDCARD);
            Intent i;
            // The ID card scan, also the default when unset, opens CaptureActivity; any other
            // value opens QcodeScan.
            if (scanMethod == Constants.SCAN_METHOD_IDCARD)
            {
                i = new Intent(activity, CaptureActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            }
            else
                i = new Intent(activity, QcodeScan.class);
            activity.startActivity(i);
            // Finishing after the scanner starts means Back from the scanner does not return to
            // this page.
            activity.finish();
        }
        else
            view.loadUrl(url);
        return true; // WebView自己不做处理
    }
}
