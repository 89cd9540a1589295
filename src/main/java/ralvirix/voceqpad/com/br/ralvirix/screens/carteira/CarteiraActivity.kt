/*
 * Shows the user's saved payment cards for one establishment and lets each be deleted. onCreate
 * wires the RecyclerView to a CartaoCarteiraAdapter that reports delete taps back to this
 * activity. loadCartoes then fetches the cards, using the establishment id and emporio flag from
 * the intent and the delivery flag from SharedLocalBD. A delete goes to the API first. Only after
 * the API reports success is the card dropped from the adapter's own list, the empty text updated
 * and RESULT_OK set.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.carteira

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.data.model.CartoesItem
import ralvirix.voceqpad.com.br.ralvirix.data.source.remote.ApiClient
import ralvirix.voceqpad.com.br.ralvirix.screens.carteira.adapter.CartaoCarteiraAdapter
import ralvirix.voceqpad.com.br.ralvirix.util.SharedLocalBD

/**
 * The user's saved cards for the establishment; each can be deleted. Returns RESULT_OK once a
 * card was deleted, so the opener reloads its cards.
 */
class CarteiraActivity : AppCompatActivity(), CartaoCarteiraAdapter.OnDeleteItemClick {

    /**
     * Created on first use and initialised with this activity, so loadCartoes and onDeleteClick
     * share one client.
     */
    private val apiClient: ApiClient by lazy { ApiClient().apply { init(this@CarteiraActivity) } }
    private lateinit var adapter: CartaoCarteiraAdapter
    private lateinit var progress: ProgressBar
    private lateinit var textVazio: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_carteira)

        progress = findViewById(R.id.progress_carteira)
        textVazio = findViewById(R.id.text_carteira_vazia)
        val recyclerView = findViewById<RecyclerView>(R.id.recycler_carteira)
        recyclerView.layoutManager = LinearLayoutManager(this)
        // Starts empty until loadCartoes fills it; the activity itself is passed in as the
        // OnDeleteItemClick listener.
        adapter = CartaoCarteiraAdapter(mutableListOf(), this, recyclerView, this)
        recyclerView.adapter = adapter

        loadCartoes()
    }

    private fun loadCartoes() {
        progress.visibility = View.VISIBLE
        apiClient.obterCartoes(
            intent.getIntExtra(ARGUMENT_ESTABELECIMENTO_ID, 0),
            SharedLocalBD.isDelivery(this),
            intent.getBooleanExtra(ARGUMENT_EMPORIO_DELIVERY, false),
            { response ->
                progress.visibility = View.GONE
                // A null or unsuccessful response is shown as no cards. Cards arrive nested inside
                // cartoesUsuario and are flattened into one list, with null groups counting as
                // empty. For example, groups of 2 and 1 cards give 3 rows.
                val cartoes = if (response != null && response.sucesso)
                    response.cartoesUsuario.orEmpty().flatMap { it.cartoes.orEmpty() }.toMutableList()
                else mutableListOf()
                adapter.replaceData(cartoes)
                textVazio.visibility = if (cartoes.isEmpty()) View.VISIBLE else View.GONE
            },
            {
                progress.visibility = View.GONE
                Toast.makeText(this, getString(R.string.carrinho_erro_cartoes), Toast.LENGTH_SHORT).show()
            })
    }

    override fun onDeleteClick(item: CartoesItem, position: Int) {
        progress.visibility = View.VISIBLE
        // A card without a cartaoId is sent as id 0.
        apiClient.excluirCartao(item.cartaoId ?: 0, { response ->
            progress.visibility = View.GONE
            if (response.sucesso) {
                // Removes the first entry equal to item from the adapter's list rather than using
                // position, then redraws all rows.
                adapter.cartoes.remove(item)
                adapter.notifyDataSetChanged()
                textVazio.visibility = if (adapter.cartoes.isEmpty()) View.VISIBLE else View.GONE
                // Set on every successful delete; the opener receives it only when this screen
                // finishes.
                setResult(Activity.RESULT_OK)
            } else {
                Toast.makeText(this, response.mensagem ?: getString(R.string.carrinho_erro_excluir_cartao), Toast.LENGTH_SHORT).show()
            }
        }, {
            progress.visibility = View.GONE
            Toast.makeText(this, getString(R.string.carrinho_erro_excluir_cartao), Toast.LENGTH_SHORT).show()
        })
    }

    companion object {
        const val ARGUMENT_ESTABELECIMENTO_ID = "ESTABELECIMENTO_ID"
        const val ARGUMENT_EMPORIO_DELIVERY = "EMPORIO_DELIVERY"

        fun startIntent(context: Context, estabelecimentoId: Int, isEmporioDelivery: Boolean): Intent {
            return Intent(context, CarteiraActivity::class.java)
                .putExtra(ARGUMENT_ESTABELECIMENTO_ID, estabelecimentoId)
                .putExtra(ARGUMENT_EMPORIO_DELIVERY, isEmporioDelivery)
        }
    }
}
