/*
 * Feeds a RecyclerView with suggested products. Each row inflates item_sugestao into a
 * SugestoesViewHolder, which gets this adapter's context and the optional listener. Binding hands
 * the holder the product together with its position. replaceData swaps the whole list and redraws
 * every row.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.carrinho.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.data.model.ProdutosItem
import ralvirix.voceqpad.com.br.ralvirix.screens.carrinho.view_holder.SugestoesViewHolder

/**
 * Lists the products suggested for the cart, one SugestoesViewHolder per product.
 */
class SugestoesAdapter(
    private var produtos: List<ProdutosItem>,
    private val context: Context,
    private val onSugestoesChangeListener: OnSugestoesChangeListener?
) : RecyclerView.Adapter<SugestoesViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SugestoesViewHolder {
        return SugestoesViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_sugestao, parent, false),
            context,
            onSugestoesChangeListener
        )
    }

    override fun onBindViewHolder(holder: SugestoesViewHolder, position: Int) {
        holder.bind(produtos[position], position)
    }

    override fun getItemCount() = produtos.size

    /**
     * Swaps the list reference rather than copying the items. notifyDataSetChanged then rebinds
     * every visible row, and an empty list leaves no rows.
     */
    fun replaceData(list: List<ProdutosItem>) {
        produtos = list
        notifyDataSetChanged()
    }
}
