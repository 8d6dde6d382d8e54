/*
 * Builds the single Retrofit client for the gateway and turns an API constant plus a loose
 * parameter map into the matching HTTP request. init must run first, since it sets the shared
 * static gateway that requestApiGateway uses; a request made before that fails inside the try
 * block and is reported through onError. requestApiGateway checks connectivity and then, on an IO
 * thread, sorts each parameter into a plain value or a file part via addFileObjectToMap. It picks
 * a multipart, GET or form POST call and delivers results on the main thread through a
 * SimpleApiGatewayCallback wrapper, which also logs and shows errors.
 */
package com.torsadex.kinggon.online.mall.http;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.torsadex.kinggon.online.mall.KinggonOnlineMallApplication;
import com.torsadex.kinggon.online.mall.R;
import com.torsadex.kinggon.online.mall.commons.Constants;
import com.torsadex.kinggon.online.mall.http.okhttp3.interceptor.GatewayTokenInterceptor;
import com.torsadex.kinggon.online.mall.http.okhttp3.interceptor.HostSelectionInterceptor;
import com.torsadex.kinggon.online.mall.http.retrofit.converter.AppGsonConverterFactory;
import com.torsadex.scwsl.common.FileUtils;
import com.torsadex.scwsl.common.NetworkUtils;
import com.torsadex.scwsl.common.ViewUtils;
import com.torsadex.scwsl.exception.ExceptionHandler;
import com.google.gson.JsonElement;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.Dispatcher;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.internal.Util;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * HTTP服务（网关接口），封装{@link ApiGateway}接口。
 *
 */
public class HttpService {

    // 网关Api服务
    private static ApiGateway         gateway  = null;
    /**
     * These are the values stored in ApiGateway.API.httpMethod; requestApiGateway tests only for
     * HTTP_GET, and everything else is posted as a form.
     */
    public static final String HTTP_GET = "GET";
    public static final String HTTP_POST = "POST";
    /**
     * 初始化
     */
    public static void init(Context context) {
        HostSelectionInterceptor interceptor = new HostSelectionInterceptor();

        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        // Level NONE makes the logging interceptor pass requests through without writing anything.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);

        int maxRequests = 20;

        // The dispatcher pool has 5 core threads and up to maxRequests threads; extra idle threads
        // end after one minute, and all threads are daemon threads named "OkHttp Dispatcher".
        ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(5, maxRequests,
                1, TimeUnit.MINUTES, new LinkedBlockingQueue(),
                Util.threadFactory("OkHttp Dispatcher", true));
        Dispatcher dispatcher = new Dispatcher(threadPoolExecutor);
        // Both limits are taken from the pool, giving at most 20 running calls overall and 5 per
        // host.
        dispatcher.setMaxRequests(threadPoolExecutor.getMaximumPoolSize());
        dispatcher.setMaxRequestsPerHost(threadPoolExecutor.getCorePoolSize());

        OkHttpClient.Builder okHttpBuilder = new OkHttpClient.Builder();
        okHttpBuilder.dispatcher(dispatcher);

        // This lets OkHttp retry after a connection failure before the error reaches the
        // subscriber.
        okHttpBuilder.retryOnConnectionFailure(true);
        // Application interceptors run once per call in the order they are added: host selection
        // first, then logging.
        okHttpBuilder.addInterceptor(interceptor);
        okHttpBuilder.addInterceptor(loggingInterceptor);
        // A network interceptor runs for each network attempt, including retries and redirects,
        // after all application interceptors.
        okHttpBuilder.addNetworkInterceptor(new GatewayTokenInterceptor());
        // Reads may wait up to 3 minutes and writes up to 5, while a connection attempt gives up
        // after 30 seconds.
        okHttpBuilder.readTimeout(3, TimeUnit.MINUTES);
        okHttpBuilder.writeTimeout(5, TimeUnit.MINUTES);
        okHttpBuilder.connectTimeout(30, TimeUnit.SECONDS);
        // Keeps up to 5 idle connections and evicts each one after one idle minute.
        okHttpBuilder.connectionPool(new ConnectionPool(5, 1, TimeUnit.MINUTES));

        Retrofit.Builder builder = new Retrofit.Builder();
        builder.callFactory(okHttpBuilder.build());
        builder.baseUrl(Constants.API_GATEWAY_ADDRESS);
        // With validateEagerly false, the annotations of each ApiGateway method are checked on its
        // first use instead of at create time.
        builder.validateEagerly(false);
        builder.addCallAdapterFactory(RxJavaCallAdapterFactory.create());
        // Responses are parsed into ApiResult with the app's shared Gson, and requestApiGateway
        // uses the same Gson to turn complex parameters into JSON text.
        builder.addConverterFactory(AppGsonConverterFactory.create(Constants.APP_GSON));

        Retrofit retrofit = builder.build();
        // Replaces the shared proxy, so calling init again builds a new client and drops the
        // reference to the old one.
        gateway = retrofit.create(ApiGateway.class);
    }

