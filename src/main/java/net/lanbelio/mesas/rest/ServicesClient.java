/*
 * Makes Retrofit service proxies from one static base URL, read at the moment each create call
 * runs, with Gson parsing dates in the given millisecond pattern. setBaseUrl has to come first,
 * and a proxy made earlier keeps the endpoint it was built with.
 */
package net.lanbelio.mesas.rest;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import retrofit.RestAdapter;
import retrofit.converter.GsonConverter;

/**
 * Builds the REST services on the base URL set by SplashActivity from the "host" preference.
 */
public class ServicesClient {
    private static String baseUrl;

    public static void setBaseUrl(String url) {
        baseUrl = url;
    }

    public static <S> S create(Class<S> serviceClass) {
        Gson gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS")
                .create();

        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(baseUrl)
                .setConverter(new GsonConverter(gson))
                .build();

        return restAdapter.create(serviceClass);
    }
}
