package app.productmode;

/**
 * Whether the product runs in parental mode (the web protection tunnel then serves SoldeNo).
 */
public final class ProductMode {
    private static volatile boolean parental;

    private ProductMode() {
    }

    public static boolean isParental() {
        return parental;
    }

    public static void setParental(boolean isParental) {
        parental = isParental;
    }
}
