/*
 * Builds the view model for a single autopilot card id. The constructor maps the id to a concrete
 * class with resolveModelClass, asks createCallable for a Callable that constructs that class with
 * the given formatter and repository, and stores that one pair. create later looks up the
 * requested class and runs the stored callable. Two of the classes come from the card model
 * provider at runtime rather than from fixed imports.
 */
package app.cards3;

import androidx.collection.ArrayMap;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.viewmodel.CreationExtras;

import antitheft2.AntiTheftCard;
import card.applock.AppLockNewAppCard;
import card.applock.AppLockTrustedWifiCard;
import app.attrs.AppServices;
import app.cards4.SnapPhotoCard;
import security.cards.AccountPrivacyCard;
import app.fentarel.FentaRelCard;
import dashboard.ActionStore;

import java.util.Map;
import java.util.concurrent.Callable;

public class CardViewModelFactory implements ViewModelProvider.Factory {
    private String cardId;
    /**
     * Holds at most one entry, which the constructor puts under the resolved class.
     */
    private final ArrayMap<Class, Callable<? extends ViewModel>> factories = new ArrayMap<>();

    public <R> CardViewModelFactory(String cardId, TextFormatter resProvider,
                                                                            R repository) {
        // Must be set before resolveModelClass, which switches on this field.
        this.cardId = cardId;

        Class modelClass = resolveModelClass(); // we create a new instance of this class, based
        // on the card id

        factories.put(modelClass,
                    createCallable(modelClass, cardId, resProvider, repository));
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        // Tries an exact class match first; otherwise it takes the first stored class the
        // requested type can be assigned from, so a request for a supertype of the registered
        // class still finds it.
        Callable<? extends ViewModel> creator = factories.get(modelClass);
        if (creator == null) {
            for (Map.Entry<Class, Callable<? extends ViewModel>> entry : factories.entrySet()) {
                if (modelClass.isAssignableFrom(entry.getKey())) {
                    creator = entry.getValue();
                    break;
                }
            }
        }
        // Also reached when the stored callable is null, because a null value counts as no match.
        if (creator == null) {
            throw new IllegalArgumentException("Unknown model class " + modelClass);
        }
        // Builds a new instance on every call; any exception from the callable comes back wrapped
        // in RuntimeException.
        try {
            return (T) creator.call();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Several ids share one class; for example, all three account privacy ids give
     * AccountPrivacyCard. Ids that are not listed return null.
     */
    public <T extends ViewModel> Class<T> resolveModelClass() {
        switch (cardId) {
            case "CARD_AUTOPILOT_WP":
                return (Class<T>) (Class) FentaRelCard.class;
            case "CARD_AUTOPILOT_AL_NEW_APP":
            case "CARD_AUTOPILOT_AL_NOT_LOCKED_APP":
                return (Class<T>) (Class) AppLockNewAppCard.class;
            case "CARD_AUTOPILOT_SP_NOT_ACTIVATED":
                return (Class<T>) (Class) SnapPhotoCard.class;
            case "CARD_AUTOPILOT_AT_NOT_CONFIGURED":
                return (Class<T>) (Class) AntiTheftCard.class;
            case "CARD_AUTOPILOT_AP_VALIDATE":
            case "CARD_AUTOPILOT_AP_LEAKED":
            case "CARD_AUTOPILOT_AP_ADD_ACCOUNT":
                return (Class<T>) (Class) AccountPrivacyCard.class;
            case "CARD_AUTOPILOT_CHAT_PROTECTION_NOT_ENABLED":
                // These two ids resolve through the card model provider, so the class returned
                // depends on what that provider gives back.
                return (Class<T>) AppServices.getCardModelProvider().getBelbeDexCardClass();
            case "CARD_AUTOPILOT_SA_NOT_ENABLED":
                return (Class<T>) AppServices.getCardModelProvider().getSaCardClass();
            case "CARD_AUTOPILOT_AL_TRUSTED_WIFI":
                return (Class<T>) (Class) AppLockTrustedWifiCard.class;
        }

        return null;
    }

    /**
     * Returns a Callable rather than an instance, so create builds a fresh view model each time.
     * It returns null when no branch accepts modelClass.
     */
    public <T extends ViewModel, R> Callable<T> createCallable(
            Class<T> modelClass, String cardId, TextFormatter resProvider,
            R repository) {
        // Branch order matters because each test accepts supertypes. For example, ViewModel.class
        // would select FentaRelCard. Every branch casts repository to ActionStore, so any
        // other type throws ClassCastException here.
        if (modelClass.isAssignableFrom(FentaRelCard.class)) {
            return (Callable<T>) (Callable) FentaRelCard.createProvider(cardId, resProvider, (ActionStore) repository);
        } else if (modelClass.isAssignableFrom(AppLockNewAppCard.class)) {
            return (Callable<T>) (Callable) AppLockNewAppCard.create(cardId, resProvider, (ActionStore) repository);
        } else if (modelClass.isAssignableFrom(SnapPhotoCard.class)) {
            return (Callable<T>) (Callable) SnapPhotoCard.create(cardId, resProvider, (ActionStore) repository);
        } else if (modelClass.isAssignableFrom(AntiTheftCard.class)) {
            return (Callable<T>) (Callable) AntiTheftCard.createProvider(cardId, resProvider, (ActionStore) repository);
        } else if (modelClass.isAssignableFrom(AccountPrivacyCard.class)) {
            return (Callable<T>) (Callable) AccountPrivacyCard.createFactory(cardId, resProvider, (ActionStore) repository);
        } else if (modelClass.isAssignableFrom(AppLockTrustedWifiCard.class)) {
            return (Callable<T>) (Callable) AppLockTrustedWifiCard.create(cardId, resProvider, (ActionStore) repository);
        } else if (modelClass.isAssignableFrom(AppServices.getCardModelProvider().getBelbeDexCardClass())) {
            return (Callable<T>) AppServices.getCardModelProvider().createBelbeDexCard(cardId, resProvider, (ActionStore) repository);
        } else if (modelClass.isAssignableFrom(AppServices.getCardModelProvider().getSaCardClass())) {
            return (Callable<T>) AppServices.getCardModelProvider().createSaCard(cardId, resProvider, (ActionStore) repository);
        }
        return null;
    }

    /**
     * Delegates to the interface default, which in the lifecycle library forwards to the
     * one-argument create above.
     */
    @Override
    public ViewModel create(Class modelClass, CreationExtras extras) {
        return ViewModelProvider.Factory.super.create(modelClass, extras);
    }
}
