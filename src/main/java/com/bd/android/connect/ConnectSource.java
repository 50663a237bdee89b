package com.bd.android.connect;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * The connect source kept by ConnectSourceSettings: the user token and the device id, stored as a
 * protocol buffers message (field 1 user_token, field 2 device_id, both strings). As in proto3, an
 * unset string reads as "" and is not written.
 */
public final class ConnectSource {

    private static final int USER_TOKEN_FIELD = 1;
    private static final int DEVICE_ID_FIELD = 2;

    private static final ConnectSource DEFAULT_INSTANCE = new ConnectSource("", "");

    private final String userToken;
    private final String deviceId;

    private ConnectSource(String userToken, String deviceId) {
        this.userToken = userToken;
        this.deviceId = deviceId;
    }

    public static ConnectSource getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public String getUserToken() {
        return userToken;
    }

    public String getDeviceId() {
        return deviceId;
    }

    /**
     * Unknown fields are skipped.
     */
    public static ConnectSource parseFrom(byte[] data) throws IOException {
        CodedInputStream input = CodedInputStream.newInstance(data);
        Builder builder = new Builder(DEFAULT_INSTANCE);
        int tag;
        while ((tag = input.readTag()) != 0) {
            switch (tag >>> 3) {
                case USER_TOKEN_FIELD:
                    builder.setUserToken(input.readStringRequireUtf8());
                    break;
                case DEVICE_ID_FIELD:
                    builder.setDeviceId(input.readStringRequireUtf8());
                    break;
                default:
                    if (!input.skipField(tag)) {
                        return builder.build();
                    }
            }
        }
        return builder.build();
    }

    public byte[] toByteArray() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        CodedOutputStream output = CodedOutputStream.newInstance(bytes);
        try {
            if (!userToken.isEmpty()) {
                output.writeString(USER_TOKEN_FIELD, userToken);
            }
            if (!deviceId.isEmpty()) {
                output.writeString(DEVICE_ID_FIELD, deviceId);
            }
            output.flush();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    public Builder toBuilder() {
        return new Builder(this);
    }

    public static final class Builder {
        private String userToken;
        private String deviceId;

        private Builder(ConnectSource source) {
            userToken = source.userToken;
            deviceId = source.deviceId;
        }

        public Builder clear() {
            userToken = "";
            deviceId = "";
            return this;
        }

        public Builder setUserToken(String value) {
            if (value == null) {
                throw new NullPointerException("userToken");
            }
            userToken = value;
            return this;
        }

        public Builder clearUserToken() {
            userToken = "";
            return this;
        }

        public Builder setDeviceId(String value) {
            if (value == null) {
                throw new NullPointerException("deviceId");
            }
            deviceId = value;
            return this;
        }

        public Builder clearDeviceId() {
            deviceId = "";
            return this;
        }

        public ConnectSource build() {
            return new ConnectSource(userToken, deviceId);
        }
    }
}