    /**
     * Http响应回调接口
     *
     */
    public interface ApiGatewayCallback {
        /**
         * 服务端响应。
         * <br>注意：接口的响应顺序无法保证。
         *
         * @param requestApi Http请求的接口
         * @param apiResult 响应数据
         */
        void onCallback(ApiGateway.API requestApi, ApiResult apiResult);

        /**
         * 请求完成
         *
         * @param requestApi Http请求的接口
         */
        void onCompleted(ApiGateway.API requestApi);

        /**
         * 请求异常
         *
         * @param requestApi Http请求的接口
         * @param t Http请求异常
         */
        void onError(ApiGateway.API requestApi, Throwable t);

    }

    /**
     * 简单的Api回调，如果只处理了{@link ApiGatewayCallback#onCallback(ApiGateway.API, ApiResult)}请求成功回调，
     * 可实现或继承此类。
     */
    public static class SimpleApiGatewayCallback implements ApiGatewayCallback {

        /**
         * This is null when the public constructor is used; then only the error report and message
         * happen.
         */
        private ApiGatewayCallback mInvokeCallback;

        /**
         * Meant for subclasses that override the callbacks they need; this constructor forwards
         * nothing.
         */
        public SimpleApiGatewayCallback() {
        }

        /**
         * requestApiGateway uses this to wrap the caller's callback, which may be null.
         */
        SimpleApiGatewayCallback(ApiGatewayCallback invokeCallback) {
            mInvokeCallback = invokeCallback;
        }

        @Override
        public void onCallback(ApiGateway.API requestApi, ApiResult apiResult) {
            if (mInvokeCallback != null) mInvokeCallback.onCallback(requestApi, apiResult);
        }

        @Override
        public void onCompleted(ApiGateway.API requestApi) {
            if (mInvokeCallback != null) mInvokeCallback.onCompleted(requestApi);
        }

        @Override
        public void onError(ApiGateway.API requestApi, Throwable t) {
            // Every error is reported and shown to the user, whether or not a delegate exists.
            ExceptionHandler.getInstance().uncaughtException("ApiGateway", t);
            // 弹出错误提示
            ViewUtils.makeText(
                    null,
                    "请求接口异常，",
                    TextUtils.isEmpty(t.getMessage()) ? "未知错误" : t.getMessage());

            // The error is forwarded last, after the report and the message.
            if (mInvokeCallback != null) mInvokeCallback.onError(requestApi, t);
        }

    }

