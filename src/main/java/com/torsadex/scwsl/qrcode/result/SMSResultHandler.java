/*
 * Handler for SMS results; it adds nothing to ResultHandler and passes no raw result.
 */
package com.torsadex.scwsl.qrcode.result;

import com.google.zxing.client.result.ParsedResult;
import com.torsadex.scwsl.qrcode.activity.CaptureActivity;

/**
 * 短信结果
 */
public final class SMSResultHandler extends ResultHandler
{
    public SMSResultHandler(CaptureActivity activity, ParsedResult result)
    {
        super(activity, result);
    }
}
