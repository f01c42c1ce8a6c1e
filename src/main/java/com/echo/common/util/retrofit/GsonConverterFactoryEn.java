package com.echo.common.util.retrofit;

import com.google.gson.Gson;

import retrofit2.Converter;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Reads and writes the bodies of the API calls as JSON with the given Gson.
 */
public class GsonConverterFactoryEn {
    public static Converter.Factory create(Gson gson) {
        return GsonConverterFactory.create(gson);
    }
}
