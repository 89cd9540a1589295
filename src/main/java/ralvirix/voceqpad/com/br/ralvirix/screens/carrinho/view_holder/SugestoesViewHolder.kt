/*
 * Binds one suggested product to a list row, showing its name, its formatted price and an image,
 * with a bundled placeholder used when the product has no image path. Taps on the row and on the
 * add button go to the optional listener, together with the item and its index. With no listener,
 * taps do nothing. One UIUtil is made per holder and reused on every bind.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.carrinho.view_holder

import android.content.Context
import android.view.View
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.data.model.ProdutosItem
import ralvirix.voceqpad.com.br.ralvirix.screens.carrinho.adapter.OnSugestoesChangeListener
import ralvirix.voceqpad.com.br.ralvirix.util.UIUtil
import ralvirix.voceqpad.com.br.ralvirix.util.formatCurrency

class SugestoesViewHolder(
    private val view: View,
    private val context: Context,
    private val onSugestoesChangeListener: OnSugestoesChangeListener? = null
) : RecyclerView.ViewHolder(view) {
    private var uiUtil: UIUtil = UIUtil(context)

    /**
     * The item and index are captured in the click lambdas at bind time, so callbacks report the
     * position as of the most recent bind.
     */
    fun bind(item: ProdutosItem, index: Int) {
        view.findViewById<AppCompatTextView>(R.id.text_nome_produto).text = item.nome
        view.findViewById<AppCompatTextView>(R.id.text_valor_produto).text = item.valor.formatCurrency()


        // A null or empty path takes the placeholder branch, so a recycled row never keeps the
        // previous product's image.
        if (!item.imagem.isNullOrEmpty()) {
            uiUtil.showImageFromPath(
                view.findViewById<AppCompatImageView>(R.id.iv_produto),
                item.imagem,
                true
            )
        } else {

            view.findViewById<AppCompatImageView>(R.id.iv_produto)
                .setImageDrawable(
                    ContextCompat.getDrawable(
                        view.context,
                        R.drawable.ic_no_product
                    )
                )
        }

        view.setOnClickListener {
            onSugestoesChangeListener?.onItemClick(item, index)
        }

        // The safe call lets layouts without an add_button bind without error.
        view.findViewById<RelativeLayout>(R.id.add_button)?.setOnClickListener {
            onSugestoesChangeListener?.onItemAdicionado(item, index)
        }

        view?.setOnClickListener {
            onSugestoesChangeListener?.onItemClick(item, index)
        }
    }

}
