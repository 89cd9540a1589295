package ralvirix.voceqpad.com.br.ralvirix.screens.detalhe_produto.view_model

/**
 * How accompaniment prices enter a product's price: SOMA adds each, MEDIA adds their average
 * per quantity, MAIOR adds only the dearest.
 */
enum class TipoCalculoCustomizacaoEnum(val value: Int) {
    SOMA(1),
    MEDIA(2),
    MAIOR(3)
}
