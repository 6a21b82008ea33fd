package com.lorribex.app.example;

import android.media.MediaRecorder;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

/**
 * The phone's microphone and encoder: a recording leaves its file behind, about 8000 bytes a second
 * (22 kHz mono AAC at 64 kbps), as the device writes it.
 */
@Implements(MediaRecorder.class)
public class ShadowRecordingMediaRecorder extends ShadowMediaRecorder {
    private long startedAt;

    @Override
    @Implementation
    protected void start() {
        super.start();
        // Set after super.start, so a start that throws leaves the earlier time.
        startedAt = System.currentTimeMillis();
    }

    @Override
    @Implementation
    protected void stop() {
        super.stop();
        // Without an output path there is nowhere to write, so no file is made.
        if (getOutputPath() == null) return;
        // Eight bytes per elapsed millisecond is 8000 a second, and never less than one byte. For
        // example, 2.5 s writes 20000 bytes.
        byte[] audio = new byte[(int) Math.max(1, (System.currentTimeMillis() - startedAt) * 8)];
        Arrays.fill(audio, (byte) 1);
        try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
            out.write(audio);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
