package com.dorvafen.www.dorvafen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dorvafen.www.dorvafen.myutils.commonutils.SPUtils;
import com.dorvafen.www.dorvafen.myutils.uploadimage.HttpUtil;
import com.google.gson.JsonObject;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import backend.StubServer;

/**
 * Helpers of the screen tests: the backend stand-in in-process, with the app pointed at it.
 */
public class TestSupport {
    private static StubServer server;

    /** The stand-in, started once, back in its seeded state for each test. */
    public static StubServer server() {
        if (server == null) {
            try {
                server = StubServer.start(0);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        server.reset();
        System.setProperty(HttpUtil.BACKEND_PROPERTY, server.url());
        return server;
    }

    /** Runs the main looper until the condition holds (network answers arrive on it), 10 s at most. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Runs the step with the backend out of reach, as with no network, and waits until the
     * requests it sent have failed and their failures have been handed to the screen.
     */
    public static void offline(Runnable step) {
        String backend = System.getProperty(HttpUtil.BACKEND_PROPERTY);
        System.setProperty(HttpUtil.BACKEND_PROPERTY, "http://127.0.0.1:1");
        try {
            step.run();
            java.lang.reflect.Field client = HttpUtil.class.getDeclaredField("client");
            client.setAccessible(true);
            okhttp3.Dispatcher calls = ((okhttp3.OkHttpClient) client.get(null)).dispatcher();
            waitFor(() -> calls.runningCallsCount() == 0);
            shadowOf(Looper.getMainLooper()).idle();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        } finally {
            System.setProperty(HttpUtil.BACKEND_PROPERTY, backend);
        }
    }

    /**
     * For a list of 12 rows paged by 10: once it shows the first 10, a load-more that fails is
     * asked again and brings the other 2, and a refresh that fails stops no later one.
     */
    public static void loadsAgainAfterFailures(XRecyclerView list) {
        waitFor(() -> shownRows(list) == 10);
        offline(() -> list.scrollBy(0, 100000));
        list.scrollBy(0, -300);
        list.scrollBy(0, 100000);
        waitFor(() -> shownRows(list) == 12);
        offline(list::refresh);
        list.refresh();
        waitFor(() -> shownRows(list) == 10);
    }

    /** The rows the list shows (its adapter wraps them in a refresh header and a load-more footer), -1 before it has any. */
    private static int shownRows(XRecyclerView list) {
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount() - 2;
    }

    /** Waits until a toast with this text shows. */
    public static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits until the activity starts another screen, and answers its intent. */
    public static Intent waitForStart(Activity activity) {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    /** Logs the stand-in's user in, as a login screen would, and answers the user's row. */
    public static JsonObject loginAs(int userId) {
        JsonObject user = server.db.user(userId);
        String token = UUID.randomUUID().toString();
        user.addProperty("access_token", token);
        SPUtils.put(context(), "access_token", token);
        return user;
    }

    /** The intent with which the WeChat app hands a reply to the app's screen of that class. */
    public static Intent wechatReply(Class<?> screen, com.tencent.mm.opensdk.modelbase.BaseResp resp) {
        android.os.Bundle bundle = new android.os.Bundle();
        resp.toBundle(bundle);
        Intent intent = new Intent(context(), screen).putExtras(bundle);
        String content = "weixin://sendresp?appid=WECHAT_APP_ID";
        intent.putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        intent.putExtra("_mmessage_content", content);
        intent.putExtra("_mmessage_sdkVersion", 0x27000D00);
        intent.putExtra("_mmessage_appPackage", "com.tencent.mm");
        intent.putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, 0x27000D00, "com.tencent.mm"));
        return intent;
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the screen the intent names, through its whole start. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> controller = Robolectric.buildActivity(type, intent);
            return controller.setup().get();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    public static <T extends Activity> T start(Class<T> type) {
        return start(new Intent(context(), type));
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
    }
}
