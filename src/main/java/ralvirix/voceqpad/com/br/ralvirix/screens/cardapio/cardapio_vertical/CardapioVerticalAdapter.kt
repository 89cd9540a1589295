/*
 * Turns the activity's itemDataList into five kinds of rows. Each position's ListItem.type picks a
 * layout and a holder, and binding pairs that holder with the matching item subclass. Cart marks
 * and the user's points are state kept in the adapter. They change through addItemInCarrinho,
 * cleanItemInCarrinho and setPontosUsuario, and each of these rebinds every row. Product taps and
 * the redo button go to OnProdutoItemClick, adds go to OnProdutoChangeListener, and prize and
 * benefit rows build fresh child adapters on every bind.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.cardapio_vertical

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.data.model.Estabelecimento
import ralvirix.voceqpad.com.br.ralvirix.data.model.ProdutosItem
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.adapter.BeneficioAdapter
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.adapter.CardapioAdapter
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.adapter.PremioAdapter
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.adapter.RefazerPedidoAdapter
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.cardapio_horizontal.adapter.OnProdutoChangeListener
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.item_view.BeneficioItem
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.item_view.ClusterPremio
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.item_view.HeaderItem
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.item_view.ItemProduto
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.item_view.RefazerPedido
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.views.OnCategoryTabSelectedListener
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio_categoria.model.CartHelper
import ralvirix.voceqpad.com.br.ralvirix.util.ListItem
import ralvirix.voceqpad.com.br.ralvirix.util.formatCurrency

/**
 * The vertical menu: a header per category followed by its products, or by a single benefit,
 * "Peça novamente" or prize row. Products already in the cart are marked.
 */
