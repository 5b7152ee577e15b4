/*
 * Retrofit interface listing the server's POST endpoints, with every path taken from Constant.
 * Form-encoded methods send @Field values under Constant keys. The other methods send a FormBody
 * object as the JSON @Body, and those that need login also send a "Token" header. Every method
 * returns Call<ResponseBody>, so callers read the raw text and parse the JSON themselves, as
 * FragmentWardList does with wardApi.
 */
package com.talbedex.holdingtaxapps.retrofit;

import com.talbedex.holdingtaxapps.FormBody.CitizenAssesseeDetailsAdd;
import com.talbedex.holdingtaxapps.FormBody.CitizenAssesseeRemove;
import com.talbedex.holdingtaxapps.FormBody.CitizenChangeMobile;
import com.talbedex.holdingtaxapps.FormBody.CitizenChangePassword;
import com.talbedex.holdingtaxapps.FormBody.CitizenForgotPassword;
import com.talbedex.holdingtaxapps.FormBody.CitizenLogin;
import com.talbedex.holdingtaxapps.FormBody.CitizenMobileCheck;
import com.talbedex.holdingtaxapps.FormBody.CitizenOTPverify;
import com.talbedex.holdingtaxapps.FormBody.CitizenOTPverifyOnMobileChange;
import com.talbedex.holdingtaxapps.FormBody.CitizenPasswordUpdate;
import com.talbedex.holdingtaxapps.FormBody.CitizenPayment;
import com.talbedex.holdingtaxapps.FormBody.CitizenPaymentGetwayList;
import com.talbedex.holdingtaxapps.FormBody.CitizenPaymentHistoryList;
import com.talbedex.holdingtaxapps.FormBody.CitizenProfileId;
import com.talbedex.holdingtaxapps.FormBody.CitizenProfileName;
import com.talbedex.holdingtaxapps.FormBody.CitizenRegistration;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.POST;

/**
 * Project : Municipal Holding Tax
 * Description: For Network Communication to Server
 */

public interface APIService {

    /**
     * The argument is sent under Constant.STATE_ID, whose value is "DistrictID".
     */
    @FormUrlEncoded
    @POST(Constant.MUNICIPALITY_BY_DISTRICT)
    Call<ResponseBody> municipalDistrictApi(@Field(Constant.STATE_ID) String districtID);

    /**
     * Sends only the action field to fetch the district list.
     */
    @FormUrlEncoded
    @POST(Constant.DISTRICT_LIST)
    Call<ResponseBody> district(@Field(Constant.ACTION) String actionDIstrict);

    /**
     * FragmentWardList passes an empty ward name together with the municipality id.
     */
    @FormUrlEncoded
    @POST(Constant.WARD_BY_MUNICIPALITY)
    Call<ResponseBody> wardApi(@Field(Constant.MUNIC_ID) String municipalityID ,
                               @Field(Constant.WARD_NAME) String wardName);

    /**
     * Sends municipality, ward and location-name fields to the location path.
     */
    @FormUrlEncoded
    @POST(Constant.WORD_BY_LOCATION)
    Call<ResponseBody> locationApi(@Field(Constant.MUNIC_ID) String municipalityID ,
                                   @Field(Constant.WARD_ID) String wardID,
                                   @Field(Constant.LOC_Name) String locationName);

    /**
     * Lists the assessees of a profile; the Token header carries the login token.
     */
    @POST(Constant.USER_GET_ASSESSEE_LIST)
    Call<ResponseBody> assesseeListApi(@Header("Token") String token, @Body CitizenProfileId CitizenProfileId);

    /**
     * Adds an assessee to the profile named in the body.
     */
    @POST(Constant.USER_ADD_ASSESSEE_LIST)
    Call<ResponseBody> addAssesseeListApi(@Header("Token") String token, @Body CitizenAssesseeDetailsAdd CitizenAssesseeDetailsAdd);

    /**
     * Removes an assessee; the body identifies which one.
     */
    @POST(Constant.USER_DELETE_ASSESSEE)
    Call<ResponseBody> deleteAssesseeApi(@Header("Token") String token, @Body CitizenAssesseeRemove CitizenAssesseeRemove);

    /**
     * Requests the recent payments for the assessee described in the body.
     */
    @POST(Constant.GET_PAYMENT_HISTORY_LIST)
    Call<ResponseBody> getLast5PaymentsApi(@Header("Token") String token, @Body CitizenPaymentHistoryList CitizenPaymentHistoryList);

