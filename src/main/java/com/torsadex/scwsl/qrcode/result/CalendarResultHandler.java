/*
 * Handler for calendar event results; it adds nothing to ResultHandler and passes no raw result.
 */
package com.torsadex.scwsl.qrcode.result;

import com.google.zxing.client.result.ParsedResult;
import com.torsadex.scwsl.qrcode.activity.CaptureActivity;

/**
 * 日历事件结果
 */
public final class CalendarResultHandler extends ResultHandler
{
    public CalendarResultHandler(CaptureActivity activity, ParsedResult result)
    {
        super(activity, result);
    }
}
