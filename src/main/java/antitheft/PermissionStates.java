/*
 * Wraps permission and feature state behind commands sent through Messenger2.INSTANCE.sendEvent,
 * each carrying a callback that receives a CommandResult. The hasCoreAccess, getPendingList and
 * is...Ok queries seed a one-element array with a default (TRUE or an empty ArrayList). The
 * matching read... callback overwrites that default on Success, and the query reads the array
 * right after sendEvent returns. The set..., request and handleActivityResult methods only send a
 * command, and their callbacks discard the result. canUseFeature combines two queries with the
 * activation state and the platform level.
 */
package antitheft;

import app.features.CommandResult;

import android.app.Activity;
import android.os.Build;

import com.bd.android.shared.SharedUtils;

import commands.Commands;

import java.util.ArrayList;
import java.util.List;

import messaging.client.Messenger2;

import kotlin.Unit;

public class PermissionStates {

    /**
     * Success and any other result end the same way: the callback returns null for its Unit result
     * and nothing else happens.
     */
    private static Unit handleActivityCommandResult(CommandResult commandResult) {
        if (!(commandResult instanceof CommandResult.Success)) {
            boolean isFailure = commandResult instanceof CommandResult.Failure;
            return null;
        }
        return null;
    }

    /**
     * Stores the Success value in the caller's one-slot array, while Failure or any other result
     * leaves the seeded default in place. The value is cast to Boolean, so a non-Boolean payload
     * throws ClassCastException, and a null payload makes the caller's Boolean.TRUE.equals check
     * return false.
     */
    private static Unit readBoolFlagC(Boolean[] boolArr, CommandResult commandResult) {
        if (commandResult instanceof CommandResult.Success) {
            boolArr[0] = (Boolean) ((CommandResult.Success) commandResult).getValue();
            return null;
        }
        boolean isFailure = commandResult instanceof CommandResult.Failure;
        return null;
    }

    /**
     * Stores the Success value, cast to a raw List, in the caller's array. On any other result the
     * seeded empty list stays.
     */
    private static Unit readListResult(List[] listArr, CommandResult commandResult) {
        if (commandResult instanceof CommandResult.Success) {
            listArr[0] = (List) ((CommandResult.Success) commandResult).getValue();
            return null;
        }
        boolean isFailure = commandResult instanceof CommandResult.Failure;
        return null;
    }

    /**
     * Same rule as readBoolFlagC, applied to the StateTwoQuery result.
     */
    private static Unit readBoolFlagE(Boolean[] boolArr, CommandResult commandResult) {
        if (commandResult instanceof CommandResult.Success) {
            boolArr[0] = (Boolean) ((CommandResult.Success) commandResult).getValue();
            return null;
        }
        boolean isFailure = commandResult instanceof CommandResult.Failure;
        return null;
    }

    private static Unit readBoolFlagF(Boolean[] boolArr, CommandResult commandResult) {
        if (commandResult instanceof CommandResult.Success) {
            boolArr[0] = (Boolean) ((CommandResult.Success) commandResult).getValue();
            return null;
        }
        boolean isFailure = commandResult instanceof CommandResult.Failure;
        return null;
    }

    private static Unit readBoolFlagG(Boolean[] boolArr, CommandResult commandResult) {
        if (commandResult instanceof CommandResult.Success) {
            boolArr[0] = (Boolean) ((CommandResult.Success) commandResult).getValue();
            return null;
        }
        boolean isFailure = commandResult instanceof CommandResult.Failure;
        return null;
    }

    private static Unit readBoolFlagH(Boolean[] boolArr, CommandResult commandResult) {
        if (commandResult instanceof CommandResult.Success) {
            boolArr[0] = (Boolean) ((CommandResult.Success) commandResult).getValue();
            return null;
        }
        boolean isFailure = commandResult instanceof CommandResult.Failure;
        return null;
    }

    private static Unit readBoolFlagI(Boolean[] boolArr, CommandResult commandResult) {
        if (commandResult instanceof CommandResult.Success) {
            boolArr[0] = (Boolean) ((CommandResult.Success) commandResult).getValue();
            return null;
        }
        boolean isFailure = commandResult instanceof CommandResult.Failure;
        return null;
    }

    private static Unit readBoolFlagJ(Boolean[] boolArr, CommandResult commandResult) {
        if (commandResult instanceof CommandResult.Success) {
            boolArr[0] = (Boolean) ((CommandResult.Success) commandResult).getValue();
            return null;
        }
        boolean isFailure = commandResult instanceof CommandResult.Failure;
        return null;
    }

    /**
     * Ignores the outcome of FeatureKCommand, and handleFeatureL, M and N below do the same for
     * their commands.
     */
    private static Unit handleFeatureK(CommandResult commandResult) {
        if (!(commandResult instanceof CommandResult.Success)) {
            boolean isFailure = commandResult instanceof CommandResult.Failure;
            return null;
        }
        return null;
    }

    private static Unit handleFeatureL(CommandResult commandResult) {
        if (!(commandResult instanceof CommandResult.Success)) {
            boolean isFailure = commandResult instanceof CommandResult.Failure;
            return null;
        }
        return null;
    }

