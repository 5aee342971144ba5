package com.evroro.ams.api;

/**
 * Used for storing server url endpoints and notification keys.
 */

public class EndPoints {

    private EndPoints() {
    }

    public static final String API_URL = "http://backend.example/";
    public static final String URL = "url";

    // Login
    public static final String USER_LOGIN_EMAIL = API_URL.concat("token");

    // Register on platform
    public static final String USER_REGISTER = API_URL.concat("api/user/Register");

    // Activate existing account after create on platform
    public static final String USER_REGISTER_CODE = API_URL.concat("api/user/ActivateUser");

    // Request for a new activation code
    public static final String USER_REGISTER_RESEND_CODE = API_URL.concat("api/user/ResendActivationCode");

    // Notifications
    public static final String NOTIFICATION = API_URL.concat("api/category/GetNotices?userName=%s&startIndex=%d&pagesize=20");

    // Reset password
    public static final String USER_RESET_PASSWORD = API_URL.concat("api/user/ResetPassword");

    // Send request for new password
    public static final String USER_RESET_REQUEST = API_URL.concat("api/user/RequestResetPassword");

    // Get Table Registration for specific sales
    public static final String GET_TABLE_REGISTRATION = API_URL.concat("api/CategorySync/GetTableRegistrationWithSalesman?Salesman=%s");

    // Get Table CUSTOMER for specific sales
    public static final String GET_TABLE_CUSTOMER = API_URL.concat("api/CategorySync/GetTableCustomerWithSalesman?Salesman=%s");

    // Get Table Type Of Shoot for specific company
    public static final String GET_TYPE_SHOOT = API_URL.concat("api/CategorySync/GetTableTypeOfShoot?CpnyCode=%s");

    // Upload Image
    public static final String UPLOAD_IMAGE = API_URL.concat("api/CategorySync/FileUpload");

    // Upload Location Tracking
    public static final String INSERT_TABLE_LOCATION_TRACKING = API_URL.concat("api/CategorySync/InsertTableLocationTracking");

    // Upload Table OutletTracking
    public static final String INSERT_TABLE_OUTLETTRACKING = API_URL.concat("api/CategorySync/InsertTableOutletPicsTracking");

    // Get Table City
    public static final String CITY = API_URL.concat("api/CategorySync/GetTableProvince");

    // Get Table District
    public static final String DISTRICT = API_URL.concat("api/CategorySync/GetTableDistrict");

    // Get Table Ward
    public static final String WARD = API_URL.concat("api/CategorySync/GetTableWard");

    // Get Table Channel
    public static final String CHANNEL = API_URL.concat("api/CategorySync/GetTableChannel");

    // Get Table Product
    public static final String GET_LIST_PRODUCT = API_URL.concat("api/CategorySync/GetListProduct");

    // Upload Table DisPlay Ma inh Du Lieu
    public static final String INSERT_OUTLET_DIS_POS = API_URL.concat("api/CategorySync/InsertTableOutletDisPos");

    // Upload Table Giam sat (Count San Pham)
    public static final String INSERT_COUNT_DIS_PRODUCT = API_URL.concat("api/CategorySync/InsertTableCountDisProduct");

    // Upload Table Giam Sat Vi tri hoa vien ( tho)
    public static final String INSERT_DIS_PLANOGRAM_RESULT = API_URL.concat("api/CategorySync/InsertTableDisPlanogramResult");

    // Upload Table DisReward
    public static final String INSERT_DIS_REWARD_RESULT = API_URL.concat("api/CategorySync/InsertTableDisRewardResult");

    // Upload Image des QuaTang
    public static final String INSERT_DIS_REWARD_IMAGE = API_URL.concat("api/CategorySync/InsertTableDisRewardImage");

    // Upload Image Count Product
    public static final String INSERT_COUNT_DIS_PRODUCT_IMAGE = API_URL.concat("api/CategorySync/InsertTableCountDisProductImage");

    // Upload Outlet Unsuccess
    public static final String INSERT_OUTLET_UNSUCCESS = API_URL.concat("api/CategorySync/InsertTableOutletUnsuccess");

    // Upload Display Image
    public static final String INSERT_OUTLET_DIS_IMAGE = API_URL.concat("api/CategorySync/InsertTableOutletDisImage");

    // Insert New Media Tracking
    public static final String INSERT_OUTLET_MDEIA_TRACKING = API_URL.concat("api/CategorySync/InsertTableOutletMediaTracking");

    // Insert Anh Plannogram
    public static final String INSERT_DIS_PLANOGRAM_IMAGES = API_URL.concat("api/CategorySync/InsertTableDisPlanogramImage");

    // Get Table Outlet Picture tracking Count outlet
    public static final String GET_OUTLET_PICK_TRACKING = API_URL.concat("api/CategorySync/GetTableOutletPicsTracking?UserCode=%s");

    // Get Table Outlet Unsuccess Count outlet
    public static final String GET_OUTLET_UNSUCCESS = API_URL.concat("api/CategorySync/GetTableOutletUnsuccess?UserCode=%s");

