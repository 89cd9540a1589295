package ralvirix.voceqpad.com.br.ralvirix.data.model.request

import java.io.Serializable
import ralvirix.voceqpad.com.br.ralvirix.data.model.ContatoEgoi
import ralvirix.voceqpad.com.br.ralvirix.data.model.ExtrasEgoi

/**
 * Body of an E-goi contact creation; property names are the E-goi JSON keys.
 */
data class CriarContatoEgoiRequest(
    var base: ContatoEgoi,
    var extra: List<ExtrasEgoi>?
): Serializable
