package phone;

import android.media.MediaRecorder;
import android.os.SystemClock;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

/**
 * The phone's part (Robolectric): its microphone. Robolectric's MediaRecorder keeps its settings
 * and states but writes nothing; this one, stopped after recording, leaves at the output file what
 * a recording of that length is: an AMR file ("#!AMR\n", then one 32-byte 12.2 kbit/s frame of
 * silence for every 20 ms recorded, at least one), so the app finds the user's voice there to
 * play back and upload. The length is measured on the phone's clock (SystemClock), which
 * Phone.run moves on.
 */
@Implements(MediaRecorder.class)
public class ShadowRecordingMediaRecorder extends ShadowMediaRecorder {
	private long startedAt;

	@Implementation
	@Override
	protected void start() {
		super.start();
		startedAt = SystemClock.uptimeMillis();
	}

	@Implementation
	@Override
	protected void stop() {
		boolean recording = getState() == STATE_RECORDING;
		super.stop();
		if (!recording || getOutputPath() == null) {
			return;
		}
		long frames = Math.max(1, (SystemClock.uptimeMillis() - startedAt) / 20);
		byte[] frame = new byte[32];
		frame[0] = 0x3C;
		try (OutputStream out = new FileOutputStream(getOutputPath())) {
			out.write("#!AMR\n".getBytes(StandardCharsets.US_ASCII));
			for (long i = 0; i < frames; i++) {
				out.write(frame);
			}
		} catch (IOException e) {
			throw new IllegalStateException("the recording can't be written", e);
		}
	}
}
