package com.ralrotix.youbu;

import com.google.gson.Gson;
import com.ralrotix.base.util.UtilMd5;
import com.ralrotix.youbu.bean.Constant;
import com.ralrotix.youbu.bean.LoginInfo;
import com.ralrotix.youbu.bean.RegisterInfo;
import com.ralrotix.youbu.stub.StubServer;
import com.ralrotix.youbu.stub.YoubuService;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Test setup: one stub server per JVM on a free port, both server settings pointed at it, and
 * users signed in on it.
 */
public final class Stub {

    private static StubServer server;

    private Stub() {
    }

    public static synchronized StubServer server() {
        if (server == null) {
            try {
                server = new StubServer(0).start();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            System.setProperty("youbu.server", server.root());
            System.setProperty("youbu.server.test", server.root());
        }
        Constant.changeURL();
        return server;
    }

    /** A user registered on the stub server and signed in on the app. */
    public static LoginInfo signIn(YoubuApplication app, String username) {
        YoubuService service = server().service();
        Map<String, String> form = new HashMap<>();
        form.put("username", username);
        form.put("password", UtilMd5.get32MD5("secret1"));
        form.put("email", username + "@mail.com");
        form.put("phone", "13800138000");
        form.put("id", new Gson().fromJson(new Gson().toJson(service.call("user/register", form, Map.of())), RegisterInfo.class).data.id);
        form.put("alias", username);
        LoginInfo info = new Gson().fromJson(new Gson().toJson(service.call("user/setInfo", form, Map.of())), LoginInfo.class);
        app.setLoginInfo(info, "secret1");
        return info;
    }
}
