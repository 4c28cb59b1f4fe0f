package com.oplus.scanner.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeProvider;
import android.widget.TextView;

import com.coloros.translate.service.UntranslatedEngineService;
import com.oplus.scanner.screentrans.ui.ScreenContentShadow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import analytics.gate.PrivacyPolicyAlert;

/**
 * Starts the program under Robolectric as the system would, prints the texts on the screen and
 * writes a PNG of it. Not part of the test suite; run it with
 * {@code mvn -B test -Dtest=StartProgram [-Dstart.action=A] [-Dstart.component=CLASS] [-Dstart.data=URI]
 * [-Dstart.extras=k=v,k2=v2] [-Dstart.consent=agree|stored] [-Dstart.features=F1,F2] [-Dstart.props=k=v]
 * [-Dstart.screen=FILE] [-Dstart.wait=MS] [-Dstart.png=FILE]}.
 * Without an action or component the launcher's MAIN/LAUNCHER intent is used; a component is an exported
 * activity that another app starts by name. Extras "true"/"false" are booleans, the rest strings.
 * features are the device's system features (e.g. com.oplus.feature.hq_doc_scan_enable), props its system
 * properties (e.g. ro.build.version.oplus.api=34, a vendor OS with its screen capture service); screen is
 * the picture that the screen capture hands over (else the program's own windows); wait is the time the
 * run lets pass before it looks at the screen. consent=agree taps the privacy screen's agree button in the same run;
 * consent=stored starts with consent already given.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> started = new ArrayList<>();

    @Test
    public void start() throws Exception {
        // no operation-manual app on this host: binding to its tips service fails, as on a device without it
        shadowOf(app).declareActionUnbindable(
                "com.coloros.operationManual.feedbackandtips.seedlingCard.service.SkillTipsService");
        // the translate app's service answers through its stand-in, as on a device with that app
        PackageInfo translateApp = new PackageInfo();
        translateApp.packageName = "com.coloros.translate";
        shadowOf(app.getPackageManager()).installPackage(translateApp);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("oplus.intent.action.TRANSLATE_SERVICE").setPackage("com.coloros.translate"),
                new ComponentName("com.coloros.translate", "TranslateService"), new UntranslatedEngineService());
        for (String feature : System.getProperty("start.features", "").split(",")) {
            if (!feature.isEmpty()) shadowOf(app.getPackageManager()).setSystemFeature(feature, true);
        }
        for (String pair : System.getProperty("start.props", "").split(",")) {
            int eq = pair.indexOf('=');
            if (eq > 0) ShadowSystemProperties.override(pair.substring(0, eq), pair.substring(eq + 1));
        }
        String screenFile = System.getProperty("start.screen", "");
        if (!screenFile.isEmpty()) {
            ScreenContentShadow.screen = BitmapFactory.decodeFile(screenFile);
        }
        String consent = System.getProperty("start.consent", "");
        if ("stored".equals(consent)) {
            PrivacyPolicyAlert.INSTANCE.enablePrivacyAlert(app);
        }
        Intent intent = startIntent();
        System.out.println("start: " + intent);
        launch(intent);
        followStartedActivities();

        Dialog dialog = ShadowDialog.getLatestDialog();
        if ("agree".equals(consent) && dialog != null && dialog.isShowing()) {
            View agree = findByText(dialog.getWindow().getDecorView(),
                    app.getString(res.ids.StringIds.okButtonText));
            if (agree != null) {
                System.out.println("consent: agree");
                agree.performClick();
                ShadowLooper.idleMainLooper();
                deliverResults();
                followStartedActivities();
                dialog = ShadowDialog.getLatestDialog();
            }
        }
        // the time that the run lets pass, the program's workers and main thread running, before it looks
        long until = System.currentTimeMillis() + Long.getLong("start.wait", 0);
        while (System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
            followStartedActivities();
            dialog = ShadowDialog.getLatestDialog();
        }

        Activity top = topActivity();
        View screen = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView()
                : top == null ? null : top.getWindow().getDecorView();
        System.out.println("screen: " + (top == null ? "(none)" : top.getClass().getName())
                + (dialog != null && dialog.isShowing() ? " + dialog" : ""));
        if (screen == null) {
            return;
        }
        List<String> texts = new ArrayList<>();
        collectTexts(screen, texts);
        for (String text : texts) {
            System.out.println("text: " + text);
        }
        writePng(screen, new File(System.getProperty("start.png", "target/start-screen.png")));
    }

    private Intent startIntent() {
        String action = System.getProperty("start.action", "");
        String component = System.getProperty("start.component", "");
        Intent intent;
        if (action.isEmpty() && component.isEmpty()) {
            intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        } else {
            String data = System.getProperty("start.data", "");
            intent = new Intent(action.isEmpty() ? null : action, data.isEmpty() ? null : Uri.parse(data));
            if (component.isEmpty()) {
                intent.setPackage(app.getPackageName());
            } else {
                intent.setClassName(app.getPackageName(), component);
            }
        }
        String extras = System.getProperty("start.extras", "");
        for (String pair : extras.split(",")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            String key = pair.substring(0, eq);
            String value = pair.substring(eq + 1);
            if ("true".equals(value) || "false".equals(value)) {
                intent.putExtra(key, Boolean.parseBoolean(value));
            } else {
                intent.putExtra(key, value);
            }
        }
        return intent;
    }

    @SuppressWarnings("unchecked")
    private void launch(Intent intent) throws ClassNotFoundException {
        if (intent.getComponent() == null) {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            if (info == null) {
                System.out.println("no activity answers " + intent);
                return;
            }
            intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        }
        Class<? extends Activity> cls =
                (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        System.out.println("activity: " + cls.getName());
        started.add(Robolectric.buildActivity(cls, intent).setup());
        ShadowLooper.idleMainLooper();
    }

    /** Starts, in turn, the program's own activities that the running ones asked for. */
    private void followStartedActivities() throws ClassNotFoundException {
        for (int i = 0; i < 10; i++) {
            Intent next = null;
            for (ActivityController<? extends Activity> c : started) {
                Intent candidate = shadowOf(c.get()).peekNextStartedActivity();
                if (candidate != null) {
                    next = shadowOf(c.get()).getNextStartedActivity();
                    break;
                }
            }
            if (next == null) return;
            if (next.getComponent() == null
                    && app.getPackageManager().resolveActivity(next, 0) == null) {
                System.out.println("started outside the program: " + next);
                continue;
            }
            if (next.getComponent() != null
                    && !next.getComponent().getPackageName().equals(app.getPackageName())) {
                System.out.println("started outside the program: " + next);
                continue;
            }
            launch(next);
        }
    }

    /** Hands each finished activity's result to the activity that asked for it, as the system does. */
    private void deliverResults() {
        for (int i = started.size() - 1; i > 0; i--) {
            Activity child = started.get(i).get();
            if (!child.isFinishing()) continue;
            Activity parent = started.get(i - 1).get();
            Intent request = child.getIntent();
            shadowOf(parent).receiveResult(request, shadowOf(child).getResultCode(),
                    shadowOf(child).getResultIntent());
            ShadowLooper.idleMainLooper();
            // Activity.recreate() asks the system for a new instance; under Robolectric the controller makes it
            ActivityController<? extends Activity> parentController = started.get(i - 1);
            if (!parent.isFinishing() && parent.isChangingConfigurations()) {
                parentController.recreate();
            }
            started.get(i).destroy();
            started.remove(i);
        }
    }

    private Activity topActivity() {
        for (int i = started.size() - 1; i >= 0; i--) {
            Activity a = started.get(i).get();
            if (!a.isFinishing() && !a.isDestroyed()) return a;
        }
        return null;
    }

    private static View findByText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findByText(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Texts of the shown views, and of the virtual views that a view reports to accessibility (the tab strip). */
    private static void collectTexts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) out.add(text.toString());
        }
        AccessibilityNodeProvider provider = view.getAccessibilityNodeProvider();
        if (provider != null) {
            AccessibilityNodeInfo host = provider.createAccessibilityNodeInfo(AccessibilityNodeProvider.HOST_VIEW_ID);
            if (host != null) {
                try {
                    Method childId = AccessibilityNodeInfo.class.getDeclaredMethod("getChildId", int.class);
                    for (int i = 0; i < host.getChildCount(); i++) {
                        long id = (Long) childId.invoke(host, i);
                        AccessibilityNodeInfo child = provider.createAccessibilityNodeInfo((int) (id >> 32));
                        CharSequence text = child == null ? null
                                : child.getText() != null ? child.getText() : child.getContentDescription();
                        if (text != null) out.add("[" + text + "]");
                    }
                } catch (ReflectiveOperationException ignored) {
                    // no virtual children to list
                }
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), out);
            }
        }
    }

    private static void writePng(View view, File file) throws Exception {
        int w = view.getWidth() > 0 ? view.getWidth() : 1080;
        int h = view.getHeight() > 0 ? view.getHeight() : 1920;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File dir = file.getAbsoluteFile().getParentFile();
        if (dir != null) dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("png: " + file.getAbsolutePath());
    }
}
