package net.bradadex.program.maopao.model;

import android.content.Context;

import com.echo.plank.wordpress.model.Post;

import net.bradadex.program.app.MyApp;
import net.bradadex.program.maopao.common.network.MyAsyncHttpClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in account and cached lists, each kept as a serialized file in the app's files dir.
 */
public class AccountInfo {

    private static final String ACCOUNT = "account";

    public static boolean isLogin(Context context) {
        return !loadAccount(context).global_key.isEmpty();
    }

    public static void saveAccount(Context context, UserObject user) {
        save(context, user, ACCOUNT);
    }

    /**
     * Never null: without a saved account this is an empty UserObject, whose global_key is "".
     */
    public static UserObject loadAccount(Context context) {
        Object user = load(context, ACCOUNT);
        return user instanceof UserObject ? (UserObject) user : new UserObject();
    }

    /**
     * Forgets the account and the session cookie.
     */
    public static void loginOut(Context context) {
        new File(context.getFilesDir(), ACCOUNT).delete();
        MyAsyncHttpClient.getCookieStore(context).clear();
        MyApp.sUserObject = new UserObject();
    }

    /**
     * The posts last saved under this type, or an empty list; the list is the caller's to change.
     */
    @SuppressWarnings("unchecked")
    public static List<Post> loadPost(Context context, String type) {
        Object posts = load(context, type);
        return posts instanceof ArrayList ? (ArrayList<Post>) posts : new ArrayList<Post>();
    }

    public static void savePost(Context context, String type, List<Post> posts) {
        save(context, posts == null ? new ArrayList<Post>() : new ArrayList<>(posts), type);
    }

    private static void save(Context context, Serializable object, String name) {
        try (ObjectOutputStream out = new ObjectOutputStream(
                new FileOutputStream(new File(context.getFilesDir(), name)))) {
            out.writeObject(object);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static Object load(Context context, String name) {
        File file = new File(context.getFilesDir(), name);
        if (!file.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return in.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
