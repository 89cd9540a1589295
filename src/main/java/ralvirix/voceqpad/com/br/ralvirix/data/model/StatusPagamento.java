package ralvirix.voceqpad.com.br.ralvirix.data.model;

/**
 * Payment status codes of the gateways. Java, so Kotlin reads the code as both getValue() and
 * value.
 */
public enum StatusPagamento {
    APROVADO(1),
    NEGADO(2),
    TIMEOUT(3),
    PENDENTE(4);

    private final int value;

    StatusPagamento(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
