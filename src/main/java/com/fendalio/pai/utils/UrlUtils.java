/*
 * Builds each endpoint URL as a plain string: a base host from getBaseUrl, a fixed path, then path
 * segments and query values from the caller or from UserUtils. The base is recomputed on each
 * call, so a change to the fendalio.server system property applies to the next URL built.
 * Authenticated endpoints append the current token as t, and paged ones add l only when it is
 * non-null. No value is URL-encoded; each is inserted exactly as given.
 */
package com.fendalio.pai.utils;

public class UrlUtils {
    private static final String BASE_URL = "http://v1.photo-service.example:81";
    private static final String DEBUG_BASE_URL = "http://demo.v1.photo-service.example:81";

    private static String SQUARE_LIST = "/service/album/square/";
    private static String ALBUM_INFO = "/service/album/info/";

    private static String LOGIN = "/service/user/login/";
    private static String LOGOUT = "/service/user/logout/";
    private static String SIGNUP = "/service/user/signup/";
    private static String GET_VERIFY_CODE = "/service/user/verify_code/";
    private static String VERIFY_CODE = "/service/user/verify_code/validate/";
    private static String PASSWORD_RESET = "/service/user/password/reset/";
    private static String UPDATE_USERINFO = "/service/user/profile/";
    private static String GET_USER_PROFILE = "/service/user/profile/";
    private static String GET_AUTHOR_ALBUM = "/service/album/created/by/";
    private static String GET_SUPPORT = "/service/album/support/";
    private static String GET_SUPPORT_BY_USER = "/service/album/supported/by/";
    private static String GET_TOKEN = "/service/system/storage/token/";
    private static String DISCOVER_LIST = "/service/discover/square/";
    private static String DISCOVER_SQUARE = "/service/discover/list/";
    private static String SEARCH = "/service/search/";


    private static String ORDER_NEW = "/service/order/new/";
    private static String ORDER_LIST_USER = "/service/order/created/by/";
    private static String ORDER_LIST_PHOTOGRAPHER = "/service/order/authorized/by/";
    private static String ORDER_INFO = "/service/order/info/";

    private static String NEW_PAYMENT = "/service/payment/new/";

    private static String STYLE = "/service/tag/list/of/style/";
    private static String CATEGORY = "/service/tag/list/of/category/";

    private static String NEWALBUM = "/service/album/new/";

    private static String ACT_LIST = "/service/activity/list";

    /**
     * With this true and no override property set, every URL uses BASE_URL; false switches to
     * DEBUG_BASE_URL.
     */
    private static boolean isRelease = true;

    private static String getBaseUrl(){
        String server = System.getProperty("fendalio.server"); // 替代服务器 host:port
        if(server != null){
            return "http://" + server;
        }
        if(isRelease){
            return BASE_URL;
        }
        return DEBUG_BASE_URL;
    }

    public static String getSquareListUrl(String l) {
        // A null l gives the bare list path; otherwise l "20" gives
        // .../service/album/square/?l=20.
        if(l != null) {
            return getBaseUrl() + SQUARE_LIST + "?l=" + l;
        }
        return getBaseUrl() + SQUARE_LIST;
    }

    public static String getAlbumInfoUrl(String albumId) {
        // A null albumId gives the bare info path; otherwise "42" gives
        // .../service/album/info/42/.
        if(albumId != null) {
            return getBaseUrl() + ALBUM_INFO + albumId + "/";
        }
        return getBaseUrl() + ALBUM_INFO;
    }

