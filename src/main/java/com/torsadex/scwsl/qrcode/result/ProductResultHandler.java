/*
 * Handler for product code results; it adds nothing to ResultHandler but keeps the raw decode
 * result as well.
 */
package com.torsadex.scwsl.qrcode.result;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.torsadex.scwsl.qrcode.activity.CaptureActivity;

/**
 * 商品条码结果
 */
public final class ProductResultHandler extends ResultHandler
{
    public ProductResultHandler(CaptureActivity activity, ParsedResult result, Result rawResult)
    {
        super(activity, result, rawResult);
    }
}
