/*
 * Persists a single MultilegPolylineData object under one fixed key in its own preferences file,
 * using BaseRepository's object save and read helpers; getPolyline may return null.
 */
package via.rider.repository

import android.content.Context
import via.rider.activities.multileg.MultilegPolylineData
import via.rider.infra.repository.BaseRepository

class MultilegPolylineRepository(context: Context):
    BaseRepository(context, MULTILEG_POLYLINE_PREFS){
    companion object{
        private const val MULTILEG_POLYLINE_PREFS = "via.rider.repository.MULTILEG_POLYLINE_PREFS"
        private const val POLYLINE = "via.rider.repository.POLYLINE"
    }

    fun getPolyline(): MultilegPolylineData? {
        return this.getObject(POLYLINE, MultilegPolylineData::class.java)
    }

    fun setPolyline(polyline: MultilegPolylineData){
        saveObject(POLYLINE, polyline)
    }
}
