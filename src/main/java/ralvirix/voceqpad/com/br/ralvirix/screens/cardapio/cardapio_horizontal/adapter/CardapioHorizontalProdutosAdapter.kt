package ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.cardapio_horizontal.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.data.model.ProdutosItem
import ralvirix.voceqpad.com.br.ralvirix.data.model.TipoLayoutCardapio
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio_categoria.model.CartHelper
import ralvirix.voceqpad.com.br.ralvirix.util.SharedLocalBD
import ralvirix.voceqpad.com.br.ralvirix.util.formatCurrency

/**
 * The products of one category side by side, each with +/- buttons around the quantity the stored
 * cart holds of it. The buttons only tell the listener; the count shown is read from the cart
 * each time a card is bound.
 */
class CardapioHorizontalProdutosAdapter(
    private var produtos: List<ProdutosItem>,
    private val onProdutoChangeListener: OnProdutoChangeListener?,
    private val tipoLayoutCardapio: TipoLayoutCardapio
) : RecyclerView.Adapter<CardapioHorizontalProdutosAdapter.ViewHolder>() {

    fun atualizarLista(lista: List<ProdutosItem>) {
        produtos = lista
        notifyDataSetChanged()
    }

    override fun getItemCount() = produtos.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_cardapio_horizontal_produto, parent, false)
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(produtos[position])
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        /**
         * The count sums the quantidade of every stored item of this product. The minus button
         * shows only when the count is above 0.
         */
        fun bind(produto: ProdutosItem) {
            val quantidade = SharedLocalBD.retornarPedidos(itemView.context)
                ?.filter { it.produtoId == produto.id }
                ?.sumOf { it.quantidade } ?: 0

            itemView.findViewById<AppCompatTextView>(R.id.text_nome_horizontal_produto).text = produto.nome
            itemView.findViewById<AppCompatTextView>(R.id.text_preco_horizontal_produto).text = formatCurrency(CartHelper.preco(produto))
            itemView.findViewById<AppCompatTextView>(R.id.text_quantidade_horizontal_produto).text = quantidade.toString()
            itemView.findViewById<AppCompatButton>(R.id.bt_menos_horizontal_produto).apply {
                visibility = if (quantidade > 0) View.VISIBLE else View.INVISIBLE
                setOnClickListener { onProdutoChangeListener?.onItemRemovido(produto) }
            }
            itemView.findViewById<AppCompatButton>(R.id.bt_mais_horizontal_produto).setOnClickListener {
                onProdutoChangeListener?.onItemAdicionado(produto)
            }
            itemView.setOnClickListener { onProdutoChangeListener?.onItemClick(produto) }
        }
    }
}
