/*
 * Handler for URI results; it adds nothing to ResultHandler and passes no raw result.
 */
package com.torsadex.scwsl.qrcode.result;

import com.google.zxing.client.result.ParsedResult;
import com.torsadex.scwsl.qrcode.activity.CaptureActivity;

/**
 * 网址结果
 */
public final class URIResultHandler extends ResultHandler
{
    public URIResultHandler(CaptureActivity activity, ParsedResult result)
    {
        super(activity, result);
    }
}
