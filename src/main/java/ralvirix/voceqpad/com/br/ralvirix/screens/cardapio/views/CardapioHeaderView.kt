/*
 * Inflates the menu header layout into itself and, on each bind, fills in the establishment's
 * name, a free-delivery line and a points line from an Estabelecimento that may be null. The two
 * optional rows are looked up lazily through delegate objects and switched between VISIBLE and
 * GONE. Because both branches set visibility, bind can be called again with another establishment
 * and each row follows the new values.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatTextView
import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.data.model.Estabelecimento
import ralvirix.voceqpad.com.br.ralvirix.util.formatCurrency

/**
 * Top of the menu: the establishment's name, its free-delivery offer and the user's points.
 */
class CardapioHeaderView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    /**
     * The view is found on first read, which is always after init has inflated the layout that
     * holds it.
     */
    private val textFreteGratis: AppCompatTextView by lazy(TextFreteGratisLookup(this))
    private val relativeCashback: RelativeLayout by lazy(RelativeCashbackLookup(this))

    /**
     * attachToRoot is true, so the layout's children become children of this LinearLayout, stacked
     * vertically.
     */
    init {
        orientation = VERTICAL
        LayoutInflater.from(context).inflate(R.layout.view_cardapio_header, this, true)
    }

    /**
     * The free-delivery text shows only when the establishment offers it; the points only when
     * the user has some.
     */
    fun bind(estabelecimento: Estabelecimento?) {
        findViewById<AppCompatTextView>(R.id.text_nome_estabelecimento).text = estabelecimento?.nome

        if (estabelecimento?.possuiEntregaGratis == true) {
            // With no minimum amount, 0.0 is formatted and the offer still shows.
            textFreteGratis.text = context.getString(
                R.string.cardapio_frete_gratis,
                formatCurrency(estabelecimento.valorMinimoPedidoFreteGratis ?: 0.0)
            )
            textFreteGratis.visibility = View.VISIBLE
        } else {
            textFreteGratis.visibility = View.GONE
        }

        val pontos = estabelecimento?.pontosUsuario ?: 0.0
        // A null establishment or null points count as 0, which hides the row.
        if (pontos > 0) {
            findViewById<AppCompatTextView>(R.id.text_pontos_cashback).text =
                context.getString(R.string.cardapio_seus_pontos, pontos.toInt())
            relativeCashback.visibility = View.VISIBLE
        } else {
            relativeCashback.visibility = View.GONE
        }
    }
}