    private static Unit handleFeatureM(CommandResult commandResult) {
        if (!(commandResult instanceof CommandResult.Success)) {
            boolean isFailure = commandResult instanceof CommandResult.Failure;
            return null;
        }
        return null;
    }

    private static Unit handleFeatureN(CommandResult commandResult) {
        if (!(commandResult instanceof CommandResult.Success)) {
            boolean isFailure = commandResult instanceof CommandResult.Failure;
            return null;
        }
        return null;
    }

    public static void handleActivityResult(Activity activity) {
        // Fire-and-forget: no value from the command reaches the caller.
        Messenger2.INSTANCE.sendEvent(new Commands.ActivityCommand(activity, commandResult -> handleActivityCommandResult(commandResult)));
    }

    public static boolean hasCoreAccess() {
        // Seeded with TRUE, so this reports access if the callback has not run by the time
        // sendEvent returns, or if the result is not Success.
        Boolean[] boolArr = {Boolean.TRUE};
        Messenger2.INSTANCE.sendEvent(new Commands.CoreAccessQuery(commandResult -> readBoolFlagC(boolArr, commandResult)));
        // Boolean.TRUE.equals treats a null stored value as false instead of throwing on unboxing.
        return Boolean.TRUE.equals(boolArr[0]);
    }

    public static List<String> getPendingList() {
        // Defaults to an empty list, so callers get a non-null list unless a Success result
        // carries null.
        List[] listArr = {new ArrayList()};
        Messenger2.INSTANCE.sendEvent(new Commands.PendingListQuery(commandResult -> readListResult(listArr, commandResult)));
        return listArr[0];
    }

    public static boolean canUseFeature() {
        // Without core access this returns false before state seven is ever queried.
        if (!hasCoreAccess()) {
            return false;
        }
        // Example: with core access granted, not activated and an API level below R (30), the
        // result is false. With activation, or on R and above, the answer is the inverse of
        // isStateSevenOk, so a state-seven result of false yields true.
        if (SharedUtils.isActivated() || Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return !isStateSevenOk();
        }
        return false;
    }

    public static boolean isStateTwoOk() {
        // Same pattern as hasCoreAccess: the TRUE default stands unless a Success result replaces
        // it.
        Boolean[] boolArr = {Boolean.TRUE};
        Messenger2.INSTANCE.sendEvent(new Commands.StateTwoQuery(commandResult -> readBoolFlagE(boolArr, commandResult)));
        return Boolean.TRUE.equals(boolArr[0]);
    }

    public static boolean isStateThreeOk() {
        Boolean[] boolArr = {Boolean.TRUE};
        Messenger2.INSTANCE.sendEvent(new Commands.StateThreeQuery(commandResult -> readBoolFlagF(boolArr, commandResult)));
        return Boolean.TRUE.equals(boolArr[0]);
    }

    public static boolean isStateFourOk() {
        Boolean[] boolArr = {Boolean.TRUE};
        Messenger2.INSTANCE.sendEvent(new Commands.StateFourQuery(commandResult -> readBoolFlagG(boolArr, commandResult)));
        return Boolean.TRUE.equals(boolArr[0]);
    }

    public static boolean isStateFiveOk() {
        Boolean[] boolArr = {Boolean.TRUE};
        Messenger2.INSTANCE.sendEvent(new Commands.StateFiveQuery(commandResult -> readBoolFlagH(boolArr, commandResult)));
        return Boolean.TRUE.equals(boolArr[0]);
    }

    public static boolean isStateSixOk() {
        Boolean[] boolArr = {Boolean.TRUE};
        Messenger2.INSTANCE.sendEvent(new Commands.StateSixQuery(commandResult -> readBoolFlagI(boolArr, commandResult)));
        return Boolean.TRUE.equals(boolArr[0]);
    }

    public static boolean isStateSevenOk() {
        Boolean[] boolArr = {Boolean.TRUE};
        Messenger2.INSTANCE.sendEvent(new Commands.StateSevenQuery(commandResult -> readBoolFlagJ(boolArr, commandResult)));
        return Boolean.TRUE.equals(boolArr[0]);
    }

    public static void setFeatureK(final boolean isChecked) {
        // isChecked goes into the command unchanged, and the caller learns nothing about whether
        // it was applied.
        Messenger2.INSTANCE.sendEvent(new Commands.FeatureKCommand(isChecked, commandResult -> handleFeatureK(commandResult)));
    }

    public static void setFeatureL(final boolean isChecked) {
        Messenger2.INSTANCE.sendEvent(new Commands.FeatureLCommand(isChecked, commandResult -> handleFeatureL(commandResult)));
    }

    public static void requestFeatureM() {
        // Sends FeatureMCommand with no argument; as with the setters, handleFeatureM drops its
        // result.
        Messenger2.INSTANCE.sendEvent(new Commands.FeatureMCommand(commandResult -> handleFeatureM(commandResult)));
    }

    public static void setFeatureN(final boolean isChecked) {
        Messenger2.INSTANCE.sendEvent(new Commands.FeatureNCommand(isChecked, commandResult -> handleFeatureN(commandResult)));
    }
}
