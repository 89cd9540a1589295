package ralvirix.voceqpad.com.br.ralvirix.util;

/**
 * A row of a mixed RecyclerView list; getType() (read as `type` from Kotlin) picks its view type.
 */
public abstract class ListItem {
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_PRODUTO = 1;
    public static final int TYPE_PREMIO = 2;
    public static final int TYPE_BENEFICIO = 3;
    public static final int TYPE_REFAZER_PEDIDO = 4;
    public static final int TYPE_CATEGORIA = 5;
    public static final int TYPE_CARTAO_HEADER = 6;
    public static final int TYPE_CARTAO = 7;
    public static final int TYPE_PEDIDO = 8;

    public abstract int getType();
}
