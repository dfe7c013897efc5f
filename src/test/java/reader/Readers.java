package reader;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** For tests of the readers: waits in real time, the main looper's clock moving along with it. */
public final class Readers {

	private Readers() {
	}

	/** Runs the main looper until done holds, for about twelve seconds at most (the clock running five times as fast). */
	public static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 600; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (done.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("the reader or the backend did not answer");
	}
}
