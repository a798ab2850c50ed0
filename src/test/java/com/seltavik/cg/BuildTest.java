package com.seltavik.cg;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.seltavik.cg.russia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.binding.HomeBinding;
import app.binding.ZipReaders;

/**
 * The build brings the generated data-binding parts and the first commit's bindings together:
 * activity_home_new inflated through DataBindingUtil comes back as the project's HomeBinding, each
 * of its views found in the layout.
 */
@RunWith(RobolectricTestRunner.class)
public class BuildTest {

    @Test
    public void homeLayoutBindsThroughTheProjectsMapper() throws Exception {
        AppHost.freshInstall();
        LayoutInflater inflater = LayoutInflater.from(
                new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme));

        ViewDataBinding binding = DataBindingUtil.inflate(inflater, R.layout.activity_home_new, null, false);

        assertTrue(binding instanceof HomeBinding);
        assertSame(binding, DataBindingUtil.getBinding(binding.getRoot()));
        for (java.lang.reflect.Field view : ZipReaders.class.getDeclaredFields()) {
            assertNotNull(view.getName(), view.get(binding));
        }
    }
}
