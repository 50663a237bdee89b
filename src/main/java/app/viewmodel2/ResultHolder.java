/*
 * Stores the constructor's int in a private field that has no getter.
 */
package app.viewmodel2;

public class ResultHolder {
    private int result;

    public ResultHolder(int event) {
        this.result = event;
    }
}
