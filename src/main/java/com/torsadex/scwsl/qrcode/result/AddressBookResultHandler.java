/*
 * Handler for address-book results; it adds nothing to ResultHandler and passes no raw result.
 */
package com.torsadex.scwsl.qrcode.result;

import com.google.zxing.client.result.ParsedResult;
import com.torsadex.scwsl.qrcode.activity.CaptureActivity;

/**
 * 通讯录结果
 */
public final class AddressBookResultHandler extends ResultHandler
{
    public AddressBookResultHandler(CaptureActivity activity, ParsedResult result)
    {
        super(activity, result);
    }
}
