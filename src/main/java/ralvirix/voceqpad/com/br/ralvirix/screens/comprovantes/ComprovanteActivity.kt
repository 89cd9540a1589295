/*
 * Shows the receipt of one order, passed in as a serialized PedidoResponse. onCreate hooks up the
 * close button. Only when the extra holds a PedidoResponse does it fill the views and log the
 * receipt screen with the order's modalidadeId. Any other or missing extra leaves the layout
 * unfilled. showComprovante writes each field and rebuilds the item list, and statusPagamentoTexto
 * turns the numeric payment status into text.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.comprovantes

import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.data.model.StatusPagamento
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.PedidoResponse
import ralvirix.voceqpad.com.br.ralvirix.util.Analytics
import ralvirix.voceqpad.com.br.ralvirix.util.formatCurrency

/**
 * Receipt of one order: establishment, each item with its quantity and value, amount paid and payment
 * status, read from the PedidoResponse in PEDIDO_RESPONSE.
 */
class ComprovanteActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_comprovante)

        findViewById<Button>(R.id.button_comprovante_fechar).setOnClickListener { finish() }

        (intent.getSerializableExtra(PEDIDO_RESPONSE) as? PedidoResponse)?.let {
            showComprovante(it)
            Analytics().logAnalytics_tela_comprovante(it.modalidadeId.toString(), this)
        }
    }

    private fun showComprovante(pedido: PedidoResponse) {
        findViewById<TextView>(R.id.text_comprovante_estabelecimento).text = pedido.estabelecimento.nome
        // An IDCOMANDA extra overrides the order's own comandaBalcaoId; without that extra, the
        // order's id is shown.
        findViewById<TextView>(R.id.text_comprovante_comanda).text =
            getString(R.string.carrinho_comprovante_comanda, intent.getIntExtra(IDCOMANDA, pedido.comandaBalcaoId))
        findViewById<TextView>(R.id.text_comprovante_data).text = pedido.dataPedido ?: ""

        val itens = findViewById<LinearLayout>(R.id.linear_comprovante_itens)
        // Cleared first, so a second call does not append the items twice.
        itens.removeAllViews()
        for (item in pedido.pedidoItems) {
            val linha = TextView(this)
            // One plain TextView is built in code per order item, showing quantity, product and
            // value formatted as currency.
            linha.text = getString(R.string.carrinho_comprovante_item, item.quantidade, item.produto, formatCurrency(item.valor))
            itens.addView(linha)
        }

        findViewById<TextView>(R.id.text_comprovante_total).text = formatCurrency(pedido.valorPago)
        findViewById<TextView>(R.id.text_comprovante_status).text = statusPagamentoTexto(pedido)
    }

    private fun statusPagamentoTexto(pedido: PedidoResponse): String {
        // Compared against the four StatusPagamento values. A status matching none of them falls
        // back to the order's status text, or to an empty string when that is null.
        return when (pedido.statusPagamento) {
            StatusPagamento.APROVADO.value -> getString(R.string.carrinho_status_aprovado)
            StatusPagamento.NEGADO.value -> getString(R.string.carrinho_status_negado)
            StatusPagamento.TIMEOUT.value -> getString(R.string.carrinho_status_timeout)
            StatusPagamento.PENDENTE.value -> getString(R.string.carrinho_status_pendente)
            else -> pedido.status ?: ""
        }
    }

    companion object {
        const val TIPO_CARDAPIO = "TIPO_CARDAPIO"
        const val RES_PAYMENT = "RES_PAYMENT"
        const val PEDIDO_RESPONSE = "PEDIDO_RESPONSE"
        const val IDCOMANDA = "IDCOMANDA"
    }
}
