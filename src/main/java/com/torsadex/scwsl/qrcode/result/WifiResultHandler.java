/*
 * Handler for Wi-Fi configuration results; it adds nothing to ResultHandler and passes no raw
 * result.
 */
package com.torsadex.scwsl.qrcode.result;

import com.google.zxing.client.result.ParsedResult;
import com.torsadex.scwsl.qrcode.activity.CaptureActivity;

/**
 * WiFi 配置结果
 */
public final class WifiResultHandler extends ResultHandler
{
    public WifiResultHandler(CaptureActivity activity, ParsedResult result)
    {
        super(activity, result);
    }
}
