/*
 * Callback contract for reacting to a category tab the user selects.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.views

import com.google.android.material.tabs.TabLayout

interface OnCategoryTabSelectedListener {
    fun onCategoryTabSelected(tab: TabLayout.Tab)
}
