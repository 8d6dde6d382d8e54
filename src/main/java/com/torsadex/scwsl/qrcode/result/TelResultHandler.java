/*
 * Handler for phone number results; it adds nothing to ResultHandler and passes no raw result.
 */
package com.torsadex.scwsl.qrcode.result;

import com.google.zxing.client.result.ParsedResult;
import com.torsadex.scwsl.qrcode.activity.CaptureActivity;

/**
 * 电话号码结果
 */
public final class TelResultHandler extends ResultHandler
{
    public TelResultHandler(CaptureActivity activity, ParsedResult result)
    {
        super(activity, result);
    }
}
