package com.fenberen.mengwen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourcePipelineTest {

	@Test
	public void readsResourcesAndAssetsThroughGeneratedR() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		assertEquals("MengWen", app.getString(R.string.app_name));
		assertTrue(app.getAssets().open("fonts/mengwen.ttf").available() > 0);
	}
}
