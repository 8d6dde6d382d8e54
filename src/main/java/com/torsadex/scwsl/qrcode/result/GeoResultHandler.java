/*
 * Handler for geographic location results; it adds nothing to ResultHandler and passes no raw
 * result.
 */
package com.torsadex.scwsl.qrcode.result;

import com.google.zxing.client.result.ParsedResult;
import com.torsadex.scwsl.qrcode.activity.CaptureActivity;

/**
 * 地理位置结果
 */
public final class GeoResultHandler extends ResultHandler
{
    public GeoResultHandler(CaptureActivity activity, ParsedResult result)
    {
        super(activity, result);
    }
}
