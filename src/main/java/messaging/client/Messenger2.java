/*
 * Singleton messaging entry point built on CloudInterface. Its command router is created on first
 * use through ClientFactory, and sendEvent forwards each event to it. configure installs an event
 * listener on the shared EventDispatcher. Setup goes through the nested Builder, which gathers
 * identifiers and sound options and passes them to the inherited initialize method.
 */
package messaging.client;

import android.content.Context;

import app.account2.CloudInterface;
import app.events2.EventDispatcher;
import app.features.CommandLogger;
import app.features.CommandRouter;
import app.features.CommandResult;
import app.features.CommandSink;
import app.features.Feature;
import app.features.SoundState;

import com.lantavia.evrovio.sdk.core.Events;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class Messenger2 extends CloudInterface {
    
    
    /**
     * Kotlin's default lazy is synchronized, so concurrent first calls to getClient still create
     * one router that all callers share.
     */
    private static final Lazy<CommandRouter> clientLazy = LazyKt.lazy(ClientFactory.INSTANCE);
    
    private Messenger2() {}
    
    
    public final CommandSink getClient() { return (CommandSink) clientLazy.getValue(); }
    
    
    public final void configure(Function1<? super Events, Unit> listener) { EventDispatcher.INSTANCE.setListener(listener);
        
    }
    
    
    public final void sendEvent(CommandLogger event) { Intrinsics.checkNotNullParameter(event, "event");
        
        getClient().send(event);
        
    }
    
    public static final Messenger2 INSTANCE = new Messenger2();
    
    
    public static final class Builder {
        
        
        private final Context context;
        
        
        private final String partnerId;
        
        
        private final String appId;
        
        
        private final String senderId;
        
        
        private final String nimbusClientId;
        
        
        private final SoundState options;
        
        public Builder(Context context, String partnerId, String appId, String senderId, String nimbusClientId) { Intrinsics.checkNotNullParameter(partnerId, "partnerId");
            Intrinsics.checkNotNullParameter(appId, "appId");
            Intrinsics.checkNotNullParameter(senderId, "senderId");
            Intrinsics.checkNotNullParameter(nimbusClientId, "nimbusClientId");
            this.context = context;
            
            this.partnerId = partnerId;
            
            this.appId = appId;
            
            this.senderId = senderId;
            
            this.nimbusClientId = nimbusClientId;
            
            this.options = new SoundState();
            
        }
        
        
        /**
         * Replaces any earlier sound in the options and returns the builder for chaining; the
         * options reach initialize only when build is called.
         */
        public final Builder setSound(String sound) { Intrinsics.checkNotNullParameter(sound, "sound");
            
            options.setSoundAsset(new SoundState.ScreamSound(sound));
            
            return this;
        }
        
        
        /**
         * Passes the collected values in the order context, appId, partnerId, senderId,
         * nimbusClientId, options, and returns whatever initialize yields.
         */
        public final CommandResult<Object, Feature> build() { return Messenger2.INSTANCE.initialize(context, appId, partnerId, senderId, nimbusClientId, options); }
    }
}
