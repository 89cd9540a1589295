/*
 * Function object that finds the text_frete_gratis text view inside the given header on each call.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.views

import androidx.appcompat.widget.AppCompatTextView
import br.com.voceqpad.laguapa.R

internal class TextFreteGratisLookup(private val header: CardapioHeaderView) : () -> AppCompatTextView {
    override fun invoke() = header.findViewById<AppCompatTextView>(R.id.text_frete_gratis)

}
