/*
 * Handler for email address results; it adds nothing to ResultHandler and passes no raw result.
 */
package com.torsadex.scwsl.qrcode.result;

import com.google.zxing.client.result.ParsedResult;
import com.torsadex.scwsl.qrcode.activity.CaptureActivity;

/**
 * 邮件地址结果
 */
public final class EmailAddressResultHandler extends ResultHandler
{
    public EmailAddressResultHandler(CaptureActivity activity, ParsedResult result)
    {
        super(activity, result);
    }
}
