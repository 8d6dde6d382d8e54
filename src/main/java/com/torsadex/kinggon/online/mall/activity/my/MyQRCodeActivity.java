/*
 * Shows the logged-in user's fcard value as text and as a QR code carrying the app icon, sized to
 * three fifths of the screen width, and wires the back button.
 */
package com.torsadex.kinggon.online.mall.activity.my;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import com.torsadex.kinggon.online.mall.KinggonOnlineMallApplication;
import com.torsadex.kinggon.online.mall.R;
import com.torsadex.kinggon.online.mall.activity.BaseActivity;
import com.torsadex.scwsl.common.ViewUtils;
import com.torsadex.scwsl.qrcode.encode.QRCodeEncoder;
import com.google.zxing.WriterException;
import com.jakewharton.rxbinding.view.RxView;

import java.util.Map;
import java.util.concurrent.TimeUnit;

public class MyQRCodeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_qr_code);
        KinggonOnlineMallApplication application = KinggonOnlineMallApplication.getInstance();
        Map<String, Object> usrInfo = application.getLoginUserInfo();
        // A missing fcard becomes an empty string, which both the label and the QR encoder
        // receive.
        String fcard = usrInfo.get("fcard") == null ? "" : usrInfo.get("fcard").toString();
        ViewUtils.setTextViewValue(ViewUtils.getView(this, R.id.account_info_user_no_text_view), fcard);
        try {
            // Size example: a width of 1080 px gives 1080 * 3 / 5 = 648 px.
            ViewUtils.setImageView((ImageView) ViewUtils.getView(this, R.id.account_info_qr_code_text_view), QRCodeEncoder.encodeAsBitmap(fcard, ViewUtils.getWidth(this) * 3 / 5, BitmapFactory.decodeResource(this.getResources(),R.mipmap.app_icon)));
        } catch (WriterException e) {
            e.printStackTrace();
        }

        // throttleFirst drops taps within a second of the first, then the base class's back action
        // runs.
        mCompositeSubscription.add(
                RxView.clicks(ViewUtils.getView(this,R.id.action_bar_back)).throttleFirst(1, TimeUnit.SECONDS).subscribe(mBackPressedAction)
        );

    }
}
