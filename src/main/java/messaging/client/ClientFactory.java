/*
 * A zero-argument Kotlin function object whose single shared instance builds a new CommandRouter
 * on each invoke; Messenger2 hands it to a lazy initializer.
 */
package messaging.client;

import app.features.CommandRouter;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class ClientFactory extends Lambda<CommandRouter> implements Function0<CommandRouter> {
    
    public static final ClientFactory INSTANCE = new ClientFactory();
    
    ClientFactory() { super(0); }
    
    
    @Override
    public final CommandRouter invoke() { return new CommandRouter(); }
}
