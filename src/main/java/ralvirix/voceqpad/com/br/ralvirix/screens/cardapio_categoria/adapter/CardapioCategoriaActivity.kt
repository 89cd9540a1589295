/*
 * Lists the products of one category, taken from the establishment saved in SharedLocalBD and
 * found by the id in the launching Intent. onCreate reads the id, finds the category, sets the
 * toolbar title and hands the product list to an inner adapter. A missing establishment or
 * category leaves the list empty and the title unset. Each row's add button calls
 * adicionarProduto. That method either writes the product to PedidoLocalDB and shows a toast, or
 * reopens the horizontal menu at that product when one of its accompaniments has a positive
 * minimum.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.cardapio_categoria.adapter

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.data.model.ProdutosItem
import ralvirix.voceqpad.com.br.ralvirix.data.source.local.PedidoLocalDB
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.cardapio_horizontal.CardapioHorizontalHorizontalActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio_categoria.model.CartHelper
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio_categoria.model.toPedidoItemViewModel
import ralvirix.voceqpad.com.br.ralvirix.util.SharedLocalBD
import ralvirix.voceqpad.com.br.ralvirix.util.formatCurrency

/**
 * Every product of one category ("Ver tudo" of the horizontal menu). The establishment is the one
 * the menu stored in SharedLocalBD; each add button puts one of the product in the cart, or hands a
 * product with a mandatory accompaniment back to the menu, which opens its detail for the choice.
 */
class CardapioCategoriaActivity : AppCompatActivity() {

    private lateinit var localDB: PedidoLocalDB
    /**
     * Kept for adicionarProduto, which passes it to the menu Intent; it is 0 when no establishment
     * is stored.
     */
    private var estabelecimentoId = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cardapio_categoria)
        localDB = PedidoLocalDB(this)

        // The id is 0 when the extra is absent; firstOrNull then finds a category only if one has
        // id 0.
        val categoriaId = intent.getIntExtra(CATEGORIA_ID, 0)
        val estabelecimento = SharedLocalBD.getEstabelecimento(this)
        estabelecimentoId = estabelecimento?.id ?: 0
        val categoria = estabelecimento?.categorias?.firstOrNull { it.categoriaId == categoriaId }

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar_cardapio_categoria))
        supportActionBar?.title = categoria?.nome
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        with(findViewById<RecyclerView>(R.id.recycler_cardapio_categoria)) {
            layoutManager = LinearLayoutManager(this@CardapioCategoriaActivity)
            // orEmpty gives an empty list when the category or its products are null, so the
            // screen still opens with no rows.
            adapter = ProdutosAdapter(categoria?.produtos.orEmpty())
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up arrow acts as the back button.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    private fun adicionarProduto(produto: ProdutosItem) {
        // A null minimo counts as 0. Example: accompaniments with minimo null, 0 and 2; the 2
        // sends the product to the menu instead of the cart.
        if (produto.acompanhamentos.any { (it.minimo ?: 0) > 0 }) {
            // With FLAG_ACTIVITY_CLEAR_TOP, a menu activity already in the back stack is brought
            // forward, and the activities above it, this one included, are finished.
            startActivity(CardapioHorizontalHorizontalActivity.startIntent(this, estabelecimentoId, deepLinkProduto = true,
                produtoId = produto.id ?: 0).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
            return
        }
        localDB.adicionarItemPedido(produto.toPedidoItemViewModel())
        Toast.makeText(this, R.string.cardapio_adicionado, Toast.LENGTH_SHORT).show()
    }

    private inner class ProdutosAdapter(private val produtos: List<ProdutosItem>) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun getItemCount() = produtos.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return object : RecyclerView.ViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_cardapio_produto, parent, false)
            ) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val produto = produtos[position]
            with(holder.itemView) {
                findViewById<AppCompatTextView>(R.id.text_nome_cardapio_produto).text = produto.nome
                findViewById<AppCompatTextView>(R.id.text_descricao_cardapio_produto).text = produto.descricao
                // The displayed price comes from CartHelper.preco.
                findViewById<AppCompatTextView>(R.id.text_preco_cardapio_produto).text = formatCurrency(CartHelper.preco(produto))
                // Rows on this screen always hide the in-cart marker.
                findViewById<AppCompatTextView>(R.id.text_no_carrinho).visibility = View.GONE
                findViewById<AppCompatButton>(R.id.bt_adicionar_cardapio_produto).setOnClickListener {
                    adicionarProduto(produto)
                }
            }
        }
    }

    companion object {
        private const val CATEGORIA_ID = "CATEGORIA_ID"

        /**
         * This is the only way this screen gets its category id, since the extra key is private.
         */
        fun startIntent(context: Context, categoriaId: Int): Intent =
            Intent(context, CardapioCategoriaActivity::class.java)
                .putExtra(CATEGORIA_ID, categoriaId)
    }
}
