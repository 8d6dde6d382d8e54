package com.torsadex.scwsl.web;

import android.content.Intent;

public interface ActivityResultListener {

    /**
     * Activity返回
     * @param requestCode 请求码
     * @param resultCode 返回码
     * @param intent 返回的意图
     */
    void onActivityResult(int requestCode, int resultCode, Intent intent);
}
