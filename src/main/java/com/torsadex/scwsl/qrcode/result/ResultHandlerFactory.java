/*
 * Turns a raw barcode scan into the handler object that displays and acts on it. makeResultHandler
 * first has the ZXing ResultParser classify the raw result, then chooses one handler class by the
 * parsed type. Every handler gets the activity and the parsed result, and the product, ISBN and
 * text handlers also receive the raw result. Any type without its own case, such as plain text,
 * goes to TextResultHandler.
 */
package com.torsadex.scwsl.qrcode.result;

import com.torsadex.scwsl.qrcode.activity.CaptureActivity;
import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ResultParser;

public final class ResultHandlerFactory
{

    /**
     * Private so the class is used only through its static method.
     */
    private ResultHandlerFactory()
    {
    }

    public static ResultHandler makeResultHandler(CaptureActivity activity, Result rawResult)
    {
        ResultHandler resultHandler;
        // For example, a scan whose text starts with tel: is parsed as type TEL and gets a
        // TelResultHandler.
        ParsedResult result = parseResult(rawResult);

        switch (result.getType())
        {
            case ADDRESSBOOK:
                resultHandler = new AddressBookResultHandler(activity, result);
                break;
            case EMAIL_ADDRESS:
                resultHandler = new EmailAddressResultHandler(activity, result);
                break;
            case PRODUCT:
                resultHandler = new ProductResultHandler(activity, result, rawResult);
                break;
            case URI:
                resultHandler = new URIResultHandler(activity, result);
                break;
            case WIFI:
                resultHandler = new WifiResultHandler(activity, result);
                break;
            case GEO:
                resultHandler = new GeoResultHandler(activity, result);
                break;
            case TEL:
                resultHandler = new TelResultHandler(activity, result);
                break;
            case SMS:
                resultHandler = new SMSResultHandler(activity, result);
                break;
            case CALENDAR:
                resultHandler = new CalendarResultHandler(activity, result);
                break;
            case ISBN:
                resultHandler = new ISBNResultHandler(activity, result, rawResult);
                break;
            // Also catches types that have no dedicated handler, so a handler is always returned
            // for any parsed type.
            default:
                resultHandler = new TextResultHandler(activity, result, rawResult);
        }

        return resultHandler;
    }

    /**
     * ResultParser tries its known formats in turn and returns a plain text result when none
     * match, so the switch never sees null.
     */
    private static ParsedResult parseResult(Result rawResult)
    {
        return ResultParser.parseResult(rawResult);
    }
}
