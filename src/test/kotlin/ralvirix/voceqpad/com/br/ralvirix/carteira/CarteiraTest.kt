/*
 * Checks that the wallet screen lists the user's cards and deletes them through each row's delete
 * button. It reaches the rows by laying out the RecyclerView by hand. It records what the adapter
 * passes to its delete listener and reads the excluirCartao requests from Backend.requisicoes.
 */
package ralvirix.voceqpad.com.br.ralvirix.carteira

import android.app.Activity
import android.view.View
import android.view.View.MeasureSpec.*
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.TestSupport.context
import ralvirix.voceqpad.com.br.ralvirix.TestSupport.login
import ralvirix.voceqpad.com.br.ralvirix.TestSupport.servers
import ralvirix.voceqpad.com.br.ralvirix.TestSupport.waitUntil
import ralvirix.voceqpad.com.br.ralvirix.data.model.CartoesItem
import ralvirix.voceqpad.com.br.ralvirix.screens.carteira.CarteiraActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.carteira.adapter.CartaoCarteiraAdapter
import standin.Backend

@RunWith(RobolectricTestRunner::class)
class CarteiraTest {

    @Test
    fun cartoesMostradosEExcluidosPeloBotao() {
        servers()
        login()
        val activity = Robolectric.buildActivity(CarteiraActivity::class.java, CarteiraActivity.startIntent(context, 1, false)).setup().get()
        val lista = activity.findViewById<RecyclerView>(R.id.recycler_carteira)
        val adapter = lista.adapter as CartaoCarteiraAdapter
        // The Backend returns three cards for user 1. Rows exist only after this wait.
        waitUntil { adapter.itemCount == 3 }
        val entregues = mutableListOf<Pair<Int?, Int>>()
        // Replaces the adapter's listener with one that records the card id and position and then
        // calls the activity's own handler, so deletion still happens.
        adapter.listener = object : CartaoCarteiraAdapter.OnDeleteItemClick {
            override fun onDeleteClick(item: CartoesItem, position: Int) {
                entregues += item.cartaoId to position
                activity.onDeleteClick(item, position)
            }
        }
        // Measuring with exact specs and laying out again on each call rebinds the rows after a
        // deletion changes the list.
        val linha = { i: Int ->
            lista.measure(makeMeasureSpec(1080, EXACTLY), makeMeasureSpec(1920, EXACTLY))
            lista.layout(0, 0, 1080, 1920)
            lista.getChildAt(i)
        }
        assertEquals("Mastercard", linha(1).findViewById<TextView>(R.id.tv_title_cartao).text.toString())
        assertEquals("**** **** **** 5678", linha(1).findViewById<TextView>(R.id.text_numero_cartao).text.toString())
        assertEquals(R.drawable.ic_no_product, shadowOf(linha(1).findViewById<ImageView>(R.id.img_cartao).drawable).createdFromResId)

        // Deleting card 502 at position 1 moves the next card up, so the second deletion also
        // takes place at position 1.
        linha(1).findViewById<View>(R.id.bt_excluir).performClick()
        waitUntil { adapter.itemCount == 2 }
        assertEquals("Dinheiro", linha(1).findViewById<TextView>(R.id.tv_title_cartao).text.toString())
        linha(1).findViewById<View>(R.id.bt_excluir).performClick()
        waitUntil { adapter.itemCount == 1 }

        assertEquals(listOf<Pair<Int?, Int>>(502 to 1, 503 to 1), entregues)
        assertEquals(listOf("502", "503"), Backend.requisicoes.filter { it.caminho == "excluirCartao" }.map { it.query["cartaoId"] })
        // Any deletion sets RESULT_OK, which the cart screen uses to reload its cards.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    }
}