    //登录接口
    public static String getLoginUrl(){
        return getBaseUrl() + LOGIN;
    }
    //登出接口
    public static String getLogoutUrl(){
        // The token is read from UserUtils when the URL is built, so the URL carries whatever
        // token is current at that moment.
        return getBaseUrl() + LOGOUT + "?t="+ UserUtils.getToken();
    }
    //注册接口
    public static String getSignUpUrl(){
        return getBaseUrl() + SIGNUP;
    }
    //请求验证码接口
    public static String getRequestVerifyCodeUrl(){
        return getBaseUrl() + GET_VERIFY_CODE;
    }
    //验证验证码接口
    public static String getVerifyCodeUrl(){
        return getBaseUrl() + VERIFY_CODE;
    }
    //重置密码接口
    public static String getResetPasswordUrl(){
        return getBaseUrl() + PASSWORD_RESET;
    }
    //获取用户设置
    public static String getUserProfileUrl(String uid){
        // Shares its path with getUpdateUserInfoUrl, but this one appends uid with no trailing
        // slash and no token.
        return getBaseUrl() + GET_USER_PROFILE + uid;
    }
    //获取作者的作品列表
    public static String getAuthorAlbumUrl(String uid){
        return getBaseUrl() + GET_AUTHOR_ALBUM + uid;
    }
    //支持作品接口
    public static String getSupportUrl(String albumId){
        // For example, albumId "42" gives .../service/album/support/42/?t= followed by the token.
        return getBaseUrl() + GET_SUPPORT + albumId +"/?t=" + UserUtils.getToken();
    }
    //获取用户支持过的作品列表
    public static String getSupportByUserUrl(String userId,String l){
        if(l != null) {
            return getBaseUrl() + GET_SUPPORT_BY_USER + userId + "/" + "?l=" + l;
        }
        return getBaseUrl() + GET_SUPPORT_BY_USER + userId + "/";
    }
    //获取token
    public static String getTokenUrl(int type){
        return getBaseUrl() + GET_TOKEN + "?type=" + type;
    }
    //获取discover列表
    public static String getDiscoverListUrl(){
        // Returns the discover/square path held in DISCOVER_LIST, while getDiscoverSquareUrl uses
        // the discover/list path.
        return getBaseUrl() + DISCOVER_LIST;
    }
    //获取discover下的作品列表
    public static String getDiscoverSquareUrl(String discoverid,String l){
        if(l != null) {
            // The trailing slash appears only with l: id "7" and l "20" give
            // .../discover/list/7/?l=20, but a null l gives .../discover/list/7.
            return getBaseUrl() + DISCOVER_SQUARE + discoverid + "/" + "?l=" + l;
        }
        return getBaseUrl() + DISCOVER_SQUARE + discoverid;
    }
    //获取搜索列表
    public static String getSearchUrl(String data,int s,String l){
        if(l != null) {
            // s equal to 0 selects type=album, and any other value selects type=user. For example,
            // data "cat", s 1 and l "20" give .../service/search/?q=cat&type=user&l=20. Because
            // data is not encoded, a space or & in it changes the query.
            return  s == 0 ? getBaseUrl() + SEARCH + "?q=" + data + "&type=album" + "&l=" + l :
                    getBaseUrl() + SEARCH + "?q=" + data + "&type=user" + "&l=" + l;
        }
        return  s == 0 ? getBaseUrl() + SEARCH + "?q=" + data + "&type=album" :
                getBaseUrl() + SEARCH + "?q=" + data + "&type=user";
    }
    //新建订单
    public static String getOrderNewUrl(){
        return getBaseUrl() + ORDER_NEW +"?t="+UserUtils.getToken();
    }
    //获取订单列表
    public static String getOrderListUser(String type,String l){
        if(l != null) {
            // Takes the user id and the token from UserUtils and sends type as s. For example, id
            // 5, type "1" and l "20" give .../order/created/by/5/?t= followed by the token, then
            // &s=1&l=20.
            return getBaseUrl() + ORDER_LIST_USER + UserUtils.getUserId() + "/?t="
                    + UserUtils.getToken() + "&s=" + type + "&" + "l=" + l;
        }
        return getBaseUrl() + ORDER_LIST_USER + UserUtils.getUserId() + "/?t="
                        + UserUtils.getToken() + "&s=" + type;
    }

    public static String getOrderListPhotographer(String type,String l){
        if(l != null) {
            return getBaseUrl() + ORDER_LIST_PHOTOGRAPHER + UserUtils.getUserId() + "/?t="
                    + UserUtils.getToken() + "&s=" + type + "&" + "l=" + l;
        }
        return getBaseUrl() + ORDER_LIST_PHOTOGRAPHER + UserUtils.getUserId() + "/?t="
                +UserUtils.getToken() + "&s=" + type;
    }
    //获取订单的详细信息
    public static String getOrderInfoUrl(String orderId){
        return getBaseUrl() + ORDER_INFO + orderId + "/?t="
                + UserUtils.getToken();
    }
    //new payment
    public static String getNewPayment(){
        return getBaseUrl() + NEW_PAYMENT + "?t="
                + UserUtils.getToken();
    }

    public static String getUpdateUserInfoUrl(String userId){
        // Same path as getUserProfileUrl, but with a trailing slash and the token as t.
        return getBaseUrl() + UPDATE_USERINFO + userId +"/?t=" + UserUtils.getToken();
    }

    public static String getStyleUrl() {
        // c is fixed at 50 here and in getCategoryUrl.
        return getBaseUrl() + STYLE + "?c=50";
    }

    public static String getCategoryUrl() {
        return getBaseUrl() + CATEGORY + "?c=50";
    }

    public static String getNewAlbumUrl() {
        return getBaseUrl() + NEWALBUM +"?t=" + UserUtils.getToken();
    }

    public static String getActListUrl() {
        // ACT_LIST has no trailing slash, so this gives .../service/activity/list?t= followed by
        // the token.
        return getBaseUrl() + ACT_LIST +"?t=" + UserUtils.getToken();
    }
}
