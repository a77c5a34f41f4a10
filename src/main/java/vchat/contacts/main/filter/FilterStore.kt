package vchat.contacts.main.filter

import androidx.lifecycle.MutableLiveData
import com.blankj.utilcode.util.SPUtils
import com.google.gson.Gson

// The home filter, kept across starts for the user who saved it.

private const val KEY_FILTER = "home_filter"
private const val KEY_FILTER_USER = "home_filter_user"

private val filterLiveData = MutableLiveData<Filter>()

/** A new filter chosen: the lists reload with it. */
fun getFilterLiveData(): MutableLiveData<Filter> = filterLiveData

fun getFilter(): Filter {
    val json = SPUtils.getInstance().getString(KEY_FILTER)
    return if (json.isNullOrEmpty()) Filter() else Gson().fromJson(json, Filter::class.java)
}

fun saveFilter(filter: Filter) {
    SPUtils.getInstance().put(KEY_FILTER, Gson().toJson(filter))
}

/** The user the saved filter belongs to. */
fun getSavedUserId(): Long = SPUtils.getInstance().getLong(KEY_FILTER_USER, 0L)

fun saveUserId(userId: Long) {
    SPUtils.getInstance().put(KEY_FILTER_USER, userId)
}
