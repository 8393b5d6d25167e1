/*
 * Renders the section chip at a given index of the sections row. It is labelled by the view model
 * and shown as selected when it equals the current section. Its click is handled by
 * HomeScreenSectionClick.
 */
package com.ralbeza.tv.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.ralbeza.tv.ui.components.BrandChip

/** Chip de sección `items[index]` con su `tabLabel` y click. */
internal class HomeScreenSectionItem(
    private val items: List<Section>,
    private val vm: HomeViewModel,
    private val query: MutableState<String>,
    private val searchActive: MutableState<Boolean>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        it: Int,
    ) {
        val s: Section = items[it]
        // The handler is remembered per vm and section, so each chip keeps one instance across
        // recompositions.
        BrandChip(
            vm.tabLabel(s),
            vm.section == s,
            remember(vm, s) { HomeScreenSectionClick(vm, s, query, searchActive) },
        )
    }
}
