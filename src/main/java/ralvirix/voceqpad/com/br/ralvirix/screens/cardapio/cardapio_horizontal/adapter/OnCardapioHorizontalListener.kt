/*
 * A single callback that hands the whole CategoriasItem of a horizontal menu row to its host.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.cardapio_horizontal.adapter

import ralvirix.voceqpad.com.br.ralvirix.data.model.CategoriasItem

interface OnCardapioHorizontalListener {
    fun onVerTudoClickListener(categoria: CategoriasItem)
}
