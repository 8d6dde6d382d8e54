/*
 * Base for scan result handlers: it stores the scan screen, the parsed result and an optional raw
 * decode result, and turns the parsed result into display text. The shown subclasses differ only
 * in which constructor they call.
 */
package com.torsadex.scwsl.qrcode.result;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.torsadex.scwsl.qrcode.activity.CaptureActivity;

/**
 * 扫描结果处理基类，保存扫描界面与解析后的结果，并给出界面上显示的文本
 */
public abstract class ResultHandler
{
    /**
     * 扫描界面
     */
    protected final CaptureActivity activity;

    /**
     * 解析后的结果
     */
    protected final ParsedResult result;

    /**
     * 原始解码结果（商品码、ISBN 与文本以外为 null）
     */
    protected final Result rawResult;

    ResultHandler(CaptureActivity activity, ParsedResult result)
    {
        this(activity, result, null);
    }

    ResultHandler(CaptureActivity activity, ParsedResult result, Result rawResult)
    {
        this.activity = activity;
        this.result = result;
        this.rawResult = rawResult;
    }

    /**
     * 界面上显示的文本（去掉回车符）
     */
    public CharSequence getDisplayContents()
    {
        // Only carriage returns are removed, so "\r\n" line endings become "\n".
        return result.getDisplayResult().replace("\r", "");
    }
}
