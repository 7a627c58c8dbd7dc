/*
 * Checks engine helpers one at a time against a MainActivity that Robolectric builds: work chains,
 * the component switch, typefaces, layout gravity, the animator set, shaders, the JSON parser and
 * the log writer. The work-chain tests use the androidx.work classes found under stubs, where
 * WorkManagerImpl records the enqueued ids in order and EnqueueRunnable adds each chain's parents
 * before the chain itself. Each test reads results straight from these objects or from ShadowLog
 * rather than from the screen.
 */
package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import androidx.core.view.ViewPropertyAnimatorListenerAdapter;
import androidx.work.ExistingWorkPolicy;
import androidx.work.Operation;
import androidx.work.WorkRequest;
import androidx.work.impl.WorkManagerImpl;
import com.bririmex.mahjong.MainActivity;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
	/**
	 * JUnit creates a new test instance for each test, so each test gets a freshly built activity.
	 */
	private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

	@Test
	public void workChainEnqueuesParentsFirstOnce() throws Exception {
		WorkManagerImpl manager = new WorkManagerImpl();
		WorkRequest a = new WorkRequest(), b = new WorkRequest();
		WorkContinuationImpl parent = new WorkContinuationImpl(manager, List.of(a));
		// The arguments are manager, a null name, the KEEP policy, the child's requests and its
		// parent continuations.
		WorkContinuationImpl child = new WorkContinuationImpl(manager, null, ExistingWorkPolicy.KEEP, List.of(b), List.of(parent));
		Operation operation = child.enqueue();
		operation.getResult().get(5, TimeUnit.SECONDS);
		// The parent's request must be recorded before the child's, since enqueueing the child
		// first enqueues its parents.
		assertEquals(List.of(a.getStringId(), b.getStringId()), manager.enqueuedIds);
		assertTrue(parent.isEnqueued());
		// A second enqueue must return the same Operation, add no ids and log a warning naming the
		// child's id in parentheses.
		assertSame(operation, child.enqueue());
		assertEquals(2, manager.enqueuedIds.size());
		assertEquals("Already enqueued work ids (" + b.getStringId() + ")", ShadowLog.getLogsForTag(WorkContinuationImpl.TAG).get(0).msg);
	}

	@Test
	public void workChainReusingParentRequestHasCycle() {
		WorkManagerImpl manager = new WorkManagerImpl();
		WorkRequest a = new WorkRequest();
		WorkContinuationImpl parent = new WorkContinuationImpl(manager, List.of(a));
		assertFalse(new WorkContinuationImpl(manager, null, ExistingWorkPolicy.KEEP, List.of(new WorkRequest()), List.of(parent)).hasCycles());
		// Adding a request that the parent already holds makes the chain repeat that request,
		// which hasCycles reports. A fresh request gives no cycle.
		assertTrue(new WorkContinuationImpl(manager, null, ExistingWorkPolicy.KEEP, List.of(a), List.of(parent)).hasCycles());
	}

	@Test
	public void componentSwitchesOffAndOn() {
		PackageManager pm = activity.getPackageManager();
		ComponentName name = new ComponentName(activity, MainActivity.class);
		PackageManagerHelper.setComponentEnabled(activity, MainActivity.class, false);
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(name));
		PackageManagerHelper.setComponentEnabled(activity, MainActivity.class, true);
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(name));
	}

	@Test
	public void typefaceFromFamily() throws Exception {
		TypefaceBuilder builder = new TypefaceBuilder();
		// The font family is created by reflection through its public no-argument constructor on
		// fontFamilyClass.
		Object family = builder.fontFamilyClass.getConstructor().newInstance();
		assertNotNull(builder.createTypeface(family));
	}

	@Test
	public void layoutParamsReadGravity() {
		// The attribute set supplies the required width and height of 10px each, plus a
		// layout_gravity of center that must come out as Gravity.CENTER.
		WindowHost.LayoutParams params = new WindowHost.LayoutParams(activity, Robolectric.buildAttributeSet()
				.addAttribute(android.R.attr.layout_width, "10px").addAttribute(android.R.attr.layout_height, "10px")
				.addAttribute(android.R.attr.layout_gravity, "center").build());
		assertEquals(Gravity.CENTER, params.gravity);
	}

	@Test
	public void animatorSetStartsAndEndsOnce() {
		// calls[0] counts start callbacks and calls[1] counts end callbacks.
		int[] calls = new int[2];
		View a = new View(activity), b = new View(activity);
		a.animate().alpha(0);
		b.animate().alpha(0);
		AnimatorSetBuilder set = new AnimatorSetBuilder().play(new ViewAnimator(a)).play(new ViewAnimator(b)).setDuration(100)
				.setListener(new ViewPropertyAnimatorListenerAdapter() {
					public void onAnimationStart(View view) { calls[0]++; }
					public void onAnimationEnd(View view) { calls[1]++; }
				});
		set.start();
		set.playSequentially(new ViewAnimator(a), new ViewAnimator(b)); // ignored while started
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// The listener must fire once for the whole set, not once per view.
		assertArrayEquals(new int[] {1, 1}, calls);
		// Idling 500 ms, well past the 100 ms duration, lets b reach its alpha target of 0.
		assertEquals(0f, b.getAlpha(), 0f);
	}

	@Test
	public void shadersLoadFromAssets() {
		new GameEngine(activity);
		ShaderFactory.reset();
		// In OpenGL, program id 0 means no program, so each nonzero id shows that shader was built
		// from its assets.
		assertNotEquals(0, ShaderFactory.shader2d.program);
		assertNotEquals(0, ShaderFactory.shader3d.program);
		assertNotEquals(0, ShaderFactory.shader3dSelection.program);
	}

	@Test
	public void jsonParsesNestedMapAndList() {
		JsonParser.JsonNode node = new JsonParser().parseCompact("{\"n\": 3, \"l\": [\"x\", {\"k\": 5}]}");
		// The parser keeps quotes in keys and strings, so keys are looked up with their quotes and
		// "x" comes back quoted.
		assertEquals(3, node.getInt("\"n\"", 0));
		JsonParser.JsonNode list = node.map.get("\"l\"");
		assertEquals(2, list.size());
		assertEquals("\"x\"", list.getListString(0, null));
		// Reads key "k" from the map that is element 1 of the list: 5.
		assertEquals(5, list.getListInt(1, "\"k\"", 0));
	}

	@Test
	public void logWriterLogsEachLine() throws Exception {
		LogWriter writer = new LogWriter("LW");
		writer.write("one\ntwo\nthree");
		writer.close();
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("LW");
		// "three" has no newline after it, yet it is logged by the time close returns, giving
		// three entries.
		assertEquals(3, logs.size());
		assertEquals("two", logs.get(1).msg);
	}
}
