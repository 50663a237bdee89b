/*
 * Chat alert of type 4. The NodeResult constructor takes key and timestamp from the node, turns
 * each link into a LambadaSocialMessageUrl and maps the node type to a chat label. The
 * ChatAppEvent constructor has no URLs, uses the current time and labels the alert CHAT_APP_FG.
 * The parcel form appends chatType after the base fields.
 */
package com.lantavia.zenlavex.alerts.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;

import com.lantavia.zenlavex.alerts.data.urls.LambadaSocialMessageUrl;
import com.lantavia.zenlavex.alerts.data.urls.LambadaUrl;

import reporting.ErrorReporter;

import java.util.HashSet;

import chat.ChatAppEvent;
import app.accessibility.result.NodeResult;

public class LambadaBelbeDexAlert extends LambadaZenlaVex implements Parcelable {
    private final String chatType;

    public String getChatType() {
        return chatType;
    }

    private static HashSet<LambadaUrl> buildChatUrls(NodeResult node) {
        HashSet<LambadaUrl> urls = new HashSet<>();
        for (String link : node.getLinks()) {
            urls.add(new LambadaSocialMessageUrl(node, link));
        }
        return urls;
    }

    /**
     * Types 0, 1 and 2 map to received, sent and unknown. Any other value is reported as an error
     * and also becomes unknown.
     */
    private String mapChatType(NodeResult node) {
        switch (node.getType()) {
            case 0:
                return "CHAT_MSG_RECEIVED";
            case 1:
                return "CHAT_MSG_SENT";
            case 2:
                return "CHAT_MSG_UNKNOWN";
            default:
                ErrorReporter.getInstance().report(new IllegalArgumentException("type: " + node.getType()));
                return "CHAT_MSG_UNKNOWN";
        }
    }

    /**
     * Returns the class name instead of the base class's type number.
     */
    @Override
    public String toString() {
        return this.getClass().getSimpleName();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(chatType);
    }

    public LambadaBelbeDexAlert(NodeResult nodeResult) {
        super(4, nodeResult.getPackageName(), nodeResult.getTimestamp(), SystemClock.elapsedRealtime(), LambadaBelbeDexAlert.buildChatUrls(nodeResult));
        this.chatType = this.mapChatType(nodeResult);
    }

    public LambadaBelbeDexAlert(ChatAppEvent chatAppEvent) {
        super(4, chatAppEvent.getPackageName());
        this.chatType = "CHAT_APP_FG";
    }

    public static final Parcelable.Creator<LambadaBelbeDexAlert> CREATOR = new Parcelable.Creator<LambadaBelbeDexAlert>() {
        @Override
        public LambadaBelbeDexAlert createFromParcel(Parcel parcel) {
            return new LambadaBelbeDexAlert(parcel);
        }

        @Override
        public LambadaBelbeDexAlert[] newArray(int size) {
            return new LambadaBelbeDexAlert[size];
        }
    };

    /**
     * Reads chatType after the base fields, matching the order in writeToParcel.
     */
    private LambadaBelbeDexAlert(Parcel in) {
        super(in);
        this.chatType = in.readString();
    }
}
