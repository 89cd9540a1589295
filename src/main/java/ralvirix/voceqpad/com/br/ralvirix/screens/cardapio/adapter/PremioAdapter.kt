/*
 * Binds prize products into item_cardapio_premio cards showing their name and points. The user's
 * points are fixed when the adapter is built and set each card's opacity. Every card reports its
 * product and index to the optional listener.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.data.model.ProdutosItem

/**
 * The prizes of a prize row, side by side. A prize whose points exceed the user's shows dimmed
 * but can still be tapped to see its detail.
 */
class PremioAdapter(
    private val produtos: List<ProdutosItem>,
    private val pontosUsuario: Double,
    private val onPremioClick: OnPremioClick?
) : RecyclerView.Adapter<PremioAdapter.ViewHolder>() {

    interface OnPremioClick {
        fun onSelectPremio(item: ProdutosItem, index: Int)
    }

    override fun getItemCount() = produtos.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_cardapio_premio, parent, false)
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(produtos[position], position)
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(produto: ProdutosItem, index: Int) {
            // Missing points count as 0, so such a prize shows 0 and stays at full opacity
            // whenever the user has 0 or more points.
            val pontos = produto.pontos ?: 0.0
            itemView.findViewById<AppCompatTextView>(R.id.text_nome_premio).text = produto.nome
            itemView.findViewById<AppCompatTextView>(R.id.text_pontos_premio).text =
                itemView.context.getString(R.string.cardapio_pontos, pontos.toInt())
            // Example: a user with 100 points and a 150-point prize gets 0.5. With 150 against 150
            // the prize gets 1, because equal counts as reachable.
            itemView.alpha = if (pontosUsuario >= pontos) 1f else 0.5f
            itemView.setOnClickListener { onPremioClick?.onSelectPremio(produto, index) }
        }
    }
}
