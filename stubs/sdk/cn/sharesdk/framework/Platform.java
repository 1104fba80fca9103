package cn.sharesdk.framework;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.UUID;

/**
 * STAND-IN for ShareSDK (sign-in/sharing SDK, not served): one sign-in and sharing platform. A
 * sign-in (showUser) gives an open id made once per install and platform and kept in
 * SharedPreferences, so signing in again gives the same id; removeAccount only forgets that the
 * sign-in is valid. A share completes when it has a text or a title and fails otherwise. Listener
 * calls come on the main thread.
 */
public abstract class Platform {

    public static final int ACTION_USER_INFOR = 8;
    public static final int ACTION_SHARE = 9;

    private static final String PREFS = "sharesdk_standin";

    private final SharedPreferences prefs;
    private final Db db = new Db();
    private PlatformActionListener listener;

    public Platform(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public abstract String getName();

    /**
     * The platform's sign-in record.
     */
    public class Db {
        public String getUserId() {
            return prefs.getString(getName() + ".id", null);
        }
    }

    public static class ShareParams {
        public String title;
        public String text;
        public String titleUrl;
        public String imagePath;
        public String imageUrl;
        public Bitmap imageData;
        public int shareType;

        public void setTitle(String title) {
            this.title = title;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public void setImageData(Bitmap imageData) {
            this.imageData = imageData;
        }

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }
    }

    public Db getDb() {
        return db;
    }

    public boolean isValid() {
        return prefs.getBoolean(getName() + ".valid", false) && db.getUserId() != null;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /**
     * true turns off sign-in through the platform's own app; the stand-in has no app to use, so
     * both ways sign in alike.
     */
    public void SSOSetting(boolean disabled) {
    }

    /**
     * Signs in and answers the user's record (the stand-in knows only the signed-in user, which is
     * what account null asks for).
     */
    public void showUser(final String account) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String id = db.getUserId();
                if (id == null) {
                    id = UUID.randomUUID().toString().replace("-", "").toUpperCase();
                }
                prefs.edit().putString(getName() + ".id", id).putBoolean(getName() + ".valid", true).apply();
                HashMap<String, Object> res = new HashMap<String, Object>();
                res.put("id", id);
                if (listener != null) {
                    listener.onComplete(Platform.this, ACTION_USER_INFOR, res);
                }
            }
        });
    }

    public void share(final ShareParams params) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (params == null || (TextUtils.isEmpty(params.text) && TextUtils.isEmpty(params.title))) {
                    listener.onError(Platform.this, ACTION_SHARE, new IllegalArgumentException("nothing to share"));
                } else {
                    listener.onComplete(Platform.this, ACTION_SHARE, new HashMap<String, Object>());
                }
            }
        });
    }

    public void removeAccount() {
        prefs.edit().putBoolean(getName() + ".valid", false).apply();
    }

    @Override
    public String toString() {
        return getName();
    }
}