class CardapioVerticalAdapter(
    itemDataList: List<ListItem>,
    context: Context,
    estabelecimento: Estabelecimento?,
    onProdutoChangeListener: OnProdutoChangeListener?,
    onCategoryTabSelectedListener: OnCategoryTabSelectedListener?,
    onPremioClick: PremioAdapter.OnPremioClick?,
    onBeneficioClick: BeneficioAdapter.OnBeneficioClick?,
    onProdutoItemClick: OnProdutoItemClick?,
    onQueryTextListener: SearchView.OnQueryTextListener?
) : CardapioAdapter(
    context,
    itemDataList,
    estabelecimento,
    onProdutoChangeListener = onProdutoChangeListener,
    onCategoryTabSelectedListener = onCategoryTabSelectedListener,
    onQueryTextListener = onQueryTextListener,
    onPremioClick = onPremioClick,
    onBeneficioClick = onBeneficioClick,
    onProdutoItemClick = onProdutoItemClick
) {

    /**
     * onItemClick comes from a tap on a product row. onRefazerPedido receives the full product
     * list of the redo row when its button is pressed.
     */
    interface OnProdutoItemClick {
        fun onItemClick(produto: ProdutosItem)
        fun onRefazerPedido(produtos: List<ProdutosItem>)
    }

    /**
     * Ids of the products marked as in the cart, once per add.
     */
    val produtosAdicionados: MutableList<Int> = mutableListOf()

    /**
     * The points shown in prize rows. They start at 0, are replaced by setPontosUsuario and grow
     * with each nivel passed to addItemInCarrinho.
     */
    private var pontosUsuario = 0.0

    fun setPontosUsuario(pontos: Double) {
        // Replacing the points and rebinding everything makes prize rows rebuild their
        // PremioAdapter with the new value, which updates the dimming.
        pontosUsuario = pontos
        notifyDataSetChanged()
    }

    /**
     * Clears every cart mark; the points stay as they are.
     */
    fun cleanItemInCarrinho() {
        produtosAdicionados.clear()
        // A full refresh is needed because marks may sit on any product row.
        notifyDataSetChanged()
    }

    /**
     * Marks the product as in the cart and adds nivel, when given, to the points shown.
     */
    fun addItemInCarrinho(produtoId: Int, nivel: Double? = null) {
        // The same id is stored again on each add. The mark only checks whether the id is present,
        // so it shows from the first add on.
        produtosAdicionados.add(produtoId)
        // Example: points of 10.0 plus a nivel of 2.5 give 12.5, and a null nivel leaves them
        // unchanged. Adding the same product again adds its nivel again.
        pontosUsuario += nivel ?: 0.0
        notifyDataSetChanged()
    }

    override fun onCreateCardapioViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // Any code not listed here, including the product type, gets a product row.
        return when (viewType) {
            ListItem.TYPE_HEADER -> HeaderHolder(inflater.inflate(R.layout.item_cardapio_header, parent, false))
            ListItem.TYPE_BENEFICIO -> BeneficioHolder(inflater.inflate(R.layout.item_beneficio, parent, false))
            ListItem.TYPE_REFAZER_PEDIDO -> RefazerPedidoHolder(inflater.inflate(R.layout.refazer_pedido, parent, false))
            ListItem.TYPE_PREMIO -> ClusterHolder(inflater.inflate(R.layout.item_horizontal_premio, parent, false))
            else -> ProdutoHolder(inflater.inflate(R.layout.item_cardapio_produto, parent, false))
        }
    }

    override fun onBindCardapioViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = itemDataList[position]
        // Each branch needs both the holder and the item class to match. A mismatch falls through
        // and leaves the row as it was.
        when {
            holder is HeaderHolder && item is HeaderItem -> holder.bind(item)
            // Product rows unwrap the ProdutosItem held in item.produto.produtosItem.
            holder is ProdutoHolder && item is ItemProduto -> holder.bind(item.produto.produtosItem)
            holder is BeneficioHolder && item is BeneficioItem ->
                holder.bind(estabelecimento, item.produtos, onBeneficioClick)
            // A redo row requires a non-null onProdutoItemClick, because binding one without it
            // throws.
            holder is RefazerPedidoHolder && item is RefazerPedido ->
                holder.bind(estabelecimento, item.produtos, onProdutoItemClick!!, context)
            holder is ClusterHolder && item is ClusterPremio ->
                holder.bind(estabelecimento, item.produtos, pontosUsuario, onPremioClick)
        }
    }

    override fun getCardapioItemViewType(position: Int): Int {
        // Adapter positions index straight into itemDataList, so the type comes from the entry at
        // the same position.
        return itemDataList[position].type
    }

    class HeaderHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(item: HeaderItem) {
            itemView.findViewById<AppCompatTextView>(R.id.text_header_categoria).text = item.categoria.nome
        }
    }

    /**
     * Inner, so that it can read produtosAdicionados and the listeners of the adapter.
     */
    inner class ProdutoHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(produto: ProdutosItem) {
            itemView.findViewById<AppCompatTextView>(R.id.text_nome_cardapio_produto).text = produto.nome
            itemView.findViewById<AppCompatTextView>(R.id.text_descricao_cardapio_produto).text = produto.descricao
            itemView.findViewById<AppCompatTextView>(R.id.text_preco_cardapio_produto).text = formatCurrency(CartHelper.preco(produto))
            // The badge shows when the product's id is in produtosAdicionados. Otherwise it is
            // GONE, so a recycled row never keeps an old mark.
            itemView.findViewById<AppCompatTextView>(R.id.text_no_carrinho).visibility =
                if (produtosAdicionados.contains(produto.id)) View.VISIBLE else View.GONE
            // A tap on the row goes to onProdutoItemClick and the add button goes to
            // onProdutoChangeListener. Both calls use ?., so a missing listener makes the tap do
            // nothing.
            itemView.setOnClickListener { onProdutoItemClick?.onItemClick(produto) }
            itemView.findViewById<AppCompatButton>(R.id.bt_adicionar_cardapio_produto).setOnClickListener {
                onProdutoChangeListener?.onItemAdicionado(produto)
            }
        }
    }

    /**
     * A prize row: the user's points and the prizes side by side.
     */
    class ClusterHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(
            estabelecimento: Estabelecimento?,
            produtos: List<ProdutosItem>?,
            pontos: Double,
            onPremioClick: PremioAdapter.OnPremioClick?
        ) {
            // The user's points are truncated with toInt before they are shown.
            itemView.findViewById<AppCompatTextView>(R.id.text_pontos_usuario).text =
                itemView.context.getString(R.string.cardapio_seus_pontos, pontos.toInt())
            with(itemView.findViewById<RecyclerView>(R.id.recycler_premios)) {
                // Each bind sets a new horizontal layout manager and a new child adapter, so a
                // recycled row shows the list it is bound to now.
                layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                // A null product list shows an empty prize strip.
                adapter = PremioAdapter(produtos ?: listOf(), pontos, onPremioClick)
            }
        }
    }

    /**
     * A benefit row: the establishment's active benefits side by side.
     */
    class BeneficioHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(
            estabelecimento: Estabelecimento?,
            produtos: List<ProdutosItem>?,
            onBeneficioClick: BeneficioAdapter.OnBeneficioClick?
        ) {
            with(itemView.findViewById<RecyclerView>(R.id.recycler_beneficios)) {
                layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                // A null list gives an empty strip. Clicks reach onBeneficioClick with indices
                // into this row's list.
                adapter = BeneficioAdapter(produtos ?: listOf(), onBeneficioClick)
            }
        }
    }

    /**
     * The "Peça novamente" row: the products of the last order and a button that adds them all.
     */
    class RefazerPedidoHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(
            estabelecimento: Estabelecimento?,
            produtos: List<ProdutosItem>,
            onProdutoItemClick: OnProdutoItemClick,
            context: Context
        ) {
            val recyclerView = itemView.findViewById<RecyclerView>(R.id.recycler_refazer_pedido)
            // The past order's products are listed vertically inside this row.
            recyclerView.layoutManager = LinearLayoutManager(context)
            recyclerView.adapter = RefazerPedidoAdapter(produtos, context, recyclerView)
            itemView.findViewById<AppCompatButton>(R.id.bt_refazer_pedido).setOnClickListener {
                // The button passes every product bound to this row, not only the ones visible in
                // its inner list.
                onProdutoItemClick.onRefazerPedido(produtos)
            }
        }
    }
}
