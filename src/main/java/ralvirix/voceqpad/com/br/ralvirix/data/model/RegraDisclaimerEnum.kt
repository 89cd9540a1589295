package ralvirix.voceqpad.com.br.ralvirix.data.model

/**
 * When a modality's notice is shown: RAIO only when the establishment's radius is larger than the
 * user's distance, SEMPRE always.
 */
enum class RegraDisclaimerEnum(val value: Int) {
    RAIO(1),
    SEMPRE(2)
}
