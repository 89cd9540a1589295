/*
 * Sets up a screen of five tappable views, each of which calls a different no-argument method on
 * the host activity. setup colours the rewards heading, hides the retro card and shows the menu
 * caption only when its text resource is non-empty. Under an AppEnum check it also hides the menu
 * image, both separators and the order-now button. initActions then attaches the listeners, and
 * both methods run from onViewCreated because they need the inflated view.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.home_delivery.fragments

import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.data.model.AppEnum
import ralvirix.voceqpad.com.br.ralvirix.screens.home_delivery.HomeDeliveryActivity

class LaGuapaFragment : Fragment() {

    companion object {
        const val ARGUMENT_ESTABELECIMENTO = "CATEGORIAS"

        fun newInstance() = LaGuapaFragment()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_la_guapa, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setup()
        initActions()
    }

    private fun setup(){
        // The heading is built as one HTML string, so different parts of it can carry different
        // font colours in a single TextView.
        requireView().findViewById<TextView>(R.id.tv_recompensa).text = Html.fromHtml("<font color=#000000>COLECIONE  </font>" +
                "<font color=#B59152>SELOS</font><font color=#000000> E VEJA O QUE VOCÊ PODE </font>" +
                "<font color=#B59152>GANHAR</font><font color=#000000>!</font>")

        // The retro card is hidden unconditionally, so its listener in initActions cannot fire
        // unless something makes the card visible again.
        requireView().findViewById<CardView>(R.id.card_retro).visibility = View.GONE

        // An empty caption resource hides the menu text, and any other text shows it.
        if(getText(R.string.text_cardapio_vitrine).length==0){
            requireView().findViewById<TextView>(R.id.txt_cardapio).visibility = View.GONE
        }else{
            requireView().findViewById<TextView>(R.id.txt_cardapio).visibility = View.VISIBLE
        }

        // Compares the values of two AppEnum entries as strings; if either one equals "37", four
        // views are hidden. The order-now button still gets its listener, but it cannot be tapped
        // while gone.
        if(AppEnum.NouRestaurante.value.toString() == "37" || AppEnum.DidioPizza.value.toString() == "37"){
            requireView().findViewById<ImageView>(R.id.img_cardapio).visibility = View.GONE
            requireView().findViewById<View>(R.id.view_separador1).visibility = View.GONE
            requireView().findViewById<View>(R.id.view_separador2).visibility = View.GONE
            requireView().findViewById<Button>(R.id.button_pedir_agora).visibility = View.GONE
        }
    }

    /**
     * Every listener casts the host to HomeDeliveryActivity, so hosting this fragment in any other
     * activity throws on the first tap.
     */
    fun initActions(){
        requireView().findViewById<RelativeLayout>(R.id.view_delivery_pedir).setOnClickListener {
            (activity as HomeDeliveryActivity).pedirDelivery()
        }

        requireView().findViewById<RelativeLayout>(R.id.view_restaurants).setOnClickListener {
            (activity as HomeDeliveryActivity).retirarNaLoja()
        }

        requireView().findViewById<Button>(R.id.button_pedir_agora).setOnClickListener {
            (activity as HomeDeliveryActivity).btPedirAgora()
        }

        requireView().findViewById<RelativeLayout>(R.id.view_fidelidade).setOnClickListener {
            (activity as HomeDeliveryActivity).fidelidade()
        }

        requireView().findViewById<CardView>(R.id.card_retro).setOnClickListener {
            (activity as HomeDeliveryActivity).retro()
        }
    }
}
