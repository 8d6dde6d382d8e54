/*
 * Requests company contact details from the API gateway on creation and fills the website,
 * address, name and telephone fields from the response. It closes itself when the response is
 * missing or reports a nonzero code. Tapping the telephone field calls whatever number that field
 * currently shows.
 */
package com.torsadex.kinggon.online.mall.activity.my;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.torsadex.kinggon.online.mall.R;
import com.torsadex.kinggon.online.mall.activity.BaseActivity;
import com.torsadex.kinggon.online.mall.http.ApiGateway;
import com.torsadex.kinggon.online.mall.http.ApiResult;
import com.torsadex.kinggon.online.mall.http.HttpService;
import com.torsadex.scwsl.common.ViewUtils;
import com.google.gson.JsonObject;
import com.jakewharton.rxbinding.view.RxView;

import java.util.concurrent.TimeUnit;

public class ContactUsActivity extends BaseActivity implements View.OnClickListener{
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);
        HttpService.requestApiGateway(ApiGateway.API.USER_CONTACT_US, null, this);
        findViewById(R.id.customer_service_telephone_text_view).setOnClickListener(this);
        // Back clicks are throttled to one per second.
        mCompositeSubscription.add(RxView.clicks(ViewUtils.getView(this, R.id.action_bar_back))
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(mBackPressedAction));
    }

    @Override
    public void onClick(View clickView) {
        // Only the telephone text view registers this listener, so clickView is always that view.
        // Before the response arrives, the view still holds its layout text.
        callPhone(this, ViewUtils.getTextViewValue(clickView));
    }

    @Override
    public void onCallback(ApiGateway.API requestApi, ApiResult apiResult) {
        // A null result, message or data block counts as a failed load: a toast is shown and the
        // screen closes instead of showing empty fields.
        if (apiResult == null || apiResult.actionMessage == null || apiResult.data == null) {
            ViewUtils.makeText(this, R.string.message_result_data_null);
            finish();
            return;
        }
        // A code of 0 means success. Any other code shows the server's message text and closes the
        // screen.
        if( getAsInt(apiResult.actionMessage.get("code")) != 0){
            ViewUtils.makeText(this, apiResult.actionMessage.getAsJsonPrimitive("message").getAsString());
            finish();
            return;
        }
        JsonObject data = apiResult.data.getAsJsonObject();
        ViewUtils.setTextViewValue(findViewById(R.id.company_website_text_view) , getAsString(data.get("webSite")));
        ViewUtils.setTextViewValue(findViewById(R.id.company_address_text_view) , getAsString(data.get("address")));
        ViewUtils.setTextViewValue(findViewById(R.id.company_name_text_view) , getAsString(data.get("companyName")));
        ViewUtils.setTextViewValue(findViewById(R.id.customer_service_telephone_text_view) , getAsString(data.get("telephone")));
    }
}