    // Get Table DisplayPos
    public static final String GET_OUTLET_DIS_POS = API_URL.concat("api/CategorySync/GetTableOutletDisPos?UserCode=%s");

    // Get Table TableDisplayPlanogrom Ket qua
    public static final String GET_DIS_PLANOGRAM_RESULT = API_URL.concat("api/CategorySync/GetTableDisPlanogramResult?UserCode=%s");

    // Get Table TableDisplayCountDis
    public static final String GET_COUNT_DIS_PRODUCT = API_URL.concat("api/CategorySync/GetTableCountDisProduct?UserCode=%s");

    // Get Table TableDisplayReward Ket qua
    public static final String GET_DIS_REWARD_RESULT = API_URL.concat("api/CategorySync/GetTableDisRewardResult?UserCode=%s");

    // Get Table TableLocartion Tracking
    public static final String GET_LOCATION_TRACKING = API_URL.concat("api/CategorySync/GetTableLocationTracking?UserCode=%s");

    // Get Table TableImage DisReward
    public static final String GET_DIS_REWARD_IMAGES = API_URL.concat("api/CategorySync/GetTableDisRewardImages?UserCode=%s");

    // Get Table TableImage Outlet Display
    public static final String GET_OUTLET_DIS_IMAGE = API_URL.concat("api/CategorySync/GetTableOutletDisImages?UserCode=%s");

    // Get Table Table Image Count Product
    public static final String GET_COUNT_DIS_IMAGE = API_URL.concat("api/CategorySync/GetTableCountDisProductImages?UserCode=%s");

    // Get Table Table DIs Planograme Images
    public static final String GET_DIS_PLANOGRAM_IMAGES = API_URL.concat("api/CategorySync/GetTableDisPlanogramImages?UserCode=%s");

    // IMAGE DOWNLOAD
    public static final String IMAGE = API_URL.concat("Images/%s/%s");

    //LAY DANH MUC TRUNG BAY
    public static final String LOAD_DISPLAY_OBJECT = API_URL.concat("api/categorysync/GetTableDisplayObject");

    //LAY DANH MUC VI TRI TRUNG BAY
    public static final String LOAD_DISPLAY_LOCATION = API_URL.concat("api/categorysync/GetTableDisplayLocation");

    // LAY DANH MUC TRUNG BAY HOA VIEN
    public static final String LOAD_PLANOGRAM_TEMPLATE = API_URL.concat("api/categorysync/GetTablePlanogramTemplate");

    public static final String GET_TABLE_PRODUCT_GROUP = API_URL.concat("api/CategorySync/GetListProductGroup");

    public static final String GET_UNIT_CONVERSION = API_URL.concat("api/CategorySync/GetTableUnitConversion");

    public static final String GET_TABLE_REASON = API_URL.concat("api/CategorySync/GetTableReason");

    public static final String GET_CONFIGURATION = API_URL.concat("api/CategorySync/GetTableConfiguration");

    public static final String GET_CUST_HISTORY_STORE = API_URL.concat("api/categorySync/GetCustCheckinHistoryStore?userCode=%s");

    public static final String GET_REPORT = API_URL.concat("api/categorySync/GetReport?userCode=%s");

    public static final String CHECK_VERSION = API_URL.concat("api/user/CheckVersion");


    // Notifications
    public static final String NOTIFICATION_MESSAGE = "alert";
    public static final String NOTIFICATION_SHOP_ID = "shop_id";
    public static final String NOTIFICATION_IMAGE_URL = "image_url";
    public static final String NOTIFICATION_TITLE = "title";
    public static final String NOTIFICATION_LINK = "link";
    public static final String NOTIFICATION_UTM = "utm";


    public static final String LIST_ROUTE = API_URL.concat("api/categorysync/GetTableSalesRoute");
    public static final String LIST_ROUTE_DETAIL = API_URL.concat("api/categorysync/GetTableRouteDetail?Salesman=%s&VisitDate=%s");
    public static final String CHECK_CONSUMERINFO = API_URL.concat("api/categorysync/CheckConsumerInfo");
    public static final String INSERT_CONSUMERINFO = API_URL.concat("api/categorysync/InsertConsumerInfo");
    public static final String UPDATE_CONSUMERRESULT = API_URL.concat("api/categorysync/UpdateConsumerResult");
    public static final String RESENDCODE = API_URL.concat("api/categorysync/ResendValidationCode");
    public static final String CHECK_CONSUMERINFO_v1 = API_URL.concat("api/categorysync/CheckConsumerInfo_v1");
    public static final String UPDATE_CONSUMERRESULT_v1 = API_URL.concat("api/categorysync/UpdateConsumerResult_v1");
    public static final String RESENDCODE_v1 = API_URL.concat("api/categorysync/ResendValidationCode_v1");
    public static final String GETTOTALACTUAL = API_URL.concat("api/categorysync/GetTotalActual");

}
