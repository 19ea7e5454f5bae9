/*
 * Keeps one Login object in the private SharedPreferences file "login", stored by Java
 * serialization and Base64 under the key "login".
 */
package com.callerix.cloudclassroom_hbwy.tools;

import android.app.Activity;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.callerix.cloudclassroom_hbwy.bean.Login;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 用于SharedPreferences相关操作
 */
public class SPUtil {
    private Activity ctx;

    public SPUtil(Activity activity) {
        ctx = activity;
    }

    /**
     * Serializes the whole object graph, so Login must be Serializable; commit writes
     * synchronously, and IO failures are only printed.
     */
    public void saveLogin(Login login) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(login);
            SharedPreferences.Editor edit = ctx.getSharedPreferences("login",
                    Activity.MODE_PRIVATE).edit();
            ctx.getSharedPreferences("login", Activity.MODE_PRIVATE);
            edit.putString("login",
                    new String(Base64.encode(baos.toByteArray(),
                            Base64.DEFAULT)));
            edit.commit();
            oos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when nothing is stored, or when deserialization fails with an IOException or an
     * unknown class, for example after the Login class changes incompatibly.
     */
    public Login getLogin() {
        String loginBase64 = ctx.getSharedPreferences("login",
                Activity.MODE_PRIVATE).getString("login", "");
        if (TextUtils.isEmpty(loginBase64))
            return null;
        Login login = null;
        ByteArrayInputStream bais;
        try {
            byte[] base64Bytes = Base64.decode(loginBase64.getBytes(),
                    Base64.DEFAULT);
            bais = new ByteArrayInputStream(base64Bytes);
            ObjectInputStream ois = null;
            ois = new ObjectInputStream(bais);
            login = (Login) ois.readObject();
            ois.close();
        } catch (IOException | ClassNotFoundException e) {
        }
        return login;
    }

    /**
     * Clears every key in the "login" file, not only the stored Login.
     */
    public void clearSP() {
        ctx.getSharedPreferences("login", Activity.MODE_PRIVATE).edit().clear()
                .commit();
    }
}
