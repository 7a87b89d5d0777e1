package helpers;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/**
 * The app's event log: each event is written to Logcat with its parameters and the user id.
 */
public class EventLogger {
    private static EventLogger instance;
    private String userId;

    public static void init(Context context) {
        if (instance == null) {
            instance = new EventLogger();
        }
    }

    public static EventLogger getInstance() {
        return instance;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void logEvent(String name, Bundle params) {
        StringBuilder line = new StringBuilder(name);
        for (String key : params.keySet()) {
            line.append(' ').append(key).append('=').append(params.get(key));
        }
        Log.i("EventLogger", line.append(" user=").append(userId).toString());
    }
}
