/*
 * React Native package that contributes nothing: both factory methods return immutable empty
 * lists. Registering it adds no native modules and no view managers to the bridge.
 */
package cn.com.galnevan.ydpt.home.rn.shell;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;

public class CommonViewPackage implements ReactPackage {

	@Nonnull
	@Override
	public List<NativeModule> createNativeModules(@Nonnull ReactApplicationContext reactContext) {
		return Collections.emptyList();
	}

	@Override
	@Nonnull
	public List<ViewManager> createViewManagers(@Nonnull ReactApplicationContext reactContext) {
		return Collections.emptyList();
	}
}
