/*
 * Callback reporting whether a SKU details query succeeded.
 */
package billing;

public interface SkuQueryListener {
    void onResult(boolean success);
}
