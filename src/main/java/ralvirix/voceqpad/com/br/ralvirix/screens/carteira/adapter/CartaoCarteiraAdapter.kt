/*
 * Lists saved cards in a RecyclerView, one row per card showing its brand, its data text and an
 * image, with a delete button that reports the card and its position to the listener. The
 * secondary constructor is the one that sets the list, context and listener. Built through the
 * empty primary constructor, those lateinit fields stay unset and binding throws. replaceData
 * swaps in a new list and clear empties the current one in place, and both refresh the whole list.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.carteira.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.data.model.CartoesItem
import ralvirix.voceqpad.com.br.ralvirix.util.UIUtil

class CartaoCarteiraAdapter() : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface OnDeleteItemClick {
        fun onDeleteClick(item: CartoesItem, position: Int)
    }

    lateinit var reciclerView: RecyclerView
    lateinit var cartoes: MutableList<CartoesItem>
    lateinit var context: Context
    lateinit var listener: OnDeleteItemClick
    private lateinit var uiUtil: UIUtil

    constructor(
        cartoes: MutableList<CartoesItem>,
        context: Context,
        reciclerView: RecyclerView,
        listener: OnDeleteItemClick
    ) : this() {
        this.context = context
        this.cartoes = cartoes
        this.reciclerView = reciclerView
        this.listener = listener
    }

    private class SaldoViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        val tv_title: TextView = view.findViewById(R.id.tv_title_cartao)
        val text_numero: TextView = view.findViewById(R.id.text_numero_cartao)
        val imgCartao: ImageView = view.findViewById(R.id.img_cartao)
        val btExcluir: ImageView = view.findViewById(br.com.voceqpad.laguapa.R.id.bt_excluir)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return SaldoViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_cartao_carteira,
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The when has only an else branch, so every view type is bound as a SaldoViewHolder.
        when (getItemViewType(position)) {
            else -> {
                val holder = holder as SaldoViewHolder
                val item = cartoes[position]

                holder.btExcluir.setOnClickListener {
                    // The position is captured when the row binds, so after items are removed
                    // without a rebind, a delete click can report a stale index.
                    listener.onDeleteClick(item, position)
                }

                // A new UIUtil is built on every bind, which also initializes the lateinit field
                // before its first use.
                uiUtil = UIUtil(context)
                uiUtil.showImageFromPath(holder.imgCartao, item.imagem)

                holder.tv_title.text = item.bandeira
                holder.text_numero.text = item.dados
            }

        }

    }

    fun replaceData(list: MutableList<CartoesItem>) {
        // The list reference is kept, not copied, so later changes the caller makes to it show up
        // on the next notify.
        cartoes = list
        notifyDataSetChanged()
    }

    fun clear() {
        // The list is cleared in place, so the caller's list that was passed in is emptied as
        // well.
        cartoes.clear()
        notifyDataSetChanged()
    }

    override fun getItemCount() = cartoes.size




}
