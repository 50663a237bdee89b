/*
 * Kotlin zero-argument function object whose invoke returns the repository singleton.
 * AccountController passes the single INSTANCE to LazyKt.lazy, so the singleton is first looked up
 * on the first getManager call.
 */
package app.account;

import breach.AccountsRepository;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

// Supplies the shared repository instance for the lazy manager field.
final class ManagerInitializer extends Lambda<AccountsRepository> implements Function0<AccountsRepository> {
    public static final ManagerInitializer INSTANCE = new ManagerInitializer();

    ManagerInitializer() {
        // Arity 0 matches Function0, which takes no arguments.
        super(0);
    }

    @Override
    public final AccountsRepository invoke() {
        return AccountsRepository.getInstance();
    }
}
