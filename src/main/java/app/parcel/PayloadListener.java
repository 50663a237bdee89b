/*
 * Single-method callback that receives one ParcelPayload per accept call.
 */
package app.parcel;

public interface PayloadListener {
    void accept(ParcelPayload payload);
}
