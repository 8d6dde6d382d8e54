/*
 * Collects a shipping address (contact, mobile, region and detailed address, plus a default flag)
 * and sends it to the server to add or update. Address data lives in one shared map, mAddressInfo.
 * It starts from the "addressInfo" intent extra or empty, gets filled from the form on save, and
 * gets region ids from the bottom picker panel. The panel's three cascading pickers (province,
 * city, area) are filled from a local region table queried by parent id. Each picker keeps its row
 * list in its R.id.tag_view_data tag so the OK handler can map the selected index back to a row
 * id. On save the map is sent as JSON with the user id, and the API callbacks re-enable the save
 * button or finish with RESULT_OK.
 */
package com.torsadex.kinggon.online.mall.activity.address;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torsadex.kinggon.online.mall.KinggonOnlineMallApplication;
import com.torsadex.kinggon.online.mall.R;
import com.torsadex.kinggon.online.mall.activity.BaseActivity;
import com.torsadex.kinggon.online.mall.commons.Constants;
import com.torsadex.kinggon.online.mall.commons.JsonUtils;
import com.torsadex.kinggon.online.mall.http.ApiGateway;
import com.torsadex.kinggon.online.mall.http.ApiResult;
import com.torsadex.kinggon.online.mall.http.HttpService;
import com.torsadex.scwsl.common.NumberUtils;
import com.torsadex.scwsl.common.ViewUtils;
import com.torsadex.scwsl.view.ScrollerNumberPicker;
import com.jakewharton.rxbinding.view.RxView;
import com.kyleduo.switchbutton.SwitchButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.functions.Action1;

/**
 * 收货地址添加/修改
 *
 */
