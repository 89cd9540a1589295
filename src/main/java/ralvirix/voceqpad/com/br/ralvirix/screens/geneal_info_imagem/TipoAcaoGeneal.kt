package ralvirix.voceqpad.com.br.ralvirix.screens.geneal_info_imagem

/**
 * Which home card was tapped: GenealFragment hands the value to HomeDeliveryActivity.genealCard.
 */
enum class TipoAcaoGeneal(val value: Int) {
    CARD1(1),
    CARD2(2),
    CARD3(3),
    CARD_DIREITA(4),
    CARD_ESQUERDA(5)
}
