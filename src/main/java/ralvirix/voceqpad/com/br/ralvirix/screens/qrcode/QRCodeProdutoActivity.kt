/*
 * Shows an establishment's menu as plain text rows. The activity gets the Estabelecimento through
 * the extra that startIntent puts in the intent. It titles the toolbar with the establishment's
 * name, then asks ApiClient for the full establishment. The answer is flattened into category and
 * product lines for a simple ListView. The progress bar stays visible until either the success or
 * the failure callback runs.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.qrcode

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.data.model.Estabelecimento
import ralvirix.voceqpad.com.br.ralvirix.data.source.remote.ApiClient
import ralvirix.voceqpad.com.br.ralvirix.util.formatCurrency

/**
 * The establishment's menu, read-only: each category followed by its products and prices.
 */
class QRCodeProdutoActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_qrcode_produto)

        // The cast throws if the activity was started without this extra; startIntent always adds
        // it.
        val estabelecimento = intent.getSerializableExtra(ARGUMENT_ESTABELECIMENTO) as Estabelecimento
        val toolbar = findViewById<Toolbar>(R.id.toolbar_qrcode)
        toolbar.title = estabelecimento.nome ?: ""
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        val lista = findViewById<ListView>(R.id.list_qrcode_produtos)
        val progress = findViewById<ProgressBar>(R.id.progress_qrcode)
        progress.visibility = View.VISIBLE
        // A null id is sent as 0. The first lambda handles success and the second handles failure.
        // Both hide the progress bar; on failure the list stays empty.
        ApiClient().apply { init(this@QRCodeProdutoActivity) }.obterEstabelecimento(estabelecimento.id ?: 0,
            {
                progress.visibility = View.GONE
                val linhas = arrayListOf<String>()
                // Each category name is followed by its products, as in "Bebidas" then "Suco - R$
                // 5,00". A missing category or product list adds no lines.
                for (categoria in it.estabelecimento?.categorias.orEmpty()) {
                    linhas.add(categoria.nome ?: "")
                    for (produto in categoria.produtos.orEmpty()) {
                        linhas.add("${produto.nome ?: ""} - ${formatCurrency(produto.valor)}")
                    }
                }
                lista.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, linhas)
            },
            {
                progress.visibility = View.GONE
            })
    }

    /**
     * The toolbar's up arrow acts like back; super's result is still returned.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    companion object {
        const val ARGUMENT_ESTABELECIMENTO = "ESTABELECIMENTO"

        /**
         * The Estabelecimento goes in as a Serializable extra, which onCreate reads back.
         */
        fun startIntent(context: Context, estabelecimento: Estabelecimento): Intent =
            Intent(context, QRCodeProdutoActivity::class.java)
                .putExtra(ARGUMENT_ESTABELECIMENTO, estabelecimento)
    }
}
