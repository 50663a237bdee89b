package app.features;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import soldeno.SoldeNoClient;
import soldeno.SoldeNoCommand;

/**
 * How cloud result codes become command errors, the messages those errors give, and the failure a
 * command's callback gets.
 */
public class CommandResultTest {

    @Test
    public void resultCodesMapToLoginErrors() {
        assertSame(LoginError.WrongCredentialsError.instance, Feature.Companion.fromErrorCode(32004));
        assertNull(Feature.Companion.fromErrorCode(404));
        assertNull(Feature.Companion.fromErrorCode(599));
        LoginError timeout = Feature.Companion.fromErrorCode(-104);
        assertTrue(timeout instanceof LoginError.CommunicationError);
        assertEquals("code: -104; Connection timeout", timeout.getMessage());
    }

    @Test
    public void failuresCarryTheirErrorAndMessage() {
        CommandResult<Object, Feature> missing =
                new CommandResult.Failure<>(FeatureError.MissingParameterError.AppIdParameter.INSTANCE);
        FeatureError<?> error = ((CommandResult.Failure<?, ?>) missing).getError();
        assertEquals("The appId is missing or invalid.", error.getMessage());

        FeatureError.ServerError server = new FeatureError.ServerError(LoginError.NoSubscriptionError.instance);
        assertEquals("[Server Error]: No subscription was found..", server.getMessage());
        assertEquals("[HTTP Error]: (code: 503).", new FeatureError.HttpError(503).getMessage());
        assertEquals("[Action Error]: ValueCommand(163).",
                new FeatureError.ActionError<>(new Command.ValueCommand(163)).getMessage());
        assertEquals("[Action Error]: StopCommand.",
                new FeatureError.ActionError<>(Command.StopCommand.INSTANCE).getMessage());
    }

    @Test
    public void aCommandSentWithoutAContextTellsItsCallback() {
        // no initialize, so the SDK has no context
        List<CommandResult<?, ?>> answers = new ArrayList<>();
        SoldeNoClient.instance.sendCommand(new SoldeNoCommand<Unit>(result -> {
            answers.add(result);
            return Unit.INSTANCE;
        }));
        assertEquals(1, answers.size());
        assertSame(FeatureError.MissingParameterError.ContextParameter.INSTANCE,
                ((CommandResult.Failure<?, ?>) answers.get(0)).getError());
    }

    @Test
    public void aRegisteredListenerGetsTheCommandsSent() {
        List<SoldeNoCommand<?>> heard = new ArrayList<>();
        SoldeNoClient.instance.register(new SoldeNoClient.SoldeNoListener() {
            @Override
            public void onEnabledChanged(boolean enabled) {
            }

            @Override
            public void onCommand(SoldeNoCommand<?> command) {
                heard.add(command);
            }
        });
        try {
            SoldeNoCommand<Unit> command = new SoldeNoCommand<>(result -> Unit.INSTANCE);
            SoldeNoClient.instance.sendCommand(command);
            assertEquals(1, heard.size());
            assertSame(command, heard.get(0));
        } finally {
            // the listener lives for the process; the other cases send with none
            ReflectionHelpers.setStaticField(SoldeNoClient.class, "handler", null);
        }
    }
}
