package com.ralbeza.tv.ui.home

import androidx.compose.runtime.MutableState

/** Click de sección: borra búsqueda, cierra el campo y selecciona la sección. */
internal class HomeScreenSectionClick(
    private val vm: HomeViewModel,
    private val section: Section,
    private val query: MutableState<String>,
    private val searchActive: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // Search text and field are both reset before the section changes, so it opens with search
        // closed and empty.
        query.value = ""
        searchActive.value = false
        vm.selectSection(section)
    }
}
