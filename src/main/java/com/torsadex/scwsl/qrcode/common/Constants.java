package com.torsadex.scwsl.qrcode.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

/**
 * 常量配置类
 */
public final class Constants
{
    /**
     * All scanner keys below are stored in this one file, apart from the app's other preferences.
     * Renaming the file or any key makes saved values unreachable, so readers fall back to their
     * defaults.
     */
    public static final String QRCODE_KEY_SHARED_PREFERENCES = "qrcode_shared_preferences";

    /**
     * Key for the preference in {@link QRSettings} used to determine if barcode scene mode
     * should be disabled.
     */
    public static final String QRCODE_KEY_DISABLE_BARCODE_SCENE_MODE = "preferences_disable_barcode_scene_mode";

    /**
     * Key for the preference in {@link QRSettings} used to determine if metering should be
     * disabled.
     */
    public static final String QRCODE_KEY_DISABLE_METERING = "preferences_disable_metering";

    /**
     * Key for the preference in {@link QRSettings} used to determine if the exposure should be
     * disabled.
     */
    public static final String QRCODE_KEY_DISABLE_EXPOSURE = "preferences_disable_exposure";

    /**
     * Key for the preference in {@link QRSettings} used to determine if the continuous focus mode
     * should be disabled.
     */
    public static final String QRCODE_KEY_DISABLE_CONTINUOUS_FOCUS = "preferences_disable_continuous_focus";

    /**
     * Key for the preference in {@link QRSettings} used to determine if auto-focus
     * should be enabled.
     */
    public static final String QRCODE_KEY_AUTO_FOCUS = "preferences_auto_focus";

    /**
     * Key for the preference in {@link QRSettings} used to determine if QR codes should
     * be scanned.
     */
    public static final String QRCODE_KEY_DECODE_QR = "preferences_decode_QR";

    /**
     * Key for the preference in {@link QRSettings} used to determine if Data Matrix codes should
     * be scanned.
     */
    public static final String QRCODE_KEY_DECODE_DATA_MATRIX = "preferences_decode_Data_Matrix";

    /**
     * Key for the preference in {@link QRSettings} used to determine if Aztec codes should
     * be scanned.
     */
    public static final String QRCODE_KEY_DECODE_AZTEC = "preferences_decode_Aztec";

    /**
     * Key for the preference in {@link QRSettings} used to determine if PDF417 codes should
     * be scanned.
     */
    public static final String QRCODE_KEY_DECODE_PDF417 = "preferences_decode_PDF417";


    /**
     * Key for the preference in {@link QRSettings} used to determine if 1D products should
     * be scanned.
     */
    public static final String QRCODE_KEY_DECODE_1D_PRODUCT = "preferences_decode_1D_product";

    /**
     * Key for the preference in {@link QRSettings} used to determine if 1D industrial codes should
     * be scanned.
     */
    public static final String QRCODE_KEY_DECODE_1D_INDUSTRIAL = "preferences_decode_1D_industrial";

    /**
     * Key for the preference in {@link QRSettings} holding the search country.
     */
    public static final String QRCODE_KEY_SEARCH_COUNTRY = "preferences_search_country";

    /**
     * Key for the preference in {@link QRSettings} used to determine if orientation should be
     * locked to portrait.
     */
    public static final String QRCODE_KEY_ORIENTATION_PORTRAIT = "preferences_orientation_portrait";

    /**
     * Key for the preference in {@link QRSettings} used to determine whether to launch the
     * special bulk mode scan results screen.
     */
    public static final String QRCODE_KEY_BULK_MODE = "preferences_bulk_mode";

    /**
     * Key for the preference in {@link QRSettings} used to determine whether to save
     * duplicate scan results in bulk mode.
     */
    public static final String QRCODE_KEY_REMEMBER_DUPLICATES = "preferences_remember_duplicates";

    /**
     * Key for the preference in {@link QRSettings} used to determine whether to show
     * a popup window asking whether to open a URL in the browser when one is scanned.
     */
    public static final String QRCODE_KEY_AUTO_OPEN_WEB = "preferences_auto_open_web";

    /**
     * Key for the preference in {@link QRSettings} used to determine whether scan history
     * is enabled.
     */
    public static final String QRCODE_KEY_ENABLE_HISTORY = "preferences_history";

    /**
     * Key for the preference in {@link QRSettings} used to turn on camera flash while barcodes
     * are in view.
     */
    public static final String QRCODE_KEY_FRONT_LIGHT_MODE = "preferences_front_light_mode";

    /**
     * Key for the preference in {@link QRSettings} used to provide an inversion mode
     * (scan negatives, or positives, or both).
     */
    public static final String QRCODE_KEY_INVERT_SCAN = "preferences_invert_scan";

    /**
     * Key for the preference in {@link QRSettings} used to determine whether a
     * barcode is copied to the clipboard after a successful decode.
     */
    public static final String QRCODE_KEY_COPY_TO_CLIPBOARD = "preferences_copy_to_clipboard";

    /**
     * Key for the preference in {@link QRSettings} used to determine whether a beep should
     * sound after the barcode is detected.
     */
    public static final String QRCODE_KEY_PLAY_BEEP = "preferences_play_beep";

    /**
     * Key for the preference in {@link QRSettings} used to determine whether the vibrator
     * should be turned on after the barcode is detected.
     */
    public static final String QRCODE_KEY_VIBRATE = "preferences_vibrate";

    /**
     * 快速获取配置文件管理接口方法
     *
     * @param context
     * @return
     */
    public static SharedPreferences getDefaultSharedPreferences(@NonNull Context context)
    {
        // Only this app can read the file. Every caller gets the same file by name, so settings
        // written through one result are seen through any other.
        return context.getSharedPreferences(QRCODE_KEY_SHARED_PREFERENCES, Context.MODE_PRIVATE);
    }
}
