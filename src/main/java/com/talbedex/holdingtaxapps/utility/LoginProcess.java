package com.talbedex.holdingtaxapps.utility;

import io.paperdb.Paper;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Response;

/**
 * Project : Municipal Holding Tax
 * Description: Keeps the profile that a successful login returns
 */

public class LoginProcess {

    /**
     * Stores the login reply under the Paper keys the screens read and marks the user as logged
     * in. Returns 1 when stored, 0 when the reply can't be read. A name or email the profile
     * lacks comes as JSON null and is stored as the text "null".
     */
    public static int ServerResponse(Response<ResponseBody> response) {
        try {
            JSONObject profile = new JSONObject(response.body().string());
            String profileId = profile.getString("ProfileId");
            String token = profile.getString("Token");
            Paper.book().write("USER_ID", profileId);
            Paper.book().write("USER_TOKEN", token);
            Paper.book().write("USER_NAME", profile.optString("Name"));
            Paper.book().write("USER_MOBILE", profile.optString("Mobile"));
            Paper.book().write("USER_EMAIL", profile.optString("Email"));
            Paper.book().write("USER_TIMEZONE", profile.optString("ServerTimeZone"));
            Paper.book().write("USER_TOKEN_EXPIRED_ON", profile.optString("TokenExpiredOn"));
            Paper.book().write("LOGIN_STATUS", 1);
            return 1;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }
}
