/*
 * Builds a Retrofit implementation of ApiInterface that parses JSON from BASE_URL with a lenient
 * Gson, over an OkHttp client that logs request and response headers. Every read of getClient
 * builds a new Gson, interceptor, OkHttpClient and Retrofit, so a caller that wants one shared
 * instance must keep the returned value.
 */
package com.zalmelix.matkaresultapp.api

import com.google.gson.GsonBuilder
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ApiClient {


        // The system property api.base.url points the app at another server (runs and tests here).
        private var BASE_URL = System.getProperty("api.base.url", "https://results-api.example/api/")

        val getClient: ApiInterface
            get() {
                val gson = GsonBuilder()
                    .setLenient()
                    .create()

                val loggingInterceptor = HttpLoggingInterceptor()
                loggingInterceptor.level = HttpLoggingInterceptor.Level.HEADERS
                // Header-level logging would otherwise print the token that callers pass into the
                // Authorization parameters of ApiInterface.
                loggingInterceptor.redactHeader("Authorization")

                val client = OkHttpClient.Builder()
                    .addInterceptor(loggingInterceptor)
                    .build()

                val retrofit = Retrofit.Builder()
                    .baseUrl(BASE_URL).client(client)
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .build()
                return retrofit.create(ApiInterface::class.java)
            }
}
