/*
 * Lists the user's orders in a RecyclerView, one item_pedido row per Pedido. replaceData and
 * addData change the rows and record ultimoPedido, which every row reads when it is bound.
 * onBindViewHolder casts each ListItem to Pedido and fills its texts. The row's buttons pass their
 * order to the OnPedidosListern given to the constructor. The cart button appears only on the row
 * whose comandaBalcaoId equals ultimoPedido.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.pedidos.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.data.model.Estabelecimento
import ralvirix.voceqpad.com.br.ralvirix.data.model.Pedido
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.PedidoResponse
import ralvirix.voceqpad.com.br.ralvirix.util.ListItem
import ralvirix.voceqpad.com.br.ralvirix.util.formatCurrency

/**
 * The user's orders, one row per Pedido, with buttons for the receipt, reordering, the
 * establishment's menu and, on the newest order (ultimoPedido), the cart.
 */
class PedidoAbertoAdapter(
    private val items: MutableList<ListItem>,
    private val context: Context,
    private val listener: OnPedidosListern
) : RecyclerView.Adapter<PedidoAbertoAdapter.PedidoHolder>() {

    /**
     * comandaBalcaoId of the order whose row gets the cart button; 0 means no row shows it.
     */
    private var ultimoPedido = 0

    /**
     * One callback per row button; the adapter only forwards clicks and keeps no state of its own
     * for them.
     */
    interface OnPedidosListern {
        fun onComprovanteClick(pedido: PedidoResponse)
        fun onRefazerPedidoClick(pedido: ListItem)
        fun onCardapioClick(estabelecimento: Estabelecimento)
        fun onCarrinhoClick()
    }

    /**
     * The list given to the constructor is cleared and refilled in place, so whoever holds that
     * list sees the new rows too; every row is then redrawn.
     */
    fun replaceData(list: List<ListItem>, ultimoPedido: Int) {
        this.ultimoPedido = ultimoPedido
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * Only the appended range is announced, from the old size. For example, 10 rows plus 5 new
     * ones gives notifyItemRangeInserted(10, 5).
     */
    fun addData(list: List<ListItem>, ultimoPedido: Int) {
        this.ultimoPedido = ultimoPedido
        val inicio = items.size
        items.addAll(list)
        notifyItemRangeInserted(inicio, list.size)
    }

    override fun getItemCount() = items.size

    /**
     * The type is reported, but onCreateViewHolder ignores it and always inflates item_pedido.
     */
    override fun getItemViewType(position: Int) = items[position].type

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        PedidoHolder(LayoutInflater.from(context).inflate(R.layout.item_pedido, parent, false))

    /**
     * Every item must be a Pedido; any other ListItem makes this cast throw ClassCastException.
     */
    override fun onBindViewHolder(holder: PedidoHolder, position: Int) {
        holder.bind(items[position] as Pedido)
    }

    inner class PedidoHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val estabelecimento = view.findViewById<TextView>(R.id.text_pedido_estabelecimento)
        private val data = view.findViewById<TextView>(R.id.text_pedido_data)
        private val total = view.findViewById<TextView>(R.id.text_pedido_total)
        private val status = view.findViewById<TextView>(R.id.text_pedido_status)
        private val itens = view.findViewById<TextView>(R.id.text_pedido_itens)
        private val btComprovante = view.findViewById<Button>(R.id.bt_pedido_comprovante)
        private val btRefazer = view.findViewById<Button>(R.id.bt_pedido_refazer)
        private val btCardapio = view.findViewById<Button>(R.id.bt_pedido_cardapio)
        private val btCarrinho = view.findViewById<Button>(R.id.bt_pedido_carrinho)

        fun bind(pedido: Pedido) {
            val response = pedido.pedidoResponse
            estabelecimento.text = pedido.estabelecimento.nome ?: ""
            data.text = response.dataPedido ?: ""
            total.text = formatCurrency(response.valorTotal)
            status.text = response.status ?: ""
            // One line per item, such as "2x Suco".
            itens.text = pedido.pedidoItems.joinToString("\n") { "${it.quantidade}x ${it.produto}" }

            // Listeners are set again on every bind, so a recycled holder calls back with the
            // order it now shows, not an earlier one.
            btComprovante.setOnClickListener { listener.onComprovanteClick(response) }
            btRefazer.setOnClickListener { listener.onRefazerPedidoClick(pedido) }
            btCardapio.setOnClickListener { listener.onCardapioClick(pedido.estabelecimento) }
            // Visibility is set in both directions because holders are recycled. With ultimoPedido
            // 0 no row shows the button; with 42, only the row whose comandaBalcaoId is 42 does.
            btCarrinho.visibility =
                if (ultimoPedido != 0 && response.comandaBalcaoId == ultimoPedido) View.VISIBLE else View.GONE
            btCarrinho.setOnClickListener { listener.onCarrinhoClick() }
        }
    }
}