    /**
     * 请求项目Api。
     *
     * @param requestApi 请求的Api（业务）接口。
     * @param callParams 请求Api时，携带的参数，没有请传null。
     * @param invokeCallback Http请求回调
     */
    public static void requestApiGateway(final ApiGateway.API requestApi,
                                         Map<String, Object> callParams,
                                         final ApiGatewayCallback invokeCallback) {
        // Without a network the request is dropped after a message, and none of the callbacks are
        // invoked.
        KinggonOnlineMallApplication application = KinggonOnlineMallApplication.getInstance();
        if (!NetworkUtils.isNetworkAvailable(application)) {
            ViewUtils.makeText(application, R.string.message_not_network);
            return;
        }
        // A null map becomes an empty one, so the loop below sends no parameters.
        final Map<String, Object> params = (callParams == null) ? Collections.EMPTY_MAP : callParams;
        // Every outcome goes through this wrapper, so errors are reported even when invokeCallback
        // is null.
        final ApiGatewayCallback simpleCallback = new SimpleApiGatewayCallback(invokeCallback);

        // Runs on an IO thread and reads the captured params rather than its own argument, which
        // is the same map.
        Action1<Map<String, Object>> submitAction = new Action1<Map<String, Object>>() {
            @Override
            public void call(Map<String, Object> stringObjectMap) {
                Observable<ApiResult> apiCall = null;

                // Parse
                final HashMap<String, RequestBody> fileMap = new HashMap<>(20);
                // Collects every parameter that is not a file part; each value is sent as a query
                // or form field.
                final HashMap<String, Object> queryParameter = new HashMap<>(20);

                if (params != null && params.size() > 0) {
                    for (Map.Entry<String, Object> entry : params.entrySet()) {
                        Object entryValue = entry.getValue();
                        if (entryValue instanceof CharSequence) {
                            queryParameter.put(entry.getKey(), entryValue.toString());

                        } else if (entryValue instanceof Number) {
                            queryParameter.put(entry.getKey(), entryValue);

                        } else if (entryValue instanceof Boolean) {
                            queryParameter.put(entry.getKey(), entryValue);

                        } else if (entryValue instanceof Character) {
                            queryParameter.put(entry.getKey(), entryValue);

                        } else if (entryValue instanceof JsonElement) {
                            // A JsonElement is sent as its JSON text, so a JsonObject {"id":3}
                            // becomes the string {"id":3}.
                            queryParameter.put(entry.getKey(), entryValue.toString());

                        } else if (!addFileObjectToMap(fileMap, entry.getKey(), entryValue)) {
                            // Reached only when the value is none of the plain types above and not
                            // a single File, byte[], Byte[] or Uri. A null value also lands here
                            // and, not being a Collection, is sent as the JSON text null.
                            if (entryValue instanceof Collection) {
                                // All file items of one collection share the parameter key, and
                                // each gets its own filename in the part name.
                                boolean hasAddFileToFileMap = false;
                                for (Object item : (Collection) entryValue) {
                                    // Items are tried in order and the loop stops at the first
                                    // non-file item. So [fileA, "x", fileB] sends only fileA,
                                    // while ["x", fileA] sends no file at all.
                                    if (addFileObjectToMap(fileMap, entry.getKey(), item)) {
                                        hasAddFileToFileMap = true;

                                    } else {
                                        // 遇到不可上传的对象即停止添加；
                                        // 若未添加任何文件，整个集合转为Json字符串，作为请求参数Map中的一项
                                        break;
                                    }
                                }

                                // Only a collection that yielded no file is sent as JSON text, so
                                // ["a","b"] becomes the single value ["a","b"].
                                if (!hasAddFileToFileMap) {
                                    queryParameter.put(entry.getKey(), Constants.APP_GSON.toJsonTree(entryValue).toString());
                                }

                            } else {
                                // Any other object, such as a map or a bean, is serialized to JSON
                                // text with the app's Gson.
                                queryParameter.put(entry.getKey(), Constants.APP_GSON.toJsonTree(entryValue).toString());
                            }
                        }
                    }
                }

                // Creating the Observable sends nothing yet; the request starts on subscribe
                // below.
                try {
                    // 有文件
                    if (!fileMap.isEmpty()) {
                        // Any file forces multipart whatever httpMethod says. The other parameters
                        // go into the URL query string, because uploadCall takes them as a
                        // QueryMap.
                        apiCall = gateway.uploadCall(
                                requestApi.packageName,
                                requestApi.invokeBusiness,
                                queryParameter, fileMap);

                    } else {
                        // Without files, GET puts the parameters in the query string; ORDER_ADD,
                        // which has POST, is sent as a form body.
                        if (HTTP_GET.equals(requestApi.httpMethod)) {
                            apiCall = gateway.call(
                                    requestApi.packageName,
                                    requestApi.invokeBusiness,
                                    queryParameter);

                        } else {
                            // 以POST（表单）方式提交参数。
                            apiCall = gateway.postCall(
                                    requestApi.packageName,
                                    requestApi.invokeBusiness,
                                    queryParameter);
                        }
                    }

                } catch (final Exception e) {
                    // Errors raised while building the call, such as one caused by a missing init,
                    // are delivered on an IO thread, not on the main thread like the responses
                    // below.
                    Observable.just(e)
                            .subscribeOn(Schedulers.io())
                            .subscribe(new Action1<Exception>() {
                                @Override
                                public void call(Exception e) {
                                    simpleCallback.onError(requestApi, e);
                                }
                            });
                    // There is no call to subscribe to.
                    return;
                }

                // The call adapter runs the request on the subscribing IO thread. observeOn moves
                // the callbacks to the main thread, where a success calls onCallback before
                // onCompleted.
                apiCall
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<ApiResult>() {
                            @Override
                            public void onCompleted() {
                                simpleCallback.onCompleted(requestApi);
                            }

                            @Override
                            public void onError(Throwable throwable) {
                                simpleCallback.onError(requestApi, throwable);
                            }

                            @Override
                            public void onNext(ApiResult apiResult) {
                                simpleCallback.onCallback(requestApi, apiResult);
                            }
                        });
            }
        };

