package com.talbedex.holdingtaxapps.retrofit;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Project : Municipal Holding Tax
 * Description: The one Retrofit client of the app, on Constant.BASE_URL; request bodies are
 * written as JSON by Gson
 */

public class RestManager {

    private static RestManager instance;
    private final APIService service;

    private RestManager() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Constant.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        service = retrofit.create(APIService.class);
    }

    public static synchronized RestManager getInstance() {
        if (instance == null) {
            instance = new RestManager();
        }
        return instance;
    }

    public APIService getService() {
        return service;
    }
}
