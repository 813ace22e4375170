package app.service

import android.content.Context
import com.white.light.valvora.service.ImageInfo

/** The activity campaign's entries that lists show as a card: looked up and loaded by position, opened on a tap. */
interface ApiService {
    fun getImageInfo(position: Int): ImageInfo?

    suspend fun fetchImageInfo(position: Int): ImageInfo?

    fun onItemClick(context: Context, position: Int)
}
