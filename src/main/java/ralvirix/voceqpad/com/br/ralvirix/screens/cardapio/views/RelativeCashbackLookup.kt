/*
 * Function object that finds the relative_cashback layout inside the given header on each call.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.views

import android.widget.RelativeLayout
import br.com.voceqpad.laguapa.R

internal class RelativeCashbackLookup(private val header: CardapioHeaderView) : () -> RelativeLayout {
    override fun invoke() = header.findViewById<RelativeLayout>(R.id.relative_cashback)

}
