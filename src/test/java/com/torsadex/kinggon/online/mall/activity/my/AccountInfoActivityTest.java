/*
 * Tests the account info screen while signed in as demo. The name, card and phone fields must
 * equal the fname, fcard and ftelephone values that TestSupport.signIn returns. The exit row must
 * clear the application's login user, set the ACCOUNT_INFO result and finish. The QR test follows
 * the QR row's intent into MyQRCodeActivity and decodes the shown bitmap with ZXing, expecting the
 * card number back.
 */
package com.torsadex.kinggon.online.mall.activity.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.torsadex.kinggon.online.mall.KinggonOnlineMallApplication;
import com.torsadex.kinggon.online.mall.R;
import com.torsadex.kinggon.online.mall.TestSupport;
import com.torsadex.kinggon.online.mall.commons.ActivityStartResultCode;
import com.torsadex.scwsl.common.ViewUtils;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Account info, sign out, my QR code. */
@RunWith(RobolectricTestRunner.class)
public class AccountInfoActivityTest {

    @Test
    public void showsTheUserAndSignsOut() {
        // The map returned by signIn is what the fields are compared with, so no user values are
        // written into the test.
        Map<String, Object> user = TestSupport.signIn("demo", "123456");
        AccountInfoActivity activity = Robolectric.buildActivity(AccountInfoActivity.class).setup().get();
        assertEquals(user.get("fname"), ViewUtils.getTextViewValue(activity.findViewById(R.id.account_info_user_name_text_view)));
        assertEquals(user.get("fcard"), ViewUtils.getTextViewValue(activity.findViewById(R.id.account_info_user_no_text_view)));
        assertEquals(user.get("ftelephone"), ViewUtils.getTextViewValue(activity.findViewById(R.id.account_info_phone_no_text_view)));

        activity.findViewById(R.id.account_info_exit_layout).performClick();
        // Sign-out takes effect within the click: the user is null with no waiting.
        assertNull(((KinggonOnlineMallApplication) KinggonOnlineMallApplication.getInstance()).getLoginUserInfo());
        assertEquals(ActivityStartResultCode.ACCOUNT_INFO.resultCode, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void myQRCodeEncodesTheCardNumber() throws Exception {
        Map<String, Object> user = TestSupport.signIn("demo", "123456");
        AccountInfoActivity info = Robolectric.buildActivity(AccountInfoActivity.class).setup().get();
        info.findViewById(R.id.account_info_qr_code_layout).performClick();
        Intent intent = shadowOf(info).getNextStartedActivity();
        MyQRCodeActivity activity = Robolectric.buildActivity(MyQRCodeActivity.class, intent).setup().get();

        ImageView image = (ImageView) activity.findViewById(R.id.account_info_qr_code_text_view);
        // The drawable must be a BitmapDrawable, or the cast fails.
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        // getPixels fills ARGB ints row by row with a stride equal to the width, which is the
        // layout RGBLuminanceSource takes.
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // HybridBinarizer turns luminance into black and white. QRCodeReader.decode throws a
        // checked exception when it finds no readable code, which is why the method declares
        // Exception.
        BinaryBitmap binary = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        assertEquals(user.get("fcard"), new QRCodeReader().decode(binary).getText());
    }
}
