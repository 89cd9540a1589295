/*
 * Binds a list of benefit products into item_cardapio_beneficio rows, each showing its name and
 * available uses. The row tap and the redeem button both report the product with its position to
 * an optional OnBeneficioClick. When that listener is null, taps do nothing.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.data.model.ProdutosItem

/**
 * The benefits of a benefit row: tapping one shows its detail, its button redeems it.
 */
class BeneficioAdapter(
    private val produtos: List<ProdutosItem>,
    private val onBeneficioClick: OnBeneficioClick?
) : RecyclerView.Adapter<BeneficioAdapter.ViewHolder>() {

    /**
     * Both callbacks get the product and its index in the list given to the adapter, not a
     * position in the outer menu.
     */
    interface OnBeneficioClick {
        fun onSelectBeneficio(item: ProdutosItem, index: Int)
        fun onResgatarBeneficio(item: ProdutosItem, index: Int)
    }

    /**
     * The list is fixed when the adapter is built and nothing here replaces it, so a different
     * list needs a new adapter.
     */
    override fun getItemCount() = produtos.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_cardapio_beneficio, parent, false)
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(produtos[position], position)
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(produto: ProdutosItem, index: Int) {
            itemView.findViewById<AppCompatTextView>(R.id.text_nome_beneficio).text = produto.nome
            // A null quantidadeUsosDisponiveis shows as 0 uses.
            itemView.findViewById<AppCompatTextView>(R.id.text_usos_beneficio).text =
                itemView.context.getString(R.string.cardapio_usos_disponiveis, produto.quantidadeUsosDisponiveis ?: 0)
            // Listeners are set again on every bind, so a recycled row always reports the product
            // it now shows.
            itemView.setOnClickListener { onBeneficioClick?.onSelectBeneficio(produto, index) }
            itemView.findViewById<AppCompatButton>(R.id.bt_resgatar_beneficio).setOnClickListener {
                onBeneficioClick?.onResgatarBeneficio(produto, index)
            }
        }
    }
}