    /**
     * Form-encoded with eight fields, no Token header, and a path outside /api/v1.
     */
    @FormUrlEncoded
    @POST(Constant.MAKE_PAYMENT_ONLINE)
    Call<ResponseBody> paymentApi(@Field(Constant.MUNIC_ID) String municipalityID,
                                  @Field(Constant.WARD_ID) String wardId,
                                  @Field(Constant.LOC_ID) String LocationID,
                                  @Field(Constant.ASSESSEE_ID) String AssesseeID,
                                  @Field(Constant.EMAIL) String UserEmail,
                                  @Field(Constant.MOBILE) String Mobile,
                                  @Field(Constant.PAYMENT_GATEWAY) String PaymentGateway,
                                  @Field(Constant.PAYMENT_DATE) String PaymentDate);

    /**
     * Fetches the payment gateways that can be chosen for a payment.
     */
    @POST(Constant.GET_PAYMENT_GATEWAY_LIST)
    Call<ResponseBody> paymentGetwayListApi(@Header("Token") String token, @Body CitizenPaymentGetwayList CitizenPaymentGetwayList);

    /**
     * Registration step without a token: checks whether the mobile number in the body already has
     * a profile.
     */
    @POST(Constant.URL_CITIZEN_CHECK)
    Call<ResponseBody> checkUserExistenceOnServer(@Body CitizenMobileCheck CitizenMobileCheck);

    /**
     * Sends the one-time code for checking during registration.
     */
    @POST(Constant.URL_CITIZEN_OTP_VERIFY)
    Call<ResponseBody> checkUserOTP(@Body CitizenOTPverify CitizenOTPverify);

    /**
     * URL_CITIZEN_REGISTER and URL_CITIZEN_UPDATE_PASSWORD hold the same path, so this method and
     * citizenPasswordUpdate reach one endpoint with different body types.
     */
    @POST(Constant.URL_CITIZEN_REGISTER)
    Call<ResponseBody> citizenRegistration(@Body CitizenRegistration CitizenRegistration);

    @POST(Constant.URL_CITIZEN_UPDATE_PASSWORD)
    Call<ResponseBody> citizenPasswordUpdate(@Body CitizenPasswordUpdate CitizenPasswordUpdate);

    /**
     * Login takes no token; the response is read by the caller.
     */
    @POST(Constant.URL_CITIZEN_LOGIN)
    Call<ResponseBody> citizenLoginApi(@Body CitizenLogin CitizenLogin);

    /**
     * Asks to change the profile's mobile number; it is confirmed later through
     * checkUserOTPonMobileChange.
     */
    @POST(Constant.URL_CITIZEN_CHANGE_MOBILE)
    Call<ResponseBody> citizenChangeMobile(@Header("Token") String token,@Body CitizenChangeMobile CitizenChangeMobile);

    /**
     * updateEmailApi and updateNameApi post to the same path, told apart only by their body types.
     */
    @POST(Constant.URL_CITIZEN_CHANGE_OTHER_INFO)
    Call<ResponseBody> updateEmailApi(@Header("Token") String token,@Body CitizenProfileId CitizenProfileId);

    @POST(Constant.URL_CITIZEN_CHANGE_OTHER_INFO)
    Call<ResponseBody> updateNameApi(@Header("Token") String token,@Body CitizenProfileName CitizenProfileName);

    /**
     * Confirms a mobile change with the code and the current token.
     */
    @POST(Constant.URL_CITIZEN_CHANGE_MOBILE_VERIFY)
    Call<ResponseBody> checkUserOTPonMobileChange(@Header("Token") String token,@Body CitizenOTPverifyOnMobileChange CitizenOTPverifyOnMobileChange);

    /**
     * Changes the password of a logged-in profile, so the Token header is required.
     */
    @POST(Constant.URL_CITIZEN_CHANGE_PASSWORD)
    Call<ResponseBody> citizenChangePassword(@Header("Token") String token,@Body CitizenChangePassword CitizenChangePassword);

    /**
     * Needs no token because the user is not logged in.
     */
    @POST(Constant.URL_CITIZEN_FORGOT_PASSWORD)
    Call<ResponseBody> citizenForgotPassword(@Body CitizenForgotPassword CitizenForgotPassword);

    /**
     * Posts a profile id to the push-notification path without a Token header.
     */
    @POST(Constant.GET_PUSH_NOTIFICATION)
    Call<ResponseBody> citizenSendFCMmessage(@Body CitizenProfileId CitizenProfileId);

    /**
     * Posts a Task body with the token header to the outstanding-tax path.
     */
    @POST(Constant.GET_PROPARTY_TAX_DETAILS)
    Call<ResponseBody> propertytaxpaymentApi(@Header("Token") String token, @Body Task Task);

    /**
     * Form-body version of the payment call, unlike paymentApi it sends JSON with a token to
     * /api/v1.
     */
    @POST(Constant.GET_MAKE_PAYMENT)
    Call<ResponseBody> citizenPaymentApi(@Header("Token") String token, @Body CitizenPayment CitizenPayment);

}
