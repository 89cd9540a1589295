/*
 * Shows the establishment list and opens a chosen establishment's menu. Normally onCreate sets up
 * the toolbar, titled by the FIDELIDADE or DELIVERY flag, and loads all establishments. Each one
 * is mapped to a RestaurantViewModel for EstabelecimentoAdapter, and a row tap calls abrirCardapio
 * with that row's id and layout. When the intent carries ESTAB_DEEP_ID, no layout is set at all:
 * one establishment is fetched, its menu opened and the activity finished. abrirCardapio forwards
 * the product deep-link and reorder extras from this activity's own intent on both paths.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.lista_estabelecimentos

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.data.model.Estabelecimento
import ralvirix.voceqpad.com.br.ralvirix.data.model.ModalidadeRetirada
import ralvirix.voceqpad.com.br.ralvirix.data.model.Pedido
import ralvirix.voceqpad.com.br.ralvirix.data.model.TipoLayoutCardapio
import ralvirix.voceqpad.com.br.ralvirix.data.source.remote.ApiClient
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.cardapio_horizontal.CardapioHorizontalHorizontalActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.cardapio_vertical.CardapioVerticalActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.restaurantMap.model.RestaurantViewModel

/**
 * The establishments from the backend; picking one opens its menu in the layout its
 * tipoLayoutCardapio names. With ESTAB_DEEP_ID (as a reorder sends it) that establishment's menu
 * opens at once with the order handed on, and this screen closes.
 */
class ListaEstabelecimentosActivity : AppCompatActivity() {

    private val apiClient by lazy { ApiClient().apply { init(this@ListaEstabelecimentosActivity) } }

    /**
     * Assigned only on the list path. The deep-link path returns before they are set and never
     * reads them.
     */
    private lateinit var recyclerView: RecyclerView
    private lateinit var progressBar: ProgressBar
    private lateinit var textVazia: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // hasExtra tests only for presence, so even an id of 0 takes this path.
        if (intent.hasExtra(ESTAB_DEEP_ID)) {
            abrirCardapioDeepLink(intent.getIntExtra(ESTAB_DEEP_ID, 0))
            // Returns before setContentView: this path shows no layout of its own and finishes
            // once the request answers.
            return
        }

        setContentView(R.layout.activity_lista_estabelecimentos)
        val toolbar = findViewById<Toolbar>(R.id.toolbar_lista_estabelecimentos)
        toolbar.title = getString(
            when {
                // Checked first, so an intent with both flags gets the loyalty title.
                intent.getBooleanExtra(FIDELIDADE, false) -> R.string.home_fidelidade
                intent.getBooleanExtra(DELIVERY, false) -> R.string.home_delivery
                else -> R.string.home_lista_titulo
            }
        )
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        recyclerView = findViewById(R.id.recycler_estabelecimentos)
        progressBar = findViewById(R.id.progress_lista_estabelecimentos)
        textVazia = findViewById(R.id.text_lista_vazia)
        recyclerView.layoutManager = LinearLayoutManager(this)

        carregarEstabelecimentos()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // The toolbar's up arrow acts like back; the call still falls through to super, whose
            // return value is passed on.
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    private fun carregarEstabelecimentos() {
        progressBar.visibility = View.VISIBLE
        apiClient.obterEstabelecimentos(
            {
                progressBar.visibility = View.GONE
                // A null establishments list counts as empty and shows the empty text.
                val lista = it.estabelecimentos.orEmpty().map { estabelecimento -> toRestaurantViewModel(estabelecimento) }
                textVazia.visibility = if (lista.isEmpty()) View.VISIBLE else View.GONE
                // A new adapter is created on each load rather than updating the old one.
                recyclerView.adapter = EstabelecimentoAdapter(lista)
            },
            {
                progressBar.visibility = View.GONE
                // A failed request shows the same empty text as an empty list, with no separate
                // error message.
                textVazia.visibility = View.VISIBLE
            })
    }

    /**
     * The reorder path: the establishment is loaded only to learn its menu layout.
     */
    private fun abrirCardapioDeepLink(estabelecimentoId: Int) {
        apiClient.obterEstabelecimento(estabelecimentoId,
            {
                // An unknown establishment comes back without one: nothing to open.
                if (it.estabelecimento == null) {
                    Toast.makeText(this, getString(R.string.home_lista_erro), Toast.LENGTH_SHORT).show()
                } else {
                    abrirCardapio(estabelecimentoId, it.estabelecimento.tipoLayoutCardapio)
                }
                // Reached in both branches of the success callback, and the failure callback below
                // also finishes, so this layoutless screen is not left open once the request
                // answers.
                finish()
            },
            {
                Toast.makeText(this, getString(R.string.home_lista_erro), Toast.LENGTH_SHORT).show()
                finish()
            })
    }

