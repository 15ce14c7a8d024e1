/*
 * Holds the app's data logic on top of the database and REST providers from BaseViewModel. Money
 * is a database record changed by read, modify and insert, and then an "update.money" broadcast
 * lets BaseActivity receivers redraw the counter. Fetch methods observe REST LiveData, set each
 * mod's favorite flag from the user DAO by url, and post the result to a new MutableLiveData. page
 * tracks paging: getCategory and getSkins reset it to 1, and getNextSkins moves it forward.
 */
package com.alvara

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import androidx.lifecycle.MutableLiveData
import com.alvara.model.Category
import com.alvara.model.Download
import com.alvara.model.Mod

class MainViewModel(var context: Context) : BaseViewModel(context) {
    fun getMoney() : Int {
        return getDbProvider().getMoney().count
    }
    fun removeMoney(money : Int){
        var item = getDbProvider().getMoney()
        item.count -= money
        getDbProvider().insert(item)
        // The broadcast comes after the insert, so receivers that call getMoney read the new
        // count.
        var intent =  Intent("update.money")
        context.sendBroadcast(intent)
    }
    fun addMoney(money : Int){
        var item = getDbProvider().getMoney()
        item.count += money
        getDbProvider().insert(item)
        var intent =  Intent("update.money")
        context.sendBroadcast(intent)
    }
    /**
     * Holds the last value getMod received, null included, even though nulls are not posted to
     * callers.
     */
    var localMod : Mod? = null
    var page = 1
    var download : Download?=null
    fun getMod(mod: Mod): MutableLiveData<Mod> {
        var data = MutableLiveData<Mod>()
        getRestProvider().getMod(mod).observeForever {
            localMod = it
            // Nulls are filtered out, so observers of data only ever see loaded mods.
            if(it!=null)
            data.postValue(it)
        }
        return data
    }
    fun checkTds(url: String): MutableLiveData<String> {
        var data = MutableLiveData<String>()
        getRestProvider().checkTds(url).observeForever {
            if(it!=null) data.postValue(it)
        }
        return data
    }

    fun getCategory(): MutableLiveData<ArrayList<Category>> {
        page = 1
        var data = MutableLiveData<ArrayList<Category>>()
        getRestProvider().getMods("",page).observeForever {
            if(it!=null){
                for(category in it){
                    if(category.mods!=null) {
                        for (item in category.mods!!) {
                            // A mod counts as a favorite when the user DAO has a stored item with
                            // the same url.
                            item.setFav(getDbProvider().getDataBase().getUserDao().getItem(item.url) != null)
                        }
                    }
                }
                data.postValue(it)
            }
        }
        return data
    }

    @SuppressLint("NullSafeMutableLiveData")
    fun getSkins() : MutableLiveData<ArrayList<Mod>> {
        page = 1
        var data = MutableLiveData<ArrayList<Mod>>()
        getRestProvider().getSkins("",page).observeForever {
            if(it!=null){
                      for (item in it) {
                            item.setFav(getDbProvider().getDataBase().getUserDao().getItem(item.url) != null)
                        }
                    data.postValue(it)
            }
        }
        return data
    }
    fun getFavs(): ArrayList<Mod>{
        var list = getDbProvider().getDataBase().getUserDao().getFavs()
        // Callers always get a mutable copy; a null DAO result becomes an empty list.
        if(list == null) return ArrayList()
    return ArrayList<Mod>(list)
    }
    fun getNextSkins(): MutableLiveData<ArrayList<Mod>>{
        var data = MutableLiveData<ArrayList<Mod>>()
getRestProvider().getSkins("",page+1).observeForever{
            if(it!=null){
                // page advances only on a non-null result: after getSkins sets page to 1, a
                // successful call fetches page 2 and sets page 2, while a null leaves it at 1 so
                // the next call asks for 2 again.
                page += 1
                for (item in it) {
                    item.setFav(getDbProvider().getDataBase().getUserDao().getItem(item.url) != null)
                }
                data.postValue(it)
            }
        }
        return data
    }

}
