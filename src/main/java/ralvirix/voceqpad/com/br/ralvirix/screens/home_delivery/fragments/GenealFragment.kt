/*
 * Builds a section of up to four card slots from string resources and forwards each card tap to
 * the host activity. initView inflates three single cards and a double card, picks the plain or
 * bordered double card from a resource, hides each single card's description text when its
 * resource is empty, and places the cards into slots card1 to card4 by a configured position.
 * initActions then binds the click listeners. Both methods need the fragment's view, so they run
 * from onViewCreated, and initActions must come second so it can find the views initView has
 * attached.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.home_delivery.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.screens.geneal_info_imagem.TipoAcaoGeneal
import ralvirix.voceqpad.com.br.ralvirix.screens.home_delivery.HomeDeliveryActivity

class GenealFragment : Fragment() {

    companion object {
        const val ARGUMENT_ESTABELECIMENTO = "CATEGORIAS"

        fun newInstance() = GenealFragment()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // With attachToRoot false, the fragment manager attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_geneal, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Order matters: the listeners in initActions look up views that initView has just added
        // to the slots.
        initView()
        initActions()
    }

    fun initView() {
        // Cards are inflated without a parent, so each card's own root layout parameters are
        // dropped and it gets RelativeLayout defaults when added to a slot. Both double-card
        // variants are inflated, but at most one is ever attached.
        val card1 = layoutInflater.inflate(R.layout.card_geneal1, null)
        val card2 = layoutInflater.inflate(R.layout.card_geneal2, null)
        val card3 = layoutInflater.inflate(R.layout.card_geneal3, null)
        val cardDuplo = layoutInflater.inflate(R.layout.card_geneal_duplo, null)
        val cardDuploBorda = layoutInflater.inflate(R.layout.card_geneal_duplo_borda, null)

        // All three cards use the same text id, so each lookup is made on its own card view rather
        // than on the whole fragment view.
        val text1 = card1.findViewById<TextView>(br.com.voceqpad.laguapa.R.id.text_retirar2)
        val text2 = card2.findViewById<TextView>(br.com.voceqpad.laguapa.R.id.text_retirar2)
        val text3 = card3.findViewById<TextView>(br.com.voceqpad.laguapa.R.id.text_retirar2)

        // Only visibility changes here; the text shown is whatever the card layout holds.
        // getString does not return null, so in practice only an empty string hides the view.
        val txt1 = resources.getString(R.string.geneal_descricao_card1)
        if(txt1.isNullOrEmpty()){
            text1.visibility = View.GONE
        }

        val txt2 = resources.getString(R.string.geneal_descricao_card2)
        if(txt2.isNullOrEmpty()){
            text2.visibility = View.GONE
        }

        val txt3 = resources.getString(R.string.geneal_descricao_card3)
        if(txt3.isNullOrEmpty()){
            text3.visibility = View.GONE
        }

        // Slot (1-4) that receives the double card; any other value shows only the three single cards
        val card_duplo = getString(R.string.geneal_posicao_botao_duplo)
        // Example: "2" puts card1 in slot 1, the double card in slot 2, card2 in slot 3 and card3
        // in slot 4. Each branch attaches every inflated view at most once, because a view can
        // have only one parent. In the else branch slot card4 stays empty and no double card is
        // placed.
        when(card_duplo){
            "1" -> {
                // Any value other than "borda" selects the plain double card, and so does a null
                // context, since null never equals "borda".
                if(context?.getString(R.string.geneal_card_duplo_tipo)=="borda") {
                    requireView().findViewById<RelativeLayout>(R.id.card1).addView(cardDuploBorda)
                } else {
                    requireView().findViewById<RelativeLayout>(R.id.card1).addView(cardDuplo)
                }

                requireView().findViewById<RelativeLayout>(R.id.card2).addView(card1)
                requireView().findViewById<RelativeLayout>(R.id.card3).addView(card2)
                requireView().findViewById<RelativeLayout>(R.id.card4).addView(card3)
            }
            "2" -> {
                requireView().findViewById<RelativeLayout>(R.id.card1).addView(card1)
                if(context?.getString(R.string.geneal_card_duplo_tipo)=="borda") {
                    requireView().findViewById<RelativeLayout>(R.id.card2).addView(cardDuploBorda)
                } else {
                    requireView().findViewById<RelativeLayout>(R.id.card2).addView(cardDuplo)
                }
                requireView().findViewById<RelativeLayout>(R.id.card3).addView(card2)
                requireView().findViewById<RelativeLayout>(R.id.card4).addView(card3)
            }
            "3" -> {
                requireView().findViewById<RelativeLayout>(R.id.card1).addView(card1)
                requireView().findViewById<RelativeLayout>(R.id.card2).addView(card2)
                if(context?.getString(R.string.geneal_card_duplo_tipo)=="borda") {
                    requireView().findViewById<RelativeLayout>(R.id.card3).addView(cardDuploBorda)
                } else {
                    requireView().findViewById<RelativeLayout>(R.id.card3).addView(cardDuplo)
                }
                requireView().findViewById<RelativeLayout>(R.id.card4).addView(card3)
            }
            "4" -> {
                requireView().findViewById<RelativeLayout>(R.id.card1).addView(card1)
                requireView().findViewById<RelativeLayout>(R.id.card2).addView(card2)
                requireView().findViewById<RelativeLayout>(R.id.card3).addView(card3)
                if(context?.getString(R.string.geneal_card_duplo_tipo)=="borda") {
                    requireView().findViewById<RelativeLayout>(R.id.card4).addView(cardDuploBorda)
                } else {
                    requireView().findViewById<RelativeLayout>(R.id.card4).addView(cardDuplo)
                }
            }
            else -> {
                requireView().findViewById<RelativeLayout>(R.id.card1).addView(card1)
                requireView().findViewById<RelativeLayout>(R.id.card2).addView(card2)
                requireView().findViewById<RelativeLayout>(R.id.card3).addView(card3)
            }
        }
    }

    fun initActions() {
        // The cast throws if the host is not HomeDeliveryActivity. Each tap passes three values:
        // the card's action resource, its TipoAcaoGeneal tag and its whats resource. All of them
        // are read when the tap happens, not when the listener is bound.
        requireView().findViewById<RelativeLayout>(R.id.view_card1).setOnClickListener {
            (activity as HomeDeliveryActivity).genealCard(getString(R.string.geneal_card1_acao), TipoAcaoGeneal.CARD1.value, resources.getString(R.string.geneal_acao_card1_whats))
        }

        requireView().findViewById<RelativeLayout>(R.id.view_card2).setOnClickListener {
            (activity as HomeDeliveryActivity).genealCard(getString(R.string.geneal_card2_acao), TipoAcaoGeneal.CARD2.value, resources.getString(R.string.geneal_acao_card2_whats))
        }

        requireView().findViewById<RelativeLayout>(R.id.view_card3).setOnClickListener {
            (activity as HomeDeliveryActivity).genealCard(getString(R.string.geneal_card3_acao), TipoAcaoGeneal.CARD3.value, resources.getString(R.string.geneal_acao_card3_whats))
        }

        // The right and left buttons of the double card go through the same genealCard call, with
        // their own resources and tags; with no double card placed there is nothing to bind.
        requireView().findViewById<LinearLayout>(R.id.btn_card_direita)?.setOnClickListener {
            (activity as HomeDeliveryActivity).genealCard(getString(R.string.geneal_card_direita_acao), TipoAcaoGeneal.CARD_DIREITA.value, resources.getString(R.string.geneal_acao_card_direita_whats))
        }

        requireView().findViewById<LinearLayout>(R.id.btn_card_esquerda)?.setOnClickListener {
            (activity as HomeDeliveryActivity).genealCard(getString(R.string.geneal_card_esquerda_acao), TipoAcaoGeneal.CARD_ESQUERDA.value, resources.getString(R.string.geneal_acao_card_esquerda_whats))
        }
    }
}
