/*
 * Runs the Start test through JUnitCore from a main method, so the app can be launched from the
 * command line. Start builds the splash screen, then for four seconds idles the main looper and
 * builds each activity the app starts, keeping the latest one as the current screen. It then draws
 * that screen's decor view into a bitmap, writes it as a PNG, and prints the visible text by
 * walking the view tree. The PNG path goes from main to the test through a system property.
 */
package com.belredor.deliverydriver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.belredor.deliverydriver.ui.SplashActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URL;
import java.util.Scanner;

/**
 * 启动命令：在宿主 Robolectric 里启动应用（真正的 DeliverydriverApplication 和启动页 SplashActivity），
 * 跟着应用打开的页面让主线程跑几秒，把最后的屏幕画成 PNG（参数给出路径，默认 target/screen.png），
 * 并打印屏幕上显示的文字。后台地址取自 -Ddeliverydriver.backend（后台替身由它自己的命令启动）。
 */
public class StartMain {

    public static void main(String[] args) {
        // The test has no access to main's args, so the path is passed through a system property.
        System.setProperty("deliverydriver.screen", args.length > 0 ? args[0] : "target/screen.png");
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure f : result.getFailures()) {
            System.err.println(f.getTrace());
        }
        // The exit status is 0 only when the test passed; System.exit also ends any threads the
        // app left running.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * NATIVE graphics mode makes View.draw paint real pixels for the PNG; the legacy mode does not
     * paint pixels.
     */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Start {

        @Test
        public void start() throws Exception {
            Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
            // Each round idles the looper and follows at most one newly started activity, then
            // sleeps 50 ms so HTTP threads can post their results.
            for (long end = System.currentTimeMillis() + 4000; System.currentTimeMillis() < end; Thread.sleep(50)) {
                shadowOf(Looper.getMainLooper()).idle();
                Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                if (next != null) {
                    Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                    // The started intent goes to the new controller so the screen sees its extras;
                    // the previous screen is left as it was, not paused or finished.
                    screen = Robolectric.buildActivity(cls, next).setup().get();
                }
            }
            View root = screen.getWindow().getDecorView();
            // The decor view got its size from the setup layout pass; a zero width or height would
            // make createBitmap throw.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File(System.getProperty("deliverydriver.screen"));
            // getAbsoluteFile makes getParentFile non-null even for a bare file name such as
            // screen.png.
            png.getAbsoluteFile().getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality argument 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("屏幕 " + screen.getClass().getSimpleName() + " -> " + png + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
            print(root);
        }

        /** 显示着的文字；WebView 在这里不画网页，就打印它载入的网页上的文字 */
        private static void print(View v) throws Exception {
            // isShown is false when this view or any ancestor is not visible, so hidden subtrees
            // are skipped whole.
            if (!v.isShown()) {
                return;
            }
            // WebView is checked before ViewGroup, which it extends, so its page text is printed
            // instead of its children being walked.
            if (v instanceof WebView) {
                String url = shadowOf((WebView) v).getLastLoadedUrl();
                System.out.println("网页 " + url);
                // The page is fetched again over HTTP because no page runs here; toASCIIString
                // percent-encodes non-ASCII characters in the URL.
                try (Scanner in = new Scanner(new URL(new URI(url).toASCIIString()).openStream(), "UTF-8")) {
                    // Dropping the head keeps titles and scripts out of the output; an input with
                    // a placeholder becomes that text in brackets, so <input placeholder="Phone">
                    // prints [Phone].
                    String html = in.useDelimiter("\\A").next().replaceAll("(?s)<head>.*</head>", "")
                            .replaceAll("<input[^>]*placeholder=\"([^\"]*)\"[^>]*>", "[$1]");
                    // Splitting on tags leaves the text between them; blank pieces are skipped and
                    // the rest are printed indented.
                    for (String line : html.split("<[^>]+>")) {
                        if (!line.trim().isEmpty()) {
                            System.out.println("  " + line.trim());
                        }
                    }
                }
            } else if (v instanceof TextView) {
                TextView t = (TextView) v;
                // Text wins over hint: an empty field shows its hint in brackets, and a field with
                // neither prints nothing.
                String text = t.getText().length() > 0 ? t.getText().toString() : t.getHint() != null ? "[" + t.getHint() + "]" : "";
                if (!text.isEmpty()) {
                    System.out.println(text);
                }
            } else if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                    print(((ViewGroup) v).getChildAt(i));
                }
            }
        }
    }
}
