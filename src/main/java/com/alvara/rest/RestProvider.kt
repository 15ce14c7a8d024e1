/*
 * Network access for the screens. Each method builds a Retrofit call through RestApi.create() and
 * returns at once with a MutableLiveData that is filled later. Observers must wait for the value:
 * a non-2xx answer posts null just like a failed request, so null means "no data" in both cases.
 */
package com.alvara.rest

import androidx.lifecycle.MutableLiveData
import com.alvara.CustomNative
import com.alvara.model.Category
import com.alvara.model.Mod
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Each call runs off the main thread and posts the body to a new LiveData, or null when the call
 * fails.
 */
class RestProvider {

    fun getMods(sort: String, page: Int): MutableLiveData<ArrayList<Category>?> =
        post(RestApi.create().getAllAddons(sort, page))

    fun getSkins(title: String, page: Int): MutableLiveData<ArrayList<Mod>?> =
        post(RestApi.create().getSkins(title, page))

    fun getMod(mod: Mod): MutableLiveData<Mod?> = post(RestApi.create().getPage(mod))

    /**
     * This is a getter, so every read of custom starts a new request and hands out a new LiveData.
     */
    val custom: MutableLiveData<CustomNative?>
        get() = post(RestApi.create().getCustom())

    // Posts the Location header of the answer (redirects are not followed), or "" when there is
    // none or the call fails.
    fun checkTds(url: String): MutableLiveData<String> {
        val data = MutableLiveData<String>()
        RestApi.create().checkTds(url).enqueue(object : Callback<String> {
            override fun onResponse(call: Call<String>, response: Response<String>) {
                // The header is read whatever the status code is, not only for 2xx answers.
                data.postValue(response.headers().get("Location") ?: "")
            }

            override fun onFailure(call: Call<String>, t: Throwable) {
                data.postValue("")
            }
        })
        return data
    }

    /**
     * postValue works from any thread. If several values are posted before the main thread runs,
     * observers see only the latest.
     */
    private fun <T> post(call: Call<T>): MutableLiveData<T?> {
        val data = MutableLiveData<T?>()
        call.enqueue(object : Callback<T> {
            override fun onResponse(call: Call<T>, response: Response<T>) {
                // isSuccessful covers status codes 200 to 299; any other code posts null instead
                // of an error body.
                data.postValue(if (response.isSuccessful) response.body() else null)
            }

            override fun onFailure(call: Call<T>, t: Throwable) {
                data.postValue(null)
            }
        })
        return data
    }
}
