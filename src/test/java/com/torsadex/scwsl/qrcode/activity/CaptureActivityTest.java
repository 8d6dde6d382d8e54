/*
 * Tests the QR scanner screen with Robolectric's shadow camera. Setup grants the camera permission
 * and starts CaptureActivity. It reports a 480 by 640 surface for the preview view, reads the
 * activity's private camera and checks that the preview is running. frame() builds NV21 data at
 * the camera's preview size, and ShadowCamera hands it to the activity's preview callback. Decoded
 * text appears in the result view. The contact test calls ResultHandlerFactory directly instead of
 * going through the camera.
 */
package com.torsadex.scwsl.qrcode.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.view.SurfaceView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.torsadex.scwsl.qrcode.R;
import com.torsadex.scwsl.qrcode.result.AddressBookResultHandler;
import com.torsadex.scwsl.qrcode.result.ResultHandler;
import com.torsadex.scwsl.qrcode.result.ResultHandlerFactory;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

/** Preview frames from the (shadow) camera are decoded and the parsed result shown. */
@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {
    private CaptureActivity activity;
    private Camera camera;
    private TextView result;

    @Before
    public void openScanner() {
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        activity = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        SurfaceView preview = (SurfaceView) activity.findViewById(R.id.capture_preview_view);
        // The assertion below expects the preview to be running once the surface has reported its
        // format and size.
        shadowOf(preview).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.OPAQUE, 480, 640);
        // The camera is held only in a private field, so reflection reads it by name.
        camera = ReflectionHelpers.getField(activity, "mCamera");
        assertTrue(shadowOf(camera).isPreviewing());
        result = (TextView) activity.findViewById(R.id.capture_result_text_view);
    }

    @Test
    public void frameWithoutCodeKeepsScanningAndUrlCodeShowsTheUrl() throws Exception {
        ShadowCamera shadowCamera = shadowOf(camera);
        shadowCamera.invokePreviewCallback(frame(null));
        // A blank frame holds no code, so the result text stays empty.
        assertEquals("", result.getText().toString());

        shadowCamera.invokePreviewCallback(frame("https://example.com/goods?id=6"));
        assertEquals("https://example.com/goods?id=6", result.getText().toString());

        // after a hit the scanner stops: later frames don't replace the result
        shadowCamera.invokePreviewCallback(frame("another code"));
        assertEquals("https://example.com/goods?id=6", result.getText().toString());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void plainTextCodeShowsTheText() throws Exception {
        shadowOf(camera).invokePreviewCallback(frame("Kinggon mall card 6222 0001"));
        assertEquals("Kinggon mall card 6222 0001", result.getText().toString());
    }

    @Test
    public void contactCodeGetsTheAddressBookHandler() {
        ResultHandler handler = ResultHandlerFactory.makeResultHandler(activity,
                new Result("MECARD:N:Zhang San;TEL:13800000001;;", null, null, BarcodeFormat.QR_CODE));
        assertTrue(handler instanceof AddressBookResultHandler);
        assertEquals("Zhang San\n13800000001", handler.getDisplayContents().toString());
    }

    /** An NV21 frame of the camera's preview size: white, with the QR code of text in the middle. */
    private byte[] frame(String text) throws Exception {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // NV21 stores a full luma plane, then interleaved V and U samples at half width and half
        // height. That makes width × height × 3 / 2 bytes.
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        // Luma 255 is white and chroma 128 is neutral, so the frame starts fully white with no
        // color.
        Arrays.fill(nv21, (byte) 255);
        Arrays.fill(nv21, size.width * size.height, nv21.length, (byte) 128);
        if (text != null) {
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
            // Centers the 300-pixel code; for a 640 by 480 preview, left would be 170 and top 90.
            int left = (size.width - 300) / 2;
            int top = (size.height - 300) / 2;
            for (int y = 0; y < 300; y++) {
                for (int x = 0; x < 300; x++) {
                    if (code.get(x, y)) {
                        // Only the luma byte of each dark module is set to black. The chroma stays
                        // neutral, and ZXing's decoding reads only luminance.
                        nv21[(top + y) * size.width + left + x] = 0;
                    }
                }
            }
        }
        return nv21;
    }
}
