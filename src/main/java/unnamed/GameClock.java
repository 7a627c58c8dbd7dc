package unnamed;

/**
 * The game's clock: hours, minutes and seconds that run on while it is started and ticked.
 */
public class GameClock {

	private int hours = 0;
	private int minutes = 0;
	private int seconds = 0;
	private boolean running = false;
	private long lastMillis = 0;
	private long pendingMillis = 0;
	private boolean longFormat = false;

	public void reset() {
		hours = minutes = seconds = 0;
		pendingMillis = 0;
		running = false;
	}

	public void start() {
		running = true;
		// Time before start is not counted, because the next tick measures from here.
		lastMillis = GameEngine.instance.getElapsedMillisLong();
	}

	public void stop() {
		tick();
		running = false;
	}

	/** Adds the time since the last tick while the clock runs. */
	public void tick() {
		if (!running)
			return;
		long now = GameEngine.instance.getElapsedMillisLong();
		pendingMillis += now - lastMillis;
		lastMillis = now;
		// Example: 59 s with 1500 ms pending gives a total of 60, so 0 h, 1 min, 0 s, with 500 ms
		// kept.
		int total = seconds + 60*minutes + 3600*hours + (int)(pendingMillis/1000);
		// The part below a second carries over to the next tick.
		pendingMillis %= 1000;
		hours = total/3600;
		minutes = total/60 % 60;
		seconds = total % 60;
	}

	public void setHours(int hours) {
		this.hours = hours;
	}

	public void setMinutes(int minutes) {
		this.minutes = minutes;
	}

	public void setSeconds(int seconds) {
		this.seconds = seconds;
	}

	public int getHours() {
		return hours;
	}

	public int getMinutes() {
		return minutes;
	}

	public int getSeconds() {
		return seconds;
	}

	/** Nothing to place: the clock is shown in the title, drawn with the engine's char sprites. */
	public void setBounds(int width, int margin) {
	}

	/** The title draws the digits: the engine has them from setDigit. */
	public void setDigits(Sprite[] digits) {
	}

	public void setLongFormat(boolean longFormat) {
		this.longFormat = longFormat;
	}

	public String format(boolean withHours) {
		return formatTime(seconds + 60*minutes + 3600*hours, withHours || longFormat);
	}

	/** "m:ss", or "h:mm:ss" when withHours is set and the time reaches an hour. */
	public static String formatTime(int totalSeconds, boolean withHours) {
		int h = totalSeconds/3600;
		// Without hours the minutes run on: 3725 s gives "62:05", and with hours "1:02:05".
		int m = withHours ? totalSeconds/60 % 60 : totalSeconds/60;
		int s = totalSeconds % 60;
		String ss = (s < 10 ? "0" : "") + s;
		if (withHours && h > 0)
			return h + ":" + (m < 10 ? "0" : "") + m + ":" + ss;
		return m + ":" + ss;
	}
}
