/*
 * Holds the path strings for server calls. The api/ entries have no access modifier, so only
 * classes in com.dalrito.api can read them, while the public /spoz/ paths are open to any package.
 */
package com.dalrito.api;

public class ApiConstant {

    static final String GET_APP_VERSION = "api/get_app_version";//取得app版本
    static final String GET_API_VERSION = "api/get_api_version";// 取得api api版本
    static final String GET_UPDATE_TIME = "api/reply_timestamps";// 取得覆蓋同步物件 的時間戳記，需比較本地端時間
    static final String GET_MEMBER = "api/area_login";//登入
    static final String GetMemberService = "api/get_member_service";//服務
    static final String SET_MEMBER = "api/edit_member";//set會員資料
    static final String GET_TRAINING_RECORDS = "api/get_training_records";//取得訓練紀錄
    static final String SET_TRAINING_RECORDS = "api/set_training_records";//登入訓練紀錄Set
    static final String SetCustomMadeTrainingRecords = "api/set_custom_made_training_records";//自訂訓練紀錄Set
    static final String SetAITrainingRecords = "api/set_ai_training_day";//登入AI訓練紀錄Set
    static final String GetAITrainingRecords = "api/get_ai_training_day";//取得AI訓練紀錄

    public static final String API_URL_WEB_LOGIN = "/spoz/app/area_index/kada/";//進入

    /**
     * API_URL_Daily and API_URL_Daily_Tack hold the same path, so either name reaches the same
     * endpoint.
     */
    public static final String API_URL_Daily = "/spoz/login/member_daily_task/";

    public static final String API_URL_Daily_Tack = "/spoz/login/member_daily_task/";
    /**
     * The start_date and end_date segments are part of the literal string; nothing in this class
     * replaces them.
     */
    public static final String API_URL_Daily_Report = "/spoz/login/member_daily_report/web/start_date/end_date/";

    public static final String API_URL_HEALTH = "/spoz/login/member_profile/";//健康&會員資料
}
