/*
 * Holds compile-time String and int constants: form field names, endpoint paths and notification
 * values. They must be static final because APIService uses them inside @POST and @Field
 * annotations, which accept only constant expressions.
 */
package com.talbedex.holdingtaxapps.retrofit;

/**
 * Project : Municipal Holding Tax
 * Description: API link and other constant for the app
 */

public class Constant {

    public static final String BASE_URL = "http://holdingtax.example";

    //POST PARAMETER
    public static final String MUNIC_ID = "municipalityID";
    /**
     * The key is named STATE_ID but its value is "DistrictID", and municipalDistrictApi sends its
     * district id under it.
     */
    public static final String STATE_ID = "DistrictID";
    public static final String WARD_NAME = "wardName";
    public static final String WARD_ID = "wardID";
    public static final String LOC_ID = "LocationID";
    public static final String LOC_Name = "locationName";
    public static final String ACTION = "action";
    public static final String ASSESSEE_ID = "AssesseeID";
    public static final String PAYMENT_GATEWAY = "PaymentGateway";
    public static final String PAYMENT_DATE = "PaymentDate";
    public static final String EMAIL = "UserEmail";
    public static final String MOBILE = "Mobile";
    public static final String USER_ID = "UserID";

    //API LINK
    public static final String MUNICIPALITY_BY_DISTRICT = "/Shared/Municipality/GetMunicipalitesByDistrictID";
    public static final String DISTRICT_LIST  = "/Shared/District/GetDistricts";
    public static final String WARD_BY_MUNICIPALITY  = "/Shared/Ward/GetWards";
    public static final String WORD_BY_LOCATION  = "/Shared/Location/GetLocations";

    public static final String USER_ADD_ASSESSEE_LIST  = "/api/v1/CitizenModule/AddAssesseeProfileWise/";
    public static final String USER_DELETE_ASSESSEE  = "/api/v1/CitizenModule/DeleteAssesseeProfileWise/";
    public static final String USER_GET_ASSESSEE_LIST  = "/api/v1/CitizenModule/GetAssesseeListProfileWise/";

    public static final String GET_PAYMENT_HISTORY_LIST  = "/api/v1/CitizenModule/GetLast5Payments/";
    public static final String GET_PAYMENT_GATEWAY_LIST  = "/api/v1/CitizenModule/GetPGsList/";
    public static final String GET_PROPARTY_TAX_DETAILS  = "/api/v1/CitizenModule/GetOutStandings/";
    /**
     * Unlike the other payment paths, this one is not under /api/v1.
     */
    public static final String MAKE_PAYMENT_ONLINE  = "/online/onlinepayment/MakePaymentTemp";

    public static final String GET_MAKE_PAYMENT  = "/api/v1/CitizenModule/MakePaymentTemp/";

    //CITIZEN CONSTANTS FOR APP -START-
    public static final String PUSH_NOTIFICATION = "pushNotification";

    public static final String URL_CITIZEN_CHECK = "/api/v1/CitizenModule/RegisterNew/";
    public static final String URL_CITIZEN_OTP_VERIFY = "/api/v1/CitizenModule/ProfileVerification/";
    /**
     * URL_CITIZEN_REGISTER and URL_CITIZEN_UPDATE_PASSWORD share one path.
     */
    public static final String URL_CITIZEN_REGISTER = "/api/v1/CitizenModule/RegisterPassword/";
    public static final String URL_CITIZEN_UPDATE_PASSWORD = "/api/v1/CitizenModule/RegisterPassword/";
    public static final String URL_CITIZEN_LOGIN = "/api/v1/CitizenModule/ProfileLogin/";
    public static final String URL_CITIZEN_CHANGE_MOBILE = "/api/v1/CitizenModule/UpdateMobileOnProfile/";
    public static final String URL_CITIZEN_CHANGE_OTHER_INFO = "/api/v1/CitizenModule/UpdateOtherInfoOnProfile/";
    public static final String URL_CITIZEN_CHANGE_MOBILE_VERIFY = "/api/v1/CitizenModule/VerificationOnUpdatedMobileNo/";
    public static final String URL_CITIZEN_CHANGE_PASSWORD = "/api/v1/CitizenModule/ChangeProfilePassword/";
    public static final String URL_CITIZEN_FORGOT_PASSWORD = "/api/v1/CitizenModule/ForgotPassword/";
    public static final String GET_PUSH_NOTIFICATION  = "/api/v1/CitizenModule/PushNotification/";

    // constants to be used in the push notification
    public static final String TOPIC_GLOBAL = "global";

    public static final String REGISTRATION_COMPLETE = "registrationComplete";

    /**
     * The two notification ids differ, 100 and 101, so each can be shown or replaced on its own.
     */
    public static final int NOTIFICATION_ID = 100;
    public static final int NOTIFICATION_ID_BIG_IMAGE = 101;
    //CITIZEN CONSTANTS FOR APP -END-
}
