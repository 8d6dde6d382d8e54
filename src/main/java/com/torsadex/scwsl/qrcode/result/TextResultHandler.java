/*
 * Handler for plain text and other results; it adds nothing to ResultHandler but keeps the raw
 * decode result.
 */
package com.torsadex.scwsl.qrcode.result;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.torsadex.scwsl.qrcode.activity.CaptureActivity;

/**
 * 纯文本及其他结果
 */
public final class TextResultHandler extends ResultHandler
{
    public TextResultHandler(CaptureActivity activity, ParsedResult result, Result rawResult)
    {
        super(activity, result, rawResult);
    }
}
