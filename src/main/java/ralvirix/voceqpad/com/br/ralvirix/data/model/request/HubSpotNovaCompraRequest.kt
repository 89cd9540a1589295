package ralvirix.voceqpad.com.br.ralvirix.data.model.request

import java.io.Serializable
import ralvirix.voceqpad.com.br.ralvirix.data.model.HubSpotNovaCompraProperties

/**
 * Body of a new HubSpot deal; the property name is the HubSpot JSON key.
 */
data class HubSpotNovaCompraRequest(
    var properties: HubSpotNovaCompraProperties
): Serializable
