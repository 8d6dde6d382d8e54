/*
 * Declares the gateway's business operations and the three Retrofit calls that carry them. Each
 * API constant holds the path segments and HTTP method of one operation. HttpService puts
 * packageName into the {package} slot and invokeBusiness into the {business} slot. It then uses
 * httpMethod, together with whether any file parameter is present, to choose call, postCall or
 * uploadCall. All three calls share one path pattern and return an RxJava Observable of ApiResult.
 */
package com.torsadex.kinggon.online.mall.http;

import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PartMap;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

import rx.Observable;

/**
 * 网关接口，项目Api（业务）
 *
 */
public interface ApiGateway {

    // 项目Api（业务）定义
    enum API {
        /**
         * Constants built with two arguments default to GET, so PRODUCT_TYPE_LIST is requested as
         * GET /ssy_v1/app/product/getAllTypes with its parameters in the query string.
         */
        PRODUCT_TYPE_LIST("product","getAllTypes"),//获取商品分类列表
        PRODUCT_INFO_BY_ID("product","getProductById"),//获取商品信息
        PRODUCT_LIST_BY_NAME("product","getProductByName"),//根据名称获取商品列表
        PRODUCT_LIST_BY_TYPE("product","getProductByType"),//根据类别获取商品列表
        /**
         * Constants given HTTP_POST are sent as form-encoded POST bodies unless a file parameter
         * forces a multipart upload; USER_LOGIN, for example, becomes POST /ssy_v1/app/user/login.
         */
        PRODUCT_BASKET_DELETE("product", "delCartInfo", HttpService.HTTP_POST),//删除购物车内的商品信息
        PRODUCT_BASKET_QUERY("product", "getShoppingCart",HttpService.HTTP_POST),//获取该用户的购物车信息
        PRODUCT_BASKET_MODIFY("product", "modifyShoppingCart",HttpService.HTTP_POST),//修改购物车内的商品信息
        PRODUCT_BASKET_ADD("product", "addShoppingCart",HttpService.HTTP_POST),//添加商品到购物车
        PRODUCT_HOT("product", "getHot"),//获取热点商品
        PRODUCT_CAROUSEL("product", "getCarousel"),//获取轮播图商品
        USER_LOGIN("user","login",HttpService.HTTP_POST),//用户登录
        USER_CONTACT_US("user","contactUs"),//联系我们
        USER_REGISTER("user","register",HttpService.HTTP_POST),//注册新用户
        USER_CHANGE_PASSWORD("user","changePwd",HttpService.HTTP_POST),//修改密码
        USER_RIGHTS_AND_INTERESTS("user","getBalance"),//获取用户的权益
        USER_ADDRESS_ADD("user","addAddress",HttpService.HTTP_POST),//添加地址
        USER_ADDRESS_DELETE("user","delAddress",HttpService.HTTP_POST),//删除地址
        USER_ADDRESS_QUERY("user","getAddress"),//获取地址列表
        USER_ADDRESS_GET_DEFAULT("user","getDefaultAddress"),//获取默认地址
        USER_ADDRESS_SET_DEFAULT("user","setDefaultAddress",HttpService.HTTP_POST),//设置默认地址
        CITY_SHOP_INFO("city", "getShopAdds"),//获取城市门店列表
        CITY_LIST("city","getAllCities"),//获取城市列表
        ORDER_LIST("order","getOrderList"),//获取订单列表
        ORDER_DETAIL("order","getOrderInfo"),//获取订单详细信息
        ORDER_CANCEL("order","cancelOrder",HttpService.HTTP_POST),//取消订单
        ORDER_ADD("order","addOrder",HttpService.HTTP_POST),//添加订单
        ORDER_SALE_PRICE("order","getSalePrice",HttpService.HTTP_POST);//获取购物车内的商品售价
        /**
         * Delegates with HttpService.HTTP_GET, so every constant that omits a method is fetched by
         * GET.
         */
        API(String packageName, String invokeBusiness) {
            this(packageName, invokeBusiness, HttpService.HTTP_GET);
        }

        API(String packageName, String invokeBusiness, String httpMethod) {
            this.httpMethod = httpMethod;
            this.packageName = packageName;
            this.invokeBusiness = invokeBusiness;
        }

        /**
         * requestApiGateway compares this only against HttpService.HTTP_GET; any other value, not
         * just HTTP_POST, leads to a form POST.
         */
        public final String httpMethod;
        /**
         * Fills the {package} path segment. The paths start with a slash, so Retrofit resolves
         * them against the host of the base URL and does not keep any path the base URL has.
         */
        public final String packageName;
        /**
         * Fills the {business} path segment, e.g. getProductById in
         * /ssy_v1/app/product/getProductById.
         */
        public final String invokeBusiness;
    }

    /**
     * 以GET方式，获取参数类型为URL参数格式的网关Api接口
     */
    @GET("/ssy_v1/app/{package}/{business}")
    Observable<ApiResult> call(
            @Path("package") String packageName,
            @Path("business") String business,
            @QueryMap Map<String, Object> params);

    /**
     * 以POST方式，获取参数类型为URL请求体参数格式的网关Api接口
     */
    @FormUrlEncoded
    @POST("/ssy_v1/app/{package}/{business}")
    Observable<ApiResult> postCall(
            @Path("package") String packageName,
            @Path("business") String business,
            @FieldMap Map<String, Object> params);

    /**
     * 以POST方式上传文件，获取参数类型为MULTIPART格式的网关Api接口。
     */
    @Multipart
    @POST("/ssy_v1/app/{package}/{business}")
    Observable<ApiResult> uploadCall(
            @Path("package") String packageName,
            @Path("business") String business,
            @QueryMap Map<String, Object> params,
            @PartMap Map<String, RequestBody> files);

}
