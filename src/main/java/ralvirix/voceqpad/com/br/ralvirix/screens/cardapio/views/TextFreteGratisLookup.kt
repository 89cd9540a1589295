package ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.views

import androidx.appcompat.widget.AppCompatTextView
import br.com.voceqpad.laguapa.R
import kotlin.jvm.internal.Lambda

/**
 * Header lookup for the free-shipping text; every invoke repeats the findViewById search.
 */
internal class TextFreteGratisLookup(private val header: CardapioHeaderView) : Lambda<AppCompatTextView>(0), () -> AppCompatTextView {
    override fun invoke() = header.findViewById<AppCompatTextView>(R.id.text_frete_gratis)

}
