/*
 * React Native package that builds the home screen's three native modules and keeps references to
 * them in public fields. Other code can then reach the same instances that the bridge uses. The
 * fields stay null until React Native calls createNativeModules.
 */
package cn.com.galnevan.ydpt.home.rn.shell;

import cn.com.galnevan.ydpt.home.rn.module.HandleDataModule;
import cn.com.galnevan.ydpt.home.rn.module.MethodModule;
import cn.com.galnevan.ydpt.home.rn.module.OpenPageModule;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;

public class HomePackage implements ReactPackage {
	/**
	 * Each of these fields is overwritten every time createNativeModules runs, so it always points
	 * at the most recently created instance.
	 */
	public OpenPageModule openPageModule;
	public HandleDataModule handleDataModule;
	public MethodModule methodModule;

	@Override
	@Nonnull
	public List<NativeModule> createNativeModules(@Nonnull ReactApplicationContext reactContext) {
		handleDataModule = new HandleDataModule(reactContext);
		openPageModule = new OpenPageModule(reactContext);
		methodModule = new MethodModule(reactContext);

		// The list order here is the order in which the modules are handed to the bridge.
		return Arrays.asList(openPageModule, handleDataModule, methodModule);
	}

	@Override
	@Nonnull
	public List<ViewManager> createViewManagers(@Nonnull ReactApplicationContext reactContext) {
		return Collections.emptyList();
	}
}
