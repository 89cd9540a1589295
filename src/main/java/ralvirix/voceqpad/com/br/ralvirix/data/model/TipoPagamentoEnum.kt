package ralvirix.voceqpad.com.br.ralvirix.data.model

/**
 * Payment types; value is the id the backend uses for tipoPagamento and a card's tipoCartao.
 */
enum class TipoPagamentoEnum(val value: Int) {
    CREDITO(1),
    DEBITO(2),
    DINHEIRO(3),
    TICKET(4),
    ALELO(5),
    VR(6),
    SODEXO(7),
    VISACHECKOUT(8),
    PIX(9),
    FIDELIDADE(10),
    PROMOCIONALCUPOM(11)
}
