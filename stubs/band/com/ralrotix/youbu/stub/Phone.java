package com.ralrotix.youbu.stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;

import com.google.gson.Gson;
import com.ralrotix.base.util.UtilMd5;
import com.ralrotix.youbu.YoubuApplication;
import com.ralrotix.youbu.bean.Constant;
import com.ralrotix.youbu.bean.LoginInfo;
import com.ralrotix.youbu.bean.RegisterInfo;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Map;

/**
 * STAND-IN for the phone the app runs on, for runs and tests under Robolectric: a phone with
 * Bluetooth LE, the app's server (the stub server, one per JVM, on the port of the setting
 * youbu.port, 0 for a free one) reached through the settings youbu.server and youbu.server.test,
 * and users registered there.
 */
public final class Phone {

    private static StubServer server;

    private Phone() {
    }

    /** The stub server, started on first use, with both server settings pointed at it. */
    public static synchronized StubServer server() {
        if (server == null) {
            try {
                server = new StubServer(Integer.getInteger("youbu.port", 0)).start();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        // each Robolectric sandbox has its own server: point the settings at this one
        System.setProperty("youbu.server", server.root());
        System.setProperty("youbu.server.test", server.root());
        Constant.changeURL();
        return server;
    }

    /** The phone of a run: Bluetooth LE and the server. */
    public static void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        server();
    }

    /** A user registered on the stub server, password secret1. */
    public static LoginInfo register(String username) {
        YoubuService service = server().service();
        Map<String, String> form = new HashMap<>();
        form.put("username", username);
        form.put("password", UtilMd5.get32MD5("secret1"));
        form.put("email", username + "@mail.com");
        form.put("phone", "13800138000");
        form.put("id", new Gson().fromJson(new Gson().toJson(service.call("user/register", form, Map.of())), RegisterInfo.class).data.id);
        form.put("alias", username);
        form.put("stature", "170");
        form.put("weight", "60");
        return new Gson().fromJson(new Gson().toJson(service.call("user/setInfo", form, Map.of())), LoginInfo.class);
    }

    /** A user registered on the stub server and signed in on the app. */
    public static LoginInfo signIn(YoubuApplication app, String username) {
        LoginInfo info = register(username);
        app.setLoginInfo(info, "secret1");
        return info;
    }
}
