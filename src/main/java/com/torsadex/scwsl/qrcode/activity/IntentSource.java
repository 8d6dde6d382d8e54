package com.torsadex.scwsl.qrcode.activity;

/**
 * The source of the Intent that caused zxing to launch.
 */
enum IntentSource
{
    /**
     * Zxing was launched from within the app.
     */
    NATIVE_APP_INTENT,

    /**
     * Zxing was launched from a product search link.
     */
    PRODUCT_SEARCH_LINK,

    /**
     * Zxing was launched from a zxing link.
     */
    ZXING_LINK,

    /**
     * None of the above, or undetermined.
     */
    NONE
}
