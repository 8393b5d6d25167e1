/*
 * Shows one category chip for each list position and marks it selected when its id equals the
 * model's selectedCategory; a click goes to a remembered HomeScreenCategoryClick built from the
 * model, the category and the query state.
 */
package com.ralbeza.tv.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.ralbeza.tv.data.api.Category
import com.ralbeza.tv.ui.components.BrandChip

/** Chip de una categoría; marca como seleccionada la categoría activa del modelo. */
class CategoryChipItem(
    private val items: List<Any?>,
    private val vm: HomeViewModel,
    private val query: MutableState<String>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Throws ClassCastException if the entry at this index is not a Category.
        val category = items[index] as Category
        // The click handler is rebuilt only when vm or category changes, so recompositions reuse
        // the same instance.
        BrandChip(
            category.categoryName,
            selected = vm.selectedCategory == category.categoryId,
            onClick = remember(vm, category) { HomeScreenCategoryClick(vm, category, query) }
        )
    }
}
