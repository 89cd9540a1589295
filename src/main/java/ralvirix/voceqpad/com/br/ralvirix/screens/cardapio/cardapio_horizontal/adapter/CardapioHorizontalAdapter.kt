/*
 * Adapter for the horizontal menu layout, which picks a holder by each item's type and binds
 * reward, benefit, reorder and category rows from itemDataList. Each category row hosts its own
 * horizontal product list, created on first bind and refreshed with new data when the holder is
 * reused. setPontosUsuario and setRestaurante only store values, so they reach the rows bound
 * after the call. All callbacks except onCardapioHorizontalListener go to CardapioAdapter; that
 * one serves this class's "ver tudo" buttons.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.cardapio_horizontal.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cooltechworks.views.shimmer.ShimmerRecyclerView
import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.data.model.Estabelecimento
import ralvirix.voceqpad.com.br.ralvirix.data.model.TipoLayoutCardapio
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.adapter.BeneficioAdapter
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.adapter.CardapioAdapter
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.adapter.PremioAdapter
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.cardapio_horizontal.model.CardapioCategoriaItemData
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.cardapio_horizontal.model.CardapioPremioItemData
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.cardapio_vertical.CardapioVerticalAdapter.BeneficioHolder
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.cardapio_vertical.CardapioVerticalAdapter.ClusterHolder
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.cardapio_vertical.CardapioVerticalAdapter.OnProdutoItemClick
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.cardapio_vertical.CardapioVerticalAdapter.RefazerPedidoHolder
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.item_view.RefazerPedido
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.views.OnCategoryTabSelectedListener
import ralvirix.voceqpad.com.br.ralvirix.util.ListItem
import ralvirix.voceqpad.com.br.ralvirix.util.tintDrawable

class CardapioHorizontalAdapter(
    context: Context,
    itemDataList: List<ListItem>,
    estabelecimento: Estabelecimento?,
    private var onCardapioHorizontalListener: OnCardapioHorizontalListener? = null,
    onProdutoChangeListener: OnProdutoChangeListener? = null,
    onPremioClick: PremioAdapter.OnPremioClick? = null,
    onBeneficioClick: BeneficioAdapter.OnBeneficioClick?=null,
    onCategoryTabSelectedListener: OnCategoryTabSelectedListener? = null,
    onQueryTextListener: SearchView.OnQueryTextListener? = null,
    onProdutoItemClick: OnProdutoItemClick,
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
     * User points shown by reward rows. Starts at 0.0, and nothing here calls notify when it
     * changes, so rows already on screen keep the old value until they are bound again.
     */
    private var novosPontosUsuario: Double = 0.0

    /**
     * viewType comes from getCardapioItemViewType, which is the item's own type. Any type other
     * than the three handled ones gets the category row layout.
     */
    override fun onCreateCardapioViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            ListItem.TYPE_PREMIO -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_horizontal_premio, parent, false)
                // Reward rows reuse ClusterHolder but inflate the horizontal reward layout.
                ClusterHolder(view)
            }
            ListItem.TYPE_BENEFICIO -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_beneficio, parent, false)
                BeneficioHolder(view)
            }
            ListItem.TYPE_REFAZER_PEDIDO -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.refazer_pedido, parent, false)
                RefazerPedidoHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_cardapio_horizontal, parent, false)
                ViewHolder(view)
            }
        }
    }

    /**
     * Only stores the establishment, with no refresh. Nested product adapters that already exist
     * keep the layout type chosen when they were created.
     */
    override fun setRestaurante(restaurante: Estabelecimento) {
        estabelecimento = restaurante
    }

    /**
     * Each branch safe-casts the item at position. If the item is not the expected class, the cast
     * gives null and the holder is not bound for that position.
     */
    override fun onBindCardapioViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is ClusterHolder -> {
                (itemDataList[position] as? CardapioPremioItemData)?.let {
                    holder.bind(
                        this@CardapioHorizontalAdapter.estabelecimento,
                        it.produtos,
                        novosPontosUsuario,
                        onPremioClick
                    )
                }
            }
            is BeneficioHolder -> {
                (itemDataList[position] as? CardapioPremioItemData)?.let {
                    // Benefit rows also read CardapioPremioItemData but receive no user points.
                    holder.bind(
                        this@CardapioHorizontalAdapter.estabelecimento,
                        it.produtos,
                        onBeneficioClick
                    )
                }
            }
            is RefazerPedidoHolder -> {
                (itemDataList[position] as? RefazerPedido)?.let {
                    // onProdutoItemClick is forced non-null with !!, so a null value throws here
                    // when a reorder row is bound.
                    holder.bind(
                        this@CardapioHorizontalAdapter.estabelecimento,
                        it.produtos,
                        onProdutoItemClick!!,
                        context
                    )
                }
            }
            is ViewHolder -> {
                (itemDataList[position] as? CardapioCategoriaItemData)?.let { item ->
                    holder.bind(item)
                }
            }
        }
    }

    /**
     * The returned value must match the ListItem constants that onCreateCardapioViewHolder checks,
     * or the row falls through to the category layout.
     */
    override fun getCardapioItemViewType(position: Int): Int {
        return itemDataList[position].type
    }

    fun setPontosUsuario(pontos: Double?) {
        // A null value is stored as 0.0.
        novosPontosUsuario = pontos ?: 0.0
    }

    /**
     * Category row. cardapioAdapter belongs to the holder and is built once, so recycling the
     * holder replaces its product list instead of making a new adapter.
     */
    inner class ViewHolder(private val view: View) : RecyclerView.ViewHolder(view) {
        var cardapioAdapter: CardapioHorizontalProdutosAdapter? = null

        fun bind(item: CardapioCategoriaItemData) {
            // apply returns the adapter itself, so the let branch runs only while cardapioAdapter
            // is still null. In both branches categoria.produtos must be non-null, because !!
            // throws on null.
            cardapioAdapter?.apply {
                val list = item.categoria.produtos!!
                atualizarLista(list)
            } ?: let {
                val list = item.categoria.produtos!!
                cardapioAdapter = CardapioHorizontalProdutosAdapter(
                    list,
                    onProdutoChangeListener,
                    estabelecimento?.tipoLayoutCardapio ?: TipoLayoutCardapio.CORREDOR
                )
                view.apply {
                    // The layout manager and adapter are attached only on first bind. Later binds
                    // only update the list.
                    with(findViewById<ShimmerRecyclerView>(R.id.horizontal_menu_items_recycler_view)) {
                        layoutManager = LinearLayoutManager(
                            this.context,
                            LinearLayoutManager.HORIZONTAL,
                            false
                        )
                        setAdapter(cardapioAdapter)
                    }
                }
            }

            view.findViewById<AppCompatTextView>(R.id.header_title).text = item.categoria.nome
            tintDrawable(view.findViewById(R.id.bt_ver_tudo), ContextCompat.getColor(view.context, R.color.primaryColor))
            // cupom is nullable, so a null value and false both show the button. Coupon categories
            // clear the listener along with hiding the button, so a recycled view cannot fire the
            // click for an earlier category.
            if (item.categoria.cupom == true){
                view.findViewById<AppCompatButton>(R.id.bt_ver_tudo).setOnClickListener(null)
                view.findViewById<AppCompatButton>(R.id.bt_ver_tudo).visibility = View.GONE
            }
            else{
                // The listener captures this bind's category. It is set again on every bind so a
                // reused holder opens the right category.
                view.findViewById<AppCompatButton>(R.id.bt_ver_tudo).setOnClickListener {
                    onCardapioHorizontalListener?.onVerTudoClickListener(item.categoria)
                }
                view.findViewById<AppCompatButton>(R.id.bt_ver_tudo).visibility = View.VISIBLE
            }
        }
    }
}
