package ralvirix.voceqpad.com.br.ralvirix.data.model.response

import com.google.gson.annotations.SerializedName
import ralvirix.voceqpad.com.br.ralvirix.data.model.ProdutosItem

/**
 * produtos reads the JSON key "Produtos" through SerializedName.
 */
data class ObterSugestoesCarrinhoResponse (
        @SerializedName("Produtos") var produtos: List<ProdutosItem>
): BaseResponse()
