/*
 * Adapts the current LicenseCard promo offer for display by handing out its background resource,
 * star icon resource and message text. The offer is read from AppServices only when the factory
 * creates the model, so it stays the same for the view model's lifetime.
 */
package app.promo;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import app.attrs.AppServices;

import org.jetbrains.annotations.NotNull;

import promo.card.LicenseCard;

public final class PromoViewModel extends ViewModel {

    @NonNull
    private final LicenseCard offer;

    private PromoViewModel(LicenseCard offer) {
        this.offer = offer;
    }

    public final int getBackgroundRes() {
        return offer.getBackgroundRes();
    }

    public final int getIconRes() {
        return offer.getStarIconRes();
    }

    @NotNull
    public final String getBannerText(@NotNull Context context) {
        String bannerText = this.offer.getMessage(context);
        return bannerText;
    }

    public static final class PromoViewModelFactory extends ViewModelProvider.NewInstanceFactory {

        private PromoViewModelFactory() {
        }

        @Override
        @NotNull
        public <T extends ViewModel> T create(@NotNull Class<T> modelClass) {
            LicenseCard offer = AppServices.getPromoOffers();
            // The unchecked cast assumes modelClass is PromoViewModel; requesting any other class
            // fails with ClassCastException where the result is used.
            return (T) (new PromoViewModel(offer));
        }

        public static final class Companion {

            public final PromoViewModelFactory newFactory() {
                return new PromoViewModelFactory();
            }

            private Companion() {
            }
        }

        public static final PromoViewModelFactory.Companion companion
                = new PromoViewModelFactory.Companion();

        @NotNull
        public static final PromoViewModelFactory getFactory() {
            return companion.newFactory();
        }
    }

}