public class AddressGatherActivity extends BaseActivity implements
        View.OnClickListener {
    private LinearLayout mBackLayout, mBottomLayout, mLocalAreaLayout;
    private TextView mSaveTextView;
    private SwitchButton mSwitchButton;

    // 保存地址信息
    private Map<String, String> mAddressInfo;
    /**
     * Built once in onCreate and bound with a parent id per query, so
     * queryAdministrativeRegionBySubId only works after onCreate has set it.
     */
    private String mQueryAdministrativeRegionSQL = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_gather);

        mBackLayout = ViewUtils.getView(this, R.id.action_bar_back);
        mBottomLayout = ViewUtils.getView(this, R.id.bottom_layout);
        mLocalAreaLayout = ViewUtils.getView(this, R.id.local_area_layout);
        mSwitchButton = ViewUtils.getView(this, R.id.switch_default_address);
        mSaveTextView = ViewUtils.getView(this, R.id.action_bar_right_text_view);

        mBackLayout.setOnClickListener(this);
        mBottomLayout.setOnClickListener(this);
        mLocalAreaLayout.setOnClickListener(this);
        // These two children of the bottom panel are not kept in fields; onClick tells them apart
        // by view id rather than by reference.
        mBottomLayout.findViewById(R.id.ok_text_view).setOnClickListener(this);
        mBottomLayout.findViewById(R.id.cancel_text_view).setOnClickListener(this);

        // Starts the switch from the boolean "defaultAddress" extra, or false if it is absent; the
        // fdefault value from "addressInfo", if present, overrides it below.
        mSwitchButton.setCheckedImmediately(getIntent().getBooleanExtra("defaultAddress", false));
        // Save is wired through RxView instead of setOnClickListener, and throttleFirst lets only
        // the first tap in each one-second window reach onClick. The subscription is held in
        // mCompositeSubscription.
        mCompositeSubscription.add(RxView.clicks(mSaveTextView)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        onClick(mSaveTextView);
                    }
                }));

        // Selects six columns of the region table, aliased A, for rows whose FSUB_ID equals the
        // bound parameter. Binding "0" returns the top level (provinces); binding a row id returns
        // that row's children.
        StringBuilder sqlBuilder = new StringBuilder(200);
        sqlBuilder.append("SELECT ");
        sqlBuilder.append(Constants.Table.ADMINISTRATIVE_REGION.ROW_ID).append(",");
        sqlBuilder.append(Constants.Table.ADMINISTRATIVE_REGION.FNAME).append(",");
        sqlBuilder.append(Constants.Table.ADMINISTRATIVE_REGION.FTYPE).append(",");
        sqlBuilder.append(Constants.Table.ADMINISTRATIVE_REGION.FSUB_ID).append(",");
        sqlBuilder.append(Constants.Table.ADMINISTRATIVE_REGION.FBUSINESS).append(",");
        sqlBuilder.append(Constants.Table.ADMINISTRATIVE_REGION.SYSN_TIMESTAMP);
        sqlBuilder.append(" FROM ").append(Constants.Table.ADMINISTRATIVE_REGION.getTableName());
        sqlBuilder.append(" A WHERE A.").append(Constants.Table.ADMINISTRATIVE_REGION.FSUB_ID).append(" = ?");

        mQueryAdministrativeRegionSQL = sqlBuilder.toString();

        // 让视图先绘制完毕,再隐藏与显示
        mBottomLayout.post(new Runnable() {
            @Override
            public void run() {
                ViewUtils.hideView(mBottomLayout);
            }
        });

        // Unchecked cast: the extra is expected to map keys such as fdefault, fadress, fmobile,
        // localArea and fcontact to strings. The same map is later changed and sent on save, so
        // any other keys it carries also go to the server.
        mAddressInfo = (Map<String, String>) getIntent().getSerializableExtra("addressInfo");
        if (mAddressInfo == null) {
            // A new address starts with no localArea, so save stops at the region check until a
            // region has been confirmed with OK.
            mAddressInfo = new HashMap<String, String>(10);
        } else {
            // 设置为默认地址
            mSwitchButton.setChecked(1 == NumberUtils.createInteger(mAddressInfo.get("fdefault")));
            // 设置详细地址信息
            ViewUtils.setTextViewValue(ViewUtils.getView(this, R.id.detail_text_view), mAddressInfo.get("fadress"));
            // 电话
            ViewUtils.setTextViewValue(ViewUtils.getView(this, R.id.phone_text_view), mAddressInfo.get("fmobile"));
            // 地区
            ViewUtils.setTextViewValue(mLocalAreaLayout, R.id.local_area_text_view, mAddressInfo.get("localArea"));
            // 收货人
            ViewUtils.setTextViewValue(ViewUtils.getView(this, R.id.receipt_person_text_view), mAddressInfo.get("fcontact"));
        }

        // Returning false means the touch is not consumed, so the switch still toggles; the
        // listener only closes the keyboard first.
        mSwitchButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                closeKeyboard();
                return false;
            }
        });
    }

    @Override
    public void onClick(View clickView) {
        if (clickView == mBackLayout) {
            finish();
        } else if (clickView == mLocalAreaLayout) {

            // Opening the region panel rebuilds all three pickers from the database on each tap,
            // so earlier picks in the panel are not restored.
            ViewUtils.showView(mBottomLayout);

            TextView localAreaTextView = ViewUtils.getView(mLocalAreaLayout, R.id.local_area_text_view);
            // Making the region text focusable and focusing it moves focus away from the text
            // inputs before the keyboard is closed.
            localAreaTextView.setFocusable(true);
            localAreaTextView.setFocusableInTouchMode(true);
            localAreaTextView.requestFocus();
            closeKeyboard();

            final ScrollerNumberPicker areaScrollerPicker = mBottomLayout.findViewById(R.id.area_number_picker_height);
            final ScrollerNumberPicker cityScrollerPicker = mBottomLayout.findViewById(R.id.city_number_picker_height);
            final ScrollerNumberPicker provinceScrollerPicker = mBottomLayout.findViewById(R.id.province_number_picker_height);

            // Listeners are set again on each open, replacing earlier ones. When province
            // scrolling ends, the row at index id of the province tag list gives the parent id for
            // the city query. The city picker resets to its first city, and that city's areas are
            // loaded. For example, stopping on index 2 queries cities whose parent is
            // provinceDataList.get(2).get("id").
            provinceScrollerPicker.setOnSelectListener(new ScrollerNumberPicker.OnSelectListener() {
                @Override
                public void endSelect(int id, String text) {
                    List<HashMap<String, String>> dataList = (List<HashMap<String, String>>)
                            mBottomLayout.findViewById(R.id.province_number_picker_height).getTag(R.id.tag_view_data);
                    HashMap<String, String> dataItem = dataList.get(id);

                    List<HashMap<String, String>> cityDataList = queryAdministrativeRegionBySubId(dataItem.get("id"));

                    // Single blank entry shown when a level has no rows, so the picker never
                    // receives an empty data list.
                    ArrayList<String> textList = new ArrayList<String>(1);
                    textList.add("");

                    // The tag is set before the emptiness check, so an empty city list is stored
                    // too and the OK handler can report the region as not valid.
                    cityScrollerPicker.setTag(R.id.tag_view_data, cityDataList);
                    if (cityDataList.size() > 0) {
                        cityScrollerPicker.setData(getAdministrativeRegionTextList(cityDataList));
                        cityScrollerPicker.setDefault(0);

                        List<HashMap<String, String>> areaDataList = queryAdministrativeRegionBySubId(cityDataList.get(0).get("id"));
                        areaScrollerPicker.setTag(R.id.tag_view_data, areaDataList);
                        if (areaDataList.size() > 0) {
                            areaScrollerPicker.setData(getAdministrativeRegionTextList(areaDataList));
                            areaScrollerPicker.setDefault(0);
                        } else {
                            areaScrollerPicker.setData(textList);
                            areaScrollerPicker.setDefault(0);
                        }
                    } else {
                        cityScrollerPicker.setData(textList);
                        cityScrollerPicker.setDefault(0);

                        // Clears the area tag so area rows left over from the previous province
                        // cannot be picked up by the OK handler.
                        areaScrollerPicker.setTag(R.id.tag_view_data, Collections.EMPTY_LIST);
                        areaScrollerPicker.setData(textList);
                        areaScrollerPicker.setDefault(0);
                    }
                }

                @Override
                public void selecting(int id, String text) {
                }
            });

            // Changing the city only reloads the area level, resetting it to its first entry or to
            // a blank entry.
            cityScrollerPicker.setOnSelectListener(new ScrollerNumberPicker.OnSelectListener() {
                @Override
                public void endSelect(int id, String text) {
                    List<HashMap<String, String>> dataList = (List<HashMap<String, String>>)
                            mBottomLayout.findViewById(R.id.city_number_picker_height).getTag(R.id.tag_view_data);
                    HashMap<String, String> dataItem = dataList.get(id);

                    List<HashMap<String, String>> areaDataList = queryAdministrativeRegionBySubId(dataItem.get("id"));

                    areaScrollerPicker.setTag(R.id.tag_view_data, areaDataList);
                    if (areaDataList.size() > 0) {
                        areaScrollerPicker.setData(getAdministrativeRegionTextList(areaDataList));
                        areaScrollerPicker.setDefault(0);
                    } else {

                        ArrayList<String> textList = new ArrayList<String>(1);
                        textList.add("");

                        areaScrollerPicker.setData(textList);
                        areaScrollerPicker.setDefault(0);
                    }
                }

                @Override
                public void selecting(int id, String text) {
                }
            });

            // Initial fill starts at parent "0" and cascades: first province, then its first city,
            // then that city's areas. It mirrors the province listener so the first screen matches
            // what scrolling would give.
            List<HashMap<String, String>> provinceDataList = queryAdministrativeRegionBySubId("0");
            provinceScrollerPicker.setTag(R.id.tag_view_data, provinceDataList);

            ArrayList<String> textList = new ArrayList<String>(1);
            textList.add("");

            if (provinceDataList.size() > 0) {
                provinceScrollerPicker.setData(getAdministrativeRegionTextList(provinceDataList));
                provinceScrollerPicker.setDefault(0);
                List<HashMap<String, String>> cityDataList = queryAdministrativeRegionBySubId(provinceDataList.get(0).get("id"));
                cityScrollerPicker.setTag(R.id.tag_view_data, cityDataList);

                if (cityDataList.size() > 0) {
                    cityScrollerPicker.setData(getAdministrativeRegionTextList(cityDataList));
                    cityScrollerPicker.setDefault(0);
                    List<HashMap<String, String>> areaDataList = queryAdministrativeRegionBySubId(cityDataList.get(0).get("id"));
                    areaScrollerPicker.setTag(R.id.tag_view_data, areaDataList);
                    if (areaDataList.size() > 0) {
                        areaScrollerPicker.setData(getAdministrativeRegionTextList(areaDataList));
                        areaScrollerPicker.setDefault(0);
                    } else {
                        areaScrollerPicker.setData(textList);
                        areaScrollerPicker.setDefault(0);
                    }
                } else {
                    cityScrollerPicker.setData(textList);
                    cityScrollerPicker.setDefault(0);

                    areaScrollerPicker.setTag(R.id.tag_view_data, Collections.EMPTY_LIST);
                    areaScrollerPicker.setData(textList);
                    areaScrollerPicker.setDefault(0);
                }
            } else {
                // With no provinces, all three tags are empty lists, so OK always reports the
                // region as not valid.
                provinceScrollerPicker.setData(textList);
                provinceScrollerPicker.setDefault(0);

                cityScrollerPicker.setTag(R.id.tag_view_data, Collections.EMPTY_LIST);
                cityScrollerPicker.setData(textList);
                cityScrollerPicker.setDefault(0);

                areaScrollerPicker.setTag(R.id.tag_view_data, Collections.EMPTY_LIST);
                areaScrollerPicker.setData(textList);
                areaScrollerPicker.setDefault(0);
            }

        } else if (clickView == mSaveTextView) {

            // 1. 收货人
            String inputValue = ViewUtils.getTextViewValue(
                    ViewUtils.getView(this, R.id.receipt_person_text_view));
            // Checks run in a fixed order: contact, mobile, region, detail. The first empty one
            // shows its message and returns, but values already accepted stay stored in
            // mAddressInfo.
            if (TextUtils.isEmpty(inputValue)) {
                ViewUtils.makeText(this, R.string.tab_my_receipt_address_add_receipt_person_not_null);
                return;
            }

            mAddressInfo.put("fcontact", inputValue);

            // 2. 电话
            inputValue = ViewUtils.getTextViewValue(
                    ViewUtils.getView(this, R.id.phone_text_view));
            if (TextUtils.isEmpty(inputValue)) {
                ViewUtils.makeText(this, R.string.tab_my_receipt_address_add_phone_not_null);
                return;
            }

            mAddressInfo.put("fmobile", inputValue);

            // 3. 地区
            if (TextUtils.isEmpty(mAddressInfo.get("localArea"))) {
                // The region is checked through the stored localArea text rather than a view,
                // because it is set only when the picker's OK succeeds.
                ViewUtils.makeText(this, R.string.tab_my_receipt_address_add_local_area_not_null);
                return;
            }

            // 4. 详细地址
            inputValue = ViewUtils.getTextViewValue(
                    ViewUtils.getView(this, R.id.detail_text_view));
            if (TextUtils.isEmpty(inputValue)) {
                ViewUtils.makeText(this, R.string.tab_my_receipt_address_add_detail_not_null);
                return;
            }

            mAddressInfo.put("fadress", inputValue);

            // 5. 默认地址
            mAddressInfo.put("fdefault", mSwitchButton.isChecked() ? "1" : "0");

            // Needs a logged-in user whose info map has an "fid" entry, since it is read and
            // converted with toString unconditionally.
            KinggonOnlineMallApplication application = KinggonOnlineMallApplication.getInstance();

            HashMap<String, Object> params = new HashMap<String, Object>(10);

            // Copying first means removing the display-only localArea text affects only the
            // payload. mAddressInfo keeps it for another save attempt.
            HashMap<String, Object> saveAddressInfo = new HashMap<String, Object>(mAddressInfo);
            saveAddressInfo.remove("localArea");

            // The address map is sent as a single JSON string under "address", next to the
            // "userId" parameter.
            params.put("address", JsonUtils.toJsonString(saveAddressInfo));
            params.put("userId", application.getLoginUserInfo().get("fid").toString());

            // 提交保存
            HttpService.requestApiGateway(ApiGateway.API.USER_ADDRESS_ADD, params, this);
            // Save stays disabled while the request runs; onCompleted or onError turns it back on.
            mSaveTextView.setClickable(false);

        } else if (clickView.getId() == R.id.ok_text_view) {
            // areaInvalid is set when any level has no rows. The picker then stays open, and localArea
            // and the ids in mAddressInfo are not changed: the picked ids are kept apart until then.
            boolean areaInvalid = false;
            // The three ids collect here and go into mAddressInfo only once every level has a row.
            HashMap<String, String> pickedIds = new HashMap<String, String>(3);
            // 地区
            ScrollerNumberPicker provinceScrollerPicker = mBottomLayout.findViewById(R.id.province_number_picker_height);
            ScrollerNumberPicker cityScrollerPicker = mBottomLayout.findViewById(R.id.city_number_picker_height);
            ScrollerNumberPicker areaScrollerPicker = mBottomLayout.findViewById(R.id.area_number_picker_height);

            List<HashMap<String, String>> provinceDataList = (List<HashMap<String, String>>)
                    provinceScrollerPicker.getTag(R.id.tag_view_data);
            if (provinceDataList.isEmpty()) {
                areaInvalid = true;
                ViewUtils.makeText(this, R.string.tab_my_receipt_address_add_local_area_not_vaild);
            } else {
                // getSelected is used as an index into the tag list, which works because each
                // picker's text list is built from that same list in the same order.
                HashMap<String, String> provinceDataItem = provinceDataList.get(provinceScrollerPicker.getSelected());
                pickedIds.put("fprovince", provinceDataItem.get("id"));

                List<HashMap<String, String>> cityDataList = (List<HashMap<String, String>>)
                        cityScrollerPicker.getTag(R.id.tag_view_data);

                if (cityDataList.isEmpty()) {
                    areaInvalid = true;
                    ViewUtils.makeText(this, R.string.tab_my_receipt_address_add_local_area_not_vaild);
                } else {
                    HashMap<String, String> cityDataItem = cityDataList.get(cityScrollerPicker.getSelected());
                    pickedIds.put("fregion", cityDataItem.get("id"));

                    List<HashMap<String, String>> areaDataList = (List<HashMap<String, String>>)
                            areaScrollerPicker.getTag(R.id.tag_view_data);

                    if (areaDataList.isEmpty()) {
                        areaInvalid = true;
                        ViewUtils.makeText(this, R.string.tab_my_receipt_address_add_local_area_not_vaild);
                    } else {
                        HashMap<String, String> areaDataItem = areaDataList.get(areaScrollerPicker.getSelected());
                        pickedIds.put("fcounty", areaDataItem.get("id"));
                    }
                }
            }

            if (!areaInvalid) {
                // Merges fprovince, fregion and fcounty, then stores the three selected texts
                // joined with no separator. For example, picks "A", "B" and "C" give localArea
                // "ABC", which is also shown in the region field.
                mAddressInfo.putAll(pickedIds);
                ViewUtils.hideView(mBottomLayout);
                mAddressInfo.put("localArea", new StringBuilder(100)
                        .append(provinceScrollerPicker.getSelectedText())
                        .append(cityScrollerPicker.getSelectedText())
                        .append(areaScrollerPicker.getSelectedText())
                        .toString());
                ViewUtils.setTextViewValue(mLocalAreaLayout, R.id.local_area_text_view, mAddressInfo.get("localArea"));
            }
        } else if (clickView.getId() == R.id.bottom_layout
                || clickView.getId() == R.id.cancel_text_view) {
            // Tapping the panel background or Cancel only hides the panel; mAddressInfo and the
            // shown region text stay unchanged.
            ViewUtils.hideView(mBottomLayout);
        }
    }

    @Override
    public void onCompleted(ApiGateway.API requestApi) {
        // Re-enables save after the request finishes, whatever its outcome.
        mSaveTextView.setClickable(true);
    }

    @Override
    public void onError(ApiGateway.API requestApi, Throwable e) {
        // Re-enables save after a failed request so the user can retry.
        mSaveTextView.setClickable(true);
    }

    /**
     * Three outcomes. A null result or null actionMessage, or code 0 with null data, shows a
     * generic no-data message. A non-zero code shows the server's message and stays on screen.
     * Code 0 with data for USER_ADDRESS_ADD shows the message, sets RESULT_OK and finishes; a
     * success for any other API does nothing.
     */
    @Override
    public void onCallback(ApiGateway.API requestApi, ApiResult apiResult) {
        // 结果为null, 或者返回成功但没有数据
        if (apiResult == null || apiResult.actionMessage == null
                || (getAsInt(apiResult.actionMessage.get("code")) == 0
                && apiResult.data == null)) {
            ViewUtils.makeText(this, R.string.message_result_data_null);
        } else {
            // 请求返回非成功
            if (getAsInt(apiResult.actionMessage.get("code")) != 0) {
                ViewUtils.makeText(this, apiResult.actionMessage.getAsJsonPrimitive("message").getAsString());
            } else {
                if (ApiGateway.API.USER_ADDRESS_ADD.equals(requestApi)) {
                    ViewUtils.makeText(this, apiResult.actionMessage.getAsJsonPrimitive("message").getAsString());
                    setResult(Activity.RESULT_OK);
                    finish();
                }
            }
        }
    }

    /**
     * 查询行政区域数据
     *
     * @param subId 父ID
     * @return 行政区域数据
     */
    private List<HashMap<String, String>> queryAdministrativeRegionBySubId(String subId) {
        KinggonOnlineMallApplication application = KinggonOnlineMallApplication.getInstance();
        // One map is reused for every row, and the clone at each add gives each list entry its own
        // copy. Without the clone every entry would be the same map holding the last row.
        HashMap<String, String> dataItem = new HashMap<String, String>(10);

        List<HashMap<String, String>> dataList = new ArrayList<HashMap<String, String>>(20);
        // The parent id is passed as the bound argument of the prepared SQL rather than joined
        // into the text.
        Cursor cursor = application.execQuerySQL(mQueryAdministrativeRegionSQL, subId);

        // getColumnIndexOrThrow throws IllegalArgumentException if a selected column is missing
        // from the cursor.
        int rowIdColumnIndex = cursor.getColumnIndexOrThrow(Constants.Table.ADMINISTRATIVE_REGION.ROW_ID.toString());
        int fnameColumnIndex = cursor.getColumnIndexOrThrow(Constants.Table.ADMINISTRATIVE_REGION.FNAME.toString());
        int ftypeColumnIndex = cursor.getColumnIndexOrThrow(Constants.Table.ADMINISTRATIVE_REGION.FTYPE.toString());
        int fsubIdColumnIndex = cursor.getColumnIndexOrThrow(Constants.Table.ADMINISTRATIVE_REGION.FSUB_ID.toString());
        int fbusinessColumnIndex = cursor.getColumnIndexOrThrow(Constants.Table.ADMINISTRATIVE_REGION.FBUSINESS.toString());
        int sysnTimestampColumnIndex = cursor.getColumnIndexOrThrow(Constants.Table.ADMINISTRATIVE_REGION.SYSN_TIMESTAMP.toString());
        // Rows are turned into maps with fixed keys: id, name, type, subId, business and
        // timestamp. Pickers use "name" for text and "id" as the parent for the next level.
        while (cursor.moveToNext()) {
            dataItem.put("id", cursor.getString(rowIdColumnIndex));
            dataItem.put("name", cursor.getString(fnameColumnIndex));
            dataItem.put("type", cursor.getString(ftypeColumnIndex));
            dataItem.put("subId", cursor.getString(fsubIdColumnIndex));
            dataItem.put("business", cursor.getString(fbusinessColumnIndex));
            dataItem.put("timestamp", cursor.getString(sysnTimestampColumnIndex));
            dataList.add((HashMap<String, String>) dataItem.clone());
        }
        // The cursor is closed after the last row, and the result is an empty list, not null, when
        // there are no rows.
        cursor.close();

        return dataList;
    }

    /**
     * 获取显示的地区
     *
     * @param areaDataList 地区数据
     * @return 地区文字列表
     */
    private ArrayList<String> getAdministrativeRegionTextList(List<HashMap<String, String>> areaDataList) {
        // Keeps list order, so picker index i shows the name of row i and getSelected maps
        // straight back to the row.
        ArrayList<String> textList = new ArrayList<String>(areaDataList.size());
        for (int i = 0, size = areaDataList.size(); i < size; i++) {
            textList.add(areaDataList.get(i).get("name"));
        }
        return textList;
    }
}
