package com.lanvano.health.android3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.lanvofen.commcenter.utils.ByteUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The build: first-commit code runs in Robolectric, and aapt's R resolves the app's own resources. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BuildPipelineTest {

    @Test
    public void frameEscapingRoundTripsAndAppResourcesResolve() {
        byte[] frame = {0x01, 0x7e, 0x02, 0x7d, 0x03};
        byte[] escaped = ByteUtils.escape(frame);
        assertArrayEquals(new byte[]{0x01, 0x7d, 0x02, 0x02, 0x7d, 0x01, 0x03}, escaped);
        assertArrayEquals(frame, ByteUtils.descape(escaped));

        assertEquals("Lanvano Health",
                RuntimeEnvironment.getApplication().getString(R.string.app_name));
    }
}
