package com.ralbeza.tv.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.ralbeza.tv.ui.components.BrandChip

/** Chip "Todos": borra búsqueda y la categoría. */
internal class HomeScreenAllChip(
    private val vm: HomeViewModel,
    private val query: MutableState<String>,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        // Selected only while no category is chosen. A click empties the search text, then drops
        // the category filter.
        BrandChip(
            "Todos",
            vm.selectedCategory == null,
            remember(vm) { { query.value = ""; vm.selectCategory(null) } },
        )
    }
}
