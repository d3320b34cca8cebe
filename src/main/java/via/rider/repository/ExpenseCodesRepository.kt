/*
 * Keeps the expense codes as a JSON array in a private preferences file. Every change rewrites the
 * whole array under one lock, with the newest entry at the front. Searches read a snapshot of it,
 * and paging serves that snapshot through a positional data source in pages of PAGE_SIZE.
 */
package via.rider.repository

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.paging.DataSource
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList
import androidx.paging.PositionalDataSource
import org.json.JSONArray
import org.json.JSONObject
import via.rider.ViaRiderApplication
import via.rider.repository.entities.ExpenseCodeEntity

/**
 * The expense codes the rider entered, most recently used first, kept in the app's preferences so
 * they are offered again; searched page by page.
 */
class ExpenseCodesRepository @JvmOverloads constructor(
    context: Context = ViaRiderApplication.getInstance(),
) {
    /**
     * Private to the app. All instances with the same context share this file, which is why the
     * lock is shared too.
     */
    private val preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

    /** Stores [code] as used now, replacing an earlier entry of the same code. */
    fun insertOrReplaceExpenseCode(code: String) {
        // The read, edit and write form one step under the lock, so two inserts at the same time
        // cannot lose each other's codes.
        synchronized(LOCK) {
            // Matching is exact and case-sensitive. For example, with A, B and C stored, inserting
            // B gives B, A, C, with a new time for B; "b" would be added as a new code.
            val codes = readAll().filter { it.code != code }.toMutableList()
            codes.add(0, ExpenseCodeEntity(code, System.currentTimeMillis()))
            // There is no cap, so the stored list grows with every new code.
            writeAll(codes)
        }
    }

    /** The stored codes containing [query] (any case), most recent first; all of them for a blank query. */
    fun search(query: String?): List<ExpenseCodeEntity> {
        // Only the read happens under the lock; the filtering runs on the copy.
        val all = synchronized(LOCK) { readAll() }
        // The query is trimmed and matched anywhere, in any case: " ab " matches "XAB1".
        return if (query.isNullOrBlank()) all else all.filter { it.code.contains(query.trim(), ignoreCase = true) }
    }

    fun getPagedResult(query: String?): LiveData<PagedList<ExpenseCodeEntity>> {
        val factory = object : DataSource.Factory<Int, ExpenseCodeEntity>() {
            // The search runs again each time a new data source is made, so each source pages over
            // the codes as they were at that moment.
            override fun create(): DataSource<Int, ExpenseCodeEntity> = SearchDataSource(search(query))
        }
        return LivePagedListBuilder(factory, PAGE_SIZE).build()
    }

    fun clear() {
        // Taken under the lock so it cannot interleave with an insert's read and write.
        synchronized(LOCK) { preferences.edit().remove(KEY_CODES).apply() }
    }

    private fun readAll(): List<ExpenseCodeEntity> {
        // Nothing stored yet gives an empty list.
        val json = preferences.getString(KEY_CODES, null) ?: return emptyList()
        val array = JSONArray(json)
        return (0 until array.length()).map {
            val item = array.getJSONObject(it)
            // A missing last_used_ts reads as 0.
            ExpenseCodeEntity(item.getString("code"), item.optLong("last_used_ts"))
        }
    }

    private fun writeAll(codes: List<ExpenseCodeEntity>) {
        val array = JSONArray()
        codes.forEach { array.put(JSONObject().put("code", it.code).put("last_used_ts", it.lastUsedTs)) }
        // apply() writes to disk later, but the preferences held in memory change at once, so the
        // next readAll sees the new list.
        preferences.edit().putString(KEY_CODES, array.toString()).apply()
    }

    private class SearchDataSource(private val items: List<ExpenseCodeEntity>) :
        PositionalDataSource<ExpenseCodeEntity>() {
        override fun loadInitial(params: LoadInitialParams, callback: LoadInitialCallback<ExpenseCodeEntity>) {
            val start = computeInitialLoadPosition(params, items.size)
            val size = computeInitialLoadSize(params, start, items.size)
            // The page starts at the position the paging library chose and also reports the total,
            // so the list knows its full size.
            callback.onResult(items.subList(start, start + size), start, items.size)
        }

        override fun loadRange(params: LoadRangeParams, callback: LoadRangeCallback<ExpenseCodeEntity>) {
            // Capped at the end of the list. For example, with 45 codes, a start of 40 and a load
            // size of 20, the end is 45 and 5 codes come back.
            val end = minOf(params.startPosition + params.loadSize, items.size)
            // A start at or past the end gives an empty page instead of an invalid sub-list.
            callback.onResult(if (params.startPosition >= end) emptyList() else items.subList(params.startPosition, end))
        }
    }

    private companion object {
        const val PREFERENCES_NAME = "expense_codes"
        const val KEY_CODES = "codes"
        const val PAGE_SIZE = 20
        /**
         * Lives in the companion, so one lock covers every instance in the process.
         */
        val LOCK = Any()
    }
}
