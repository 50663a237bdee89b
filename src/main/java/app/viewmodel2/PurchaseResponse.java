/*
 * Holds an int event code and a purchase response string. Both are set once in the constructor and
 * read through getters.
 */
package app.viewmodel2;

public class PurchaseResponse {
    private String responsePurchase;
    private int event;

    public PurchaseResponse(int event, String responsePurchase) {
        this.event = event;
        this.responsePurchase = responsePurchase;
    }

    public String getResponsePurchase() {
        return responsePurchase;
    }

    public int getEvent() {
        return event;
    }
}
