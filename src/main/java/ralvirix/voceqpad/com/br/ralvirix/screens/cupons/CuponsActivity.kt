/*
 * Lists the user's coupons from the API and returns the tapped one to the caller. onCreate wires
 * up the inner CuponsAdapter and starts loadCupons. On success the adapter's list is replaced and
 * the empty text toggled; on failure a toast is shown. A tap on any row calls selecionarCupom,
 * which puts the Cupons object in EXTRA_CUPOM, sets RESULT_OK and closes the screen.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.cupons

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView


import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.data.model.Cupons
import ralvirix.voceqpad.com.br.ralvirix.data.source.remote.ApiClient

/**
 * The user's coupons; tapping one returns it to the opener in EXTRA_CUPOM with RESULT_OK.
 */
class CuponsActivity : AppCompatActivity() {

    private val apiClient: ApiClient by lazy { ApiClient().apply { init(this@CuponsActivity) } }
    /**
     * Created together with the activity and attached in onCreate; it starts with no coupons.
     */
    private val adapter = CuponsAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cupons)

        val recyclerView = findViewById<RecyclerView>(R.id.recycler_cupons)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter

        loadCupons()
    }

    private fun loadCupons() {
        val progress = findViewById<ProgressBar>(R.id.progress_cupons)
        progress.visibility = View.VISIBLE
        apiClient.obterCupons({ response ->
            progress.visibility = View.GONE
            // A null response, an unsuccessful one and a null cupons list all end as an empty
            // list, which shows the empty text.
            val cupons = if (response != null && response.sucesso) response.cupons.orEmpty() else listOf()
            adapter.cupons = cupons
            adapter.notifyDataSetChanged()
            findViewById<TextView>(R.id.text_cupons_vazio).visibility = if (cupons.isEmpty()) View.VISIBLE else View.GONE
        }, {
            progress.visibility = View.GONE
            Toast.makeText(this, getString(R.string.carrinho_erro_cupons), Toast.LENGTH_SHORT).show()
        })
    }

    private fun selecionarCupom(cupom: Cupons) {
        // The coupon travels inside the Intent extras, so Cupons must be a type that putExtra
        // accepts, such as Serializable or Parcelable.
        setResult(Activity.RESULT_OK, Intent().putExtra(EXTRA_CUPOM, cupom))
        finish()
    }

    private inner class CuponsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * Replaced as a whole by loadCupons, which then calls notifyDataSetChanged.
         */
        var cupons: List<Cupons> = listOf()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // An anonymous ViewHolder that caches nothing; each bind looks the text views up again
            // on itemView.
            return object : RecyclerView.ViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_carrinho_cupom, parent, false)
            ) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val cupom = cupons[position]
            holder.itemView.findViewById<TextView>(R.id.text_item_cupom_nome).text = cupom.nome
            holder.itemView.findViewById<TextView>(R.id.text_item_cupom_descricao).text = cupom.descricao
            // Each bind sets a fresh listener capturing this row's coupon, so a recycled view
            // selects the coupon it now shows.
            holder.itemView.setOnClickListener { selecionarCupom(cupom) }
        }

        override fun getItemCount() = cupons.size
    }

    companion object {
        const val EXTRA_CUPOM = "CUPOM"

        fun startIntent(context: Context): Intent = Intent(context, CuponsActivity::class.java)
    }
}
