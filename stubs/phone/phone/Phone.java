package phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.ActivityGroup;
import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.stream.Stream;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import dalvik.system.CloseGuard;

import school.SchoolServer;

/**
 * The phone's part (Robolectric), for the start and the tests. Robolectric records what the app
 * asks of the system without doing it; this does it as a phone would: it launches the activities
 * the app starts and stacks them, closes those that finish and hands their results back, creates
 * and stops the services the app starts and stops, and lets the main looper and the app's own
 * threads run. An activity gets its intent, and its starter the result, as copies made through a
 * parcel, as Android hands them between activities (extras are not the starter's own objects).
 * Intents for other apps (share, camera, installer, browser) are kept in outside.
 * It also starts the school server stand-in and points the JVM's sockets at it.
 * Sound: Robolectric's MediaPlayer plays a source only when told its length; every source here
 * plays, as a sound of SOUND_MILLIS (it ends after that much of the phone's time, which run moves
 * on). Recording: ShadowRecordingMediaRecorder, the phone's microphone, writes the recorded file
 * (AMR, as long as the recording lasted) when the app stops the recorder.
 */
public class Phone {
	private static class Screen {
		ActivityController<? extends Activity> controller;
		Intent intent;
		int requestCode;
		Activity starter;
	}

	public final SchoolServer server;
	public final List<Intent> outside = new ArrayList<Intent>();
	/** who started each intent in outside, to hand it the other app's answer */
	private final Map<Intent, Activity> askers = new IdentityHashMap<Intent, Activity>();
	private final List<Screen> stack = new ArrayList<Screen>();
	private final Map<String, ServiceController<? extends Service>> services = new HashMap<String, ServiceController<? extends Service>>();
	private long lastStep = System.currentTimeMillis();
	/** How long every sound plays, in milliseconds. */
	public static final int SOUND_MILLIS = 3000;

