/*
 * Maps each app brand to the numeric id held in value; ids are not consecutive, so look brands up
 * by value, never by ordinal.
 */
package ralvirix.voceqpad.com.br.ralvirix.data.model

enum class AppEnum(val value: Int) {
    Voceqpad(1),
    Ralvirix(2),
    Rappi(3),
    PuroSuco(4),
    Giraffas(5),
    Pimpollina(6),
    ItsFit(11),
    ComerBem(41),
    LaGuapa(37),
    Joyjuice(49),
    FestivalSopas(92),
    NewsLanchonete(123),
    Metta(126),
    PizzaPrime(137),
    PizzaSupreme(138),
    NouRestaurante(141),
    DidioPizza(150)
}
