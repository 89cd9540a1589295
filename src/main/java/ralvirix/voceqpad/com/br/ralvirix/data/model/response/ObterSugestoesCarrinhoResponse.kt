package ralvirix.voceqpad.com.br.ralvirix.data.model.response

import ralvirix.voceqpad.com.br.ralvirix.data.model.ProdutosItem

/**
 * With no SerializedName, Gson matches the JSON key by this exact property name.
 */
data class ObterSugestoesCarrinhoResponse (
        var Produtos: List<ProdutosItem>
): BaseResponse()
