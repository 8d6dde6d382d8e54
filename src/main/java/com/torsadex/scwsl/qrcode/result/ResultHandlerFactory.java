package com.torsadex.scwsl.qrcode.result;

import com.torsadex.scwsl.qrcode.activity.CaptureActivity;
import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ResultParser;

public final class ResultHandlerFactory
{

    private ResultHandlerFactory()
    {
    }

    /**
     * Chooses a handler from the parsed type. PRODUCT, ISBN and the default also receive the raw
     * result; any type without its own case, plain text included, gets a TextResultHandler.
     */
    public static ResultHandler makeResultHandler(CaptureActivity activity, Result rawResult)
    {
        ResultHandler p;
        ParsedResult result = parseResult(rawResult);

        switch (result.getType())
        {
            case ADDRESSBOOK:
                p = new AddressBookResultHandler(activity, result);
                break;
            case EMAIL_ADDRESS:
                p = new EmailAddressResultHandler(activity, result);
                break;
            case PRODUCT:
                p = new ProductResultHandler(activity, result, rawResult);
                break;
            case URI:
                p = new URIResultHandler(activity, result);
                break;
            case WIFI:
                p = new WifiResultHandler(activity, result);
                break;
            case GEO:
                p = new GeoResultHandler(activity, result);
                break;
            case TEL:
                p = new TelResultHandler(activity, result);
                break;
            case SMS:
                p = new SMSResultHandler(activity, result);
                break;
            case CALENDAR:
                p = new CalendarResultHandler(activity, result);
                break;
            case ISBN:
                p = new ISBNResultHandler(activity, result, rawResult);
                break;
            default:
                p = new TextResultHandler(activity, result, rawResult);
        }

        return p;
    }

    /**
     * ZXing falls back to a text result when no specific parser matches, so the switch always has
     * a type to check.
     */
    private static ParsedResult parseResult(Result rawResult)
    {
        return ResultParser.parseResult(rawResult);
    }
}