    /**
     * Opens the menu, handing on the deep-link and reorder extras this screen received.
     */
    private fun abrirCardapio(estabelecimentoId: Int, tipoLayout: TipoLayoutCardapio?) {
        val deepLinkProduto = intent.getBooleanExtra(DEEP_LINK_PRODUTO, false)
        val produtoId = intent.getIntExtra(PRODUTO_DEEP_ID, 0)
        val refazerPedido = intent.getBooleanExtra(REFAZER_PEDIDO, false)
        // Null when the extra is absent or is not a Pedido.
        val pedido = intent.getSerializableExtra(REFAZER_PEDIDO_ITENS) as? Pedido

        // Only a horizontal flag of true picks the horizontal menu; a null layout or false opens
        // the vertical one.
        val cardapio = if (tipoLayout?.horizontal == true) {
            CardapioHorizontalHorizontalActivity.startIntent(this, estabelecimentoId,
                deepLinkProduto = deepLinkProduto, produtoId = produtoId, refazerPedido = refazerPedido, pedido = pedido)
        } else {
            CardapioVerticalActivity.startIntent(this, estabelecimentoId,
                deepLinkProduto = deepLinkProduto, produtoId = produtoId, refazerPedido = refazerPedido, pedido = pedido)
        }
        startActivity(cardapio)
    }

    private fun toRestaurantViewModel(estabelecimento: Estabelecimento): RestaurantViewModel {
        val modalidades = estabelecimento.modalidadesRetirada.orEmpty().map { it.modalidadeRetirada }
        // Null fields become empty strings so the holder can show them directly. Distance gets one
        // decimal and a km suffix, using the default locale's decimal separator; for example, 2.34
        // becomes "2.3 km". The two mode flags are membership tests on the collected values, so an
        // establishment listing both RETIRADA and DELIVERY enables both.
        return RestaurantViewModel(
            id = estabelecimento.id,
            image = estabelecimento.imagem?.logo ?: "",
            distance = estabelecimento.localizacao?.distancia?.let { String.format("%.1f km", it) } ?: "",
            name = estabelecimento.nome ?: "",
            addressStreet = estabelecimento.endereco ?: "",
            isWithdrawEnabled = modalidades.contains(ModalidadeRetirada.RETIRADA.value),
            isdeliveryEnabled = modalidades.contains(ModalidadeRetirada.DELIVERY.value),
            typeMenuId = estabelecimento.tipoLayoutCardapio?.value
        )
    }

    /**
     * Inner, so its holder can call the activity's abrirCardapio and getString.
     */
    inner class EstabelecimentoAdapter(private val items: List<RestaurantViewModel>) :
        RecyclerView.Adapter<EstabelecimentoAdapter.EstabelecimentoHolder>() {

        override fun getItemCount() = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = EstabelecimentoHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_estabelecimento, parent, false)
        )

        override fun onBindViewHolder(holder: EstabelecimentoHolder, position: Int) {
            holder.bind(items[position])
        }

        inner class EstabelecimentoHolder(view: View) : RecyclerView.ViewHolder(view) {
            private val nome = view.findViewById<TextView>(R.id.text_estabelecimento_nome)
            private val endereco = view.findViewById<TextView>(R.id.text_estabelecimento_endereco)
            private val distancia = view.findViewById<TextView>(R.id.text_estabelecimento_distancia)
            private val modalidades = view.findViewById<TextView>(R.id.text_estabelecimento_modalidades)

            fun bind(item: RestaurantViewModel) {
                nome.text = item.name
                endereco.text = item.addressStreet
                distancia.text = item.distance
                // Joins the labels of the enabled modes with a middle dot; with neither mode
                // enabled the text is empty.
                modalidades.text = listOfNotNull(
                    if (item.isWithdrawEnabled) getString(R.string.home_retirada) else null,
                    if (item.isdeliveryEnabled) getString(R.string.home_delivery) else null
                ).joinToString(" · ")
                itemView.setOnClickListener {
                    // Turns the stored layout value back into the enum. An unknown or null value
                    // yields null, which opens the vertical menu, and a missing id is sent as 0.
                    abrirCardapio(item.id ?: 0, TipoLayoutCardapio.values().firstOrNull { it.value == item.typeMenuId })
                }
            }
        }
    }

    companion object {
        const val DELIVERY = "DELIVERY"
        const val FIDELIDADE = "FIDELIDADE"
        const val ESTAB_DEEP_ID = "ESTAB_DEEP_ID"
        const val DEEP_LINK_PRODUTO = "DEEP_LINK_PRODUTO"
        const val PRODUTO_DEEP_ID = "PRODUTO_DEEP_ID"
        const val REFAZER_PEDIDO = "REFAZER_PEDIDO"
        const val REFAZER_PEDIDO_ITENS = "REFAZER_PEDIDO_ITENS"

        /**
         * Sets only the title flags; with both false the toolbar shows the generic list title.
         */
        fun startIntent(context: Context, delivery: Boolean = false, fidelidade: Boolean = false): Intent =
            Intent(context, ListaEstabelecimentosActivity::class.java)
                .putExtra(DELIVERY, delivery)
                .putExtra(FIDELIDADE, fidelidade)
    }
}
