/*
 * Scan screen: the camera and the preview surface become ready on their own, the camera in
 * onResume once permission is held and the surface in surfaceChanged, and startPreview only starts
 * when both exist, so whichever comes second starts it. Each preview frame is decoded in
 * onPreviewFrame; a miss waits for the next frame, a hit detaches the frame callback and shows the
 * text given by the result handler. onPause releases the camera, and the next onResume opens it
 * again and restarts the preview if the surface is still there.
 */
package com.torsadex.scwsl.qrcode.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.torsadex.scwsl.AbstractCompatActivity;
import com.torsadex.scwsl.qrcode.R;
import com.torsadex.scwsl.qrcode.result.ResultHandlerFactory;

import java.io.IOException;

/**
 * 扫一扫界面：打开相机预览，用 ZXing 解码每一帧预览图像（NV21），解出后停止扫描，
 * 并显示 {@link ResultHandlerFactory} 为解析结果给出的文本；返回键关闭界面
 */
public final class CaptureActivity extends AbstractCompatActivity implements SurfaceHolder.Callback, Camera.PreviewCallback
{
    private static final int REQUEST_CAMERA_PERMISSION = 1;

    /**
     * One reader is reused for every frame and reset after each attempt.
     */
    private final MultiFormatReader mReader = new MultiFormatReader();

    private TextView mResultTextView;

    private Camera mCamera;

    /**
     * 预览画面就绪后的 SurfaceHolder，销毁后为 null
     */
    private SurfaceHolder mSurfaceHolder;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        mResultTextView = (TextView) findViewById(R.id.capture_result_text_view);
        ((SurfaceView) findViewById(R.id.capture_preview_view)).getHolder().addCallback(this);
        // 权限对话框关闭后 onResume 再次执行，届时打开相机
        if (!hasCameraPermission())
        {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if (hasCameraPermission())
        {
            // Camera.open() with no argument opens the first back-facing camera.
            mCamera = Camera.open();
            startPreview();
        }
    }

    @Override
    protected void onPause()
    {
        if (mCamera != null)
        {
            // The frame callback is cleared before release so no frame reaches a released camera.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
        super.onPause();
    }

    private boolean hasCameraPermission()
    {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 相机已打开且预览画面就绪时开始预览并逐帧解码
     */
    private void startPreview()
    {
        // If either is missing nothing happens; the later of onResume and surfaceChanged calls
        // this again.
        if (mCamera == null || mSurfaceHolder == null)
        {
            return;
        }
        try
        {
            mCamera.setPreviewDisplay(mSurfaceHolder);
        }
        catch (IOException e)
        {
            // If the surface cannot be attached, no preview starts and no error is shown.
            return;
        }
        // 界面固定为竖屏，后置相机的画面需旋转 90 度
        mCamera.setDisplayOrientation(90);
        mCamera.setPreviewCallback(this);
        mCamera.startPreview();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
        // Only the first surfaceChanged starts the preview; later size changes keep the same
        // holder.
        if (mSurfaceHolder == null)
        {
            mSurfaceHolder = holder;
            startPreview();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        // Cleared so startPreview never attaches the camera to a destroyed surface.
        mSurfaceHolder = null;
    }

    /**
     * 解码一帧预览图像（NV21 的前 width*height 字节即亮度），未找到码时继续等待下一帧
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera)
    {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The crop covers the whole frame, from (0, 0) at full width and height, with no
        // mirroring.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false);
        Result rawResult;
        try
        {
            rawResult = mReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        }
        catch (NotFoundException e)
        {
            // No code in this frame; the callback stays set, so the next frame is tried.
            return;
        }
        finally
        {
            // Runs on a hit and on a miss alike, so no state from this frame carries into the
            // next.
            mReader.reset();
        }
        // Detaching the callback stops further decoding while the preview keeps running.
        camera.setPreviewCallback(null);
        mResultTextView.setText(ResultHandlerFactory.makeResultHandler(this, rawResult).getDisplayContents());
    }
}
