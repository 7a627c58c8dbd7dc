package unnamed;

import static org.junit.Assert.assertEquals;

import com.bririmex.mahjong.MainActivity;
import com.bririmex.mahjong.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
	@Test
	public void starts() {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("Mahjong", a.getString(R.string.app_name));
	}
}
