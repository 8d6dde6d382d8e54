/*
 * Downloads the administrative region tree (provinces, their cities and those cities' regions)
 * from the API gateway and replaces the rows of the local ADMINISTRATIVE_REGION table with it.
 * run() sends the request with this object as the callback. onCallback checks the result code,
 * queues a DELETE followed by one parameterized INSERT per region, and hands the queue to the
 * application in batches. onError and failed results report a message through ViewUtils.makeText,
 * built from the context's string resources.
 */
package com.torsadex.kinggon.online.mall.commons;

import android.content.Context;
import android.text.TextUtils;

import com.torsadex.kinggon.online.mall.KinggonOnlineMallApplication;
import com.torsadex.kinggon.online.mall.R;
import com.torsadex.kinggon.online.mall.http.ApiGateway;
import com.torsadex.kinggon.online.mall.http.ApiResult;
import com.torsadex.kinggon.online.mall.http.HttpService;
import com.torsadex.scwsl.common.ViewUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * @Todo 同步基础数据{例如：行政区域等}<p></p>
 */
public class SynchronousBasicsData implements Runnable, HttpService.ApiGatewayCallback {

    /** 上下文 */
    private Context mContext;

    /**
     * The context is kept for reading string resources and for showing messages from the
     * callbacks.
     */
    public SynchronousBasicsData(Context context){
        mContext = context;
    }

    @Override
    public void run() {
        // Sends no parameters. The reply arrives later through onCallback or onError, and both
        // filter on CITY_LIST because the callback interface receives results for any API.
        HttpService.requestApiGateway(ApiGateway.API.CITY_LIST, null, this);
    }

    /**
     * No work is needed here; all writing happens in onCallback.
     */
    @Override
    public void onCompleted(ApiGateway.API requestApi) {
    }

    @Override
    public void onError(ApiGateway.API requestApi, Throwable t) {
        // Adds the throwable's message after a comma only when it is non-empty, so a null message
        // shows just the base text.
        if(ApiGateway.API.CITY_LIST.equals(requestApi)){
            ViewUtils.makeText(mContext
                    , mContext.getString(R.string.message_synchronous_error_city)
                    , TextUtils.isEmpty(t.getMessage()) ? "" : ", " + t.getMessage());
        }
    }