        // 切换到IO线程处理请求参数并发起请求。
        Observable.just(params)
                .subscribeOn(Schedulers.io())
                .subscribe(submitAction);
    }

    /**
     * 如果是可以上传的文件对象，则加入到Map中
     *
     * @param suspectedFileObject 怀疑是可以上传的文件对象
     * @return true表示可以上传的文件，已添加到Map集合中
     */
    private static boolean addFileObjectToMap(HashMap<String, RequestBody> fileMap,
                                              String key,
                                              Object suspectedFileObject) {
        // 处理文件Body
        RequestBody fileBody = null;
        String keyFileName = null;

        // Every file part is typed application/octet-stream, whatever its real content.
        if (suspectedFileObject instanceof File) {
            final File file = (File) suspectedFileObject;
            keyFileName = file.getName();
            fileBody = RequestBody.create(MediaType.parse("application/octet-stream"), file);

        } else if (suspectedFileObject instanceof byte[] || suspectedFileObject instanceof Byte[]) {
            // 如果是二进制数据，则默认为应用程序数据
            keyFileName = new StringBuilder(100)
                    .append("UNKNOWN_")
                    .append(UUID.randomUUID().toString())
                    .append(".file")
                    .toString();

            // Raw bytes have no name, so they get a generated name of the form UNKNOWN_<random
            // UUID>.file, and two byte arrays under one key do not clash.
            byte[] bytes;
            if (suspectedFileObject instanceof byte[]) {
                bytes = (byte[]) suspectedFileObject;
            } else {
                // Byte[]需先拆箱为byte[]
                Byte[] boxedBytes = (Byte[]) suspectedFileObject;
                bytes = new byte[boxedBytes.length];
                for (int i = 0; i < boxedBytes.length; i++) {
                    // A null element in a Byte[] is written as 0.
                    bytes[i] = boxedBytes[i] == null ? 0 : boxedBytes[i];
                }
            }
            fileBody = RequestBody.create(MediaType.parse("application/octet-stream"), bytes);

        } else if (suspectedFileObject instanceof Uri) {
            // The Uri is resolved to a File through FileUtils and then uploaded like a File.
            final File file = FileUtils.getFileFromUri(KinggonOnlineMallApplication.getInstance(), (Uri) suspectedFileObject);
            keyFileName = file.getName();
            fileBody = RequestBody.create(MediaType.parse("application/octet-stream"), file);
        }

        // Any other type yields no body, so the caller treats it as a normal parameter.
        if (fileBody != null) {
            StringBuilder fileKeyInfo = new StringBuilder(100);
            // Retrofit wraps a PartMap key as form-data; name="<key>", so this suffix adds the
            // filename: key photo with a.jpg gives form-data; name="photo"; filename="a.jpg".
            fileKeyInfo.append(key).append("\"; filename=\"").append(keyFileName);
            fileMap.put(fileKeyInfo.toString(), fileBody);
            return true;

        } else {
            return false;
        }
    }
}
