package com.oplus.docscanner.ui.document.viewpicture

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * The pages of the picture viewer and the one on show. The pager's adapter draws this same list,
 * so a removed page leaves both at once.
 */
class ViewPictureViewModel : ViewModel() {
    val pictures: MutableList<String> = ArrayList()

    @get:JvmName("currentIndexData")
    val currentIndex = MutableLiveData<Int>()

    private val pageCount = MutableLiveData<Int>()

    fun setPictures(list: List<String>) {
        pictures.clear()
        pictures.addAll(list)
        pageCount.value = pictures.size
    }

    fun setCurrentIndex(index: Int) {
        currentIndex.value = index
    }

    fun getCurrentIndex(): LiveData<Int> = currentIndex

    fun getPageCount(): LiveData<Int> = pageCount

    fun getPictureCount(): Int = pictures.size

    /** The page on show alone, or nothing before a page is shown. */
    fun getCurrentPictures(): List<String> =
        currentIndex.value?.let { pictures.getOrNull(it) }?.let { listOf(it) } ?: emptyList()

    /** Removes one page; the page on show stays within the pages left. */
    fun removePicture(index: Int) {
        if (index !in pictures.indices) return
        pictures.removeAt(index)
        pageCount.value = pictures.size
        val current = currentIndex.value ?: return
        if (current >= pictures.size && pictures.isNotEmpty()) {
            currentIndex.value = pictures.size - 1
        }
    }
}