	private Phone() throws IOException {
		processStart();
		// the app leaves cursors open; the phone does not report each one
		ReflectionHelpers.callStaticMethod(CloseGuard.class, "setEnabled", ClassParameter.from(boolean.class, false));
		server = SchoolServer.get();
		server.pointJvmHere();
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(SOUND_MILLIS, 0));
	}

	/** A phone whose sockets reach a freshly seeded school server. */
	public static Phone open() throws IOException {
		return new Phone();
	}

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Starts the launcher activity, as tapping the app's icon does. */
	public Activity launch() {
		Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		app().startActivity(launcher.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		step();
		return top();
	}

	/** The activity on top, or null when none is open. */
	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
	}

	/** Presses back on the top activity. */
	public void back() {
		top().onBackPressed();
		step();
	}

	/** Runs the phone until the condition holds; false when timeoutMillis ran out first. */
	public boolean runUntil(BooleanSupplier condition, long timeoutMillis) {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (true) {
			step();
			if (condition.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
	}

	/** Runs the phone for the given time. */
	public void run(long millis) {
		runUntil(() -> false, millis);
	}

	/** Runs until an activity of the given class is on top; it, or null after timeoutMillis. */
	public <T extends Activity> T waitFor(Class<T> activityClass, long timeoutMillis) {
		runUntil(() -> activityClass.isInstance(top()), timeoutMillis);
		return activityClass.isInstance(top()) ? activityClass.cast(top()) : null;
	}

	/** Fires the alarms the app has set whose intent matches, as when their time comes. */
	public int fireAlarms(Predicate<Intent> which) {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
		int fired = 0;
		for (ShadowAlarmManager.ScheduledAlarm alarm : new ArrayList<ShadowAlarmManager.ScheduledAlarm>(alarms.getScheduledAlarms())) {
			Intent intent = alarm.operation == null ? null : shadowOf(alarm.operation).getSavedIntent();
			if (intent != null && which.test(intent)) {
				if (shadowOf(alarm.operation).isBroadcast()) {
					broadcast(intent);
				} else {
					alarms.fireAlarm(alarm);
				}
				fired++;
			}
		}
		step();
		return fired;
	}

	/**
	 * Sends a broadcast as the system does, to each receiver of the manifest that takes it (a new
	 * instance each time); Robolectric leaves the manifest's receivers out. What they start runs
	 * at the next step.
	 */
	public void broadcast(Intent intent) {
		for (ResolveInfo receiver : app().getPackageManager().queryBroadcastReceivers(intent, 0)) {
			try {
				((BroadcastReceiver) Class.forName(receiver.activityInfo.name, true, app().getClassLoader())
						.getDeclaredConstructor().newInstance()).onReceive(app(), intent);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Hands back what another app returns for an intent that the app started for a result. */
	public void answer(Intent request, int resultCode, Intent data) {
		shadowOf(askers.remove(request)).receiveResult(request, resultCode, data);
		step();
	}

	/** One round: launches, closes, starts and stops what the app asked for, then runs the looper. */
	public void step() {
		ShadowApplication shadowApp = shadowOf(app());
		for (int round = 0; round < 20; round++) {
			boolean changed = false;
			Intent started;
			while ((started = shadowApp.getNextStartedService()) != null) {
				startService(started);
				changed = true;
			}
			while ((started = shadowApp.getNextStoppedService()) != null) {
				ServiceController<? extends Service> service = services.remove(started.getComponent().getClassName());
				if (service != null) {
					service.destroy();
				}
				changed = true;
			}
			ShadowActivity.IntentForResult next;
			while ((next = shadowApp.getNextStartedActivityForResult()) != null) {
				shadowApp.getNextStartedActivity();
				launch(next.intent, next.requestCode);
				changed = true;
			}
			for (int i = stack.size() - 1; i >= 0; i--) {
				if (stack.get(i).controller.get().isFinishing()) {
					close(i);
					changed = true;
				}
			}
			idle();
			if (!changed) {
				break;
			}
		}
	}

	/** Runs the main looper, its clock moved on by the time that passed (drawing frames, delays). */
	private void idle() {
		long now = System.currentTimeMillis();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(now - lastStep, 17)));
		lastStep = now;
	}

	@SuppressWarnings("unchecked")
	private void startService(Intent intent) {
		String name = intent.getComponent() == null ? null : intent.getComponent().getClassName();
		if (name == null) {
			outside.add(intent);
			return;
		}
		ServiceController<? extends Service> service = services.get(name);
		if (service == null) {
			try {
				service = Robolectric.buildService((Class<? extends Service>) Class.forName(name, true, app().getClassLoader()), intent).create();
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
			services.put(name, service);
		}
		service.withIntent(intent).startCommand(0, 1);
	}

	/** The activity that starts others: the top one, or in a tab host the shown tab's activity. */
	private Activity asker() {
		Activity top = top();
		if (top instanceof ActivityGroup && ((ActivityGroup) top).getCurrentActivity() != null) {
			return ((ActivityGroup) top).getCurrentActivity();
		}
		return top;
	}

	@SuppressWarnings("unchecked")
	private void launch(Intent intent, int requestCode) {
		Class<? extends Activity> activityClass = null;
		if (intent.getComponent() != null) {
			try {
				activityClass = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName(), true, app().getClassLoader());
			} catch (ClassNotFoundException e) {
				activityClass = null;
			}
		}
		if (activityClass == null) {
			outside.add(intent);
			askers.put(intent, asker());
			return;
		}
		Screen screen = new Screen();
		screen.intent = intent;
		screen.requestCode = requestCode;
		screen.starter = asker();
		if (screen.starter != null) {
			stack.get(stack.size() - 1).controller.pause().stop();
		}
		screen.controller = Robolectric.buildActivity(activityClass, parceled(intent));
		stack.add(screen);
		screen.controller.setup();
	}

	/** A copy of an intent, as Android hands one activity's intent to another: through a parcel. */
	private static Intent parceled(Intent intent) {
		if (intent == null) {
			return null;
		}
		Parcel parcel = Parcel.obtain();
		try {
			intent.writeToParcel(parcel, 0);
			parcel.setDataPosition(0);
			return Intent.CREATOR.createFromParcel(parcel);
		} finally {
			parcel.recycle();
		}
	}

	private void close(int index) {
		Screen screen = stack.remove(index);
		Activity activity = screen.controller.get();
		boolean wasTop = index == stack.size();
		if (wasTop) {
			screen.controller.pause().stop();
		}
		screen.controller.destroy();
		if (screen.requestCode >= 0 && screen.starter != null && !screen.starter.isFinishing()) {
			ShadowActivity finished = shadowOf(activity);
			shadowOf(screen.starter).receiveResult(screen.intent, finished.getResultCode(), parceled(finished.getResultIntent()));
		}
		if (wasTop && !stack.isEmpty()) {
			stack.get(stack.size() - 1).controller.restart().resume();
		}
	}

	/** Closes every activity, as leaving the app does; its services go on. */
	public void leave() {
		while (!stack.isEmpty()) {
			stack.get(stack.size() - 1).controller.get().finish();
			close(stack.size() - 1);
		}
	}

	/**
	 * Closes every activity and service and ends the app's process: its static fields go back to
	 * what they held when the process was new, and what held on to the ended app is let go.
	 */
	public void close() {
		leave();
		for (ServiceController<? extends Service> service : services.values()) {
			service.destroy();
		}
		services.clear();
		shadowOf(Looper.getMainLooper()).idle();
		for (Map.Entry<Field, Object> field : processStart().entrySet()) {
			Object value = field.getValue();
			boolean heldTheApp = value instanceof Context || value instanceof Handler || value instanceof View
					|| value instanceof SharedPreferences || value instanceof SQLiteOpenHelper;
			try {
				field.getKey().set(null, heldTheApp ? null : value);
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	private static Map<Field, Object> processStart;

	/** The app's static fields as the first phone of this JVM found them. */
	private static Map<Field, Object> processStart() {
		if (processStart == null) {
			processStart = new HashMap<Field, Object>();
			List<String> names = new ArrayList<String>();
			try (Stream<Path> files = Files.walk(Paths.get("target/classes"))) {
				files.filter(f -> f.toString().endsWith(".class")).forEach(f -> names.add(
						Paths.get("target/classes").relativize(f).toString().replace('/', '.').replaceAll("\\.class$", "")));
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			for (String name : names) {
				try {
					for (Field field : Class.forName(name, true, app().getClassLoader()).getDeclaredFields()) {
						if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
							field.setAccessible(true);
							processStart.put(field, field.get(null));
						}
					}
				} catch (Throwable notLoadable) {
					// a class that can't be loaded holds no state
				}
			}
		}
		return processStart;
	}

	/** The texts of the shown text views (hints in brackets where empty), top to bottom. */
	public static List<String> texts(Activity activity) {
		List<String> texts = new ArrayList<String>();
		collect(activity.getWindow().getDecorView(), texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView textView = (TextView) view;
			CharSequence text = textView.getText();
			if (text.length() == 0 && textView.getHint() != null) {
				text = "[" + textView.getHint() + "]";
			}
			if (text.length() > 0) {
				texts.add(text.toString());
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}

	/** Draws the activity's window into a PNG file. */
	public static File screenshot(Activity activity, File file) throws IOException {
		View decor = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1),
				Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}
}
