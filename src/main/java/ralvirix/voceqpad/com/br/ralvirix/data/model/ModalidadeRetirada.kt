package ralvirix.voceqpad.com.br.ralvirix.data.model

/**
 * Withdrawal modalities. The counter modalities (LOCAL, ENTREGA, VIAGEM) come first: every value
 * above VIAGEM.value is charged the establishment's service fee.
 */
enum class ModalidadeRetirada(val value: Int) {
    LOCAL(1),
    ENTREGA(2),
    VIAGEM(3),
    DELIVERY(4),
    RETIRADA(5),
    KILO(6)
}
