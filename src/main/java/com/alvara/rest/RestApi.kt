/*
 * Declares the Retrofit endpoints the app calls for categories, mod pages, skin lists, a custom
 * native payload and a plain-text fetch of any URL, and builds one shared client for them.
 * create() builds the Retrofit proxy on demand, with scalar then Gson converters over an OkHttp
 * client that logs full bodies and does not follow redirects, and caches it in a volatile field so
 * later calls reuse it.
 */
package com.alvara.rest

import com.alvara.CustomNative
import com.alvara.model.Category
import com.alvara.model.Mod

import java.util.ArrayList

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Url

interface RestApi {

    /**
     * The Gson converter writes the Mod as the JSON request body and parses the response back into
     * a Mod.
     */
    @POST("/pageCategoryMonster")
    fun getPage(@Body mod: Mod): Call<Mod>

    @GET("/modsCategoryMonster")
    fun getAllAddons(@Query("sort") sort: String, @Query("page") page: Int): Call<ArrayList<Category>>

    @GET("/skinsUnicorn")
    fun getSkins(@Query("title") title: String, @Query("page") page: Int): Call<ArrayList<Mod>>

    @GET
    fun checkTds(@Url url: String): Call<String>

    @GET("/customNative1")
    fun getCustom(): Call<CustomNative>

    companion object {
        // Base URL used when the Retrofit instance is built
        var BASE_URL = "https://skins-api.example"


        @Volatile
        private var instance: RestApi? = null

        // The volatile field is read without a lock; when it is null, the client is built inside
        // synchronized and stored before it is returned.
        fun create(): RestApi = instance ?: synchronized(this) {
            val http = HttpLoggingInterceptor()
            http.level = HttpLoggingInterceptor.Level.BODY
            val client = OkHttpClient.Builder()
            // With redirects off, the caller gets a 3xx response itself instead of the page it
            // points to.
            client.followRedirects(false)
                    .addInterceptor(http)
            val clients = client.build()
            val api = Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(clients)
                    .build()
                    .create(RestApi::class.java)
            instance = api
            api
        }

    }
}