    @Override
    public void onCallback(ApiGateway.API requestApi, ApiResult apiResult) {
        if(ApiGateway.API.CITY_LIST.equals(requestApi)){
            if(apiResult != null && apiResult.actionMessage != null){
                // actionMessage must contain a numeric 'code'. Zero means success; any other value
                // falls through to the branch that shows the server's 'message'.
                final int resultCode = apiResult.actionMessage.getAsJsonPrimitive("code").getAsInt();
                if(resultCode == 0){
                    // A null or empty data array is reported as a failure and leaves the table
                    // unchanged, because the DELETE is only queued in the other branch.
                    if(apiResult.data == null || apiResult.data.getAsJsonArray().size() == 0){
                        ViewUtils.makeText(mContext
                                , mContext.getString(R.string.message_synchronous_error_city)
                                , ", "
                                , mContext.getString(R.string.message_result_data_null));
                    }else {
                        // data is expected to be an array of province objects, each of which may
                        // nest 'cities' and then 'regions'.
                        JsonArray provinces = apiResult.data.getAsJsonArray();
                        final int provinceSize = provinces.size();
                        final StringBuilder sqlBuilder = new StringBuilder(200);
                        final KinggonOnlineMallApplication application = KinggonOnlineMallApplication.getInstance();
                        final KinggonOnlineMallApplication.ExecSQLInfo deleteSqlInfo = new KinggonOnlineMallApplication.ExecSQLInfo();
                        final List<KinggonOnlineMallApplication.ExecSQLInfo> sqlInfoList = new ArrayList<>(100);

                        // The DELETE is queued first, so the first batch handed over clears the
                        // old rows before any insert in that batch. sqlBuilder is then reset and
                        // reused for the INSERT text.
                        deleteSqlInfo.sql = sqlBuilder.append("DELETE FROM ").append(Constants.Table.ADMINISTRATIVE_REGION.getTableName()).toString();
                        sqlInfoList.add(deleteSqlInfo);
                        sqlBuilder.setLength(0);
                        // Builds one parameterized INSERT over five columns: 'INSERT INTO
                        // ADMINISTRATIVE_REGION (ROW_ID, FNAME, FTYPE, FSUB_ID, FBUSINESS)  VALUES
                        // (?, ?, ?, ?, ?)'. SYSN_TIMESTAMP is left to its column default.
                        sqlBuilder.append("INSERT INTO ").append(Constants.Table.ADMINISTRATIVE_REGION.getTableName());
                        sqlBuilder.append(" (").append(Constants.Table.ADMINISTRATIVE_REGION.ROW_ID).append(", ");
                        sqlBuilder.append(Constants.Table.ADMINISTRATIVE_REGION.FNAME).append(", ");
                        sqlBuilder.append(Constants.Table.ADMINISTRATIVE_REGION.FTYPE).append(", ");
                        sqlBuilder.append(Constants.Table.ADMINISTRATIVE_REGION.FSUB_ID).append(", ");
                        sqlBuilder.append(Constants.Table.ADMINISTRATIVE_REGION.FBUSINESS).append(") ");
                        sqlBuilder.append(" VALUES (?, ?, ?, ?, ?)");

                        // Walks the tree depth first, so each province row is queued before its
                        // cities, and each city row before its regions.
                        for(int i=0; i<provinceSize; i++){
                            /**PROVINCES*/
                            JsonObject provinceObj = provinces.get(i).getAsJsonObject();
                            KinggonOnlineMallApplication.ExecSQLInfo provinceSqlInfo = new KinggonOnlineMallApplication.ExecSQLInfo();
                            final Object provinceParams[] = new Object[5];

                            // Every node must carry fid, fname, ftype, fsubId and fbusiness as
                            // primitives. The array order matches the column order of the INSERT.
                            provinceParams[0] = provinceObj.getAsJsonPrimitive("fid").getAsInt();
                            provinceParams[1] = provinceObj.getAsJsonPrimitive("fname").getAsString();
                            provinceParams[2] = provinceObj.getAsJsonPrimitive("ftype").getAsInt();
                            provinceParams[3] = provinceObj.getAsJsonPrimitive("fsubId").getAsInt();
                            provinceParams[4] = provinceObj.getAsJsonPrimitive("fbusiness").getAsInt();

                            // Every ExecSQLInfo holds the same StringBuilder rather than a String
                            // of its own. The builder is not changed after it is built, so all of
                            // them see the same INSERT text; editing it inside these loops would
                            // alter every queued entry.
                            provinceSqlInfo.sql = sqlBuilder;
                            provinceSqlInfo.params = provinceParams;
                            sqlInfoList.add(provinceSqlInfo);

                            /**CITIES*/
                            JsonArray cities = provinceObj.getAsJsonArray("cities");
                            // A missing 'cities' array is skipped, and the province still gets its
                            // own row.
                            if(cities != null){
                                final int citySize = cities.size();
                                for(int j=0; j<citySize; j++){
                                    JsonObject cityObj = cities.get(j).getAsJsonObject();

                                    final Object cityParams[] = new Object[5];
                                    cityParams[0] = cityObj.getAsJsonPrimitive("fid").getAsInt();
                                    cityParams[1] = cityObj.getAsJsonPrimitive("fname").getAsString();
                                    cityParams[2] = cityObj.getAsJsonPrimitive("ftype").getAsInt();
                                    cityParams[3] = cityObj.getAsJsonPrimitive("fsubId").getAsInt();
                                    cityParams[4] = cityObj.getAsJsonPrimitive("fbusiness").getAsInt();

                                    KinggonOnlineMallApplication.ExecSQLInfo citySqlInfo = new KinggonOnlineMallApplication.ExecSQLInfo();
                                    citySqlInfo.sql = sqlBuilder;
                                    citySqlInfo.params = cityParams;
                                    sqlInfoList.add(citySqlInfo);
                                    /**REGIONS*/
                                    JsonArray regions = cityObj.getAsJsonArray("regions");
                                    // A missing 'regions' array is skipped in the same way, and
                                    // the city row stays queued.
                                    if(regions != null){
                                        final int regionSize = regions.size();
                                        for(int k=0; k<regionSize; k++){
                                            JsonObject regionObj = regions.get(k).getAsJsonObject();

                                            final Object regionParams[] = new Object[5];
                                            regionParams[0] = regionObj.getAsJsonPrimitive("fid").getAsInt();
                                            regionParams[1] = regionObj.getAsJsonPrimitive("fname").getAsString();
                                            regionParams[2] = regionObj.getAsJsonPrimitive("ftype").getAsInt();
                                            regionParams[3] = regionObj.getAsJsonPrimitive("fsubId").getAsInt();
                                            regionParams[4] = regionObj.getAsJsonPrimitive("fbusiness").getAsInt();

                                            KinggonOnlineMallApplication.ExecSQLInfo regionSqlInfo = new KinggonOnlineMallApplication.ExecSQLInfo();
                                            regionSqlInfo.sql = sqlBuilder;
                                            regionSqlInfo.params = regionParams;
                                            sqlInfoList.add(regionSqlInfo);
                                            //end for
                                        }
                                        //end if
                                    }
                                    //end for
                                }
                                //end if
                            }

                            // Batches are flushed only between provinces, so a batch can exceed
                            // BATCH_SIZE_MIDDLE by a whole province's cities and regions. For
                            // example, if the limit were 100 and the list held 95 entries, a
                            // province adding 40 rows would flush 135 at once.
                            if(sqlInfoList.size() >= KinggonOnlineMallApplication.BATCH_SIZE_MIDDLE){
                                application.orderlyExecWritableSQL(sqlInfoList);
                                sqlInfoList.clear();
                            }
                        }
                        //end for

                        if(sqlInfoList.size() > 0){
                            // Flushes whatever is left. With a single small province this is the
                            // only batch, and it holds the DELETE as well.
                            application.orderlyExecWritableSQL(sqlInfoList);
                            sqlInfoList.clear();
                        }

                    }
                    //end if
                }else{
                    // For a non-zero code, shows the server-supplied 'message' after the base
                    // text.
                    ViewUtils.makeText(mContext
                            , mContext.getString(R.string.message_synchronous_error_city)
                            , ", "
                            , apiResult.actionMessage.getAsJsonPrimitive("message").getAsString());
                }
                //end if
            }else{
                // A null result, or one without an actionMessage, is reported with the same 'no
                // data' text as an empty array.
                ViewUtils.makeText(mContext
                        , mContext.getString(R.string.message_synchronous_error_city)
                        , ", "
                        , mContext.getString(R.string.message_result_data_null));
            }
            //end if
        }
    }

    //end class
}
