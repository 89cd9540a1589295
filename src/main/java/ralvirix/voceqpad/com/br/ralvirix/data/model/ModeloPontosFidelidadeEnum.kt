package ralvirix.voceqpad.com.br.ralvirix.data.model

/**
 * How loyalty points are earned: per product, per multiple of a minimum value, or once per order.
 */
enum class ModeloPontosFidelidadeEnum(val value: Int) {
    PRODUTO(1),
    VALORMINIMO(2),
    COMANDA(3)
}
