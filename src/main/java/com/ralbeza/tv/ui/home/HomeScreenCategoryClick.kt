package com.ralbeza.tv.ui.home

import androidx.compose.runtime.MutableState

import com.ralbeza.tv.data.api.Category

/** Click de chip de categoría: borra búsqueda y selecciona la categoría. */
internal class HomeScreenCategoryClick(
    private val vm: HomeViewModel,
    private val category: Category,
    private val query: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        query.value = ""
        vm.selectCategory(category.categoryId)
    }
}
