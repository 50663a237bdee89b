package messaging.client;

import app.features.CommandRouter;

import xj.a_2;

import app.util.m_2;

final class ClientFactory extends m_2<CommandRouter> implements a_2<CommandRouter> {
    
    public static final ClientFactory INSTANCE = new ClientFactory();
    
    ClientFactory() { super(0); }
    
    
    /**
     * Builds a new CommandRouter on every call.
     */
    @Override
    public final CommandRouter a() { return new CommandRouter(); }
}
