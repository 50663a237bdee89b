/*
 * Closed set of offer events: a private constructor keeps subclasses nested, and each subclass
 * carries one value, a boolean flag or a product SKU string.
 */
package zenvoto.data;

import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class OfferEvent {

    public static final class FlagEvent extends OfferEvent {
        private final boolean flag;

        public FlagEvent(boolean flag) {
            this.flag = flag;
        }

        public final boolean getFlag() {
            return this.flag;
        }
    }

    public static final class SkuEvent extends OfferEvent {

        private final String sku;

        public SkuEvent(String sku) {
            super();
            this.sku = sku;
        }

        public final String getSku() {
            return this.sku;
        }
    };

    private OfferEvent() {
    }

    /**
     * Lets the nested subclasses reach the private constructor; the marker argument is ignored.
     */
    public OfferEvent(DefaultConstructorMarker marker) {
        this();
    }

}
