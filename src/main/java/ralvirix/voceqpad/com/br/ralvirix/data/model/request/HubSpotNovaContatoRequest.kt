package ralvirix.voceqpad.com.br.ralvirix.data.model.request

import java.io.Serializable
import ralvirix.voceqpad.com.br.ralvirix.data.model.HubSpotNovoContatoProperties

/**
 * Body of a new HubSpot contact; the property name is the HubSpot JSON key.
 */
data class HubSpotNovaContatoRequest(
    var properties: HubSpotNovoContatoProperties
): Serializable
