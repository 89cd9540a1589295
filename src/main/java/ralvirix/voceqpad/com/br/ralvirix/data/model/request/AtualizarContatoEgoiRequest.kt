package ralvirix.voceqpad.com.br.ralvirix.data.model.request

import java.io.Serializable
import ralvirix.voceqpad.com.br.ralvirix.data.model.ContatoEgoi
import ralvirix.voceqpad.com.br.ralvirix.data.model.ExtrasEgoi

/**
 * Body of an E-goi contact update; property names are the E-goi JSON keys. Without extras only
 * the base fields change.
 */
data class AtualizarContatoEgoiRequest(
    var base: ContatoEgoi,
    var extra: List<ExtrasEgoi>? = null
): Serializable
