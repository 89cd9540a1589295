/*
 * Template adapter for the menu lists. Each RecyclerView entry point forwards to an abstract hook,
 * so subclasses only create, bind and type rows, while the count comes from itemDataList. The
 * constructor keeps the context, the list, the establishment and the optional listeners for
 * subclasses to use. Every listener defaults to null, so subclasses must expect any of them to be
 * missing.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.adapter

import android.content.Context
import android.view.ViewGroup
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import ralvirix.voceqpad.com.br.ralvirix.data.model.Estabelecimento
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.cardapio_horizontal.adapter.OnProdutoChangeListener
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.cardapio_vertical.CardapioVerticalAdapter
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.views.OnCategoryTabSelectedListener
import ralvirix.voceqpad.com.br.ralvirix.util.ListItem

/**
 * Base of the menu lists: one row per entry of itemDataList, in order, so an adapter position is
 * also an index into the activity's list. Subclasses make and bind the rows.
 */
abstract class CardapioAdapter(
    protected val context: Context,
    protected val itemDataList: List<ListItem>,
    protected var estabelecimento: Estabelecimento?,
    protected val onProdutoChangeListener: OnProdutoChangeListener? = null,
    protected val onCategoryTabSelectedListener: OnCategoryTabSelectedListener? = null,
    protected val onQueryTextListener: SearchView.OnQueryTextListener? = null,
    protected val onPremioClick: PremioAdapter.OnPremioClick? = null,
    protected val onBeneficioClick: BeneficioAdapter.OnBeneficioClick? = null,
    protected val onProdutoItemClick: CardapioVerticalAdapter.OnProdutoItemClick? = null
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * viewType is the code that getCardapioItemViewType returned for some position, so the two
     * hooks must agree on the codes they use.
     */
    abstract fun onCreateCardapioViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder

    abstract fun onBindCardapioViewHolder(holder: RecyclerView.ViewHolder, position: Int)

    /**
     * The code returned here is what RecyclerView later passes to onCreateCardapioViewHolder to
     * choose the layout.
     */
    abstract fun getCardapioItemViewType(position: Int): Int

    /**
     * Only the reference changes and nothing is notified, so rows already on screen keep the old
     * establishment until they are bound again.
     */
    open fun setRestaurante(restaurante: Estabelecimento) {
        estabelecimento = restaurante
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return onCreateCardapioViewHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        onBindCardapioViewHolder(holder, position)
    }

    override fun getItemViewType(position: Int): Int {
        return getCardapioItemViewType(position)
    }

    /**
     * The list is kept as passed in, so the count follows any change the caller makes to it, and
     * the caller must notify the adapter of such changes.
     */
    override fun getItemCount() = itemDataList.size
}
