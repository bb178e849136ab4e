/*
 * React Native package that registers one native module, a CommonJsModule built on the supplied
 * context, and contributes no view managers. React Native calls both factory methods when it
 * builds the bridge.
 */
package cn.com.galnevan.ydpt.home.rn.shell;

import cn.com.galnevan.ydpt.home.rn.module.CommonJsModule;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;

public class CommonJsPackage implements ReactPackage {

	@Override
	@Nonnull
	public List<NativeModule> createNativeModules(@Nonnull ReactApplicationContext reactContext) {
		// Arrays.asList returns a fixed-size list, so callers cannot add modules to it.
		return Arrays.asList(new CommonJsModule(reactContext));
	}

	@Override
	@Nonnull
	public List<ViewManager> createViewManagers(@Nonnull ReactApplicationContext reactContext) {
		return Collections.emptyList();
	}
}
