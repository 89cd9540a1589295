/*
 * Lists the names of products in a RecyclerView, with one row per ProdutosItem inflated from
 * item_refazer_pedido. The secondary constructor fills the lateinit produtos, context and
 * reciclerView fields. An adapter made with the empty constructor must have produtos set before
 * getItemCount runs. replaceData swaps in a new list and redraws every row.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import br.com.ipiranga.abasteceai.Support.Util.MyViewHolder
import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.data.model.ProdutosItem
import ralvirix.voceqpad.com.br.ralvirix.util.UIUtil

class RefazerPedidoAdapter() :
    RecyclerView.Adapter<MyViewHolder>() {

    lateinit var produtos: List<ProdutosItem>
    lateinit var context: Context
    lateinit var reciclerView: RecyclerView
    private var uiUtil: UIUtil? = null

    constructor(produtos: List<ProdutosItem>, context: Context, reciclerView: RecyclerView) : this() {
        this.context = context
        this.produtos = produtos
        this.reciclerView = reciclerView
    }

    override fun getItemCount() = produtos.size

    fun replaceData(list: MutableList<ProdutosItem>) {
        produtos = list
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {

        // The when has only an else branch, so every view type binds the same way: the row's
        // txt_produto text is set to the product's nome.
        when (getItemViewType(position)) {
            else -> {

                val produto: ProdutosItem = produtos[position]

                holder.itemView.findViewById<TextView>(R.id.txt_produto).text = produto.nome

            }
        }

    }



    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        return MyViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_refazer_pedido, parent, false)
        )
    }
}
