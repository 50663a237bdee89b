/*
 * Generic callback that receives a value of type T to attach.
 */
package app.upsell2;

public interface ValueCallback<T> {
    void attachView(T var);
}
